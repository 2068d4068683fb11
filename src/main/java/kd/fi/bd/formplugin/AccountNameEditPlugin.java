/*
 * Lets a user rename one account and spread the new name to that account's latest subordinate
 * versions. afterCreateNewData loads the account named by the "accountid" custom parameter into
 * the form, and btnok raises a Yes/No/Cancel confirmation. The answer comes back through
 * confirmCallBack to modifyAccountName. It re-reads the stored account and collects the latest
 * subordinate accounts across the creating organization and its subordinate organizations. It then
 * rewrites their name and underscore-joined fullname, saves them in one batch, writes one
 * operation log entry and closes the view.
 */
package kd.fi.bd.formplugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.entity.AppMetadataCache;
import kd.bos.ext.fi.util.StringUtils;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.OpLogAppInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.fi.bd.assign.OpLogHelper;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.interfaces.service.account.IAccountQueryFacadeService;

/**
 * desc:科目名称修改插件
 *
 */
public class AccountNameEditPlugin extends AbstractFormPlugin implements ClickListener {
    @Override
    public void initialize() {
        super.initialize();
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click is never called for btnok, so the confirmation and the
        // whole rename path cannot start.
        this.addClickListeners("btnok");
    }

    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);

        FormShowParameter parameter = e.getFormShowParameter();
        // The caption is set before the form opens, so it applies wherever the form is shown from.
        parameter.setCaption(ResManager.loadKDString("科目名称", "AccountNameEditPlugin_5", "fi-bd-formplugin", new Object[0]));
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control ctlSource = (Control)evt.getSource();
        String key = ctlSource.getKey();
        // Only btnok is handled; clicks on any other registered control fall through and do
        // nothing.
        switch(key) {
            case "btnok":
                acccheckConfirmBack();
                break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent e) {
        super.confirmCallBack(e);
        // The callback id must match the one given in acccheckConfirmBack; the enum name ("Yes",
        // "No" or "Cancel") is passed on as a plain string.
        switch(e.getCallBackId()) {
            case "name_modify":
                String result = e.getResult().name();
                modifyAccountName(result);
                break;
        }
    }

    private void modifyAccountName(String result) {
        // Cancel returns before anything is read, so the form stays open and nothing is saved.
        if (MessageBoxResult.Cancel.name().equalsIgnoreCase(result)) {
            return;
        }
        // The name field holds the multi-language value filled by afterCreateNewData;
        // getLocaleValue reads only the current-language text, and an empty value stops the rename
        // with a tip.
        OrmLocaleValue modifyAccountName = (OrmLocaleValue)this.getModel().getValue("name");
        if (StringUtils.isEmpty(modifyAccountName.getLocaleValue())) {
            this.getView().showTipNotification(ResManager.loadKDString("科目名称不能为空。", "AccountNameEditPlugin_6", "fi-bd-formplugin", new Object[0]));
            return;
        }

        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        // The account is reloaded from the database rather than taken from the form, so the change
        // check below compares against the stored name, not the form value.
        Long currentAccountId = (Long) customParams.get("accountid");
        DynamicObject account = BusinessDataServiceHelper.loadSingle("bd_accountview", "createorg,accounttable,number,name,level", new QFilter[]{new QFilter("id", "=", currentAccountId)});
        Long currentCreateOrgId = account.getLong("createorg_id");
        long accountTableId = account.getLong("accounttable_id");
        String currentNumber = account.getString("number");
        OrmLocaleValue dBAccountName = (OrmLocaleValue) account.get("name");
        // The level is used as a 1-based position in the fullname segments: a level-2 account owns
        // segment index 1.
        int currentLevel = account.getInt("level");

        //判断编辑后的科目名称与修改前的相比是否相同
        if (Objects.equals(modifyAccountName.getLocaleValue(), dBAccountName.getLocaleValue())) {
            this.getView().showTipNotification(ResManager.loadKDString("请先修改科目名称。", "AccountNameEditPlugin_4", "fi-bd-formplugin", new Object[0]));
            return;
        }
        List<Long> paramOrg = new ArrayList<>();
        paramOrg.add(currentCreateOrgId);
        //获取所有下级组织（包括自己）
        List<Long> orgIds = OrgUnitServiceHelper.getAllSubordinateOrgs("10", paramOrg, true);
        //当前科目在【业务组织--当前组织】中，下级科目的最新版本数据
        IAccountQueryFacadeService queryFacadeService = BDGLServiceFactory.getService(IAccountQueryFacadeService.class);
        // Only ids are taken from the DataSet; the same fields are then loaded as DynamicObjects
        // so they can be edited and passed to SaveServiceHelper.update. The try block closes the
        // DataSet even if saving fails.
        try (DataSet allSubordinateLatest = queryFacadeService.queryAllSubordinateLatest("id,level,name,fullname,longnumber,createorg,modifytime,modifier", orgIds, accountTableId, null, Collections.singletonList(currentNumber))) {
            Set<Long> allSubAccountIds = new HashSet<>(8);
            allSubordinateLatest.forEach(row -> {
                allSubAccountIds.add(row.getLong("id"));
            });
            DynamicObject[] allSubordinateLatestDyns = BusinessDataServiceHelper.load("bd_accountview", "level,name,fullname,longnumber,createorg,modifytime,modifier",
                    new QFilter[]{new QFilter("id","in",allSubAccountIds)});
            long currentUserId = UserServiceHelper.getCurrentUserId();
            // Yes renames every loaded account at the edited level, whatever its current name, and
            // rewrites the edited level's fullname segment in each language the new name has.
            if ("Yes".equalsIgnoreCase(result)) {   //仅更改级次相同的名称
                for (DynamicObject dbDyn : allSubordinateLatestDyns) {
                    int level = dbDyn.getInt("level");
                    //仅更改级次相同的科目名称
                    if (Objects.equals(currentLevel, level)) {
                        dbDyn.set("name", modifyAccountName);
                    }
                    ILocaleString dbFullName = dbDyn.getLocaleString("fullname");
                    //手动处理任意语言全名
                    for (Map.Entry<String, String> bdLocaleFullName : dbFullName.entrySet()) {
                        String key = bdLocaleFullName.getKey();
                        String value = bdLocaleFullName.getValue();
                        String modifyValue = modifyAccountName.get(key);
                        // A language with no text in the new name keeps its old fullname
                        // unchanged.
                        if (StringUtils.isEmpty(modifyValue)) {
                            continue;
                        }
                        String[] split = value.split("_");
                        split[currentLevel-1] = modifyValue;
                        dbFullName.put(key, String.join("_", split));
                    }
                    dbDyn.set("fullname", dbFullName);
                    // Modify time and modifier are stamped on every loaded account, even one whose
                    // name and fullname were left as they were.
                    dbDyn.set("modifytime", TimeServiceHelper.now());
                    dbDyn.set("modifier_id", currentUserId);
                }
            } else if ("No".equalsIgnoreCase(result)) {//仅更新下级科目中与原科目名称相同的对应位置名称
                for (DynamicObject dbDyn : allSubordinateLatestDyns) {
                    Integer level = dbDyn.getInt("level");
                    if (Objects.equals(currentLevel, level)) {
                        //仅更改当前级次与原科目相同名称
                        if (dBAccountName.getLocaleValue().equalsIgnoreCase(dbDyn.getLocaleString("name").getLocaleValue())) {
                            dbDyn.set("name", modifyAccountName);
                        }
                    }
                    ILocaleString dbFullName = dbDyn.getLocaleString("fullname");
                    //手动处理全名
                    for (Map.Entry<String, String> bdLocaleFullName : dbFullName.entrySet()) {
                        String key = bdLocaleFullName.getKey();
                        String value = bdLocaleFullName.getValue();
                        String modifyValue = modifyAccountName.get(key);
                        // dbKey is the old name in this language. The segment is replaced only on
                        // an exact, case-sensitive match: with old name "Sales", "Revenue_Sales"
                        // becomes "Revenue_Income", but "Revenue_sales" is kept.
                        String dbKey = dBAccountName.get(key);
                        if (StringUtils.isEmpty(modifyValue)) {
                            continue;
                        }
                        String[] split = value.split("_");
                        //仅更改当前级次与原科目相同名称
                        if (Objects.equals(dbKey, split[currentLevel - 1])) {
                            split[currentLevel - 1] = modifyValue;
                            dbFullName.put(key, String.join("_", split));
                        }
                    }
                    dbDyn.set("fullname", dbFullName);
                    dbDyn.set("modifytime", TimeServiceHelper.now());
                    dbDyn.set("modifier_id", currentUserId);
                }
            }
            //保存下级科目的修改
            SaveServiceHelper.update(allSubordinateLatestDyns);

            //step:程序记录用户的修改日志如科目：6001 销售收入，修改为6001 营业收入
            List<AppLogInfo> appLogInfos = new ArrayList<>(8);
            // The log is filed under the application whose metadata key is "gl".
            String appId = AppMetadataCache.getAppInfo("gl").getId();
            MultiLangEnumBridge opNameBridge = new MultiLangEnumBridge("科目名称修改", "AccountNameEditPlugin_2", "fi-bd-formplugin");
            MultiLangEnumBridge opDescBridge = new MultiLangEnumBridge("修改前：%1$s，后：%2$s。", "AccountNameEditPlugin_3", "fi-bd-formplugin");
            OpLogAppInfo info = new OpLogAppInfo();
            info.setBizAppID(appId);
            info.setBizObjID("bd_accountview");
            info.setOpTime(TimeServiceHelper.now());
            info.setModifyBillNo(currentNumber);
            info.setModifyBillID(String.valueOf(currentAccountId));
            info.setOpName("modifyAccountName", opNameBridge);
            info.setOpDesc(opDescBridge, new String[]{dBAccountName.getLocaleValue(), modifyAccountName.getLocaleValue()});
            appLogInfos.add(info);
            OpLogHelper opLogHelper = new OpLogHelper();
            opLogHelper.addBatchOperateLog(appLogInfos);

        }
        // The view closes only after the save path; every earlier return leaves it open so the
        // user can correct the name or try again.
        this.getView().close();
    }


    //触发二次弹窗确认框
    private void acccheckConfirmBack() {
        // The three buttons map to the two update strategies in modifyAccountName (Yes and No) and
        // to abort (Cancel).
        String message = ResManager.loadKDString("是否覆盖已版本化的下级科目名称？", "AccountNameEditPlugin_1", "fi-bd-formplugin", new Object[0]);
        ConfirmCallBackListener confirm = new ConfirmCallBackListener("name_modify", this);
        this.getView().showConfirm(message, MessageBoxOptions.YesNoCancel, confirm);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        FormShowParameter parameter = this.getView().getFormShowParameter();
        Map<String, Object> customParams = parameter.getCustomParams();
        // Without an "accountid" parameter the fields stay blank, and a later confirm then stops
        // at the empty-name check.
        if (customParams != null && !customParams.isEmpty() && customParams.containsKey("accountid")) {

            Long currentAccountId = (Long) customParams.get("accountid");
            DynamicObject account = BusinessDataServiceHelper.loadSingle("bd_accountview", "createorg,accounttable,number,name", new QFilter[]{new QFilter("id", "=", currentAccountId)});
            // The name field receives the account's full multi-language value, which
            // modifyAccountName later reads back as OrmLocaleValue.
            this.getModel().setValue("createorg", account.getString("createorg_id"));// 业务组织
            this.getModel().setValue("accounttable", account.getLong("accounttable_id"));  //科目表
            this.getModel().setValue("number", account.getString("number")); //科目代码
            this.getModel().setValue("name", account.get("name"));  //科目名称
        }
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        Label tips = this.getControl("labelap");
        // The label warns that renaming a non-detail account can affect subordinate organizations
        // or subordinate accounts that already have bookkeeping data.
        tips.setText(ResManager.loadKDString("修改非明细科目名称可能会影响下级组织或下级科目已做账数据，请谨慎操作！", "AccountNameEditPlugin_0", "fi-bd-formplugin", new Object[0]));
    }

}
