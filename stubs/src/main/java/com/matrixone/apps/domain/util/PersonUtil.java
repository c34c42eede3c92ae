// Stand-in for the host platform: the context user's person data and preferences (admin properties).
package com.matrixone.apps.domain.util;

import java.util.LinkedHashSet;
import java.util.Set;

import matrix.db.Context;
import matrix.db.Schema;
import matrix.util.StringList;

public class PersonUtil {
	/** The user's search vault preference ("" when not set). */
	public static String getSearchDefaultSelection(Context context) throws FrameworkException {
		return PropertyUtil.getAdminProperty(context, null, null, "preference_DefaultVaultSelection");
	}

	/** Vaults of a search option: ALL_VAULTS, LOCAL_VAULTS (the user's and the production vault), DEFAULT_VAULT (the user's), else the option itself. */
	public static String getSearchVaults(Context context, boolean unused, String option) throws FrameworkException {
		String own = context.getVault().getName();
		if ("DEFAULT_VAULT".equals(option)) return own;
		if (!"ALL_VAULTS".equals(option) && !"LOCAL_VAULTS".equals(option)) return option == null ? "" : option;
		Set<String> vaults = new LinkedHashSet<>();
		if (!own.isEmpty()) vaults.add(own);
		String production = Schema.get("vault_eServiceProduction");
		if (production != null) vaults.add(production);
		return String.join(",", vaults);
	}

	public static String getActualTimeZonePreference(Context context) throws FrameworkException {
		return PropertyUtil.getAdminProperty(context, null, null, "preference_TimeZone");
	}

	/** The role the user works under. */
	public static String getDefaultSecurityContext(Context context) throws FrameworkException { return context.getRole(); }

	/** Roles and groups the user is assigned to: the context role. */
	public static StringList getAssignments(Context context) throws FrameworkException {
		StringList l = new StringList();
		if (!context.getRole().isEmpty()) l.add(context.getRole());
		return l;
	}

	public static boolean hasAssignment(Context context, String roleOrGroup) throws FrameworkException {
		return getAssignments(context).contains(roleOrGroup);
	}
}
