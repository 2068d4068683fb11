// Stand-in of the host platform (kd.bos): one changed value.
package kd.bos.entity.datamodel.events;
import kd.bos.dataentity.entity.*;
public class ChangeData {
	private final int rowIndex;
	private final Object oldValue, newValue;
	private final DynamicObject dataEntity;
	public ChangeData(int rowIndex, Object oldValue, Object newValue, DynamicObject dataEntity) {
		this.rowIndex = rowIndex;
		this.oldValue = oldValue;
		this.newValue = newValue;
		this.dataEntity = dataEntity;
	}
	public int getRowIndex() { return rowIndex; }
	public Object getOldValue() { return oldValue; }
	public Object getNewValue() { return newValue; }
	public DynamicObject getDataEntity() { return dataEntity; }
}
