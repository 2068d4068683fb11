// Stand-in of the host platform (kd.bos): the edit control of a field.
package kd.bos.form.field;
import kd.bos.dataentity.entity.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
public class FieldEdit extends Control {
	private LocaleString caption;
	public FieldEdit(String key, IFormView view) { super(key, view); }
	public void setCaption(LocaleString caption) { this.caption = caption; }
	public LocaleString getCaption() { return caption; }
}
