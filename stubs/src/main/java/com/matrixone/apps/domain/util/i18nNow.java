// Stand-in for the host platform: display names; with no translations held, a name shows as itself.
package com.matrixone.apps.domain.util;

import matrix.db.Context;

public class i18nNow {
	public static String getTypeI18NString(String type, String language) throws FrameworkException { return type; }

	public static String getI18NVaultNames(Context context, String vaults, String language) throws FrameworkException { return vaults; }
}
