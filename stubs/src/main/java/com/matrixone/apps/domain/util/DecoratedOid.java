// Stand-in for the host platform: an object id, given with the type it is expected to have (not checked).
package com.matrixone.apps.domain.util;

public class DecoratedOid {
	private final String oid;

	public DecoratedOid(String app, String type, String oid) { this.oid = oid; }
	public String getOID() { return oid; }
	@Override public String toString() { return oid; }
}
