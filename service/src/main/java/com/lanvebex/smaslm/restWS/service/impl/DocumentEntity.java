/*
 * REST endpoints under /simulationdocuments create, list and delete simulation documents, and
 * read, comment on or delete their file versions; each endpoint hands the real work to
 * DocumentWUtil. Most methods follow the same order: get an authenticated context from the
 * inherited getAuthenticatedContext, run the CSRF and/or license check the endpoint needs, and
 * validate inputs. They then call context.start(true), invoke DocumentWUtil and commit before
 * returning. The finally block passes the context to closeContext on every exit path, including
 * early error returns. In most methods a MatrixException in the security step yields 403 and any
 * other exception 401; later failures map to 400 or 500 depending on the method.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.DocumentWUtil;

import java.io.IOException;
import java.util.HashMap;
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
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

/**
 * Relies on the inherited helpers getAuthenticatedContext, readContent and closeContext. It
 * declares no fields, and each method works on its own local context.
 */
@Path("/simulationdocuments")
@Produces("application/xml")
public class DocumentEntity extends SMARestService
{
    /****************************************************************************************
    * Name: createSimulationDocument
    *
    * Description: Creates document based on the inputed JSON data.
    * 
    *****************************************************************************************/

    @POST
    @Consumes({"application/json"})
    @Produces({"application/json"})
    public Response createSimulationDocument(@Context HttpServletRequest request) 
    {
        // Declared outside the try so the finally block can reach it; it stays null if
        // authentication throws.
        matrix.db.Context context = null;

        try 
        {
            try 
            {
                context = getAuthenticatedContext(request);
                // Both calls share one try, so a MatrixException from either gives 403 and any
                // other failure gives 401. The body is not read until both pass.
                ServiceValidateUtil.verifyCSRF(context, request);
            }
            catch (MatrixException me) 
            { 
                return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access")
                               .build();
            }
            catch (Exception e) 
            {
                return Response.status(Response.Status.UNAUTHORIZED)
                               .entity("Unauthorised Access").build();
            }

            // The body must be a JSON object with string fields title and type. A body without
            // title makes getString throw, which the outer catch turns into 400 with the exception
            // message. Parsing happens before context.start, so malformed input fails before a
            // transaction is opened.
            String jsonText = readContent(request);
            JSONObject json = new JSONObject(jsonText);
            String sDocTitle = json.getString("title");
            String sDocType = json.getString("type");
            // The create result is built into the response before commit. If commit throws, the
            // client gets 400 and not the built response.
            context.start(true);
            Response response = Response.status(Response.Status.OK).entity(
                           DocumentWUtil.createSimulationDocument(context, sDocTitle, sDocType)).build();
            context.commit();
            return response;
        }
        catch (Exception e) 
        {
            // Any failure after the security step lands here as 400 with the exception message as
            // body, including JSON parse errors, missing keys and commit errors.
            return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
        }
        finally 
        {
            // Runs on every exit, including the early 401/403 returns, where context may still be
            // null.
            closeContext(context);
        }
    }
    
    /****************************************************************************************
     * Name: deleteSimulationDocument
     *
     * Description: Deletes the simulation document with the given id, if no child objects
     *              are attached.
     * 
     *****************************************************************************************/
     @DELETE
     @Path("/{documentId}")
     @Produces({"application/ds-json","application/json"})
     public Response deleteSimulationDocument(@Context HttpServletRequest request,
               @DefaultValue("") @PathParam("documentId") String documentId) 
     {
         matrix.db.Context context = null;
         // Filled only by the inner try and returned after the finally block has closed the
         // context.
         Response response = null;
         try 
         {
             try 
             {
                 context = getAuthenticatedContext(request);
                 ServiceValidateUtil.verifyCSRF(context, request);
             }
             catch (MatrixException me) 
             { 
                 return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access")
                                .build();
             }
             catch (Exception e) 
             {
                 return Response.status(Response.Status.UNAUTHORIZED)
                                .entity("Unauthorised Access").build();
             }
    
             // The nested try splits errors from the delete itself (MatrixException, answered with
             // 400) from any other exception, which the outer catch answers with 500.
             try
             {
                 context.start(true);
                 response = Response.ok(DocumentWUtil.deleteSimulationDocument(context, documentId))
                                    .build();
                 context.commit();
             }
             catch (MatrixException e)
             {
                 return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
             }                    
                
         }
         catch (Exception e) 
         {
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
         } 
         finally 
         {
             closeContext(context);
         }
         // Reached only when the inner try finished, including its commit, so response is non-null
         // here.
         return response;
     }    

    
    /*******************************************************************************************************
     * Name:        getDocumentList
     *
     * Description: Fetches the list of documents which are under documents folder
     *              When the {ownedDocuments} is true, documents are retrieved from user's first level folder. 
     * 
     *********************************************************************************************************/  

    @GET
    @Produces({"application/ds-json","application/json"})
    public Response getDocumentList( @Context HttpServletRequest request,
                                     @Context HttpServletResponse response,                                     
                                     @DefaultValue("false") 
                                     @QueryParam("ownedDocuments") String ownedDocuments,
                                     @Context HttpHeaders headers)
    {
        matrix.db.Context context = null;
        try
        {
            try
            {
                // Both catch branches return 401. Unlike most endpoints here, even a
                // MatrixException from authentication is reported as unauthorised and not as 403.
                context = getAuthenticatedContext(request);
            }                   
            catch (IOException ex)
            {
                return Response.status(Response.Status.UNAUTHORIZED)
                               .entity("Unauthorised Access").build(); 
            }
            catch(Exception ex)
            {
                return Response.status(Response.Status.UNAUTHORIZED)
                               .entity("Unauthorised Access").build(); 
            }
            
            HashMap<String, Object> userInfoMap = new HashMap<String, Object>();
            // Boolean.parseBoolean gives true only for "true" in any letter case; "yes", "1" or an
            // empty value all give false.
            userInfoMap.put("ownedDocuments", Boolean.parseBoolean(ownedDocuments));
            
            context.start(true);
            // This endpoint builds a DocumentWUtil instance on the context instead of calling a
            // static method. Its list result is converted with toString() before it is sent.
            DocumentWUtil docUtil = new DocumentWUtil(context);        
            Response finalResponse = Response.ok(docUtil.getDocumentList(userInfoMap).toString()).build();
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
    
    /*******************************************************************************************************
     * Name:        getFileVersionsInfo
     *
     * Description: Fetches the file and file version information for the given document with optional filters
     * 
     *********************************************************************************************************/  

    @GET
    @Path("/fileVersionsInfo/{documentId}")
    @Produces({"application/json"})
    public Response getFileVersionsInfo( @Context HttpServletRequest request,
    								   	@DefaultValue("") @PathParam("documentId") String documentId,
    								   	@DefaultValue("") @QueryParam("fileName") String fileName,
    								   	@DefaultValue("") @QueryParam("fileVersion") String fileVersion)
    {
        matrix.db.Context context = null;
        try
        {
            // Only authentication is checked. Any failure here or later goes to the single catch
            // and returns 500 with the exception message.
            context = getAuthenticatedContext(request);                                
            // Empty query values become null filters, and the version filter is dropped whenever
            // no file name is given. For example, ?fileVersion=3 alone sends (null, null), while
            // ?fileName=a.dat alone sends ("a.dat", null).
            if (fileName.isEmpty())
            {    
            	fileName = null;
            	fileVersion = null;
            }
            else if (fileVersion.isEmpty())
            { 
            	fileVersion = null;
            }
            context.start(true);
            Response finalResponse = Response.ok(DocumentWUtil.getFileVersionsInfo(context, documentId, fileName, fileVersion)).build();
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
    
    /*******************************************************************************************************
     * Name:        getFileversion
     *
     * Description: Fetches the latest fileversion for a particular document with optional filter for file name
     * 
     *********************************************************************************************************/  

    @GET
    @Path("/{documentId}/fileversion")
    @Produces({"application/ds-json","application/json"})
    @Deprecated
    public Response getFileversion( @Context HttpServletRequest request,
    								   	@DefaultValue("") @PathParam("documentId") String documentId,
    								   	@DefaultValue("") @QueryParam("fileName") String fileName)
    {
        matrix.db.Context context = null;
        try
        {
            try
            {
                context = getAuthenticatedContext(request);
                // The license key is looked up in LicenseUtil.licenseServiceMap. A failed check is
                // turned into a MatrixException so it shares the 403 path with authentication
                // errors. This GET makes no CSRF check.
                if (!ServiceValidateUtil.verifyLicense(context, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"),request)) 
                {
                    throw new MatrixException();
                }
            }
            catch (MatrixException me) 
            { 
                return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
            }                                   
            catch (Exception e) 
            {
                e.printStackTrace();
                // Other failures are printed and answered with 401 and an empty body.
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
            // The id check comes after authentication because the localized text for
            // err.api.objectIdIsNull is fetched through the authenticated context.
            if (null == documentId || "".equals(documentId) )
                return Response
                .status(Response.Status.BAD_REQUEST)
                .entity(SimulationUtil.getI18NString(context, "err.api.objectIdIsNull")).build();
            
            context.start(true);
            // fileName is passed on as received, empty string included, and is not turned into
            // null as in getFileVersionsInfo.
            Response finalResponse = Response.ok(DocumentWUtil.getFileVersionFromDocument(context, documentId, fileName).toString()).build();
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
    
    /*********************************************************************************************
     * Name: updateFileVersionComment
     *
     * Description: Updates file version comments as per the inputs.
     *********************************************************************************************/

    @PUT
    @Path("/{documentId}/versioncomment")
    @Consumes({"text/plain"})
    @Produces({"application/ds-json", "application/json"})
    public Response updateFileVersionComment(@Context HttpServletRequest request,
                    @DefaultValue("") @PathParam("documentId") String documentId,
                    @DefaultValue("") @QueryParam("fileName") String fileName,
                    @DefaultValue("") @QueryParam("version") String version)
    {
        matrix.db.Context context = null;

        try 
        {
            try 
            {
                context = getAuthenticatedContext(request);
                // verifyLicenseCSRF covers both the license and the CSRF check. A false result is
                // turned into a MatrixException so it maps to 403.
                if (!ServiceValidateUtil.verifyLicenseCSRF(context, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"), request)) 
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
                e.printStackTrace();
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
            // The whole plain-text body is taken as the new comment. It is read before the id is
            // checked.
            String comment = readContent(request);
            if (null == documentId || "".equals(documentId)) 
            {
                return Response.status(Response.Status.BAD_REQUEST)
                               .entity(SimulationUtil.getI18NString(context, "err.api.objectIdIsNull")).build();
            }
            context.start(true);
            // Access is checked inside the started transaction. On denial the method returns 403
            // with no body and no commit, and the finally block still closes the context.
            boolean isCurrentUserHasModifyAccess = AccessUtil.hasAccess(context, documentId, (short)1);
            if (!isCurrentUserHasModifyAccess) 
            {
                return Response.status(Response.Status.FORBIDDEN).build();
            }
            // fileName and version are passed as received, empty strings included. The call
            // returns nothing that is used, and success yields an empty 200.
            DocumentWUtil.updateFileVersionCheckinReason(context, documentId, fileName, version, comment);
            context.commit();
            return Response.ok().build();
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
    
    /********************************************************************************************************
     * Name:        deleteFileVersion
     *
     * Description: Deletes specified file version if no dependency rules are established. 
     * params:      documentId       -- mandatory
     *              fileName         -- optional
     *              simOId           -- optional
     *              version          -- optional (default value is latest. Possible values latest/all/none)
     *              deleteRules      -- optional (default value is false. Possible values true/false)
     **********************************************************************************************************/
     
     @DELETE
     @Path("/{documentId}/fileversion")
     @Produces({"application/ds-json","application/json"})
     public Response deleteFileVersion(@Context HttpServletRequest request,
     								   @DefaultValue("") @PathParam("documentId") String documentId,
     								   @DefaultValue("") @QueryParam("fileName") String fileName,
     								   @DefaultValue("") @QueryParam("simOId") String simOId,
       								   @DefaultValue("false") @QueryParam("deleteRules") String deleteRules,
       								   @DefaultValue("latest") @QueryParam("version") String version
       								   ) 
     {
         matrix.db.Context context = null;
         try 
         {
             try 
             {
                 context = getAuthenticatedContext(request);
                 // This check uses a different license key from the other file-version endpoints
                 // in this class.
                 if (!ServiceValidateUtil.verifyLicenseCSRF(context, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx_PerfStudy"), request)) 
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
                 e.printStackTrace();
                 return Response.status(Response.Status.UNAUTHORIZED).build();
             }
             if (null == documentId || "".equals(documentId) )
                 return Response
                 .status(Response.Status.BAD_REQUEST)
                 .entity(SimulationUtil.getI18NString(context, "err.api.objectIdIsNull")).build();
             // version is matched case-sensitively against latest, all and none. ALL or Latest are
             // therefore rejected with 400, before any transaction starts.
             if(!(version.equals("latest") || version.equals("all") || version.equals("none")))
             {
            	 return Response.status(Response.Status.BAD_REQUEST)
                         .entity(SimulationUtil.getI18NString(context, "err.api.invalidVersionArgError")).build();
             }
    
             context.start(true);
             // The map keys differ from the parameter names: documentId travels under physicalid
             // and fileName under filename. simOId and deleteRules are passed as raw strings, so
             // deleteRules is not parsed as a boolean here.
             Map<String, String> paramMap = new HashMap<String, String>();
             paramMap.put("filename", fileName);
             paramMap.put("physicalid", documentId);
             paramMap.put("version", version);
             paramMap.put("simOId", simOId);
             paramMap.put("deleteRules", deleteRules);
             // none goes to deleteFileNonVersion. latest and all both go to deleteFileVersion,
             // which receives the choice through the version entry.
             if(version.equals("none"))
             {
                 DocumentWUtil.deleteFileNonVersion(context, paramMap);
             }
             else
             {
                 DocumentWUtil.deleteFileVersion(context, paramMap);
             }
             // Success returns an empty 200; nothing from the delete calls is forwarded to the
             // caller.
             context.commit();
             return Response.ok().build();
         }
         catch (Exception e) 
         {
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                            .entity(e.getMessage()).build();
         }
         finally 
         {
             closeContext(context);
         }
     }
    
    /****************************************************************************************
     * Name: deleteFiles
     * Available params:    File version details to be deleted
     *
     * Description: Deletes specified (file name,version) combinations if no dependency rules
     * 				are established. 
     *****************************************************************************************/

    @DELETE
    public Response deleteFiles(@Context HttpServletRequest request)
    {
    	matrix.db.Context context = null;
        try 
        {
            try 
            {
                context = getAuthenticatedContext(request);
                if (!ServiceValidateUtil.verifyLicenseCSRF(context, (String) LicenseUtil.licenseServiceMap.get("SimCompanion_CAEAdapterPow3Dx"), request)) 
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
                e.printStackTrace();
                return Response.status(Response.Status.UNAUTHORIZED).build();
            }
            JSONArray jsonArray = null;
            
            // Payload parse errors get their own 400, with the parser message after "Unable to
            // read JSON payload:". Failures during deletion fall through to the outer 500 instead.
            try
            { 	
            	jsonArray = new JSONArray(readContent(request));
            }
            catch (Exception e)
            {
            	e.printStackTrace();
            	return Response.status(Response.Status.BAD_REQUEST).entity("Unable to read JSON payload: " 
            														+ e.getMessage()).build();
            }
            	
            	context.start(true);
                // The whole array goes to deleteFiles in one call inside a single transaction,
                // which is committed only after the call returns.
                Response response = Response.status(Response.Status.OK).entity(DocumentWUtil.deleteFiles(context, jsonArray)).build();
                context.commit();
                return response;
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
    
    /********************************************************************************************************
     * Name:        deleteLtstFileVer
     *
     * Description: Deletes latest specified file version
     * params:      documentId							-- mandatory
     * 				latestVerCntnrDocId                 -- versionID of container document for latest version
     *             
     **********************************************************************************************************/
     
     @DELETE
     @Path("/{documentId}/{latestVerCntnrDocId}")
     @Produces({"application/ds-json","application/json"})
     public Response deleteLtstFileVer(@Context HttpServletRequest request,
     								   @DefaultValue("") @PathParam("documentId") String documentId,
     								   @DefaultValue("") @PathParam("latestVerCntnrDocId") String latestVerCntnrDocId
     								   ) 
     {
         // DELETE /{id}/fileversion does not reach this method. JAX-RS matching prefers the
         // template with the literal segment fileversion, so only other second segments arrive
         // here as latestVerCntnrDocId.
         matrix.db.Context context = null;
         Response response = null;
         try 
         {
             try 
             {
                 context = getAuthenticatedContext(request);
                 ServiceValidateUtil.verifyCSRF(context, request);
             }
             catch (MatrixException me) 
             { 
                 return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access")
                                .build();
             }
             catch (Exception e) 
             {
                 return Response.status(Response.Status.UNAUTHORIZED)
                                .entity("Unauthorised Access").build();
             }
    
             try
             {
                 context.start(true);
                 // As in deleteSimulationDocument, a MatrixException from this call gives 400,
                 // while other exceptions reach the outer catch and give 500.
                 response = Response
                            .ok(DocumentWUtil.deleteSimVerDocFileLtstVer(context, documentId, latestVerCntnrDocId))
                            .build();
                 context.commit();
             }
             catch (MatrixException e)
             {
                 return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
             }                    
                
         }
         catch (Exception e) 
         {
             return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
         } 
         finally 
         {
             closeContext(context);
         }
         // Reached only after the commit succeeded, so response is non-null here.
         return response;
     }    
}
