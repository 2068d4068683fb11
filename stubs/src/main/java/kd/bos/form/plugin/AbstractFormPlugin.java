// Stand-in of the host platform (kd.bos): base of form plugins.
package kd.bos.form.plugin;
import java.util.*;
import kd.bos.entity.datamodel.*;
import kd.bos.entity.datamodel.events.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
import kd.bos.form.control.events.*;
import kd.bos.form.events.*;
public abstract class AbstractFormPlugin implements ClickListener {
	private IFormView view;
	public void setView(IFormView view) { this.view = view; }
	public IFormView getView() { return view; }
	public IDataModel getModel() { return view.getModel(); }
	public IPageCache getPageCache() { return view.getPageCache(); }
	public <T extends Control> T getControl(String key) { return view.getControl(key); }
	public void addClickListeners(String... keys) {
		for (String k : keys) getControl(k).addClickListener(this);
	}
	public void addItemClickListeners(String... keys) {
		for (String k : keys) getControl(k).addItemClickListener(this);
	}
	public void preOpenForm(PreOpenFormEventArgs e) {}
	public void initialize() {}
	public void registerListener(EventObject e) {}
	public void afterCreateNewData(EventObject e) {}
	public void afterLoadData(EventObject e) {}
	public void afterBindData(EventObject e) {}
	public void propertyChanged(PropertyChangedArgs e) {}
	public void afterAddRow(AfterAddRowEventArgs e) {}
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {}
	public void afterDoOperation(AfterDoOperationEventArgs e) {}
	public void click(EventObject evt) {}
	public void beforeItemClick(BeforeItemClickEvent evt) {}
	public void itemClick(ItemClickEvent evt) {}
	public void confirmCallBack(MessageBoxClosedEvent e) {}
	public void closedCallBack(ClosedCallBackEvent e) {}
	public void beforeClosed(BeforeClosedEvent e) {}
}
