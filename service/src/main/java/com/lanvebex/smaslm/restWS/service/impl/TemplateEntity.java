/*
 * Serves template endpoints under /templates: listing templates, reading a template's structure,
 * options and document options, instantiating templates and plays, and importing templates from a
 * server-side path. Every handler gets an authenticated matrix context, then applies its own gate.
 * That gate is a license check, a license plus CSRF check, a cloud check, or nothing. The handler
 * then starts a transaction, delegates to TemplateWUtil or BOImportExportServices, commits, and
 * closes the context in finally. Results go back as JSON strings. Most failures after
 * authentication become a 500 carrying the exception message.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.BOImportExportServices;
import com.lanvebex.smaslm.matrix.server.TemplateWUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

import matrix.util.MatrixException;

/**
 * Service class to display the template list in SMA This service will of type GET
 *
 * Usage : http://<host>:<port>/smaslm/restService/templates?parameters Method: GET
 ** Consumes: application/json
 ** Produces : application/json
 **/

@Path("/templates")
@Produces(MediaType.APPLICATION_XML)
public class TemplateEntity extends SMARestService {

	@GET
	@Produces({"application/ds-json", "application/json"})
	public Response getTemplateList(@Context HttpServletRequest request,@DefaultValue("") @QueryParam("name") String name, @DefaultValue("") @QueryParam("contentType") String contentType ,@DefaultValue("") @QueryParam("simKind") String simKind, @DefaultValue("") @QueryParam("usage") String usage, @DefaultValue("") @QueryParam("templateType") String templateType){
		// A non-empty usage overrides simKind, and the exact value "Adhoc" is lowered. For
		// example, usage=Adhoc with simKind=x gives simKind=adhoc, while usage=Batch passes
		// through unchanged.
		if(usage != null && !usage.isEmpty()){
			simKind = usage;
			if(simKind.equals("Adhoc")){
				simKind = "adhoc";
			}
		}

		// A non-empty templateType replaces contentType with its schema property lookup, so any
		// contentType query value is then ignored.
		if(templateType != null && !templateType.isEmpty())
			contentType = SimulationUtil.getSchemaProperty(templateType);

		matrix.db.Context context = null;
		HashMap programMap = null;
		try{
			try {
				context = getAuthenticatedContext(request);
				// A failed license check is turned into a MatrixException so it lands in the 403
				// branch. Authentication errors of other types reach the 401 branch.
				if(!ServiceValidateUtil.verifyLicense(context,(String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"),request))
					throw new MatrixException();
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				return Response.status(401).entity("Unauthorised Access").build();
			}
			// Only these three keys are passed on, because usage and templateType have already
			// been folded into simKind and contentType.
			programMap = new HashMap();
			programMap.put("name", name);
			programMap.put("contentType", contentType);
			programMap.put("simKind", simKind);
			context.start(true);
			String tempjson = TemplateWUtil.getTemplateList(context, programMap).toString();
			context.commit();
			return Response.ok(tempjson).build();
		}
		catch (Exception e) {
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally{
			closeContext(context);
		}
	}

	@GET
	@Path("/{pid}/structure")
	@Produces({"application/ds-json", "application/json"})
	public Response getContentStructre(@Context HttpServletRequest request, @DefaultValue("") @PathParam( "pid" ) String pid) {
		matrix.db.Context context = null;
		Map programMap = null;
		try{
			try {
				context = getAuthenticatedContext(request);
			}
			catch(IOException e){
				return Response.status(401).build();
			}
			// The empty-id check runs after authentication, so an unauthenticated call gets 401
			// first. No transaction has been started yet.
			if(pid.equals("")){
				return Response.status(400).entity("Invalid Value for usage").build();
			}
			programMap = new HashMap();
			programMap.put("pid", pid);
			context.start(true);
			String tempjson = TemplateWUtil.getContentStructre(context, programMap).toString();
			// The body is serialized before commit. A commit failure turns the reply into a 500.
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

	@GET
	@Path("/{pid}/options")
	@Produces({"application/ds-json", "application/json"})
	public Response getOptions(@Context HttpServletRequest request, @DefaultValue("") @PathParam( "pid" ) String pid) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(request);
				if(!ServiceValidateUtil.verifyLicense(context,(String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"),request))
					throw new MatrixException();
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(IOException e){
				return Response.status(401).build();
			}
			if(pid.equals("")){
				return Response.status(400).entity("Invalid value for Template ID").build();
			}
			context.start(true);
			Response resp = Response.ok(TemplateWUtil.getOptions(context, pid)).build();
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

	@GET
	@Path("/{pid}/docOptions")
	@Produces({"application/ds-json", "application/json"})
	public Response getDocOptions(@Context HttpServletRequest request, @DefaultValue("") @PathParam( "pid" ) String pid ,@DefaultValue("false") @QueryParam( "isInstantiate" ) String isInstantiate) {
		matrix.db.Context context = null;
		try{
			try {
				context = getAuthenticatedContext(request);
			}
			catch(IOException e){
				return Response.status(401).build();
			}
			if(pid.equals("")){
				return Response.status(400).entity("Invalid value for Template ID").build();
			}
			context.start(true);
			// Boolean.parseBoolean gives true only for "true" in any letter case. The default
			// "false", or a value such as "yes", gives false.
			Response resp = Response.ok(TemplateWUtil.getDocOptions(context, pid,Boolean.parseBoolean(isInstantiate))).build();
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

	/*
	/restService/templates/{tempoid}/instantiate?pid  //POST
	*/
	@POST
	@Path("/{tempoid}/instantiate")
	@Produces({"application/ds-json", "application/json"})
	public Response instantiate(@Context HttpServletRequest request,@PathParam("tempoid") String tempoid,@QueryParam("pid") String pid) {
		matrix.db.Context context = null;
		String result = null;
		try {
			try {
				context = getAuthenticatedContext(request);
				// This POST checks the CSRF token together with the license, whereas the GET
				// endpoints check the license alone.
				if(!ServiceValidateUtil.verifyLicenseCSRF(context,(String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"),request))
					throw new MatrixException();
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				return Response.status(401).build();
			}
			// The body is read before the transaction starts. A read failure reaches the generic
			// catch and is wrapped as a 500 SMAWebApplicationException.
			String json = readContent(request);
			context.start(true);
			// pid has no default, so an absent parameter is null and selects the overload without
			// a parent. A request with "pid=" passes an empty string to the overload that takes
			// pid.
			if(pid != null)
				result = TemplateWUtil.instantiate(context, tempoid, pid,json);
			else
				result = TemplateWUtil.instantiate(context, tempoid,json);
			context.commit();
		}
		catch(MatrixException e){
			e.printStackTrace();
			// A MatrixException whose message mentions missing fromconnect access is reported as
			// 403. Every other MatrixException becomes 500.
			if(e.getMessage().contains("No fromconnect access"))
				return Response.status(403).entity(e.getMessage()).build();
			else
				return Response.status(500).entity(e.getMessage()).build();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Status.INTERNAL_SERVER_ERROR,e.getMessage());
		}
		finally{
			closeContext(context);
		}

		// Reached only after a successful commit. finally has already closed the context by then.
		return Response.ok(result).build();
	}

	@POST
	@Path("/{tempoid}/play")
	@Produces({"application/ds-json", "application/json"})
	public Response getTemplatePlay(@Context HttpServletRequest request, @PathParam("tempoid") String tempoid) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(request);
				// The play endpoints use the ExpStudio_PerfStudy license key instead of the CAE
				// adapter key.
				if(!ServiceValidateUtil.verifyLicenseCSRF(context,(String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"),request))
					throw new MatrixException();
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				return Response.status(401).build();
			}
			context.start(true);
			String result = TemplateWUtil.getPlay(context,tempoid);
			context.commit();
			return Response.ok(result).build();
		}
		catch(Exception e){
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally{
			closeContext(context);
		}
	}

	@POST
	@Path("/{playID}/play/instantiate")
	@Produces({"application/ds-json", "application/json"})
	public Response instantiatePlay(@Context HttpServletRequest request, @PathParam("playID") String playID,
			@QueryParam("parentOID") String parentOID) {
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(request);
				if(!ServiceValidateUtil.verifyLicenseCSRF(context,(String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"),request))
					throw new MatrixException();
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				return Response.status(401).build();
			}
			context.start(true);
			// An absent parentOID query parameter is passed on as null.
			String result = TemplateWUtil.instantiatePlay(context,playID,parentOID);
			context.commit();
			return Response.ok(result).build();
		}
		catch(Exception e){
			return Response.status(500).entity(e.getMessage()).build();
		}
		finally{
			closeContext(context);
		}
	}

	@POST
	@Path("/import")
	@Produces("application/ds-json")
	public Response importOOTBTemplate(@Context HttpServletRequest request, @Context HttpHeaders hh){
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(request);
				// Cloud deployments are refused by throwing, and that exception becomes 401 in the
				// generic catch.
				if(SimulationUtil.isCloud(context))
					throw new Exception();
			}
			catch(IOException e){
				e.printStackTrace();
				return Response.status(401).build();
			}
			catch(Exception e){
				e.printStackTrace();
				return Response.status(401).build();
			}
			// This takes the first value of the importFile header. If the header is missing, the
			// lookup yields null, the call fails here, and the outer catch returns 500.
			String importFile = (String)hh.getRequestHeaders().get("importFile").get(0);
			context.start(true);
			// The header value is used as a path on the server, naming either a directory or a
			// file of business objects to import.
			BOImportExportServices.importBOFromDirOrFile(context,importFile);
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
