/*
 * Exercises the bd_accounttable form, its lookups and its list against fixed orgs, dimensions and
 * tables. Level codes are normalized into dash-separated segments and capped in depth; a table
 * that already has accounts locks its structural fields and refuses dimension changes; lookups and
 * the list follow the user's view permission on orgs. The hidden and locked helpers are reused by
 * the other form tests in this package.
 */
package kd.fi.bd.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

import host.Host;
import host.Out;
import host.Session;
import host.View;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.list.IListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class AccountTableEditTest {
	/**
	 * Org tree: 1 is above 2 and 3, and 2 is above 4. Table 7 (org 1) has account 100, book 50 and
	 * a dimension row for 30; table 8 (org 3) is tied to book 51 by the raw SQL rows; table 9 (org
	 * 4) has no rows. User 11 may view all orgs, user 10 only org 4 and user 12 none; the session
	 * starts as user 11.
	 */
	static final String DATA = "{\"records\":{"
			+ "\"bos_org\":[{\"id\":1,\"number\":\"G\",\"name\":\"G\",\"parent\":null},{\"id\":2,\"number\":\"A\",\"name\":\"A\",\"parent\":1},"
			+ "{\"id\":3,\"number\":\"C\",\"name\":\"C\",\"parent\":1},{\"id\":4,\"number\":\"A1\",\"name\":\"A1\",\"parent\":2}],"
			+ "\"bos_user\":[{\"id\":10,\"number\":\"u10\",\"name\":\"U10\"},{\"id\":11,\"number\":\"u11\",\"name\":\"U11\"}],"
			+ "\"bos_assistantdatagroup\":[{\"id\":40,\"number\":\"AG\",\"name\":\"AG\"}],"
			+ "\"bos_entityobject\":[{\"id\":\"bd_customer\",\"number\":\"bd_customer\",\"name\":\"Customer\"}],"
			+ "\"bd_comassist\":[{\"id\":30,\"number\":\"CA1\",\"name\":\"D1\",\"valuetype\":\"1\",\"valuesource\":\"bd_customer\"},"
			+ "{\"id\":31,\"number\":\"CA2\",\"name\":\"D2\",\"valuetype\":\"2\",\"assistanttype\":40}],"
			+ "\"bd_accounttable\":[{\"id\":7,\"number\":\"T1\",\"name\":\"T1\",\"org\":1,\"createorg\":1,\"accountlevel\":\"4-2-2\",\"enablecomassist\":true,"
			+ "\"comassistentry\":[{\"comassist\":30,\"comassistnumber\":\"CA1\",\"isbalance\":true}]},"
			+ "{\"id\":8,\"number\":\"T2\",\"name\":\"T2\",\"org\":3,\"createorg\":3,\"accountlevel\":\"4-2\"},"
			+ "{\"id\":9,\"number\":\"T3\",\"name\":\"T3\",\"org\":4,\"createorg\":4,\"accountlevel\":\"4\",\"enablecomassist\":true}],"
			+ "\"bd_accountview\":[{\"id\":100,\"number\":\"1001\",\"name\":\"Cash\",\"accounttable\":7,\"createorg\":1,\"level\":1}],"
			+ "\"gl_accountbook\":[{\"id\":50,\"number\":\"B1\",\"name\":\"B1\",\"accounttable\":7}]},"
			+ "\"sql\":[\"create table t_bd_accountbooks (fid bigint, faccounttableid bigint)\",\"create table T_BD_ACCOUNTBOOKS_CAE (fid bigint)\","
			+ "\"insert into t_bd_accountbooks values (51, 8)\",\"insert into T_BD_ACCOUNTBOOKS_CAE values (51)\"],"
			+ "\"permissions\":[{\"user\":10,\"app\":\"fibd\",\"entity\":\"bd_accounttable\",\"item\":\"47150e89000000ac\",\"orgs\":[4]},{\"user\":12,\"app\":\"fibd\",\"entity\":\"bd_accounttable\",\"item\":\"47150e89000000ac\",\"orgs\":[]},"
			+ "{\"user\":11,\"app\":\"fibd\",\"entity\":\"bd_accounttable\",\"item\":\"47150e89000000ac\",\"orgs\":\"all\"}],"
			+ "\"context\":{\"user\":11,\"org\":1,\"tenant\":\"t1\"}}";

	@Before
	public void setUp() {
		Host.reset();
		Host.load(DATA);
	}

	/**
	 * Reads the id of a reference field; an empty field yields null and then a
	 * NullPointerException.
	 */
	private static long id(IDataModel m, String field) {
		return ((DynamicObject) m.getValue(field)).getLong("id");
	}

	@Test
	public void newTableSplitsLevelAndSavesMaxLevel() {
		IDataModel m = Host.open("bd_accounttable", null, null, false).getModel();
		assertEquals(1L, id(m, "org"));
		assertEquals(1L, id(m, "createorg"));
		assertTrue(hidden("enablecomassist"));
		Host.set("number", "T9", -1);
		Host.set("name", "T9", -1);
		// Each digit of "1222" becomes one segment, giving "1-2-2-2", and the saved maxlevel is
		// the segment count, 4.
		Host.set("accountlevel", "1222", -1);
		assertEquals("1-2-2-2", m.getValue("accountlevel"));
		assertTrue(Host.op("save").isSuccess());
		DynamicObject saved = BusinessDataServiceHelper.loadSingle("bd_accounttable", "maxlevel,createorg",
				new QFilter[] {new QFilter("number", "=", "T9")});
		assertEquals(4, saved.getInt("maxlevel"));
	}

	/**
	 * Clears earlier output so that a null return means this value raised no error.
	 */
	private static String level(String level) {
		Out.clear();
		Host.set("accountlevel", level, -1);
		return Out.last("error");
	}

	@Test
	public void badOrTooDeepLevelIsRefused() {
		IDataModel m = Host.open("bd_accounttable", null, null, false).getModel();
		// Plain digits "12" pass, while "4 2" fails with a message about digits.
		assertNull(level("12"));
		assertTrue(level("4 2").contains("数字"));
		// Six segments are the default limit, so a seventh fails with an error naming 6;
		// isinternational raises the limit to 10.
		assertNull(level("1-1-1-1-1-1"));
		assertTrue(level("1-1-1-1-1-1-1").contains("6"));
		Host.set("isinternational", true, -1);
		assertTrue(level("1-1-1-1-1-1-1-1-1-1-1").contains("10"));
		assertNull(level("1-1-1-1-1-1-1-1-1-1"));
		Host.op("save");
		assertEquals(10, ((Number) m.getValue("maxlevel")).intValue());
	}

	@Test
	public void tableWithAccountsIsLockedAndDimensionRowsNeedLicence() {
		// Table 7 already has account 100, and its structural fields are locked.
		IDataModel m = Host.open("bd_accounttable", 7L, null, false).getModel();
		for (String f : new String[] {"isextendpnum", "seperator", "isinternational", "org", "comassist", "isbalance"}) {
			assertTrue(f, locked(f));
		}
		// Adding a dimension row is refused and shows the license tip form, which is closed before
		// the next step; deleting is refused as well, leaving the one row.
		assertFalse(Host.op("newentry").isSuccess());
		assertTrue(Out.last("form").startsWith("bos_license_tip"));
		Host.close();
		assertFalse(Host.op("deleteentry").isSuccess());
		Host.close();
		assertEquals(1, m.getEntryEntity("comassistentry").size());
		// Turning enablecomassist off is reverted, with an error naming table T1, on each of two
		// tries.
		for (int i = 0; i < 2; i++) {
			Out.clear();
			Host.set("enablecomassist", false, -1);
			assertEquals(Boolean.TRUE, m.getValue("enablecomassist"));
			assertTrue(Out.last("error").contains("T1"));
		}
		Host.close();
		// Table 8 has no accounts, so org stays editable, but book 51 from the SQL rows makes
		// enabling dimensions fail with an accounting book error.
		m = Host.open("bd_accounttable", 8L, null, false).getModel();
		assertFalse(locked("org"));
		Host.set("enablecomassist", true, -1);
		assertEquals(Boolean.FALSE, m.getValue("enablecomassist"));
		assertTrue(Out.last("error").contains("会计账簿"));
	}

	@Test
	public void orgLookupListsOnlyPermittedOrgs() {
		// User 10 may view only org 4, so the org lookup offers just that org.
		Session.setUser(10);
		Host.open("bd_accounttable", null, null, false);
		List<Object> ids = new ArrayList<>();
		Host.f7("org", -1).forEach(o -> ids.add(o.getPkValue()));
		assertEquals(List.of(4L), ids);
	}

	@Test
	public void dimensionLookupSkipsChosenAndPickFillsRow() {
		// Table 9 starts with no dimension rows, so both dimensions are offered.
		IDataModel m = Host.open("bd_accounttable", 9L, null, false).getModel();
		Host.addRow("comassistentry");
		assertEquals(2, Host.f7("comassist", 0).size());
		// Picking 31 copies its number, name, value type 2 and assistant group 40 into the row,
		// and the first row has isbalance on.
		Host.pick(31L);
		DynamicObject row = m.getEntryEntity("comassistentry").get(0);
		assertTrue(row.getBoolean("isbalance"));
		assertEquals("CA2", row.getString("comassistnumber"));
		assertEquals("D2", row.getLocaleString("comassistname").getLocaleValue());
		assertEquals("2", row.getString("valuesourcetype"));
		assertEquals(40L, row.getLong("assistantvaluesource_id"));
		// The second row starts without isbalance, and its lookup leaves out CA2, which row 0
		// already uses.
		Host.addRow("comassistentry");
		DynamicObjectCollection rows = m.getEntryEntity("comassistentry");
		assertFalse(rows.get(1).getBoolean("isbalance"));
		List<DynamicObject> left = Host.f7("comassist", 1);
		assertEquals(1, left.size());
		assertEquals("CA1", left.get(0).getString("number"));
		// Picking 30 copies its value source entity, bd_customer.
		Host.pick(30L);
		assertEquals("bd_customer", rows.get(1).get("valuesource_id"));
	}

	@Test
	public void listShowsTablesOfPermittedOrgsAndTheirSuperiors() {
		// As user 11, every table is listed; user 10 sees table 9 of org 4 and table 7 of its
		// superior org 1, but not table 8 of org 3, which is not above org 4; user 12, with no
		// orgs, sees none.
		assertEquals(Set.of(7L, 8L, 9L), listed());
		Host.close();
		Session.setUser(10);
		assertEquals(Set.of(7L, 9L), listed());
		Host.close();
		Session.setUser(12);
		assertEquals(Set.of(), listed());
	}

	/**
	 * Collects the list's primary keys into a sorted set so that the comparison ignores row order.
	 */
	private static Set<Object> listed() {
		IListView list = (IListView) Host.openList("bd_accounttable", null, false);
		Set<Object> ids = new TreeSet<>();
		for (ListSelectedRow r : list.getCurrentListAllRowCollection()) {
			ids.add(r.getPrimaryKeyValue());
		}
		return ids;
	}

	/**
	 * Both helpers read the state of the current form's view cast to the test View class; the
	 * other form tests in this package call them too.
	 */
	static boolean hidden(String key) {
		return ((View) Host.view()).hidden.contains(key);
	}

	static boolean locked(String key) {
		return ((View) Host.view()).locked.contains(key);
	}
}
