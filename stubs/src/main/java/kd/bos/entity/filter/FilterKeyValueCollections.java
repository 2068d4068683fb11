// Stand-in of the host platform (kd.bos): a group of cached filter values.
package kd.bos.entity.filter;
import java.util.*;
public class FilterKeyValueCollections {
	public String filterKey;
	public List<Map<String, List<Object>>> values = new ArrayList<>();
	public String getFilterKey() { return filterKey; }
	public List<Map<String, List<Object>>> createFilterValuesList() { return values; }
}
