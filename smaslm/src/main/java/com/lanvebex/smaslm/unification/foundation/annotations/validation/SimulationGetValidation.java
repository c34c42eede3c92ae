package com.lanvebex.smaslm.unification.foundation.annotations.validation;

import com.lanvebex.smaslm.unification.foundation.exception.PreValidationException;
import com.lanvebex.smaslm.unification.foundation.model.SMASLMBOModel;
import com.matrixone.apps.domain.DomainObject;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

/**
 * Provides an implementation of <code>Validation</code> for simulation. This class provides
 * methods to check if the requested object is modified after last get. This
 * is done by comparing the cestamp values provided by the request with the current value of the cestamp
 * for the simulation requested.
 * 
 */
public class SimulationGetValidation implements Validation {

    @Override
    public void isValid(Context context, SMASLMBOModel[] resourceObject, Map params)
            throws PreValidationException {
        
        // Expects "PathParams" with "id" and "QueryParams" with "cestamp"; a missing map fails
        // with a NullPointerException.
        Map pathParams = (Map)params.get("PathParams");
        Map queryParams = (Map)params.get("QueryParams");
        String id = (String)pathParams.get("id");
        String cestamp = (String)queryParams.get("cestamp");
        
        // A request without cestamp is refused before the database is read.
        if( cestamp == null) {
            Map errorMessage = new HashMap();
            errorMessage.put("cause", "Please provide cestamp");
            throw new PreValidationException( errorMessage);
        }
        
        try {
            DomainObject dObject = new DomainObject(id);
            // Fails when the stored cestamp equals the one supplied, meaning the object is
            // unchanged since the client read it.
            if(dObject.getInfo(context,"cestamp").equals(cestamp)) {
                Map errorMessage = new HashMap();
                errorMessage.put("cause", "cestamp is same object is not modified since last GET");
                throw new PreValidationException( errorMessage);
            }   
        } catch (PreValidationException pe) {
            pe.printStackTrace();
            throw pe;
        }catch (Exception ex) {
            // Any other failure, such as an unknown id, is reported through the exception's
            // message.
            ex.printStackTrace();
            Map errorMessage = new HashMap();
            errorMessage.put("cause", ex.getMessage());
            throw new PreValidationException( errorMessage);
        }
    }
}
