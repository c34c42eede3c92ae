// Stand-in for the host platform: e6w v2 session helpers, CSRF tokens issued and checked against the HttpSession.
package com.lanvebex.enovia.e6wv2.foundation.db;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.CSRFToken;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import matrix.db.Context;

public class ContextUtil {
	public static final String CSRF_NAME = "ENO_CSRF_TOKEN";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The session's token, issued on first demand. */
	public static CSRFToken getCSRFKey(Context context, HttpServletRequest request) throws FoundationException {
		if (request == null) {
			throw new FoundationException("No request to issue a CSRF token for");
		}
		HttpSession session = request.getSession(true);
		synchronized (session) {
			String value = (String) session.getAttribute(CSRF_NAME);
			if (value == null) {
				byte[] bytes = new byte[32];
				RANDOM.nextBytes(bytes);
				value = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
				session.setAttribute(CSRF_NAME, value);
			}
			CSRFToken token = new CSRFToken();
			token.setName(CSRF_NAME);
			token.setValue(value);
			return token;
		}
	}

	/** Throws unless the token is the one issued to the request's session. */
	public static void validateCSRFKey(Context context, HttpServletRequest request, CSRFToken token) throws FoundationException {
		HttpSession session = request == null ? null : request.getSession(false);
		String expected = session == null ? null : (String) session.getAttribute(CSRF_NAME);
		String given = token == null ? null : token.getValue();
		if (expected == null || given == null
				|| !MessageDigest.isEqual(expected.getBytes(StandardCharsets.UTF_8), given.getBytes(StandardCharsets.UTF_8))) {
			throw new FoundationException("Invalid CSRF token");
		}
	}
}
