// Stand-in of the host platform (kd.bos): the org tree, from the parent reference of bos_org records.
package kd.bos.servicehelper.org;

import java.util.*;

import kd.bos.dataentity.entity.DynamicObject;

public class OrgUnitServiceHelper {
    private static Map<Long, Long> parents() {
        Map<Long, Long> m = new LinkedHashMap<>();
        for (DynamicObject o : host.Store.all("bos_org")) {
            m.put(((Number) o.getPkValue()).longValue(), o.getLong("parent_id"));
        }
        return m;
    }

    public static long getRootOrgId() { return parents().entrySet().stream().filter(e -> e.getValue() == 0).findFirst().map(Map.Entry::getKey).orElse(0L); }

    /**
     * viewId and enable are ignored, so every bos_org record counts, disabled ones too, unlike the
     * platform, which filters by view and status.
     */
    public static List<Long> getAllOrgByViewId(long viewId, boolean enable) { return new ArrayList<>(parents().keySet()); }

    public static List<Long> getAllSubordinateOrgs(String viewId, List<Long> orgIds, boolean includeSelf) {
        Map<Long, Long> p = parents();
        Set<Long> res = new LinkedHashSet<>(orgIds);
        for (boolean grew = true; grew; ) {
            grew = false;
            for (Map.Entry<Long, Long> e : p.entrySet()) {
                grew |= p.containsKey(e.getValue()) && res.contains(e.getValue()) && res.add(e.getKey());
            }
        }
        if (!includeSelf) {
            res.removeAll(orgIds);
        }
        return new ArrayList<>(res);
    }

    public static Map<Long, List<Long>> getAllSuperiorOrgs(String viewId, List<Long> orgIds) {
        Map<Long, Long> p = parents();
        Map<Long, List<Long>> m = new LinkedHashMap<>();
        for (Long id : orgIds) {
            List<Long> up = new ArrayList<>();
            for (Long c = p.get(id); c != null && c != 0 && !up.contains(c); c = p.get(c)) {
                up.add(c);
            }
            m.put(id, up);
        }
        return m;
    }
}
