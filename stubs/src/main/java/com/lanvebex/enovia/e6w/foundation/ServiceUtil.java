// Stand-in for the host platform: e6w service helpers (argument unpacking, decoding).
package com.lanvebex.enovia.e6w.foundation;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import matrix.db.JPO;

public class ServiceUtil {
	/** The program map the host packed for an e6w service call (JPO_WIDGET_ARGS, JPO_OBJECT_MAP, ...). */
	@SuppressWarnings("rawtypes")
	public static HashMap unpackArgs(String[] args) throws FoundationException {
		try {
			return JPO.unpackArgs(args);
		} catch (Exception e) {
			throw new FoundationException(e);
		}
	}

	/** URL-decodes a value sent by a widget; null stays null. */
	public static String decode(String value) {
		return value == null ? null : URLDecoder.decode(value, StandardCharsets.UTF_8);
	}
}
