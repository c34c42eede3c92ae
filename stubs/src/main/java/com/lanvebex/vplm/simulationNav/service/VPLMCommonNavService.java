// Stand-in for the host platform: the navigation service of the modeler, answered from the store.
package com.lanvebex.vplm.simulationNav.service;

import java.util.List;

import com.lanvebex.vplm.modeler.PLMCoreModelerSession;

import matrix.db.Context;
import matrix.db.Store;

public class VPLMCommonNavService {
	private final PLMCoreModelerSession session;

	private VPLMCommonNavService(PLMCoreModelerSession session) { this.session = session; }

	public static PLMCoreModelerSession getSession(Context context) {
		return new PLMCoreModelerSession(context);
	}

	/** The user's security context role, "ctx::Role.Organization.Project". */
	public static String getSecurityContextRole(Context context) {
		String role = context.getRole();
		return role.startsWith("ctx::") ? role : "ctx::" + role;
	}

	public static VPLMCommonNavService getCommonNav(PLMCoreModelerSession session) {
		return new VPLMCommonNavService(session);
	}

	/** The modeler id of an object: its physical id in the store. */
	public String getPlmId(String objectId) throws Exception {
		if (!session.isOpen()) throw new IllegalStateException("Modeler session is not open");
		List<String> ids = Store.select(session.getContext(), objectId, "physicalid");
		return ids.isEmpty() ? "" : ids.get(0);
	}
}
