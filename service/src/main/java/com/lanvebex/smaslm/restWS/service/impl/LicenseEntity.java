/*
 * Serves one GET endpoint that checks licenses for the appNames query parameter through
 * LiscenseWUtil.checkLicense and returns that result's string form. An IOException from
 * authentication is answered 401 locally. Any other exception, from authentication or from the
 * check, falls to the outer catch, which also answers 401.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.matrix.server.LiscenseWUtil;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/license")
public class LicenseEntity extends SMARestService {
	@GET
	@Produces({ "application/ds-json", "application/json" })
	public Response checkLicense(@Context HttpServletRequest request,
			@DefaultValue("") @QueryParam("appNames") String appNames) {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(request);
			} catch (final IOException io) {
				io.printStackTrace();
				return Response.status(401).build();
			}
			// An empty or absent appNames answers 400 with the map's text, which for this single
			// entry is {errorMessage=Invalid App Name}.
			if (!("".equals(appNames))) {
				return Response.ok(
						LiscenseWUtil.checkLicense(ctx, appNames, request)
								.toString()).build();
			} else {
				HashMap errorMap = new HashMap();
				errorMap.put("errorMessage", "Invalid App Name");
				String errorString = errorMap.toString();
				return Response.status(400).entity(errorString).build();
			}
		} catch (Exception e) {
			return Response.status(401).build();
		} finally {
			closeContext(ctx);
		}
	}
}
