// Stand-in of the host platform (kd.bos): a check box field.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class BooleanProp extends DynamicSimpleProperty {
	public BooleanProp(String name) { super(name, Boolean.class, null); }
}
