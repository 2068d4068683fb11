// Stand-in of the host platform (kd.bos): cached filter values.
package kd.bos.filter;
import kd.bos.dataentity.serialization.*;
import kd.bos.entity.filter.*;
public class FilterContainerFilterValues {
	public FilterKeyValueCollections otherFilterValues;
	public static FilterContainerFilterValues deSerialize(String json) {
		return SerializationUtils.fromJsonString(json, FilterContainerFilterValues.class);
	}
	public FilterKeyValueCollections getOtherFilterValues() { return otherFilterValues; }
}
