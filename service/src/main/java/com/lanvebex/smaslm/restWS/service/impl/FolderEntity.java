/*
 * REST endpoints under /simulationfolders create one folder under a parent and delete a set of
 * folders given as a JSON array, both delegating to FolderWUtil. Each endpoint authenticates,
 * checks CSRF (plus a license check for creation), starts a transaction, calls the util and
 * commits. The finally block closes the context on every path. A MatrixException from the util
 * becomes 400 with its message, and other failures become 500. The private helper
 * getStringFromInputStream reads the delete payload into a string.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.server.FolderWUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

@Path("/simulationfolders")
@Produces("application/xml")
public class FolderEntity extends SMARestService
{
    /****************************************************************************************
    * Name: createSimulationFolder
    *
    * Description: This method creates the simulation folder with the given data
    *****************************************************************************************/

    @POST
    @Path("/{parentId}")
    @Produces({"application/ds-json","application/json","application/xml"})
    public Response createSimulationFolder(@Context HttpServletRequest request,
                    @DefaultValue("") @PathParam("parentId") String parentId,
                    @DefaultValue("") @QueryParam("folderTitle") String folderTitle) 
    {
        matrix.db.Context context = null;
        Response response = null;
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
                return Response.status(Response.Status.UNAUTHORIZED)
                               .entity("Unauthorised Access").build();
            }

            try
            {
                // Inputs are validated after the security step and before the transaction starts.
                // Each empty value gets its own 400 message.
                if (parentId == null || parentId.equals(""))
                    return Response.status(Response.Status.BAD_REQUEST)
                                   .entity("Invalid parentId id")
                                   .build();
                
                if (folderTitle == null || folderTitle.equals("")) 
                {
                    return Response.status(Response.Status.BAD_REQUEST)
                                   .entity("Invalid folder title")
                                   .build();
                }
                
                HashMap<String,String> folderInfoMap = new HashMap<String, String>();
                folderInfoMap.put("parentId", parentId);
                folderInfoMap.put("folderTitle", folderTitle);

                // A MatrixException from creation is caught by the inner catch as 400; other
                // exceptions reach the outer 500.
                context.start(true);
                response = Response.ok(FolderWUtil.createSimulationFolder(context, folderInfoMap))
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
        // Reached only after a successful commit, so response is non-null here.
        return response;
    }
    
    /****************************************************************************************
     * Name: deleteSimulationFolders
     *
     * Description: This method deletes the simulationfolders
     *****************************************************************************************/

     @DELETE
     @Produces({"application/ds-json","application/json","application/xml"})
     public Response deleteSimulationFolders(@Context HttpServletRequest request) 
     {
         matrix.db.Context context = null;
         Response response = null;
         try 
         {
             try 
             {
                 context = getAuthenticatedContext(request);
                 // Folder deletion checks CSRF only, with no license check.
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
             
             // The payload is read and parsed outside the inner try. A malformed JSON array
             // therefore falls to the outer catch and returns 500, not 400.
             String jsonPayload  = getStringFromInputStream(request.getInputStream());    
             
             JSONArray jsonArray  = new JSONArray(jsonPayload);
             
             try
             {
                 context.start(true);
                 response = Response.ok(FolderWUtil.deleteSimulationFolders(context, jsonArray))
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
         
         return response;
     }
     
     /********************************************************************************************************
      * Name:        getStringFromInputStream
      *
      * Description: convert the input stream to String
      *
      *********************************************************************************************************/
      private String getStringFromInputStream(InputStream is) throws Exception
      {
          BufferedReader br = null;
          StringBuilder sb = new StringBuilder();

          String line = "";
         
          br = new BufferedReader(new InputStreamReader(is));
          while ((line = br.readLine()) != null) 
          {
              // A newline is appended after each line, so CRLF input is normalised and any
              // non-empty body ends with a newline: a, CRLF, b becomes a, newline, b, newline. An
              // empty body gives an empty string.
              sb.append(line).append("\n");
          }
          return sb.toString();
      }
      
}
