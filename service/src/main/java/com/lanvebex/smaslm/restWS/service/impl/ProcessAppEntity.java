/*
 * Provides GET endpoints that switch matrix trace output on and off through DebugUtil for the
 * caller's authenticated context, returning DebugUtil's result as the response entity. Neither
 * handler performs a CSRF check. Each runs the DebugUtil call in a committed transaction and
 * closes the context in finally.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.DebugUtil;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/processApp")
public class ProcessAppEntity extends SMARestService
{
	@GET
	@Path("/mxtrace/on")
	@Produces({
			"application/ds-json",
			MediaType.APPLICATION_JSON,
			MediaType.APPLICATION_XML
	})
	public Response startMxtrace(@Context HttpServletRequest request, 
			@DefaultValue("") @QueryParam("type") String type,
			@DefaultValue("") @QueryParam("filename") String filename)
	{
		matrix.db.Context context = null;

		try
		{
			// An IOException from authentication has no separate catch here and so becomes a 500.
			context = this.getAuthenticatedContext(request);
			context.start(true);
			// type and filename default to empty strings and are passed to DebugUtil unchanged.
			Response retval = Response.ok(DebugUtil.mxtraceOn(context, type, filename))
										.build();
			context.commit();
			
			return retval;
		}
		catch (MatrixException e)
		{
			// A MatrixException from the transaction or the trace call maps to 400 with its
			// message.
			return Response.status(400).entity(e.getMessage()).build();
		}
		catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally {
			this.closeContext(context);
		}
	}
	
	@GET
	@Path("/mxtrace/off")
	@Produces({
			"application/ds-json",
			MediaType.APPLICATION_JSON,
			MediaType.APPLICATION_XML
	})
	public Response stopMxTrace(@Context HttpServletRequest request)
	{
		matrix.db.Context context = null;

		try
		{
			// Same sequence as startMxtrace, with no query parameters.
			context = this.getAuthenticatedContext(request);
			context.start(true);
			Response retval = Response.ok(DebugUtil.mxtraceOff(context))
					.build();
			context.commit();
			
			return retval;
		}
		catch (MatrixException e)
		{
			return Response.status(400).entity(e.getMessage()).build();
		}
		catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally {
			this.closeContext(context);
		}
	}

}
