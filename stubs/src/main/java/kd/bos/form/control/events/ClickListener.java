// Stand-in of the host platform (kd.bos): listener of control clicks.
package kd.bos.form.control.events;
import java.util.*;
public interface ClickListener {
	default void click(EventObject evt) {}
}
