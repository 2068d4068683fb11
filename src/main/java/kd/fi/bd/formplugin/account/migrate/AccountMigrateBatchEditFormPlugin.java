/*
 * Runs a batch-edit dialog for bd_account_migrate records. The user picks a property in editfield;
 * the matching value control is then shown and captioned, and OK writes the chosen value to every
 * target record. PropertyType maps a property's metadata class to the control that holds the input
 * and to a step that prepares that control. The batch-edit service both extracts the target ids
 * from the show parameter and performs the update. On success the dialog closes and the parent
 * list is notified and refreshed.
 */
package kd.fi.bd.formplugin.account.migrate;

import java.util.EventObject;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.fi.bd.business.BDGLServiceFactory;
import kd.fi.bd.business.service.metadata.IMetadataService;
import kd.fi.bd.interfaces.service.accountmigrate.IAccountMigrateBatchEditService;
import kd.fi.bd.util.FibdApp;

/**
 * 会计科目迁移批量编辑表单插件
 */
public class AccountMigrateBatchEditFormPlugin extends AbstractFormPlugin {

    private static final String BTN_OK = "btnok";

    private static final String EDIT_FIELD = "editfield";

    /**
     * Both services are fetched from the factory once per plugin instance and shared by all
     * handlers.
     */
    private final IAccountMigrateBatchEditService batchEditService = BDGLServiceFactory.getService(IAccountMigrateBatchEditService.class);

    private final IMetadataService metadataService = BDGLServiceFactory.getService(IMetadataService.class);

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration click would never receive the btnok event.
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        String itemKey = control.getKey();
        if (BTN_OK.equals(itemKey)) {
            FormShowParameter showParameter = this.getView().getFormShowParameter();
            // The property chosen in editfield decides which control holds the new value, so the
            // value passed to doBatchEdit is read from that same control; a property that is
            // neither boolean nor value-mapped makes fromPropertyKey throw.
            List<Long> idsToUpdate = batchEditService.extractIdsToUpdateFromFormShowParameter(showParameter);
            String editProperty = (String) this.getModel().getValue(EDIT_FIELD);
            String controlKey = PropertyType.fromPropertyKey(editProperty).controlKey;
            OperationResult operationResult = batchEditService.doBatchEdit(idsToUpdate, editProperty, this.getModel().getValue(controlKey));
            // On failure the dialog stays open and shows the result, so the user can change the
            // value and press OK again.
            if (!operationResult.isSuccess()) {
                this.getView().showOperationResult(operationResult);
            } else {
                // The notification and refresh target the parent list view, and sendFormAction
                // sends the actions queued on that parent view.
                this.getView().close();
                this.getView().getParentView().showSuccessNotification(ResManager.loadKDString("批量编辑成功。", "AccountMigrateBatchEditFormPlugin_0", FibdApp.instance.formpluginModule()));
                this.getView().getParentView().invokeOperation("refresh"); //刷新单据列表信息
                this.getView().sendFormAction(this.getView().getParentView());
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        // Only the first entry of the change set is read.
        ChangeData changeData = e.getChangeSet()[0];
        if (EDIT_FIELD.equals(e.getProperty().getName())) {
            String oldItemKey = (String) changeData.getOldValue();
            String newItemKey = (String) changeData.getNewValue();
            this.handleEditFieldChanged(oldItemKey, newItemKey);
        }
    }

    /**
     * 动态显示对应控件
     */
    private void handleEditFieldChanged(String oldItemKey, String newItemKey) {
        // The old control is hidden before the new one is shown, so switching between two
        // properties of the same kind, e.g. two combo properties, hides and then re-shows
        // combofield, and it ends visible.
        if (!StringUtils.isBlank(oldItemKey)) {
            this.getView().setVisible(false, PropertyType.fromPropertyKey(oldItemKey).controlKey);
        }
        if (!StringUtils.isBlank(newItemKey)) {
            PropertyType propertyType = PropertyType.fromPropertyKey(newItemKey);
            String controlKey = propertyType.controlKey;
            this.getView().setVisible(true, controlKey);
            // 设置控件标题
            FieldEdit fieldEdit = this.getControl(controlKey);
            // The caption is the property's display name from bd_account_migrate metadata, which
            // lets one shared control serve every property of its kind.
            LocaleString displayName = metadataService.findProperty("bd_account_migrate", newItemKey).getDisplayName();
            fieldEdit.setCaption(displayName);
            // CHECK_BOX does nothing here, while COMBO_FIELD replaces the combo items with the
            // property's own value-map entries.
            propertyType.controlBiConsumer.accept(newItemKey, fieldEdit);
        }
    }

    /**
     * 需要批量编辑的字段类型
     *
     */
    private static enum PropertyType {

        // 是否类型
        CHECK_BOX("combofield_yesno", (key, control) -> {
        }),

        // 值映射控件类型
        COMBO_FIELD("combofield", (key, control) -> {
            // The cast requires combofield to be a combo control on this form.
            ComboEdit comboEdit = (ComboEdit) control;
            IMetadataService metadataService = BDGLServiceFactory.getService(IMetadataService.class);
            // Each value-map item becomes a combo item with its name as caption and its value as
            // the stored value, in value-map order.
            List<ComboItem> comboItems = ((ComboProp) metadataService.findProperty("bd_account_migrate", key)).getComboItems().stream().map(valueMapItem -> new ComboItem(valueMapItem.getName(), valueMapItem.getValue())).collect(Collectors.toList());
            comboEdit.setComboItems(comboItems);
        });

        /**
         * 控件key
         */
        private final String controlKey;

        /**
         * 控件处理
         */
        private final BiConsumer<String, Control> controlBiConsumer;

        PropertyType(String controlKey, BiConsumer<String, Control> controlBiConsumer) {
            this.controlKey = controlKey;
            this.controlBiConsumer = controlBiConsumer;
        }

        /**
         * Picks the kind from the metadata class of the property: BooleanProp gives CHECK_BOX,
         * ComboProp gives COMBO_FIELD, and anything else throws UnsupportedOperationException
         * carrying the key.
         */
        private static PropertyType fromPropertyKey(String propertyKey) {
            IDataEntityProperty dataEntityProperty = BDGLServiceFactory.getService(IMetadataService.class).findProperty("bd_account_migrate", propertyKey);
            if (dataEntityProperty instanceof BooleanProp) {
                return CHECK_BOX;
            }
            if (dataEntityProperty instanceof ComboProp) {
                return COMBO_FIELD;
            }
            throw new UnsupportedOperationException(propertyKey);
        }
    }
}
