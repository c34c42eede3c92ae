/*
 * Exposes a /simulations REST resource, plus handlers that read, create, modify and delete
 * simulations and add activities to them. Apart from console logging, each HTTP method reads the
 * request path from UriInfo. It then passes the servlet request, that path, a null and the raw
 * body (or null for reads) to ServiceResource.processServiceRequest. The methods that take a
 * matrix.db.Context and a String array instead unpack the array into ServiceParameters. They read
 * the Datacollection, selects and service arguments from it and delegate to SimulationDAO or
 * SimulationActivityDAO. Write handlers edit the incoming data objects in place, setting ids,
 * cestamps and the success flag, and return that same collection.
 */
package com.lanvebex.smaslm.v2.API;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.JPOUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ServiceParameters;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.ArgMap;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMapAdapter;
import com.lanvebex.enovia.e6wv2.foundation.service.ServiceResource;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.v2.impl.SimulationActivityDAO;
import com.lanvebex.smaslm.v2.impl.SimulationDAO;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/simulations")
public class Simulation_Service
{
	/**
	 * Read endpoint for the whole collection. It sends no body, so the path string is the only
	 * request-specific argument besides the servlet request.
	 */
	@GET
	@Path("")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response getSimulations(@Context HttpServletRequest httpRequest,
								  @Context UriInfo uriInfo) throws FoundationException
	{
		System.out.println("Inside GET");
		String path = uriInfo.getPath();
		System.out.println("Path : " + path);
		return ServiceResource.processServiceRequest(httpRequest, path, null, null);
	}
	
	/**
	 * Create endpoint. The JSON body is passed on as the fourth argument exactly as received; this
	 * method does not parse or check it.
	 */
	@POST
	@Path("")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response createSimulation(@Context HttpServletRequest httpRequest,
									 @Context UriInfo uriInfo,
		 							 String inputJson) throws FoundationException
	{
		String path = uriInfo.getPath();
		return ServiceResource.processServiceRequest(httpRequest, path, null, inputJson);
	}
	
	/**
	 * The {id} segment is not bound to any parameter, so the id reaches processServiceRequest only
	 * inside the full path string.
	 */
	@GET
	@Path("/{id}")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response getSimulation(@Context HttpServletRequest httpRequest,
								  @Context UriInfo uriInfo) throws FoundationException
	{
		System.out.println("Inside GET id");
		String path = uriInfo.getPath();
		return ServiceResource.processServiceRequest(httpRequest, path, null, null);
	}
	
	/**
	 * Modify endpoint. As with create, the body is forwarded untouched and the id travels only
	 * inside the path.
	 */
	@PUT
	@Path("/{id}")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response modifySimulation(@Context HttpServletRequest httpRequest,
									 @Context UriInfo uriInfo,
		 							 String inputJson) throws FoundationException
	{
		System.out.println("Inside PUT id");
		String path = uriInfo.getPath();
		return ServiceResource.processServiceRequest(httpRequest, path, null, inputJson);
	}
	
	/**
	 * Unlike the GET endpoints, delete still accepts a request body and forwards it with the path.
	 */
	@DELETE
	@Path("/{id}")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response deleteSimulation(@Context HttpServletRequest httpRequest,
									 @Context UriInfo uriInfo,
		 							 String inputJson) throws FoundationException
	{
		System.out.println("Inside DELETE id");
		String path = uriInfo.getPath();
		System.out.println("Path : " + path);
		return ServiceResource.processServiceRequest(httpRequest, path, null, inputJson);
	}
	
	/**
	 * Sub-resource read for one simulation's activities. The parent id is part of the path only.
	 */
	@GET
	@Path("/{id}/activities")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response getActivities(@Context HttpServletRequest httpRequest,
								  @Context UriInfo uriInfo) throws FoundationException {
		System.out.println("Inside GET Acts");
		String path = uriInfo.getPath();
		System.out.println("Path : " + path);
		return ServiceResource.processServiceRequest(httpRequest, path, null, null);
	}
	
	/**
	 * Adds an activity under the simulation named in the path. The body is forwarded unparsed.
	 */
	@POST
	@Path("/{id}/activities")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response createActivity(@Context HttpServletRequest httpRequest,
								   @Context UriInfo uriInfo,
		 						   String inputJson) throws FoundationException
	{
		System.out.println("Inside Activity Creation");
		String path = uriInfo.getPath();
		System.out.println("Path : " + path);
		return ServiceResource.processServiceRequest(httpRequest, path, null, inputJson);
	}
	
	@GET
	@Path("/{id}/categories")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response getCategories(@Context HttpServletRequest httpRequest,
								  @Context UriInfo uriInfo) throws FoundationException {
		System.out.println("Inside GET Cats");
		String path = uriInfo.getPath();
		System.out.println("Path : " + path);
		return ServiceResource.processServiceRequest(httpRequest, path, null, null);
	}
	
	/**
	 * The template uses {id} twice. Neither segment is bound to a parameter, so both stay in the
	 * path string that is passed on.
	 */
	@GET
	@Path("/{id}/categories/{id}/simulationdocuments")
	@Produces({"application/ds-json", "application/xml", "application/json"})
	public Response getDocs(@Context HttpServletRequest httpRequest,
								  @Context UriInfo uriInfo) throws FoundationException {
		System.out.println("Inside GET Cats & Docs");
		String path = uriInfo.getPath();
		System.out.println("Path : " + path);
		return ServiceResource.processServiceRequest(httpRequest, path, null, null);
	}
	
	
	
	
	/**
	 * Read handler with two branches. When the incoming collection already holds data objects,
	 * those objects are filled with the requested selects. Otherwise every Simulation is queried,
	 * using the owner and limit service arguments. Both branches throw FoundationException when no
	 * selects are given. Example: an empty collection with limit "50" yields at most 50 Simulation
	 * objects.
	 */
	public Datacollection getSimulations(matrix.db.Context context, String[] inputArgs) throws FoundationException
	{
		System.out.println("Inside SIM GET method");
		ServiceParameters servParam = (ServiceParameters) JPOUtil.unpackArgs(inputArgs);
		HttpServletRequest httpRequest = (HttpServletRequest) servParam.getHttpRequest();
		Datacollection dataCollection = servParam.getDatacollection();
		List selects = servParam.getSelects();
		ArgMap servArgs = servParam.getServiceArgs();
		String ownerPattern = (String) servArgs.get("owner");
		String limit = (String) servArgs.get("limit");
		
		Datacollection dataCollection1 = dataCollection;
		
		// A null collection and an empty one both fall through to the query branch.
		if (dataCollection1 != null && !dataCollection1.getDataobjects().isEmpty())
		{
			System.out.println("Invoked for single Simid");
			// getSimulationInfo returns nothing, so this branch returns the caller's own
			// collection after ObjectUtil.print has worked on it.
			SimulationDAO.getSimulationInfo(context, dataCollection1, selects);
		}
		else
		{
			// getAllSimulations applies a limit of 200 when the limit argument is null.
			dataCollection1 = SimulationDAO.getAllSimulations(context, selects, ownerPattern, limit);
		}
		return dataCollection1;
	}

	/**
	 * Handles create, modify and delete for one simulation, chosen by the update action of the
	 * first data object. Further objects are ignored, and an empty list throws at get(0). Any
	 * other action, including a null one, leaves the object unmarked and unchanged. The input
	 * collection is always returned.
	 */
	public Datacollection crudOpersOnSimulation(matrix.db.Context context, String[] inputArgs) throws FoundationException
	{
		System.out.println("Simulation Process Creation ");
		ServiceParameters servParam = (ServiceParameters) JPOUtil.unpackArgs(inputArgs);
		Datacollection dataCollection = servParam.getDatacollection();
		Dataobject inputProcess = (Dataobject) dataCollection.getDataobjects().get(0);
		UpdateActions action = inputProcess.getUpdateAction();
		String processId = inputProcess.getId();
		String processCeStamp = inputProcess.getCestamp();
		Map<String, String> processInfo = null;
		// CREATE copies the request's element values into the map handed to createSimulation. It
		// then writes the new id, cestamp and internalId back onto the same data object.
		if (UpdateActions.CREATE.equals(action))
		{
			processInfo = new HashMap<>();
			String processName = DataelementMapAdapter.getDataelementValue(inputProcess, "title");
			String processVault = DataelementMapAdapter.getDataelementValue(inputProcess, "vault");
			String processRev = DataelementMapAdapter.getDataelementValue(inputProcess, "revision");
			String processDesc = DataelementMapAdapter.getDataelementValue(inputProcess, "description");
			String processKind = DataelementMapAdapter.getDataelementValue(inputProcess, "kind");
			String processPolicy = DataelementMapAdapter.getDataelementValue(inputProcess, "policy");
			processInfo.put("processName", processName);
			processInfo.put("processVault", processVault);
			// HashMap.putIfAbsent treats a key mapped to null as absent, so a null vault read
			// above is replaced by the schema default. An empty string is not null and is kept.
			// Example: a null revision becomes "-", while "A" stays "A"; kind and policy follow
			// the same rule.
			processInfo.putIfAbsent("processVault", PropertyUtil.getSchemaProperty(context, "vault_eServiceProduction"));
			processInfo.put("processRev", processRev);
			processInfo.putIfAbsent("processRev", "-");
			processInfo.put("processDesc", processDesc);
			processInfo.put("processKind", processKind);
			processInfo.putIfAbsent("processKind", "method");
			processInfo.put("processPolicy", processPolicy);
			processInfo.putIfAbsent("processPolicy", SimulationUtil.getSchemaProperty("policy_Simulation"));
			// id, cestamp and internalId are read from the returned map; a key missing from that
			// map leaves null on the data object.
			Map<String, String> processCreateResult = new SimulationDAO().createSimulation(context, processInfo);
			inputProcess.setId((String) processCreateResult.get("id"));
			inputProcess.setCestamp((String) processCreateResult.get("cestamp"));
			DataelementMapAdapter.setDataelementValue(inputProcess, "internalId", (String) processCreateResult.get("internalId"));
			inputProcess.setUpdateSuccessful(true);
		}
		else if (UpdateActions.MODIFY.equals(action))
		{
			System.out.println("Simulation Process Update ");
			processInfo = new HashMap<>();
			String processName = DataelementMapAdapter.getDataelementValue(inputProcess, "title");
			String processDesc = DataelementMapAdapter.getDataelementValue(inputProcess, "description");
			// MODIFY sends only title and description. The request's cestamp goes with them so
			// SimulationDAO can refuse the change when the stamp is out of date.
			processInfo.put("cestamp", processCeStamp);
			processInfo.put("processName", processName);
			processInfo.put("processDesc", processDesc);
			SimulationDAO simulationDao = new SimulationDAO();
			simulationDao.modifySimulation(context, processInfo, processId);
			// The cestamp is read again after the change so the response carries the stamp a later
			// modify or delete will be checked against.
			inputProcess.setCestamp(simulationDao.getCeStamp(context, processId));
			inputProcess.setUpdateSuccessful(true);
		}
		else if (UpdateActions.DELETE.equals(action)) {
			System.out.println("Simulation Process Delete ");
			// An outdated cestamp throws before anything is deleted. No new cestamp is set on the
			// object afterwards.
			new SimulationDAO().deleteSimulation(context, processId, processCeStamp);
			inputProcess.setUpdateSuccessful(true);
		}
		return dataCollection;
	}
	
	/**
	 * Adds one activity to an existing simulation. The first data object names the parent by id
	 * and cestamp. Its related data under "activities" holds the activity, and only the first
	 * entry is used. Only CREATE does anything; other actions return the collection unchanged.
	 */
	public Datacollection createActivity(matrix.db.Context context, String[] inputArgs) throws FoundationException
	{
		ServiceParameters servParam = (ServiceParameters) JPOUtil.unpackArgs(inputArgs);
		Datacollection dataCollection = servParam.getDatacollection();
		Dataobject inputProcess = (Dataobject) dataCollection.getDataobjects().get(0);
		UpdateActions action = inputProcess.getUpdateAction();
		String processId = inputProcess.getId();
		String processCeStamp = inputProcess.getCestamp();
		Map<String, String> processInfo = null;
		if (UpdateActions.CREATE.equals(action))
		{
			// The related data is cast to an ArrayList. A null or empty list fails at get(0)
			// before any write.
			ArrayList<Dataobject> relatedDataObj = (ArrayList<Dataobject>)inputProcess.getRelateddata().get("activities");
			Dataobject activityObj = relatedDataObj.get(0);
			String activityName = DataelementMapAdapter.getDataelementValue(activityObj, "title");
			String activityVault = DataelementMapAdapter.getDataelementValue(activityObj, "vault");
			String activityRev = DataelementMapAdapter.getDataelementValue(activityObj, "revision");
			String activityDesc = DataelementMapAdapter.getDataelementValue(activityObj, "description");
			String activityPolicy = DataelementMapAdapter.getDataelementValue(activityObj, "policy");
			
			processInfo = new HashMap<>();
			// The parent's id and cestamp go in the same map so SimulationActivityDAO can check
			// the parent is current. Unlike simulation creation, no defaults fill null activity
			// values.
			processInfo.put("processId", processId);
			processInfo.put("processCeStamp", processCeStamp);
			processInfo.put("activityName", activityName);
			processInfo.put("activityVault", activityVault);
			processInfo.put("activityRev", activityRev);
			processInfo.put("activityDesc", activityDesc);
			processInfo.put("activityPolicy", activityPolicy);

			Map<String, String> acitivityCreateResult = new SimulationActivityDAO().createActivity(context, processInfo);
			
			// The new activity's id, cestamp and internalId are set on the activity object, not on
			// the parent.
			activityObj.setId((String) acitivityCreateResult.get("id"));
			activityObj.setCestamp((String) acitivityCreateResult.get("cestamp"));
			DataelementMapAdapter.setDataelementValue(activityObj, "internalId", (String) acitivityCreateResult.get("internalId"));
			activityObj.setUpdateSuccessful(true);
			// The parent simulation's cestamp is read again after the activity is created, so the
			// response carries its current stamp.
			inputProcess.setCestamp(new SimulationDAO().getCeStamp(context, processId));
		}
		return dataCollection;
	}
}
