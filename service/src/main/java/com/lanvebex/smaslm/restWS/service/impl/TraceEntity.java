/*
 * Creates traces from a JSON payload through two POST endpoints. Both parse the body into a
 * TracesModel and hand it to TraceUtil.createTraces, and download also returns the created ids as
 * text. The parsed model is kept in an instance field that the parser writes and the handlers then
 * read. Status mapping differs between the two handlers, so the same failure can yield different
 * codes. Each closes the context in finally.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.traceability.TraceUtil;
import com.lanvebex.smaslm.matrix.server.traceability.model.TracesModel;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Service class for Traceability
 *
 *Usage : /restService/traces/upload, /restService/traces/download  Method: POST
 *
 *requires a payload JSONObject string for TracesModel properties
 **/
@Path("/traces")
public class TraceEntity extends SMARestService {

	/**
	 * generateTracesModel overwrites this field on each call. The handlers also assign its return
	 * value to the field.
	 */
	TracesModel tracesModel = null;

	@POST
	@Path("/upload")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response generateUploadTraces(@Context HttpServletRequest request){
		matrix.db.Context context = null;
		try {
			try{
				try{
					// In upload, a WebApplicationException is rethrown to the next level as 401.
					// Any other exception from authentication or parsing, such as an IOException,
					// is reported as malformed JSON with 400.
					context = getAuthenticatedContext(request);
					tracesModel = generateTracesModel(context, request);
				}catch(WebApplicationException e){
					throw e;
				}catch(Exception e){
					return Response.status(400).entity("Malformed JSON String in payload").build();
				}
			}catch (WebApplicationException e) {
				return Response.status(401).entity("Unathorised access").build();
			}

			// A MatrixException or any other failure during creation gives the same 500 reply.
			TraceUtil.createTraces(context, tracesModel);
		}
		catch(MatrixException e){
			e.printStackTrace();
			return Response.status(500).entity("Trace creation failed").build();
		}
		catch(Exception e){
			e.printStackTrace();
			return Response.status(500).entity("Trace creation failed").build();
		}
		finally{
			closeContext(context);
		}

		return Response.ok().build();
	}

	@POST
	@Path("/download")
	@Consumes(MediaType.APPLICATION_JSON)
	public Response generateDownloadTraces(@Context HttpServletRequest request)
	{
		matrix.db.Context context = null;
		StringList finalOutputIds = null;
		try{
			try {
				context = getAuthenticatedContext(request);
				try{
					// In download, every parse failure, including a WebApplicationException, is
					// caught here as 400. Only authentication errors reach the 401 and IOException
					// branches.
					tracesModel = generateTracesModel(context, request);
				}catch(Exception e){
					return Response.status(400).entity("Malformed JSON String in payload").build();
				}
			} catch (WebApplicationException e) {
				return Response.status(401).entity("Unathorised access").build();
			}catch(IOException e){
				e.printStackTrace();
				return Response.status(500).entity("Trace creation failed").build();
			}
			finalOutputIds = TraceUtil.createTraces(context, tracesModel);

		}catch(Exception e){
			e.printStackTrace();
			return Response.status(500).entity("Trace creation failed").build();
		}finally{
			closeContext(context);
		}
		// The ids are turned into text after the context has been closed in finally.
		return Response.ok(finalOutputIds.toString()).build();
	}

	/***
	 * 
	 * @param context : User Context
	 * @param request : HttpServletRequest
	 * @return individual TracesModel
	 * @throws Exception
	 */
	private TracesModel generateTracesModel(matrix.db.Context context, HttpServletRequest request) throws Exception{
		// The whole body is read as a string and parsed, so malformed JSON throws here and each
		// caller maps that to 400.
		String content = readContent(request);
		JSONObject jObject = new JSONObject(content);
		tracesModel = new TracesModel(context, jObject);
		return tracesModel;
	}
}
