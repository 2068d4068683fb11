// Stand-in of the host platform (kd.bos): a text per language.
package kd.bos.dataentity.entity;

import java.util.Map;

public interface ILocaleString extends Map<String, String> {
	String getLocaleValue();
}
