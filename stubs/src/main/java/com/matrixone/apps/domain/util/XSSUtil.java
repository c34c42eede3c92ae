// Stand-in for the host platform: output encoding against script injection.
package com.matrixone.apps.domain.util;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import matrix.db.Context;

public class XSSUtil {
	/** Escapes everything but letters, digits, ',', '.', '_' and space as \\xHH or \\uHHHH. */
	public static String encodeForJavaScript(Context context, String s) {
		if (s == null) return null;
		StringBuilder b = new StringBuilder(s.length() + 16);
		for (char c : s.toCharArray()) {
			if (Character.isLetterOrDigit(c) && c < 128 || c == ',' || c == '.' || c == '_' || c == ' ') b.append(c);
			else if (c < 256) b.append(String.format("\\x%02X", (int) c));
			else b.append(String.format("\\u%04X", (int) c));
		}
		return b.toString();
	}

	public static String encodeForURL(Context context, String s) {
		return s == null ? null : URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
