// Stand-in for the host platform: a type of the modeler dictionary.
package com.lanvebex.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryType {
	String getName();
	String getCoreType();
	IVPLMCoreDictionaryModeler getModeler();
}
