// Stand-in of the host platform (kd.bos): entity types built from metadata, cached.
package kd.bos.entity;

import java.math.BigDecimal;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import com.fasterxml.jackson.databind.JsonNode;
import host.Metadata;
import kd.bos.dataentity.entity.*;
import kd.bos.dataentity.metadata.dynamicobject.*;
import kd.bos.entity.property.*;

public class EntityMetadataCache {
	private static final Map<String, MainEntityType> CACHE = new ConcurrentHashMap<>();

	public static MainEntityType getDataEntityType(String id) {
		return CACHE.computeIfAbsent(id, k -> {
			JsonNode j = Metadata.json(k);
			if (j == null) throw new IllegalArgumentException("no metadata: " + k);
			MainEntityType t = new MainEntityType(k);
			boolean text = j.path("idType").asText().equals("text");
			t.addProperty(new DynamicSimpleProperty("id", text ? String.class : Long.class, text ? "" : 0L));
			fields(t, j.path("fields"));
			j.path("entries").fields().forEachRemaining(e -> {
				DynamicObjectType et = new DynamicObjectType(e.getKey());
				et.addProperty(new DynamicSimpleProperty("id", Long.class, 0L));
				et.addProperty(new DynamicSimpleProperty("seq", Integer.class, 0));
				fields(et, e.getValue().path("fields"));
				t.addProperty(new EntryProp(e.getKey(), et));
			});
			return t;
		});
	}

	private static void fields(DynamicObjectType t, JsonNode f) {
		f.fields().forEachRemaining(e -> {
			JsonNode d = e.getValue();
			String n = e.getKey(), k = d.path("type").asText("text"), r = d.path("ref").asText(k.equals("org") ? "bos_org" : "bos_user");
			List<ValueMapItem> items = new ArrayList<>();
			d.path("items").forEach(i -> items.add(new ValueMapItem(i.path("value").asText(), new LocaleString(i.path("name").asText()))));
			DynamicProperty p = switch (k) {
				case "combo" -> new ComboProp(n, items);
				case "org" -> new OrgProp(n, r);
				case "basedata", "user" -> new BasedataProp(n, r);
				case "boolean" -> new BooleanProp(n);
				case "muli" -> new DynamicSimpleProperty(n, OrmLocaleValue.class, null);
				default -> new DynamicSimpleProperty(n, k.equals("int") ? Integer.class : k.equals("long") ? Long.class
						: k.equals("decimal") ? BigDecimal.class : k.equals("date") ? Date.class : String.class, null);
			};
			if (d.has("name")) p.displayName = new LocaleString(d.get("name").asText());
			if (d.has("default")) p.dflt = Metadata.plain(d.get("default"));
			t.addProperty(p);
		});
	}
}
