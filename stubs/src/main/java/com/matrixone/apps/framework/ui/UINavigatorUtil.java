// Stand-in for the host platform: UI navigator helpers, on the string resources and settings of the stand-in.
package com.matrixone.apps.framework.ui;

import java.util.Map;

import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Schema;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class UINavigatorUtil {
	private static final String FRAMEWORK = "emxFrameworkStringResource";

	/** The resource text of the key, or the fallback when no resource holds the key. */
	private static String text(Context context, String bundle, String key, String language, String fallback) {
		try {
			String v = bundle == null ? EnoviaResourceBundle.getProperty(context, key) : EnoviaResourceBundle.getProperty(context, bundle, key, language);
			return v == null || v.equals(key) ? fallback : v;
		} catch (FrameworkException e) {
			return fallback;
		}
	}

	public static String getI18nString(String key, String bundle, String language) {
		return text(null, bundle, key, language, key);
	}

	/** Display name of an admin object (kind: Type, Policy, ...), the name itself when not translated. */
	public static String getAdminI18NString(String kind, String name, String language) {
		return text(null, FRAMEWORK, "emxFramework." + kind + "." + name.replace(' ', '_'), language, name);
	}

	public static StringList getAdminI18NStringList(String kind, StringList names, String language) {
		StringList l = new StringList();
		for (Object n : names) l.add(getAdminI18NString(kind, (String) n, language));
		return l;
	}

	public static String getStateI18NString(String policy, String state, String language) {
		return text(null, FRAMEWORK, "emxFramework.State." + policy.replace(' ', '_') + "." + state.replace(' ', '_'), language, state);
	}

	/** The string resource of an application (setting eServiceSuite&lt;suite&gt;.StringResourceFileId). */
	public static String getStringResourceFileId(Context context, String suiteKey) {
		return text(context, null, "eServiceSuite" + suiteKey + ".StringResourceFileId", null, FRAMEWORK);
	}

	/** The small icon of the type or of its nearest parent that has one (setting emxFramework.smallIcon.type_X); null when none. */
	public static String getTypeIconProperty(Context context, String type) {
		for (String t = type; t != null; t = Schema.parent(t)) {
			String sym = Schema.symbolic("type", t);
			String icon = sym == null ? null : text(context, null, "emxFramework.smallIcon." + sym, null, null);
			if (icon != null) return icon;
		}
		return null;
	}

	/** Access Expression is evaluated on the object; a Licensed Product is refused (the stand-in holds no licence). */
	public static boolean checkAccessForSettings(Context context, BusinessObject object, Map params, Map settings) throws MatrixException {
		String licensed = (String) settings.get("Licensed Product");
		if (licensed != null && !licensed.isEmpty()) return false;
		String expr = (String) settings.get("Access Expression");
		return expr == null || expr.isEmpty() || Store.matches(context, object.getObjectId(), expr);
	}

	/** Resolves the directory macros of an href (ROOT_DIR, COMMON_DIR, COMPONENT_DIR, SUITE_DIR). */
	public static String parseHREF(Context context, String href, String suiteKey) {
		String dir = suiteKey == null ? "" : text(context, null, "eServiceSuite" + suiteKey + ".Directory", null, suiteKey);
		return href.replace("${ROOT_DIR}", "..").replace("${COMMON_DIR}", "../common").replace("${COMPONENT_DIR}", "../components")
				.replace("${SUITE_DIR}", "../" + dir);
	}
}
