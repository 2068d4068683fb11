// Stand-in of the host platform (kd.bos): a list tree model.
package kd.bos.mvc.list;
import java.util.*;
import kd.bos.orm.query.*;
public class TreeListModel {
	List<QFilter> treeFilter;
	Object currentNodeId;
	public void setTreeFilter(List<QFilter> treeFilter) { this.treeFilter = treeFilter; }
	public void setCurrentNodeId(Object currentNodeId) { this.currentNodeId = currentNodeId; }
}
