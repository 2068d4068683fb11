// Stand-in of the host platform (kd.bos): an open list.
package kd.bos.mvc.list;
import java.util.*;
import java.util.function.*;
import host.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.serialization.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.filter.*;
import kd.bos.entity.operate.result.*;
import kd.bos.filter.*;
import kd.bos.form.*;
import kd.bos.form.events.*;
import kd.bos.list.*;
import kd.bos.list.plugin.*;
import kd.bos.orm.query.*;
public class ListView extends View implements IListView {
	private final ControlFilters controlFilters = new ControlFilters();
	private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
	private final TreeListView tree = new TreeListView();
	private ListDataProvider provider = new ListDataProvider();
	public DynamicObjectCollection rows;
	public ListView(FormShowParameter param, View parent) { super(param, parent); }
	protected void bind() {
		List<FilterColumn> cols = new ArrayList<>();
		form.path("filterColumns").forEach(n -> cols.add(new FilterColumn(n.asText(), this::put)));
		list(p -> p.filterContainerInit(new FilterContainerInitArgs(this, cols)));
		BeforeCreateListDataProviderArgs b = new BeforeCreateListDataProviderArgs(this);
		list(p -> p.beforeCreateListDataProvider(b));
		if (b.getListDataProvider() != null) provider = b.getListDataProvider();
		refresh();
	}
	private void list(Consumer<AbstractListPlugin> c) {
		fire(p -> c.accept((AbstractListPlugin) p));
	}
	// A null value clears the field's filter.
	private void put(String field, Object value) {
		Map<String, Object> selected = this.<FilterContainer>getControl("filtercontainerap").getSelectedValues();
		if (value == null) {
			selected.remove(field);
			controlFilters.getFilters().remove(field);
			return;
		}
		selected.put(field, value);
		controlFilters.getFilters().put(field, List.of(value));
	}
	public void filter(String field, Object value) {
		put(field, value);
		FilterContainerFilterValues v = new FilterContainerFilterValues();
		v.otherFilterValues = new FilterKeyValueCollections();
		v.otherFilterValues.filterKey = "customfilter";
		this.<FilterContainer>getControl("filtercontainerap").getSelectedValues().forEach((k, x) -> {
			v.otherFilterValues.values.add(Map.of("FieldName", List.of(k), "Value", List.of(String.valueOf(x))));
		});
		getPageCache().put("filtercontainerap_cachedFilterValues", SerializationUtils.toJsonString(v));
		refresh();
	}
	public static DynamicObjectCollection load(ListDataProvider p, String entity, List<QFilter> filters) {
		p.entity = entity;
		p.filters = filters.toArray(new QFilter[0]);
		return p.getData(0, 10000);
	}
	public void refresh() {
		SetFilterEvent e = new SetFilterEvent(this);
		list(p -> p.setFilter(e));
		List<QFilter> fs = new ArrayList<>(e.getQFilters());
		controlFilters.getFilters().forEach((k, v) -> fs.add(v.size() == 1 ? new QFilter(k, "=", v.get(0)) : new QFilter(k, "in", v)));
		QFilter f = param instanceof ListShowParameter ? ((ListShowParameter) param).getListFilterParameter().getFilter() : null;
		if (f != null) fs.add(f);
		rows = load(provider, formId, fs);
	}
	public void refreshWithSelected() { refresh(); }
	public ListSelectedRowCollection getSelectedRows() { return selected; }
	public ListSelectedRowCollection getCurrentListAllRowCollection() {
		ListSelectedRowCollection c = new ListSelectedRowCollection();
		boolean status = meta.path("fields").has("billstatus");
		for (DynamicObject r : rows) c.add(new ListSelectedRow(r.getPkValue(), status ? r.getString("billstatus") : null));
		return c;
	}
	public void select(Object... pks) {
		selected.clear();
		ListSelectedRowCollection all = getCurrentListAllRowCollection();
		for (Object pk : pks) {
			selected.add(all.stream().filter(r -> String.valueOf(r.getPrimaryKeyValue()).equals(String.valueOf(pk))).findFirst()
					.orElse(new ListSelectedRow(pk)));
		}
	}
	public ControlFilters getControlFilters() { return controlFilters; }
	public TreeListView getTreeListView() { return tree; }
	protected void perform(String type, OperationResult r) {
		if ("delete".equals(type)) {
			for (ListSelectedRow s : selected) {
				host.Store.delete(formId, s.getPrimaryKeyValue());
				r.getSuccessPkIds().add(s.getPrimaryKeyValue());
			}
			selected.clear();
		}
		if ("delete".equals(type) || "refresh".equals(type)) refresh();
	}
}
