/*
 * Runs account migration, or checks migration data, as a background task and reports progress and
 * a result map through the task framework's feedback calls. execute reports 0%, hands the work to
 * check, then reports 98% with a completion message. Any exception is logged and turned into
 * failure feedback instead. check reads the account table id, an organisation-to-account-number
 * map and an item key from the task parameters, then reports 20%. It either calls the migrate
 * service once per organisation, or calls the check service once and builds a download URL when
 * that returns a result. wrapFeedBack packages success, message and URL as custom data.
 */
package kd.fi.bd.formplugin.account.migrate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.fi.bd.accountmigrate.util.AccMigrateSXSSWorkBookUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.accountmigrate.IAccountMigrateCheckService;
import kd.fi.bd.interfaces.service.accountmigrate.IAccountVersionMigrateService;
import kd.fi.bd.util.DebugTrace;
import kd.fi.bd.util.DebugTraceHelper;
import kd.fi.bd.util.POIUtils;

/**
 * 会计科目迁移任务执行
 */
public class AccountMigrateTask extends AbstractTask {
    /**
     * Shared logger for the error path in execute and for the debug output of each
     * per-organisation save result.
     */
    protected static final Log log = LogFactory.getLog(AccountMigrateTask.class);

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        try {
            // Progress is reset to 0 before any parameter is read or any service is called.
            feedbackProgress(0, "", null);
            //执行迁移或检查任务
            check(map);
            String msg = ResManager.loadKDString("执行完成，请等待页面加载。", "AccountMigrateTask_0", "fi-bd-formplugin");
            // Sent after check has already posted its success custom data, so this progress
            // message follows the result payload.
            feedbackProgress(98, msg, null);
        } catch (Exception e) {
            log.error("AccountMigrateCheckTask.execute error", e);
            wrapFeedBack(false, ResManager.loadKDString("执行失败，请联系管理员。", "AccountMigrateTask_1", "fi-bd-formplugin"), null);
        }
    }

    /**
     * 根据科目表及组织执行科目迁移，或检查迁移数据并生成结果下载地址。
     *
     * @param param 任务参数，包含科目表id、组织与科目编码的映射、操作项标识。
     */
    protected void check(Map<String, Object> param) {
        // All three parameters must be present: a missing key raises NullPointerException and a
        // non-numeric accountTableId raises NumberFormatException, both ending in execute's
        // failure feedback.
        long accountTableId = Long.parseLong(param.get("accountTableId").toString());
        // Unchecked cast; keys are organisation ids and values are the account numbers to migrate
        // for that organisation.
        Map<Long, List<String>> orgToAccNumberMap = (Map<Long, List<String>>) param.get("orgToAccNumberParam");
        String itemKey = param.get("itemKey").toString();

        feedbackProgress(20, "", null);
        String url = null;
        // One parameter map is built here and passed to whichever service runs; in the migrate
        // branch it is updated in place for each organisation.
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("accounttable", accountTableId);
        paramMap.put("isFromMigrateListView", true);
        // Only the item key accountmigrate runs migration; any other key runs the check path.
        if (itemKey.equals("accountmigrate")) {
            paramMap.put("isIncludeChildOrg", true);
            for (Map.Entry<Long, List<String>> entry : orgToAccNumberMap.entrySet()) {
                List<String> accountNumbers = entry.getValue();
                // accountNumbers is written only for a non-empty list; a null or empty list removes
                // the previous organisation's numbers, so this one is migrated whole.
                if (!CollectionUtils.isEmpty(accountNumbers)) {
                    paramMap.put("accountNumbers", accountNumbers);
                } else {
                    paramMap.remove("accountNumbers");
                }
                paramMap.put("org", entry.getKey());
                // The service is looked up by interface simple name on every iteration, and each
                // organisation gets its own save call, in map iteration order.
                IAccountVersionMigrateService migrateService = (IAccountVersionMigrateService) BDGLServiceFactory.getService(IAccountVersionMigrateService.class.getSimpleName());
                Map<String, Object> result = migrateService.saveAccFromMigrateByParamId(paramMap);
                // The save result is only logged when debug tracing is on and is otherwise not
                // inspected, so a returned result never stops the loop.
                if (DebugTrace.enable()) {
                    log.info("saveResult: {} ", DebugTraceHelper.toString(result));
                }
            }
        } else {
            // With exactly one organisation, its id is used. With zero or several, for example
            // orgs 10 and 20, the account table's own organisation is loaded and checked instead.
            if (orgToAccNumberMap.size() == 1) {
                paramMap.put("org", orgToAccNumberMap.keySet().iterator().next());
            } else {
                // 根据会计科目表获取组织
                DynamicObject accountTable = BusinessDataServiceHelper.loadSingleFromCache(accountTableId, "bd_accounttable", "org");
                // Reads the stored id of the org reference, the only field requested from the
                // cached account table.
                paramMap.put("org", accountTable.getLong("org_id"));
            }
            IAccountMigrateCheckService accountMigrateCheckService = (IAccountMigrateCheckService) BDGLServiceFactory.getService(IAccountMigrateCheckService.class.getSimpleName());
            Map<String, Object> accountCheckResult = accountMigrateCheckService.checkAccMidTableDataByParamId(paramMap);
            // A download URL is produced only when the check returns a non-null result entry;
            // otherwise url stays null in the feedback.
            if (!Objects.isNull(accountCheckResult.get("result"))) {
                url = POIUtils.getDownloadUrl(AccMigrateSXSSWorkBookUtils.fillDetailResultWorkbook(accountCheckResult), AccMigrateSXSSWorkBookUtils.generateFileName());
            }
        }
        // Posted by both branches; the migrate branch always sends a null URL.
        wrapFeedBack(true, ResManager.loadKDString("执行成功。", "AccountMigrateTask_2", "fi-bd-formplugin"), url);
    }

    /**
     * 反馈信息
     *
     * @param success 是否成功
     * @param msg 反馈msg
     * @param url 结果文件下载地址
     */
    protected void wrapFeedBack(boolean success, String msg, String url) {
        // Keys success, msg and url form the custom data sent back for the task; url may be null.
        HashMap<String, Object> result = new HashMap<>(8);
        result.put("success", success);
        result.put("msg", msg);
        result.put("url", url);
        feedbackCustomdata(result);
    }
}
