// Stand-in of the host platform (kd.bos): a simple (value) property.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;
import java.util.Date;
import kd.bos.dataentity.entity.ILocaleString;

public class DynamicSimpleProperty extends DynamicProperty {
	public DynamicSimpleProperty(String name, Class<?> type, Object defaultValue) {
		super(name, type == String.class ? "text" : type == Long.class || type == long.class ? "long"
				: type == Integer.class || type == int.class ? "int" : type == Boolean.class || type == boolean.class ? "boolean"
				: type == BigDecimal.class ? "decimal" : type == Date.class ? "date" : ILocaleString.class.isAssignableFrom(type) ? "muli" : "obj");
		dflt = defaultValue;
	}
}
