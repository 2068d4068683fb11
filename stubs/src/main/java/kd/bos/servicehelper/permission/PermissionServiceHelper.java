// Stand-in of the host platform (kd.bos): org permissions, from the data file's "permissions".
package kd.bos.servicehelper.permission;

import java.util.*;

import com.fasterxml.jackson.databind.JsonNode;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(long userId, String app, String entity, String item) {
        boolean all = false;
        Set<Long> orgs = new LinkedHashSet<>();
        for (JsonNode p : host.Session.root("permissions")) {
            if (p.path("user").asLong() == userId && app.equals(p.path("app").asText()) && entity.equals(p.path("entity").asText())
                    && item.equals(p.path("item").asText())) {
                all |= "all".equals(p.path("orgs").asText());
                p.path("orgs").forEach(o -> orgs.add(o.asLong()));
            }
        }
        return new HasPermOrgResult(all, new ArrayList<>(orgs));
    }

    /**
     * viewId is ignored here, while the platform answers per org view.
     */
    public static HasPermOrgResult getAllPermOrgs(long userId, String viewId, String app, String entity, String item) {
        return getAllPermOrgs(userId, app, entity, item);
    }

    public static List<Long> getAllPermissionOrgs(long userId, String app, String entity, String item) {
        HasPermOrgResult r = getAllPermOrgs(userId, app, entity, item);
        return r.hasAllOrgPerm() ? OrgUnitServiceHelper.getAllOrgByViewId(10L, true) : r.getHasPermOrgs();
    }
}
