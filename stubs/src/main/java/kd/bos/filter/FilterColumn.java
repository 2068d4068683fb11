// Stand-in of the host platform (kd.bos): a common filter column.
package kd.bos.filter;
import java.util.function.*;
public class FilterColumn {
	private final String fieldName;
	private final BiConsumer<String, Object> onDefault;
	public FilterColumn(String fieldName, BiConsumer<String, Object> onDefault) {
		this.fieldName = fieldName;
		this.onDefault = onDefault;
	}
	public String getFieldName() { return fieldName; }
	public void setDefaultValue(Object value) { onDefault.accept(fieldName, value); }
}
