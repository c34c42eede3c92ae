/*
 * Maps a fixed set of template setting keys to option strings, each pairing a mode (edit or hide)
 * with an editableInPS true or false flag. The single static method builds the whole table on each
 * call and returns the entry for the key it is given, so no state is kept between calls and calls
 * may come in any order.
 */
package com.lanvebex.smaslm.matrix.server;

import java.util.HashMap;

/**
 * This method allows to check the Template in order to know the configuration 
 * for all element when the Simulation object is instanciate (create from Template object)
 */



/**
 * Hashmap related to the properties of the template and the value of the properties
 */

public class InstantiationOptions {
	

	/**
	 * Looks the key up by exact string equality. For example, the Simulation_Basic_Policy key
	 * gives "mode_hide, editableInPS_false", while a key not listed here, or null, gives null.
	 */
	public static String getInstOptions(String key) {

		String result = "";

		// Each value is returned as one unparsed string, with mode and flag separated by a comma
		// and a space, so callers must split it themselves.
		HashMap<String, String> hashMap = new HashMap<String, String>();

		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Basic_Title", "mode_edit, editableInPS_true");
		
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Basic_Description", "mode_edit, editableInPS_true");
		
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Basic_Policy", "mode_hide, editableInPS_false");
		
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Parameter_Input",           "mode_edit, editableInPS_true" );
		
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Attribute_Input",           "mode_edit, editableInPS_true" );
		
		// A second put of an existing key replaces the earlier entry; both give the same value
		// here, so lookups of Basic_Title are unchanged.
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Basic_Title",           "mode_edit, editableInPS_true" );
		
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Content_Input",           "mode_edit, editableInPS_true" );
		
		// The three Output entries are hidden yet keep editableInPS set to true, so the two parts
		// of each value vary independently.
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Parameter_Output",         "mode_hide, editableInPS_true" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Attribute_Output",         "mode_hide, editableInPS_true" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Content_Output",           "mode_hide, editableInPS_true" );

		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Parameter_InputOutput",    "mode_edit, editableInPS_true" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Attribute_InputOutput",    "mode_edit, editableInPS_true" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Content_InputOutput",      "mode_edit, editableInPS_true" );

		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Parameter_None",           "mode_hide, editableInPS_true" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Attribute_None",           "mode_edit, editableInPS_true" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_Content_None",             "mode_hide, editableInPS_true" );

		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_ExecutionOptions",          "mode_hide, editableInPS_true" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_InstantiationAccess",        "mode_hide, editableInPS_false" );
		
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Simulation_RouteOptions",               "mode_hide, editableInPS_false" );
		hashMap.put( "smaSimulationCentral_Template_InstantiationOptions_Activity_STAR",          "mode_hide, editableInPS_false" );


		// The empty string set earlier is always replaced here, so a missed lookup returns null
		// rather than "".
		result =  hashMap.get(key);

		return ( result );
	}

}
