/*
 * Drives the bd_imccontroller form through its buttons to build and query an index of the
 * bd_accountview rows of account table 7. Each click writes a query string into the params field,
 * presses a button and reads back the display field. newver adds a bd_imcversion record, init
 * writes that version's data file, and the query buttons read the newest version. Every test
 * starts from reloaded data and a closed repository, because a built repository keeps answering
 * from the rows it was built from.
 */
package kd.fi.bd.formplugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

import host.Host;
import host.Out;
import host.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.imc.repo.ImcRepoService;

public class IMCControllerFromPluginTest {

    /**
     * Only 100, 101 and 102 reach the index, as testJob's data file shows: 103's end date
     * 2021-01-01 has passed, and 104 belongs to table 8.
     */
    private static final String DATA = ("{'records':{'bos_org':[{'id':1,'number':'G','name':'G'},{'id':2,'number':'S','name':'S','parent':1}],"
            + "'bd_accountview':[" + acc(100, 1, 100, false, "2999-12-31") + "," + acc(101, 1, 101, true, "2999-12-31") + ","
            + acc(102, 2, 101, true, "2999-12-31") + "," + acc(103, 1, 103, true, "2021-01-01")
            + ",{'id':104,'accounttable':8,'createorg':1,'masterid':104}]}}").replace('\'', '"');

    private static String acc(long id, long org, long mid, boolean leaf, String end) {
        return String.format("{'id':%d,'number':'%d','accounttable':7,'createorg':%d,'masterid':%d,'isleaf':%b,"
                + "'startdate':'2020-01-01','enddate':'%s'}", id, id, org, mid, leaf, end);
    }

    @Before
    public void setUp() {
        Host.reset();
        Host.load(DATA);
        Host.open("bd_imccontroller", null, null, false);
        click("at=7", "closerepo");
    }

    private static String click(String params, String button) {
        Host.set("params", params, -1);
        Host.click(button);
        return (String) Host.view().getModel().getValue("display");
    }

    /**
     * The last stored version record; get throws when there is none.
     */
    private static DynamicObject lastVersion() {
        return Store.all("bd_imcversion").stream().reduce((a, b) -> b).get();
    }

    /**
     * Re-reads the record from the store, since init may write dataurl after ver was loaded.
     */
    private static String dataUrl(DynamicObject ver) {
        return Store.get("bd_imcversion", ver.getPkValue()).getString("dataurl");
    }

    @Test
    public void testJob() throws Exception {
        click("at=7", "newver");
        DynamicObject ver = lastVersion();
        assertEquals(7L, ver.getLong("accounttable"));
        click("at=7&force=1", "init");
        String url = dataUrl(ver);
        // File rows are id,masterid,org,isleaf in index order, so index 0 is 100, 1 is 101 and 2
        // is 102; the queries below address rows by these indexes.
        assertEquals("100,100,1,false\n101,101,1,true\n102,101,2,true\n", Files.readString(Path.of(url)));
        assertEquals("101", click("at=7&idx=1", "querybyidx"));
        assertEquals("101", click("at=7&idx=2&field=mid", "querybyidx"));
        // Bitmap queries map index to id: org 1 owns indexes 0 and 1, and adding mid=101 keeps
        // only index 1.
        assertEquals("{\"0\":100,\"1\":101}", click("at=7&org=1", "querybybitmap"));
        assertEquals("{\"1\":101}", click("at=7&org=1&mid=101", "querybybitmap"));
        // The leaf bitmap holds indexes 1 and 2, the rows of 101 and 102.
        assertEquals("{1, 2}", click("at=7&name=leafBitMap&key=true", "querybitmap"));
        // The order of orgs in the request does not matter; ids come back ascending.
        assertEquals("[100, 101, 102]", click("params={\"acctTableId\":7,\"orgIds\":[2,1]}", "computing"));
        String download = click("at=7", "downloaddatafile");
        assertEquals(download, Out.last("download"));
        assertEquals("http://localhost:8080/ierp/attachment/download.do?path=" + url + "&fId=bd_imccontroller&appId=fibd", download);
    }

    @Test
    public void testQueriesOnNewestVersion() {
        String query = "params={\"acctTableId\":7,\"orgIds\":[1]}";
        assertEquals("[100, 101]", click(query, "computing"));
        // Record 99 joins the store, but computing sees it only after newver builds a newer
        // version; org 3 has no rows and gives an empty map.
        Host.load("{\"records\":{\"bd_accountview\":[{\"id\":99,\"accounttable\":7,\"createorg\":1,\"masterid\":1}]}}");
        click("at=7", "newver");
        assertEquals("[99, 100, 101]", click(query, "computing"));
        assertEquals("{}", click("at=7&org=3", "querybybitmap"));
    }

    @Test
    public void testCloseRepoRebuilds() {
        assertEquals("100", click("at=7&idx=0", "querybyidx"));
        Store.delete("bd_accountview", 100L);
        // Still 100: the built repository ignores the deletion until closerepo drops it and the
        // next query rebuilds without 100.
        assertEquals("100", click("at=7&idx=0", "querybyidx"));
        click("at=7", "closerepo");
        assertEquals("101", click("at=7&idx=0", "querybyidx"));
    }

    @Test
    public void testInitWithoutForceBuildsInBackgroundOnce() throws Exception {
        click("at=7", "init");
        DynamicObject ver = lastVersion();
        ImcRepoService repos = BDGLServiceFactory.getService(ImcRepoService.class);
        // Without force the build runs in the background, so this polls up to 3000 times at 10 ms
        // for this version's repository to exist.
        for (int i = 0; i < 3000 && !repos.hasRepo(7, (Long) ver.getPkValue()); i++) {
            Thread.sleep(10);
        }
        String url = dataUrl(ver);
        assertTrue(url.contains("imc_7_"));
        // A second non-forced init keeps the existing file: the dataurl is unchanged 300 ms later.
        click("at=7", "init");
        Thread.sleep(300);
        assertEquals(url, dataUrl(ver));
    }

    @Test
    public void testConcurrency() {
        // The whole report is the failure message when any request fails or none succeeds.
        String out = click("at=7&org=1&THREAD_COUNT=1", "concurrencytest");
        assertTrue(out, out.contains("Failed requests: 0\n"));
        assertTrue(out, !out.contains("Successful requests: 0\n"));
    }
}
