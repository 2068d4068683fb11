// Stand-in of the host platform (kd.bos): a form's open style.
package kd.bos.form;
public class OpenStyle {
	private ShowType showType;
	public void setShowType(ShowType showType) { this.showType = showType; }
}
