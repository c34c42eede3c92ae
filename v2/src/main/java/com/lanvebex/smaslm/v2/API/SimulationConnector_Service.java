/*
 * Exposes connector endpoints under "/connectors" and forwards each request, with its full path
 * and any body, to ServiceResource.processServiceRequest. Two methods take a matrix context and
 * JPOUtil-packed arguments. The first reads connectors: when the collection holds dataobjects, it
 * loads details for those objects; otherwise it lists all connectors, filtered by the owner and
 * limit service arguments. The second walks each dataobject and acts on its update action. CREATE
 * makes a new business object and sets its attributes, MODIFY updates attributes on the object
 * named by the dataobject id, and DELETE removes that object through MQL. All results are written
 * back into the same collection that is returned.
 */
package com.lanvebex.smaslm.v2.API;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.JPOUtil;
import com.lanvebex.enovia.e6wv2.foundation.db.ObjectEditUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ServiceParameters;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.ArgMap;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMapAdapter;
import com.lanvebex.enovia.e6wv2.foundation.service.ServiceResource;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.v2.impl.SimulationConnectorDAO;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MqlUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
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

@Path("/connectors")
public class SimulationConnector_Service{

    @GET
    @Path("")
    @Produces({"application/ds-json", "application/xml", "application/json"})
    public Response getSimulationConnectors(@Context HttpServletRequest hReq, @Context UriInfo uriInfo)
           throws FoundationException
    {
           System.out.println("Inside GET");
           String path = uriInfo.getPath();
           System.out.println("Path : "+path);
           // The full relative path is forwarded untrimmed, and a GET passes null as the body.
           return ServiceResource.processServiceRequest(hReq, path, null, null);
    }

@GET
@Path("/{id}")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response getSimulationConnector(@Context HttpServletRequest hReq,@Context UriInfo uriInfo)
		throws FoundationException
	{
		System.out.println("Inside ACT GET id");
        return ServiceResource.processServiceRequest(hReq, uriInfo.getPath(), null, null);
    }

    @POST
    @Path("")
    @Produces({"application/ds-json", "application/xml", "application/json"})
    public Response updateSimulationConnector(@Context HttpServletRequest hReq, @Context UriInfo uriInfo, String entity)
           throws FoundationException
    {
           System.out.println("Inside Connector Creation");
           String path = uriInfo.getPath();
           System.out.println("Path : "+path);
           return ServiceResource.processServiceRequest(hReq, path, null, entity);
    }

@PUT
@Path("/{id}")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response createSimulationConnector(@Context HttpServletRequest hReq, @Context UriInfo uriInfo, String entity)
		throws FoundationException
{
		System.out.println("Inside Connector Modify");
		String path = uriInfo.getPath();
		System.out.println("Path : "+path);
        return ServiceResource.processServiceRequest(hReq, path, null, entity);
}

@DELETE
@Path("/{id}")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response deleteSimulationConnector(@Context HttpServletRequest hReq, @Context UriInfo uriInfo, String entity)
		throws FoundationException
{
		System.out.println("Inside Connector DELETE");
		String path = uriInfo.getPath();
		System.out.println("Path : "+path);
        return ServiceResource.processServiceRequest(hReq, path, null, entity);
}

	public Datacollection getSimulationConnectors(matrix.db.Context context, String[] args) throws Exception {

		ServiceParameters params = (ServiceParameters) JPOUtil.unpackArgs(args);
		Datacollection inputdc = params.getDatacollection();
		// The selectables are passed through unchanged to either DAO call to choose which fields
		// are returned.
		List selectables = params.getSelects();
		ArgMap serviceArgs = params.getServiceArgs();
		// owner and limit stay as the raw strings from the service arguments and may be null; they
		// are used only when listing all connectors.
		String owner = (String) serviceArgs.get("owner");
		String limit = (String) serviceArgs.get("limit"); 
	

		Datacollection outputDC = inputdc;

		
		// The outputDC != null test guards the null case, but getDataobjects() is called without a
		// null check.
		if (outputDC != null && !outputDC.getDataobjects().isEmpty()) {
			// The return value of this call is ignored, so the result is whatever the DAO leaves
			// in the collection passed to it.
			SimulationConnectorDAO.getSimulationConnectorInfo(context, outputDC, selectables);
		} else {
			// With no dataobjects to look up, the DAO builds a new collection of all connectors,
			// which replaces the input.
			outputDC = SimulationConnectorDAO.getAllSimulationConnectors(context, selectables, owner, limit);
		}
		return outputDC;
	}

	/**
	 * Dataobjects are handled in list order, and the first exception stops the loop, so earlier
	 * entries keep whatever they already did. Actions other than CREATE, MODIFY and DELETE fall
	 * through unchanged.
	 */
	public static Datacollection crudOpersOnSimulationConnector(matrix.db.Context context, String[] args) throws Exception {

		ServiceParameters params = (ServiceParameters) JPOUtil.unpackArgs(args);
		Datacollection outputdc = params.getDatacollection();
		List<Dataobject> inputdobs = params.getDatacollection().getDataobjects();
		// A single map is reused across all dataobjects. The CREATE and MODIFY branches clear it
		// before filling it.
		Map<String, String> connInfo = new HashMap<String, String>(5);

		for (Iterator<Dataobject> i = inputdobs.iterator(); i.hasNext();) {
			Dataobject dobj = (Dataobject) i.next();
			UpdateActions action = dobj.getUpdateAction();
			String id = dobj.getId();
			String title;
			String vault;
			String revision;
			String description;
			String kind;
			String policy;
			if (UpdateActions.CREATE.equals(action)) {
				connInfo.clear();
				title = DataelementMapAdapter.getDataelementValue(dobj, "title");
				vault = DataelementMapAdapter.getDataelementValue(dobj, "vault");
				revision = DataelementMapAdapter.getDataelementValue(dobj, "revision");
				description = DataelementMapAdapter.getDataelementValue(dobj, "description");
				kind = DataelementMapAdapter.getDataelementValue(dobj, "kind");
				policy = DataelementMapAdapter.getDataelementValue(dobj, "policy");
				// The bad-character check runs before the null or blank test, so it is called even
				// when title is null.
				boolean checkNameForBadChars = SimulationUtil.checkForNameBadChars(context, title);
				
				if (title == null || title.trim().length() == 0 || checkNameForBadChars) {
					throw new FrameworkException("Title can not be empty or null or contain bad characters ");
				}

				DomainObject dobj1 = new DomainObject();
				// The type comes from the symbolic name "type_SimulationConnector", and the
				// business name is the unique name derived from title. Revision, policy and vault
				// are taken from the request as given, even when null.
				dobj1.createObject(context, SimulationUtil.getSchemaProperty(context, "type_SimulationConnector"), dobj1.getUniqueName(title), revision, policy,
						vault);

				String objectId = dobj1.getId();
				String applicationName = DataelementMapAdapter.getDataelementValue(dobj, "Application Name");
				String applicationVersion = DataelementMapAdapter.getDataelementValue(dobj, "Application Version");
				String definition = DataelementMapAdapter.getDataelementValue(dobj, "options");

				// Attribute values are set in a second step through ObjectEditUtil; missing input
				// fields are put into the map as null.
				connInfo.put("Application Name", applicationName);
				connInfo.put("Application Version", applicationVersion);
				connInfo.put("description", description);
				connInfo.put("Title", title);
				if (definition != null && !definition.equals("")) {
					// Decoding turns escapes back into characters and '+' into spaces; for
					// example, "%3Cstep%2F%3E" becomes "<step/>", which is then stored as
					// "<Connector><step/></Connector>".
					definition = URLDecoder.decode(definition);
					definition = "<Connector>" + definition + "</Connector>";
					connInfo.put("Definition", definition);
				}

				// A null kind is skipped and leaves "Connector Kind" unset. Only "application",
				// "importer" and "exporter" are accepted, compared with case, so "Importer"
				// throws.
				if (kind != null && (kind.equals("application") || kind.equals("importer") || kind.equals("exporter"))) {
					connInfo.put("Connector Kind", kind);
				} else if (kind != null) {
					throw new FrameworkException("Kind value " + kind + " is not supported, supported values are application, importer and exporter ");
				}
				ObjectEditUtil.modify(context, objectId, connInfo, false);
				// Both values are read back from the new object with parameterized MQL "print ...
				// dump", which returns only the selected value.
				String cestamp = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { objectId, "cestamp" });
				String physicalid = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { objectId, "physicalid" });
				// The internal object id is stored as the "id" dataelement, and the dataobject's
				// own id is then replaced by the physical id with the new cestamp.
				DataelementMapAdapter.setDataelementValue(dobj, "id", objectId);
				dobj.setCestamp(cestamp);
				dobj.setId(physicalid);
			}
			else if(UpdateActions.MODIFY.equals(action)) {
				connInfo.clear();
				// MODIFY reads no vault, revision or policy. It requires a valid title on every
				// request, even when only other fields change.
				title = DataelementMapAdapter.getDataelementValue(dobj, "title");
				description = DataelementMapAdapter.getDataelementValue(dobj, "description");
				String applicationName = DataelementMapAdapter.getDataelementValue(dobj, "Application Name");
				String applicationVersion = DataelementMapAdapter.getDataelementValue(dobj, "Application Version");
				String definition = DataelementMapAdapter.getDataelementValue(dobj, "options");
				kind = DataelementMapAdapter.getDataelementValue(dobj, "kind");

				boolean checkNameForBadChars = SimulationUtil.checkForNameBadChars(context, title);
				if (title == null || title.trim().length() == 0 || checkNameForBadChars) {
					throw new FrameworkException("Title can not be empty or null or contain bad characters ");
					}

				connInfo.put("Title", title);
				connInfo.put("description", description);
				connInfo.put("Application Name", applicationName);
				connInfo.put("Application Version", applicationVersion);
				if (definition != null && !definition.equals("")) {
				definition = URLDecoder.decode(definition);
				definition = "<Connector>" + definition + "</Connector>";
				connInfo.put("Definition", definition);
				}
				if (kind != null && (kind.equals("application") || kind.equals("importer") || kind.equals("exporter"))) {	
				connInfo.put("Connector Kind", kind);
				} else if (kind != null) {
				throw new FrameworkException("Kind value " + kind + " is not supported, supported values are application, importer and exporter ");
				}
				// The target object is the dataobject id sent by the client. Only the cestamp is
				// refreshed afterwards, and the id is left as sent.
				ObjectEditUtil.modify(context, dobj.getId(), connInfo, false);
				String cestamp = MqlUtil.mqlCommand(context, "print bus $1 select $2 dump", new String[] { dobj.getId(), "cestamp" });
				dobj.setCestamp(cestamp);
			}
			else if(UpdateActions.DELETE.equals(action)) {
				// The object is deleted by the dataobject id, passed as an MQL parameter; the
				// dataobject itself stays in the returned collection.
				MqlUtil.mqlCommand(context, "delete bus $1", new String[] { id });
			}
		}
		// outputdc is the same collection the loop walked, so it carries the ids and cestamps set
		// above.
		return outputdc;
	}
	

}
