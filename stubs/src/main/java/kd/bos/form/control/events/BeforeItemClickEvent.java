// Stand-in of the host platform (kd.bos): before an item click.
package kd.bos.form.control.events;
public class BeforeItemClickEvent extends ItemClickEvent {
	private boolean cancel;
	public BeforeItemClickEvent(Object source, String itemKey) { super(source, itemKey); }
	public boolean isCancel() { return cancel; }
	public void setCancel(boolean cancel) { this.cancel = cancel; }
}
