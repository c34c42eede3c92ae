// Stand-in for the host platform: an object id together with the type it is expected to have.
package com.matrixone.apps.domain.util;

public class DecoratedOid {
	private final String type;
	private final String oid;

	public DecoratedOid(String app, String type, String oid) { this.type = type; this.oid = oid; }
	public String getType() { return type; }
	public String getOID() { return oid; }
	@Override public String toString() { return oid; }
}
