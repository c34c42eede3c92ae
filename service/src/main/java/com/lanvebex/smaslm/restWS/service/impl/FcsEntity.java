/*
 * REST endpoints under /fcs hand file-transfer work to FcsEntityWUtil: committing an uploaded
 * body, starting a check-in and issuing tickets. Each builds an authenticated context, checks
 * license and CSRF where required, runs the util call between context.start(true) and commit, and
 * closes the context in finally on every exit. commit and checkin answer 403 for a MatrixException
 * in the security step and 401 for other failures. getTicket only authenticates, and it reports
 * later errors by throwing SMAWebApplicationException instead of returning a Response.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.server.FcsEntityWUtil;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;
import com.matrixone.servlet.Framework;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/fcs")
public class FcsEntity extends SMARestService
{

    /*****************************************************************************************************
    * Name: commit
    *
    * Description: Passes the request body to the FCS commit.
    *****************************************************************************************************/
    @PUT
    @Path("/commit")
    @Consumes("*/*")
    @Produces("text/plain")
    public Response commit(@Context HttpServletRequest request)
    {
        matrix.db.Context context = null;
        try 
        {
            try 
            {
                context = getAuthenticatedContext(request);
                if (!ServiceValidateUtil.verifyLicenseCSRF(context, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_Diagramming_ExpCreation_RAEnabler_CAEAdapterPow3Dx"), request)) 
                {
                    throw new MatrixException();
                }
            }
            catch (MatrixException me) 
            { 
                return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access")
                                .build();
            }
            catch (Exception e) 
            {
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }

            // The body is read line by line and joined with no separator, since readLine drops
            // line terminators: a body of <a>, newline, <b> becomes <a><b>. InputStreamReader here
            // uses the platform default charset.
            ServletInputStream sis = request.getInputStream();
            BufferedReader in = new BufferedReader(new InputStreamReader(sis));

            StringBuilder out = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) 
            {
                out.append(line);
            }
    
            String xmlString = out.toString();
     
            // The transaction starts only after the body has been fully read.
            context.start(true);
            
            Response finalResponse = Response.ok(FcsEntityWUtil.commit(context, xmlString)).build();
            context.commit();
            
            return finalResponse;
        }
        catch (Exception e) 
        {
            // Every failure after the security step returns 500 with no body, so the cause does
            // not reach the caller.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
        finally 
        {
            closeContext(context);
        }
    }

    /*****************************************************************************************
     * Name: checkin
     *
     * Description: initiate checkin process from sim companion in 3dx.
     *****************************************************************************************/

    @PUT
    @Path("/checkin")
    @Consumes("*/*")
    @Produces({"application/ds-json","application/json","application/xml"})
    public Response checkin(@Context HttpServletRequest request,
                            @Context HttpServletResponse response,
                            @DefaultValue("") 
                            @QueryParam("oid") String oid,
                            @DefaultValue("") 
                            @QueryParam("dname") String dname, 
                            @DefaultValue("") 
                            @QueryParam("newdname") String newdname)
    {
        matrix.db.Context context = null;
        try 
        {
            try 
            {
                context = getAuthenticatedContext(request);
                if (!ServiceValidateUtil.verifyLicenseCSRF(context, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_Diagramming_ExpCreation_RAEnabler"), request)) 
                {
                    throw new MatrixException();
                }

            }
            catch (MatrixException me) 
            { 
                return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access")
                                 .build();
            }
            catch (Exception e) 
            {
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
            
            String fcsClientURL = "";
            // getFullClientSideURL is given an empty string as its last argument, and its result
            // is sent on under the key mcsurl.
            fcsClientURL = Framework.getFullClientSideURL(request, response, fcsClientURL);  
            
            // Query names are renamed for the util: dname becomes documentTitle and newdname
            // becomes newDocumentTitle. Missing values arrive as empty strings.
            Map<String, String> paramMap = new HashMap<String, String>();
            paramMap.put("mcsurl", fcsClientURL);
            paramMap.put("oid", oid);
            paramMap.put("documentTitle", dname);
            paramMap.put("newDocumentTitle", newdname);
            
            context.start(true);           
            // The request itself is passed along with the parameter map.
            Response finalResponse = Response.ok(FcsEntityWUtil.createAndInitiateCheckin(context, paramMap, request)).build();
            context.commit();
            return finalResponse;
        }
        catch (Exception e) 
        {
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
        finally 
        {
            closeContext(context);
        }
    }
    
    /*****************************************************************************************
     * Name: getTicket
     *
     * Description: This API is called to get the FCS tickets from the back-end.
     *****************************************************************************************/

    @GET
    @Path("/ticket")
    @Produces({"application/xml"})
    public Response getTicket(@Context HttpServletRequest request,
                              @DefaultValue("") @QueryParam("oid") String oid,
                              @DefaultValue("") @QueryParam("action") String action,
                              @DefaultValue("") @QueryParam("fname") String fname,
                              @DefaultValue("") @QueryParam("fformat") String fformat,
                              @DefaultValue("") @QueryParam("fversion") String fversion,
                              @DefaultValue("") @QueryParam("fCntnrDocId") String fCntnrDocId,
                              @DefaultValue("") @QueryParam("store") String store,
                              @DefaultValue("") @QueryParam("docDescription") String docDescription)
    {
        matrix.db.Context ctx = null;
        try 
        {
            try 
            {
                // Only authentication is done, with no license or CSRF check. Any failure here is
                // printed and gives 401 with no body.
                ctx = getAuthenticatedContext(request);
            }
            catch (Exception e) 
            {
                e.printStackTrace();
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
            
            FcsEntityWUtil fcsEntityWUtil = new FcsEntityWUtil();
            // fversion and fCntnrDocId are not arguments of getFcsTickets. They travel as
            // attributes on the request that is passed in.
            request.setAttribute("fversion", fversion);
            request.setAttribute("fCntnrDocId", fCntnrDocId);
            ctx.start(true);
            Response response = Response.ok(
                            fcsEntityWUtil.getFcsTickets(ctx, oid, action, fname, fformat, docDescription, request, store)).build();
            ctx.commit();
            return response;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Errors are thrown as SMAWebApplicationException carrying status 500 and the message.
            // The finally block still closes the context as the exception propagates.
            throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());
        }
        finally 
        {
            closeContext(ctx);
        }
    }
}
