/*
 * Permission kinds with their permission item ids; only VIEW is defined.
 */
package kd.fi.bd.util;

public enum PermissonType {
	VIEW("47150e89000000ac");

	private final String permId;

	PermissonType(String permId) {
		this.permId = permId;
	}

	public String getPermId() {
		return permId;
	}
}
