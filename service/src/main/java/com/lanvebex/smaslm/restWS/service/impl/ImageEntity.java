/*
 * Exposes two REST endpoints under /image. Each authenticates the caller, runs one
 * ImportExportServices call between ctx.start(true) and ctx.commit(), and returns that call's
 * result as the response body. Both share one shape: any authentication failure gives a bare 401,
 * and a failure during the service call is rethrown as an SMAWebApplicationException with 500 and
 * the exception message. The finally block passes the context to closeContext whether or not it
 * was ever set. No state lives in the class, so each request builds and releases its own context.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.server.ImportExportServices;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

@Path("/image")
@Produces("application/xml")
public class ImageEntity extends SMARestService {

	/**
	 * docID from the path is bound to simID, and absent filename or mcsURL query parameters arrive
	 * as empty strings, not null.
	 */
	@GET
	@Produces("application/xml")
	@Path("/{docID}/getImportTicket")
	public Response getImageImportTicket(@Context HttpServletRequest request,
			@PathParam("docID") String simID, 
			@DefaultValue("") @QueryParam("filename") String fileName,
			@DefaultValue("") @QueryParam("mcsURL") String mcsURL) {

		matrix.db.Context ctx = null;
		Response rs = null;
		try {

			// Both catch branches return before any transaction is started; ctx is still null when
			// authentication threw, and the return still runs the finally block.
			try {
				ctx = getAuthenticatedContext(request);
			} catch (IOException e1) {
				e1.printStackTrace();
				rs = Response.status(401).build();
				return rs;
			} catch (Exception e1) {
				e1.printStackTrace();
				rs = Response.status(401).build();
				return rs;
			}

			try {
				ctx.start(true);

				// The response is built before commit, so if commit throws, the built response is
				// dropped and the caller gets the 500 path instead.
				rs = Response.ok(
						ImportExportServices.getImageImportTicket(ctx, simID, fileName, mcsURL))
						.build();
				ctx.commit();
				return rs;
			} catch (Exception e) {
				e.printStackTrace();
				throw new SMAWebApplicationException(e,
						Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}

	}

	/**
	 * fcsEnabled defaults to an empty string and is passed on as raw text, without being parsed to
	 * a boolean.
	 */
	@POST
	@Produces("application/xml")
	@Path("/generateThumbnails")
	public Response generateThumbnails(@Context HttpServletRequest request,
			@DefaultValue("") @QueryParam("fcsEnabled") String fcsEnabled) {

		matrix.db.Context ctx = null;
		Response rs = null;
		try {

			try {
				ctx = getAuthenticatedContext(request);
			} catch (IOException e1) {
				e1.printStackTrace();
				rs = Response.status(401).build();
				return rs;
			} catch (Exception e1) {
				e1.printStackTrace();
				rs = Response.status(401).build();
				return rs;
			}

			try {
				// The body is read before ctx.start, so a read failure reaches the 500 path
				// without a transaction having been started.
				String paramData = ServiceValidateUtil.readContent(request);

				ctx.start(true);
				rs = Response.ok(
						ImportExportServices.generateThumbnails(ctx, paramData, fcsEnabled))
						.build();
				ctx.commit();
				return rs;
			} catch (Exception e) {
				e.printStackTrace();
				throw new SMAWebApplicationException(e,
						Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
			}

		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}

	}
}
