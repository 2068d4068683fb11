// Stand-in of the host platform (kd.bos): the UI driver used by the console and tests.
package host;
import java.util.*;
import com.fasterxml.jackson.databind.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.operate.result.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.control.events.*;
import kd.bos.form.events.*;
import kd.bos.form.field.*;
import kd.bos.form.field.events.*;
import kd.bos.form.plugin.*;
import kd.bos.list.*;
import kd.bos.mvc.list.*;
import kd.bos.orm.query.*;
public class Host {
	public static final Map<String, View> views = Collections.synchronizedMap(new LinkedHashMap<>());
	static View current;
	static ConfirmCallBackListener confirm;
	private static View f7View;
	private static String f7Field;
	private static int f7Row;
	private static ListShowParameter f7Param;
	public static void reset() {
		DataFile.reset();
		Tasks.reset();
		views.clear();
		current = null;
		confirm = null;
		f7Param = null;
		Out.clear();
	}
	public static void load(String pathOrJson) { DataFile.load(pathOrJson); }
	static void register(View v) {
		views.put(v.pageId, v);
		current = v;
	}
	static void unregister(View v) {
		views.remove(v.pageId);
		if (current == v) current = v.parent != null && views.containsKey(v.parent.pageId) ? v.parent
				: views.isEmpty() ? null : new ArrayList<>(views.values()).get(views.size() - 1);
	}
	static View open(FormShowParameter p, View parent) {
		return p instanceof ListShowParameter ? new ListView(p, parent).start("listPlugins") : new View(p, parent).start("plugins");
	}
	public static IFormView open(String formId, Object pkId, Map<String, Object> customParams, boolean child) {
		return open(param(new FormShowParameter(), formId, pkId, customParams), child ? current : null);
	}
	public static IFormView openList(String formId, Map<String, Object> customParams, boolean child) {
		return open(param(new ListShowParameter(), formId, null, customParams), child ? current : null);
	}
	private static FormShowParameter param(FormShowParameter p, String formId, Object pkId, Map<String, Object> customParams) {
		p.setFormId(formId);
		p.setPkId(pkId);
		if (customParams != null) p.getCustomParams().putAll(customParams);
		return p;
	}
	public static IFormView view() { return current; }
	private static View cur() {
		if (current == null) throw new IllegalStateException("no open view");
		return current;
	}
	public static void switchTo(String pageId) {
		View v = views.get(pageId);
		if (v == null) throw new IllegalArgumentException("no view " + pageId);
		current = v;
	}
	public static void set(String field, Object value, int row) { cur().model.setValue(field, value, row); }
	public static void addRow(String entry) { cur().model.createNewEntryRow(entry); }
	public static void click(String controlKey) {
		Control c = cur().getControl(controlKey);
		EventObject e = new EventObject(c);
		for (Object l : new ArrayList<>(c.getListeners())) ((ClickListener) l).click(e);
	}
	public static void item(String toolbarKey, String itemKey) {
		View v = cur();
		Control t = v.getControl(toolbarKey);
		Set<Object> ls = new LinkedHashSet<>(t.getListeners());
		ls.addAll(v.getControl(itemKey).getListeners());
		BeforeItemClickEvent b = new BeforeItemClickEvent(t, itemKey);
		for (Object l : ls) ((AbstractFormPlugin) l).beforeItemClick(b);
		if (b.isCancel()) return;
		// A bound operation runs first; when it is cancelled, the item click goes no further.
		String op = v.form.path("itemOperations").path(itemKey).asText(null);
		if (op != null && !v.invokeOperation(op).isSuccess()) return;
		ItemClickEvent e = new ItemClickEvent(t, itemKey);
		for (Object l : ls) ((AbstractFormPlugin) l).itemClick(e);
	}
	public static OperationResult op(String opKey) { return cur().invokeOperation(opKey); }
	public static void select(Object... pks) { ((ListView) cur()).select(pks); }
	public static void filter(String fieldName, Object value) { ((ListView) cur()).filter(fieldName, value); }
	public static void answer(String result) {
		ConfirmCallBackListener l = confirm;
		if (l == null) throw new IllegalStateException("no confirmation waits");
		confirm = null;
		l.getPlugin().confirmCallBack(new MessageBoxClosedEvent(l.getPlugin().getView(), l.getCallBackId(), MessageBoxResult.valueOf("OK".equals(result) ? "Yes" : result)));
	}
	public static List<DynamicObject> f7(String field, int row) {
		View v = cur();
		String entry = v.model.entryOf(field);
		if (entry != null && row >= 0) v.model.setEntryCurrentRowIndex(entry, row);
		JsonNode f = entry == null ? v.meta.path("fields").path(field) : v.meta.path("entries").path(entry).path("fields").path(field);
		if (!f.has("ref")) throw new IllegalArgumentException("no reference field " + field);
		ListShowParameter p = new ListShowParameter();
		p.setFormId(f.path("ref").asText());
		p.getOpenStyle().setShowType(ShowType.Modal);
		Control c = v.getControl(field);
		BeforeF7SelectEvent e = new BeforeF7SelectEvent(c, v.model.prop(field), p);
		if (c instanceof BasedataEdit) for (BeforeF7SelectListener l : new ArrayList<>(((BasedataEdit) c).getF7Listeners())) l.beforeF7Select(e);
		List<QFilter> fs = new ArrayList<>(e.getCustomQFilters());
		if (p.getListFilterParameter().getFilter() != null) fs.add(p.getListFilterParameter().getFilter());
		DynamicObjectCollection rows = ListView.load(new ListDataProvider(), p.getFormId(), fs);
		f7View = v;
		f7Field = field;
		f7Row = entry == null ? -1 : v.model.getEntryCurrentRowIndex(entry);
		f7Param = p;
		for (DynamicObject r : rows) Out.print("f7", Store.line(r, false));
		return new ArrayList<>(rows);
	}
	public static void pick(Object... pks) {
		if (f7Param == null) throw new IllegalStateException("no F7 lookup is open");
		CloseCallBack cb = f7Param.getCloseCallBack();
		f7Param = null;
		AbstractFormPlugin pl = cb == null ? null : f7View.plugin(cb.getClassName());
		if (pl != null) {
			ListSelectedRowCollection c = new ListSelectedRowCollection();
			for (Object pk : pks) c.add(new ListSelectedRow(pk));
			pl.closedCallBack(new ClosedCallBackEvent(f7View, cb.getActionId(), c));
		} else f7View.model.setValue(f7Field, pks.length == 0 ? null : pks[0], f7Row);
	}
	public static void cache(String key, String value) { cur().getPageCache().put(key, value); }
	public static void tick() {
		for (View v : new ArrayList<>(views.values()))
			for (Control c : new ArrayList<>(v.controls.values()))
				if (c instanceof ProgressBar && ((ProgressBar) c).isStarted() && views.containsKey(v.pageId)) ((ProgressBar) c).tick();
	}
	public static List<String> tasks() { return Tasks.list(); }
	public static void clickTask(int index) { Tasks.click(index); }
	public static void close() { cur().close(); }
	public static String records(String entity) { return Store.print(entity); }
	public static String show() {
		View v = cur();
		StringBuilder b = new StringBuilder("form " + v.formId + " " + v.pageId + " caption "
				+ Objects.toString(v.param.getCaption(), v.meta.path("name").asText()) + "\n");
		DynamicObject d = v.model.data;
		if (!(v instanceof ListView)) b.append("values ").append(Store.line(d, false)).append('\n');
		v.meta.path("entries").fieldNames().forEachRemaining(e -> {
			DynamicObjectCollection c = d.getDynamicObjectCollection(e);
			for (int i = 0; i < c.size(); i++) b.append(e).append('[').append(i).append("] ").append(Store.line(c.get(i), false)).append('\n');
		});
		b.append("hidden ").append(v.hidden).append("\nlocked ").append(v.locked).append('\n');
		for (Control c : v.controls.values()) {
			if (c instanceof ComboEdit && ((ComboEdit) c).getComboItems() != null) {
				b.append("combo ").append(c.getKey());
				for (ComboItem i : ((ComboEdit) c).getComboItems()) b.append(' ').append(i.getValue()).append('=').append(i.getCaption());
				b.append('\n');
			}
			if (c instanceof FieldEdit && ((FieldEdit) c).getCaption() != null) b.append("caption ").append(c.getKey()).append(' ').append(((FieldEdit) c).getCaption()).append('\n');
			if (c instanceof Label && ((Label) c).getText() != null) b.append("label ").append(c.getKey()).append(' ').append(((Label) c).getText()).append('\n');
		}
		if (v instanceof ListView) for (DynamicObject r : ((ListView) v).rows) b.append("row ").append(Store.line(r, false)).append('\n');
		return b.toString();
	}
}
