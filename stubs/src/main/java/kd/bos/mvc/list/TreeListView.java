// Stand-in of the host platform (kd.bos): the tree view of a list.
package kd.bos.mvc.list;
import host.*;
public class TreeListView {
	private final TreeListModel model = new TreeListModel();
	public TreeListModel getTreeModel() { return model; }
	public void refreshTreeView() { Out.print("tree", model.treeFilter + " " + model.currentNodeId); }
}
