// Stand-in of the host platform (kd.bos): a multi-language text field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;

public class MuliLangTextProp extends DynamicSimpleProperty {
	public MuliLangTextProp(String name) { super(name, OrmLocaleValue.class, null); }
}
