// Stand-in of the host platform (kd.bos): the edit control of an org field.
package kd.bos.form.field;
import kd.bos.form.*;
public class OrgEdit extends BasedataEdit {
	public OrgEdit(String key, IFormView view) { super(key, view); }
}
