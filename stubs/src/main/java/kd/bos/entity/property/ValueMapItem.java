// Stand-in of the host platform (kd.bos): an item of a combo field.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;

public class ValueMapItem {
	private final String value;
	private final LocaleString name;

	public ValueMapItem(String value, LocaleString name) {
		this.value = value;
		this.name = name;
	}

	public String getValue() { return value; }
	public LocaleString getName() { return name; }
}
