/*
 * Answers GET, POST, PUT and DELETE on /Simulations/{id}, each with the same steps: take the id
 * from the "PathParams" map in requestMap, load a SimulationModel with its "sequenceFlows"
 * populated, and return it as a one-element array. Each signature (Context, model array, Map)
 * matches the arguments the base service passes through reflection, and with ParseDefault true the
 * base service turns the returned array into a JSON array response.
 */
package com.lanvebex.smaslm.unification.webservices.services;

import com.lanvebex.smaslm.unification.foundation.annotations.License;
import com.lanvebex.smaslm.unification.foundation.annotations.ParseDefault;
import com.lanvebex.smaslm.unification.foundation.annotations.PreValidation;
import com.lanvebex.smaslm.unification.foundation.annotations.Version;
import com.lanvebex.smaslm.unification.foundation.exception.InternalServerException;
import com.lanvebex.smaslm.unification.foundation.exception.SMASLMWebException;
import com.lanvebex.smaslm.unification.foundation.model.SMASLMBOModel;
import com.lanvebex.smaslm.unification.foundation.model.SMASLMModel;
import com.lanvebex.smaslm.unification.foundation.model.SimulationModel;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;

import matrix.db.Context;

@Path("/Simulations")
@Version("V1")
public class SimulationServiceV1 {
	
	@GET
	@Path("/{id}")
	@License(value= "SIMCAEX_AP,ENOPRCB_AP,SIMMSEC_AP,SIMDISB_AP" ) 
	@PreValidation(value = "SimulationGetValidation")
	@ParseDefault(value= true)
	public SMASLMModel[] getSimulation(Context context, SMASLMModel[] inputModel, Map requestMap) throws SMASLMWebException {
		try {
			// The base service fills "PathParams" by matching each {name} segment of the
			// registered path against the same position in the request URI, so a URI whose id
			// segment is "abc" yields id -> "abc".
			Map pathParams = (Map) requestMap.get("PathParams");
			String simulationId = (String) pathParams.get("id");
			
			SimulationModel simulation = new SimulationModel(context, simulationId);
			// Only the "sequenceFlows" data is requested here, so a maintainer adding fields to
			// the response must add them to this array.
			simulation.populate(context, new String[]{"sequenceFlows"});
			
			// the base service casts the result back to SMASLMBOModel[]
			SMASLMModel[] modelAry = (SMASLMModel[]) (Object) new SMASLMBOModel[]{simulation};
			
			return modelAry;
			
		} catch (Exception e) {
			// Any failure, including a missing "PathParams" map or id, is wrapped with its message
			// under "cause"; the original exception type is not kept.
			Map userMessage = new HashMap();
			userMessage.put("cause", e.getMessage());
			throw new InternalServerException(userMessage);
		} 
	}
	
	@POST
	@Path("/{id}")
	@License(value= "SIMCAEX_AP,ENOPRCB_AP,SIMMSEC_AP,SIMDISB_AP" ) 
	@PreValidation(value = "SimulationPostValidation")
	@ParseDefault(value= true)
	public SMASLMModel[] createSimulation(Context context, SMASLMModel[] inputModel, Map requestMap) throws Exception {
		
		// Unlike getSimulation, this handler has no try block, so exceptions leave it unwrapped.
		Map pathParams = (Map) requestMap.get("PathParams");
		String simulationId = (String) pathParams.get("id");
		
		SimulationModel simulation = new SimulationModel(context, simulationId);
		simulation.populate(context, new String[]{"sequenceFlows"});
		
		// The cast through Object gets past the compile-time check, so the array conversion is
		// checked only at runtime.
		SMASLMModel[] modelAry = (SMASLMModel[]) (Object) new SMASLMBOModel[]{simulation};
		
		return modelAry;
		
	}
	
	/**
	 * inputModel, the models the base service parsed from the request body, is not read here; the
	 * response always reflects the loaded simulation.
	 */
	@PUT
	@Path("/{id}")
	@License(value= "SIMCAEX_AP,ENOPRCB_AP,SIMMSEC_AP,SIMDISB_AP" ) 
	@PreValidation(value = "SimulationPostValidation")
	@ParseDefault(value= true)
	public SMASLMModel[] updateSimulation(Context context, SMASLMModel[] inputModel, Map requestMap) throws Exception {
		
		Map pathParams = (Map) requestMap.get("PathParams");
		String simulationId = (String) pathParams.get("id");
		
		SimulationModel simulation = new SimulationModel(context, simulationId);
		simulation.populate(context, new String[]{"sequenceFlows"});
		
		SMASLMModel[] modelAry = (SMASLMModel[]) (Object) new SMASLMBOModel[]{simulation};
		
		return modelAry;
	}
	
	/**
	 * Same body as the PUT handler.
	 */
	@DELETE
	@Path("/{id}")
	@License(value= "SIMCAEX_AP,ENOPRCB_AP,SIMMSEC_AP,SIMDISB_AP" ) 
	@PreValidation(value = "SimulationPostValidation")
	@ParseDefault(value= true)
	public SMASLMModel[] deleteSimulation(Context context, SMASLMModel[] inputModel, Map requestMap) throws Exception {
		
		Map pathParams = (Map) requestMap.get("PathParams");
		String simulationId = (String) pathParams.get("id");
		
		SimulationModel simulation = new SimulationModel(context, simulationId);
		simulation.populate(context, new String[]{"sequenceFlows"});
		
		SMASLMModel[] modelAry = (SMASLMModel[]) (Object) new SMASLMBOModel[]{simulation};
		
		return modelAry;
	}
}
