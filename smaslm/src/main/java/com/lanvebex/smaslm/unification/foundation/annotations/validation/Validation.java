/*
 * Contract for request checks run before a REST service; PreValidationValueValidator accepts only
 * class names in this package whose class implements it.
 */
package com.lanvebex.smaslm.unification.foundation.annotations.validation;

import com.lanvebex.smaslm.unification.foundation.exception.PreValidationException;
import com.lanvebex.smaslm.unification.foundation.model.SMASLMBOModel;

import java.util.Map;

import matrix.db.Context;

/**
 * Interface class used By the PreValidationValueValidator . 
 * 
 * 
 */
public interface Validation {

    /**
     * Passing means returning normally; implementations reject by throwing PreValidationException
     * with a "cause" message.
     */
    public void isValid(Context context, SMASLMBOModel[] resourceObject, Map params) throws PreValidationException;
}
