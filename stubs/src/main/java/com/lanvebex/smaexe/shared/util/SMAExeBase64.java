// Stand-in for the host platform: Base64 coding of the execution engine, handed on to java.util.Base64.
package com.lanvebex.smaexe.shared.util;

import java.util.Base64;

public class SMAExeBase64 {
	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks in the text are ignored. */
	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}
