// Stand-in of the host platform (kd.bos): the request context, reflecting host.Session.
package kd.bos.context;

import host.Session;

public class RequestContext {
    private static final RequestContext CTX = new RequestContext();

    public static RequestContext get() { return CTX; }
    public long getCurrUserId() { return Session.user(); }
    public long getOrgId() { return Session.org(); }
    public String getTenantId() { return Session.tenant(); }
    // The server's base address, from the setting "contextpath", else this machine.
    public String getClientFullContextPath() { return Session.setting("contextpath").asText("http://localhost:8080/ierp/"); }
}
