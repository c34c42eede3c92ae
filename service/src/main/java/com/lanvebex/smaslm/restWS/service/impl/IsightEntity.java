/*
 * Groups REST endpoints under /data that hand ticket, import, export, delete, expression and
 * importer work to IsightWUtil, ImportExportServices and RuleUtil, plus lookups for encrypted
 * credentials and a service URL. Each endpoint first authenticates; most also check CSRF, some
 * together with a license key looked up in LicenseUtil.licenseServiceMap. In those checks a
 * MatrixException means 403 and other failures mean 401. Request bodies are parsed into the jaxb
 * wrappers or read raw, and the single service call runs between ctx.start(true) and ctx.commit().
 * Most later errors are rethrown as SMAWebApplicationException with 500, and every endpoint passes
 * its context to closeContext in finally.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.ImportExportServices;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;
import com.lanvebex.smaslm.matrix.server.RuleUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;
import com.lanvebex.smaslm.restWS.service.jaxb.XmlDeleteRules;
import com.lanvebex.smaslm.restWS.service.jaxb.XmlExportRules;
import com.lanvebex.smaslm.restWS.service.jaxb.XmlImportData;
import com.lanvebex.smaslm.restWS.service.jaxb.XmlImportFiles;
import com.matrixone.apps.domain.DomainObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/data")
@Produces("application/xml")
public class IsightEntity extends SMARestService {

	/**
	 * All five query parameters default to empty strings. Unlike the POST endpoints here, the
	 * license is checked with verifyLicense rather than verifyLicenseCSRF.
	 */
	@GET
	@Produces("application/xml")
	@Path("/ticket")
	public Response getTicket(@Context HttpServletRequest request,
			@DefaultValue("") @QueryParam("oid") String oid,
			@DefaultValue("") @QueryParam("action") String action,
			@DefaultValue("") @QueryParam("fname") String fileName,
			@DefaultValue("") @QueryParam("fformat") String fileFormat,
			@DefaultValue("") @QueryParam("store") String storeName) {

		matrix.db.Context ctx = null;
		Response rs = null;
		try {
			try {
				ctx = getAuthenticatedContext(request);
				// A false result from the license check is turned into a MatrixException so that
				// it takes the 403 branch; any other exception during authentication answers 401.
				if (!ServiceValidateUtil.verifyLicense(ctx,
						(String) LicenseUtil.licenseServiceMap
								.get("ExpStudio_SimCompanion_PerfStudy"),
						request))
					throw new MatrixException();
			} catch (MatrixException me) {
				rs = Response.status(403).entity("Forbidden Access").build();
				return rs;
			} catch (Exception e1) {
				e1.printStackTrace();
				rs = Response.status(401).build();
				return rs;
			}
			
			IsightWUtil isightUtil = new IsightWUtil();
			ctx.start(true);
			rs = Response.ok(
					isightUtil.getTicket(ctx, oid, action, fileName, fileFormat,
							request, storeName)).build();
			ctx.commit();

		} catch (Exception e) {
			// Any failure after authentication, including in getTicket or commit, is answered with
			// 401 rather than 500.
			rs = Response.status(401).build();
		} finally {
			closeContext(ctx);
		}

		// rs is returned only after finally has closed the context, on both the success and the
		// failure path.
		return rs;

	}

	/**
	 * Returns the export content of a simulation object in xml format
	 *
	 * @param request
	 *            :HttpServletRequest
	 * @params simOid : String
	 *         <p>
	 *         return response : Response
	 */
	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/sim/{simOID}/exportContent")
	public Response getExportContentXml(@Context HttpServletRequest request,
			@PathParam("simOID") String simOid,
			@DefaultValue("false") @QueryParam("preview") String preview,
			@DefaultValue("false") @QueryParam("processContent") String processContent) {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(request);
				// The entry log is written only after authentication succeeded, so rejected calls
				// log just the error below.
				_logger.entry("Getting export content from rules");
				if (!ServiceValidateUtil.verifyLicenseCSRF(ctx,
						(String) LicenseUtil.licenseServiceMap
								.get("CAEAdapterPow3Dx_ProComposerNative_ProComposerEnovia_PerfStudy"),
						request))
					throw new MatrixException();
			} catch (MatrixException me) {
				_logger.error("Insufficient accesses for the user: "
						+ ctx.getUser() + " with current role: "
						+ ctx.getRole());
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e1) {
				// ctx is null when authentication itself threw, so the message falls back to the
				// literal word User.
				_logger.error((ctx != null ? ctx.getUser() : "User") + " is not logged in");
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			new IsightWUtil();
			String response;
			XmlExportRules geomRules = null;
			Map objectParams = null;
			Map xmlMapArgs = null;

			// The body is parsed only for a positive Content-Length; an empty body or an unknown
			// length (-1) leaves geomRules and objectParams null, which makes the rules come from
			// RuleUtil below.
			if (request.getContentLength() > 0) {
				// The returned map carries the parsed rules under "rules" and the extra parameters
				// under "objectParameters", cast here to their types.
				xmlMapArgs = XmlExportRules
						.fromXmlWithObjectParameters(request.getInputStream());
				geomRules = (XmlExportRules) xmlMapArgs.get("rules");
				objectParams = (Map) xmlMapArgs
						.get("objectParameters");
			}
			ctx.start(true);
			// This check runs after start because the I18N lookup uses the context; the
			// IllegalArgumentException ends in the 500 path with the localized text as its
			// message.
			if (simOid == null || simOid.isEmpty()) {
				String i18Nstring = SimulationUtil.getI18NString(ctx,
						"Error.ExportServices.GetContent.NoObject");
				_logger.error("Object id passed to this method is null");
				throw new IllegalArgumentException(i18Nstring);
			}

			DomainObject docObj = new DomainObject(simOid);
			// Simulation templates skip rule handling and return UI document info. Any other
			// object uses the rules sent in the request, or, when none were parsed, those RuleUtil
			// returns for the download extension name.
			if (docObj
					.isKindOf(ctx, SimulationConstants.TYPE_SIMULATION_TEMPLATE))
				response = ImportExportServices.getSimActUIDocumentInfo(ctx,
						simOid);
			else {
				List ruleMapList = null;
				if (geomRules != null) {
					ruleMapList = geomRules.getRulesList(ctx, docObj);
				} else {
					ruleMapList = RuleUtil.getAllRulesByExtName(ctx, docObj,
							"com.lanvebex.sma.adapter.Download");
				}
				// preview goes through Boolean.parseBoolean, so only "true" in any letter case
				// turns it on; for example "yes" or "1" count as false.
				response = ImportExportServices.getExportDocuments_DOWNLOAD(ctx,
						docObj, Boolean.parseBoolean(preview), ruleMapList,
						objectParams);
			}

			Response rs = Response.ok(response).build();
			ctx.commit();
			_logger.exit("Exiting succesfully");
			return rs;
		} catch (Exception e) {
			_logger.catching(e);
			_logger.exit("Method failed with exception message: "
					+ e.getMessage());

			e.printStackTrace();
			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}
	}

	

	/**
	 * Returns the import processed output in String format
	 * 
	 * @param request
	 *            : HttpServletRequest
	 * @params simOid: String, preview: String, processContent: String
	 * @return Response wrapping the import document info
	 */
	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/sim/{simOID}/importContent")
	public Response getImportContentXml(@Context HttpServletRequest request,
			@PathParam("simOID") String simOid,
			@DefaultValue("false") @QueryParam("preview") String preview,
			@DefaultValue("false") @QueryParam("processContent") String processContent) {

		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(request);
				_logger.entry("Getting import content from rules");
				if (!ServiceValidateUtil.verifyLicenseCSRF(ctx,
						(String) LicenseUtil.licenseServiceMap
								.get("CAEAdapterPow3Dx_ProComposerNative_ProComposerEnovia_PerfStudy"),
						request))
					throw new MatrixException();
			} catch (MatrixException me) {
				_logger.error("Insufficient accesses for the user: "
						+ ctx.getUser() + " with current role: "
						+ ctx.getRole());
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e1) {
				_logger.error((ctx != null ? ctx.getUser() : "User") + " is not logged in");
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			IsightWUtil isightUtil = new IsightWUtil();
			List ruleMapList = null;
			String xmlContent = "";
			Response rs = null;
			XmlImportData importData = null;
			Map objectParams = null;
			Map xmlMapArgs = null;
			// With a positive Content-Length, the map's ImportData entry supplies the rule list
			// and the files as one string, and objectParameters supplies the extra map. Without a
			// body, ruleMapList stays null and xmlContent keeps its initial value.
			if (request.getContentLength() > 0) {
				xmlMapArgs = XmlImportData
						.fromXmlWithObjectParameters(request.getInputStream());
				importData = (XmlImportData) xmlMapArgs.get("ImportData");
				objectParams = (Map) xmlMapArgs
						.get("objectParameters");
			}
			if (importData != null) {
				ruleMapList = importData.getRuleMapList();
				xmlContent = importData.getFilesAsString();
			}

			ctx.start(true);
			// preview and processContent are passed on as raw strings; both default to "false"
			// when absent.
			rs = Response.ok(
					isightUtil.getImportDocumentInfo(ctx, simOid, ruleMapList,
							xmlContent, preview, processContent, objectParams))
					.build();
			ctx.commit();
			_logger.exit("Exiting succesfully");
			return rs;
		} catch (Exception e) {
			_logger.catching(e);
			_logger.exit("Method failed with exception message: "
					+ e.getMessage());

			e.printStackTrace();

			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * Returns the manual import processed output in String format
	 * 
	 * @param request
	 *            : HttpServletRequest
	 * @params simOid: String, preview: String
	 * @return Response wrapping the import document info
	 */
	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/sim/{simOID}/manualImport")
	public Response getManualImportContentXml(
			@Context HttpServletRequest request,
			@PathParam("simOID") String simOid,
			@DefaultValue("false") @QueryParam("preview") String preview) {

		matrix.db.Context ctx = null;
		try {

			try {
				ctx = getAuthenticatedContext(request);
				// No license is checked here; a MatrixException from authentication or the CSRF
				// check answers 403, anything else 401.
				ServiceValidateUtil.verifyCSRF(ctx, request);
			} catch (MatrixException me) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e1) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			IsightWUtil isightUtil = new IsightWUtil();
			List ruleMapList = null;
			String xmlContent = "";
			Response rs = null;
			XmlImportData importData = null;
			XmlImportFiles xmlImportFiles = null;

			// preview decides the body format. Exactly "manual" parses XmlImportFiles and later
			// reserializes it with toXml as the content, leaving ruleMapList null. Any other
			// value, such as the default "false", parses XmlImportData for both rules and files.
			if (request.getContentLength() > 0) {
				if ("manual".equals(preview)) {
					xmlImportFiles = (XmlImportFiles) XmlImportFiles
							.fromXml(request.getInputStream());
				} else {
					importData = (XmlImportData) XmlImportData
							.fromXml(request.getInputStream());
				}

			}
			if (importData != null) {
				ruleMapList = importData.getRuleMapList();
				xmlContent = importData.getFilesAsString();
			}
			if (xmlImportFiles != null && "manual".equals(preview)) {
				xmlContent = xmlImportFiles.toXml();
			}
			ctx.start(true);
			// This overload of getImportDocumentInfo takes the request itself in place of
			// processContent and objectParams.
			rs = Response.ok(
					isightUtil.getImportDocumentInfo(ctx, simOid, ruleMapList,
							xmlContent, preview, request)).build();
			ctx.commit();
			return rs;
		} catch (Exception e) {
			e.printStackTrace();

			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}
	}

	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/importTicket")
	public Response getImportTicket(@Context HttpServletRequest request) {

		matrix.db.Context ctx = null;
		try {

			try {
				ctx = getAuthenticatedContext(request);
				// Only authentication and CSRF are checked before the request is handed unread to
				// getImportTicket.
				ServiceValidateUtil.verifyCSRF(ctx, request);
			} catch (MatrixException me) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e1) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			IsightWUtil isightUtil = new IsightWUtil();
			ctx.start(true);
			Response rs = Response.ok(
					isightUtil.getImportTicket(ctx, request)).build();
			ctx.commit();
			return rs;

		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}
	}

	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/importReceipt")
	public Response processImportReceipt(@Context HttpServletRequest request,
			@DefaultValue("") @QueryParam("docId") String docId,
			@DefaultValue("") @QueryParam("fileName") String fileName) {
		matrix.db.Context ctx = null;
		try {

			try {
				ctx = getAuthenticatedContext(request);
				// docId and fileName default to empty strings; the same license key as the export
				// and import endpoints is required together with the CSRF check.
				if (!ServiceValidateUtil.verifyLicenseCSRF(ctx,
						(String) LicenseUtil.licenseServiceMap
								.get("CAEAdapterPow3Dx_ProComposerNative_ProComposerEnovia_PerfStudy"),
						request))
					throw new MatrixException();
			} catch (MatrixException me) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e1) {

				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			IsightWUtil isightUtil = new IsightWUtil();
			ctx.start(true);
			Response rs = Response.ok(
					isightUtil.processImportReceipt(ctx, request, docId,
							fileName)).build();
			ctx.commit();
			return rs;

		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}
	}

	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/sim/{simOID}/deleteContent")
	public Response getDeleteContentXml(@Context HttpServletRequest request,
			@PathParam("simOID") String simOid) {

		matrix.db.Context ctx = null;
		try {

			try {
				ctx = getAuthenticatedContext(request);
				ServiceValidateUtil.verifyCSRF(ctx, request);
			} catch (MatrixException me) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e1) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}

			IsightWUtil isightUtil = new IsightWUtil();
			Response rs = null;
			List ruleMapList = null;
			XmlDeleteRules deleteRules = null;
			
			// Without a positive Content-Length, deleteRules stays null and processDeleteRules
			// receives a null rule list.
			if (request.getContentLength() > 0) {
				deleteRules = (XmlDeleteRules) XmlDeleteRules.fromXml(request.getInputStream());
			}
			if (deleteRules != null)
				ruleMapList = deleteRules.getRuleMapList();
			
			ctx.start(true);
			rs = Response.ok(
					isightUtil.processDeleteRules(ctx, simOid, ruleMapList))
					.build();
			ctx.commit();
			return rs;

		} catch (Exception e) {
			e.printStackTrace();

			throw new SMAWebApplicationException(e,
					Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
		} finally {
			closeContext(ctx);
		}

	}
	@POST
	@Produces("text/plain")
	@Consumes("application/xml")
	@Path("/getEncryptedCreds")
	public Response getEncryptedCredentials(@Context HttpServletRequest request,
			@PathParam("simOID") String simOid) {

		matrix.db.Context ctx = null;
		try {

			try {
				ctx = getAuthenticatedContext(request);
				// This endpoint requires a different license key from the import and export
				// endpoints.
				if (!ServiceValidateUtil.verifyLicenseCSRF(ctx,
						(String) LicenseUtil.licenseServiceMap
								.get("SimCompanion_PerfStudy_Poweredby3DX_ExpCreation"),
						request))
					throw new MatrixException();
			} catch (MatrixException me) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (Exception e1) {
				return Response.status(401).entity("Unauthorised Access")
						.build();
			}
			Response rs = null;

			// The body stream is handed directly to getEncryptedCreds, and an empty body answers
			// 500 with a fixed message about the public key. No transaction is started here, and
			// failures come back as a 500 response rather than being thrown.
			if (request.getContentLength() > 0) {
				rs = Response.ok(
						IsightWUtil.getEncryptedCreds(ctx,
								request.getInputStream())).build();
			}else{
				return Response.status(500).entity("Public Key is missing").build();
			}

		return rs;

	}catch (Exception e) {

		return Response
				.status(Response.Status.INTERNAL_SERVER_ERROR)
				.entity(e.getMessage()).build();
	} finally {
		closeContext(ctx);
	}

	}
	

	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/{simOID}/expression")
	public Response processExpressions(@Context HttpServletRequest request,
			@PathParam("simOID") String simOid) {

		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(request);

				ServiceValidateUtil.verifyCSRF(ctx, request);
			} catch (MatrixException me) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (WebApplicationException wae) {
				wae.printStackTrace();
				Response rs = Response.status(401).build();

				return rs;
			} catch (Exception e1) {
				e1.printStackTrace();
				Response rs = Response.status(401).build();
				return rs;
			}
			Response rs = null;
			IsightWUtil isightUtil = new IsightWUtil();
			

			// A body is required: without a positive Content-Length the answer is 400 and no
			// transaction is started. Otherwise the body is read whole into a string as the
			// argument to evaluateExpression, after start.
			if (request.getContentLength() > 0) {
				ctx.start(true);
				rs = Response.ok(
						isightUtil.evaluateExpression(ctx, simOid,
								getXMLStringFromInputStream(request.getInputStream()))).build();
				ctx.commit();
			}else{
				return Response.status(400).entity("Invalid request").build();
			}

		return rs;

	}catch (Exception e) {
		e.printStackTrace();
		throw new SMAWebApplicationException(e,
				Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
	} finally {
		closeContext(ctx);
	}

	}
	
	/**
	 * Same flow as processExpressions, except that the body goes to evaluateImporters.
	 */
	@POST
	@Produces("application/xml")
	@Consumes("application/xml")
	@Path("/{simOID}/importers")
	public Response processImporters(@Context HttpServletRequest request,
			@PathParam("simOID") String simOid) {

		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(request);

				ServiceValidateUtil.verifyCSRF(ctx, request);
			} catch (MatrixException me) {
				return Response.status(403).entity("Forbidden Access").build();
			} catch (WebApplicationException wae) {
				wae.printStackTrace();
				Response rs = Response.status(401).build();

				return rs;
			} catch (Exception e1) {
				e1.printStackTrace();
				Response rs = Response.status(401).build();
				return rs;
			}
			Response rs = null;
			IsightWUtil isightUtil = new IsightWUtil();
			

			// As in processExpressions, a missing body gives 400 before any transaction starts.
			if (request.getContentLength() > 0) {
				ctx.start(true);
				rs = Response.ok(
						isightUtil.evaluateImporters(ctx, simOid,
								getXMLStringFromInputStream(request.getInputStream()))).build();
				ctx.commit();
			}else{
				return Response.status(400).entity("Invalid request").build();
			}

		return rs;

	}catch (Exception e) {
		e.printStackTrace();
		throw new SMAWebApplicationException(e,
				Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
	} finally {
		closeContext(ctx);
	}

	}
	@GET
	@Produces("application/json")
	@Path("/seeurl")
	public Response getSEEURL(@Context HttpServletRequest request) {

		matrix.db.Context ctx = null;
		try {
			try {
				// Uses the two-argument authentication overload with false, and skips CSRF and
				// license checks.
				ctx = super.getAuthenticatedContext(request, false);
			} catch (WebApplicationException wae) {
				wae.printStackTrace();
				Response rs = Response.status(401).build();
				return rs;
			} catch (Exception e1) {
				e1.printStackTrace();
				Response rs = Response.status(401).build();
				return rs;
			}
			String seeURL="";
			// The configured value is wrapped as a one-field JSON object, for example
			// {"url":"<value>"}, without starting a transaction.
			seeURL = SimulationUtil.getProperty(ctx, "SEE.WebService.url");
			JSONObject obj = new JSONObject(); 
			obj.put("url", seeURL);
			return Response.ok(obj.toString()).build();

		} catch (MatrixException me) {
			return Response.status(500).entity("Unable to build JSON").build();
		} finally {
			closeContext(ctx);
		}
	}
	
	/**
	 * Reads the stream line by line with the platform default charset and ends every line, the
	 * last included, with \n. For example, a body a\r\nb becomes a\nb\n.
	 */
	private String getXMLStringFromInputStream(InputStream inputStream) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				inputStream));
		String line = "";
		StringBuilder builder = new StringBuilder();
		while ((line = reader.readLine()) != null) {
			builder.append(line).append("\n");
		}
		return builder.toString();

	}
}
