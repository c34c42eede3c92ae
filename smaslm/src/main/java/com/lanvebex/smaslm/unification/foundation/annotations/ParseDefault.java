package com.lanvebex.smaslm.unification.foundation.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Another annotation used for a REST service parsing of the model object (HTTP POST for create or
 * HTTP PUT for modify)
 * 
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ParseDefault {
	/**
	 * Support parse the HTTP model object.
	 */
    boolean value() default true;
}
