package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;

/**
 * A data processor rule of a step, as stored in the activity definition or as sent by the
 * client. Two rules are equal when they point at the same reference object, source file name
 * and source file version; the rule id, name, title and details do not take part.
 */
public class SimulationRule {

	/**
	 * These three final fields are the rule's whole identity for equals and hashCode. Changing the
	 * id, name, title or details never moves a rule in a hash set.
	 */
	private final String referenceId;
	private final String sourceFileName;
	private final String sourceFileVersion;
	private String ruleId;
	private String ruleName;
	private String sourceDocTitle;
	private JSONObject ruleDetails;

	/**
	 * Any of the three may be null. Objects.equals treats two nulls as equal, so two rules with
	 * null fields still match.
	 */
	public SimulationRule(String referenceId, String sourceFileName, String sourceFileVersion) {
		this.referenceId = referenceId;
		this.sourceFileName = sourceFileName;
		this.sourceFileVersion = sourceFileVersion;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public String getRuleId() {
		return ruleId;
	}

	public void setRuleId(String ruleId) {
		this.ruleId = ruleId;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	public void setSourceDocTitle(String sourceDocTitle) {
		this.sourceDocTitle = sourceDocTitle;
	}

	public JSONObject getRuleDetails() {
		return ruleDetails;
	}

	public void setRuleDetails(JSONObject ruleDetails) {
		this.ruleDetails = ruleDetails;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof SimulationRule))
			return false;
		SimulationRule other = (SimulationRule) obj;
		return java.util.Objects.equals(referenceId, other.referenceId)
				&& java.util.Objects.equals(sourceFileName, other.sourceFileName)
				&& java.util.Objects.equals(sourceFileVersion, other.sourceFileVersion);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(referenceId, sourceFileName, sourceFileVersion);
	}
}
