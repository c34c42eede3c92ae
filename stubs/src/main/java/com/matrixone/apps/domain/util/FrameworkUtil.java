// Stand-in for the host platform: general helpers of the application layer.
package com.matrixone.apps.domain.util;

import java.net.URLDecoder;

import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.db.Schema;
import matrix.db.Vault;
import matrix.util.StringList;

public class FrameworkUtil {
	/** Splits on the delimiter string taken as a whole (the regex escape "\\|" stands for "|"), dropping empty parts. */
	public static StringList split(String s, String delimiter) {
		StringList l = new StringList();
		if (s == null) return l;
		String d = delimiter.replace("\\", "");
		if (d.isEmpty()) { l.add(s); return l; }
		int from = 0;
		for (int i = s.indexOf(d); i >= 0; from = i + d.length(), i = s.indexOf(d, from)) if (i > from) l.add(s.substring(from, i));
		if (from < s.length()) l.add(s.substring(from));
		return l;
	}

	public static String decodeURL(String s, String encoding) throws FrameworkException {
		try {
			return s == null ? null : URLDecoder.decode(s, encoding);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}

	/** The root of a type's hierarchy. */
	public static String getBaseType(Context context, String type, Vault vault) throws FrameworkException {
		String t = type;
		for (String p = Schema.parent(t); p != null; p = Schema.parent(t)) t = p;
		return t;
	}

	public static String getType(Context context, DomainObject object) throws FrameworkException { return object.getInfo(context, DomainObject.SELECT_TYPE); }

	public static String getObjectName(Context context, String objectId) throws FrameworkException {
		return new DomainObject(objectId).getInfo(context, DomainObject.SELECT_NAME);
	}

	/** On premise unless the process runs in a pod (setting PodDefinitionName). */
	public static boolean isOnPremise(Context context) throws FrameworkException {
		return PropertyUtil.getEnvironmentProperty(context, "PodDefinitionName").isEmpty();
	}
}
