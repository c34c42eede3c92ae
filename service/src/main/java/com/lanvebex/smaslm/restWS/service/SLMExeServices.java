/*
 * Serves the /jobinfo REST endpoints for simulation jobs. Each method authenticates the HTTP
 * request into a matrix.db.Context, may check a license or CSRF token, runs one
 * ExecutionServiceUtil call and wraps its result in a Response. Most methods bracket that call
 * with context.start(true) and context.commit(). In most methods, failures during authentication
 * or validation become 401 or 403 responses. Any later failure is rethrown as a 500
 * SMAWebApplicationException carrying the exception message. Every method's finally block passes
 * the per-request context to closeContext.
 */
package com.lanvebex.smaslm.restWS.service;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.server.ExecutionServiceUtil;
import com.lanvebex.smaslm.restWS.service.impl.SMARestService;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import matrix.util.MatrixException;

/**
 * Resource root /jobinfo; the authenticate and closeContext helpers that every endpoint uses come
 * from SMARestService.
 */
@Path("/jobinfo")
public class SLMExeServices extends SMARestService {

	/**
	 * Returns the job's EXML for a job id and application name as application/xml, and needs the
	 * Results_Analytics license looked up in LicenseUtil.licenseServiceMap.
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@Path("/job/{AppJobID}/{AppName}/exml")
	public Response getEXML(@Context HttpServletRequest request, @PathParam("AppJobID") String AppJobID,
			@PathParam("AppName") String AppName) {

		matrix.db.Context context = null;

		String jobs = "";
		try {
			try {
				context = authenticate(request);
				boolean validLicense = ServiceValidateUtil.verifyLicense(context,
						(String) LicenseUtil.licenseServiceMap.get("Results_Analytics"), request);

				// A false license result is thrown as MatrixException so that the catch below maps
				// it to 403 and not to 401.
				if (!validLicense)
					throw new MatrixException();

			} catch (MatrixException ex) {
				return Response.status(Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception ex) {
				// Reached when authenticate throws, leaving context null, or when verifyLicense
				// throws something other than MatrixException.
				return Response.status(Status.UNAUTHORIZED).entity("Unauthorised Access").build();
			}

			// Only reached after authentication succeeded, so context is non-null here. If getEXML
			// throws, commit is skipped and the outer catch takes over.
			context.start(true);

			jobs = ExecutionServiceUtil.getEXML(context, AppJobID, AppName);

			context.commit();

			return Response.ok(jobs).build();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure after authentication, including in start or commit, becomes a 500 whose
			// body is only the exception message.
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {

			// Runs on every exit, including the early 401/403 returns, so closeContext can receive
			// null when authenticate itself threw.
			closeContext(context);

		}

	}

	/**
	 * Updates a job's state, CC, start and end dates and EED job id from query parameters. It
	 * checks CSRF but no license, and on success returns 200 with an empty body once the finally
	 * block has run.
	 */
	@POST
	@Path("/job/{AppJobID}/{AppName}/state")
	public Response updateJobDescriptor(@Context HttpServletRequest request, @PathParam("AppJobID") String AppJobID,
			@PathParam("AppName") String AppName, @QueryParam("State") String State, @QueryParam("CC") String CC,
			@QueryParam("StartDate") String StartDate, @QueryParam("EndDate") String EndDate,
			@QueryParam("EEDJobID") String EEDJobID) {

		matrix.db.Context context = null;

		try {

			try {
				context = this.authenticate(request);
				// If verifyCSRF throws MatrixException the result is 403; any other exception from
				// authentication or this check gives 401.
				ServiceValidateUtil.verifyCSRF(context, request);

			} catch (MatrixException ex) {
				return Response.status(Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(Status.UNAUTHORIZED).entity("Unauthorised Acess").build();
			}

			context.start(true);

			ExecutionServiceUtil.updateJobDescriptor(context, AppJobID, AppName, State, CC, StartDate, EndDate,
					EEDJobID);
			context.commit();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(context);

		}

		return Response.ok().build();
	}

	/**
	 * Fetches an FCS ticket for a job's results disposition by object id, application name and
	 * McsUrl. Authentication sits outside the try, so closeContext is not called when it fails.
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@Path("/job/{JobOID}/{ApplicationName}/results/disposition")
	public Response getFCSTicket(@Context HttpServletRequest request, @PathParam("JobOID") String JobOID,
			@PathParam("ApplicationName") String ApplicationName, @QueryParam("McsUrl") String McsUrl)
			throws Exception {

		// authentication failures propagate to the caller
		matrix.db.Context context = this.authenticate(request);

		try {

			context.start(true);

			String response = ExecutionServiceUtil.getFCSTicket(context, JobOID, ApplicationName, McsUrl);

			context.commit();

			return Response.ok(response).build();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {

			closeContext(context);

		}

	}

	/**
	 * Gets an FCS ticket for uploading fileName to a job, with no license or CSRF check. Any
	 * authentication exception, MatrixException included, gives 401 with that exception's own
	 * message as the body.
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@Path("/job/{JobOID}/upload")
	public Response getFileFCSTicket(@Context HttpServletRequest request, @PathParam("JobOID") String JobOID,
			@QueryParam("McsUrl") String McsUrl, @QueryParam("fileName") String fileName) throws Exception {

		matrix.db.Context context = null;

		try {

			try {
				context = this.authenticate(request);

			} catch (Exception ex) {
				return Response.status(Status.UNAUTHORIZED).entity(ex.getMessage()).build();
			}

			context.start(true);

			String response = ExecutionServiceUtil.getCustomFCSTicket(context, JobOID, fileName, McsUrl);

			context.commit();

			return Response.ok(response).build();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {

			closeContext(context);

		}

	}

	/**
	 * Commits an uploaded file by name and FCS receipt without calling context.start or commit.
	 * Authentication failures propagate unwrapped, and a MatrixException from commitStream itself
	 * gives 403.
	 */
	@PUT
	@Path("file/{FileName}/commit")
	public Response commitStream(@Context HttpServletRequest request, @PathParam("FileName") String FileName,
			@QueryParam("FCSReceipt") String FCSReceipt) throws Exception {

		matrix.db.Context context = this.authenticate(request);

		try {
			ExecutionServiceUtil.commitStream(context, FileName, request.getParameter("FCSReceipt"));

		} catch (MatrixException ex) {
			return Response.status(Status.FORBIDDEN).entity("Forbidden Access").build();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {

			closeContext(context);

		}

		return Response.ok().build();
	}

	/**
	 * Deletes a job's interactive upload file after verifyLicenseCSRF with the Results_Analytics
	 * key. A false result maps to 403 as in getEXML, and success returns 200 with an empty body.
	 */
	@POST
	@Path("/job/{AppJobID}/deleteInteractiveUploadFile")
	public Response deleteJobInteractiveUploadFile(@Context HttpServletRequest request,
			@PathParam("AppJobID") String AppJobID) {

		matrix.db.Context context = null;

		try {

			try {

				context = authenticate(request);

				boolean validLicense = ServiceValidateUtil.verifyLicenseCSRF(context,
						(String) LicenseUtil.licenseServiceMap.get("Results_Analytics"), request);

				if (!validLicense)
					throw new MatrixException();

			} catch (MatrixException ex) {
				return Response.status(Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(Status.UNAUTHORIZED).entity("Unauthorised Acess").build();
			}

			context.start(true);

			ExecutionServiceUtil.deleteJobInteractiveUploadFile(context, AppJobID);
			context.commit();

		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(context);

		}

		return Response.ok().build();
	}

	/**
	 * Returns the job's execution ticket as XML. It follows the same flow as getEXML but is gated
	 * on the ExpCreation_ResultsAnalytics license key.
	 */
	@GET
	@Produces(MediaType.APPLICATION_XML)
	@Path("/job/{AppJobID}/getExeTicket")
	public Response getJobExeTicket(@Context HttpServletRequest request, @PathParam("AppJobID") String AppJobID) {

		matrix.db.Context context = null;

		try {
			try {
				context = authenticate(request);

				boolean validLicense = ServiceValidateUtil.verifyLicense(context,
						(String) LicenseUtil.licenseServiceMap.get("ExpCreation_ResultsAnalytics"), request);

				if (!validLicense)
					throw new MatrixException();

			} catch (MatrixException ex) {
				return Response.status(Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(Status.UNAUTHORIZED).entity("Unauthorised Acess").build();
			}

			context.start(true);

			String jobs = ExecutionServiceUtil.getJobExeTicket(context, AppJobID);

			context.commit();

			return Response.ok(jobs).build();
		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {

			closeContext(context);

		}

	}

}
