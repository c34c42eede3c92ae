package com.lanvebex.smaslm.restWS.service.jaxb;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB class to allow hydration of XML content that stores the Delete rules
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class XmlDeleteRule {

	/**
	 * { PARAM_SOURCEDOCTITLE } string containing the source document title key
	 */
	private static final String
		RULE_SOURCEDOCTITLE		= "sourceDocTitle";

	/**
	 * { PARAM_CONTENTREL } string containing the rule content relationship
	 */
	private static final String
		RULE_CONTENTREL		= "contentRel";
	/**
	 * { PARAM_IMPACTREL } string containing the rule impacting relationship
	 */
	private static final String
		RULE_IMPACTREL		= "impactRel";
	/**
	 * { PARAM_DELETSOURCE } string containing whether the source should be deleted
	 */
	private static final String
	RULE_DELETESOURCE		= "deleteSource";
	/**
	 * { PARAM_DELETEDOCTYPE } string containing the document relation type or doTypeEnum
	 */
	private static final String
		RULE_DELETEDOCTYPE		= "deleteDocType";
	/**
	 * { ATTR_ID } string containing the rule id
	 */
	@XmlAttribute
	private String					id;
	/**
	 * { ATTR_NAME } string containing the rule name
	 */
	@XmlAttribute
	private String					name;
	/**
	 * { ATTR_ENABLED } string containing whether the rule is enabled
	 */
	@XmlAttribute
	private String					enabled;

	/**
	 * {@code RULE_SOURCEDOCTITLE} a string containing the document type to be matched against
	 */
	@XmlAttribute
	private String					sourceDocTitle;
	/**
	 * {@code RULE_CONTENTREL} a string containing the content relationship to be matched against
	 */
	@XmlAttribute
	private String					contentRel;
	/**
	 * {@code RULE_IMPACTREL} a string containing the impact relationship to be matched against
	 */
	@XmlAttribute
	private String					impactRel;
	/**
	 * {@code RULE_DELETESOURCE} a string containing yes/no to specify whether to delete source file or not
	 */
	@XmlAttribute
	private String					deleteSource;
	/**
	 * {@code RULE_DELETEDOCTYPE} string containing the document relation type or doTypeEnum
	 */
	@XmlAttribute
	private String					deleteDocType;

	/**
	 * @return a map of the non-null rule attributes
	 */
	public HashMap asMap() {
		// Keys are added only for non-null attributes, so an attribute missing from the XML leaves
		// no key at all rather than a null value; callers must test for presence, not for null.
		final HashMap params = new HashMap();
		if (id != null) {
			params.put("id", id);
		}
		if (name != null) {
			params.put("name", name);
		}
		if (enabled != null) {
			params.put("enabled", enabled);
		}
		// The rule-specific keys come from the private constants, so each key equals the field
		// name and the XML attribute name; renaming a field changes the XML attribute but not the
		// map key.
		if (sourceDocTitle != null) {
			params.put(XmlDeleteRule.RULE_SOURCEDOCTITLE, sourceDocTitle);
		}
		if (contentRel != null) {
			params.put(XmlDeleteRule.RULE_CONTENTREL, contentRel);
		}
		if (impactRel != null) {
			params.put(XmlDeleteRule.RULE_IMPACTREL, impactRel);
		}
		// deleteSource is passed on as the raw string from the XML, so a yes/no value is neither
		// checked nor converted here.
		if (deleteSource != null) {
			params.put(XmlDeleteRule.RULE_DELETESOURCE, deleteSource);
		}
		if (deleteDocType != null) {
			params.put(XmlDeleteRule.RULE_DELETEDOCTYPE, deleteDocType);
		}
		return params;
	}

	/**
	 * The lower-case "d" in this accessor name is kept as it stands; callers using reflection or
	 * bean naming depend on the exact spelling.
	 */
	public String getdeleteDocType() {
		return this.deleteDocType;
	}

	/**
	 * @return the {@code id}
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            sets {@code id}
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the {@code name}
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            sets {@code name}
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the {@code enabled}
	 */
	public String getEnabled() {
		return enabled;
	}

	/**
	 * @param enable sets {@code enabled}
	 */
	public void setEnabled(String enable) {
		this.enabled = enable;
	}

	/**
	 * @return the {@code sourceDocTitle}
	 */
	public String getSourceDocTitle() {
		return sourceDocTitle;
	}

	/**
	 * @param sourceDocTitle
	 *            sets {@code sourceDocTitle}
	 */
	public void setSourceDocTitle(String sourceDocTitle) {
		this.sourceDocTitle = sourceDocTitle;
	}

	/**
	 * @return the {@code contentRel}
	 */
	public String getContentRel() {
		return contentRel;
	}

	/**
	 * @param contentRel
	 *            sets {@code contentRel}
	 */
	public void setContentRel(String contentRel) {
		this.contentRel = contentRel;
	}

	/**
	 * @return the {@code impactRel}
	 */
	public String getImpactRel() {
		return impactRel;
	}

	/**
	 * @param impactRel
	 *            sets {@code impactRel}
	 */
	public void setImpactRel(String impactRel) {
		this.impactRel = impactRel;
	}

	/**
	 * @param deleteDocType sets {@code deleteDocType}
	 */
	public void setdeleteDocType(String deleteDocType) {
		this.deleteDocType = deleteDocType;
	}

	/**
	 * @return the {@code deleteSource}
	 */
	public String getdeleteSource() {
		return deleteSource;
	}

	/**
	 * @param deleteSource sets {@code deleteSource}
	 */
	public void setdeleteSource(String deleteSource) {
		this.deleteSource = deleteSource;
	}

}
