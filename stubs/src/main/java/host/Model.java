// Stand-in of the host platform (kd.bos): a view's data model.
package host;
import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.datamodel.events.*;
public class Model implements IDataModel {
	private final View view;
	public DynamicObject data;
	private final Map<String, String> entryOf = new HashMap<>();
	private final Map<String, Integer> current = new HashMap<>();
	private int init;
	Model(View view, DynamicObject data) {
		this.view = view;
		this.data = data;
		view.meta.path("entries").fields().forEachRemaining(e -> e.getValue().path("fields").fieldNames().forEachRemaining(f -> entryOf.put(f, e.getKey())));
	}
	public String entryOf(String key) { return entryOf.get(key); }
	private DynamicObject target(String entry, int row) {
		if (entry == null) return data;
		int i = row < 0 ? getEntryCurrentRowIndex(entry) : row;
		DynamicObjectCollection c = getEntryEntity(entry);
		return i >= 0 && i < c.size() ? c.get(i) : null;
	}
	public IDataEntityProperty prop(String key) {
		String e = entryOf(key);
		IDataEntityProperty p = (e == null ? data : target(e, 0)).getDynamicObjectType().findProperty(key);
		return p != null ? p : new DynamicSimpleProperty(key, Object.class, null);
	}
	public Object getValue(String key) { return getValue(key, -1); }
	public Object getValue(String key, int row) {
		DynamicObject o = target(entryOf(key), row);
		return o == null ? null : o.get(key);
	}
	public void setValue(String key, Object value) { setValue(key, value, -1); }
	public void setValue(String key, Object value, int row) {
		String e = entryOf(key);
		int i = e == null ? 0 : row < 0 ? getEntryCurrentRowIndex(e) : row;
		DynamicObject o = target(e, i);
		if (o == null) throw new IllegalStateException("no row " + i + " of " + e);
		Object old = o.get(key), was = snap(old);
		o.set(key, value);
		Object now = o.get(key);
		if (init > 0 || Objects.equals(was, snap(now))) return;
		view.fire(p -> p.propertyChanged(new PropertyChangedArgs(prop(key), new ChangeData(i, old, now, o))));
	}
	private static Object snap(Object v) {
		return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v instanceof Map ? new HashMap<>((Map<?, ?>) v) : v;
	}
	public void beginInit() { init++; }
	public void endInit() { init--; }
	public DynamicObject getDataEntity() { return data; }
	public MainEntityType getDataEntityType() { return EntityMetadataCache.getDataEntityType(view.formId); }
	public DynamicObjectCollection getEntryEntity(String entryKey) { return data.getDynamicObjectCollection(entryKey); }
	public int createNewEntryRow(String entryKey) {
		DynamicObjectCollection c = getEntryEntity(entryKey);
		c.addNew();
		int i = c.size() - 1;
		current.put(entryKey, i);
		view.fire(p -> p.afterAddRow(new AfterAddRowEventArgs(prop(entryKey), new RowDataEntity(i))));
		return i;
	}
	public void deleteEntryRow(String entryKey, int row) {
		DynamicObjectCollection c = getEntryEntity(entryKey);
		if (row >= 0 && row < c.size()) c.remove(row);
		current.put(entryKey, Math.min(row, c.size() - 1));
	}
	public int getEntryCurrentRowIndex(String entryKey) {
		return current.getOrDefault(entryKey, getEntryEntity(entryKey).size() - 1);
	}
	public void setEntryCurrentRowIndex(String entryKey, int row) { current.put(entryKey, row); }
	/**
	 * Does nothing in this stub, while the platform's data model records the flag as its changed
	 * state.
	 */
	public void setDataChanged(boolean changed) {}
}
