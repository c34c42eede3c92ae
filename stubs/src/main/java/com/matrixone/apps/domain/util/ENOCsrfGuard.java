// Stand-in for the host platform: checks a request's CSRF token against the one held by the session.
package com.matrixone.apps.domain.util;

import javax.servlet.http.HttpSession;

import matrix.db.Context;

public class ENOCsrfGuard {
	/** The session attribute tokenName must hold tokenValue. */
	public static void validateRequest(Context context, HttpSession session, String tokenName, String tokenValue) throws FrameworkException {
		Object expected = session == null ? null : session.getAttribute(tokenName);
		if (expected == null || tokenValue == null || !expected.equals(tokenValue)) throw new FrameworkException("Invalid CSRF token");
	}
}
