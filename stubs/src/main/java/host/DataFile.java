// Stand-in of the host platform (kd.bos): loads data files (records, SQL, settings).
package host;

import java.sql.*;
import java.util.Map;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.*;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;

public class DataFile {
	private static ObjectNode root = JsonNodeFactory.instance.objectNode();
	public static JsonNode root() { return root; }

	public static void load(String pathOrJson) {
		try {
			JsonNode j = Metadata.M.readTree(pathOrJson.trim().startsWith("{") ? pathOrJson : java.nio.file.Files.readString(java.nio.file.Path.of(pathOrJson)));
			j.path("records").fields().forEachRemaining(e -> {
				for (JsonNode r : e.getValue()) {
					DynamicObject o = new DynamicObject(EntityMetadataCache.getDataEntityType(e.getKey()));
					((Map<?, ?>) Metadata.plain(r)).forEach((k, v) -> o.set((String) k, v));
					Store.put(o);
				}
			});
			try (Connection c = H2.conn(); Statement s = c.createStatement()) {
				for (JsonNode q : j.path("sql")) s.execute(q.asText());
			}
			j.fields().forEachRemaining(e -> {
				JsonNode old = root.get(e.getKey()), v = e.getValue();
				if (e.getKey().equals("records") || e.getKey().equals("sql")) return;
				if (old instanceof ArrayNode && v.isArray()) ((ArrayNode) old).addAll((ArrayNode) v);
				else if (old instanceof ObjectNode && v.isObject()) ((ObjectNode) old).setAll((ObjectNode) v);
				else root.set(e.getKey(), v.deepCopy());
			});
		} catch (Exception e) {
			throw new IllegalArgumentException("data file: " + e.getMessage(), e);
		}
	}

	public static void reset() {
		Store.clear();
		try (Connection c = H2.conn(); Statement s = c.createStatement()) {
			s.execute("DROP ALL OBJECTS");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		root = JsonNodeFactory.instance.objectNode();
		Session.reset();
	}
}
