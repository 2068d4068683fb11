/*
 * Batch edit of one property on bd_account_migrate records. One method opens the modal edit form
 * with the chosen ids, and another reads those ids back from the form's parameters. doBatchEdit is
 * all or nothing: one integrated record (billstatus Y) blocks the whole batch. Otherwise it
 * converts the value to the property's type, sets it on every record and saves them together.
 */
package kd.fi.bd.business.service.accountmigrate.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BooleanProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.fi.bd.interfaces.service.accountmigrate.IAccountMigrateBatchEditService;

// Batch edit of one property of migration records that are not yet integrated.
public class AccountMigrateBatchEditServiceImpl implements IAccountMigrateBatchEditService {

    @Override
    public FormShowParameter buildBatchEditFormShowParameter(List<Object> ids) {
        FormShowParameter p = new FormShowParameter();
        p.setFormId("bd_accountmigrate_batchedit");
        p.setCaption(ResManager.loadKDString("批量编辑", "AccountMigrateBatchEditServiceImpl_0", "fi-bd-formplugin"));
        p.getOpenStyle().setShowType(ShowType.Modal);
        // The ids travel as a custom parameter, read back by
        // extractIdsToUpdateFromFormShowParameter.
        p.setCustomParam("ids", ids);
        return p;
    }

    @Override
    public List<Long> extractIdsToUpdateFromFormShowParameter(FormShowParameter showParameter) {
        List<?> ids = (List<?>) showParameter.getCustomParam("ids");
        // Each id is converted through its string form, so 12 and "12" both give 12L; a
        // non-numeric element throws NumberFormatException.
        return ids.stream().map(x -> Long.valueOf(String.valueOf(x))).collect(Collectors.toList());
    }

    @Override
    public OperationResult doBatchEdit(List<Long> ids, String property, Object value) {
        // Ids with no stored record are simply absent from recs.
        DynamicObject[] recs = BusinessDataServiceHelper.load("bd_account_migrate", AccountMigrateCheckServiceImpl.FIELDS,
                new QFilter("id", "in", ids).toArray());
        OperationResult result = new OperationResult();
        List<String> refused = new ArrayList<>();
        for (DynamicObject r : recs) {
            // The status test ignores case, so "y" blocks too; each blocked record adds its number
            // and message, joined by line breaks below.
            if ("Y".equalsIgnoreCase(r.getString("billstatus"))) {
                refused.add(r.getString("number") + " " + ResManager.loadKDString("已经集成的科目，不允许编辑修改。", "AccountMigrateBatchEditServiceImpl_1", "fi-bd-formplugin"));
            }
        }
        if (!refused.isEmpty()) {
            result.setSuccess(false);
            result.setMessage(String.join("\n", refused));
            return result;
        }
        Object v = value;
        // An unknown property yields no BooleanProp and takes the string path.
        if (EntityMetadataCache.getDataEntityType("bd_account_migrate").findProperty(property) instanceof BooleanProp) {
            // A Boolean is kept; otherwise "Y" or "true" in any case gives true and anything else,
            // null included, gives false, so "1" becomes false.
            v = value instanceof Boolean ? value : "Y".equalsIgnoreCase(String.valueOf(value)) || "true".equalsIgnoreCase(String.valueOf(value));
        } else if (value != null) {
            // Other types get the value's string form, while null stays null and clears the
            // property.
            v = String.valueOf(value);
        }
        for (DynamicObject r : recs) {
            r.set(property, v);
            // Ids are added before the save, so if the save throws the exception leaves the method
            // and this result is never returned.
            result.getSuccessPkIds().add(r.getPkValue());
        }
        SaveServiceHelper.save(recs);
        result.setSuccess(true);
        return result;
    }
}
