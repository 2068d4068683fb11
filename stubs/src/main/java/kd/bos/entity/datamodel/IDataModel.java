// Stand-in of the host platform (kd.bos): a form's data model.
package kd.bos.entity.datamodel;
import kd.bos.dataentity.entity.*;
import kd.bos.entity.*;
public interface IDataModel {
	Object getValue(String key);
	void setValue(String key, Object value);
	void setValue(String key, Object value, int row);
	void beginInit();
	void endInit();
	DynamicObject getDataEntity();
	MainEntityType getDataEntityType();
	DynamicObjectCollection getEntryEntity(String entryKey);
	void setDataChanged(boolean changed);
}
