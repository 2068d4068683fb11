// Stand-in of the host platform (kd.bos): a label.
package kd.bos.form.control;
import kd.bos.form.*;
public class Label extends Control {
	private String text;
	public Label(String key, IFormView view) { super(key, view); }
	public void setText(String text) { this.text = text; }
	public String getText() { return text; }
}
