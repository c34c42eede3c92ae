/*
 * Binds one Rule element of an ImportRules document. Every value is a string attribute read
 * straight into a private field, and XmlImportRules turns its list of these into maps through
 * asMap. The RULE_ constants name attributes that callers look up in those maps, and each one
 * equals an asMap key. Nothing is parsed or checked, so values such as enabled or
 * exportEmptyFolders stay as raw strings.
 */
package com.lanvebex.smaslm.restWS.service.jaxb;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * This XmlImportRule class models one rule within the ImportRules.xml file
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class XmlImportRule
{
	/**
	 * Each constant equals a field's attribute name, which asMap also uses as its key, so these
	 * can index the map. RULE_COMMENT is the key for docDescription and RULE_IMPORTMETHOD is the
	 * key for method.
	 */
	public static final String RULE_TITLESPECIFICATION	= "titleSpecification";
	public static final String RULE_TITLEUSERDEFINED	= "titleUserDefined";
	public static final String RULE_IMPORTCATEGORY		= "importCategory";
	public static final String RULE_COMMENT				= "docDescription";
	public static final String RULE_IMPORTDOCTYPE_C		= "importDocType_C";
	public static final String RULE_IMPORTDOCPOLICY_C	= "importDocPolicy_C";
	public static final String RULE_CONTENTREL_C		= "contentRel_C";
	public static final String RULE_IMPACTREL_C			= "impactRel_C";	
	public static final String RULE_IMPORTMETHOD		= "method";	
	public static final String RULE_ATTRIBUTE_GROUPS	= "attributeGroups";
	
	/**
	 * With FIELD access, JAXB reads this and every other attribute straight into its field, and
	 * the getters and setters below take no part in binding. An attribute absent from the Rule
	 * element leaves its field null.
	 */
	@XmlAttribute
	private String id;
	
	@XmlAttribute
	private String name;
	
	@XmlAttribute
	private String enabled;
	
	@XmlAttribute
	private String sourceFileName;
	
	/**
	 * The explicit name matches RULE_CONTENTREL_C, which is also the key asMap uses for this
	 * field.
	 */
	@XmlAttribute(name="contentRel_C")
	private String contentRel_C;
	
	@XmlAttribute(name="impactRel_C")
	private String impactRel_C;
	
	@XmlAttribute
	private String titleSpecification;
	
	@XmlAttribute
	private String titleUserDefined;
	
	@XmlAttribute
	private String importCategory;
	
	@XmlAttribute
	private String method;
	
	@XmlAttribute
	private String referenceId;
	
	@XmlAttribute
	private String exportEmptyFolders;
	
	@XmlAttribute
	private String docDescription;
	
	@XmlAttribute(name="importDocType_C")
	private String importDocType_C;
	
	@XmlAttribute(name="importDocPolicy_C")
	private String importDocPolicy_C;
	
	@XmlAttribute
	private String attributeGroups;
	
	@XmlAttribute
	private String dataHandler;
	
	@XmlAttribute	
	private String parameterName;

	/**
     * Collects the attributes that are set into a map
     * @return map of attribute name to value
     */
    public HashMap asMap()
    {
    	// A raw map whose keys and values are all strings. A field is left out only when it is
    	// null, and an empty attribute is kept. For example, a Rule with id 3, enabled true and an
    	// empty name gives three entries: id to 3, enabled to true and name to "".
    	HashMap result = new HashMap();
    	if(id != null) result.put("id", id);
    	if(name != null) result.put("name", name);
    	if(enabled != null) result.put("enabled", enabled);
    	if(sourceFileName != null) result.put("sourceFileName", sourceFileName);
    	if(referenceId != null) result.put("referenceId", referenceId);
    	if(titleSpecification != null) result.put("titleSpecification", titleSpecification);
    	if(titleUserDefined != null) result.put("titleUserDefined", titleUserDefined);
    	if(contentRel_C != null) result.put("contentRel_C", contentRel_C);
    	if(impactRel_C != null) result.put("impactRel_C", impactRel_C);
    	if(importDocType_C != null) result.put("importDocType_C", importDocType_C);
    	if(importDocPolicy_C != null) result.put("importDocPolicy_C", importDocPolicy_C);
    	if(method != null) result.put("method", method);
    	if(exportEmptyFolders != null) result.put("exportEmptyFolders", exportEmptyFolders);
    	if(importCategory != null) result.put("importCategory", importCategory);
    	if(docDescription != null) result.put("docDescription", docDescription);
    	if(attributeGroups != null) result.put("attributeGroups", attributeGroups);
    	if(dataHandler != null) result.put("dataHandler", dataHandler);
    	if(parameterName != null) result.put("parameterName", parameterName);
    	return result;
    }
    
	/**
	 * The accessors only pass the reference through, with no default or check, so a rule read
	 * without an id attribute returns null here.
	 */
	public String getId() {
		return id;
	}
	public void setId(String m_id) {
		this.id = m_id;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String getEnabled() {
		return enabled;
	}
	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}
	
	public String getSourceFileName() {
		return sourceFileName;
	}
	public void setSourceFileName(String m_sourceFileName) {
		this.sourceFileName = m_sourceFileName;
	}
	
	public String getReferenceId() {
		return referenceId;
	}
	public void setReferenceId(String m_referenceId) {
		this.referenceId = m_referenceId;
	}
	
	/**
	 * Kept as text; nothing here converts it to a boolean.
	 */
	public String getExportEmptyFolders() {
		return exportEmptyFolders;
	}
	public void setExportEmptyFolders(String m_exportEmptyFolders) {
		this.exportEmptyFolders = m_exportEmptyFolders;
	}
	
	public String getContentRel_C() {
		return contentRel_C;
	}
	public void setContentRel_C(String m_contentRel_C) {
		this.contentRel_C = m_contentRel_C;
	}
	
	public String getImpactRel_C() {
		return impactRel_C;
	}
	public void setImpactRel_C(String m_impactRel_C) {
		this.impactRel_C = m_impactRel_C;
	}
	
	public String getTitleSpecification() {
		return titleSpecification;
	}
	public void setTitleSpecification(String m_titleSpecification) {
		this.titleSpecification = m_titleSpecification;
	}
	
	public String getTitleUserDefined() {
		return titleUserDefined;
	}
	public void setTitleUserDefined(String m_titleUserDefined) {
		this.titleUserDefined = m_titleUserDefined;
	}
	
	public String getImportCategory() {
		return importCategory;
	}
	public void setImportCategory(String m_importCategory) {
		this.importCategory = m_importCategory;
	}
	
	/**
	 * Binding does not go through this accessor, because access is by field, so its spelling does
	 * not affect the method attribute.
	 */
	public String getmethod() {
		return method;
	}
	public void setmethod(String m_method) {
		this.method = m_method;
	}
	
	public String getDocDescription() {
		return docDescription;
	}
	public void setDocDescription(String m_docDescription) {
		this.docDescription = m_docDescription;
	}
	
	public String getImportDocType_C() {
		return importDocType_C;
	}
	public void setImportDocType_C(String m_importDocType_C) {
		this.importDocType_C = m_importDocType_C;
	}
	
	public String getImportDocPolicy_C() {
		return importDocPolicy_C;
	}
	public void setImportDocPolicy_C(String m_importDocPolicy_C) {
		this.importDocPolicy_C = m_importDocPolicy_C;
	}
	
	public String getAttributeGroups() {
		return attributeGroups;
	}
	public void setAttributeGroups(String attributeGroups) {
		this.attributeGroups = attributeGroups;
	}
	
	/**
	 * As with getmethod, the field, not this accessor, carries the dataHandler attribute.
	 */
	public String getdataHandler() {
		return dataHandler;
	}
	public void setdataHandler(String dataHandler) {
		this.dataHandler = dataHandler;
	}
	
	public String getparameterName() {
		return parameterName;
	}
	public void setparameterName(String parameterName) {
		this.parameterName = parameterName;
	}

}
