// Stand-in of the host platform (kd.bos): the type of an entity built from its metadata.
package kd.bos.entity;

import java.util.*;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.property.EntryProp;

public class MainEntityType extends DynamicObjectType {
	public MainEntityType(String name) { super(name); }

	public Map<String, IDataEntityProperty> getAllFields() {
		Map<String, IDataEntityProperty> m = new LinkedHashMap<>();
		for (DynamicProperty p : props.values()) {
			if (p instanceof EntryProp) {
				for (DynamicProperty q : ((EntryProp) p).getItemType().props.values())
					if (!q.name.equals("id") && !q.name.equals("seq")) m.put(q.name, q);
			} else if (!p.name.equals("id")) m.put(p.name, p);
		}
		return m;
	}

	public MainEntityType copy() {
		MainEntityType t = new MainEntityType(name);
		t.props.putAll(props);
		return t;
	}
}
