package com.lanvebex.smaslm.restWS.service.jaxb;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.matrixone.apps.domain.DomainObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletInputStream;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;

import matrix.db.Context;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * JAXB class to allow hydration of XML content that stores the Export rules
 * 
 */
@XmlRootElement(name = "ExportRules")
public final class XmlExportRules {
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
	private List<XmlExportRule> rules	= new ArrayList<XmlExportRule>();

	/**
	 * @return the {@code rules}
	 */
	@XmlElement(name = "Rule")
	public List<XmlExportRule> getRules() {
		return rules;
	}

	/**
	 * @param rules
	 *            sets {@code rules} 
	 */
	public void setRules(List<XmlExportRule> rules) {
		this.rules = rules;
	}

	/**
	 * Initialise the class with the XML content
	 * 
	 * @param xmlContent a stream containing the rules as XML
	 * @return an instance of this class with the values set
	 */
	public static XmlExportRules fromXml(InputStream xmlContent) {
		// On any failure this prints the stack trace and returns an empty rule set, so bad XML
		// looks the same as a file with no rules.
		try {
			JAXBContext jc = JAXBContext.newInstance(XmlExportRules.class);
			Unmarshaller u = jc.createUnmarshaller();
			// external entities are not resolved
			XMLInputFactory xif = XMLInputFactory.newFactory();
			// External entities are turned off on the stream reader before unmarshalling, so the
			// parse reads only the given stream.
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XmlExportRules rules = (XmlExportRules) u.unmarshal(xif.createXMLStreamReader(xmlContent));
			return rules;
		} catch (Exception e) {
			e.printStackTrace();
			return new XmlExportRules();
		}
	}

	/**
	 * A rule whose toMap throws is logged and left out, so the list can be shorter than getRules()
	 * and its positions may not match the rule indexes.
	 */
	public List<HashMap<String, String>> getRulesList(Context context, DomainObject rule) {
		List<HashMap<String, String>> rulesList = new ArrayList<HashMap<String, String>>();
		this.getRules().forEach(rulee -> {
			try {
				rulesList.add(rulee.toMap(context, rule));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		return rulesList;

	}

	/**
	 * The result always holds "rules", an empty XmlExportRules if parsing fails, while
	 * "objectParameters" is present only when that element exists in the document.
	 */
	public static Map fromXmlWithObjectParameters(ServletInputStream xmlContent)
			throws IOException, ParserConfigurationException, SAXException {
		Map returnMap = new HashMap();
		returnMap.put("rules", new XmlExportRules());
		try {
			Map objectParameters = new HashMap();
			// This parse goes through W3CUtil rather than the entity-restricted stream reader used
			// in fromXml; the parser reads the bytes in the document's declared encoding.
			Element rootElement = W3CUtil.getDocumentBuilder().parse(xmlContent).getDocumentElement();
			Element objectParametersElement = W3CUtil.getChildElement(rootElement, "objectParameters");
			if (objectParametersElement != null) {
				List<Element> objectParameterElements = (List<Element>) (List) W3CUtil.getChildElements(objectParametersElement,
						"objectParameter");
				for (Element objectParameterElement : objectParameterElements) {
					// A missing name or value attribute comes back from the DOM as an empty
					// string, not null; a repeated name keeps only the last value.
					String name = objectParameterElement.getAttribute("name");
					String value = objectParameterElement.getAttribute("value");

					objectParameters.put(name, value);
				}

				returnMap.put("objectParameters", objectParameters);

			}
			Element rulesElement = null;
			// The rules may be the document root itself or an ExportRules child of some wrapper
			// root, so both layouts are accepted.
			if (rootElement.getTagName().equals("ExportRules")) {
				rulesElement = rootElement;
			} else {
				rulesElement = W3CUtil.getChildElement(rootElement, "ExportRules");
			}
			JAXBContext jc = JAXBContext.newInstance(XmlExportRules.class);
			Unmarshaller u = jc.createUnmarshaller();
			// If neither layout matches, rulesElement is null, unmarshalling fails, and the catch
			// returns the map with its empty default rules.
			XmlExportRules rules = (XmlExportRules) u.unmarshal(rulesElement);
			returnMap.put("rules", rules);
			return returnMap;
		} catch (Exception e) {
			e.printStackTrace();
			return returnMap;
		}
	}
}
