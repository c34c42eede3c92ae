// Stand-in for the host platform: an extension type of the modeler dictionary.
package com.lanvebex.vplmcoredictionaryinterfaces;

public interface IVPLMCoreDictionaryExtensionType {
	String getName();
	IVPLMCoreDictionaryModeler getModeler();
}
