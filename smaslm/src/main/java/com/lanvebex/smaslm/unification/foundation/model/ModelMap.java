/*
 * Maps model names to classes and builds the table lazily: getClass runs the private constructor,
 * which fills the static map, while the map is still null.
 */
package com.lanvebex.smaslm.unification.foundation.model;

import java.util.HashMap;
import java.util.Map;

public class ModelMap {

	private static Map<String, Class<?>> map 		= null;
	
	private ModelMap() throws ClassNotFoundException{
		map = new HashMap<String, Class<?>>(){{

		    put("Simulation", Class.forName("com.lanvebex.smaslm.unification.foundation.model.SimulationModel")); 
		}};
	}
	
	public static Class<?> getClass(String modelName) throws ClassNotFoundException{
		
		if( map == null){
			new ModelMap();
		}
		
		// Any name other than Simulation yields null.
		return map.get(modelName);
	}
	
	
}
