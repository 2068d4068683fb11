/*
 * Edit-form plugin for account type records (bd_accounttype) that fills in defaults when a record
 * is created, keeps the classify dropdown in step with accounttype, and keeps the tree in the
 * parent list in step with the form. A new record takes accTableId from the parent page's cache.
 * Outside EDIT status it also inherits accounttype and classify from the tree node passed as
 * tree_parent_id. On save the number is trimmed, and the parent record is marked non-leaf once
 * the save has succeeded. After every operation and before closing, the parent list's tree is
 * filtered again to the current account table and refreshed.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListModel;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class AccountTypeEdit extends AbstractBillPlugIn implements ClickListener {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// save_btn is registered both as an item control and as a plain control, so either kind of
		// click event on it reaches this plugin.
		this.addItemClickListeners("save_btn");
		this.addClickListeners("save_btn");
	}

	/**
	 * 将上一级的科目类型设置为非明细
	 */
	private void changeParentLeaf() {
		// 改变上级科目类型属性
		DynamicObject dyo = (DynamicObject) this.getModel().getValue("parent");
		if (dyo != null) {
			Long parentId = dyo.getLong("id");
			QFilter idFilter = new QFilter("id", "=", parentId);
			// Loads the parent again by id with all its fields, so the whole record can be saved
			// back with only isleaf changed.
			DynamicObject[] coll = BusinessDataServiceHelper.load("bd_accounttype",
					"id,isleaf,*", idFilter.toArray());
			for (DynamicObject accInfo : coll) {
					accInfo.set("isleaf", 0);
			}
			// Saved directly here through the service helper, apart from the current form's own
			// save.
			SaveServiceHelper.save(coll);
		}
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// 获取父页面(科目列表)传过来的参数
		IFormView parentView = this.getView().getParentView();
		if (null != parentView) {
			IPageCache pageCache = (IPageCache) parentView.getService(IPageCache.class);
			String accTableId = pageCache.get("accTableId");
			// When the parent page's cache holds no accTableId, accounttableid keeps the model's
			// default.
			if (accTableId != null) {
				this.getModel().setValue("accounttableid", accTableId);
			}
		}
		// Every new record starts as a leaf; changeParentLeaf turns a record into a non-leaf once
		// a child is saved under it.
		this.getModel().setValue("isleaf", 1);

		// In any status other than EDIT, the custom param tree_parent_id is read as a map whose
		// "value" entry holds the parent's id, as text or as a number. The tree's root node has a
		// non-numeric id and gives nothing to inherit.
		if (!"EDIT".equals(this.getView().getFormShowParameter().getStatus().toString().trim())) {
			Map<String, Object> customParams = (Map<String, Object>) this.getView().getFormShowParameter()
					.getCustomParams()
					.get("tree_parent_id");
			if (null != customParams && String.valueOf(customParams.get("value")).matches("\\d+")) {
				DynamicObject parentDyn = QueryServiceHelper.queryOne("bd_accounttype", "number,accounttype,classify",
						new QFilter("id", "=", Long.parseLong(String.valueOf(customParams.get("value")))).toArray());
				this.getModel().setValue("accounttype", parentDyn.getString("accounttype"));
				this.getModel().setValue("classify", parentDyn.getString("classify"));
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		// Only Save trims the number; other operations pass through untouched.
		if (args.getSource() instanceof Save) {
			// 去除科目类型首末尾空格
			String number = (String) this.getModel().getValue("number");
			this.getModel().setValue("number", number == null ? null : number.trim());
		}
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		IDataModel model = this.getModel();
		// A nonzero parent_id means the record sits under a parent whose accounttype it inherited,
		// so the type is locked.
		long parentId = (long) model.getValue("parent_id");
		if (parentId != 0) {
			this.getView().setEnable(false, "accounttype");
		}
		setClassifyComboItem(model);
		// Clears the modified flag, so the defaults and bind-time changes don't count as user
		// edits when the form closes.
		model.setDataChanged(false);
	}

	/**
	 * 设置 分类 的下拉
	 * 
	 * @param model
	 */
	private void setClassifyComboItem(IDataModel model) {
		String accounttype = (String) model.getValue("accounttype");
		// Only accounttype 0 and 1 have classify options; any other type leaves the dropdown's
		// items as they were.
		if (accounttype != null && ("0".equals(accounttype) || "1".equals(accounttype))) {
			ComboEdit com = this.getControl("classify");
			String[] captions = new String[2];
			if ("0".equals(accounttype)) {
				captions[0] = ResManager.loadKDString("流动资产", "AccountTypeEdit_0", "fi-bd-formplugin");
				captions[1] = ResManager.loadKDString("非流动资产", "AccountTypeEdit_1", "fi-bd-formplugin");
			}
			if ("1".equals(accounttype)) {
				captions[0] = ResManager.loadKDString("流动负债", "AccountTypeEdit_2", "fi-bd-formplugin");
				captions[1] = ResManager.loadKDString("非流动负债", "AccountTypeEdit_3", "fi-bd-formplugin");
			}
			List<ComboItem> list = new ArrayList<ComboItem>(2);
			for (int i = 0; i < 2; i++) {
				ComboItem citem = new ComboItem();
				LocaleString caption = new LocaleString(captions[i]);
				citem.setCaption(caption);
				// Each value is accounttype*2+1+i: type 0 gives 1 and 2, and type 1 gives 3 and 4,
				// so the two types never share a classify value.
				citem.setValue(String.valueOf(Integer.parseInt(accounttype.trim()) * 2 + 1 + i));
				list.add(citem);
			}
			com.setComboItems(list);
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		IDataModel model = this.getModel();
		String key = e.getProperty().getName();
		if ("accounttype".equals(key)) {
			String accounttype = (String) model.getValue("accounttype");
			setClassifyComboItem(model);
			// Defaults classify to the first option of the rebuilt list: 1 for type 0 and 3 for
			// type 1, matching the values built in setClassifyComboItem.
			if ("0".equals(accounttype)) {
				model.setValue("classify", 1);
			}
			if ("1".equals(accounttype)) {
				model.setValue("classify", 3);
			}
		}
	}


	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		setTreeListFilter();
	}


	/**
	 * 操作之后修正科目类型的Treelist查询条件
	 * @param afterDoOperationEventArgs
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
		// The parent is flagged only after its child's save has succeeded.
		if (afterDoOperationEventArgs.getSource() instanceof Save && afterDoOperationEventArgs.getOperationResult().isSuccess()) {
			this.changeParentLeaf();
		}
		setTreeListFilter();
	}

	private void setTreeListFilter() {
		// 当前页是弹窗，获得父页面
		IFormView parentView = this.getView().getParentView();

		// Acts only when the form was opened from a list view; other parent pages are left alone.
		if (parentView instanceof ListView) {
			ListView listView = (ListView) parentView;
			IPageCache pageCache = (IPageCache) parentView.getService(IPageCache.class);

			String accTableId = pageCache.get("accTableId");

			// 获得TreeList控件
			TreeListView treeListView = (TreeListView) listView.getTreeListView();
			TreeListModel listModel = (TreeListModel) treeListView.getTreeModel();
			// Without an account table id the tree can't be filtered, so the user is told to add
			// the type from the accounting account screen and the tree is left unchanged.
			if (accTableId == null || accTableId.isEmpty()) {
				this.getView().showMessage(ResManager.loadKDString("找不到科目表，请到会计科目界面新增科目类型。", "AccountTypeEdit_4", "fi-bd-formplugin"));
				return;
			}

			// 设置TreeList的过滤条件，按科目表过滤
			QFilter filter = new QFilter("accounttableid", "=", Long.parseLong(accTableId));
			List<QFilter> qFilters = new ArrayList<>();
			qFilters.add(filter);
			listModel.setTreeFilter(qFilters);
			// Moves the current node to this fixed root node id before refreshing, so the tree
			// redraws from its top under the new filter.
			String rootNodeId = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";
			listModel.setCurrentNodeId(rootNodeId);
			treeListView.refreshTreeView();
		}
	}
}
