// Stand-in of the host platform (kd.bos): JSON of objects by their fields (Jackson).
package kd.bos.dataentity.serialization;

import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.*;

public class SerializationUtils {
	private static final ObjectMapper M = new ObjectMapper().setVisibility(PropertyAccessor.ALL, Visibility.NONE)
			.setVisibility(PropertyAccessor.FIELD, Visibility.ANY).setVisibility(PropertyAccessor.CREATOR, Visibility.ANY)
			.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES).disable(SerializationFeature.FAIL_ON_EMPTY_BEANS).enable(DeserializationFeature.USE_LONG_FOR_INTS);

	public static String toJsonString(Object o) {
		try {
			return M.writeValueAsString(o);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static <T> T fromJsonString(String s, Class<T> c) {
		try {
			return M.readValue(s, c);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
