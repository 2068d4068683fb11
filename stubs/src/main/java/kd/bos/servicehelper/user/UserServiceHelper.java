// Stand-in of the host platform (kd.bos): user services.
package kd.bos.servicehelper.user;

public class UserServiceHelper {
    public static long getCurrentUserId() { return host.Session.user(); }
}
