/*
 * Exposes simulation operations as JAX-RS endpoints under /simulations. Each endpoint
 * authenticates the caller, and most also check a license, with a CSRF-aware variant on most
 * writes. Each then starts a database transaction, delegates the work to a utility or service
 * class and wraps the result in a Response. No instance state is shared: every request builds its
 * own context, starts it with ctx.start(true), commits only after the delegate returns, and closes
 * it in a finally block on every path. Nested try blocks translate failures to status codes: a
 * license refusal to 403, an authentication problem to 401, some delegate errors to 400, and the
 * rest to 500 or to a thrown SMAWebApplicationException. Request bodies are read with readContent
 * or getXMLStringFromInputStream, and getHeaderMapFromHeader flattens request headers for
 * delegates that need them.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.ImpactUtil;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;
import com.lanvebex.smaslm.matrix.server.SimulationServices;
import com.lanvebex.smaslm.matrix.server.SimulationTool;
import com.lanvebex.smaslm.matrix.server.SimulationWUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.servlet.Framework;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import matrix.db.JPO;
import matrix.util.MatrixException;

/**
 * 
 * This JAX-RS resource provides the HTTP REST API for CRUD operations on
 * a Simulation object. Allows methods such as GET,POST,DELETE and PUT 
 * on a Simulation object.
 * 
 */

@Path("/simulations")
@Produces("application/xml")
public class SimulationEntity extends SMARestService {

	/**
	 * API to get the details of a simulation.
	 * Sample URI:simulations/<simulationID>/
	 * @param simulationID ID of the simulation
	 * @return JSON Object containing details of the simulation
	 */
	@GET
	@Path("/{simId}")
	@Produces({ "application/ds-json", "application/json", "application/xml" })
	public Response getSimulation(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("simId") String simulationID,
			@DefaultValue("") @QueryParam("fetchIsightAdapterInfo") String fetchIsightAdapterInfo){

		// GET /{simId} is also declared by getSimWorkingDirectory with text/plain, so JAX-RS
		// matches the Accept header against the two @Produces lists and sends JSON or XML requests
		// here. The context is declared outside the try blocks so the finally clause can close it
		// on every path; it is still null when authentication throws, and closeContext then
		// receives null.
		matrix.db.Context ctx = null;
		Response response = null;
		try {
			try {
				// The catch order decides the status. Any MatrixException gives 403: the one
				// thrown below when the license check returns false, or one raised by
				// getAuthenticatedContext or verifyLicense themselves. Every other exception
				// during authentication gives 401 with the text "Unauthorised Access".
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_SimCompanion_PerfStudy_CAEAdapterPow3Dx"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception exp) {
				return 	Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
			}
			// Only a MatrixException from the lookup becomes 400 with its message. Any other
			// exception escapes this inner block and reaches the outer handler as 500.
			try{
				// The transaction is started only after authentication succeeds. Commit runs only
				// when getSimulation returns normally, so a throw skips it and leaves the open
				// context to closeContext in the finally block.
				ctx.start(true);    	
				// fetchIsightAdapterInfo is passed through as raw text, empty when the query
				// parameter is absent, and the returned object becomes the body through toString.
				String result = IsightWUtil.getSimulation(ctx, simulationID,fetchIsightAdapterInfo).toString();
				ctx.commit();          
				response = Response.ok(result).build();	
			}catch(MatrixException me){
				return 	Response.status(Response.Status.BAD_REQUEST).entity(me.getMessage()).build();
			}

		}catch(Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
		// Reached only when the inner try stored a response, because every failure path returns
		// earlier.
		return response;
	}

	/**
	 * Save Simulation's input and output parameters to PLM.
	 * The parameters are read from the request body.
	 * @param req
	 * @param simulationID
	 * @return
	 */
	@PUT
	@Path("/{simID}")
	@Produces({ "application/ds-json", "application/json", "application/xml" })
	public Response saveSimulation(@Context HttpServletRequest req,
			@DefaultValue("")@PathParam("simID") String simulationID) {
		// PUT /{simID} has the same one-segment shape as setSimWorkingDirectory's PUT /{simId},
		// which produces text/plain, so JAX-RS uses the Accept header to choose: JSON or XML
		// requests come here.
		matrix.db.Context ctx = null;
		Response response = null;
		try{
			try {
				ctx = getAuthenticatedContext(req);
				// verifyLicenseCSRF is used rather than verifyLicense, as in most endpoints that
				// change data. A false result is turned into 403 by throwing MatrixException into
				// the catch below.
				if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_SimCompanion_PerfStudy"), req))
					throw new MatrixException();
			}  catch (MatrixException m){
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception e1) {
				// Any other authentication failure prints the stack trace and returns 401 with no
				// body.
				e1.printStackTrace();
				return 	Response.status(Response.Status.UNAUTHORIZED).build();
			} 
			try{
				// The body is read before the ID is checked, so it has already been consumed when
				// an empty ID is then rejected.
				String jsonObjectString = readContent(req);
				// An empty path ID throws a plain Exception carrying a localized message. It is
				// not a MatrixException, so it skips the 400 handler and reaches the outer handler
				// as 500 with that message.
				if((null == simulationID || "".equals(simulationID))){
					throw new Exception(SimulationUtil.getI18NString(ctx, "err.api.objectIdIsNull"));
				}
				// The delegate receives the raw JSON body and the object ID under the keys
				// jsonObjectString and objectId. The JSON is not parsed or checked here.
				Map<String, String> inputMap = new HashMap<String, String>();
				inputMap.put("jsonObjectString", jsonObjectString);
				inputMap.put("objectId", simulationID);
				ctx.start(true);
				String result = SimulationWUtil.saveSimulation(ctx, inputMap);
				ctx.commit();
				response = Response.ok(result).build();
			}catch(MatrixException me){
				return 	Response.status(Response.Status.BAD_REQUEST).entity(me.getMessage()).build();
			}
		} catch (Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		} finally {	
			closeContext(ctx);
		}
		return response;

	}

	/**
	 * API to get the content of a simulation.
	 * Sample URI-> /simulations/content
	 * @param req
	 * @param pid ObjectId of a simulation
	 * @return the content of the simulation
	 */
	@Path("/content")
	@GET
	@Produces({ "application/ds-json", "application/json" })
	public Response getContent(@Context HttpServletRequest req, 
			@DefaultValue("") @QueryParam("pid") String pid) {
		matrix.db.Context ctx = null;
		try {
			try{
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_SimCompanion_PerfStudy_CAEAdapterPow3Dx"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception exp) {
				exp.printStackTrace();
				return 	Response.status(Response.Status.UNAUTHORIZED).build();
			}

			// The map is created as HashMap<String,String> but held as Map<?, ?>, so the put needs
			// a cast back. pid defaults to an empty string and is forwarded without any check.
			Map<?, ?> requestMap = new HashMap<String, String>();
			((HashMap<String, String>) requestMap).put("pid", pid);
			// This method has no separate 400 handler: any exception from getContent,
			// MatrixException included, becomes 500 with its message.
			ctx.start(true);
			Response response = Response.ok(SimulationWUtil.getContent(ctx, requestMap).toString()).build();
			ctx.commit();
			return response;
		}catch(Exception exp){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
	}

	/**
	 * API to get the content of a simulation as XML.
	 * Sample URI-> /simulations/contentXML
	 * @param req
	 * @param pid ObjectId of a simulation
	 * @param expandLevel Level up to which the content is expanded
	 * @return XML describing the content of the simulation
	 */
	@GET
	@Path("/contentXML")
	@Produces("application/xml")
	public Response getContentXML(
			@Context HttpServletRequest req, 
			@DefaultValue("") @QueryParam("pid") String pid,
			@DefaultValue("0") @QueryParam("expandLevel") String expandLevel) {
		matrix.db.Context ctx = null;
		try {
			try{
				ctx = getAuthenticatedContext(req);
				// This endpoint checks the CAE_Adapter_Pow3Dx license, a different key from the
				// one used by the JSON content endpoint above.
				if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception exp) {
				exp.printStackTrace();
				return 	Response.status(Response.Status.UNAUTHORIZED).build();
			}
			// expandLevel stays a string, "0" when the query parameter is absent. Any
			// interpretation of its value is left to getContentXML.
			Map<?, ?> requestMap = new HashMap<String, String>();
			((HashMap<String, String>) requestMap).put("pid", pid);
			((HashMap<String, String>) requestMap).put("expandLevel", expandLevel);
			ctx.start(true);
			Response response = Response.ok(SimulationWUtil.getContentXML(ctx, requestMap)).build();
			ctx.commit();
			return response;
		}catch(Exception exp){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
	}

	/**
	 * API to create a Simulation Document with Output generated and associate 
	 * it to the Simulation object
	 * Sample URI-> simulations/content
	 * @param name Title of the document
	 * @param pid Object Id of the parent object
	 * @return Object ID of the Simulation document created.
	 */
	@POST
	@Path("/content")
	@Consumes("*/*")
	@Produces({ "application/ds-json", "application/json", "application/xml" })
	public Response createSimulationDocumentVersioned(@Context HttpServletRequest req, 
			@Context HttpServletResponse res,
			@DefaultValue("") @QueryParam("pid") String pid, 
			@DefaultValue("") @QueryParam("name") String name) {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception exp) {
				return 	Response.status(Response.Status.UNAUTHORIZED).build();
			}
			// The client-side URL is derived from the request and response before the transaction
			// opens. It is sent with the parent ID and document title under the keys mcsurl, oid
			// and documentTitle.
			String mcsurl = Framework.getFullClientSideURL(req, res, "");
			Map<String, String> requestMap = new HashMap<String, String>();
			((HashMap<String, String>) requestMap).put("mcsurl", mcsurl);
			((HashMap<String, String>) requestMap).put("oid", pid);
			((HashMap<String, String>) requestMap).put("documentTitle", name);
			ctx.start(true);
			// The container access check runs inside the started transaction. A refusal returns
			// 403 with no body and skips commit; the finally block still closes the context.
			if (!SimulationWUtil.checkContainerAccess(ctx, requestMap)) {
				return Response.status(Response.Status.FORBIDDEN).build();
			}
			Response response = Response.ok(SimulationWUtil.createAndInitiateCheckin(ctx, requestMap, req)).build();
			ctx.commit();
			return response;
		}catch(Exception exp){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
	}

	/**
	 * API to delete objects owned by a Simulation.
	 * The objects to delete are described by the JSON request body.
	 * Sample URI -> simulations/content/owned
	 * @param delRules whether rules are deleted as well
	 * @return
	 */

	@Path("/content/owned")
	@DELETE
	@Consumes({ "application/ds-json", "application/json", "text/plain" })
	@Produces("text/plain")
	public Response deleteBO(@Context HttpServletRequest req,
			@DefaultValue("false") @QueryParam("delRules") String delRules) {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"), req))
					throw new MatrixException();
			}  catch (MatrixException m){
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception e1) {
				return 	Response.status(Response.Status.UNAUTHORIZED).build();
			}

			// The JSON body naming the objects is read once. The same text is then used for both
			// the access check and the deletion, so what was checked is exactly what is deleted.
			String jsonString = readContent(req);
			ctx.start(true);
			// A failed access check returns 403 before anything is deleted and without a commit.
			if (!SimulationWUtil.checkdeleteAccess(ctx, jsonString)) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} else {
				// delRules goes through Boolean.parseBoolean, so only "true" in any letter case
				// enables rule deletion. The default "false", and values such as "yes" or "1", all
				// pass false.
				Response response = Response.ok(SimulationWUtil.deleteBO(ctx, jsonString, Boolean.parseBoolean(delRules))).build();
				ctx.commit();
				return response;
			}
		} catch(Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e
					.getMessage()).build();
		} finally {
			closeContext(ctx);
		}
	}

	/**
	 * 
	 * Method to generate XML script for a process from the inputs selected
	 * Sample URI -> simulations/edit/file
	 * @param req
	 * @return an XML script to configure the process to run a simulation
	 */
	@Path("/edit/file")
	@POST
	@Produces({ "application/ds-json", "application/json", "application/xml" })
	public Response getEditFileEXML(@Context HttpServletRequest req) {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"), req))
					throw new MatrixException();
			}  catch (MatrixException m){
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception e1) {
				return 	Response.status(Response.Status.UNAUTHORIZED).build();
			}
			// The whole request body is forwarded under jsonObjectString. It is the only input
			// generateEditFileEXML receives from this endpoint.
			Map<String, String> requestMap = new HashMap<String, String>();
			((HashMap<String, String>) requestMap).put("jsonObjectString", readContent(req));
			ctx.start(true);

			Response response = Response.ok(SimulationTool
					.generateEditFileEXML(ctx, requestMap)).build();
			ctx.commit();
			return response;
		} catch(Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e
					.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
	}

	/**
	 * This method references a content object in a simulation, or removes the reference 
	 * when the operation is "delete".
	 *  Sample URI -> simulations/<parent_oid>/referencedContent?contentId=<contentId>
	 * @param pid Object Id of the simulation
	 * @param contentId Object Id of the content
	 * @param folderId Object Id of the folder
	 * @param operation empty to add the reference, "delete" to remove it
	 * @return the result of the operation
	 */
	@POST
	@Path("/{pid}/referencedContent")
	@Consumes({ "application/ds-json", "application/json", "application/xml", "text/plain" })
	@Produces({ "application/ds-json", "application/json", "application/xml" })
	public Response editReferencedContent(@Context HttpServletRequest req,@DefaultValue("") @PathParam("pid") String pid,
			@DefaultValue("") @QueryParam("contentId") String contentId,
			@DefaultValue("") @QueryParam("folderId") String folderId,
			@DefaultValue("") @QueryParam("operation") String operation){
		matrix.db.Context ctx = null;

		try {
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception exp) {
				exp.printStackTrace();
				return 	Response.status(Response.Status.UNAUTHORIZED).build();
			}

			readContent(req);
			// simId, contentId and folderId are passed as given; empty values, which are the
			// defaults, are not rejected here.
			HashMap<String,String> map = new HashMap<>();
			map.put("simId", pid);
			map.put("contentId", contentId);
			map.put("folderId", folderId);

			// operation selects the action: an empty value adds the reference, and "delete" in any
			// letter case removes it. Any other value skips both branches and falls through to the
			// generic error after the try block.
			if(operation.equals("")){
				// Within each branch only a MatrixException becomes 400. Other exceptions reach
				// the outer handler as 500.
				try {
					ctx.start(true);
					Response response = Response.ok(SimulationWUtil.addReferencedContent(ctx, map)).build();
					ctx.commit();
					return response;
				}catch(MatrixException me){
					return Response.status(Response.Status.BAD_REQUEST).entity(me.getMessage()).build();
				}
			}
			else if(operation.equalsIgnoreCase("delete")){
				try {
					ctx.start(true);
					Response response = Response.ok(SimulationWUtil.disconnectReferencedContent(ctx, map)).build();
					ctx.commit();
					return response;
				}catch(MatrixException me){
					return Response.status(Response.Status.BAD_REQUEST).entity(me.getMessage()).build();
				}
			}
		} catch(Exception exp) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
		}finally {	
			closeContext(ctx);
		}
		// Reached only when operation matched neither branch. By then the finally block has
		// already closed the context.
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity("Unknown error occured. Could not unreference content").build();
	}

	/**
	 * API to get the list of all Simulations of a user in a JSON format or a list of Simulation IDs 
	 * from all the Simulation objects.
	 * Sample URI-> /simulations
	 * 
	 * @param req
	 * @param res
	 * @param fields
	 * @param sort
	 * @param ownedSimulations
	 * @param beforeDateBoolean
	 * @param afterDateBoolean
	 * @param imageSize
	 * @param range
	 * @return a list of all the simulation IDs
	 * @return a JSON containing simulation Details of a user
	 */
	@GET
	@Produces({ "application/ds-json", "application/json" })
	public Response getSimulationList(@Context HttpServletRequest req, @Context HttpServletResponse res,
			@DefaultValue("") @QueryParam("fields") String fields,
			@DefaultValue("") @QueryParam("sort") String sort,
			@DefaultValue("false") @QueryParam("ownedSimulations") String ownedSimulations,
			@DefaultValue("")@QueryParam("before") String beforeDateBoolean,
			@DefaultValue("") @QueryParam("after") String afterDateBoolean, 
			@DefaultValue("Small")@QueryParam("imagesize") String imageSize,
			@DefaultValue("")@QueryParam("range") String range)
	{
		matrix.db.Context ctx = null;

		try {
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("Perf_Study"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception e) {
				return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
			}

			// Both date filters are parsed with the deprecated Date(String) constructor and
			// re-emitted as MM/dd/yyyy. Text it cannot parse throws IllegalArgumentException,
			// which the outer handler reports as 500. That parsing runs before the fields and sort
			// checks, so a bad date wins over a bad field value. An absent filter stays an empty
			// string.
			SimpleDateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
			String beforeDateString ="";
			String afterDateString ="";
			if(!"".equals(afterDateBoolean)){
				afterDateString = formatter.format(new java.util.Date(afterDateBoolean));
			}
			if(!"".equals(beforeDateBoolean)){
				beforeDateString = formatter.format(new java.util.Date(beforeDateBoolean));

			}
			// fields accepts only an empty value or "id", and sort accepts only an empty value or
			// "lastModified". Anything else returns 400 before a transaction is started.
			if(!fields.equals("") && !fields.equals("id"))
				return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Value for fields").build();

			if(!(sort.equals("")) && !sort.equals("lastModified")) {
				return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Value for sort").build();
			} 

			// range and image-size are packed into a separate header-style map, with image-size
			// defaulting to "Small". range is also copied to the top level of inputMap, but only
			// when it is non-empty.
			HashMap<String,String> reqHeadersMap = new HashMap<>();
			reqHeadersMap.put("range", range);
			reqHeadersMap.put("image-size", imageSize);
			HashMap<String, Object> inputMap = new HashMap<String, Object>();
			if(range!=null && !range.equals(""))
				inputMap.put("range", range);
			inputMap.put("beforeDateString", beforeDateString);
			inputMap.put("afterDateString", afterDateString);
			if(!sort.equals("") && !sort.equals(""))
				inputMap.put("sort", sort);
			// ownedSimulations is stored as a Boolean, false unless the text is "true" in any
			// letter case.
			inputMap.put("ownedSimulations", Boolean.parseBoolean(ownedSimulations));
			if(!reqHeadersMap.equals("") && !reqHeadersMap.equals("")){
				inputMap.put("reqHeadersMap", reqHeadersMap);
			}

			// Validation above leaves fields either empty or "id". An empty value asks for full
			// simulation details, and "id" asks getSimulationIds for identifiers only.
			if(fields.equals("") || fields==null) {
				ctx.start(true);
				Response response = Response.ok(SimulationWUtil.getSimulationList(ctx, inputMap).toString()).build();
				ctx.commit();
				return response;
			} else {
				ctx.start(true);
				Response response = Response.ok(SimulationWUtil.getSimulationIds(ctx, inputMap).toString()).build();
				ctx.commit();
				return response;
			}
		}catch(Exception exp){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
		}finally{
			closeContext(ctx);
		}


	}



	/**
	  * API to get the Simulation objects whose IDs are given in the request body
	  * in a JSON format.
	  * Sample URI->/simulations/filter
	  * 
	  * @param req
	  * @return a JSON containing the requested Simulation objects
	  */
	 @POST
	 @Path("/filter")
	 @Produces({ "application/ds-json", "application/json", "application/xml" })
	 public Response getSimulationsBasedOnIds(@Context HttpServletRequest req, @Context HttpServletResponse res, @Context HttpHeaders headers) {
	  matrix.db.Context ctx = null;
	  try{
	   try {
	    ctx = getAuthenticatedContext(req);
	    if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"), req))
	     throw new MatrixException();
	   } catch (MatrixException m) {
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   } catch (Exception exp) {
	    return  Response.status(Response.Status.UNAUTHORIZED).build();
	   }

	   // The request body, holding the object IDs as JSON text, is forwarded unparsed under
	   // jsonObjectString.
	   String objectIdsJson = readContent(req);
	   JSONArray response = null;
	   Map<String,Object> requestMap = new HashMap<String,Object>();
	   requestMap.put("jsonObjectString", objectIdsJson);

	   // getHeaderMapFromHeader supplies the first value of every request header plus the
	   // client-side URL under mcsurl, and these travel to the delegate under reqHeadersMap.
	   HashMap reqHeadersMap = getHeaderMapFromHeader(headers,req,res);

	   if(!reqHeadersMap.equals("") && !reqHeadersMap.equals("")){
	    requestMap.put("reqHeadersMap", reqHeadersMap);
	   }

	   ctx.start(true);
	   // The result is a JSONArray, which is serialized with toString only after the transaction
	   // is committed.
	   response = SimulationWUtil.getSimulationsFromIds(ctx, requestMap);
	   ctx.commit();
	   return Response.ok(response.toString()).build();

	  }catch(Exception exp){
	   return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
	  }finally{
		  closeContext(ctx);
	  }
	 }


	 /**
	  * API to get the jobs associated to a Simulation object.
	  *  Sample URI - > /simulations/<simulationId>/jobs
	  * @param req
	  * @param simulationId ID of the simulation
	  * @param owner "Owned" restricts the list to the jobs owned by the user
	  * @return a list of the jobs of the Simulation object
	  */
	 @GET
	 @Path("/{simId}/jobs")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getJobsList(@Context HttpServletRequest req,
	   @DefaultValue("") @PathParam("simId") String simulationId,
	   @DefaultValue("*") @QueryParam("owner") String owner) {
	  matrix.db.Context ctx = null;
	  try {
	   try {
	    ctx = getAuthenticatedContext(req);
	    if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_PerfStudy_ExpCreation"), req))
	     throw new MatrixException();
	   } catch (MatrixException m) {
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   }  catch (Exception exp) {
	    return  Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	   }

	   // owner defaults to "*". Only "Owned", compared without regard to letter case, sets
	   // ownJobs; every other value passes false to getListOfJobs.
	   boolean ownJobs = false;
	   if("Owned".equalsIgnoreCase(owner))
	    ownJobs = true;

	   ctx.start(true);
	   Response response = Response.ok(SimulationWUtil.getListOfJobs(ctx, simulationId, ownJobs)).build();
	   ctx.commit();
	   return response;
	  } catch(Exception exp) {
	   return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
	  }finally{
		  closeContext(ctx);
	  }
	 }

	 /**
	  * API to get the Simulation description of a Simulation object in 
	  * a JSON format.
	  * Sample URI->  /simulations/getSimulationDescription
	  * @param req
	  * @param objectId
	  * @return 
	  */
	 @GET
	 @Path("/getSimulationDescription")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getSimulationDescription(@Context HttpServletRequest req, @Context HttpServletResponse res, @QueryParam("objectId") String objectId) {
	  // Only authentication is checked here, with no license lookup. An authentication failure
	  // prints the stack trace and returns 401 with no body.
	  matrix.db.Context ctx = null;
	  try {
	   try {
	    ctx = getAuthenticatedContext(req);
	   } catch (Exception exp) {
	    exp.printStackTrace();
	    return  Response.status(Response.Status.UNAUTHORIZED).build();
	   }

	   ctx.start(true);   
	   // A new SimulationServices instance is created per call and also receives the servlet
	   // request and response. objectId has no @DefaultValue, so a missing query parameter arrives
	   // as null.
	   Response response = Response.ok(new SimulationServices().getSimulationDescription(ctx,objectId,req,res)).build();
	   ctx.commit();
	   return response;
	  }catch(Exception e) {
	   // Errors after authentication are not returned as a Response. They are rethrown as
	   // SMAWebApplicationException carrying status 500 and the message, while the finally block
	   // still closes the context.
	   e.printStackTrace();
	   throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage()); 
	  }finally{
		  closeContext(ctx);
	  }
	 }

	 /**
	  * API to get the Simulation inputs of a Simulation object
	  * in a JSON format.
	  * Sample URI->  /simulations/getSimulationInputs
	  * @param req
	  * @param objectId
	  * @return 
	  */
	 @GET
	 @Path("/getSimulationInputs")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getSimulationInputs(@Context HttpServletRequest req, @Context HttpServletResponse res, @QueryParam("objectId") String objectId) {
	  // Same shape as getSimulationDescription: authentication only, and any later failure is
	  // rethrown as SMAWebApplicationException with status 500.
	  matrix.db.Context ctx = null;
	  try {
	   try {
	    ctx = getAuthenticatedContext(req);
	   } catch (Exception exp) {
	    exp.printStackTrace();
	    return  Response.status(Response.Status.UNAUTHORIZED).build();
	   }

	   ctx.start(true);   
	   // objectId is null when the query parameter is missing, since no default is declared.
	   Response response = Response.ok(new SimulationServices().getSimulationInputs(ctx,objectId)).build();
	   ctx.commit();
	   return response;
	  }catch(Exception e) {
	   e.printStackTrace();
	   throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage()); 
	  }finally{
		  closeContext(ctx);
	  }
	 }

	 /**
	  * API to get the gateway on which a simulation object is implemented
	  * in a JSON format.
	  * Sample URI->  /simulations/getSimulationGateway
	  * @param req
	  * @param objectId
	  * @return 
	  */
	 @GET
	 @Path("/getSimulationGateway")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getSimulationGateway(@Context HttpServletRequest req, @Context HttpServletResponse res, @QueryParam("objectId") String objectId) {
	  matrix.db.Context ctx = null;
	  
	  try{
	   try {
	    ctx = getAuthenticatedContext(req);
	   } catch (Exception exp) {
	    exp.printStackTrace();
	    return  Response.status(Response.Status.UNAUTHORIZED).build();
	   }

	   ctx.start(true);   
	   // getSimulationGateways receives only the context and the object ID, which is null when the
	   // query parameter is absent.
	   Response response = Response.ok(new SimulationServices().getSimulationGateways(ctx,objectId)).build();
	   ctx.commit();
	   return response;
	  }catch(Exception e) {
	   e.printStackTrace();
	   throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage()); 
	  }finally{
		  closeContext(ctx);
	  }
	 }

	 /**
	  * API to get the inputs and outputs of a simulation object
	  * in a JSON format.
	  * Sample URI->  /simulations/<simoid>/iosummaryview
	  * @param req
	  * @param simoid
	  * @return 
	  */
	 @GET
	 @Path("/{simoid}/iosummaryview")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getSimulationInputOutput(@Context HttpServletRequest req, @Context HttpServletResponse res, @PathParam("simoid") String simoid) {
	  // This GET and the PUT in putSimulationInputOutput share the /{simoid}/iosummaryview path
	  // and are told apart by the HTTP method. Here only authentication is checked.
	  matrix.db.Context ctx = null;
	  
	  try{
	   try {
	    ctx = getAuthenticatedContext(req);
	   } catch (Exception exp) {
	    exp.printStackTrace();
	    return  Response.status(Response.Status.UNAUTHORIZED).build();
	   }

	   ctx.start(true);   
	   Response response = Response.ok(new SimulationServices().getSimulationInputOutput(ctx,simoid)).build();
	   ctx.commit();
	   return response;
	  }catch(Exception e) {
	   e.printStackTrace();
	   throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage()); 
	  }finally{
		  closeContext(ctx);
	  }
	 }

	 /**
	  * API to get the list of all outputs of a Simulation object in a JSON format
	  * Sample URI->  /simulations/getSimulationOutputs
	  * @param req
	  * @param objectId
	  * @return 
	  */
	 @GET
	 @Path("/getSimulationOutputs")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getSimulationOutputs(@Context HttpServletRequest req, @Context HttpServletResponse res, @QueryParam("objectId") String objectId) {

	  matrix.db.Context ctx = null;
	  try{
	   try {
	    ctx = getAuthenticatedContext(req);
	    // Unlike the neighbouring read endpoints, this one also checks the ExpStudio_PerfStudy
	    // license and maps a refusal to 403. Later failures are rethrown as
	    // SMAWebApplicationException.
	    if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"), req))
	     throw new MatrixException();
	   } catch (MatrixException m) {
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   } catch (Exception exp) {
	    exp.printStackTrace();
	    return  Response.status(Response.Status.UNAUTHORIZED).build();
	   }

	   ctx.start(true);   
	   Response response = Response.ok(new SimulationServices().getSimulationOutputs(ctx, objectId)).build();
	    ctx.commit();
	   return response;
	  }catch(Exception e) {
	   e.printStackTrace();
	   throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage()); 
	  }finally{
		  closeContext(ctx);
	  }
	 }

	 /**
	  * API to get the relationships of a Simulation objects.
	  * The relationship query is read as XML from the request body.
	  * Sample URI-> /simulations/<simoid>/getSimRelationship
	  * @param req
	  * @param simoid UUID of the simulation object whose relationships is to be fetched
	  * @return XML document displaying all the relationship details 
	  */
	 @GET
	 @Path("/{simoid}/getSimRelationship")
	 @Produces("application/xml")
	 public Response getSimRelationship(
	   @Context HttpServletRequest req, @PathParam("simoid") String simoid) {
	  matrix.db.Context ctx = null;
	  try {
	   try {
	    ctx = getAuthenticatedContext(req);
	   } catch (Exception e) {
	    return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	   }
	   ctx.start(true);
	   // Although this is a GET, it reads its request body. The XML query is collected by
	   // getXMLStringFromInputStream and passed with the UUID to getRelatedObjectInfoFromUUID, and
	   // an empty body arrives there as an empty string.
	   Response response = Response.ok(SimulationUtil.getRelatedObjectInfoFromUUID(ctx,simoid,getXMLStringFromInputStream(req.getInputStream()))).build();
	   ctx.commit();
	   return response;
	  } catch(Exception exp) {
	   return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
	  }finally{
		  closeContext(ctx);
	  }
	 }
	 
	 /**
	  * Reads the stream line by line using the platform default charset and appends "\n" after
	  * every line. CRLF endings therefore become LF, and a final newline is added even when the
	  * input lacked one: "a\r\nb" comes back as "a\nb\n". An empty stream returns an empty string.
	  */
	 private String getXMLStringFromInputStream(InputStream objectXML) throws Exception {
	  BufferedReader reader = new BufferedReader(new InputStreamReader(objectXML));
	  StringBuilder out = new StringBuilder();
	  String line = "";
	  while ((line = reader.readLine()) != null) {
	   out.append(line).append("\n");
	  }
	  return out.toString();
	 }

	 /**
	  * API to disconnect and connect new Input and output of simulation based on JSON 
	  * coming from client side in the request body.
	  * Sample URI->  /simulations/<simoid>/iosummaryview
	  * @param req
	  * @param simoid ObjectID of the Simulation object
	  * @return 
	  */
	 @PUT
	 @Path("/{simoid}/iosummaryview")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response putSimulationInputOutput(@Context HttpServletRequest req, @PathParam("simoid") String simoid) {
	  matrix.db.Context ctx = null;
	  try {
	   try {
	    ctx = getAuthenticatedContext(req);
	    if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"), req))
	     throw new MatrixException();
	   }  catch (MatrixException m){
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   } catch (Exception e1) {
	    return   Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	   }
	    // The raw body text is passed unchanged, with the path ID, to inputsPostProcess. It is not
	    // parsed or checked in this method.
	    String url = readContent(req);
	    ctx.start(true);
	   Response response = Response.ok(new SimulationServices().inputsPostProcess(ctx, simoid, url)).build();
	   ctx.commit();
	   return response;
	  } catch(Exception e) {
	   return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
	  }finally{
		  closeContext(ctx);
	  }

	 }


	 
	 /**
	   * API to get the list of all contents of a simulation.
	   * Sample URI ->  simulations/<simulationId>/simulationcontents
	   * @param req 
	   * @param simOid Object ID of the simulation
	   * @return JSON Object containing details of Documents under a particular Simulation
	   */

	  @GET
	  @Path("/{simOid}/simulationcontents")
	  @Produces({ "application/ds-json", "application/json" })
	  public Response contents(@Context HttpServletRequest req, @DefaultValue("") @PathParam("simOid") String simOid) {
	   // Authentication only, with no license check. Any later failure prints its stack trace and
	   // is rethrown as SMAWebApplicationException with status 500.
	   matrix.db.Context ctx = null;
	   try {  
	    try {
	     ctx = getAuthenticatedContext(req);
	    } catch(Exception e) {
	     return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	    }
	    ctx.start(true);
	    Response response = Response.ok(new SimulationServices().getSimulationContent(ctx,simOid)).build();
	    ctx.commit();
	    return response;
	   } catch(Exception e) {
	    e.printStackTrace();
	    throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
	   }finally{
		   closeContext(ctx);
	   }
	  }

	 /**
	  * API to delete a simulation id
	  * Sample URI ->  ./simulations/<simId>
	  * @param simulationId Object ID of the simulation to be deleted
	  * @return 
	  */


	 @DELETE
	 @Path("/{simId}")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response deleteSimulation(
	   @Context HttpServletRequest req, @DefaultValue("") @PathParam("simId") String simulationId) {
	  matrix.db.Context ctx = null;
	  try {
	   try {
	    ctx = getAuthenticatedContext(req);
	    if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"), req))
	     throw new MatrixException();
	   }  catch (MatrixException m){
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   } catch (Exception e1) {
	    return 	Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	   }
	   // responseMap carries an errorMessage entry for both 400 cases below. It is used directly
	   // as the entity, so its wire form depends on the registered message writers.
	   String responseJson = "";
	   HashMap<String,Object> responseMap = new HashMap<>();
	    boolean result = false;
	    ctx.start(true);

	    try{
	     // Any exception from the validity check, whatever its cause, is reported as 400 with
	     // "Simulation ID is invalid" rather than as 500.
	     result = SimulationWUtil.isSimulationValidToDelete(ctx, simulationId);
	    } catch(Exception e) {
	     responseMap.put("errorMessage", "Simulation ID is invalid");
	     return Response.status(Response.Status.BAD_REQUEST).entity(responseMap).build();
	    }   

	    // Only a true result deletes and commits. A false result returns 400 with the running,
	    // waiting or paused message, and no deletion or commit takes place.
	    if(result == true) {
	     Response response = Response.ok(SimulationWUtil.deleteSimulation(ctx,simulationId)).build();
	     ctx.commit();
	     return response;
	    }
	    else {
	     responseMap.put("errorMessage", "Simulation is either Running Waiting or Paused");
	     return Response.status(Response.Status.BAD_REQUEST).entity(responseMap).build();
	    }
	  } catch(Exception e) {
	   return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
	  }finally{
		  closeContext(ctx);
	  }
	 }


	 /**
	  * API to get the Simulation execution options of a Simulation object.
	  * Sample URI->  /simulations/<simOid>/executionoptions
	  * @param req
	  * @param simOid
	  * @return 
	  */
	 @GET
	 @Path("/{simOid}/executionoptions")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getSimExeOptions(@Context HttpServletRequest req, @DefaultValue("") @PathParam("simOid") String simOid) {
	  matrix.db.Context ctx = null;
	  Response response = null;
	  try{
	   try {
	    ctx = getAuthenticatedContext(req);
	    // Checks the ExpStudio_PerfStudy_ExpCreation license. Failures after authentication are
	    // rethrown as SMAWebApplicationException with status 500.
	    if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy_ExpCreation"), req))
	     throw new MatrixException();
	   } catch (MatrixException m) {
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   } catch (Exception exp) {
	    return  Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	   }

	   ctx.start(true);   
	   response = Response.ok(new SimulationServices().getSimExeOptions(ctx,simOid)).build();
	   ctx.commit();
	   return response;
	  }catch(Exception e) {
	   e.printStackTrace();
	   throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage()); 
	  }finally{
		  closeContext(ctx);
	  }
	 }


	 /**
	  * API to write Simulation execution options, read from the request body, to a Simulation object.
	  * Sample URI->  /simulations/<simOid>/executionoptions
	  * @param req
	  * @param simOid
	  * @return 
	  */
	 @PUT
	 @Path("/{simOid}/executionoptions")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response putSimExeOptions(@Context HttpServletRequest req, @DefaultValue("") @PathParam("simOid") String simOid) {
	  matrix.db.Context ctx = null;
	  Response response = null;
	  try{
	   try {
	    ctx = getAuthenticatedContext(req);
	    if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy_ExpCreation"), req))
	     throw new MatrixException();
	   } catch (MatrixException m) {
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   } catch (Exception exp) {
	    return  Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	   }

	   // Here the transaction is started before the body is read. The options JSON is the only
	   // input handed to putSimExeOptions, and success returns an empty 200.
	   ctx.start(true);
	   String execOptionsJsonString = readContent(req);
	      new SimulationServices().putSimExeOptions(ctx,execOptionsJsonString);   
	   ctx.commit();
	   response = Response.ok().build();
	   return response;
	  } catch(Exception e) {
	   e.printStackTrace();
	   throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage()); 
	  }finally{
		  closeContext(ctx);
	  }
	 }
	 	 
	 /**
	   * API to create associated DE Activity of a Simulation Document.
	   * Sample URI ->  simulations/<Simulation Doc ID>/createActivity?activityTitle = Activity Title
	   * @param req 
	   * @param simDocId
	   * @return a JSON containing details of the Activity id
	   */

	  @POST
	  @Path("/{simoid}/createActivity")
	  @Produces({ "application/ds-json", "application/json", "application/xml" })
	  public Response createActivity(@Context HttpServletRequest req, @DefaultValue("") @PathParam("simoid") String simDocId, @DefaultValue("") @QueryParam("activityTitle") String activityTitle) {
	   matrix.db.Context ctx = null;
	   try{
	    try {   
	     ctx = getAuthenticatedContext(req);
	     // Only verifyCSRF runs, with no license lookup. A MatrixException from it or from
	     // authentication yields 403, and any other exception yields 401.
	     ServiceValidateUtil.verifyCSRF(ctx, req);
	    } catch(MatrixException me) {
	     return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	    } catch(Exception e) {
	     return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	    }

	    ctx.start(true);
	    Response response = Response.ok(SimulationWUtil.addActivityToProcess(ctx, simDocId)).build();
	     ctx.commit();
	    return response;
	   }catch(Exception e){
	    return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
	   }finally{
	    closeContext(ctx);
	   }
	  }

	 /**
	  * Returns the template view definition for pid after checking the ExpStudio_PerfStudy
	  * license. An empty pid gets 400. Any later failure is reported with status 204
	  * (HTTP_NO_CONTENT) carrying the exception message, not 500.
	  */
	 @GET
	 @Path("/{pid}/view")
	 @Produces({ "application/ds-json", "application/json" })
	 public Response getTemplateView(@Context HttpServletRequest req, @DefaultValue("") @PathParam("pid") String pid) {
	  matrix.db.Context ctx = null;
	  try{
	   try {
	    ctx = getAuthenticatedContext(req);
	    if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("ExpStudio_PerfStudy"), req))
	     throw new MatrixException();
	   }  catch (MatrixException m){
	    return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
	   } catch (Exception e) {
	    return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
	   }

	   // The empty check happens before the transaction is started; pid defaults to an empty
	   // string when the path segment is empty.
	   if(pid.equals(""))
	    return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Value for usage").build();

	   ctx.start(true);
	   Response response = Response.ok(SimulationWUtil.getTemplateViewDefinition(ctx, pid).toString()).build();
	   ctx.commit();
	   return response;
	  } catch(Exception ex) {
	   // Failures are sent as 204 through the java.net constant, so this endpoint does not answer
	   // with a 5xx status when the delegate throws.
	   return Response.status(java.net.HttpURLConnection.HTTP_NO_CONTENT).entity(ex.getMessage()).build();
	  }finally{
	   closeContext(ctx);
	  }
	 }

	 /**
	  * Flattens the JAX-RS request headers into a plain map, keeping only the first value of each
	  * header. It then adds the client-side URL under mcsurl; because that put comes after the
	  * loop, it replaces any incoming header with that exact name. Being public static, it needs
	  * no instance of this class.
	  */
	 public static HashMap getHeaderMapFromHeader(HttpHeaders headers, HttpServletRequest req, HttpServletResponse res) throws Exception{
	  MultivaluedMap<String, String> headerMap = headers.getRequestHeaders();

	  HashMap<String,String> reqHeadersMap = new HashMap<>();
	  for (String key : headerMap.keySet()) {
	   // get(0) takes the first value of each header present in the map, so a header sent twice
	   // keeps only its first occurrence.
	   reqHeadersMap.put(key, headerMap.get(key).get(0));
	  }
	  String mcsurl = Framework.getFullClientSideURL(req, res, "");
	  reqHeadersMap.put("mcsurl", mcsurl);

	  return reqHeadersMap;
	 }
	 
	/**
	 * API to get the working Directory of the Simulation.
	 * Sample URI-> /simulations/<SimulationOID>
	 * @param req
	 * @param  simulationID
	 * @return 
	 */
	@GET
	@Path("/{simId}")
	@Produces("text/plain")
	public Response getSimWorkingDirectory(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("simId") String simulationID){
		// Shares GET /{simId} with getSimulation and is chosen when the request accepts
		// text/plain. It checks the CAE_Adapter_Pow3Dx license.
		matrix.db.Context ctx = null;
		Response response = null;
		try {
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			}catch (Exception exp) {
				return 	Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
			}
			// This inner handler catches every Exception, not only MatrixException, so any lookup
			// failure becomes 400. The outer 500 handler is reached only by exceptions outside
			// this block.
			try{
				ctx.start(true);    	
				String result = IsightWUtil.getSimulationWorkingDir(ctx, simulationID).toString();
				ctx.commit();      
				response = Response.ok(result).build();	
			}catch(Exception me){
				return 	Response.status(Response.Status.BAD_REQUEST).entity(me.getMessage()).build(); 
			}

		}catch(Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
		return response;
	}

	/**
	 * API to set the working Directory of the Simulation.
	 * The working directory is read from the request body.
	 * Sample URI-> /simulations/<SimulationOID>
	 * @param req
	 * @param simulationID
	 * @return 
	 */
	@PUT
	@Path("/{simId}")
	@Produces("text/plain")
	public Response setSimWorkingDirectory(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("simId") String simulationID, 
			@DefaultValue("")@PathParam("simId") String workingDirectory
			){
		// Chosen over saveSimulation for PUT requests that accept text/plain. The new working
		// directory is taken from the request body, not from a parameter.
		matrix.db.Context ctx = null;
		Response response = null;
		try{
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req))
					throw new MatrixException();
			}catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception exp) {
				return 	Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
			}
			try{
				// The body is read whole and passed unchanged as the new directory. Read, start,
				// set and commit all sit inside the block that maps any failure to 400.
				String string = readContent(req);
				ctx.start(true);    	
				IsightWUtil.setSimulationWorkingDir(ctx, simulationID,string);
				ctx.commit();     
				// Success returns 200 with no body.
				response = Response.ok().build();	
			}catch(Exception me){
				return 	Response.status(Response.Status.BAD_REQUEST).entity(me.getMessage()).build(); 
			}

		}catch(Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
		return response;
	}
	
	/***
	 * API to get the ID of a category of a simulation, creating it if requested
	 * @param req
	 * @param simulationID
	 * @param categoryName
	 * @param create
	 * @return
	 */
	@GET
	@Path("/{simId}/category")
	@Produces("text/plain")
	public Response getCategoryID(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("simId") String simulationID, 
			@DefaultValue("") @QueryParam("categoryName") String categoryName, 
			@DefaultValue("false") @QueryParam("create") String create
			){
		matrix.db.Context ctx = null;
		Response response = null;
		try {
			try {			
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicense(ctx, (String) LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req))
					throw new MatrixException();
			} catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			}  catch (Exception e1) {
				return 	Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
			}
			try {
				//validate params
				if(simulationID==null ||simulationID.trim().length()==0){
					return Response.status(Response.Status.BAD_REQUEST).entity("Invalid Simulation ID").build();
				}
				if(categoryName==null ||categoryName.trim().length()==0){
					return Response.status(Response.Status.BAD_REQUEST).entity("Invalid categoryName").build();
				}
				ctx.start(true);
				// create is true only for "true" in any letter case. Both the default "false" and
				// values such as "yes" pass false to getCategoryID.
				String out= SimulationWUtil.getCategoryID(ctx, simulationID,categoryName,Boolean.parseBoolean(create));
				ctx.commit();             
				response = Response.ok(out).build();	
			}catch(MatrixException me){
				return 	Response.status(Response.Status.BAD_REQUEST).entity(me.getMessage()).build();

			}
		}catch(Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
		return response;
	}

	/**
	 * API to return the hypervisor process associated to simulation object
	 * Sample URI -> simulations/hypervisor
	 * @param req 
	 * @param simDocId Object ID of Simulation 
	 * @return JSON Object containing details of the process id
	 */

	@GET
	@Path("/hypervisor")
	@Produces({ "application/ds-json", "application/json" })
	public Response createHypervisorProcess(@Context HttpServletRequest req, @Context HttpServletResponse res, @DefaultValue("") @QueryParam("name") String simDocId, @DefaultValue("Windows") @QueryParam("affinities") String affinities, @DefaultValue("") @QueryParam("station") String machineName) {
		// A GET on /hypervisor matches this literal path rather than /{simId}, since JAX-RS ranks
		// literal segments above templates. Only authentication is checked. The query parameter
		// name carries the document ID, affinities defaults to "Windows" and station supplies the
		// machine name. The delegate result is returned through toString.
		matrix.db.Context ctx = null;
		try{
			try {			
				ctx = getAuthenticatedContext(req);
			}catch(Exception e) {
				return Response.status(Response.Status.UNAUTHORIZED).build();
			}
			ctx.start(true);
			Response response = Response.ok(SimulationWUtil.createHypervisorProcess(ctx, simDocId, affinities, machineName).toString()).build();
			ctx.commit();
			return response;
		}catch(Exception e){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
	}
	
	/**
	 * API to return the tosca process associated to simulation object
	 * Sample URI -> simulations/tosca
	 * @param req 
	 * @param simId Object ID of Simulation 
	 * @return JSON Object containing details of the process id
	 */

	@GET
	@Path("/tosca")
	@Produces({ "application/ds-json", "application/json" })
	public Response createToscaProcess(@Context HttpServletRequest req, @Context HttpServletResponse res, @DefaultValue("") @QueryParam("simId") String simId, @DefaultValue("") @QueryParam("name") String simDocId, @DefaultValue("Windows") @QueryParam("affinities") String affinities, @DefaultValue("") @QueryParam("station") String machineName) {
		// Works like createHypervisorProcess but also passes simId. The query parameter name again
		// carries the document ID, and the literal /tosca path takes precedence over /{simId}.
		matrix.db.Context ctx = null;
		try{
			try {			
				ctx = getAuthenticatedContext(req);
			}catch(Exception e) {
				return Response.status(Response.Status.UNAUTHORIZED).build();
			}
			ctx.start(true);
			Response response = Response.ok(SimulationWUtil.createToscaProcess(ctx, simId, simDocId, affinities, machineName).toString()).build();
			ctx.commit();
			return response;
		}catch(Exception e){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
	}
	
	/**
	 * Passes objectId, wrapped in a one-element array, to ImpactUtil.setInputOutput for pid,
	 * together with the input and output flags. Success always returns the text "true".
	 */
	@PUT
	@Path("/{pid}/setInputOutput")
	@Produces("text/plain")
	public Response setInputOutput(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("pid") String pid, 
			@DefaultValue("")@QueryParam("objectId") String objectId,
			@DefaultValue("false") @QueryParam("input") String input,
			@DefaultValue("false") @QueryParam("output") String output
			){
		matrix.db.Context ctx = null;
		try{
			try {
				ctx = getAuthenticatedContext(req);
				if(!ServiceValidateUtil.verifyLicenseCSRF(ctx, (String) LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), req))
					throw new MatrixException();
			}catch (MatrixException m) {
				return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
			} catch (Exception exp) {
				return 	Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
			}

			 //validate params
			 if(pid==null ||pid.trim().length()==0){
			  return Response.status(Response.Status.BAD_REQUEST).entity("Invalid pid").build();
			 }
			 if(objectId==null ||objectId.trim().length()==0){
			  return Response.status(Response.Status.BAD_REQUEST).entity("Invalid objectId").build();
			 }
			 // Both flags default to "false" and become true only for "true" in any letter case,
			 // so input=1 passes false.
			 boolean inp = Boolean.parseBoolean(input);
			 boolean ouput = Boolean.parseBoolean(output);
			ctx.start(true);
			ImpactUtil.setInputOutput(ctx, pid, new String[]{objectId}, inp, ouput);
			ctx.commit();
			return Response.ok(Boolean.toString(true)).build();
		}catch(Exception e){
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}finally{
			closeContext(ctx);
		}
	}



	
	/**
	 * Authentication only. Just an IOException from getAuthenticatedContext maps to 401; any other
	 * exception it throws reaches the outer handler and becomes 500.
	 */
	@GET
	@Path("/{SIMId}/getDetailedContents")
	@Produces("application/json")
	public Response getDetailedContents(@Context HttpServletRequest req,
			@DefaultValue("") @PathParam("SIMId") String simId) {
		matrix.db.Context ctx = null;
		try {
			try {
				ctx = getAuthenticatedContext(req);
			}catch (IOException e) {
				return Response.status(Response.Status.UNAUTHORIZED).entity(e.getMessage()).build();
			}
			ctx.start(true);
			Response response = Response.ok(SimulationWUtil.getDetailedContents(ctx, simId)).build();
			ctx.commit();
			return response;

		} catch (Exception exp) {
			exp.printStackTrace();
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
		} catch (Throwable exp) {
			// Catches what the Exception handler cannot, such as Errors, and still answers 500
			// with the message.
			exp.printStackTrace();
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
		}finally{
			closeContext(ctx);
		}

	}
	
 /**
  * Builds a JSON array of attribute groups for simId. Each group has a title, id, description,
  * associated types and a nested list of its attributes, all taken from the flat table returned by
  * getAttributeGroupsTable of the jpo.simulation.AttributeGroup program. Only authentication is
  * checked.
  */
 @GET
 @Path("/getAttributeDetails")
 @Produces("application/json")
 public Response getAttributeDetails(@Context HttpServletRequest req,
   @DefaultValue("") @QueryParam("simId") String simId)
 {
        matrix.db.Context ctx = null;
  try {
   try {
    ctx = getAuthenticatedContext(req);
   } catch (IOException e) {
    return Response.status(Response.Status.UNAUTHORIZED).entity(e.getMessage()).build();
   }
   ctx.start(true);
   Map mpAttributeGroups=new HashMap();
   mpAttributeGroups.put("objectId",simId);
   JSONArray attrParent = new JSONArray();
   // JPO.invoke runs the named program method with the packed argument map. The result is cast to
   // MapList and converted to a JSON string, then parsed again so each row can be read as a
   // JSONObject.
   List attributeGroups = JPO.invoke(ctx, "jpo.simulation.AttributeGroup",null, "getAttributeGroupsTable", JPO.packArgs(mpAttributeGroups),List.class);
   String strJson = SimulationUtil.mapListToJSONArray((MapList) attributeGroups);   
   // grpCount counts the groups seen so far, so grpCount - 1 is the index in attrParent of the
   // latest group.
   int grpCount = 0;
   JSONArray jsonAttributeData = new JSONArray(strJson);   
    for (int i = 0; i < jsonAttributeData.length(); i++) {
      JSONObject attributes = (JSONObject) jsonAttributeData.get(i);
      // level 1 rows are attribute groups, the following rows are the attributes of the last group
      if (attributes.getString("level").equals("1")) {
          grpCount += 1 ;
          DomainObject dobj;
          // Description and the Associated Types attribute are read from the database through a
          // DomainObject built from the row id, one lookup per group inside the open transaction.
          dobj = new DomainObject(attributes.getString("id"));
          JSONObject newObj = new JSONObject();
          newObj.put("title", attributes.getString("title"));
          newObj.put("id",attributes.getString("id"));
          newObj.put("description",dobj.getDescription(ctx));
          newObj.put("associatedTypes",dobj.getAttributeValue(ctx, "Associated Types"));
          newObj.put("attributes", new JSONArray());           
          attrParent.put(newObj);
      } else {
          
       // Source keys valuetype, inputoutput and datatype are lower-case, while the output keys are
       // camel-cased. Every listed key is read with getString.
       JSONObject newAttrObj = new JSONObject();
       newAttrObj.put("title", attributes.getString("title"));
       newAttrObj.put("valueType", attributes.getString("valuetype"));
       newAttrObj.put("description", attributes.getString("description"));
       newAttrObj.put("choicesDisplayList", attributes.getString("choicesDisplayList"));
       newAttrObj.put("mandatory", attributes.getString("mandatory"));
       newAttrObj.put("default", attributes.getString("default"));
       newAttrObj.put("inputOutput", attributes.getString("inputoutput"));   
       newAttrObj.put("dataType", attributes.getString("datatype"));
       newAttrObj.put("choicesList", attributes.getString("choicesList"));
       newAttrObj.put("maximum", attributes.getString("maximum"));
       newAttrObj.put("id", attributes.getString("id"));
       newAttrObj.put("choices", attributes.getString("choices"));
       newAttrObj.put("value", attributes.getString("value"));
       newAttrObj.put("minimum", attributes.getString("minimum"));
       ((JSONObject)(attrParent.get(grpCount - 1))).getJSONArray("attributes").put(newAttrObj);
      }
     }

    // Commit runs only after every row has been processed. A failure at any row turns the whole
    // request into 500, so no partial output is returned.
    ctx.commit();
    return Response.ok(attrParent.toString()).build();

  } catch (Exception exp) {
   exp.printStackTrace();
   return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
  } catch (Throwable exp) {
   exp.printStackTrace();
   return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(exp.getMessage()).build();
  }finally{
	  closeContext(ctx);
  }
 }

	
}
