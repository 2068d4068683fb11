/*
 * Tests the account migration list: the full check, integration of migration records into
 * bd_accountview, batch edit, background task handling and list columns. Toolbar items open the
 * bd_actmigrate_process page and start a task. Tests then tick the host until the view returns to
 * the bd_account_migrate list, which is how runTask detects the end of a task. A billstatus of Y
 * marks a record as integrated. HeldTask and dispatchTask start a task that blocks until released,
 * to observe progress, failure and cancelling.
 */
package kd.fi.bd.formplugin.account.migrate;

import static org.junit.Assert.*;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import host.Files;
import host.Host;
import host.Out;
import host.Session;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.control.Label;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AccountMigrateTest {
    /**
     * Table 7's accountlevel 4-2-2 allows codes of 4, 6 and 8 digits, so 10099 fails on length.
     * 300101 has no 3001 parent, 4001 appears twice and 509 has an empty number. 505 is already
     * integrated, and 510 belongs to subordinate org 2 under existing account 1001. The only
     * permission row is user 10's.
     */
    static final String DATA = """
        {"records": {"bos_org": [{"id": 1, "number": "G", "name": "集团"}, {"id": 2, "number": "G01", "name": "子公司", "parent": 1}],
         "bos_user": [{"id": 10, "number": "u1", "name": "U1"}],
         "bd_accounttable": [{"id": 6, "name": "停用", "org": 2, "accountlevel": "4-2", "enable": false}, {"id": 7, "number": "T1", "name": "科目表一", "org": 1, "createorg": 1, "accountlevel": "4-2-2", "enable": true}],
         "bd_currency": [{"id": 31, "number": "CNY", "name": "人民币"}, {"id": 32, "number": "USD", "name": "美元"}],
         "bd_asstacttype": [{"id": 41, "number": "D", "name": "部门"}, {"id": 42, "number": "P", "name": "项目"}],
         "bd_accountview": [{"id": 100, "number": "1001", "name": "现金", "fullname": "现金", "longnumber": "1001", "level": 1,
           "isleaf": true, "createorg": 1, "accounttable": 7, "masterid": 100}],
         "bd_account_migrate": [
          {"id": 501, "number": "100101", "name": "人民币户", "createorg": 1, "accounttable": 7, "acctcurrency": "descurrency", "srcaccount": "S1",
           "currencyentry": [{"currency": 31}, {"currency": 32}], "checkitementry": [{"asstactitem": 41, "enaccheck": true}, {"asstactitem": 42}]},
          {"id": 503, "number": "100201", "name": "工行", "createorg": 1, "accounttable": 7},
          {"id": 502, "number": "1002", "name": "银行", "createorg": 1, "accounttable": 7, "acctcurrency": "allcurrency", "dc": "-1"},
          {"id": 504, "number": "10099", "name": "错位", "createorg": 1, "accounttable": 7},
          {"id": 505, "number": "2001", "name": "已集成", "createorg": 1, "accounttable": 7, "billstatus": "Y"},
          {"id": 506, "number": "300101", "name": "无上级", "createorg": 1, "accounttable": 7},
          {"id": 507, "number": "4001", "name": "重复", "createorg": 1, "accounttable": 7},
          {"id": 508, "number": "4001", "name": "重复", "createorg": 1, "accounttable": 7},
          {"id": 509, "number": "", "name": "空", "createorg": 1, "accounttable": 7},
          {"id": 510, "number": "100102", "name": "子公司户", "createorg": 2, "accounttable": 7},
          {"id": 511, "number": "1001", "name": "现金", "createorg": 1, "accounttable": 7}],
         "bd_asstactchange": [{"id": 900, "number": "ADJ1", "srcaccount": "S1"}]},
         "permissions": [{"user": 10, "app": "fibd", "entity": "bd_account_migrate", "item": "47150e89000000ac", "orgs": "all"}],
         "context": {"user": 10, "org": 1, "tenant": "t1"}}""";

    /**
     * Reports progress 100, then blocks until the test releases a permit on GO; a fail parameter,
     * whatever its value, makes it throw afterwards.
     */
    public static class HeldTask extends AbstractTask {
        /**
         * Static and shared by all tests, so setUp drains any permits a previous test left.
         */
        static final Semaphore GO = new Semaphore(0);

        @Override
        public void execute(RequestContext ctx, Map<String, Object> params) {
            feedbackProgress(100, "", null);
            // acquireUninterruptibly ignores interrupts, so a cancelled run stays blocked until a
            // permit is released.
            GO.acquireUninterruptibly();
            if (params.containsKey("fail")) {
                throw new IllegalStateException("fail");
            }
        }
    }

    @Before
    public void setUp() {
        Host.reset();
        Host.load(DATA);
        HeldTask.GO.drainPermits();
    }

    private static String form() {
        return Host.view().getFormShowParameter().getFormId();
    }

    /**
     * Checks done first; if not done, fails the test once 30 s have passed, ticks the host once
     * and sleeps 10 ms before checking again.
     */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            Host.tick();
        }
    }

    /**
     * A finished task closes the progress page back to the migration list; if the list is already
     * current, this returns at once.
     */
    private static void runTask() throws InterruptedException {
        tickUntil(() -> "bd_account_migrate".equals(form()));
    }

    /**
     * Null when no account has that number, which tests use to show that a record was not
     * integrated.
     */
    private static DynamicObject account(String number) {
        return BusinessDataServiceHelper.loadSingle("bd_accountview", "number,name,fullname,longnumber,level,isleaf,parent,createorg,masterid",
                new QFilter("number", "=", number).toArray());
    }

    private static String status(long id) {
        return BusinessDataServiceHelper.loadSingle(id, "bd_account_migrate").getString("billstatus");
    }

    // Dispatches a task from a new migration list, as its toolbar does.
    private static void dispatchTask(Class<?> task, Map<String, Object> params) {
        Host.openList("bd_account_migrate", null, false);
        JobInfo job = new JobInfo();
        job.setTaskClassname(task.getName());
        // Copied because callers pass Map.of maps, which reject put; pageId ties the job to the
        // list page just opened.
        Map<String, Object> all = new HashMap<>(params);
        all.put("pageId", Host.view().getPageId());
        job.setParams(all);
        JobFormInfo info = new JobFormInfo(job);
        // Closing the progress page calls check_task_closeCallback on AccountMigrateList, and
        // clicking the job in the task list goes to AccountMigrateClickTask.
        info.setCloseCallBack(new CloseCallBack(AccountMigrateList.class.getName(), "check_task_closeCallback"));
        info.setClickClassName(AccountMigrateClickTask.class.getName());
        AccountMigrateList.dispatch(info, Host.view());
    }

    private static void startHeld(boolean fail) {
        dispatchTask(HeldTask.class, fail ? Map.of("itemKey", "accountmigrate", "fail", true) : Map.of("itemKey", "accountmigrate"));
        Host.tick();
    }

    @Test
    public void checkDownloadsExcelOfFailingRecords() throws Exception {
        Host.openList("bd_account_migrate", null, false);
        Host.item("toolbarap", "accountcheck");
        assertEquals("bd_actmigrate_process", form());
        assertTrue(((Label) Host.view().getControl("listname")).getText().startsWith("正在全量检查中"));
        runTask();
        assertEquals("执行成功。", Out.last("success"));
        assertEquals("refresh ok", Out.last("operation"));
        Map<String, String> reasons = new HashMap<>();
        // The path parameter of the download URL names the written workbook.
        try (XSSFWorkbook wb = new XSSFWorkbook(Files.path(Out.last("download")).toFile())) {
            Sheet sheet = wb.getSheetAt(0);
            assertEquals("科目编码", sheet.getRow(0).getCell(1).getStringCellValue());
            for (int i = 1; i <= sheet.getLastRowNum(); i++) {
                Row row = sheet.getRow(i);
                assertEquals("集团", row.getCell(0).getStringCellValue());
                // Rows with the same number keep the first reason, so the two 4001 rows count
                // once.
                reasons.merge(row.getCell(1).getStringCellValue(), row.getCell(3).getStringCellValue(), (a, b) -> a);
            }
            // Five failing rows (10099, 300101, 4001 twice and the empty number) but four distinct
            // numbers; 505, 510 and 511 are not listed.
            assertEquals(5, sheet.getLastRowNum());
        }
        assertEquals("科目编码长度不符合科目表的级次规则。", reasons.get("10099"));
        assertEquals("上级科目不存在。", reasons.get("300101"));
        assertEquals("科目编码重复。", reasons.get("4001"));
        assertEquals("科目编码为空。", reasons.get(""));
        assertEquals(4, reasons.size());
    }

    @Test
    public void checkWithoutFailuresDownloadsNothingAndMissingOrgIsRefused() throws Exception {
        Host.openList("bd_account_migrate", null, false);
        // Org 2 holds only 510, which passes, so no workbook is downloaded.
        Host.filter("createorg.id", 2L);
        Host.item("toolbarap", "accountcheck");
        runTask();
        assertEquals("执行成功。", Out.last("success"));
        assertNull(Out.last("download"));
        // An org of 0, and then a table of 0, are each refused with a tip before any task starts.
        Host.filter("createorg.id", 0L);
        Host.item("toolbarap", "accountcheck");
        assertEquals("请选择创建组织。", Out.last("tip"));
        Host.filter("createorg.id", 1L);
        Host.filter("accounttable.id", 0L);
        Host.item("toolbarap", "accountcheck");
        assertEquals("请选择科目表。", Out.last("tip"));
        // Cleared so the next tip must be new. The table filter is still 0, so removing the org
        // filter still asks for a table, and the list stays open.
        Out.clear();
        Host.filter("createorg.id", null);
        Host.item("toolbarap", "accountcheck");
        assertEquals("请选择科目表。", Out.last("tip"));
        assertEquals("bd_account_migrate", form());
        // User 11 has no permission row, and the check then asks for a creating organisation.
        Session.setUser(11);
        Host.openList("bd_account_migrate", null, false);
        Host.item("toolbarap", "accountcheck");
        assertEquals("请选择创建组织。", Out.last("tip"));
    }

    @Test
    public void migrateSelectedRowsSavesAccountsParentsFirst() throws Exception {
        Host.openList("bd_account_migrate", null, false);
        // 503 is selected before its parent 502. The asserts below show 1002 is saved first and
        // becomes 100201's parent, while 504 fails and 501, not selected, gets no account.
        Host.select(503L, 502L, 504L);
        Host.item("toolbarap", "accountmigrate");
        assertTrue(((Label) Host.view().getControl("listname")).getText().startsWith("正在执行集成中"));
        runTask();
        DynamicObject bank = account("1002"), icbc = account("100201");
        assertEquals(1, bank.getInt("level"));
        assertEquals(-1, bank.getInt("dc"));
        assertFalse(bank.getBoolean("isleaf"));
        assertEquals(2, icbc.getInt("level"));
        assertTrue(icbc.getBoolean("isleaf"));
        // Full name and long number join the parent's and the record's values with an underscore;
        // masterid equals the new account's own id.
        assertEquals("银行_工行", icbc.getLocaleString("fullname").getLocaleValue());
        assertEquals("1002_100201", icbc.getString("longnumber"));
        assertEquals(bank.getPkValue(), icbc.getDynamicObject("parent").getPkValue());
        assertEquals(icbc.getPkValue(), icbc.get("masterid"));
        assertEquals("Y", status(502));
        assertEquals("Y", status(503));
        assertNotEquals("Y", status(504));
        assertNull(account("100101"));
    }

    @Test
    public void migrateWholeOrgIncludesSubordinateOrgsAndSkipsFailing() throws Exception {
        Host.openList("bd_account_migrate", null, false);
        // With org 0 nothing is integrated, so 501 stays unintegrated; with org 1 below, the
        // records of subordinate org 2 are included.
        Host.filter("createorg.id", 0L);
        Host.item("toolbarap", "accountmigrate");
        runTask();
        assertNotEquals("Y", status(501));
        Host.filter("createorg.id", 1L);
        Host.item("toolbarap", "accountmigrate");
        runTask();
        DynamicObject sub = account("100102"), cash = account("1001");
        assertEquals(2L, sub.getLong("createorg_id"));
        // 510 is placed under the existing account 1001, which then stops being a leaf.
        assertEquals(cash.getPkValue(), sub.getDynamicObject("parent").getPkValue());
        assertEquals("现金_子公司户", sub.getLocaleString("fullname").getLocaleValue());
        assertFalse(cash.getBoolean("isleaf"));
        assertEquals("Y", status(501));
        assertEquals("Y", status(510));
        // Each failing record keeps its status; 511 has the number of the existing account 1001.
        for (long id : new long[]{504, 506, 507, 508, 511}) {
            assertNotEquals("Y", status(id));
        }
        // 505 was integrated before the run, so no account 2001 is created.
        assertNull(account("2001"));
    }

    @Test
    public void batchEditWritesEveryRecordOrRefusesIntegrated() {
        Host.openList("bd_account_migrate", null, false);
        Host.select(501L, 502L);
        Host.item("toolbarap", "batchedit");
        assertEquals("bd_accountmigrate_batchedit", form());
        // Picking a field swaps the value control: acctcurrency shows a combo whose third item is
        // nocurrency, and isqty shows a yes/no field.
        Host.set("editfield", "acctcurrency", -1);
        ComboEdit combo = (ComboEdit) Host.view().getControl("combofield");
        assertEquals("币别核算", combo.getCaption().getLocaleValue());
        assertEquals("nocurrency", combo.getComboItems().get(2).getValue());
        Host.set("editfield", "isqty", -1);
        assertEquals("数量核算", ((FieldEdit) Host.view().getControl("combofield_yesno")).getCaption().getLocaleValue());
        Host.set("combofield_yesno", "Y", -1);
        Host.click("btnok");
        assertEquals("批量编辑成功。", Out.last("success"));
        assertEquals("refresh ok", Out.last("operation"));
        assertEquals("bd_account_migrate", form());
        assertTrue(BusinessDataServiceHelper.loadSingle(501L, "bd_account_migrate").getBoolean("isqty"));
        assertTrue(BusinessDataServiceHelper.loadSingle(502L, "bd_account_migrate").getBoolean("isqty"));

        // An integrated record in the selection makes batch edit refuse before its form opens.
        Host.select(501L, 505L);
        Host.item("toolbarap", "batchedit");
        assertEquals("已经集成的科目，不允许编辑修改。", Out.last("error"));
        assertEquals("bd_account_migrate", form());
        Host.select(501L);
        Host.item("toolbarap", "batchedit");
        DynamicObject cny = BusinessDataServiceHelper.loadSingle(501L, "bd_account_migrate");
        // Marks 501 integrated while the edit form is open. OK then names the record in the
        // operation result, keeps the form open and leaves acctcurrency as descurrency.
        cny.set("billstatus", "Y");
        SaveServiceHelper.save(new DynamicObject[]{cny});
        Host.set("editfield", "acctcurrency", -1);
        Host.set("combofield", "nocurrency", -1);
        Host.click("btnok");
        assertTrue(Out.last("operation-result").contains("100101 已经集成的科目"));
        assertEquals("bd_accountmigrate_batchedit", form());
        assertEquals("descurrency", BusinessDataServiceHelper.loadSingle(501L, "bd_account_migrate").getString("acctcurrency"));
    }

    @Test
    public void failedTaskShowsErrorAndLocksOk() throws Exception {
        startHeld(true);
        // The progress page shows 99 while the held task, which reported 100, has not ended.
        tickUntil(() -> "99".equals(Out.last("progress")));
        HeldTask.GO.release();
        tickUntil(() -> Out.last("error") != null);
        assertEquals("执行失败，请联系管理员。", Out.last("error"));
        assertEquals("bd_actmigrate_process", form());
        // After a failure the progress page stays open with btnok locked.
        assertTrue(Host.show().contains("locked [btnok]"));
    }

    private static void runTaskWith(Map<String, Object> params) throws InterruptedException {
        dispatchTask(AccountMigrateTask.class, params);
        runTask();
    }

    @Test
    public void taskReportingFailureShowsItsErrorOnTheList() throws Exception {
        // Without itemKey the task reports a failure, which shows as an error once the list is
        // back.
        runTaskWith(Map.of("accountTableId", "7"));
        assertEquals("执行失败，请联系管理员。", Out.last("error"));
    }

    @Test
    public void migrateTaskTakesEachOrgsOwnNumbers() throws Exception {
        Map<String, Object> orgs = new LinkedHashMap<>();
        orgs.put("1", List.of("1002"));
        orgs.put("2", List.of());
        // Org 1 names only 1002, so 501 is skipped; org 2's empty list still integrates its record
        // 510.
        runTaskWith(Map.of("accountTableId", "7", "itemKey", "accountmigrate", "orgToAccNumberParam", orgs));
        assertEquals("Y", status(502));
        assertEquals("Y", status(510));
        assertNotEquals("Y", status(501));
    }

    @Test
    public void backgroundTaskReopensItsProgressPageAndClearsWhenEnded() throws Exception {
        startHeld(false);
        // btnok sends the running task to the background and returns to the list, leaving one
        // entry in the task list.
        Host.click("btnok");
        assertEquals("bd_account_migrate", form());
        assertEquals(1, Host.tasks().size());
        Host.clickTask(0);
        assertEquals("bd_actmigrate_process", form());
        Host.tick();
        // Cancelling asks for confirmation on close; answering Yes terminates the task and returns
        // to the list.
        Host.click("btncancel");
        assertEquals("正在终止，请稍等。", Out.last("loading"));
        Host.close();
        Host.answer("Yes");
        assertEquals("“操作”已被终止。", Out.last("success"));
        assertEquals("bd_account_migrate", form());
        startHeld(false);
        Host.click("btnok");
        // Closes the list page the second task belongs to, so its progress page can no longer be
        // reopened.
        Host.close();
        Host.clickTask(0);
        assertEquals("检查中任务的页面已经关闭，不能再打开进度界面。", Out.last("message"));
        // Two permits, because both held runs are blocked and cancelling did not unblock the
        // first.
        HeldTask.GO.release(2);
        tickUntil(() -> Host.tasks().get(0).contains("COMPLETED"));
        // Clicking a completed task clears it from the task list.
        Host.clickTask(0);
        assertTrue(Out.last("task").startsWith("cleared"));
        assertTrue(Host.tasks().isEmpty());
    }

    @Test
    public void listsShowSummaryAndAccountColumns() {
        Host.openList("bd_account_migrate", null, false);
        String shown = Host.show();
        // Currency names are joined with a backslash, and allcurrency shows as 所有币种; acitemhelp
        // lists only 部门, the check item with enaccheck set.
        assertTrue(shown.contains("人民币\\美元"));
        assertTrue(shown.contains("所有币种"));
        assertTrue(shown.contains("checkitemhelp=部门\\项目 acitemhelp=部门\n"));
        DynamicObject bank = BusinessDataServiceHelper.loadSingle(502L, "bd_account_migrate");
        bank.set("name", "银行存款");
        SaveServiceHelper.save(new DynamicObject[]{bank});
        // The resync operation makes the list show the renamed record.
        assertTrue(Host.op("resync").isSuccess());
        assertTrue(Host.show().contains("name=银行存款"));
        // Record 900 shows the number, name and table of 501, which has the same srcaccount S1.
        Host.openList("bd_asstactchange", null, false);
        shown = Host.show();
        assertTrue(shown.contains("100101") && shown.contains("人民币户") && shown.contains("科目表一"));
    }
}
