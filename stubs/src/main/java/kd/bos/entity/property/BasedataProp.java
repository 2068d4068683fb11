// Stand-in of the host platform (kd.bos): a reference to a record of another entity.
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class BasedataProp extends DynamicProperty {
	public BasedataProp(String name, String baseEntityId) {
		super(name, "ref");
		ref = baseEntityId;
	}
}
