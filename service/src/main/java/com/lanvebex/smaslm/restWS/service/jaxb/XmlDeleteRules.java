package com.lanvebex.smaslm.restWS.service.jaxb;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;

/**
 * JAXB class to allow hydration of XML content that stores the Delete rules
 * 
 */
@XmlRootElement(name = "DeleteRules")
public final class XmlDeleteRules {
	/**
	 * { PARAM_LASTID } the last rule id
	 */
	private String	lastId		= "";

	/**
	 * @return the {@code lastId}
	 */
	@XmlAttribute
	public String getLastId() {
		return lastId;
	}

	/**
	 * @param lastId sets {@code lastId}
	 */
	public void setLastId(String lastId) {
		this.lastId = lastId;
	}

	/**
	 * {#rules} the Rule elements
	 */
	private List<XmlDeleteRule> rules	= new ArrayList<XmlDeleteRule>();

	/**
	 * @return the {@code rules}
	 */
	@XmlElement(name = "Rule")
	public List<XmlDeleteRule> getRules() {
		return rules;
	}

	/**
	 * @param rules
	 *            sets {@code rules} 
	 */
	public void setRules(List<XmlDeleteRule> rules) {
		this.rules = rules;
	}

	/**
	 * Initialise the class with the XML content
	 * 
	 * @param xmlContent a stream containing the rules as XML
	 * @return an instance of this class with the values set
	 */
	public static XmlDeleteRules fromXml(InputStream xmlContent) {
		// Any parse or binding failure is swallowed and an empty rule set with lastId "" is
		// returned, so callers cannot tell bad XML from a file with no rules.
		try {
			JAXBContext jc = JAXBContext.newInstance(XmlDeleteRules.class);
			Unmarshaller u = jc.createUnmarshaller();
			// external entities are not resolved
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// Turning off external entity support keeps the stream reader from fetching entity
			// content outside the given stream.
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XmlDeleteRules rules = (XmlDeleteRules) u.unmarshal(xif.createXMLStreamReader(xmlContent));
			return rules;
		} catch (Exception e) {
			e.printStackTrace();
			return new XmlDeleteRules();
		}
	}
	
	/**
	 * Each rule becomes one map from asMap, in document order; an empty or failed parse yields an
	 * empty list, never null, unless setRules was given null.
	 */
	public List getRuleMapList() {
		List rulesList = new ArrayList();
		for (XmlDeleteRule rule : this.getRules()) {
			rulesList.add(rule.asMap());
		}
		return rulesList;
		
	}
}
