/*
 * Serves REST operations on simulation jobs under /jobs. It reads a job's data, log and summary
 * tables, execution options, files and simulation info, deletes finished jobs, builds execution,
 * upload and download job models, and reads or creates job traces. Each endpoint gets a matrix
 * context from getAuthenticatedContext and usually verifies a license, using verifyLicenseCSRF on
 * the operations that build or delete jobs. It then hands the work to SimulationJobWUtil,
 * JobDescriptor, IsightWUtil or TraceUtil and closes the context in a finally block. Most
 * endpoints map failures the same way: a MatrixException raised during the license stage gives
 * 403, other authentication errors give 401, missing or rejected input gives 400, and anything
 * else gives 500.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;
import com.lanvebex.smaslm.matrix.server.JobDescriptor;
import com.lanvebex.smaslm.matrix.server.SimulationJobWUtil;
import com.lanvebex.smaslm.matrix.server.traceability.TraceUtil;
import com.lanvebex.smaslm.matrix.server.traceability.model.TracesModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/jobs")
public class SimulationJobEntity extends SMARestService {

	/**
	 * The class declares no fields, so nothing is shared between requests; each request creates
	 * and closes its own context.
	 */
	public SimulationJobEntity() {

	}

	/**
	 * Returns the data of the given job.
	 */
	@GET
	@Path("/{jobId}")
	@Produces({ "application/ds-json", "application/json" })
	public Response getJobData(
			@Context HttpServletRequest httpServletRequest,
			@DefaultValue("") @PathParam("jobId") String jobId) {
		// Declared before the outer try so the finally block can reach it; it is still null if
		// getAuthenticatedContext throws.
		matrix.db.Context context = null;

		// The outer try turns any failure that the inner handlers do not catch into a 500 whose
		// body is the exception message.
		try {
			// The inner try separates two failure kinds. A MatrixException, thrown on purpose
			// below when the license check returns false, becomes 403. Any other exception from
			// authentication becomes 401. The MatrixException catch comes before the general
			// Exception catch so it is matched first.
			try {
				context = getAuthenticatedContext(httpServletRequest);
				// The license service name is looked up by key in LicenseUtil.licenseServiceMap
				// and cast to String. The read endpoints call verifyLicense; the endpoints that
				// build or delete jobs call verifyLicenseCSRF.
				if (!ServiceValidateUtil.verifyLicense(
						context,
						(String) LicenseUtil.licenseServiceMap
								.get("SimCompanion_ExpCreation"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			String errorMessage = "";
			// A raw HashMap serves as the error entity; its single key carries the message text.
			HashMap mapError = new HashMap();

			// A null or empty ID is rejected with 400 before any backend call is made.
			if (jobId == null || jobId.equals("")) {
				mapError.put("errorMesage", "Job ID is not provided");
				return Response.status(400).entity(mapError).build();
			} else {
				try {
					// The result of getJobData is turned into a string with toString, so the body
					// is the serialized form of the returned object.
					return Response
							.ok(SimulationJobWUtil.getJobData(context, jobId)
									.toString()).build();
				} catch (Exception e) {
					// Any failure while fetching the job is reported here as 403 with the "Invalid
					// Job ID" message, so such failures never reach the outer 500 handler.
					mapError.put("errorMesage", "Invalid Job ID");
					return Response.status(403).entity(mapError).build();
				}
			}
		} catch (Exception e) {
			// e.getMessage() may be null, and in that case the 500 response has no body text.
			return Response.status(500).entity(e.getMessage()).build();

		} finally {
			// Runs on every return path, including the early 401, 403 and 400 returns.
			closeContext(context);
		}

	}

	/**
	 * Returns the log table of a completed job.
	 */
	@GET
	@Path("/{jobId}/log")
	@Produces({ "application/ds-json", "application/json" })
	public Response getJobLogData(@Context HttpServletRequest httpServletRequest, 
			@DefaultValue("") @PathParam("jobId") String jobId) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				if (!ServiceValidateUtil.verifyLicense(
						context,
						(String) LicenseUtil.licenseServiceMap
								.get("SimCompanion_PerfStudy_ExpCreation"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			String errorMessage = "";
			HashMap mapError = new HashMap();

			if (jobId == null || jobId.equals("")) {
				mapError.put("errorMesage", "Job ID is not provided");
				return Response.status(400).entity(mapError).build();
			} else {
				boolean isJobComplete;
				try {
					// The completion check also validates the ID: any exception it throws is
					// answered with 400 before the table is read.
					isJobComplete = SimulationJobWUtil.isJobComplete(context,
							jobId);
				} catch (Exception e) {
					mapError.put("errorMesage", "Invalid Job ID ");
					return Response.status(400).entity(mapError).build();
				}

				// Only a completed job yields its log table. A job that is running, paused or
				// waiting gets 403 instead of partial data.
				if (isJobComplete) {
					// The "log" selector picks the log table; getJobSumData calls the same method
					// with "summary".
					return Response.ok(
							SimulationJobWUtil.getJobLogTable(context, jobId,
									"log")).build();
				} else {
					mapError.put(
							"errorMesage",
							"Job is either Running Paused or Waiting. Process Compose Server is unable to get Job Log.");
					return Response.status(403).entity(mapError).build();
				}
			}
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Returns the summary table of a completed job.
	 */
	@GET
	@Path("/{jobId}/summary")
	@Produces({ "application/ds-json", "application/json" })
	public Response getJobSumData(@Context HttpServletRequest httpServletRequest, 
			@DefaultValue("") @PathParam("jobId") String jobId) {
		matrix.db.Context context = null;

		try {
			try {
				// Unlike the log endpoint, this one checks authentication only and verifies no
				// license, so this stage can give 401 but never 403.
				context = getAuthenticatedContext(httpServletRequest);
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			String errorMessage = "";
			HashMap mapError = new HashMap();

			if (jobId == null || jobId.equals("")) {
				mapError.put("errorMesage", "Job ID is not provided");
				return Response.status(400).entity(mapError).build();
			} else {
				boolean isJobComplete;
				try {
					isJobComplete = SimulationJobWUtil.isJobComplete(context,
							jobId);
				} catch (Exception e) {
					mapError.put("errorMesage", "Invalid Job ID ");
					return Response.status(400).entity(mapError).build();
				}

				if (isJobComplete) {
					// This is the same table call as in the log endpoint, with the "summary"
					// selector.
					return Response.ok(
							SimulationJobWUtil.getJobLogTable(context, jobId,
									"summary")).build();
				} else {
					mapError.put(
							"errorMesage",
							"Job is either Running Paused or Waiting. Process Compose Server is unable to get Job Summary.");
					return Response.status(403).entity(mapError).build();
				}
			}
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();

		} finally {
			closeContext(context);
		}

	}

	/**
	 * Returns the execution options of a completed job.
	 */
	@GET
	@Path("/{jobId}/executionoptions")
	@Produces({ "application/ds-json", "application/json" })
	public Response getJobExecutionOptions(@Context HttpServletRequest httpServletRequest, 
			@DefaultValue("") @PathParam("jobId") String jobId) {

		matrix.db.Context context = null;

		try {
			try {
				// Authentication only, as in the summary endpoint; no license is verified here.
				context = getAuthenticatedContext(httpServletRequest);
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			String errorMessage = "";
			HashMap mapError = new HashMap();

			if (jobId == null || jobId.equals("")) {
				mapError.put("errorMesage", "Job ID is not provided");
				return Response.status(400).entity(mapError).build();
			} else {
				boolean isJobComplete;
				try {
					isJobComplete = SimulationJobWUtil.isJobComplete(context,
							jobId);
				} catch (Exception e) {
					mapError.put("errorMesage", "Invalid Job ID ");
					return Response.status(400).entity(mapError).build();
				}

				if (isJobComplete) {
					// Execution options come from JobDescriptor rather than SimulationJobWUtil,
					// and the returned object is passed as the entity without calling toString.
					return Response.ok(
							JobDescriptor.getJobExecutionOptions(context, jobId))
							.build();
				} else {
					mapError.put(
							"errorMesage",
							"Job is either Running Paused or Waiting. Process Compose Server is unable to get Job Summary.");
					return Response.status(403).entity(mapError).build();
				}
			}
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();

		} finally {
			closeContext(context);
		}

	}

	/**
	 * Returns the content of a file of the given job as text.
	 */
	@GET
	@Path("/{jobId}/file/{fileName}")
	@Produces("text/plain")
	public Response getFileString(@Context HttpServletRequest httpServletRequest, 
			@DefaultValue("") @PathParam("jobId") String jobId,
			@DefaultValue("") @PathParam("fileName") String fileName) {

		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				if (!ServiceValidateUtil.verifyLicense(context,
						(String) LicenseUtil.licenseServiceMap
								.get("SimCompanion_PerfStudy"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			// jobId and fileName go straight to JobDescriptor.readFileFromJob with no empty check,
			// so an empty value is left for the reader to handle.
			return Response.status(200)
					.entity(JobDescriptor.readFileFromJob(context, jobId, fileName))
					.build();

		} catch (Exception e) {
			// Every failure after authentication, including an unreadable or missing file, gives
			// 400 with the message appended to "Error reading file ".
			return Response.status(400).entity("Error reading file " + e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Deletes the jobs whose IDs are sent in the request body as a JSON array
	 * ["jobId1", "jobId2",....]
	 */
	@DELETE
	@Produces({ "application/ds-json", "application/json" })
	public Response deleteJobs(@Context HttpServletRequest httpServletRequest) {

		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				// This endpoint deletes data, so it uses the CSRF-aware license check.
				if (!ServiceValidateUtil.verifyLicenseCSRF(
						context,
						(String) LicenseUtil.licenseServiceMap
								.get("SimCompanion_PerfStudy"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			String errorMessage = "";
			HashMap mapError = new HashMap();

			// The whole body is read as text and parsed as a JSON array of job ID strings, for
			// example ["j1","j2"]. A malformed body throws and ends in the outer 500.
			InputStream inputStream = httpServletRequest.getInputStream();
			String inputJsonString = getStringFromInputStream(inputStream);
			JSONArray jobIdsArray = new JSONArray(inputJsonString);

			boolean isValidJobExists;
			try {
				// Completeness is checked for all IDs first. An exception here, such as from an
				// unknown ID or a non-string element, gives 400. A false result is acted on only
				// after the access check.
				isValidJobExists = areJobsValidTObeDeleted(context, jobIdsArray);
			} catch (Exception e) {
				mapError.put("errorMessage", "One of the Job IDs is invalid");
				return Response.status(400).entity(mapError).build();
			}

			boolean isJobDeleteAccessAvailable;
			// Runs before the completeness result is used, so a caller who lacks delete access on
			// any listed job gets 403 even if another job is still running.
			isJobDeleteAccessAvailable = hasJobDeleteAccess(context,
					jobIdsArray);
			if (!isJobDeleteAccessAvailable) {
				mapError.put("errorMessage",
						"User don't have 'delete access on one of the Job");
				return Response.status(403).entity(mapError).build();
			}

			// No job in the array is deleted unless every job passed both checks. An empty array
			// passes both loops, so deleteJobs is called with it and the response is 200.
			if (isValidJobExists) {
				SimulationJobWUtil.deleteJobs(context, jobIdsArray);
				return Response.ok().build();
			} else {
				mapError.put(
						"errorMessage",
						"One of the jobs is either Running, Waiting or Paused");
				return Response.status(400).entity(mapError).build();
			}
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * Builds an execution job from the header parameters.
	 */
	@POST
	@Produces("application/xml")
	public Response buildJob(@Context HttpServletRequest httpServletRequest, 
			@HeaderParam("simpid") String simId,
			@HeaderParam("MCSURL") String MCSURL,
			@HeaderParam("stepID") String stepID,
			@HeaderParam("appName") String appName,
			@HeaderParam("multibuild") String multibuild,
			@HeaderParam("serverName") @DefaultValue("") String serverName) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				// The CSRF-aware license check is used because this call builds a job.
				if (!ServiceValidateUtil.verifyLicenseCSRF(context,
						(String) LicenseUtil.licenseServiceMap
								.get("Powered_by_3DX"), httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}
			boolean isMultibuild;
			try {
				// Boolean.parseBoolean returns true only for "true" in any letter case, so a
				// missing or other multibuild header means false.
				isMultibuild = Boolean.parseBoolean(multibuild);
			} catch (Exception ex) {
				return Response.status(400)
						.entity("Invalid parameter : multibuild").build();
			}
			// The header values are passed to buildExeJob unchecked. serverName defaults to ""
			// when its header is absent; the other headers arrive as null.
			return Response.ok(
					IsightWUtil.buildExeJob(context, simId, MCSURL, stepID,
							isMultibuild, appName, serverName)).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * Builds an upload job model; the job data is the request body.
	 */
	@POST
	@Consumes({ "application/ds-json", "application/json" })
	@Path("/upload")
	@Produces("application/xml")
	public Response buildUploadJob(@Context HttpServletRequest httpServletRequest, 
			@HeaderParam("simpid") String simId,
			@HeaderParam("MCSURL") String MCSURL,
			@HeaderParam("appName") String appName,
			@HeaderParam("serverName") @DefaultValue("") String serverName) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				if (!ServiceValidateUtil.verifyLicenseCSRF(context,
						(String) LicenseUtil.licenseServiceMap
								.get("Sim_Companion"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			try {
				// Only simId is required. A null value becomes a 400 whose body is this message,
				// through the local throw and catch.
				if (null == simId) {
					throw new Exception(
							"Must have a valid simulation id as header param");
				}
			} catch (Exception ex) {
				return Response.status(400).entity(ex.getMessage()).build();
			}
			// The argument map uses the keys that getUploadJobModel reads. model_key fixes the
			// kind to UploadModel, and the request body text from readContentWithoutLineSeparator
			// goes under jsonObjectString.
			Map inputArguments = new HashMap();
			inputArguments.put("id", simId);
			inputArguments.put("jsonObjectString",
					readContentWithoutLineSeparator(httpServletRequest));
			inputArguments.put("model_key", "UploadModel");
			inputArguments.put("McsUrl", MCSURL);
			inputArguments.put("appName", appName);
			inputArguments.put("CosServer", serverName);
			return Response.ok(
					SimulationJobWUtil.getUploadJobModel(context,
							inputArguments)).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Builds an upload job model; all parameters are read from the JSON body.
	 */
	@POST
	@Consumes({ "application/ds-json", "application/json" })
	@Path("/uploadJob")
	@Produces("application/xml")
	public Response buildUploadJob(@Context HttpServletRequest httpServletRequest) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				if (!ServiceValidateUtil.verifyLicenseCSRF(context,
						(String) LicenseUtil.licenseServiceMap
								.get("Sim_Companion"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}
			// The whole body must parse as a JSON object; a parse failure falls through to the
			// outer 500, not a 400.
			String requestJSONString = readContentWithoutLineSeparator(httpServletRequest);
			JSONObject jsonObjectPayload = new JSONObject(requestJSONString);

			try {
				// A null simpid read from the payload is rejected with 400 before any argument is
				// built.
				if (null == JSONUtil.getString(jsonObjectPayload, "simpid")) {
					throw new Exception(
							"Must have a valid simulation id as header param");
				}
			} catch (Exception ex) {
				return Response.status(400).entity(ex.getMessage()).build();
			}
			// The keys are the same as in the header-based variant, but each value comes from the
			// payload: simpid, jobData, MCSURL, appName and serverName fill id, jsonObjectString,
			// McsUrl, appName and CosServer. For example, {"simpid":"s1","jobData":"x"} gives
			// id=s1 and jsonObjectString=x.
			Map inputArguments = new HashMap();
			inputArguments.put("id",
					JSONUtil.getString(jsonObjectPayload, "simpid"));
			inputArguments.put("jsonObjectString",
					JSONUtil.getString(jsonObjectPayload, "jobData"));
			inputArguments.put("model_key", "UploadModel");
			inputArguments.put("McsUrl",
					JSONUtil.getString(jsonObjectPayload, "MCSURL"));
			inputArguments.put("appName",
					JSONUtil.getString(jsonObjectPayload, "appName"));
			inputArguments.put("CosServer",
					JSONUtil.getString(jsonObjectPayload, "serverName"));
			return Response.ok(
					SimulationJobWUtil.getUploadJobModel(context,
							inputArguments)).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Builds a download job model; the job data is the request body.
	 */
	@POST
	@Consumes({ "application/ds-json", "application/json" })
	@Path("/download")
	@Produces("application/xml")
	public Response buildDownloadJob(@Context HttpServletRequest httpServletRequest, 
			@HeaderParam("simpid") String simId,
			@HeaderParam("MCSURL") String MCSURL,
			@HeaderParam("appName") String appName,
			@HeaderParam("serverName") @DefaultValue("") String serverName) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				if (!ServiceValidateUtil.verifyLicenseCSRF(context,
						(String) LicenseUtil.licenseServiceMap
								.get("Sim_Companion"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			try {
				if (null == simId) {
					throw new Exception(
							"Must have a valid simulation id as header param");
				}
			} catch (Exception ex) {
				return Response.status(400).entity(ex.getMessage()).build();
			}
			Map inputArguments = new HashMap();
			inputArguments.put("id", simId);
			inputArguments.put("jsonObjectString",
					readContentWithoutLineSeparator(httpServletRequest));
			// Matches the header-based upload endpoint except that model_key is DownloadModel and
			// the map goes to getDownloadJobModel.
			inputArguments.put("model_key", "DownloadModel");
			inputArguments.put("McsUrl", MCSURL);
			inputArguments.put("appName", appName);
			inputArguments.put("CosServer", serverName);
			return Response.ok(
					SimulationJobWUtil.getDownloadJobModel(context,
							inputArguments)).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Builds a download job model; all parameters are read from the JSON body.
	 */
	@POST
	@Consumes({ "application/ds-json", "application/json" })
	@Path("/downloadJob")
	@Produces("application/xml")
	public Response buildDownloadJob(@Context HttpServletRequest httpServletRequest) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				if (!ServiceValidateUtil.verifyLicenseCSRF(context,
						(String) LicenseUtil.licenseServiceMap
								.get("Sim_Companion"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}
			String requestJSONString = readContentWithoutLineSeparator(httpServletRequest);
			JSONObject jsonObjectPayload = new JSONObject(requestJSONString);

			try {
				if (null == JSONUtil.getString(jsonObjectPayload, "simpid")) {
					throw new Exception(
							"Must have a valid simulation id as header param");
				}
			} catch (Exception ex) {
				return Response.status(400).entity(ex.getMessage()).build();
			}
			Map inputArguments = new HashMap();
			inputArguments.put("id",
					JSONUtil.getString(jsonObjectPayload, "simpid"));
			inputArguments.put("jsonObjectString",
					JSONUtil.getString(jsonObjectPayload, "jobData"));
			// The payload is mapped to the same keys as in the JSON upload variant; only the
			// model_key value and the target method differ.
			inputArguments.put("model_key", "DownloadModel");
			inputArguments.put("McsUrl",
					JSONUtil.getString(jsonObjectPayload, "MCSURL"));
			inputArguments.put("appName",
					JSONUtil.getString(jsonObjectPayload, "appName"));
			inputArguments.put("CosServer",
					JSONUtil.getString(jsonObjectPayload, "serverName"));
			return Response.ok(
					SimulationJobWUtil.getDownloadJobModel(context,
							inputArguments)).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * Reads the stream line by line with the platform default charset and adds "\n" after every
	 * line, the last one included. For example, "a\r\nb" becomes "a\nb\n", and an empty stream
	 * gives "".
	 */
	private String getStringFromInputStream(InputStream is) throws Exception {

		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();

		String line = "";
		br = new BufferedReader(new InputStreamReader(is));
		while ((line = br.readLine()) != null) {
			sb.append(line + "\n");
		}

		return sb.toString();
	}

	/**
	 * Returns false at the first job that is not complete. An exception from isJobComplete, or a
	 * ClassCastException from a non-string element, propagates to deleteJobs, which answers 400.
	 */
	private boolean areJobsValidTObeDeleted(matrix.db.Context context, JSONArray jobIds)
			throws Exception {
		for (int index = 0; index < jobIds.length(); index++) {
			String jobId = (String) jobIds.get(index);
			if (!SimulationJobWUtil.isJobComplete(context, jobId)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The job ID here is a query parameter: GET /jobs/simulationInfo?jobId=j1. JAX-RS prefers the
	 * literal path segment over the {jobId} template, so this request does not reach getJobData. A
	 * missing jobId is passed on as null without a check.
	 */
	@GET
	@Path("/simulationInfo")
	@Produces({ "application/ds-json", "application/json" })
	public Response getJobSimulationInfo(@Context HttpServletRequest httpServletRequest, 
			@QueryParam("jobId") String jobId) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				if (!ServiceValidateUtil.verifyLicense(
						context,
						(String) LicenseUtil.licenseServiceMap
								.get("SimCompanion_PerfStudy_ExpCreation"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			return Response.ok(
					SimulationJobWUtil.getJobSimulationInfo(context, jobId)
							.toString()).build();

		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

	}

	/**
	 * @param request
	 * @return String
	 * @throws IOException
	 * @description Reads the content of the input stream and returns it as a
	 *              single line String for further processing
	 */
	private static String readContentLocal(HttpServletRequest request) throws IOException {
		String content = "";
		StringBuilder sb = new StringBuilder();
		// getContentLength returns -1 when the length is unknown, so such a body is not read and
		// the method returns "".
		if (request.getContentLength() > 0) {
			InputStreamReader isr = new InputStreamReader(
					request.getInputStream());
			BufferedReader br = new BufferedReader(isr);
			String s = br.readLine();
			while (s != null) {
				// Lines are joined with no separator, so "a\nb" becomes "ab".
				sb.append(s);
				s = br.readLine();
			}
			content = sb.toString();
		}
		return content != null ? content : "";
	}

	/**
	 * Builds an execution job from the JSON request body.
	 */
	@POST
	@Path("/buildJob")
	@Produces("application/xml")
	public Response buildJob(@Context HttpServletRequest httpServletRequest) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(httpServletRequest);
				// Uses the CSRF-aware check with a different license key from the header-based
				// buildJob.
				if (!ServiceValidateUtil.verifyLicenseCSRF(context,
						(String) LicenseUtil.licenseServiceMap
								.get("Poweredby3DX_PerfStudy"),
						httpServletRequest)) {
					throw new MatrixException();
				}
			} catch (MatrixException ml) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception ex) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}
			// The whole body goes as one string to the single-argument buildExeJob overload; it is
			// not parsed here, so IsightWUtil checks its content.
			String jsonObjectString = readContentWithoutLineSeparator(httpServletRequest);
			return Response.ok(
					IsightWUtil.buildExeJob(context, jsonObjectString)).build();
		} catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * GET /jobs/{jobId}/inputs authenticates through the two-argument getAuthenticatedContext with
	 * false and checks no license. The job's traces are read through TraceUtil.getJobDetails with
	 * the "input" purpose.
	 */
	@GET
	@Path("/{jobId}/inputs")
	@Consumes("application/json")
	public Response getAllInputs(@Context HttpServletRequest httpServletRequest, 
			@DefaultValue("") @PathParam("jobId") String jobId) {
		matrix.db.Context context = null;
		try {
			try {
				try {
					// Any exception thrown during authentication gives 401 with no further work.
					context = getAuthenticatedContext(httpServletRequest, false);
				} catch (Exception ex) {
					return Response.status(401).entity("forbidden access").build();
				}
			} catch (WebApplicationException wwe) {
				return Response.status(401).entity("Unathorised access").build();
			}
			return Response.ok(TraceUtil.getJobDetails(context, jobId, "input"))
					.build();

		} catch (Exception exception) {
			// Other failures are printed to standard error, and control falls through to the bare
			// 500 after the finally block.
			exception.printStackTrace();
		} finally {
			closeContext(context);
		}
		// Reached only when the try block threw; this 500 response has no body.
		return Response.status(500).build();
	}

	@GET
	@Path("/{jobId}/outputs")
	@Consumes("application/json")
	public Response getAllOutputs(@Context HttpServletRequest httpServletRequest, 
			@DefaultValue("") @PathParam("jobId") String jobId) {
		matrix.db.Context context = null;
		try {
			try {
				try {
					context = getAuthenticatedContext(httpServletRequest, false);
				} catch (Exception ex) {
					return Response.status(401).entity("forbidden access").build();
				}
			} catch (WebApplicationException wwe) {
				return Response.status(401).entity("Unathorised access").build();
			}
			// Same flow as getAllInputs, with the "output" purpose passed to getJobDetails.
			return Response.ok(TraceUtil.getJobDetails(context, jobId, "output"))
					.build();

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			closeContext(context);
		}
		return Response.status(500).build();
	}

	@GET
	@Path("/{jobId}/contents")
	@Consumes("application/json")
	public Response getAllContents(@Context HttpServletRequest httpServletRequest, 
			@DefaultValue("") @PathParam("jobId") String jobId) {
		matrix.db.Context context = null;
		try {
			try {
				try {
					context = getAuthenticatedContext(httpServletRequest, false);
				} catch (Exception ex) {
					return Response.status(401).entity("forbidden access").build();
				}
			} catch (WebApplicationException wwe) {
				return Response.status(401).entity("Unathorised access").build();
			}
			// Passes null instead of a purpose string, so TraceUtil.getJobDetails alone decides
			// which traces to return. This argument is the only difference from the two endpoints
			// above.
			return Response.ok(TraceUtil.getJobDetails(context, jobId, null))
					.build();

		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			closeContext(context);
		}
		return Response.status(500).build();
	}

	/**
	 * Creates an output trace for the given job from the JSON request body.
	 */
	@POST
	@Path("/{jobId}/outputs")
	@Consumes("application/json")
	public Response createTraceForPoweredBy(
			@Context HttpServletRequest httpServletRequest,
			@PathParam("jobId") String jobId) throws Exception {

		// Authentication runs before the try, so a failure there leaves the method as an exception
		// instead of a status code. No context is closed in that case because none was created. No
		// license is checked.
		matrix.db.Context context = getAuthenticatedContext(httpServletRequest);
		try {
			// The model holds exactly one trace built from the body, so getTraceModel(0) selects
			// it. The simulation ID and purpose are read back from the same model, and the last
			// three arguments are null.
			TracesModel tracesModel = generateTracesModelForPoweredBy(context,
					httpServletRequest, jobId);
			return Response.ok(
					TraceUtil.createTrace(context, jobId,
							tracesModel.getSIMULATIONId(),
							tracesModel.getPurpose(),
							tracesModel.getTraceModel(0), null, null, null))
					.build();
		} finally {
			closeContext(context);
		}
	}

	/**
	 * Builds a traces model with a single output trace from the request body.
	 */
	private TracesModel generateTracesModelForPoweredBy(matrix.db.Context context,
			HttpServletRequest httpServletRequest, String jobId)
			throws Exception {
		// For example, the body
		// {"simulationId":"S","objectId":"O","fileName":"f","fileVersion":"1"} becomes
		// {"Traces":[{"ObjectId":"O","Files":[{"fileName":"f","fileVersion":"1"}]}],"CommonInfo":{"purpose":"output","jobId":jobId,"activityId":"S"}}.
		String jsonObjectString = readContentWithoutLineSeparator(httpServletRequest);
		JSONObject jsonObject = new JSONObject(jsonObjectString);
		String simulationId = jsonObject.getString("simulationId");
		String objecteId = jsonObject.getString("objectId");
		// File details are added only when both fileName and fileVersion are present; a body with
		// only one of them yields a trace without Files.
		boolean doesFileDetailsExist = jsonObject.contains("fileName")
				&& jsonObject.contains("fileVersion");
		JSONArray filesJsonArray = null;
		if (doesFileDetailsExist) {
			String fileName = jsonObject.getString("fileName");
			String fileVersion = jsonObject.getString("fileVersion");
			JSONObject jsonObjectFileDetail = new JSONObject();
			jsonObjectFileDetail.put("fileName", fileName);
			jsonObjectFileDetail.put("fileVersion", fileVersion);
			filesJsonArray = new JSONArray();
			filesJsonArray.put(jsonObjectFileDetail);
		}
		JSONObject traceJson = new JSONObject();
		traceJson.put("ObjectId", objecteId);
		if (doesFileDetailsExist) {
			traceJson.put("Files", filesJsonArray);
		}
		JSONArray traceArray = new JSONArray();
		traceArray.put(traceJson);
		JSONObject jsonObjectCommonInfo = new JSONObject();
		// The purpose is always "output", and the body's simulationId becomes the activityId that
		// the created model exposes as the simulation ID.
		jsonObjectCommonInfo.put("purpose", "output");
		jsonObjectCommonInfo.put("jobId", jobId);
		jsonObjectCommonInfo.put("activityId", simulationId);
		JSONObject tracesJson = new JSONObject();
		tracesJson.put("Traces", traceArray);
		tracesJson.put("CommonInfo", jsonObjectCommonInfo);
		// TracesModel is built from the assembled JSON together with the context, and createTrace
		// then reads it.
		TracesModel tracesModel = new TracesModel(context, tracesJson);
		return tracesModel;
	}

	private boolean hasJobDeleteAccess(matrix.db.Context context, JSONArray jobIds)
			throws Exception {
		// Stops at the first job without access, and an empty array gives true. An exception from
		// AccessUtil.hasAccess propagates to deleteJobs and ends in its 500 handler.
		for (int index = 0; index < jobIds.length(); index++) {
			String jobId = (String) jobIds.get(index);
			// access level 2 is the one required for deleting a job
			boolean hasDeleteJobAccess = AccessUtil.hasAccess(context, jobId,
					(short) 2);
			if (!hasDeleteJobAccess)
				return false;
		}
		return true;
	}
}
