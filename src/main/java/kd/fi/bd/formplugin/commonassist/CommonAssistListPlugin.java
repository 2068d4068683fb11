/*
 * Handles return-to-parent, refresh, add and delete for common assist records, triggered from
 * toolbar items and clickable labels. Toolbar item clicks go to returnData or refreshData. Label
 * clicks go to newData, which opens the edit form modally, or to delData. Closing a child form
 * triggers closedCallBack, which refreshes the list and clears the selection. delData checks each
 * selected record with ComAssistRefChecker before deleting the batch through DeleteServiceHelper.
 */
package kd.fi.bd.formplugin.commonassist;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.fi.bd.util.ComAssistRefChecker;

/**
 * 数据档案列表插件
 *
 */
public class CommonAssistListPlugin extends AbstractListPlugin {
    private static final String BTNRETURNDATA = "btnreturndata";
    private static final String BTNNEW = "btnnew";
    private static final String BTNDEL = "btndel";
    private static final String BTNREFRESH = "btnrefresh";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 监听事件
        this.addClickListeners(BTNRETURNDATA, BTNDEL, BTNREFRESH, "clicknew", "clickdelete");
    }

    @Override
    public void itemClick(ItemClickEvent e) {
        super.itemClick(e);
        String key = e.getItemKey();
        switch (key) {
            case BTNRETURNDATA:
                returnData();
                break;
            case BTNREFRESH:
                refreshData();
                break;
            default:
                break;
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Only Label sources are dispatched, so other controls get just the base handling.
        if (evt.getSource() instanceof Label) {
            Label label = (Label) evt.getSource();
            switch (label.getKey()) {
                case "clicknew":
                    // 新增
                    newData();
                    break;
                case "clickdelete":
                    // 删除
                    delData();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Runs for any closed child form, since the callback id is not checked, so the list
        // reloads after every modal close.
        this.refreshData();
    }

    private void returnData() {
        IListView listView = (IListView) this.getView();
        // The empty string is what the parent receives when the current list has no rows.
        Object selectPK = "";
        if (!listView.getCurrentListAllRowCollection().isEmpty()) {
            // With rows but no selection, the first row of the list is returned; otherwise the
            // first selected row is returned, so a multi-selection still yields one key.
            if (listView.getSelectedRows().isEmpty()) {
                selectPK = listView.getCurrentListAllRowCollection().get(0).getPrimaryKeyValue();
            } else {
                selectPK = listView.getSelectedRows().get(0).getPrimaryKeyValue();
            }
        }
        // The key is handed to the parent before this view closes.
        this.getView().returnDataToParent(selectPK);
        this.getView().close();
    }

    private void refreshData() {
        IListView listView = (IListView) this.getView();
        BillList list = this.getControl("billlistap");
        listView.refresh();
        // Clearing the selection after refresh keeps old selected keys from feeding the next
        // delete or return.
        list.clearSelection();
    }

    private void newData() {
        showEditView();
    }

    private void showEditView() {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("bd_comassist");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        // The closeform callback brings control back to closedCallBack when the modal edit form
        // closes.
        parameter.setCloseCallBack(new CloseCallBack(this, "closeform"));
        this.getView().showForm(parameter);
    }

    private void delData() {
        IListView listView = (IListView) this.getView();
        BillList list = this.getControl("billlistap");
        ListSelectedRowCollection collection = listView.getSelectedRows();
        // An empty selection raises a business exception, which ends the action before any lookup
        // or delete.
        if (collection.size() == 0) {
            throw new KDBizException(ResManager.loadKDString("请先选择要删除的数据。", "CommonAssistListPlugin_0", "fi-bd-formplugin"));
        }

        Set<Object> deleteIds = new HashSet<Object>();
        for (ListSelectedRow commonAssistRow : collection) {
            // Each selected row costs one number query plus one reference check, and the primary
            // key is cast to Long.
            Long commonAssistId = (Long) commonAssistRow.getPrimaryKeyValue();
            Optional<String> comAssistRef = ComAssistRefChecker.checkComAssistRef(getCommonAssistNumber(commonAssistId), commonAssistId);
            // The first referenced record shows its message and ends the method. No selected
            // record is deleted then, not even unreferenced ones checked before it.
            if (comAssistRef.isPresent()) {
                this.getView().showTipNotification(comAssistRef.get());
                return;
            }
            deleteIds.add(commonAssistId);
        }
        // All collected ids are removed in one delete call on bd_comassist.
        DeleteServiceHelper.delete("bd_comassist",
                new QFilter("id", "in", deleteIds).toArray(),
                1);
        listView.refresh();
        list.clearSelection();
    }

    protected String getCommonAssistNumber(long id) {
        // Fetches only the number field by id, as input to the reference check.
        DynamicObject dynamicObject = QueryServiceHelper.queryOne("bd_comassist", "number",
                new QFilter("id", "=", id).toArray());
        return dynamicObject.getString("number");
    }

}
