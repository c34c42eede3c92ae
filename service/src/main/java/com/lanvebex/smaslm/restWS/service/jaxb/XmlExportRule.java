package com.lanvebex.smaslm.restWS.service.jaxb;

import com.lanvebex.smaslm.matrix.server.ConnectorUtil;
import com.matrixone.apps.domain.DomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * JAXB class to allow hydration of XML content that stores the Export rules
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class XmlExportRule {
	/**
	 * { RULE_VALUES } string containing the values
	 */
	private static final String RULE_VALUES = "values";
	/**
	 * { RULE_OPTIONIDS } string containing the options ids
	 */
	private static final String RULE_OPTIONIDS = "optionIds";
	/**
	 * {#exporterValues} an element that contains the values
	 */
	private List<Value> exporterValues = new ArrayList<Value>();

	/**
	 * { ATTR_ID } string containing the rule id
	 */
	@XmlAttribute
	private String id;
	/**
	 * { ATTR_NAME } string containing the rule name
	 */
	@XmlAttribute
	private String name;
	/**
	 * { ATTR_ENABLED } string containing whether the rule is enabled
	 */
	@XmlAttribute
	private String enabled;

	/**
	 * {@code sourceDocTitle} a string containing the document type to be matched against
	 */
	@XmlAttribute
	private String sourceDocTitle;

	/**
	 * {@code sourceFileName} a string containing the required filename to match against
	 */
	@XmlAttribute
	private String sourceFileName;

	/**
	 * {@code sourceFileVersion} a string containing the required file version to match against
	 */
	@XmlAttribute
	private String sourceFileVersion;

	/**
	 * {@code contentRel} a string containing the content relationship to be matched against
	 */
	@XmlAttribute
	private String contentRel;
	/**
	 * {@code impactRel} a string containing the impact relationship to be matched against
	 */
	@XmlAttribute
	private String impactRel;
	/**
	 * {@code exportSource} a string containing yes/no to specify whether to export source file or not
	 */
	@XmlAttribute
	private String exportSource;
	/**
	 * {@code exportDocType} string containing the document relation type or doTypeEnum
	 */
	@XmlAttribute
	private String exportDocType;

	/**
	 * {@code exportMethod} string containing the export method
	 */
	@XmlAttribute
	private String exportMethod;

	/**
	 * {@code Method} string containing the method
	 */
	@XmlAttribute(name = "Method")
	private String method;

	/**
	 * {@code exportPath} string containing the folder path
	 */
	@XmlAttribute
	private String exportPath;

	/**
	 * {@code referenceId} string containing the reference id
	 */
	@XmlAttribute
	private String referenceId;

	/**
	 * {@code parameterName} string containing the parameter name
	 */
	@XmlAttribute
	private String parameterName;

	/**
	 * { exportEmptyFolders } string containing the option whether to export empty folders
	 */
	@XmlAttribute
	private String exportEmptyFolders;

	/**
	 * { exportWithoutFiles } string containing the option whether to export without files
	 */
	@XmlAttribute
	private String exportWithoutFiles;

	/**
	 * {@code dataHandler} string containing the dataHandler id
	 */
	@XmlAttribute
	private String dataHandler;

	/**
	 * @return a map of the non-null rule attributes and the option values and ids
	 */
	public HashMap asMap() {
		// Only non-null attributes become keys, and "Method" keeps its capital M to match the XML
		// attribute name, so it stays distinct from "exportMethod".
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
		if (sourceDocTitle != null) {
			params.put("sourceDocTitle", sourceDocTitle);
		}
		if (sourceFileName != null) {
			params.put("sourceFileName", sourceFileName);
		}
		if (sourceFileVersion != null) {
			params.put("sourceFileVersion", sourceFileVersion);
		}
		if (referenceId != null) {
			params.put("referenceId", referenceId);
		}
		if (parameterName != null) {
			params.put("parameterName", parameterName);
		}
		if (contentRel != null) {
			params.put("contentRel", contentRel);
		}
		if (impactRel != null) {
			params.put("impactRel", impactRel);
		}
		if (exportSource != null) {
			params.put("exportSource", exportSource);
		}
		if (exportDocType != null) {
			params.put("exportDocType", exportDocType);
		}
		if (exportMethod != null) {
			params.put("exportMethod", exportMethod);
		}
		if (method != null) {
			params.put("Method", method);
		}
		if (exportPath != null) {
			params.put("exportPath", exportPath);
		}
		if (exportEmptyFolders != null) {
			params.put("exportEmptyFolders", exportEmptyFolders);
		}
		if (exportWithoutFiles != null) {
			params.put("exportWithoutFiles", exportWithoutFiles);
		}
		if (dataHandler != null) {
			params.put("dataHandler", dataHandler);
		}

		// The option values and ids are added as two parallel StringLists, where position i of
		// "values" and of "optionIds" comes from the same Value element; a Value with a missing
		// attribute still adds a null entry so the positions stay aligned.
		if (exporterValues != null && exporterValues.size() != 0) {
			StringList optionValues = new StringList();
			StringList optionIds = new StringList();
			for (Value value : exporterValues) {
				optionValues.add(value.getValue());
				optionIds.add(value.getId());
			}
			// This second check always passes once the loop above has run over a non-empty list,
			// so both keys are added together or not at all.
			if (optionValues != null && optionValues.size() != 0) {
				params.put(RULE_VALUES, optionValues);
				params.put(RULE_OPTIONIDS, optionIds);
			}
		}
		return params;
	}

	/**
	 * Unlike asMap, this needs a database context and the rule object, because the option values
	 * are turned into a connector command line instead of being returned as lists.
	 */
	public HashMap<String, String> toMap(Context context, DomainObject rule)
			throws Exception {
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
		if (sourceDocTitle != null) {
			params.put("sourceDocTitle", sourceDocTitle);
		}
		if (sourceFileName != null) {
			params.put("sourceFileName", sourceFileName);
		}
		if (sourceFileVersion != null) {
			params.put("sourceFileVersion", sourceFileVersion);
		}
		if (referenceId != null) {
			params.put("referenceId", referenceId);
		}
		if (parameterName != null) {
			params.put("parameterName", parameterName);
		}
		if (contentRel != null) {
			params.put("contentRel", contentRel);
		}
		if (impactRel != null) {
			params.put("impactRel", impactRel);
		}
		if (exportSource != null) {
			params.put("exportSource", exportSource);
		}
		if (exportDocType != null) {
			params.put("exportDocType", exportDocType);
		}
		if (exportMethod != null) {
			params.put("exportMethod", exportMethod);
		}
		if (method != null) {
			params.put("Method", method);
		}
		if (exportPath != null) {
			params.put("exportPath", exportPath);
		}
		if (exportEmptyFolders != null) {
			params.put("exportEmptyFolders", exportEmptyFolders);
		}
		if (exportWithoutFiles != null) {
			params.put("exportWithoutFiles", exportWithoutFiles);
		}
		// The command line is built only when a dataHandler is set and at least one Value exists;
		// with no dataHandler the Values are ignored entirely.
		if (dataHandler != null) {
			params.put("dataHandler", dataHandler);
			if (exporterValues != null && exporterValues.size() != 0) {
				List<HashMap<String, String>> values = new ArrayList<HashMap<String, String>>();
				exporterValues.forEach(value -> {
					values.add(value.toMap());
				});
				// The dataHandler string is passed as a UUID and resolved to a connector id before
				// the options are formatted; any failure here propagates out of toMap.
				String optionVals = ConnectorUtil.getConnectorOptionsAsCmdLineString(context, rule,
						ConnectorUtil.getConnectorIdFromUUID(context, rule, dataHandler), values, false);
				params.put("CommandLineForConnector", optionVals);
			}
		}

		return params;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getSourceDocTitle() {
		return sourceDocTitle;
	}

	public void setSourceDocTitle(String sourceDocTitle) {
		this.sourceDocTitle = sourceDocTitle;
	}

	public String getSourceFileName() {
		return sourceFileName;
	}

	public void setSourceFileName(String sourceFileName) {
		this.sourceFileName = sourceFileName;
	}

	public String getSourceFileVersion() {
		return sourceFileVersion;
	}

	public void setSourceFileVersion(String sourceFileVersion) {
		this.sourceFileVersion = sourceFileVersion;
	}

	public String getContentRel() {
		return contentRel;
	}

	public void setContentRel(String contentRel) {
		this.contentRel = contentRel;
	}

	public String getImpactRel() {
		return impactRel;
	}

	public void setImpactRel(String impactRel) {
		this.impactRel = impactRel;
	}

	public String getExportSource() {
		return exportSource;
	}

	public void setExportSource(String exportSource) {
		this.exportSource = exportSource;
	}

	public String getExportDocType() {
		return exportDocType;
	}

	public void setExportDocType(String exportDocType) {
		this.exportDocType = exportDocType;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getExportMethod() {
		return exportMethod;
	}

	public void setExportMethod(String exportMethod) {
		this.exportMethod = exportMethod;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public String getReferenceId() {
		return referenceId;
	}

	public void setParameterName(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}

	public void setReferenceId(String referenceId) {
		this.referenceId = referenceId;
	}

	public String getExportEmptyFolders() {
		return exportEmptyFolders;
	}

	public void setExportEmptyFolders(String exportEmptyFolders) {
		this.exportEmptyFolders = exportEmptyFolders;

	}

	public String getExportWithoutFiles() {
		return exportWithoutFiles;
	}

	public void setExportWithoutFiles(String exportWithoutFiles) {
		this.exportWithoutFiles = exportWithoutFiles;
	}

	public String getdataHandler() {
		return dataHandler;
	}

	public void setdataHandler(String dataHandler) {
		this.dataHandler = dataHandler;
	}

	/**
	 * The Values wrapper element binds through this getter pair rather than through the field, so
	 * XML of the form <Values><Value value=".." id=".."/></Values> fills exporterValues.
	 */
	@XmlElementWrapper(name = "Values")
	@XmlElement(name = "Value")
	public List<Value> getValues() {
		return exporterValues;
	}

	public void setValues(List<Value> values) {
		this.exporterValues = values;
	}

	/**
	 * Each option keeps its "value" and "id" attributes; toMap always puts both keys, even when an
	 * attribute was absent and the value is null.
	 */
	private static class Value {
		@XmlAttribute(name = "value")
		private String optionValue;

		@XmlAttribute(name = "id")
		private String optionId;

		public String getValue() {
			return optionValue;
		}

		public void setValue(String value) {
			this.optionValue = value;
		}

		public String getId() {
			return optionId;
		}

		public void setId(String id) {
			this.optionId = id;
		}

		public HashMap<String, String> toMap() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("id", optionId);
			map.put("value", optionValue);
			return map;
		}
	}
}
