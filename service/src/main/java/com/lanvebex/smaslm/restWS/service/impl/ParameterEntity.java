/*
 * Serves one POST endpoint per simulation and picks a parameter operation from the action query
 * parameter: export, import, evaluation or update. Each request first gets an authenticated matrix
 * context and passes a CSRF check. The chosen operation then runs inside a context transaction
 * that is committed before the response is returned. ParameterWUtil does the work for most
 * actions, while evaluate is handled here by filling values into the posted XmlParameters. The
 * finally block closes the context on every path, which aborts any transaction still open after a
 * failure.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.server.ParameterWS;
import com.lanvebex.smaslm.matrix.server.ParameterWUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;
import com.lanvebex.smaslm.restWS.service.jaxb.XmlParameter;
import com.lanvebex.smaslm.restWS.service.jaxb.XmlParameters;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/sim/{simOID}/parameters")
public class ParameterEntity extends SMARestService
{

	@POST
	@Produces(MediaType.APPLICATION_XML)
	@Consumes(MediaType.APPLICATION_XML)
	public Response processParameters(@Context HttpServletRequest request,
			@PathParam("simOID") String simOID,
			@DefaultValue("") @QueryParam("action") String action,
			@DefaultValue("") @QueryParam("overWrite") String overWrite,
			@DefaultValue("") @QueryParam("fileName") String fileName)
	{
		// Declared outside the try so the finally block can close it; it is still null when
		// authentication throws, which closeContext tolerates.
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
				// A MatrixException from authentication or the CSRF check maps to 403; any other
				// failure there maps to 401.
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return Response.status(401).build();
			}

			// Actions are matched case-sensitively; the empty default matches none of them and
			// falls through to the 500 reply at the end.
			if ("exportForExecution".equals(action))
			{
				try
				{
					context.start(true);
					ParameterWUtil paramUtil = new ParameterWUtil();
					Response response = Response.ok(
							paramUtil.exportParametersForExecution(context,
									simOID)).build();
					// The response entity is computed before commit, so a failing commit discards
					// the built response and closeContext aborts the open transaction.
					context.commit();
					return response;
				}
				catch (Exception e)
				{
					e.printStackTrace();
					throw new SMAWebApplicationException(e,
							Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
				}
			}
			else if ("import".equals(action))
			{
				// getContentLength returns -1 when the length is unknown, so a body sent without a
				// length also gets the empty-file reply instead of an import.
				if (request.getContentLength() > 0)
				{
					context.start(true);
					ParameterWUtil paramUtil = new ParameterWUtil();
					Response response = Response.ok(
							paramUtil.importParameters(context, simOID,
									request.getInputStream(), overWrite,
									fileName)).build();
					context.commit();

					return response;
				}
				else
				{
					return Response.ok("File was empty.  Nothing to import").build();
				}
			}
			else if ("importFromExecution".equals(action))
			{
				if (request.getContentLength() > 0)
				{
					context.start(true);
					ParameterWUtil paramUtil = new ParameterWUtil();
					Response response = Response.ok(
							paramUtil.importParametersFromExecution(context, simOID,
									request.getInputStream(), fileName)).build();
					context.commit();

					return response;
				}
				else
				{
					return Response.ok("File was empty.  Nothing to import").build();
				}
			}

			// Default-constructed so evaluate still has an object to evaluate and return when the
			// request carries no body.
			XmlParameters xmlParameters = new XmlParameters();

			if ("evaluate".equals(action))
			{
				if (request.getContentLength() > 0)
				{
					xmlParameters = XmlParameters
							.fromXml(request.getInputStream());
				}
				context.start(true);
				// Fills each parameter's value in place, so the same xmlParameters object carries
				// the results into the response.
				this.evaluateParameters(context, simOID, xmlParameters);
				context.commit();

				return Response.ok(xmlParameters).build();
			}
			else if ("update".equals(action))
			{
				ParameterWUtil paramUtil = new ParameterWUtil();
				ParameterWS params = new ParameterWS();
				// The body is parsed before the transaction starts, so malformed XML fails without
				// one being opened.
				params = ParameterWS.fromXml(request.getInputStream());
				Response response = null;
				context.start(true);
				response = Response.ok(
						paramUtil.updateParameterService(context, simOID,
								params)).build();
				context.commit();

				return response;
			}
			else if ("updateParam".equals(action))
			{
				ParameterWS params = new ParameterWS();
				params = ParameterWS.fromXml(request.getInputStream());
				ParameterWUtil paramWUtil = new ParameterWUtil();

				Response response = null;
				context.start(true);
				response = Response.ok(
						paramWUtil.updateParameterService(context, simOID,
								params)).build();
				context.commit();

				return response;
			}
			else if ("updateObjectParameter".equals(action))
			{
				// Passes the raw request stream to the static ParameterWUtil method, so parsing
				// happens inside the transaction.
				context.start(true);
				Response response = Response.ok(
						ParameterWUtil.updateObejctParameter(context, simOID,
								request.getInputStream())).build();
				context.commit();
				return response;
			}
			else
			{
				// Reached for an unrecognised action and for the empty default.
				return Response.status(500).entity("Invalid parameter action").build();
			}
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
	}

	/**
	 * Evaluates each posted parameter by name against the simulation and writes the result back
	 * into that XmlParameter; a failed evaluation ends the loop with an exception, leaving earlier
	 * entries already filled.
	 */
	private void evaluateParameters(matrix.db.Context context, String simOID,
			XmlParameters xmlParameters) throws Exception
	{
		List<XmlParameter> paramList = xmlParameters.getParams();

		ParameterWUtil paramWrapper = new ParameterWUtil();
		for (XmlParameter xmlParam : paramList)
		{
			String value = paramWrapper.evaluateParameter(context, simOID,
					xmlParam.getName());

			xmlParam.setValue(value);
		}
	}

	/**
	 * Hands the parameters on as a list of maps to ParameterWUtil.updateParameter and returns its
	 * string; it opens no transaction, so the caller must start and commit the context.
	 */
	public String updateParameters(matrix.db.Context context, String simOID,
			XmlParameters xmlParameters) throws Exception
	{
		List paramList = xmlParameters.getParamMapList();

		ParameterWUtil paramWrapper = new ParameterWUtil();

		return paramWrapper.updateParameter(context, simOID, paramList);
	}

}
