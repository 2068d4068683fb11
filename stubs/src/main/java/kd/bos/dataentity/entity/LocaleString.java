// Stand-in of the host platform (kd.bos): a text per language.
package kd.bos.dataentity.entity;

import java.util.HashMap;
import kd.bos.lang.Lang;

public class LocaleString extends HashMap<String, String> implements ILocaleString {
	public LocaleString() {}
	public LocaleString(String value) { setLocaleValue(value); }

	public String getLocaleValue() {
		String s = get(Lang.get().name());
		return s != null ? s : get("zh_CN");
	}

	public void setLocaleValue(String value) { put(Lang.get().name(), value); }

	public String toString() {
		String s = getLocaleValue();
		return s == null ? "" : s;
	}
}
