/*
 * Covers the bd_accounttype form opened from its tree list: defaults taken from the chosen tree
 * node and the cached table, save rules, the classify options for each type, and the lock on child
 * types.
 */
package kd.fi.bd.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import host.Host;
import host.Out;
import host.Store;
import kd.bos.entity.datamodel.IDataModel;

public class AccountTypeEditTest {
	/**
	 * Type 60 in table 7 has child 61; both have type 0, with different classify values.
	 */
	static final String DATA = "{\"records\":{\"bd_accounttable\":[{\"id\":7,\"number\":\"T1\",\"name\":\"T1\"}],"
			+ "\"bd_accounttype\":[{\"id\":60,\"number\":\"A\",\"name\":\"Asset\",\"accounttype\":\"0\",\"classify\":\"2\",\"isleaf\":true,\"accounttableid\":7},"
			+ "{\"id\":61,\"number\":\"A1\",\"name\":\"Cur\",\"accounttype\":\"0\",\"classify\":\"1\",\"isleaf\":true,\"accounttableid\":7,\"parent\":60}]},"
			+ "\"context\":{\"user\":11,\"org\":1}}";

	@Before
	public void setUp() {
		Host.reset();
		Host.load(DATA);
	}

	@Test
	public void newTypeUnderTreeNodeSavesTrimmedAndMarksParent() {
		Host.openList("bd_accounttype", null, false);
		// The table id is cached after the list opens, and the new form takes its accounttableid
		// from that cache.
		Host.cache("accTableId", "7");
		IDataModel m = Host.open("bd_accounttype", null, Map.of("tree_parent_id", Map.of("value", "60")), true).getModel();
		assertEquals(7L, m.getValue("accounttableid"));
		assertEquals(Boolean.TRUE, m.getValue("isleaf"));
		assertEquals("0", m.getValue("accounttype"));
		assertEquals("2", m.getValue("classify"));
		Host.set("parent", 60L, -1);
		// Saving before number and name are set fails and leaves parent 60 marked as a leaf.
		assertFalse(Host.op("save").isSuccess());
		assertTrue(Store.get("bd_accounttype", 60L).getBoolean("isleaf"));
		Host.set("number", " A2 ", -1);
		Host.set("name", "NonCur", -1);
		assertTrue(Host.op("save").isSuccess());
		// The number is stored trimmed, a saved child clears its parent's leaf flag, and the tree
		// refresh is filtered by table 7.
		assertEquals("A2", m.getValue("number"));
		assertTrue(Host.records("bd_accounttype").contains("A2"));
		assertFalse(Store.get("bd_accounttype", 60L).getBoolean("isleaf"));
		assertTrue(Out.last("tree").contains("accounttableid = 7"));
	}

	@Test
	public void classifyFollowsTypeAndChildTypeIsLocked() {
		Host.openList("bd_accounttype", null, false);
		Host.cache("accTableId", "7");
		IDataModel m = Host.open("bd_accounttype", null, Map.of("tree_parent_id", Map.of("value", "8609760E-EF83-4775-A9FF-CCDEC7C0B689")), true).getModel();
		// Type 1 offers classify 3 and 4, current and non-current liabilities, and selects 3; type
		// 0 selects 1.
		Host.set("accounttype", "1", -1);
		assertEquals("3", m.getValue("classify"));
		assertTrue(Host.show().contains("combo classify 3=流动负债 4=非流动负债"));
		Host.set("accounttype", "0", -1);
		assertEquals("1", m.getValue("classify"));
		Host.close();
		// 61 has a parent, and its type is locked.
		Host.open("bd_accounttype", 61L, null, true);
		assertTrue(AccountTableEditTest.locked("accounttype"));
	}

	@Test
	public void listWithoutTableGetsMessage() {
		// No table id is cached in this test, and the message says no account table was found.
		Host.openList("bd_accounttype", null, false);
		Host.open("bd_accounttype", 60L, null, true);
		Host.close();
		assertTrue(Out.last("message").contains("找不到科目表"));
	}
}
