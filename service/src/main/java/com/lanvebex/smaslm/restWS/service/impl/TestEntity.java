package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ExtensionLibrary;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

/**
 * Service class to expose the General REST WebService for SMA
 *
 *Usage : http://<host>:<port>/smaslm/restService/testpath/{arg1}/{arg2}  Method:GET
 **/


@Path("/testpath")
public class TestEntity extends SMARestService {

	/**
	 * Returns, as plain text, the extensions for input arg1 and output arg2.
	 */
	@GET
	@Path("/{arg1}/{arg2}")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getTestData(@Context HttpServletRequest request, @DefaultValue("") @PathParam("arg1") String arg1, @DefaultValue("") @PathParam("arg2") String arg2)throws Exception{
		matrix.db.Context context = null;
		try{
			context = getAuthenticatedContext(request);
			ExtensionLibrary.getUpdatedInstance().getExtensionsList(); // returns all extensions 
			ExtensionLibrary.getUpdatedInstance().getExtensionsList(arg1);  // returns all extensions for selected input adapter
			List extensionsList = ExtensionLibrary.getUpdatedInstance().getExtensionsList(arg1,arg2); // returns all extensions for selected input and output extensions
			ExtensionLibrary.getUpdatedInstance().getExtDescriptorURL("com.lanvebex.sma.adapter.Loop").toString();	//returns descriptor url for selected extension name	
			return Response.status(200).entity(extensionsList.toString()).build();
		}
		catch(MatrixException e){
			e.printStackTrace();
		}
		finally{
			// The context is closed before either response reaches the caller.
			closeContext(context);
		}
		return Response.status(500).entity("").build();
	}	
}
