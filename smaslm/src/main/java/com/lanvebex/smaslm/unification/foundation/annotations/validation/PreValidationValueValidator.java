package com.lanvebex.smaslm.unification.foundation.annotations.validation;

import com.lanvebex.smaslm.unification.foundation.annotations.PreValidation;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

/**
 * PreValidationValueValidator is class used with PreValidation Annotation.
 * PreValidation provides the capability of annotating a method with the reference
 * to Validator class to be executed before a REST service is invoked.
 * 
 */
public class PreValidationValueValidator implements ConstraintValidator<PreValidation, String> {

    /**
     * Nothing to initialize.
     * 
     * @param contraint annotation instance
     */
    @Override
    public void initialize(PreValidation contraint) {
    }

    /**
     * Returns true if the referenced class exists and implements <code>Validation</code>.
     * Returns false otherwise, including when the class cannot be found.
     *
     * @param objectToValidate  object to validate
     * @param context   constraint validator context
     */
    @Override
    public boolean isValid(String objectToValidate, ConstraintValidatorContext context) {

        try {
            // The value is a simple class name in this package, e.g. "SimulationGetValidation".
            Class<?> nameClass = Class
                    .forName("com.lanvebex.smaslm.unification.foundation.annotations.validation." + objectToValidate);
            // A class that exists but does not implement Validation is rejected.
            if(!Validation.class.isAssignableFrom(nameClass)){
                return false;                
            }
            return true;
        } catch (ClassNotFoundException e) {
            // A missing class is printed and reported as invalid instead of thrown.
            e.printStackTrace();
        }

        return false;
    }
}
