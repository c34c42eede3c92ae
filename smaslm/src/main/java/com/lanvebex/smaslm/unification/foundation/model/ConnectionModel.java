/*
 * Holds a connection name, a relation name, a raw attribute map and a target SMASLMBOModel, all
 * starting null.
 */
package com.lanvebex.smaslm.unification.foundation.model;

import java.util.Map;

public class ConnectionModel extends SMASLMModel {

	private String connection = null;
	private String relation = null;
	private Map connectionAttributes = null;
	private SMASLMBOModel toObjectModel = null;
}
