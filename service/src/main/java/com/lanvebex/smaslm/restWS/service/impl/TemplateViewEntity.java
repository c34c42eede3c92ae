/*
 * Reads and saves template views under /templateviews. A GET returns view details as JSON, and a
 * PUT stores a JSON body against a view id. Both handlers authenticate and pass a license check
 * against different license keys, and the PUT also checks CSRF. Each then runs TemplateViewWUtil
 * inside a started and committed transaction and closes the context in finally. Failures after
 * authentication return 500 with the exception message.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.TemplateViewWUtil;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

/**
 * Service class for Template View in SMAW
 **/

@Path("/templateviews")
@Produces(MediaType.APPLICATION_XML)
public class TemplateViewEntity extends SMARestService{

	@Path("/{pid}")
	@GET
	@Produces({"application/ds-json", "application/json"})
	public Response getTemplateView(@Context HttpServletRequest request, @DefaultValue("") @PathParam("pid") String pid) {
		matrix.db.Context context = null;
		try{
			try {
				context = getAuthenticatedContext(request);
				// Reading a view is gated by the ExpStudio_SimCompanion license key. A failed
				// check is mapped to 403.
				if(!ServiceValidateUtil.verifyLicense(context,(String) LicenseUtil.licenseServiceMap.get("ExpStudio_SimCompanion"),request))
					throw new MatrixException();
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				return Response.status(401).entity("Unauthorised Access").build();
			}
			// The empty-id check comes after the license check, so an unlicensed caller gets 403
			// rather than 400.
			if(pid.equals("")){
				return Response.status(400).entity("Invalid Value for usage").build();
			}
			context.start(true);
			String tempjson = TemplateViewWUtil.getTemplateViewDetails(context, pid).toString();
			Response resp = Response.ok(tempjson).build();
			context.commit();
			return resp;
		}
		catch(Exception e){
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally{
			closeContext(context);
		}
	}

	@PUT
	@Path("/{viewID}")
	@Produces({"application/ds-json", "application/json", MediaType.APPLICATION_XML})
	public Response saveTemplateView(@Context HttpServletRequest request, @DefaultValue("") @PathParam( "viewID" ) String viewID){
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(request);
				// Saving uses a different license key, Exp_Studio, and also verifies the CSRF
				// token.
				if(!ServiceValidateUtil.verifyLicenseCSRF(context,(String) LicenseUtil.licenseServiceMap.get("Exp_Studio"),request))
					throw new MatrixException();
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				e.printStackTrace();
				return Response.status(401).build();
			}
			// The body is consumed before the id check, so even a request rejected with 400 has
			// its body read.
			String jsonObjectString = readContent(request);
			if(null == viewID || "".equals(viewID)) {
				// The error text is localized through the authenticated context, which is
				// available at this point.
				return Response.status(400).entity(SimulationUtil.getI18NString(context, "err.api.objectIdIsNull")).build();
			}
			// The view id is passed under the key physicalid, next to the raw JSON string.
			Map programMap = new HashMap();
			programMap.put("jsonObjectString", jsonObjectString);
			programMap.put("physicalid", viewID);
			context.start(true);
			TemplateViewWUtil.saveTemplateView(context,programMap);
			context.commit();

			return Response.ok().build();
		}
		catch(Exception e){
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally{
			closeContext(context);
		}
	}
}
