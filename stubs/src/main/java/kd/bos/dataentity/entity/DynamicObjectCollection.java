// Stand-in of the host platform (kd.bos): the rows of an entry or a list.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
	private final DynamicObjectType type;
	public DynamicObjectCollection(DynamicObjectType type, Object parent) { this.type = type; }

	public DynamicObject addNew() {
		DynamicObject o = new DynamicObject(type);
		if (type.findProperty("seq") != null) o.set("seq", size() + 1);
		add(o);
		return o;
	}

	public DynamicObjectType getDynamicObjectType() { return type; }
	public DynamicObjectType getDynamicCollectionItemPropertyType() { return type; }
}
