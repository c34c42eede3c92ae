/*
 * Provides one POST endpoint that imports attributes from an XML request body into the object
 * named by the OID path value, after authentication and a CSRF check. IsightWUtil performs the
 * import inside a transaction, and its result string is URL-encoded before being returned.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;

import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/attributeGroups/{OID}")
public class AttributeGroupsEntity extends SMARestService {
	
	@POST
	@Path("/importFromFile")
    @Consumes("application/xml")
    @Produces("application/xml")
    public Response importAttributesFromFile(@Context HttpServletRequest hsrequest, @PathParam("OID") String sOID,
    		@DefaultValue("") @QueryParam("fileName") String name) {
		
        matrix.db.Context context = null;
        String result="";
        String encodedResult ="";
        
        try {
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        ServiceValidateUtil.verifyCSRF(context, hsrequest);
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	return Response.status(Response.Status.UNAUTHORIZED).entity(e.getMessage()).build();
            }

        	context.start(true);
        	
        	result = new IsightWUtil().importAttributesFromFile(context, sOID, hsrequest.getInputStream(), name);
	        
        	// URLEncoder applies form encoding, so "a b&c" becomes "a+b%26c", and the client must
        	// decode it.
        	encodedResult = URLEncoder.encode(result, "UTF-8");
        	
        	context.commit();
        }
	    catch(Exception e)
	    {
	    	// Any failure after authentication still answers 200, with the exception message as
	    	// the body in place of an encoded result.
	    	return Response.ok(e.getMessage()).build();
	    }
        finally {
			closeContext(context);	
        }
        
        return Response.ok(encodedResult).build();
        
	}


}
