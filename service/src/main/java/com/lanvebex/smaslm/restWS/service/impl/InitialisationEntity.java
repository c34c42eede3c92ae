/*
 * Serves one GET endpoint that authenticates the caller and fetches initialisation data from
 * InitialisationUtil inside a started and committed context. It returns that data's string form.
 * Authentication failures answer 401 with a fixed text, and any later failure, including in
 * commit, is returned as a 500 response carrying the exception message rather than thrown.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.matrix.server.InitialisationUtil;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/initialization")
@Produces("application/xml")
public class InitialisationEntity extends SMARestService {

	@Path("/init")
	@GET
	@Produces({ "application/ds-json", "application/json",
			"application/xml" })
	public Response initialise(@Context HttpServletRequest request ) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(request);
			} catch (final IOException io) {
					return Response.status(401).entity("Unauthorised Access").build();
			}catch (Exception ex) {

					return Response.status(401).entity("Unauthorised Access").build();
			}

			context.start(true);
			String initialisedetails = InitialisationUtil.getInitialisationData(context).toString();
			Response response = Response.ok(initialisedetails).build();
			context.commit();
			return response;

		} catch (Exception e) {
			return Response
					.status(Response.Status.INTERNAL_SERVER_ERROR)
					.entity(e.getMessage()).build();
		} finally {
			// Runs on every exit path, including the early 401 returns where context is still
			// null.
			closeContext(context);
		}

	}


}
