/*
 * Drives the account table bill form. It sets the org field's function from the account view
 * control setting and defaults org and createorg to the root org for new data. Once accounts or
 * account books reference the table, it locks its structural fields. It guards the
 * "enablecomassist" switch by reverting changes that would conflict with existing common dimension
 * rows or books; the revert runs inside beginInit/endInit, so it raises no change event. It
 * splits plain-digit "accountlevel" input into dash-separated levels, derives "maxlevel" from it
 * on save, requires a license to add or delete common dimension rows, and filters F7 lookups.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import kd.bos.algo.DataSet;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.entity.property.OrgProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.license.api.LicenseCheckResult;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.fi.bd.business.service.AccountTableService;
import kd.fi.bd.util.AccountTableUtil;
import kd.fi.bd.util.FibdApp;

public class AccountTableEdit extends AbstractBillPlugIn implements ClickListener, BeforeF7SelectListener {
	private static final String ORGFUNCTIONKEY = "orgfunction";
	private static final boolean unable = false;
	private static final String NEED_CLEAN_VALUE_SOURCE = "needClean";

	/**
	 * Runs on every form init and sets the org function on the "org" property of the
	 * "bd_accounttable" metadata. The tree type from the "bd_accountview" control view is queried
	 * once and cached under "orgfunction", so later inits on the same page reuse it without a
	 * query.
	 */
	public void initialize() {
		super.initialize();
		Map<String, IDataEntityProperty> map = EntityMetadataCache
				.getDataEntityType("bd_accounttable").getAllFields();
		OrgProp pro = (OrgProp) map.get("org");
		if (pro == null) {
			return;
		}
		if ((getPageCache() != null)
				&& (getPageCache().get(ORGFUNCTIONKEY) != null)) {
			pro.setOrgFunc(getPageCache().get(ORGFUNCTIONKEY));
		} else {
			DynamicObject ctrlview = BaseDataServiceHelper
					.getCtrlview("bd_accountview");
			// With no control view, the org function stays unchanged and nothing is cached, so the
			// lookup repeats on the next init.
			if (ctrlview != null) {
				String treetype = ctrlview.getString("treetype");
				pro.setOrgFunc(treetype);
				getPageCache().put(ORGFUNCTIONKEY, treetype);
			}
		}
	}

	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		// New tables start at the root org, and createorg always mirrors org here.
		long deforgid = OrgUnitServiceHelper.getRootOrgId();
		getModel().setValue("org", Long.valueOf(deforgid));
		getModel().setValue("createorg", Long.valueOf(deforgid));
		initEnableComAssistVisibility();
	}

	@Override
	public void afterBindData(EventObject e) {
		// The license check runs before the early return, so the switch's visibility is set even
		// when common dimensions are off.
		super.afterBindData(e);
		initEnableComAssistVisibility();
		Boolean enableComAssist = (Boolean) getModel().getValue("enablecomassist");
		// Common dimensions disabled: hide the common dimension panel
		if (!Boolean.TRUE.equals(enableComAssist)) {
			getView().setVisible(false, new String[] {"comassistflex"});
			return;
		}
		// Account table already used by an account book: lock the common dimension fields
		Object id = this.getModel().getValue("id");
		// Any account book that references this table id freezes the dimension columns, because
		// those books already depend on them.
		boolean exists = QueryServiceHelper.exists("gl_accountbook", new QFilter[] { new QFilter("accounttable", "=", id) });
		if (exists) {
			this.getView().setEnable(Boolean.FALSE, new String[] {  "comassist", "comasstname", "isbalance", "valtype",
				"valsource", "asstanttype", "assistantvaluesource","accheck"});
		}
	}

	protected boolean isVisibleComAssistEntry(){
		// A null value counts as disabled, because Boolean.TRUE.equals is used instead of
		// unboxing.
		Boolean enableComAssist = (Boolean) getModel().getValue("enablecomassist");
		return Boolean.TRUE.equals(enableComAssist);
	}
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);

		IFormView view = getView();
		long id = (Long) view.getModel().getValue("id");
		// The query fetches at most one "bd_accountview" row, only to test whether any account
		// belongs to this table.
		DataSet accts =
				QueryServiceHelper.queryDataSet(AccountTableEdit.class.getName() + ".afterLoadData", "bd_accountview",
						"id", new QFilter("accounttable", "=", Long.valueOf(id)).toArray(), null, 1);

		boolean isextendpnum = ((Boolean) getModel().getValue("isextendpnum")).booleanValue();

		if (accts.hasNext()) {

			// If isextendpnum is already on, it stays editable. If it is off, it is locked off
			// once accounts exist.
			if (!isextendpnum) {
				view.setEnable(Boolean.valueOf(isextendpnum), new String[]{"isextendpnum"});
			}

			view.setEnable(Boolean.valueOf(false), new String[]{"seperator"});
			view.setEnable(Boolean.valueOf(false), new String[]{"isinternational"});
			view.setEnable(Boolean.valueOf(false), new String[]{"org"});
		}
		accts.close();
		// Runs on every load, so createorg is re-synced to the stored org.
		getModel().setValue("createorg", getModel().getValue("org"));

	}

	public void propertyChanged(PropertyChangedArgs e) {
		super.propertyChanged(e);
		String propertyName = e.getProperty().getName();
		// The row index comes from the first change-set entry. Only the comassist branch below
		// uses it.
		int rowIndex = e.getChangeSet()[0].getRowIndex();
		IDataModel dobj = getModel();
		if ("enablecomassist".equals(propertyName)) {
			Boolean newValue = (Boolean) e.getChangeSet()[0].getNewValue();
			// A null old value is treated as false, so a first change from null to true counts as
			// enabling.
			Boolean oldValue = e.getChangeSet()[0].getOldValue() != null ? (Boolean) e.getChangeSet()[0]
					.getOldValue() : false;
			// Disabling is not allowed while common dimension rows exist
			if (oldValue && !newValue) {
				// Disabling is refused while the entry has any rows, whether filled or blank.
				DynamicObjectCollection entries = getModel().getEntryEntity("comassistentry");
				if (entries != null && !entries.isEmpty()) {
					dobj.beginInit();
					dobj.setValue("enablecomassist", oldValue);
					dobj.endInit();
					getView().updateView("enablecomassist");
					getView().setVisible(oldValue, "comassistflex");
					String number = (String) getModel().getValue("number");
					getView().showErrorNotification(String.format(
							ResManager.loadKDString("\u79d1\u76ee\u8868'%s'\u5df2\u8bbe\u7f6e\u516c\u5171\u7ef4\u5ea6\u4fe1\u606f\uff0c\u4e0d\u5141\u8bb8\u53d8\u66f4\u53c2\u6570\u503c\u3002", "AccountTableEdit_3",
									FibdApp.instance.formpluginModule()),
							number));
					return;
				}
			}else if(!oldValue && newValue){
				// Enabling is not allowed when an account book of a saved table already has common dimensions
				long accountTableId = dobj.getDataEntity().getLong("id");
				if (accountTableId > 0L) {
					boolean hasBookWithComAssist = checkAccountBookHasComAssist(accountTableId);
					if (hasBookWithComAssist) {
						dobj.beginInit();
						dobj.setValue("enablecomassist", oldValue);
						dobj.endInit();
						getView().updateView("enablecomassist");
						getView().setVisible(oldValue, "comassistflex");
						getView().showErrorNotification(ResManager.loadKDString("\u4f1a\u8ba1\u8d26\u7c3f\u5df2\u8bbe\u7f6e\u516c\u5171\u7ef4\u5ea6\u4fe1\u606f\uff0c\u4e0d\u5141\u8bb8\u53d8\u66f4\u53c2\u6570\u503c\u3002", "AccountTableEdit_4",
								FibdApp.instance.formpluginModule()));
						return;
					}
				}
			}
			// Reached for permitted changes, so the panel follows the new value.
			getView().setVisible(newValue, "comassistflex");
		}
		if ("accountlevel".equals(propertyName)) {
			String accountlevelValue = dobj.getValue("accountlevel").toString();
			if("".equals(accountlevelValue))return;
			// The key is prefixed with the page id and set only while an automatic split writes
			// its result back, so that nested change skips both validation and conversion.
			String key = getPageCache().getPageId()+"isFirstAutoSplitLevel";
			boolean isFirstAutoSplitLevel =( getPageCache().get(key)!=null);
			boolean isInternational = ((Boolean) dobj.getValue("isinternational")).booleanValue();
			// Plain digit input such as "1222" is converted to the "1-2-2-2" format
			if(!isFirstAutoSplitLevel) {
				// An Optional that holds a value is an error message. An empty one means the input
				// passed.
				Optional<String> checkRes =AccountTableService.isDigit(accountlevelValue);
				if(checkRes.isPresent()) {
					getView().showErrorNotification(checkRes.get());
					return;
				}
				if(!accountlevelValue.contains("-")) {
					// The flag is stored before setValue. For example, "1222" becomes "1-2-2-2",
					// and the nested propertyChanged fired by that setValue sees the flag and does
					// nothing. It is cleared afterwards, so the user's next input is checked again.
					getPageCache().put(key,"true");
					String newValue = changeFormat(accountlevelValue);
					dobj.setValue("accountlevel",newValue);
					getPageCache().remove(key);
				}else {
					// Dash-separated input is only checked against the maximum level allowed,
					// which depends on the international flag.
					checkRes =AccountTableService.checkAcctTableMaxLevel(accountlevelValue,isInternational);
					if(checkRes.isPresent()) {
						getView().showErrorNotification(checkRes.get());
						return;
					}
				}
			}

			
		}
		// Applies to every property, so the comassist and org handling below runs only while
		// common dimensions are enabled. When they are off, org changes do not update createorg
		// here.
		if (!isVisibleComAssistEntry()) {
			this.getView().setVisible(Boolean.FALSE, new String[] {"comassistflex"});
			return;
		}
		if("comassist".equals(propertyName)) {
			// Copies the chosen dimension's number, name, value type, value source and assistant
			// type onto the same entry row.
			DynamicObject comAsstDy = e.getChangeSet()[0].getDataEntity().getDynamicObject("comassist");
			if(comAsstDy!=null) {
				getModel().setValue("comassistnumber", comAsstDy.getString("number"), rowIndex);
				getModel().setValue("comassistname", comAsstDy.getLocaleString("name"), rowIndex);
				getModel().setValue("valuesourcetype", comAsstDy.getString("valuetype"), rowIndex);
				getModel().setValue("valuesource", comAsstDy.getDynamicObject("valuesource"), rowIndex);
				getModel().setValue("assistantvaluesource", comAsstDy.getDynamicObject("assistanttype"), rowIndex);
			}
		}
		
		if("org".equals(propertyName)) {
			getModel().setValue("createorg", e.getChangeSet()[0].getNewValue());
		}
		

	}

	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		Object source = args.getSource();
		if (source instanceof Save) {
			// maxlevel is the number of dash-separated segments. For example, "4-2-2" gives 3.
			String accountlevelValue = getModel().getValue("accountlevel").toString();
			String[]strs = accountlevelValue.split("-");
			int maxSize = strs.length;
			getModel().setValue("maxlevel", maxSize);
		}
		// Every operation source is cast to FormOperate to read its key.
		FormOperate formOp = (FormOperate) args.getSource();
		String operateKey = formOp.getOperateKey();
		// Adding or deleting common dimension rows requires a license
		if ("newentry".equals(operateKey) || "deleteentry".equals(operateKey)) {
			LicenseCheckResult checkResult = AccountTableUtil.getHasLicense();
			if (!checkResult.getHasLicense()) {
				// When there is no license, the operation is cancelled and the form described by
				// the license result is shown.
				args.setCancel(Boolean.TRUE);
				getView().showForm(FormShowParameter.fromJsonString(checkResult.getCancelFormShowParameter()));
			}
		}
		
		
	}

	
	public void registerListener(EventObject e) {
		super.registerListener(e);
		setCommonAssistF7Filter();
		OrgEdit orgEdit = this.getControl("org");
		orgEdit.addBeforeF7SelectListener(new BeforeF7SelectListener() {

			@Override
			public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
				// The org F7 lists only orgs where the current user holds the given permission
				// item for "bd_accounttable" in app "fibd".
				List<Long> orgIds = PermissionServiceHelper.getAllPermissionOrgs(
						RequestContext.get().getCurrUserId(), "fibd", "bd_accounttable",
						"47150e89000000ac");
				beforeF7SelectEvent.getCustomQFilters().add(new QFilter("id", "in", orgIds));
			}
		});
	}

	@Override
	public void beforeF7Select(BeforeF7SelectEvent e) {
		String fieldKey = e.getProperty().getName();
		if("comassist".equals(fieldKey)) {
			ArrayList<Object> comNumList = new ArrayList<>(2);
			DynamicObjectCollection dync = getModel().getEntryEntity("comassistentry");
			for (DynamicObject item : dync) {
				DynamicObject filterParam = item.getDynamicObject("comassist");
				if (filterParam != null) {
					comNumList.add(filterParam.getString("number"));
				}
			}
			if (!comNumList.isEmpty()) {
				QFilter f = new QFilter("number", "not in", comNumList);
				e.getCustomQFilters().add(f);
			}
			ListShowParameter parameter = (ListShowParameter) e.getFormShowParameter();
			// The selection comes back through closedCallBack under this action id.
			parameter.setCloseCallBack(new CloseCallBack(this, "comassist_writeBack"));
		}
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent e) {
		super.closedCallBack(e);
		String key = e.getActionId();
		String actionId = "comassist_writeBack";

		if (!actionId.equals(key) || e.getReturnData() == null
				|| !StringUtils.isNotBlank(e.getReturnData() + "")) {
			return;
		}
		Long assistsId = 0L;

		// A list selection yields the first row's primary key. Any other value is parsed as a
		// long, and a non-numeric value would throw NumberFormatException.
		if (e.getReturnData() instanceof ListSelectedRowCollection) {
			ListSelectedRowCollection newVals = (ListSelectedRowCollection) e.getReturnData();
			assistsId =
					newVals.isEmpty() ? 0L : Long.parseLong(newVals.get(0).getPrimaryKeyValue() + "");
		} else {
			Object newVals = e.getReturnData();
			assistsId = newVals == null ? 0L : Long.parseLong(String.valueOf(newVals));
		}
		// A result of 0 clears the field. The value is set without a row index, and then the entry
		// grid is refreshed.
		getModel().setValue("comassist", assistsId == 0L ? null : assistsId);
		this.getView().updateView("comassistentry");
	}

	@Override
	public void afterAddRow(AfterAddRowEventArgs e) {
		super.afterAddRow(e);
		if ("comassistentry".equals(e.getEntryProp().getName())) {
			int rowIndex = e.getRowDataEntities()[0].getRowIndex();
			// Only the first common dimension row is defaulted to balance. Rows added after it
			// keep the model default.
			if (rowIndex == 0) {
				// The first common dimension row is marked as balance by default
				getModel().setValue("isbalance", Boolean.TRUE, rowIndex);
			}
		}
	}

	protected void setCommonAssistF7Filter() {
		// Called from registerListener so that this plugin's beforeF7Select receives events for
		// the comassist field.
		BasedataEdit commonAssist = getView().getControl("comassist");
		commonAssist.addBeforeF7SelectListener(this);
	}

	/**
	 * Accepts digits at even positions and dashes at odd positions, ending in a digit. For
	 * example, "1-2-2" passes, while "12-2" fails at index 1.
	 */
	private Boolean isCorrectFormat(String str) {
		if (!isDigit(String.valueOf(str.charAt(str.length() - 1)))) {
			return false;
		}
		for (int i = 0; i < str.length(); i += 2) {
			if (!isDigit(String.valueOf(str.charAt(i)))) {
				return false;
			}
		}

		for (int j = 1; j < str.length() - 1; j += 2) {
			if (!"-".equals(String.valueOf(str.charAt(j)))) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Puts a dash between every pair of characters. For example, "1222" becomes "1-2-2-2", and "4"
	 * stays "4". The caller has already rejected the empty string.
	 */
	private String changeFormat(String str) {

		StringBuilder stb = new StringBuilder();
		for (int i = 0; i < str.length() - 1; i++) {
			stb.append(str.charAt(i));
			stb.append('-');
		}
		stb.append(str.charAt(str.length() - 1));

		return stb.toString();
	}
	private Boolean isDigit(String str) {
		// An empty string returns true, because the loop never runs.
		for (int i = 0; i < str.length(); i++) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}

		return true;
	}

	private void setValueSourceEnable(String valueSourceType, int rowIndex) {

		// "1" enables only valuesource, "2" enables only assistantvaluesource, and any other type
		// disables both on that row.
		if ("1".equals(valueSourceType)) {
			getView().setEnable(Boolean.TRUE, rowIndex, new String[] { "valuesource" });
			getView().setEnable(Boolean.FALSE, rowIndex, new String[] { "assistantvaluesource" });
		} else if ("2".equals(valueSourceType)) {
			getView().setEnable(Boolean.TRUE, rowIndex, new String[] { "assistantvaluesource" });
			getView().setEnable(Boolean.FALSE, rowIndex, new String[] { "valuesource" });
		} else {
			getView().setEnable(Boolean.FALSE, rowIndex, new String[] { "valuesource", "assistantvaluesource" });
		}

	}

	@Override
	public void beforeClosed(BeforeClosedEvent e) {
		super.beforeClosed(e);
		e.setSkipNoField(true);
	}
	/**
	 * Shows the common dimension switch only when a license is available.
	 */
	private void initEnableComAssistVisibility() {
		// Only hides. When a license exists, the panel's visibility is left to the callers.
		LicenseCheckResult checkResult = AccountTableUtil.getHasLicense();
		boolean hasLicense = checkResult.getHasLicense();
		getView().setVisible(hasLicense, "enablecomassist");
		if (!hasLicense) {
			getView().setVisible(false, "comassistflex");
		}
	}
	/**
	 * Checks whether any account book using this account table has common dimensions set.
	 * @param accountTableId
	 * @return
	 */
	private boolean checkAccountBookHasComAssist(long accountTableId) {
		SqlBuilder sql = new SqlBuilder();
		// "top 1" stops at the first book with common dimension entries for this table, so the
		// query is an existence test on the "gl" route.
		sql.append("select top 1 c.fid from T_BD_ACCOUNTBOOKS_CAE c inner join t_bd_accountbooks a on a.fid=c.fid ", new Object[0]);
		sql.append("where a.FACCOUNTTABLEID = ? ", new Object[] {accountTableId});
		// try-with-resources closes the dataset on both return paths.
		try (DataSet dataSet = DB.queryDataSet(AccountTableEdit.class.getName(), DBRoute.of("gl"), sql)) {
			if (!dataSet.hasNext()) {
				return false;
			}
		}
		return true;
	}
}
