// Stand-in of the host platform (kd.bos): the orgs a user holds a permission on.
package kd.bos.permission.api;

import java.util.List;

public record HasPermOrgResult(boolean hasAllOrgPerm, List<Long> getHasPermOrgs) {}
