// Stand-in of the host platform (kd.bos): a combo field with its items.
package kd.bos.entity.property;

import java.util.List;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class ComboProp extends DynamicSimpleProperty {
	private final List<ValueMapItem> items;

	public ComboProp(String name, List<ValueMapItem> items) {
		super(name, String.class, null);
		this.items = items;
	}

	public List<ValueMapItem> getComboItems() { return items; }
}
