/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvebex.smaslm.unification.foundation.model;

public class TypeModelMap {

}
