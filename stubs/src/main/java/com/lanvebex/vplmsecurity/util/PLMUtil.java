// Stand-in for the host platform: security helpers.
package com.lanvebex.vplmsecurity.util;

public class PLMUtil {
	/** A role as the application layer spells it ("ctx::Role.Org.Project") to a security context ("Role.Org.Project"). */
	public static String M1RoleToContext(String role) {
		return role.startsWith("ctx::") ? role.substring(5) : role;
	}
}
