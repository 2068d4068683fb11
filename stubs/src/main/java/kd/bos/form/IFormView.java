// Stand-in of the host platform (kd.bos): an open form's view.
package kd.bos.form;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.operate.result.*;
import kd.bos.form.control.*;
public interface IFormView {
	String getPageId();
	IDataModel getModel();
	IPageCache getPageCache();
	<T> T getService(Class<T> type);
	FormShowParameter getFormShowParameter();
	IFormView getParentView();
	<T extends Control> T getControl(String key);
	void showForm(FormShowParameter parameter);
	void showTipNotification(String msg);
	void showErrorNotification(String msg);
	void showSuccessNotification(String msg);
	void showSuccessNotification(String msg, Integer duration);
	void showMessage(String msg);
	void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);
	void showOperationResult(OperationResult result);
	void showLoading(LocaleString text);
	OperationResult invokeOperation(String operateKey);
	void close();
	void returnDataToParent(Object data);
	void download(String url);
	void setEnable(Boolean enable, String... keys);
	void setEnable(Boolean enable, int row, String... keys);
	void setVisible(Boolean visible, String... keys);
	void updateView();
	void updateView(String key);
	void sendFormAction(IFormView view);
}
