// Stand-in for the host platform: REST resource base giving a resource the Context of the requesting user.
package com.lanvebex.platform.restServices;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import com.matrixone.apps.common.Person;
import com.matrixone.apps.domain.DomainConstants;

import matrix.db.Context;
import matrix.db.Schema;
import matrix.db.Store;

/**
 * No sign-in service: the user is the one the request names, in the header {@value #USER_HEADER}, else the
 * query parameter "user", else the user of HTTP Basic authorization (password not checked). A request naming
 * no user gets 401. The named user gets its Person object on first login.
 */
public class RestService {
	private static final String USER_HEADER = "X-User";

	public Context authenticate(HttpServletRequest request) {
		return login(request, null);
	}

	/** With embeddedLogin the role is the request's "SecurityContext" header. */
	public Context getAuthenticatedContext(HttpServletRequest request, boolean embeddedLogin) {
		return login(request, embeddedLogin ? request.getHeader("SecurityContext") : null);
	}

	public static Context login(HttpServletRequest request, String role) {
		String user = request == null ? null : userOf(request);
		if (user == null || user.trim().isEmpty()) {
			throw new WebApplicationException(Response.status(Response.Status.UNAUTHORIZED).entity("No user named in the request").build());
		}
		Context context = new Context("");
		context.setUser(user.trim());
		context.setRole(role);
		context.setVault(Schema.get("vault_eServiceProduction"));
		try {
			context.connect();
			synchronized (Store.class) {
				if (!Person.doesPersonExists(context, context.getUser())) Store.create(context, DomainConstants.TYPE_PERSON, context.getUser(), "", "", "");
			}
		} catch (Exception e) {
			throw new WebApplicationException(e, Response.Status.UNAUTHORIZED);
		}
		return context;
	}

	private static String userOf(HttpServletRequest request) {
		String user = request.getHeader(USER_HEADER);
		if (user == null && request.getQueryString() != null) {
			for (String pair : request.getQueryString().split("&")) {
				if (pair.startsWith("user=")) {
					user = java.net.URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
				}
			}
		}
		String authorization = request.getHeader("Authorization");
		if (user == null && authorization != null && authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
			String pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
			user = pair.contains(":") ? pair.substring(0, pair.indexOf(':')) : pair;
		}
		return user;
	}
}
