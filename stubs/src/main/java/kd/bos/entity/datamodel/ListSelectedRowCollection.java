// Stand-in of the host platform (kd.bos): rows of a list.
package kd.bos.entity.datamodel;
import java.util.*;
public class ListSelectedRowCollection extends ArrayList<ListSelectedRow> {
	public Object[] getPrimaryKeyValues() {
		return stream().map(ListSelectedRow::getPrimaryKeyValue).toArray();
	}
}
