package com.lanvebex.smaslm.unification.foundation.model;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;

import java.io.Serializable;

/**
 * This is the base class for all exposable models 
 *
 */
public abstract class SMASLMModel implements SimulationConstants, Serializable{

	
}
