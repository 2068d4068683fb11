// Stand-in of the host platform (kd.bos): the edit control of a combo field.
package kd.bos.form.field;
import java.util.*;
import kd.bos.form.*;
public class ComboEdit extends FieldEdit {
	private List<ComboItem> items;
	public ComboEdit(String key, IFormView view) { super(key, view); }
	public void setComboItems(List<ComboItem> items) { this.items = items; }
	public List<ComboItem> getComboItems() { return items; }
}
