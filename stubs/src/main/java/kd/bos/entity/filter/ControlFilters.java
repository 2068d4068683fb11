// Stand-in of the host platform (kd.bos): a list's filter values per field.
package kd.bos.entity.filter;
import java.util.*;
public class ControlFilters {
	private final Map<String, List<Object>> filters = new LinkedHashMap<>();
	public List<Object> getFilter(String fieldName) { return filters.get(fieldName); }
	public Map<String, List<Object>> getFilters() { return filters; }
}
