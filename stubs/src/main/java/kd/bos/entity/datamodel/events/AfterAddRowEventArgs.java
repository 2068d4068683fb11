// Stand-in of the host platform (kd.bos): entry rows were added.
package kd.bos.entity.datamodel.events;
import kd.bos.dataentity.metadata.*;
import kd.bos.entity.datamodel.*;
public class AfterAddRowEventArgs {
	private final IDataEntityProperty entryProp;
	private final RowDataEntity[] rowDataEntities;
	public AfterAddRowEventArgs(IDataEntityProperty entryProp, RowDataEntity... rowDataEntities) {
		this.entryProp = entryProp;
		this.rowDataEntities = rowDataEntities;
	}
	public IDataEntityProperty getEntryProp() { return entryProp; }
	public RowDataEntity[] getRowDataEntities() { return rowDataEntities; }
}
