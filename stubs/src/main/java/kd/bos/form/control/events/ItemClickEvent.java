// Stand-in of the host platform (kd.bos): a toolbar item click.
package kd.bos.form.control.events;
import java.util.*;
public class ItemClickEvent extends EventObject {
	private final String itemKey;
	public ItemClickEvent(Object source, String itemKey) {
		super(source);
		this.itemKey = itemKey;
	}
	public String getItemKey() { return itemKey; }
}
