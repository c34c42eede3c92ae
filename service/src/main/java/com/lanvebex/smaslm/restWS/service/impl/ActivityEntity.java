/*
 * Exposes JAX-RS endpoints under /activity for reading and changing simulation activities, their
 * sequence flows and their steps, with the data work done by server utility classes. Handlers
 * follow one order: authenticate the request into a database context, run any license or CSRF
 * check, validate or parse input, start a transaction, call the utility, commit, and respond.
 * closeContext runs in finally in every handler. After authentication, failures become 500, and
 * several handlers map MatrixException to 400 instead; update is the exception and rethrows as
 * SMAWebApplicationException. The step endpoints share the private getStepData, which also
 * performs the commit.
 */
package com.lanvebex.smaslm.restWS.service.impl;

import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.common.util.ServiceValidateUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.LicenseUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.CMMFlowItemUtil;
import com.lanvebex.smaslm.matrix.server.IsightWUtil;
import com.lanvebex.smaslm.matrix.server.ParameterWS;
import com.lanvebex.smaslm.matrix.server.ParameterWUtil;
import com.lanvebex.smaslm.matrix.server.SimulationTool;
import com.lanvebex.smaslm.matrix.server.SimulationWUtil;
import com.lanvebex.smaslm.matrix.server.StepsXMLDefinition;
import com.lanvebex.smaslm.restWS.service.SMAWebApplicationException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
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
import javax.ws.rs.core.Response;

import matrix.util.MatrixException;

import org.w3c.dom.Element;

@Path("/activity")
@Produces({"application/xml"})
public class ActivityEntity extends SMARestService {
	
	// Returns, as plain text, the simulation id that SimulationWUtil finds for the activity id.
	// The caller must hold the license that LicenseUtil.licenseServiceMap maps to the key
	// CAE_Adapter_Pow3Dx.
	@GET
	@Path("/{actid}/processid")
	@Produces("text/plain")
    public Response getSimulationDataFromActId(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("actid") String ACTID) {
		
		matrix.db.Context context = null;
		try {
			try {
				context = getAuthenticatedContext(hsrequest);
		         if (!ServiceValidateUtil.verifyLicense(context,(String) LicenseUtil.licenseServiceMap.get("CAE_Adapter_Pow3Dx"), hsrequest))
		         {
		             // An empty MatrixException is thrown so that a failed license check takes the
		             // same 403 path as a MatrixException raised during authentication; other
		             // authentication errors fall to 401.
		             throw new MatrixException();
		         }
			} catch(MatrixException e) {
			  	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    	return Response.status(Response.Status.UNAUTHORIZED).build();
			}
			
			try {
				// Because of @DefaultValue(""), a missing path value arrives as an empty string,
				// so the empty check is what rejects it. The throw is caught at once and turned
				// into a 400 with the text Invalid id.
				if ("".equals(ACTID)||ACTID==null) {
					throw new Exception("Invalid id");
				}
			} catch (Exception e) {
				 return Response.status(Response.Status.BAD_REQUEST).entity("Invalid id").build();	
			}

			// The transaction starts only after every check has passed, so a rejected request
			// never opens one.
			context.start(true);
			// The response is built before commit. If commit throws, the built response is dropped
			// and one of the outer catches answers instead.
			Response hsresponse = Response.ok(SimulationWUtil.getSimulationIdFromActId(context, ACTID)).build();
			context.commit();
			return hsresponse;
		} catch(MatrixException e) {
		  	// A MatrixException from the lookup or the commit becomes 400 carrying its message;
		  	// any other error becomes 500.
		  	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
	    } catch (Exception e) {
	    	
	    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		finally {
			closeContext(context);
		}
	}
	
	// Returns the activity's sequence flows from CMMFlowItemUtil. No license or CSRF check is made
	// here, and every authentication failure, whether IOException or not, returns 401.
	@GET
	@Path("/{activityId}/sequenceflows")
	@Produces({"application/ds-json", "application/json"})
    public Response getSimulationActivitySequenceFlows(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("activityId") String activityId, @DefaultValue("") @QueryParam("fields") String fields) {
        matrix.db.Context context = null;        

        try {
            try {
            	context = getAuthenticatedContext(hsrequest);
         	} catch (IOException e) {
         		e.printStackTrace();
         		return Response.status(Response.Status.UNAUTHORIZED).build();
            } catch (Exception e) {
            	e.printStackTrace();
            	return Response.status(Response.Status.UNAUTHORIZED).build();
            }

            context.start(true);
            Response hsresponse = Response.ok(CMMFlowItemUtil.getActivitySequenceFlows(context, activityId)).build();      
            context.commit();
	        return hsresponse;   
        } catch(MatrixException e) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
	    } catch (Exception e) {
	    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		finally {
			closeContext(context);
		}
    }
	
	
	// Same flow as the activity-level lookup, narrowed to one step named by the activity,
	// implementation and step ids in the path.
	@GET
	@Path("/{activityId}/{implementationId}/{stepId}/sequenceflows")
	@Produces({"application/ds-json", "application/json"})
    public Response getStepSequenceFlows(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("activityId") String activityId,
    		@DefaultValue("") @PathParam("implementationId") String implementationId, @DefaultValue("") @PathParam("stepId") String stepId, 
    		@DefaultValue("") @QueryParam("fields") String fields) {
        matrix.db.Context context = null;        

        try {
            try {
            	context = getAuthenticatedContext(hsrequest);
         	} catch (IOException e) {
         		e.printStackTrace();
         		return Response.status(Response.Status.UNAUTHORIZED).build();
            } catch (Exception e) {
            	e.printStackTrace();
            	return Response.status(Response.Status.UNAUTHORIZED).build();
            }

            context.start(true);
            Response hsresponse = Response.ok(CMMFlowItemUtil.getStepSequenceFlows(context, activityId, implementationId, stepId)).build();            
            context.commit();
	        return hsresponse;            
        } catch(MatrixException e) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
	    } catch (Exception e) {
	    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		finally {
			closeContext(context);
		}
    }
	
	// Implementation-level variant of the lookup: returns the sequence flows of one implementation
	// of the activity.
	@GET
	@Path("/{activityId}/{implementationId}/sequenceflows")
	@Produces({"application/ds-json", "application/json"})
    public Response getImplementationSequenceFlows(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("activityId") String activityId,
    		@DefaultValue("") @PathParam("implementationId") String implementationId, @DefaultValue("") @QueryParam("fields") String fields) {
        matrix.db.Context context = null;        

        try {
            try {
            	context = getAuthenticatedContext(hsrequest);
         	} catch (IOException e) {
         		e.printStackTrace();
         		return Response.status(Response.Status.UNAUTHORIZED).build();
            } catch (Exception e) {
            	e.printStackTrace();
            	return Response.status(Response.Status.UNAUTHORIZED).build();
            }

            context.start(true);
            Response hsresponse = Response.ok(CMMFlowItemUtil.getImplementationSequenceFlows(context, activityId, implementationId)).build();            
            context.commit();
	        return hsresponse;
           
        } catch(MatrixException e) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
	    } catch (Exception e) {
	    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		finally {
			closeContext(context);
		}
    }
	
	// The POST body is a JSON array whose items are either decomposition entries or sequence
	// flows. Both lists, together with the entity query value and the uid path value, go to
	// CMMFlowItemUtil.saveSequenceFlows inside one transaction.
	@POST
	@Path("/{activityId}/{uid}/sequenceflows")
    @Produces({"application/ds-json", "application/json"})
    public Response saveSequenceFlows(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("activityId") String activityId,
    		@DefaultValue("") @PathParam("uid") String uid, @DefaultValue("") @QueryParam("entity") String entity,
    		@DefaultValue("") @QueryParam("fields") String fields) {

        matrix.db.Context context = null;        
        
        try {
            try {
            	context = getAuthenticatedContext(hsrequest);
                // A MatrixException from the CSRF check lands in the 403 branch, just as one from
                // authentication does.
                ServiceValidateUtil.verifyCSRF(context, hsrequest);
         	} catch (MatrixException e) {
         	  	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
            } catch (Exception e) {
            	e.printStackTrace();
            	return Response.status(Response.Status.UNAUTHORIZED).build();
            }
            
            // sequenceFlows collects sequence flows to create or update, and innerSequenceFlows collects items to
            // decompose by firstChildID. Both are handed to the data layer together in one call.
            List<Map<String, String>> sequenceFlows = new ArrayList<Map<String, String>>();
            List<Map<String, String>> innerSequenceFlows = new ArrayList<Map<String, String>>();

            String postdata = getStringFromInputStream(hsrequest.getInputStream());
            // The whole body is read into a string before parsing, and each array element must be
            // a JSON object for the cast below to succeed.
            JSONArray jsonArray = new JSONArray(postdata);
            
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = (JSONObject) jsonArray.get(i);
				
				// getString works as a presence test here: if anything in this block throws,
				// control drops to the catch and the item is read as a flow. For example,
				// [{"firstChildID":"x"},{"executionMode":"m","fromFlowItemID":"a"}] yields
				// innerSequenceFlows [{firstChildID=x}] and sequenceFlows [{executionMode=m,
				// fromFlowItemID=a}].
				try {
					// items without firstChildID are sequence flows
					obj.getString("firstChildID");
					// A decomposition item keeps only firstChildID; any other fields it carries
					// are dropped.
					Map<String, String> decompose = new HashMap<String, String>();
					decompose.put("firstChildID", obj.getString("firstChildID"));
					innerSequenceFlows.add(decompose);
					
				}catch(Exception e) {
					// executionMode and fromFlowItemID are read without a guard, so an item
					// missing either one ends the request in the outer catches before any
					// transaction starts.
					String executionMode = obj.getString("executionMode");
					Map<String, String> argMap = new HashMap<String, String>();
					argMap.put("executionMode", executionMode);
					argMap.put("fromFlowItemID", obj.getString("fromFlowItemID"));
					
					try
					{
						argMap.put("toFlowItemID", obj.getString("toFlowItemID"));

					}
					catch(Exception ex)
					{
						// toFlowItemID is optional
					}
					
					sequenceFlows.add(argMap);
				}
				
			}
			
            context.start(true);
            Response hsresponse = Response.ok(CMMFlowItemUtil.saveSequenceFlows(context, activityId, sequenceFlows, innerSequenceFlows, entity, uid)).build();
            context.commit();
	        return hsresponse;
            
            
        } catch(MatrixException e) {
        	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
	    } catch (Exception e) {
	    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		finally {
			closeContext(context);
		}
    }

    // GET on /activity itself, with no method-level @Path. Passes simId and fields to IsightWUtil
    // and returns the result as a string; the caller needs the Sim_Companion license.
    @GET
    @Produces({"application/ds-json", "application/json", "application/xml"})
    public Response getSimulationActivtiesFromProcess(@Context HttpServletRequest hsrequest, @DefaultValue("") @QueryParam("simId") String simId, @DefaultValue("") @QueryParam("fields") String fields) {
        
   		matrix.db.Context context = null;
                
        try{
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        if (!ServiceValidateUtil.verifyLicense(context,(String) LicenseUtil.licenseServiceMap.get("Sim_Companion"), hsrequest))
    	        {
    		        throw new MatrixException();
    	        }
    	        
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    	return Response.status(Response.Status.UNAUTHORIZED).build();
            }

            context.start(true); 
            String result  = IsightWUtil.getSimulationActivities(context, simId, fields).toString();
            context.commit();
            return Response.ok(result).build();
 
        }  catch(MatrixException e) {
     	    	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
 		} catch (Exception e) {
 	    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
 		}
 		finally {
 			closeContext(context);
 		}      		

    }

    // PUT stores the activity named by actID. The body is read as one string and handed to
    // SimulationTool under the keys jsonObjectString and objectId. A false result from the single
    // verifyLicenseCSRF call goes to 403.
    @PUT
    @Path("/{actID}")
    @Produces({"application/ds-json", "application/json", "application/xml"})
    public Response saveSimulationActivity(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("actID") String actID) {
        
   		matrix.db.Context context = null;
                
		try {
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        if (!ServiceValidateUtil.verifyLicenseCSRF(context,(String) LicenseUtil.licenseServiceMap.get("Sim_Companion"), hsrequest))
    	        {
    		        throw new MatrixException();
    	        }
    	        
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	e.printStackTrace();
    	    	return Response.status(Response.Status.UNAUTHORIZED).build();
            }
			
			String jsonstring = readContentWithoutLineSeparator(hsrequest);
			Map<String, String> argMap = new HashMap<String, String>();
			argMap.put("jsonObjectString", jsonstring);
			argMap.put("objectId", actID);

			context.start(true);
			
			String result = new SimulationTool().saveSimulationActivity(context, argMap);

			context.commit();
			return Response.ok(result).build();
		} catch (MatrixException e) {
			return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
		} catch (Exception e) {
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		} finally {
			closeContext(context);
		}

    }
    
	// Takes an XML parameter set and updates the simulation's parameters. After authentication,
	// failures are not mapped to a response here; they are rethrown as SMAWebApplicationException
	// carrying 500 and the message.
	@POST
	@Produces({ "application/xml" })
	@Consumes({ "application/xml" })
	@Path("/{simOID}/update")
	public Response update(@Context HttpServletRequest hsrequest, @PathParam("simOID") String simOID,
			@DefaultValue("") @QueryParam("workitemStatus") String workitemStatus) {

		matrix.db.Context context = null;

		try {
			try {
				context = getAuthenticatedContext(hsrequest);
				ServiceValidateUtil.verifyCSRF(context, hsrequest);
			} catch (MatrixException e) {
			  	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();	    	
			} catch (Exception e) {
				e.printStackTrace();
				return Response.status(Response.Status.UNAUTHORIZED).build();
			}

			// an empty body leaves the parameters empty
			ParameterWS ps = new ParameterWS();
			// getContentLength returns -1 when the length is unknown, so a body sent without a
			// length header is skipped as well and ps stays empty.
			if (hsrequest.getContentLength() > 0) {
				ps = ParameterWS.fromXml(hsrequest.getInputStream());
			}

			context.start(true);

			Response hsresponse = Response.ok(new ParameterWUtil().updateParameterService(context, simOID, ps))
					.build();


			// The impact graph is refreshed only for Done, Success or OK in any letter case, such
			// as done or SUCCESS; the empty default skips it. The refresh runs before commit, so
			// the parameter update and the graph update commit together.
			if (workitemStatus.equalsIgnoreCase("Done") || workitemStatus.equalsIgnoreCase("Success")
					|| workitemStatus.equalsIgnoreCase("OK")) {
				SimulationWUtil.updateActivityImpactGraph(context, simOID);
			}

			context.commit();

			return hsresponse;

		} catch (Exception e) {
			e.printStackTrace();
			throw new SMAWebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR, e.getMessage());

		} finally {
			closeContext(context);
		}

	}

    // DELETE on /activity with a JSON array body; IsightWUtil.deleteSimulationActivity receives
    // the whole parsed array.
    @DELETE
    @Produces({"application/ds-json", "application/json"})
    public Response deleteSimulationActivity(@Context HttpServletRequest hsrequest) {

   		matrix.db.Context context = null;
                
        try {
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        if (!ServiceValidateUtil.verifyLicenseCSRF(context,(String) LicenseUtil.licenseServiceMap.get("Sim_Companion"), hsrequest))
    	        {
    		        throw new MatrixException();
    	        }
    	        
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
            }
           
            String jsonString = "";
            Map<String, Object> requestMap = new HashMap<String, Object>() ;
            
            String postdata = getStringFromInputStream(hsrequest.getInputStream());
            
         	// Parsing happens before the transaction, so a malformed body reaches the outer catch
         	// as a 500 without opening one.
         	JSONArray jsonArray = new JSONArray(postdata);  

            // Only this inner block maps MatrixException to 400, covering the delete and the
            // commit; everything else falls to the outer catch as a 500.
            try{
                context.start(true); 
                Response hsresponse = Response.ok(IsightWUtil.deleteSimulationActivity(context, jsonArray)).build();
                context.commit();
    	        return hsresponse;            
            } catch(MatrixException e) {
            	return Response.status(Response.Status.BAD_REQUEST).entity(e.getMessage()).build();
            }
	    } catch (Exception e) {
	    	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		finally {
			closeContext(context);
		}
	}
	
	// Creates the first step of the activity from the descriptor of the named extension. Returns
	// JSON holding the new step's uid as id and the extension name as stepType. Every failure
	// after authentication returns 500, because only one catch follows.
	@POST
	@Path("/{actoid}/createStep")
	@Produces({"application/ds-json", "application/json", "application/xml"})	
	public Response createOSCommandStep(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("actoid") String actoid, 
		@DefaultValue("") @QueryParam("extensionname") String extensionName) {
		matrix.db.Context context = null;
        
        try
        {
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        ServiceValidateUtil.verifyCSRF(context, hsrequest);
    	        
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
            }
        	
        	// The descriptor stream is fetched before the transaction starts and is handed to
        	// StepsXMLDefinition through setFileStream.
        	InputStream inputStream = ExtensionLibrary.getUpdatedInstance().getExtDescriptorInputStream(extensionName);
        	
        	context.start(true);
        	StepsXMLDefinition stepsXMLDefinition = new StepsXMLDefinition();
        	stepsXMLDefinition.setactOID(actoid);
        	stepsXMLDefinition.setExtensionName(extensionName);
    		// The new step is added below, is not skipped, has no pause before or after, and has a
    		// timeout of "0". All of these settings are passed as strings.
    		stepsXMLDefinition.setAction("addBelow");
    		stepsXMLDefinition.setSkip("false");
    		stepsXMLDefinition.setPauseBefore("false");
    		stepsXMLDefinition.setPauseAfter("false");
    		stepsXMLDefinition.setTimeoutInMS("0");
    		stepsXMLDefinition.setFileStream(inputStream);
    		stepsXMLDefinition.createFirstStep(context);
    		// The uid read after createFirstStep becomes both the step id and the id returned to
    		// the caller.
    		stepsXMLDefinition.setStepId(stepsXMLDefinition.getUid());
    		
    		//create return JSON Object.
    		JSONObject obj = new JSONObject();
    		obj.put("id", stepsXMLDefinition.getUid());
    		obj.put("stepType", extensionName);
    		
    		context.commit();
    		return Response.ok(obj.toString()).build();
    		
        }
        catch(Exception e)
        {
        	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        	
        }
		finally {
			closeContext(context);
		}
        
        
	}
	
	// Returns one step wrapped under the key FlowItem and needs the Diagramming license. The
	// transaction starts here but is committed inside the private getStepData, which is chosen by
	// its matrix.db.Context first parameter.
	@GET
	@Path("/{actoid}/{stepuid}/getStepData")
	@Produces({"application/ds-json", "application/json", "application/xml"})	
	public Response getStepData(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("actoid") String actoid, @PathParam("stepuid") String stepuid) {
		matrix.db.Context context = null;
        
        try 
        {
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        if (!ServiceValidateUtil.verifyLicense(context,(String) LicenseUtil.licenseServiceMap.get("Diagramming"), hsrequest))
    	        {
    	        	throw new MatrixException();
    	        }
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
            }

        	context.start(true);
        	return getStepData(context, actoid, stepuid);
        }
    	catch(Exception e)
    	{
    		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
    	}
        finally {
			closeContext(context);	
        }
	}


	
	// Returns the descriptor of the named extension from SimulationWUtil and needs the
	// Diagramming_ExpCreation license. No transaction is started, yet the authenticated context is
	// still closed in finally.
	@GET
	@Path("/{extensionname}/getExtensionDescriptor")
	@Produces({"application/ds-json", "application/json", "application/xml"})	
	public Response getAdapterDescriptor(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("extensionname") String extensionName) {
		matrix.db.Context context = null;
        
        try
        {
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        if (!ServiceValidateUtil.verifyLicense(context,(String) LicenseUtil.licenseServiceMap.get("Diagramming_ExpCreation"), hsrequest))
    	        {
    	        	throw new MatrixException();
    	        }
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
            }

    		return Response.ok(SimulationWUtil.getExtensionDescriptor(extensionName)).build();
           
        }
        catch(Exception e)
        {
        	return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
        }
        finally {
			closeContext(context);
        }
	}
	
	
	// Saves a step from the stepData query parameter, a JSON object turned into a FlowItem DOM
	// element, then returns the step as re-read. Parsing comes before the transaction, so bad JSON
	// answers 500 without opening one.
	@POST
	@Path("/{actoid}/{stepuid}/saveStepData")
	@Produces({"application/ds-json", "application/json", "application/xml"})	
	public Response setStepData(@Context HttpServletRequest hsrequest, @DefaultValue("") @PathParam("actoid") String actoid, @PathParam("stepuid") String stepuid, @QueryParam("stepData") String stepData) {
		matrix.db.Context context = null;
        
        try {
            try {
            	context = getAuthenticatedContext(hsrequest);
    	        if (!ServiceValidateUtil.verifyLicenseCSRF(context,(String) LicenseUtil.licenseServiceMap.get("Diagramming"), hsrequest))
    	        {
    	        	throw new MatrixException();	        	
    	        }	         
    	        
            } catch(MatrixException e) {
            	return Response.status(Response.Status.FORBIDDEN).entity("Forbidden Access").build();
    	    } catch (Exception e) {
    	    	return Response.status(Response.Status.UNAUTHORIZED).entity("Unauthorised Access").build();
            }
            
            JSONObject stepDataObj = new JSONObject(stepData);        

        	context.start(true);
        	
        	StepsXMLDefinition stepsXMLDefinition = new StepsXMLDefinition();    		
        	stepsXMLDefinition.setactOID(actoid);
        	stepsXMLDefinition.init(context);
        	
        	// The step with id stepuid is replaced by the element built from the JSON, and
        	// saveDefinition writes the definition. Nothing is committed in this method itself.
        	stepsXMLDefinition.setFlowItemByID(stepuid, JSONUtil.getDOMElement("FlowItem", stepDataObj));
        	stepsXMLDefinition.saveDefinition(context);
        	
        	// The commit happens inside getStepData, after the re-read succeeds. If the re-read
        	// fails, it returns 500 and the save stays uncommitted when closeContext runs.
        	return getStepData(context, actoid, stepuid);
        }
    	catch(Exception e)
    	{
    		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
    	}
        finally {
			closeContext(context);	
        }
		
	}

	/**
	 * Returns the flow item of the step as JSON and commits the transaction.
	 */
	private Response getStepData(matrix.db.Context context, String actoid, String stepuid) {
		Response hsresponse = null;
	
		
		try {
			StepsXMLDefinition stepsXMLDefinition = new StepsXMLDefinition();

			stepsXMLDefinition.setactOID(actoid);
			stepsXMLDefinition.init(context);

			Element flowItemEle = stepsXMLDefinition.getFlowItemByID(stepuid);
			
			String extensionName = W3CUtil.findString(flowItemEle, "StepConfig/@extensionName");
			// The flow item element is converted to JSON and then placed under the single key
			// FlowItem in a new object.
			JSONObject flowItemObj = JSONUtil.getJSONObject(flowItemEle);
			JSONObject newObj = new JSONObject();
			newObj.put("FlowItem", flowItemObj);

			hsresponse = Response.ok(newObj.toString()).build();
			// The commit comes after the response is built. On any exception the catch returns 500
			// without committing, so a completed try always leaves hsresponse set.
			context.commit();

		}
		catch(Exception e)
		{
			return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(e.getMessage()).build();
		}
		
		return hsresponse;
	}
		
	// Reads the stream line by line with the platform default charset and ends every line with \n.
	// So "a\r\nb" becomes "a\nb\n", and an empty stream gives an empty string.
	private String getStringFromInputStream(InputStream is) throws Exception {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
	        	       		
		String line;
		br = new BufferedReader(new InputStreamReader(is));
		while ((line = br.readLine()) != null) {
			sb.append(line).append("\n");
		}
	        				
		return sb.toString();	
	}
}
