/*
 * Handles two POST endpoints under /station that update a station's data and import hosts from an
 * uploaded file, both delegating the work to IsightWUtil. Each handler keeps the same order: get
 * an authenticated context, verify the CSRF token, start a transaction, do the work, commit, and
 * close the context in finally on every exit. Authentication failures become 403 for a
 * MatrixException and 401 for any other exception. Later failures are wrapped in
 * SMAWebApplicationException with status 500.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;
import com.lanvebex.smaslm.restWS.service.jaxb.XmlHost;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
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
 * Service class to expose the Host Service as a REST WebService for Host automation in SMA This service will of type POST
 *
 * Usage : http://<host>:<port>/smaslm/restService/station/servername/update Method: POST
 ** Consumes: application/xml
 ** Produces : application/xml
 **/

@Path("/station")

public class StationEntity extends SMARestService  {

	public StationEntity() {
		super();
	}

	@POST
	@Path("/{stationName}/update")
	@Produces(MediaType.APPLICATION_XML)
	public Response updateStationData(@Context HttpServletRequest request,@PathParam( "stationName" ) String stationName){

		matrix.db.Context context = null;
		try{
			try {
				context = getAuthenticatedContext(request);
				ServiceValidateUtil.verifyCSRF(context,request);
			}
			catch(MatrixException e){
				// A MatrixException from either authentication or the CSRF check means 403. Any
				// other exception falls to the next catch as 401.
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				e.printStackTrace();
				return Response.status(401).build();
			}
			IsightWUtil stationHostUtil = new IsightWUtil();
			// The update and the read that follows run inside this one transaction and are
			// committed together.
			context.start(true);
			// The update runs only when the body has a positive length. With no body, or with an
			// unknown length, which the servlet API reports as -1, the handler just returns the
			// current station info.
			if(request.getContentLength() > 0){
				XmlHost hostInfo = XmlHost.fromXml(request.getInputStream());
				stationHostUtil.updateStationInfo(context, stationName, hostInfo.getHostInfoMap(), hostInfo.getAppListMap());
			}
			// The response is built before the commit. If commit throws, the outer catch replaces
			// it with a 500.
			Response resp = Response.ok(stationHostUtil.getStationInfo(context, stationName)).build();
			context.commit();
			return resp;
		}
		catch(Exception e){
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Status.INTERNAL_SERVER_ERROR, e.getMessage());
		}
		finally{
			// This runs on every exit, including the early 403/401 returns, when context may still
			// be null.
			closeContext(context);
		}
	}

	/*
	/restService/station/importFromFile?fileName=myHostsFile  //POST
	*/
	@POST
	@Path("/importFromFile")
	@Consumes(MediaType.APPLICATION_XML)
	@Produces(MediaType.APPLICATION_XML)
	public Response importHostsFromFile(@Context HttpServletRequest request, @DefaultValue("") @QueryParam("fileName") String fileName, @DefaultValue("") @QueryParam("overWrite") String overWrite){
		matrix.db.Context context = null;
		String hostInfo = "";
		try {
			try {
				context = getAuthenticatedContext(request);
				ServiceValidateUtil.verifyCSRF(context,request);
			}
			catch(MatrixException e){
				return Response.status(403).entity("Forbidden Access").build();
			}
			catch(Exception e){
				// Unlike the update endpoint, this 401 carries the exception message as its body.
				return Response.status(401).entity(e.getMessage()).build();
			}
			context.start(true);
			// The body stream and both query values are passed as given. An absent fileName or
			// overWrite arrives as an empty string.
			hostInfo = new IsightWUtil().importHostsFromFile(context, request.getInputStream(), fileName, overWrite);
			context.commit();
		}
		catch(Exception e){
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Status.INTERNAL_SERVER_ERROR, e.getMessage());
		}
		finally{
			closeContext(context);
		}
		return Response.ok(hostInfo).build();
	}
}
