// Stand-in of the host platform (kd.bos): the session's views.
package kd.bos.mvc;
import host.*;
import kd.bos.form.*;
public class SessionManager {
	private static final SessionManager CURRENT = new SessionManager();
	public static SessionManager getCurrent() { return CURRENT; }
	public IFormView getViewNoPlugin(String pageId) { return Host.views.get(pageId); }
}
