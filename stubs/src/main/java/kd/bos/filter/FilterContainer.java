// Stand-in of the host platform (kd.bos): a list's filter container.
package kd.bos.filter;
import java.util.*;
import kd.bos.form.*;
import kd.bos.form.control.*;
public class FilterContainer extends Control {
	private final Map<String, Object> selectedValues = new LinkedHashMap<>();
	public FilterContainer(String key, IFormView view) { super(key, view); }
	public Map<String, Object> getSelectedValues() { return selectedValues; }
}
