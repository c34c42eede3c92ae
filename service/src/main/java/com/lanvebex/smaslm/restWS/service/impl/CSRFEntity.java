/*
 * Issues a CSRF token to an authenticated caller at /token/CSRF, either as JSON or as plain text
 * depending on the Accept header. Any exception, including a failed authentication, gives 403, and
 * the context is closed in finally.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/token")
public class CSRFEntity extends SMARestService {

	@GET
	@Path("/CSRF")
	@Produces({MediaType.APPLICATION_JSON,MediaType.TEXT_PLAIN})
	public Response getCSRF(@Context HttpServletRequest req) {
		matrix.db.Context context = null;
		try {
			context = this.authenticate(req);
			String strCSRF;
			
			// JSON is chosen only when Accept equals application/json exactly, ignoring case. A
			// missing header, or a list such as "application/json, text/plain", gets the
			// plain-text token.
			if (MediaType.APPLICATION_JSON.equalsIgnoreCase(req.getHeader("Accept"))) {
				return Response.ok(ServiceValidateUtil.getCsrfJSON(context,req, true).toString()).build();
			} else {
				strCSRF = ServiceValidateUtil.getCsrf(context,req);
				return Response.ok(strCSRF).build();
			}
			
		} catch (Exception e) {
			return Response.status(403).entity("Forbidden Access").build();
		} finally {
			this.closeContext(context);
		}
	}

}
