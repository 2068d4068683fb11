// Stand-in of the host platform (kd.bos): the type of a DynamicObject, its properties by name.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.*;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicObjectType {
	protected final String name;
	public final Map<String, DynamicProperty> props = new LinkedHashMap<>();
	public DynamicObjectType(String name) { this.name = name; }
	public String getName() { return name; }
	public void addProperty(IDataEntityProperty p) { props.put(p.getName(), (DynamicProperty) p); }
	public DynamicProperty findProperty(String name) { return props.get(name); }
	public List<IDataEntityProperty> getProperties() { return new ArrayList<>(props.values()); }
}
