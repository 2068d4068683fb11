/*
 * Drives the account migration list: it seeds default organization and account table filter
 * values, checks toolbar clicks, and turns the accountcheck and accountmigrate buttons into a
 * realtime background job. Filter values are resolved in layers: the cached custom filter is read
 * first, then the list's control filters and the filter container's selected values, with the page
 * cache as the last fallback. doItemClick builds an organization-to-account-number map, dispatch
 * packs it with the account table id into a JobInfo, and the static dispatch opens the
 * bd_actmigrate_process modal carrying the serialized job. When that modal closes, closedCallBack
 * reads the finished task's result, notifies the user, may download a file, and refreshes the
 * list.
 */
package kd.fi.bd.formplugin.account.migrate;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.entity.filter.FilterKeyValueCollections;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.FilterContainer;
import kd.bos.filter.FilterContainerFilterValues;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.lang.Lang;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.schedule.api.JobInfo;
import kd.bos.schedule.api.JobType;
import kd.bos.schedule.api.TaskInfo;
import kd.bos.schedule.form.JobFormInfo;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.accountmigrate.IAccountMigrateBatchEditService;
import kd.fi.bd.util.PermissonType;

/**
 * 会计科目集成主界面列表插件。
 */
public class AccountMigrateList extends AbstractListPlugin {

    private static final Log LOGGER = LogFactory.getLog(AccountMigrateList.class);

    /** 工具栏 */
    private static final String TOOLBARAP = "toolbarap";
    /** 科目表字段。 */
    private static final String ACCOUNTTABLE_ID = "accounttable.id";
    /** 创建组织字段。 */
    private static final String CREATEORG_ID = "createorg.id";
    /** 科目表主键。 */
    private static final String DEF_ACCTABLEID = "accTableId";
    /** 过滤器值 */
    private static final String PC_FILTERVALUES = "filtercontainerap_cachedFilterValues";
    /**
     * 缓存key
     */
    private static final String DEFORG = "deforg";
    /**
     * Same text as DEF_ACCTABLEID, so both name one page cache entry: the value cached in
     * doBeforeItemClick is the one filterContainerInit reads as its default. getContainer's map
     * key is also the one doItemClick reads back.
     */
    private static final String CACHEKEY_ACCOUNTTABLEID = "accTableId";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers clicks on the whole toolbar so that beforeItemClick and itemClick receive its
        // item keys.
        this.addClickListeners(new String[]{TOOLBARAP});
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Only common filter columns get defaults. The chosen ids are stored in the page cache, so
        // later calls reuse them instead of asking for permissions or querying tables again.
        List<FilterColumn> filterColumns = args.getCommonFilterColumns();
        for (FilterColumn filterColumn : filterColumns) {
            String fieldName = filterColumn.getFieldName();
            IPageCache pageCache = this.getPageCache();

            switch (fieldName) {
                case CREATEORG_ID:
                    String defaultOrg = pageCache.get(CREATEORG_ID);
                    if (defaultOrg == null) {
                        List<Long> orgList = getAllUseOrg();
                        if (CollectionUtils.isNotEmpty(orgList)) {
                            long loginOrg = RequestContext.get().getOrgId();
                            // Prefers the login organization when the user may use it, otherwise
                            // the first permitted one; e.g. permitted [3, 8] with login org 5
                            // gives "3". With no permitted organization the value stays null and
                            // null is passed to the cache and as the default.
                            defaultOrg = orgList.contains(loginOrg) ? String.valueOf(loginOrg) : String.valueOf(orgList.get(0));
                        }
                        pageCache.put(CREATEORG_ID, defaultOrg);
                    }
                    filterColumn.setDefaultValue(defaultOrg);
                    break;
                case ACCOUNTTABLE_ID:
                    String accTableId = pageCache.get(DEF_ACCTABLEID);
                    if (StringUtils.isEmpty(accTableId)) {
                        List<ComboItem> comboItems = getAccountTableComboItem();
                        if (comboItems.isEmpty()) {
                            // Returns from the whole method, so any column after this one gets no
                            // default when no enabled account table exists.
                            return;
                        }
                        // The first enabled table from the query becomes the default, stored as
                        // its id string.
                        accTableId = comboItems.get(0).getValue();
                        pageCache.put(DEF_ACCTABLEID, accTableId);
                    }
                    filterColumn.setDefaultValue(accTableId);
                    break;
                default:
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        doBeforeDoOperation(args);
    }

    /**
     * 操作之前事件。
     *
     * @param args - 操作事件参数
     */
    protected void doBeforeDoOperation(BeforeDoOperationEventArgs args) {
        // Only batchedit is checked here: one selected row whose bill status is "Y", in any case,
        // is enough to show the error notification and cancel the operation.
        AbstractOperate source = (AbstractOperate) args.getSource();
        String operateKey = source.getOperateKey();
        BillList accountMigrateList = this.getView().getControl("billlistap");
        if (operateKey.equals("batchedit")) {
            ListSelectedRowCollection selectedRows = accountMigrateList.getSelectedRows();
            Optional<ListSelectedRow> migratedRows = selectedRows.stream().filter(x -> "Y".equalsIgnoreCase(x.getBillStatus()))
                    .findFirst();
            if (migratedRows.isPresent()) {
                this.getView().showErrorNotification(ResManager.loadKDString("已经集成的科目，不允许编辑修改。",
                        "AccountMigrateList_0", "fi-bd-formplugin", new Object[0]));
                args.setCancel(true);
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        // The provider is set before calling super, so the list loads its data through
        // AccMigrateListDataProvider.
        args.setListDataProvider(new AccMigrateListDataProvider());
        super.beforeCreateListDataProvider(args);
    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        super.beforeItemClick(evt);
        doBeforeItemClick(evt);
    }

    /**
     * 动态表单插件beforeItemClick事件
     *
     * @param evt 事件
     */
    protected void doBeforeItemClick(BeforeItemClickEvent evt) {
        final String itemKey = evt.getItemKey();
        if (itemKey.equals("accountcheck")) {
            // The organization id comes from the cached custom filter and falls back to the
            // createorg value from getContainer. The fallback parses the value's text form, so
            // that value must be numeric.
            Long orgId = this.getCustomFilterId(CREATEORG_ID) != null
                    ? this.getCustomFilterId(CREATEORG_ID)
                    : Long.parseLong(String.valueOf(getContainer().get("createorg")));
            // Zero counts as no selection. The click is cancelled so that itemClick does not start
            // a job.
            if (orgId == null || orgId == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择创建组织。",
                        "AccountMigrateList_1", "fi-bd-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            Long accountTableId = this.getCustomFilterId(ACCOUNTTABLE_ID);
            accountTableId = accountTableId != null ? accountTableId : Long.parseLong(
                    String.valueOf(getContainer().get(CACHEKEY_ACCOUNTTABLEID)));
            if (accountTableId == null || accountTableId == 0) {
                this.getView().showTipNotification(ResManager.loadKDString("请选择科目表。",
                        "AccountMigrateList_2", "fi-bd-formplugin", new Object[0]));
                evt.setCancel(true);
                return;
            }
            // Caches the resolved table id under the key filterContainerInit reads, so it becomes
            // the account table default afterwards.
            this.getPageCache().put(CACHEKEY_ACCOUNTTABLEID, accountTableId.toString());
        }

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        doItemClick(evt);
    }

    /**
     * 动态表单插件itemClick事件
     *
     * @param evt 事件
     */
    protected void doItemClick(ItemClickEvent evt) {
        final String itemKey = evt.getItemKey();
        // Organizations chosen in the list's control filters take priority. Only when none are set
        // is a single organization resolved, the same way as in doBeforeItemClick.
        Set<Long> filterOrgs = getFilterOrgs();
        if (filterOrgs == null || filterOrgs.isEmpty()) {
            Long orgId = this.getCustomFilterId(CREATEORG_ID) != null
                    ? this.getCustomFilterId(CREATEORG_ID)
                    : Long.parseLong(String.valueOf(getContainer().get("createorg")));
            filterOrgs = new HashSet<>(8);
            filterOrgs.add(orgId);
        }
        Long accountTableId = this.getCustomFilterId(ACCOUNTTABLE_ID);
        accountTableId = accountTableId != null ? accountTableId : Long.parseLong(
                String.valueOf(getContainer().get(CACHEKEY_ACCOUNTTABLEID)));
        IListView listView = (IListView) this.getView();
        ListSelectedRowCollection rows = listView.getSelectedRows();
        switch (itemKey) {
            case "accountcheck": {
                //key-组织 ,value-科目编码
                Map<Long, Set<String>> orgToAccNumMap = new HashMap<>(8);
                //设置key
                filterOrgs.stream().forEach(x -> orgToAccNumMap.computeIfAbsent(x, y -> new HashSet<>(8)));
                this.dispatch(accountTableId, itemKey, orgToAccNumMap);
                break;
            }
            case "accountmigrate": {
                //key-组织 ,value-科目编码
                Map<Long, Set<String>> orgToAccNumMap = new HashMap<>(8);
                // With selected rows the numbers are grouped by each row's own createorg, and the
                // filter organizations are not used. E.g. rows 1001 and 1002 of org 5 and row 2001
                // of org 7 give {5:[1001,1002], 7:[2001]}. Without a selection the map takes the
                // accountcheck shape.
                if (rows.size() > 0) {
                    List<Object> selectIds = rows.stream().map(x -> x.getPrimaryKeyValue()).collect(Collectors.toList());
                    // The try-with-resources closes the DataSet even when reading a row fails.
                    try (DataSet dataSet = QueryServiceHelper.queryDataSet("getAccNumbersByPrimaryKey",
                            "bd_account_migrate",
                            "number,createorg",
                            new QFilter("id", "in", selectIds).toArray(), null, -1)) {
                        while (dataSet.hasNext()) {
                            Row row = dataSet.next();
                            String number = row.getString("number");
                            long createOrgId = row.getLong("createorg");
                            orgToAccNumMap.computeIfAbsent(createOrgId, k -> new HashSet<>(8)).add(number);
                        }
                    }
                } else {
                    //设置key
                    filterOrgs.stream().forEach(x -> orgToAccNumMap.computeIfAbsent(x, y -> new HashSet<>(8)));
                }
                this.dispatch(accountTableId, itemKey, orgToAccNumMap);
                break;
            }
            case "batchedit":
                // Nothing happens when no rows are selected. Otherwise the service builds the
                // batch edit form for the selected primary keys, and that form is shown.
                List<Object> idsToUpdate = Lists.newArrayList(rows.getPrimaryKeyValues());
                if (!idsToUpdate.isEmpty()) {
                    final IAccountMigrateBatchEditService batchEditService = BDGLServiceFactory.getService(
                            IAccountMigrateBatchEditService.class);
                    // 批量编辑按钮点击事件
                    FormShowParameter editFormShowParameter = batchEditService.buildBatchEditFormShowParameter(
                            idsToUpdate);
                    this.getView().showForm(editFormShowParameter);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        doResync(e);
    }

    /**
     * 重新同步成功后刷新列表
     * @param e 参数
     */
    protected void doResync(AfterDoOperationEventArgs e) {
        // The list is refreshed only after a successful resync, and the current selection is kept.
        if ("resync".equals(e.getOperateKey()) && e.getOperationResult().isSuccess()) {
            ((IListView) this.getView()).refreshWithSelected();
        }
    }

    /**
     * 获取过滤条件选择的组织
     * @return 组织id集合
     */
    protected Set<Long> getFilterOrgs() {
        // Returns null rather than an empty set when no createorg filter is set. Each value is
        // parsed from its text form, and duplicate ids collapse into one entry of the set.
        ControlFilters controlFilters = ((IListView) this.getView()).getControlFilters();
        if (controlFilters != null) {
            List<Object> orgIds = controlFilters.getFilter(CREATEORG_ID);
            if (orgIds != null && !orgIds.isEmpty()) {
                return orgIds.stream().map(x -> Long.parseLong(String.valueOf(x))).collect(Collectors.toSet());
            }
        }
        return null;
    }

    /**
     * 异步执行后台任务
     * @param accountTableId   科目表id
     * @param itemKey          动作
     * @param orgToAccNumMap   组织与科目编码映射
     */
    protected void dispatch(long accountTableId, String itemKey, Map<Long, Set<String>> orgToAccNumMap) {
        try {
            JobInfo jobInfo = new JobInfo();
            // The job runs under the current user, organization and language.
            jobInfo.setRunByLang(Lang.get());
            jobInfo.setAppId("fibd");
            jobInfo.setJobType(JobType.REALTIME);
            jobInfo.setRunByUserId(RequestContext.get().getCurrUserId());
            jobInfo.setRunByOrgId(RequestContext.get().getOrgId());
            jobInfo.setlName(new LocaleString(ResManager.loadKDString("执行中",
                    "AccountMigrateList_3", "fi-bd-formplugin", new Object[0])));
            // A random UUID gives each dispatch its own job id.
            String jobId = UUID.randomUUID().toString();
            jobInfo.setId(jobId);

            //设置业务处理类
            jobInfo.setTaskClassname("kd.fi.bd.formplugin.account.migrate.AccountMigrateTask");
            //设置业务处理数据
            Map<String, Object> params = new HashMap<>();
            //appId
            String formNum = getView().getModel().getDataEntityType().getName();
            String appIdByFormNum = BizAppServiceHelp.getAppIdByFormNum(formNum);
            // The form's own appId wins. The app looked up by form number is used only when that
            // appId is empty.
            String appId = StringUtils.isEmpty(getView().getFormShowParameter().getAppId()) ? appIdByFormNum : getView().getFormShowParameter().getAppId();
            params.put("appId", appId);
            //formID
            params.put("formNum", formNum);
            //return to original page
            params.put("pageId", this.getView().getPageCache().getPageId());

            //科目表
            params.put("accountTableId", accountTableId + "");
            // isIncludeChildOrg is set only for accountmigrate; for accountcheck the key is
            // absent.
            if (itemKey.equals("accountmigrate")) {
                params.put("isIncludeChildOrg", "true");
            }
            // An empty map is sent as null, so in that case the task receives no organization map.
            params.put("orgToAccNumberParam", orgToAccNumMap.size() > 0 ? orgToAccNumMap : null);
            //动作
            params.put("itemKey", itemKey);
            // set task filter parameter
            jobInfo.setParams(params);

            //CloseCallBack
            CloseCallBack closeCallBack = new CloseCallBack(this, "check_task_closeCallback");
            // The callback id must match the one tested in closedCallBack, otherwise the job
            // result is never shown.
            JobFormInfo jobFormInfo = new JobFormInfo(jobInfo);
            jobFormInfo.setCloseCallBack(closeCallBack);
            //可移入后台
            jobFormInfo.setCanBackground(true);
            //可停止任务
            jobFormInfo.setCanStop(true);
            jobFormInfo.setRootPageId(this.getView().getFormShowParameter().getRootPageId());
            // 设置点击事件处理类
            jobFormInfo.setClickClassName("kd.fi.bd.formplugin.account.migrate.AccountMigrateClickTask");
            //后台任务可提交和退出前台任务进度页面
            dispatch(jobFormInfo, this.getView());
        } catch (Exception e) {
            // Any failure while building or opening the job, runtime errors included, is rethrown
            // as a business exception with code "0" and the original message.
            throw new KDBizException(new ErrorCode("0", e.getMessage()));
        }
    }

	/**
	 * 提交后台任务。
	 *
	 * @param jobFormInfo - 任务跟踪表单展现参数
	 * @param view        - 当前视图
	 */
	protected static void dispatch(JobFormInfo jobFormInfo, IFormView view) {
		// The root page id is set again from the given view, and this view becomes the parent
		// page, which ties the progress form to the current page.
		jobFormInfo.setRootPageId(
				view.getFormShowParameter().getRootPageId());
        jobFormInfo.setParentPageId(view.getPageId());

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bd_actmigrate_process");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);

        // The caption falls back from the form info caption to the job name. If both are blank,
        // the form's own caption stays.
        if (!StringUtils.isBlank(jobFormInfo.getCaption())) {
            showParameter.setCaption(jobFormInfo.getCaption());
        } else if (!StringUtils.isBlank(jobFormInfo.getJobInfo().getName())) {
            showParameter.setCaption(jobFormInfo.getJobInfo().getName());
        }

        showParameter.getCustomParams().put("ServiceAppId", view.getFormShowParameter().getServiceAppId());
        // The whole JobFormInfo, with its params and close callback, reaches the progress form as
        // JSON in a custom parameter.
        String jobInfoStr = SerializationUtils.toJsonString(jobFormInfo);
        showParameter.getCustomParams().put("check_migrate_jobinfo", jobInfoStr);
        // Passing the same callback makes the closing of the progress form fire closedCallBack on
        // this plugin.
        showParameter.setCloseCallBack(jobFormInfo.getCloseCallBack());
        view.showForm(showParameter);
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        if ("check_task_closeCallback".equals(e.getActionId())) {
            Object returnData = e.getReturnData();
            if (returnData != null) {
                // The return data is expected to be a map whose taskinfo entry holds a TaskInfo as
                // JSON.
                Map<String, Object> result = (Map<String, Object>) returnData;
                if (result.containsKey("taskinfo")) {
                    String taskInfoStr = (String) result.get("taskinfo");
                    if (!StringUtils.isBlank(taskInfoStr)) {
                        TaskInfo taskInfo = SerializationUtils.fromJsonString(taskInfoStr, TaskInfo.class);
                        // Only an ended task shows a message. Its data JSON carries msg, success
                        // and an optional url. On success the message shows for 3000 ms and the
                        // url is downloaded when present; otherwise msg appears as an error.
                        if (taskInfo.isTaskEnd()) {
                            String data = taskInfo.getData();
                            Map dataMap = SerializationUtils.fromJsonString(data, Map.class);
                            final IFormView view = getView();
                            String msg = String.valueOf(dataMap.get("msg"));
                            boolean success = (boolean) dataMap.get("success");
                            Object url = dataMap.get("url");
                            if (success) {
                                view.showSuccessNotification(msg, 3000);
                                if (!Objects.isNull(url)) {
                                    getView().download(url.toString());
                                }
                            } else {
                                view.showErrorNotification(msg);
                            }
                        }
                    }
                }
                // The list is refreshed whenever any return data came back, whether or not the
                // task had ended.
                getView().invokeOperation("refresh");
            }
        }
    }

    /**
     * 获取界面过滤器值
     * @return 界面过滤器值
     */
    protected Map<String, Object> getContainer() {
        // createorg falls back from the filter container's selected value to the page cache
        // entries CREATEORG_ID and then DEFORG. The account table falls back from the selected
        // value to the first control filter value. A value that is still missing is stored as 0,
        // which the callers treat as no selection.
        Map<String, Object> map = new HashMap<>();
        FilterContainer fgv = this.getView().getControl("filtercontainerap");
        Map<String, Object> selectedValues = fgv.getSelectedValues();
        Object orgId = selectedValues.get(CREATEORG_ID);
        IPageCache pageCache = this.getView().getPageCache();
        if (orgId == null) {
            orgId = pageCache.get(CREATEORG_ID);
            if (orgId == null) {
                String deforg = pageCache.get(DEFORG);
                if (deforg != null) {
                    orgId = Long.valueOf(deforg);
                }
            }
        }
        map.put("createorg", orgId == null ? 0L : orgId);
        Object tableId = selectedValues.get(ACCOUNTTABLE_ID);
        if (tableId == null) {
            List<Object> fs = ((IListView) this.getView()).getControlFilters().getFilter(ACCOUNTTABLE_ID);
            if (fs != null && !fs.isEmpty()) {
                tableId = fs.get(0);
            }
        }
        map.put(DEF_ACCTABLEID, tableId == null ? 0L : tableId);
        return map;
    }

    /**
     * 获取自定义过滤器唯一过滤值id。
     * @param fieldName 字段名称
     * @return 唯一过滤值id
     */
    protected Long getCustomFilterId(String fieldName) {
        // Reads only the customfilter group of the cached filter values. If several entries name
        // the field, the last non-empty value wins. A blank value returns null at once, and a
        // non-numeric one makes Long.valueOf throw.
        Long result = null;
        FilterContainerFilterValues filterValues = getFilterValue();
        if (filterValues == null) {
            return result;
        }
        FilterKeyValueCollections otherFilterValues = filterValues.getOtherFilterValues();
        if (otherFilterValues != null && otherFilterValues.getFilterKey().equalsIgnoreCase("customfilter")) {
            List<Map<String, List<Object>>> filterValuesList = otherFilterValues.createFilterValuesList();
            for (Map<String, List<Object>> map : filterValuesList) {
                List<Object> name = map.get("FieldName");
                if (name.get(0).equals(fieldName)) {
                    List<Object> values = map.get("Value");
                    if (!values.isEmpty()) {
                        String value = (String) values.get(0);
                        if (kd.bos.dataentity.utils.StringUtils.isBlank(value)) {
                            return null;
                        }
                        result = Long.valueOf(value);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获得过滤器条件。
     * @return 返回过滤器条件
     */
    protected FilterContainerFilterValues getFilterValue() {
        FilterContainer filterContainer = getControl("filtercontainerap");
        // The cached filter values are held as serialized text in the page cache of the filter
        // container's view. Without that entry null is returned.
        IPageCache pageCache = (IPageCache) filterContainer.getView().getService(IPageCache.class);
        String filterValueStr = pageCache.get(PC_FILTERVALUES);
        if (filterValueStr == null) {
            return null;
        }
        return FilterContainerFilterValues.deSerialize(filterValueStr);
    }

    /**
     * 获取有权限使用的组织id。
     *
     * @return 组织id集合
     */
    protected List<Long> getAllUseOrg() {
        // Asks for view permission on bd_account_migrate in app fibd for the current user.
        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(RequestContext.get().getCurrUserId(),
                "10", "fibd", "bd_account_migrate", PermissonType.VIEW.getPermId());
        if (null != result && (result.hasAllOrgPerm() || result.getHasPermOrgs().size() != 0)) {
            // Full permission returns every organization of the same view through
            // OrgUnitServiceHelper; otherwise only the explicitly permitted organizations are
            // returned.
            if (result.hasAllOrgPerm()) {
                return OrgUnitServiceHelper.getAllOrgByViewId(10L, true);
            } else {
                return result.getHasPermOrgs();
            }
        } else {
            // Without any permitted organization the user sees an error and an empty list is
            // returned, which leaves the createorg default unset.
            this.getView().showErrorNotification(ResManager.loadKDString("无“会计科目集成”的“查询”权限，请联系管理员。",
                    "AccountMigrateList_4", "fi-bd-formplugin", new Object[0]));
        }
        return Collections.emptyList();
    }

    /**
     * 所有启用科目表
     *
     * @return 科目表名称和id
     */
    protected List<ComboItem> getAccountTableComboItem() {
        List<ComboItem> comboItems = new ArrayList<>(8);
        // Only enabled account tables are listed. No sort order is given, so the query decides
        // which table comes first.
        QFilter enableFilter = new QFilter("enable", "=", true);
        try (DataSet tableSet = QueryServiceHelper.queryDataSet(this.getClass().getName(), "bd_accounttable",
                "id,name",
                new QFilter[]{enableFilter}, null, -1)) {
            while (tableSet.hasNext()) {
                Row row = tableSet.next();
                ComboItem com = new ComboItem(new LocaleString(row.getString("name")),
                        String.valueOf(row.getLong("id")));
                comboItems.add(com);
            }
        }
        return comboItems;
    }
}
