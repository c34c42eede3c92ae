package com.lanvebex.smaslm.unification.foundation.annotations.validation;

import com.lanvebex.smaslm.unification.foundation.exception.PreValidationException;
import com.lanvebex.smaslm.unification.foundation.model.SMASLMBOModel;
import com.lanvebex.smaslm.unification.foundation.model.SimulationModel;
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
public class SimulationPostValidation implements Validation {

    @Override
    public void isValid(Context context, SMASLMBOModel[] resourceObject, Map params) throws PreValidationException {
        // Only the first model in the array is checked, and it must be a SimulationModel.
        SimulationModel simulation = (SimulationModel) resourceObject[0];
        String cestamp = simulation.getCestamp();
        String id = simulation.getId();
        // A model without cestamp is refused before the database is read.
        if( cestamp == null) {
            Map errorMessage = new HashMap();
            errorMessage.put("cause", "Please provide cestamp");
            throw new PreValidationException( errorMessage);
        }
        
        try {
            DomainObject dObject = new DomainObject(id);
            // Here the check is reversed: the supplied cestamp must equal the stored one, so a
            // stale copy is refused.
            if(!(dObject.getInfo(context,"cestamp").equals(cestamp))) {
                Map errorMessage = new HashMap();
                errorMessage.put("cause", "cestamp is same object is not modified since last GET");
                throw new PreValidationException( errorMessage);
            }   
        } catch (PreValidationException pe) {
            pe.printStackTrace();
            throw pe;
        }catch (Exception ex) {
            // Other failures, such as a bad id, are turned into a PreValidationException carrying
            // the message.
            ex.printStackTrace();
            Map errorMessage = new HashMap();
            errorMessage.put("cause", ex.getMessage());
            throw new PreValidationException( errorMessage);
        }
    }
}
