/*
 * Covers the common dimension form and list: the value source default, locks and delete refusals
 * for dimensions referenced by an account table, and returning a chosen dimension into table 8's
 * empty row. Locks are checked with AccountTableEditTest.locked.
 */
package kd.fi.bd.formplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import host.Host;
import host.Out;
import host.Store;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;

public class CommonAssistTest {
	/**
	 * Table 7 references dimension 30; table 8 has dimensions enabled and one empty row. The three
	 * dimensions have value types 1, 2 and 3.
	 */
	static final String DATA = "{\"records\":{"
			+ "\"bos_entityobject\":[{\"id\":\"bos_assistantdata_detail\",\"number\":\"bos_assistantdata_detail\",\"name\":\"Detail\"}],"
			+ "\"bd_comassist\":[{\"id\":30,\"number\":\"CA1\",\"name\":\"D1\",\"valuetype\":\"1\"},"
			+ "{\"id\":31,\"number\":\"CA2\",\"name\":\"D2\",\"valuetype\":\"2\"},{\"id\":32,\"number\":\"CA3\",\"name\":\"D3\",\"valuetype\":\"3\"}],"
			+ "\"bd_accounttable\":[{\"id\":7,\"number\":\"T1\",\"name\":\"T1\",\"comassistentry\":[{\"comassist\":30}]},"
			+ "{\"id\":8,\"number\":\"T2\",\"name\":\"T2\",\"enablecomassist\":true,\"comassistentry\":[{}]}]},"
			+ "\"context\":{\"user\":11,\"org\":1}}";

	@Before
	public void setUp() {
		Host.reset();
		Host.load(DATA);
	}

	@Test
	public void valueType2GetsDetailSourceBeforeOperation() {
		// Dimension 31 has value type 2 and no source; saving fills in the assistant data detail
		// entity.
		Host.open("bd_comassist", 31L, null, false);
		assertTrue(Host.op("save").isSuccess());
		assertEquals("bos_assistantdata_detail", Store.get("bd_comassist", 31L).get("valuesource_id"));
	}

	@Test
	public void referencedDimensionIsLocked() {
		// Table 7 references 30, so its key fields are locked, while unreferenced 31 stays
		// editable.
		Host.open("bd_comassist", 30L, null, false);
		for (String f : new String[] {"number", "valuetype", "valuesource", "assistanttype"}) {
			assertTrue(f, AccountTableEditTest.locked(f));
		}
		Host.close();
		Host.open("bd_comassist", 31L, null, false);
		assertFalse(AccountTableEditTest.locked("number"));
	}

	@Test
	public void deleteRefusesReferencedAndDeletesTheRest() {
		Host.openList("bd_comassist", null, false);
		// Deleting with nothing selected throws, asking for a selection first.
		assertTrue(assertThrows(KDBizException.class, () -> Host.click("clickdelete")).getMessage().contains("请先选择"));
		// With referenced 30 in the batch, the whole delete is refused with a tip naming CA1, so
		// 31 survives too.
		Host.select(31L, 30L);
		Host.click("clickdelete");
		assertTrue(Out.last("tip").contains("CA1"));
		assertNotNull(Store.get("bd_comassist", 31L));
		// Without 30 in the batch, both selected dimensions are deleted.
		Host.select(31L, 32L);
		Host.click("clickdelete");
		assertNull(Store.get("bd_comassist", 31L));
		assertNull(Store.get("bd_comassist", 32L));
		assertNotNull(Store.get("bd_comassist", 30L));
	}

	@Test
	public void returnGivesSelectedOrFirstRowAndRefreshClearsSelection() {
		Host.openList("bd_comassist", null, false);
		Host.select(31L);
		Host.item("toolbarap", "btnrefresh");
		assertTrue(((IListView) Host.view()).getSelectedRows().isEmpty());
		// A dimension added from the list appears after its form closes, which makes four rows.
		Host.click("clicknew");
		assertTrue(Out.last("form").startsWith("bd_comassist"));
		Host.set("number", "CA4", -1);
		Host.op("save");
		Host.close();
		assertEquals(4, ((IListView) Host.view()).getCurrentListAllRowCollection().size());
		// Table 8 opens the list as a lookup whose close callback writes the pick back into the
		// table's first dimension row.
		IFormView table = Host.open("bd_accounttable", 8L, null, false);
		ListShowParameter p = new ListShowParameter();
		p.setFormId("bd_comassist");
		p.setCloseCallBack(new CloseCallBack(AccountTableEdit.class.getName(), "comassist_writeBack"));
		table.showForm(p);
		// Returning with nothing selected gives the first row, CA1, and closing the list brings
		// back the table view.
		Host.item("toolbarap", "btnreturndata");
		assertEquals(table, Host.view());
		assertEquals("CA1", table.getModel().getEntryEntity("comassistentry").get(0).getString("comassistnumber"));
		table.showForm(p);
		// With 32 selected, the row is overwritten with CA3.
		Host.select(32L);
		Host.item("toolbarap", "btnreturndata");
		assertEquals("CA3", table.getModel().getEntryEntity("comassistentry").get(0).getString("comassistnumber"));
	}
}
