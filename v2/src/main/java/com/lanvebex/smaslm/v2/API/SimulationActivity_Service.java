/*
 * Exposes activity endpoints under "-/activities". Each endpoint hands the servlet request, a
 * request path and an optional body to ServiceResource.processServiceRequest and returns its
 * Response unchanged. The single-item GET, PUT and DELETE and the categories GET drop the first
 * two characters of the path before forwarding, while the documents GET forwards the path as read.
 * A separate method takes a matrix context and packed arguments, unpacks the service parameters
 * and returns the received data collection.
 */
package com.lanvebex.smaslm.v2.API;

import com.lanvebex.enovia.e6wv2.foundation.FoundationException;
import com.lanvebex.enovia.e6wv2.foundation.db.JPOUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ServiceParameters;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6wv2.foundation.service.ServiceResource;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.UriInfo;

@Path("/-/activities")
public class SimulationActivity_Service{

@GET
@Path("/{id}")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response getSimulation(@Context HttpServletRequest hReq,@Context UriInfo uriInfo)
		throws FoundationException
	{
		System.out.println("Inside ACT GET id");
        // substring(2) drops the first two characters, so a relative path such as
        // "-/activities/42" is forwarded as "activities/42". A GET forwards null in place of a
        // request body.
        return ServiceResource.processServiceRequest(hReq, uriInfo.getPath().substring(2), null, null);
    }

@PUT
@Path("/{id}")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response modifySimulation(@Context HttpServletRequest hReq, @Context UriInfo uriInfo, String entity)
		throws FoundationException
{
	System.out.println("Inside PUT id");
    // The raw request body is forwarded as the entity, after the same two-character path trim as
    // the GET.
    return ServiceResource.processServiceRequest(hReq, uriInfo.getPath().substring(2), null, entity);
}

@DELETE
@Path("/{id}")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response deleteSimulation(@Context HttpServletRequest hReq, @Context UriInfo uriInfo, String entity)
		throws FoundationException
	{
		System.out.println("Inside ACT DELETE id");
        // DELETE also forwards whatever body the client sent.
        return ServiceResource.processServiceRequest(hReq, uriInfo.getPath().substring(2), null, entity);
    }

@GET
@Path("/{id}/categories")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response getCategory(@Context HttpServletRequest hReq, @Context UriInfo uriInfo)
		throws FoundationException
	{
		System.out.println("Acts sub");
        return ServiceResource.processServiceRequest(hReq, uriInfo.getPath().substring(2), null, null);
    }

@GET
@Path("/{id}/categories/{id}/simulationdocuments")
@Produces({"application/ds-json", "application/xml", "application/json"})
public Response getDocs(@Context HttpServletRequest hReq, @Context UriInfo uriInfo)
		throws FoundationException
	{
		System.out.println("Inside GET Cats & Docs");
		String path = uriInfo.getPath();
		System.out.println("Path : "+path);
        // Unlike the other endpoints in this class, this one forwards the path without trimming
        // it.
        return ServiceResource.processServiceRequest(hReq, path, null, null);
    }

	public Datacollection crudOpersOnActivity(matrix.db.Context context, String[] args) throws FoundationException {
	
	System.out.println("Activity CRUD ");
	
	// Expects args packed by JPOUtil around a ServiceParameters object; anything else fails the
	// cast with ClassCastException.
	ServiceParameters params = (ServiceParameters) JPOUtil.unpackArgs(args);
	Datacollection inputdc = params.getDatacollection();
	// Only the first dataobject is read, and get(0) throws when the collection is empty.
	Dataobject dobj = (Dataobject) inputdc.getDataobjects().get(0);
	UpdateActions action = dobj.getUpdateAction();
	String id = dobj.getId();
	String cestamp = dobj.getCestamp();

	// The unpacked input collection is returned as it was received.
	return inputdc;

}


}
