// Stand-in of the host platform (kd.bos): an entry (child rows) of an entity.
package kd.bos.entity.property;

import java.util.*;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;

public class EntryProp extends DynamicProperty {
	private final DynamicObjectType itemType;

	public EntryProp(String name, DynamicObjectType itemType) {
		super(name, "entry");
		this.itemType = itemType;
	}

	public DynamicObjectType getItemType() { return itemType; }

	public Object conv(Object v) {
		if (v instanceof DynamicObjectCollection) return v;
		DynamicObjectCollection c = new DynamicObjectCollection(itemType, null);
		if (v instanceof List) for (Object r : (List<?>) v) {
			DynamicObject o = c.addNew();
			((Map<?, ?>) r).forEach((k, x) -> o.set((String) k, x));
		}
		return c;
	}
}
