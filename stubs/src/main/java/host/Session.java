// Stand-in of the host platform (kd.bos): the session's user, org and tenant.
package host;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.MissingNode;

public class Session {
    private static Long user, org;
    private static String tenant;

    public static JsonNode root(String section) {
        JsonNode r = DataFile.root();
        return r == null ? MissingNode.getInstance() : r.path(section);
    }

    public static JsonNode setting(String key) { return root("settings").path(key); }
    public static long user() { return user != null ? user : root("context").path("user").asLong(0); }
    public static long org() { return org != null ? org : root("context").path("org").asLong(0); }
    public static String tenant() { return tenant != null ? tenant : root("context").path("tenant").asText(""); }
    public static void setUser(long id) { user = id; }
    public static void setOrg(long id) { org = id; }
    public static void setTenant(String id) { tenant = id; }

    public static void reset() {
        user = org = null;
        tenant = null;
        Tasks.reset();
    }
}
