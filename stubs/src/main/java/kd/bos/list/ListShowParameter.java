// Stand-in of the host platform (kd.bos): what a list is opened with.
package kd.bos.list;
import kd.bos.form.*;
public class ListShowParameter extends FormShowParameter {
	private final ListFilterParameter listFilterParameter = new ListFilterParameter();
	public ListFilterParameter getListFilterParameter() { return listFilterParameter; }
}
