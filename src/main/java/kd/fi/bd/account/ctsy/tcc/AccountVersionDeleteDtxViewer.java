/*
 * Opens the dtx log list as a modal window over the given view, showing only the rows whose xid
 * equals the passed one, such as the xid of a TccDeleteResult.
 */
package kd.fi.bd.account.ctsy.tcc;

import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;

// Opens the transaction log list of one xid.
public class AccountVersionDeleteDtxViewer {

    public void showDtxLogReport(String xid, IFormView view) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("bd_account_dtxlog");
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.getListFilterParameter().setFilter(new QFilter("xid", "=", xid));
        view.showForm(parameter);
    }
}
