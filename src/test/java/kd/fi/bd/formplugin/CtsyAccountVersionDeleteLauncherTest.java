/*
 * Tests deleting one account version record through CtsyAccountVersionDeleteLauncher against
 * freshly loaded host data. Each case goes through run. It resets the host, loads DATA with its
 * settings, sub-tenant switch and tenant filled in, opens the account list and clears output. So
 * every assertion sees only the store and messages of the last launch.
 */
package kd.fi.bd.formplugin;

import static org.junit.Assert.*;

import org.junit.Test;

import host.Host;
import host.Out;
import host.Store;

public class CtsyAccountVersionDeleteLauncherTest {

    /**
     * Versions 100 and 101 share masterid 100. The single quotes become double quotes before
     * formatting. The three %s slots take the settings body, the sub-tenant switch (a null Boolean
     * prints as JSON null) and the context tenant.
     */
    static final String DATA = ("{'records':{'bos_org':[{'id':1,'number':'G','name':'Group'}],'bd_accounttable':[{'id':7,'number':'T1','name':'Table'}],"
            + "'bd_accountview':[{'id':100,'masterid':100,'number':'1001','name':'现金','createorg':1,'accounttable':7},"
            + "{'id':101,'masterid':100,'number':'1001','name':'库存现金','createorg':1,'accounttable':7}]},"
            + "'settings':{%s},'billparams':{'P9H6JC5EVP1':{'fi.bd.subtenant.account.version.operation.enable':%s}},"
            + "'context':{'user':10,'org':1,'tenant':'%s'}}").replace('\'', '"');

    /**
     * Names t1 as the main tenant and leaves the switch null; with these, tenant t1 deletes and t2
     * is refused.
     */
    private static void launch(String tenant, Object... ids) {
        run("'maintenant':'t1'", null, tenant, ids);
    }

    private static void run(String settings, Boolean subTenantOn, String tenant, Object... ids) {
        Host.reset();
        Host.load(String.format(DATA, settings.replace('\'', '"'), subTenantOn, tenant));
        Host.openList("bd_accountview", null, false);
        // Cleared after the list is opened, so Out.last only sees what launch prints.
        Out.clear();
        new CtsyAccountVersionDeleteLauncher().launch(ids, Host.view());
    }

    @Test
    public void deletesOneVersionOnMainTenant() {
        launch("t1", 100L);
        assertEquals("删除成功。", Out.last("success"));
        assertNull(Store.get("bd_accountview", 100L));
        assertNotNull(Store.get("bd_accountview", 101L));
        assertEquals("refresh ok", Out.last("operation"));
        // This successful delete writes two bd_account_dtxlog rows, while the missing-record case
        // below writes a first row with phase try.
        assertEquals(2, Store.all("bd_account_dtxlog").size());
    }

    @Test
    public void refusesManyIdsAndSubTenant() {
        launch("t1", 100L, 101L);
        assertEquals("请选择单条数据执行版本化记录删除。", Out.last("tip"));
        launch("t1");
        assertEquals("请选择单条数据执行版本化记录删除。", Out.last("tip"));
        // Each launch resets the store, so the checks after this line cover only this t2 launch:
        // record 100 is kept and no log row exists.
        launch("t2", 100L);
        assertEquals("为保证跨租户数据一致性，请前往集团租户进行科目版本化相关操作。", Out.last("tip"));
        assertNotNull(Store.get("bd_accountview", 100L));
        assertTrue(Store.all("bd_account_dtxlog").isEmpty());
    }

    @Test
    public void subTenantDeletesWhenAllowedOrNoMainTenantNamed() {
        // Switch true lets t2 delete even though t1 is the main tenant; with no maintenant
        // setting, t2 deletes even with the switch false.
        run("'maintenant':'t1'", true, "t2", 100L);
        assertEquals("删除成功。", Out.last("success"));
        assertNull(Store.get("bd_accountview", 100L));
        run("", false, "t2", 101L);
        assertEquals("删除成功。", Out.last("success"));
        assertNull(Store.get("bd_accountview", 101L));
    }

    @Test
    public void missingRecordIsBusinessFailure() {
        launch("t1", 999L);
        assertEquals("科目版本化记录不存在或已被删除。", Out.last("tip"));
        assertNull(Out.last("success"));
        assertEquals("try", Store.all("bd_account_dtxlog").get(0).getString("phase"));
    }
}
