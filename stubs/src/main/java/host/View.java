// Stand-in of the host platform (kd.bos): an open form.
package host;
import java.util.*;
import java.util.function.*;
import com.fasterxml.jackson.databind.*;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.operate.*;
import kd.bos.entity.operate.result.*;
import kd.bos.filter.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.events.*;
import kd.bos.form.field.*;
import kd.bos.form.operate.*;
import kd.bos.form.plugin.*;
import kd.bos.list.*;
import kd.bos.servicehelper.*;
import kd.bos.servicehelper.operation.*;
public class View implements IFormView {
	public final String formId, pageId = UUID.randomUUID().toString();
	public final FormShowParameter param;
	public final View parent;
	public final JsonNode meta, form;
	public final Map<String, String> cache = new LinkedHashMap<>();
	public final Map<String, Control> controls = new LinkedHashMap<>();
	public final List<AbstractFormPlugin> plugins = new ArrayList<>();
	public final Set<String> hidden = new TreeSet<>(), locked = new TreeSet<>();
	public final Model model;
	Object returnData;
	private final IPageCache pageCache = new IPageCache() {
		public String get(String key) { return cache.get(key); }
		public void put(String key, String value) {
			if (value == null) cache.remove(key); else cache.put(key, value);
		}
		public void remove(String key) { cache.remove(key); }
		public String getPageId() { return pageId; }
	};
	public View(FormShowParameter param, View parent) {
		this.param = param;
		this.parent = parent;
		formId = param.getFormId();
		meta = Metadata.json(formId);
		if (meta == null) throw new IllegalArgumentException("no metadata: " + formId);
		form = meta.path("form");
		meta.path("fields").fields().forEachRemaining(f -> add(f.getKey(), f.getValue().path("type"), FieldEdit::new));
		meta.path("entries").forEach(e -> e.path("fields").fields().forEachRemaining(f -> add(f.getKey(), f.getValue().path("type"), FieldEdit::new)));
		form.path("controls").fields().forEachRemaining(c -> add(c.getKey(), c.getValue(), Control::new));
		form.path("toolbar").forEach(t -> t.forEach(i -> getControl(i.asText())));
		model = new Model(this, BusinessDataServiceHelper.newDynamicObject(formId));
	}
	private static final Map<String, BiFunction<String, IFormView, Control>> KINDS = Map.of("label", Label::new, "progressbar", ProgressBar::new,
			"billlist", BillList::new, "filtercontainer", FilterContainer::new, "org", OrgEdit::new, "basedata", BasedataEdit::new,
			"user", BasedataEdit::new, "combo", ComboEdit::new);
	private void add(String k, JsonNode kind, BiFunction<String, IFormView, Control> dflt) {
		controls.put(k, KINDS.getOrDefault(kind.asText(), dflt).apply(k, this));
	}
	public View start(String pluginsKey) {
		param.setPageId(pageId);
		param.setRootPageId(parent == null ? pageId : parent.param.getRootPageId());
		if (parent != null) param.setParentPageId(parent.pageId);
		if (param.getPkId() != null) param.setStatus(Status.EDIT);
		Host.register(this);
		Out.print("form", formId + " " + pageId);
		for (JsonNode n : form.path(pluginsKey)) {
			AbstractFormPlugin p = Tasks.create(n.asText(), null);
			p.setView(this);
			plugins.add(p);
		}
		fire(p -> p.preOpenForm(new PreOpenFormEventArgs(param)));
		fire(AbstractFormPlugin::initialize);
		fire(p -> p.registerListener(new EventObject(this)));
		bind();
		return this;
	}
	protected void bind() {
		if (param.getPkId() != null) {
			model.data = BusinessDataServiceHelper.loadSingle(param.getPkId(), formId);
			fire(p -> p.afterLoadData(new EventObject(this)));
		} else {
			fire(p -> p.afterCreateNewData(new EventObject(this)));
		}
		fire(p -> p.afterBindData(new EventObject(this)));
	}
	public void fire(Consumer<AbstractFormPlugin> c) {
		for (AbstractFormPlugin p : new ArrayList<>(plugins)) c.accept(p);
	}
	public AbstractFormPlugin plugin(String className) {
		for (AbstractFormPlugin p : plugins) if (p.getClass().getName().equals(className)) return p;
		return null;
	}
	public String getPageId() { return pageId; }
	public IDataModel getModel() { return model; }
	public IPageCache getPageCache() { return pageCache; }
	/**
	 * Only the page cache is served here, and every other service type gives null, unlike the
	 * platform's form view, which supplies further services.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getService(Class<T> type) { return type == IPageCache.class ? (T) pageCache : null; }
	public FormShowParameter getFormShowParameter() { return param; }
	public IFormView getParentView() { return parent; }
	@SuppressWarnings("unchecked")
	public <T extends Control> T getControl(String key) { return (T) controls.computeIfAbsent(key, k -> new Control(k, this)); }
	public void showForm(FormShowParameter parameter) { Host.open(parameter, this); }
	public void showTipNotification(String msg) { Out.print("tip", msg); }
	public void showErrorNotification(String msg) { Out.print("error", msg); }
	public void showSuccessNotification(String msg) { Out.print("success", msg); }
	/**
	 * The duration argument is ignored here, whereas the platform keeps the notification shown for
	 * that long.
	 */
	public void showSuccessNotification(String msg, Integer duration) { Out.print("success", msg); }
	public void showMessage(String msg) { Out.print("message", msg); }
	public void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener) {
		Host.confirm = listener;
		Out.print("confirm", msg + " " + options);
	}
	public void showOperationResult(OperationResult r) {
		Out.print("operation-result", (r.isSuccess() ? "ok" : "failed") + (r.getMessage() == null ? "" : " " + r.getMessage()));
	}
	public void showLoading(LocaleString text) { Out.print("loading", text.getLocaleValue()); }
	public void download(String url) { Out.print("download", url); }
	public void returnDataToParent(Object data) { returnData = data; }
	public OperationResult invokeOperation(String key) {
		String type = form.path("operations").path(key).asText(key);
		AbstractOperate src = "save".equals(type) ? new Save(key) : new FormOperate(key);
		BeforeDoOperationEventArgs a = new BeforeDoOperationEventArgs(src);
		fire(p -> p.beforeDoOperation(a));
		OperationResult r = new OperationResult();
		if (a.isCancel()) {
			r.setSuccess(false);
			Out.print("operation", key + " cancelled");
			return r;
		}
		perform(type, r);
		Out.print("operation", key + (r.isSuccess() ? " ok" : " failed"));
		fire(p -> p.afterDoOperation(new AfterDoOperationEventArgs(src, key, r)));
		return r;
	}
	protected void perform(String type, OperationResult r) {
		String entry = meta.path("entries").fieldNames().hasNext() ? meta.path("entries").fieldNames().next() : null;
		Object pk = model.data.getPkValue();
		switch (type) {
			case "save":
				// A field whose metadata marks it "must" has to be filled, else the save fails.
				for (Iterator<Map.Entry<String, JsonNode>> fs = meta.path("fields").fields(); fs.hasNext(); ) {
					Map.Entry<String, JsonNode> f = fs.next();
					if (f.getValue().path("must").asBoolean() && kd.bos.dataentity.utils.StringUtils.isBlank(model.data.getString(f.getKey()))) {
						r.setSuccess(false);
						r.setMessage("请填写“" + f.getValue().path("name").asText(f.getKey()) + "”。");
						showOperationResult(r);
						return;
					}
				}
				Object s = SaveServiceHelper.save(new DynamicObject[]{model.data})[0];
				pk = s instanceof DynamicObject ? ((DynamicObject) s).getPkValue() : s;
				model.data = BusinessDataServiceHelper.loadSingle(pk, formId);
				r.getSuccessPkIds().add(pk);
				break;
			case "delete":
				Store.delete(formId, pk);
				r.getSuccessPkIds().add(pk);
				break;
			case "refresh":
				if (Store.get(formId, pk) != null) model.data = BusinessDataServiceHelper.loadSingle(pk, formId);
				break;
			case "newentry":
				model.createNewEntryRow(entry);
				break;
			case "deleteentry":
				model.deleteEntryRow(entry, model.getEntryCurrentRowIndex(entry));
				break;
			default:
		}
	}
	public void close() {
		if (!Host.views.containsKey(pageId)) return;
		BeforeClosedEvent e = new BeforeClosedEvent(this);
		fire(p -> p.beforeClosed(e));
		if (e.isCancel()) return;
		Host.unregister(this);
		Out.print("close", formId + " " + pageId + (returnData == null ? "" : " returns " + returnData));
		CloseCallBack cb = param.getCloseCallBack();
		AbstractFormPlugin p = cb == null || parent == null ? null : parent.plugin(cb.getClassName());
		if (p != null) p.closedCallBack(new ClosedCallBackEvent(parent, cb.getActionId(), returnData));
	}
	public void setEnable(Boolean enable, String... keys) {
		for (String k : keys) if (enable) locked.remove(k); else locked.add(k);
	}
	public void setEnable(Boolean enable, int row, String... keys) {
		for (String k : keys) setEnable(enable, k + "[" + row + "]");
	}
	public void setVisible(Boolean visible, String... keys) {
		for (String k : keys) if (visible) hidden.remove(k); else hidden.add(k);
	}
	/**
	 * Both updateView overloads do nothing in this stub, while the platform's form view refreshes
	 * the client display of the view or of the named control.
	 */
	public void updateView() {}
	public void updateView(String key) {}
	public void sendFormAction(IFormView view) {}
}
