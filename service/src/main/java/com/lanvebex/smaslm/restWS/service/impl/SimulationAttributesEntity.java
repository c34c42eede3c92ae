/*
 * Handles a POST whose action query parameter either exports or sets simulation attributes through
 * SimulationAttibutesWUtil, passing the raw XML body and returning the result's string form.
 * Authentication and CSRF failures give 403 or 401, an unknown action gives 400, and any later
 * exception gives 500 with its message.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.server.SimulationAttibutesWUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/attributes")
public class SimulationAttributesEntity extends SMARestService
{
	@POST
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	public Response processSimulationAttributes(@Context HttpServletRequest request,
			@DefaultValue("") @QueryParam("action") String action)
	{
		matrix.db.Context context = null;

		try
		{
			try
			{
				context = this.getAuthenticatedContext(request);
				ServiceValidateUtil.verifyCSRF(context, request);
			}
			catch (MatrixException e)
			{
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch (Exception e)
			{
				return Response.status(401).entity("Unauthorised Access").build();
			}

			// Matching ignores case, so "ExportAttribute" works; the empty default matches neither
			// branch and gets the 400 reply.
			if (action.equalsIgnoreCase("exportAttribute"))
			{
				context.start(true);
				Response rt = Response.ok(
						SimulationAttibutesWUtil.getSimulationAttributes(context, request.getInputStream()).toString()).build();
				// Commit follows building the response, so a commit failure becomes a 500 and
				// closeContext aborts the transaction.
				context.commit();
				return rt;
			}
			else if (action.equalsIgnoreCase("importAttribute"))
			{
				context.start(true);
				Response rt = Response.ok(
						SimulationAttibutesWUtil.setSimulationAttributes(context, request.getInputStream()).toString()).build();
				context.commit();
				return rt;
			}
			else
			{
				return Response.status(400).entity("Bad Query Parameter 'Action'").build();
			}
		}
		catch (Exception e)
		{
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally
		{
			this.closeContext(context);
		}
	}
}
