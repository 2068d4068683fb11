// Stand-in of the host platform (kd.bos): what a form is opened with.
package kd.bos.form;
import java.util.*;
import host.*;
import kd.bos.dataentity.serialization.*;
public class FormShowParameter {
	private String formId, pageId, parentPageId, caption, appId, serviceAppId, rootPageId;
	private Object pkId;
	private Status status = Status.ADDNEW;
	private Map<String, Object> customParams = new HashMap<>();
	private OpenStyle openStyle = new OpenStyle();
	private CloseCallBack closeCallBack;
	public static FormShowParameter fromJsonString(String json) {
		return SerializationUtils.fromJsonString(json, FormShowParameter.class);
	}
	public String getFormId() { return formId; }
	public void setFormId(String formId) { this.formId = formId; }
	public String getPageId() { return pageId; }
	public void setPageId(String pageId) { this.pageId = pageId; }
	public void setParentPageId(String parentPageId) { this.parentPageId = parentPageId; }
	public String getCaption() { return caption; }
	public void setCaption(String caption) { this.caption = caption; }
	public String getAppId() { return appId; }
	public String getServiceAppId() { return serviceAppId; }
	public String getRootPageId() { return rootPageId; }
	public void setRootPageId(String rootPageId) { this.rootPageId = rootPageId; }
	public Object getPkId() { return pkId; }
	public void setPkId(Object pkId) { this.pkId = pkId; }
	public Status getStatus() { return status; }
	public void setStatus(Status status) { this.status = status; }
	public Map<String, Object> getCustomParams() { return customParams; }
	public Object getCustomParam(String key) { return customParams.get(key); }
	public void setCustomParam(String key, Object value) { customParams.put(key, value); }
	public OpenStyle getOpenStyle() { return openStyle; }
	public CloseCallBack getCloseCallBack() { return closeCallBack; }
	public void setCloseCallBack(CloseCallBack closeCallBack) { this.closeCallBack = closeCallBack; }
}
