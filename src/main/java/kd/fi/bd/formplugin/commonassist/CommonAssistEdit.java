/*
 * Sets the value source when the value type is 2 and locks key fields once the record is
 * referenced. Before any operation, value type 2 forces the value source to
 * bos_assistantdata_detail. After load, ComAssistRefChecker decides whether number, value type,
 * value source and assistant type stay editable.
 */
package kd.fi.bd.formplugin.commonassist;

import java.util.EventObject;
import java.util.Optional;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.fi.bd.util.ComAssistRefChecker;

/**
 * 数据档案编辑插件
 */
public class CommonAssistEdit extends AbstractBillPlugIn {
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        String valueType = getModel().getDataEntity().getString("valuetype");
        // Only value type 2 is changed; any other type keeps the value source already on the
        // record.
        if ("2".equals(valueType)) {
            getModel().setValue("valuesource", "bos_assistantdata_detail");
        }
    }

    @Override
    public void afterLoadData(EventObject e) {
        super.afterLoadData(e);
        DynamicObject dataEntity = getModel().getDataEntity();
        // 获取辅助资料id
        long comAssistId = dataEntity.getLong("id");
        // 获取辅助资料代码
        String comAssistNumber = dataEntity.getString("number");
        // 检查辅助资料是否有被引用，返回引用提示信息
        Optional<String> isRef = ComAssistRefChecker.checkComAssistRef(comAssistNumber, comAssistId);
        IFormView view = this.getView();
        // A present result means a reference exists; its message text is not shown here, and only
        // the four fields are disabled.
        if (isRef.isPresent()) {
            String[] value = {"number", "valuetype", "valuesource", "assistanttype"};
            view.setEnable(Boolean.FALSE, value);
        }
    }

}
