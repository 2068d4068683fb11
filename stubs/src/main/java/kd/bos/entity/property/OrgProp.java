// Stand-in of the host platform (kd.bos): an org field.
package kd.bos.entity.property;

public class OrgProp extends BasedataProp {
	public OrgProp(String name, String baseEntityId) { super(name, baseEntityId); }
	public void setOrgFunc(String orgFunc) {}
}
