/*
 * Drives the bd_accountname_edit form for account 101 through a confirm dialog and checks the
 * stored names. Answering Yes also renames 201, the same-numbered account of org 2 in table 7; No
 * leaves 201 and the others as they were; Cancel, an empty name or an unchanged name saves
 * nothing. Each saved rename rewrites the fullnames of the renamed account and of its child 102.
 */
package kd.fi.bd.formplugin;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import host.Host;
import host.Out;
import host.Store;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;

public class AccountNameEditPluginTest {

    /**
     * Table 7 holds 6001/6001.01 chains for org 1 (100, 101 and child 102) and for org 2 (200,
     * 201, plus 199, a version of master 201 that ended 2021-01-01); 300 has another number and
     * 400 sits in another table. Names are either locale maps or plain strings, and the replace
     * turns the single quotes into JSON double quotes.
     */
    static final String DATA = ("{'records':{'bos_org':[{'id':1,'number':'G','name':'Group','parent':null},{'id':2,'number':'G01','name':'Sub','parent':1}],"
            + "'bos_user':[{'id':10,'number':'u1','name':'User 1'}],'bd_accounttable':[{'id':7,'number':'T1','name':'Table'}],"
            + "'bd_accountview':["
            + "{'id':100,'masterid':100,'number':'6001','longnumber':'6001','level':1,'createorg':1,'accounttable':7,'name':{'zh_CN':'销售收入','en_US':'Sales'},'fullname':{'zh_CN':'销售收入','en_US':'Sales'},'enddate':'2999-12-31'},"
            + "{'id':101,'masterid':101,'number':'6001.01','longnumber':'6001.01','level':2,'parent':100,'createorg':1,'accounttable':7,'name':{'zh_CN':'产品','en_US':'Goods'},'fullname':{'zh_CN':'销售收入_产品','en_US':'Sales_Goods'},'enddate':'2999-12-31'},"
            + "{'id':102,'masterid':102,'number':'6001.01.01','longnumber':'6001.01.01','level':3,'parent':101,'createorg':1,'accounttable':7,'name':'产品','fullname':'销售收入_产品_产品','enddate':'2999-12-31'},"
            + "{'id':199,'masterid':201,'number':'6001.01','longnumber':'6001.01','level':2,'parent':200,'createorg':2,'accounttable':7,'name':'产品','fullname':'主营收入_产品','enddate':'2021-01-01'},"
            + "{'id':200,'masterid':200,'number':'6001','longnumber':'6001','level':1,'createorg':2,'accounttable':7,'name':{'zh_CN':'主营收入','en_US':'Revenue'},'fullname':{'zh_CN':'主营收入','en_US':'Revenue'},'enddate':'2999-12-31'},"
            + "{'id':201,'masterid':201,'number':'6001.01','longnumber':'6001.01','level':2,'parent':200,'createorg':2,'accounttable':7,'name':'服务','fullname':{'zh_CN':'主营收入_服务','en_US':'Revenue_Service'},'enddate':'2999-12-31'},"
            + "{'id':300,'masterid':300,'number':'6002.01','longnumber':'6002.01','level':2,'createorg':1,'accounttable':7,'name':'产品','enddate':'2999-12-31'},"
            + "{'id':400,'masterid':400,'number':'6001.01','longnumber':'6001.01','level':2,'createorg':2,'accounttable':8,'name':'产品','enddate':'2999-12-31'}]},"
            + "'context':{'user':10,'org':1,'tenant':'t1'}}").replace('\'', '"');

    @Before
    public void setUp() {
        Host.reset();
        Host.load(DATA);
    }

    private static void open() {
        Host.open("bd_accountname_edit", null, Collections.singletonMap("accountid", 101L), false);
    }

    /**
     * Sets both languages of the new name at once, unlike a plain String name.
     */
    private static void rename(String zh, String en, String answer) {
        OrmLocaleValue name = new OrmLocaleValue();
        name.put("zh_CN", zh);
        name.put("en_US", en);
        rename(name, answer);
    }

    /**
     * The assert requires that a confirm was recorded before the answer is given.
     */
    private static void rename(Object name, String answer) {
        Host.set("name", name, -1);
        Host.click("btnok");
        assertNotNull(Out.last("confirm"));
        Host.answer(answer);
    }

    private static ILocaleString text(long id, String field) {
        return Store.get("bd_accountview", id).getLocaleString(field);
    }

    @Test
    public void yesRenamesEveryLevelVersionAndFullnames() {
        open();
        assertEquals("6001.01", Host.view().getModel().getValue("number"));
        assertEquals("科目名称", Host.view().getFormShowParameter().getCaption());
        assertTrue(Host.show().contains("label labelap 修改非明细科目名称"));
        // With a plain String name, 101 keeps en_US "Goods", and 201 takes that English name too,
        // which gives it the fullname "Revenue_Goods".
        rename("营业", "Yes");
        assertEquals("Goods", text(101, "name").get("en_US"));
        assertEquals("营业", text(201, "name").get("zh_CN"));
        assertEquals("Revenue_Goods", text(201, "fullname").get("en_US"));
        assertEquals("主营收入_营业", text(201, "fullname").get("zh_CN"));
        // A fullname is the parent's fullname plus "_" plus the name, so 102 becomes 销售收入 + 营业 +
        // 产品 while its own name stays the same.
        assertEquals("销售收入_营业_产品", text(102, "fullname").get("zh_CN"));
        assertEquals("产品", text(102, "name").get("zh_CN"));
        assertEquals(10L, Store.get("bd_accountview", 201L).getLong("modifier_id"));
        assertEquals(1, Store.all("bos_operationlog").size());
        assertNotNull(Out.last("close"));
    }

    @Test
    public void noRenamesOnlyWhereOldNameMatches() {
        open();
        // The No answer still renames 101 and rewrites its child's fullname, but 201, whose old
        // name 服务 differs, keeps its name and its English fullname.
        rename("营业", "Trade", "No");
        assertEquals("营业", text(101, "name").get("zh_CN"));
        assertEquals("销售收入_营业_产品", text(102, "fullname").get("zh_CN"));
        assertEquals("服务", text(201, "name").get("zh_CN"));
        assertEquals("Revenue_Service", text(201, "fullname").get("en_US"));
        // 102 is a child, 199 an ended version, 300 another number and 400 another table; none of
        // them is renamed.
        for (long id : new long[] {102, 199, 300, 400}) {
            assertEquals("产品", text(id, "name").get("zh_CN"));
        }
        assertEquals(1, Store.all("bos_operationlog").size());
    }

    @Test
    public void cancelEmptyOrUnchangedNameSavesNothing() {
        open();
        rename("营业", "Trade", "Cancel");
        // An empty Chinese name is refused with the tip that the account name cannot be empty.
        rename("", "Trade", "Yes");
        assertEquals("科目名称不能为空。", Out.last("tip"));
        // Entering the current name 产品 again is refused with the tip to change the account name
        // first.
        rename("产品", "Trade", "Yes");
        assertEquals("请先修改科目名称。", Out.last("tip"));
        assertEquals("Goods", text(101, "name").get("en_US"));
        assertEquals("Sales_Goods", text(101, "fullname").get("en_US"));
        // Neither Cancel nor the refusals write an operation log or close the form.
        assertTrue(Store.all("bos_operationlog").isEmpty());
        assertNull(Out.last("close"));
    }
}
