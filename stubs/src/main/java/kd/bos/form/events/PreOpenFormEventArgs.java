// Stand-in of the host platform (kd.bos): before a form opens.
package kd.bos.form.events;
import java.util.*;
import kd.bos.form.*;
public class PreOpenFormEventArgs extends EventObject {
	public PreOpenFormEventArgs(FormShowParameter parameter) { super(parameter); }
	public FormShowParameter getFormShowParameter() { return (FormShowParameter) getSource(); }
}
