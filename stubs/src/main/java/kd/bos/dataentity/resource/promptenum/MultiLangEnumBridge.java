// Stand-in of the host platform (kd.bos): a resource text kept for later loading.
package kd.bos.dataentity.resource.promptenum;

public class MultiLangEnumBridge {
	private final String description;
	public MultiLangEnumBridge(String description, String resourceId, String module) { this.description = description; }
	public String getDescription() { return description; }
}
