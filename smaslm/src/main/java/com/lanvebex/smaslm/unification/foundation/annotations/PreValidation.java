package com.lanvebex.smaslm.unification.foundation.annotations;

import com.lanvebex.smaslm.unification.foundation.annotations.validation.PreValidationValueValidator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;

/**
 * PreValidation provides the capability of annotating a method with the reference to Validator class to
 * be executed before a REST service is invoked.
 * 
 *
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
@Constraint(validatedBy = PreValidationValueValidator.class)
public @interface PreValidation {
    // Names the validator class checked by PreValidationValueValidator; the default empty string
    // adds nothing to the package prefix.
    String value() default "";
}
