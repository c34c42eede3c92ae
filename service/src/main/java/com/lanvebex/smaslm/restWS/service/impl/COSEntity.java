/*
 * Offers two REST endpoints under /cos that return JSON from COSWUtil: a ticket for the object
 * named by physicalid, and a URL. Each authenticates and checks its own license key, and a failed
 * check is rethrown as MatrixException to give 403. Other authentication errors give 401. The
 * COSWUtil call runs between ctx.start(true) and commit, and later errors give 500 with the
 * exception message. The context is closed in finally on every path.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.server.COSWUtil;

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

@Path("/cos")
public class COSEntity extends SMARestService {

	/**
	 * physicalid defaults to an empty string and is passed to getCOSTicket with no check here.
	 */
	@GET
	@Path("/ticket")
	@Produces({ "application/ds-json", MediaType.APPLICATION_JSON })
	public Response getCOSTicket(@Context HttpServletRequest req,
			@DefaultValue("") @QueryParam(value = "physicalid") String physicalid ) throws MatrixException {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = this.getAuthenticatedContext(req);
				
				if (ServiceValidateUtil.verifyLicense(ctx, 
						LicenseUtil.licenseServiceMap.get("SimCompanion_PerfStudy_Diagramming_ExpCreation"), req) == false)
					throw new MatrixException();
				
			} catch (MatrixException e) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access").build();
			}
			ctx.start(true);
			Response result = Response.ok(
					COSWUtil.getCOSTicket(ctx, physicalid)).build();
			ctx.commit();
			return result;
		} catch (Exception ex) {
			return Response.status(500).entity(ex.getMessage()).build();
		} finally {
			closeContext(ctx);
		}
	}

	
	/**
	 * Needs no input. Its license key differs from the ticket endpoint's, so a user may pass one
	 * check and fail the other.
	 */
	@GET
	@Path("/url")
	@Produces({ "application/ds-json", MediaType.APPLICATION_JSON })
	public Response getCOSURL(@Context HttpServletRequest req) throws MatrixException {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = this.getAuthenticatedContext(req);
				
				if (ServiceValidateUtil.verifyLicense(ctx, 
						LicenseUtil.licenseServiceMap.get("SimCompanion_Poweredby3DX_PerfStudy_Diagramming_ExpCreation"), req) == false)
					throw new MatrixException();
				
			} catch (MatrixException e) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(401).entity("Unauthorised Access").build();
			}
			ctx.start(true);
			Response result = Response.ok(COSWUtil.getCOSURL(ctx)).build();
			ctx.commit();
			return result;
		} catch (Exception ex) {
			return Response.status(500).entity(ex.getMessage()).build();
		} finally {
			closeContext(ctx);
		}
	}

	

}
