// Stand-in for the host platform: the modeler dictionary (and each modeler in it).
package com.lanvebex.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryModeler {
	String getName();
	IVPLMCoreDictionaryType getType(String name);
	IVPLMCoreDictionaryExtensionType getExtensionType(String name);
}
