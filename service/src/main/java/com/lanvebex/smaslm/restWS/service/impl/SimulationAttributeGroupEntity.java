/*
 * Exports and imports the attributes of a simulation as XML: GET returns the XML from
 * ExecutionServices and POST passes the request body to IsightWUtil. Both read
 * withProcessAttribute from the query, authenticate, run the call in a committed transaction and
 * close the context before building the response. Only the POST handler performs a CSRF check.
 * Failures after authentication are rethrown as SMAWebApplicationException with
 * INTERNAL_SERVER_ERROR.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.server.ExecutionServices;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/sim/{simOID}/attributegroups")
public class SimulationAttributeGroupEntity extends SMARestService
{

	@GET
	@Produces(MediaType.APPLICATION_XML)
	public Response exportAttributesForExecution(@Context HttpServletRequest request,
			@PathParam("simOID") String simOID,
			@DefaultValue("false") @QueryParam("withProcessAttribute") String withProcessAttributeString)
	{
		matrix.db.Context context = null;

		// Initialised so the variable is definitely assigned for the return after finally; it is
		// only returned when the try completed without throwing.
		String attrXML = "";

            try
            {
                try
                {
                    context = this.getAuthenticatedContext(request);
                }
                catch (Exception e)
                {
                    // Any authentication failure here, including a MatrixException, gives 401 with
                    // the exception message.
                    return Response.status(401).entity(e.getMessage()).build();
                }

                // parseBoolean is true only for "true" in any letter case, so "yes" or "1" give
                // false, as does the default.
                boolean withProcessAttribute = Boolean
                        .parseBoolean(withProcessAttributeString);
                context.start(true);
                attrXML = ExecutionServices.exportAttributesForExecution(
						context, simOID, withProcessAttribute);
				context.commit();
            }
			catch (Exception e)
			{
				e.printStackTrace();
				throw new SMAWebApplicationException(e,
						Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
			}
			finally
			{
				this.closeContext(context);
			}

		// Built after finally, so the context is already closed; the XML was fully produced as a
		// string beforehand.
		return Response.ok(attrXML).build();
	}

	@POST
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	public Response importAttributesXml(@Context HttpServletRequest request,
			@PathParam("simOID") String simOID,
			@DefaultValue("false") @QueryParam("withProcessAttribute") String withProcessAttributeString)
	{
		matrix.db.Context context = null;

		String rt = "";

            try
		{
                try
                {
                    context = this.getAuthenticatedContext(request);
                    ServiceValidateUtil.verifyCSRF(context, request);
                }
                catch (MatrixException e)
                {
                    // Unlike the GET handler, a MatrixException from authentication or the CSRF
                    // check gives 403 here.
                    return Response.status(403).entity("Forbidden Access").build();
                }
                catch (Exception e)
                {
                    return Response.status(401).entity(e.getMessage()).build();
                }

                boolean withProcessAttribute = Boolean
						.parseBoolean(withProcessAttributeString);
				IsightWUtil is = new IsightWUtil();
				context.start(true);
				// The raw request stream is handed over, so the body is parsed inside the
				// transaction.
				rt = is.importAttributesXml(context, simOID,
						withProcessAttribute, request.getInputStream());

				context.commit();
            }
			catch (Exception e)
			{
				e.printStackTrace();
				throw new SMAWebApplicationException(e,
						Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
			}
			finally
			{
				this.closeContext(context);
			}

		return Response.ok(rt).build();
	}
}
