/*
 * Reads and writes the execution options of a simulation or simulation activity, keyed by the
 * property names in an extension descriptor. getXMLSchema parses the descriptor into
 * name-to-default pairs and, as a side effect, fills datatype with name-to-type pairs. The get
 * methods parse the object's stored definition XML, and parseXML merges the stored values over the
 * defaults into one map appended to result. The set methods push each property the data group
 * updates into the object. Only the one-argument constructor creates result and only the
 * two-argument one sets dataGroup, so an instance built one way cannot use the other way's
 * methods.
 */
package com.lanvebex.smaslm.restWS.service.util;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.smaslm.common.util.ExtensionLibrary;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.lanvebex.smaslm.matrix.server.SimulationActivity;
import com.lanvebex.smaslm.matrix.server.XmlTableUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class E6WServiceUtil {

	/**
	 * Per instance and set by each constructor; every method, isThisSimulation included, works on
	 * this id.
	 */
	private String objectId;
	/**
	 * Package-visible; each parseXML call appends one map, so a second get call on the same
	 * instance leaves two maps here.
	 */
	MapList result;
	private String parentId;
	/**
	 * Read by the set methods and by validateCestamp to obtain updated field values.
	 */
	private Datagroup dataGroup;
	/**
	 * Per instance and set by each constructor; getXMLSchema fills it with property name to type, and
	 * parseXML emits it as a string under the key datatype.
	 */
	private HashMap<String, String> datatype;

	public E6WServiceUtil(String objId) {
		objectId = objId;
		result = new MapList();
		datatype = new HashMap<String, String>();
	}
	public E6WServiceUtil(String objId, Datagroup datagroup  ) {
		objectId = objId;
		this.dataGroup = datagroup;
		datatype = new HashMap<String, String>();
	}
	public Datagroup setSimExeOptions(Context context) throws Exception {

		// Only the descriptor's property names matter here; their default values are ignored.
		HashMap<String, String> objXMLValues = getXMLSchema("SMAWflModelConfig");
		Simulation simObj = new Simulation(objectId);
		Set<String> key = objXMLValues.keySet();
		for (String property : key) {
			// A property is written only when the data group has a non-null updated value for it;
			// the lookup runs twice, once for the test and once for the value.
			if (ServiceSave.getUpdatedFieldValue(this.dataGroup, property, true) != null) {
				simObj.setExecutionOptions(context, property, ServiceSave.getUpdatedFieldValue(this.dataGroup, property, true));
			}
		}
		// Always returns null, whatever was written.
		return null;

	}
	public Datagroup setSimActExeOptions(Context context) throws Exception {

		HashMap<String, String> objXMLValues = getXMLSchema("SMAWflExecutionConfig");
		SimulationActivity simActObj = new SimulationActivity(objectId);
		Set<String> key = objXMLValues.keySet();
		for (String property : key) {
			if (ServiceSave.getUpdatedFieldValue(this.dataGroup, property, true) != null) {
				simActObj.setExecutionOptions(context, property, ServiceSave.getUpdatedFieldValue(this.dataGroup, property, true));
			}
		}
		return null;

	}

	public MapList getSimExeOptions(Context context) throws Exception {

		Simulation simObj = new Simulation(objectId);
		HashMap<String, String> objXMLValues = getXMLSchema("SMAWflModelConfig");
		Document attributeXML = XmlTableUtil.parseattributeXML(simObj.getAttributeDefinition(context));

		String xpath = ".//ExecutionConfig";
		parseXML(context, attributeXML, objXMLValues, xpath,false);
		return result;
	}

	public MapList getSimActExeOptions(Context context) throws Exception {

		SimulationActivity simAct = new SimulationActivity(objectId);

		// Kept on the instance so that parseXML, called with isChild true, can add it under the
		// key parentId.
		parentId = simAct.getParentSimulationOid(context);

		HashMap<String, String> objXMLValues = getXMLSchema("SMAWflExecutionConfig");
		Document attributeXML = XmlTableUtil.parseattributeXML(simAct.getAttributeDefinition(context));

		String xpath = ".//ExecutionConfig";
		parseXML(context, attributeXML, objXMLValues, xpath,true);
		return result;
	}

	private void parseXML(Context context, Document attributeXML, HashMap<String, String> objXMLValues, String xpath,boolean isChild)
			throws XPathExpressionException {
		Element executionElement;
		HashMap<String, String> result1 = new java.util.HashMap<String, String>();

		if (isChild) {
			result1.put("parentId", parentId);

		}
		executionElement = W3CUtil.findElement(attributeXML, xpath);
		// A missing ExecutionConfig element, or one with empty text, means no configuration has
		// been stored.
		if (executionElement == null || W3CUtil.getTextContent(executionElement).isEmpty()) {
			// No stored configuration: use the schema defaults, with the save-to-DB restrictions switched on
			Iterator<Entry<String, String>> entries = objXMLValues.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, String> thisEntry = (Entry<String, String>) entries.next();
				// Both save-to-DB flags are forced to true whatever the descriptor default is;
				// every other property keeps its default.
				if ((thisEntry.getKey()).equals("noPermitParamSaveToDB")
						|| (thisEntry.getKey()).equals("noPermitSubflowParamSaveToDB")) {
					thisEntry.setValue("true");
				}
				if (!((thisEntry.getValue()).isEmpty())) {
					result1.put(thisEntry.getKey(), thisEntry.getValue());
				} else {
					result1.put(thisEntry.getKey(), "");
				}

			}
		}

		else if (executionElement.getChildNodes().item(0) != null) {
			Element attributeRootElement = attributeXML.getDocumentElement();
			String givenText = null;
			for (Entry<String, String> entry : objXMLValues.entrySet()) {
				String nodeName = ((String) entry.getKey()).toString();
				String nodeValue = ((String) entry.getValue()).toString();
				// The expression starts with //, so the search covers the whole document and is
				// not limited to ExecutionConfig.
				Element returnedElement = W3CUtil.findElement(attributeRootElement,
						"//Property[@name='" + nodeName + "']/Value");

				if (returnedElement != null) {
					// A stored Value of at least one character overrides the default; an empty one
					// falls back, e.g. stored "" and default "5" gives "5".
					if (W3CUtil.getTextContent(returnedElement) != null && W3CUtil.getTextContent(returnedElement).length() >= 1) {
						givenText = W3CUtil.getTextContent(returnedElement);
						result1.put(nodeName, givenText);

					} else {

						result1.put(nodeName, nodeValue);
					}

				} else {
					// With no stored Property for a name, the same rule as the empty-configuration
					// branch applies: the two flags become true and the rest take their defaults.
					if (nodeName.equals("noPermitParamSaveToDB") || nodeName.equals("noPermitSubflowParamSaveToDB")) {
						result1.put(nodeName, "true");
					}

					else {
						result1.put(nodeName, nodeValue);
					}
				}
			}
		}
		// datatype is flattened with HashMap.toString, e.g. {timeout=integer}, so clients receive
		// one string instead of a nested map.
		result1.put("datatype",datatype.toString());
		result.add(result1);
	}

	private HashMap<String, String> getXMLSchema(String fileName) throws Exception {
		HashMap<String, String> map = new HashMap<String, String>();
		InputStream objInputStream = ExtensionLibrary.getUpdatedInstance().getExtDescriptorInputStream(fileName);
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
		Document doc = dBuilder.parse(objInputStream);
		doc.getDocumentElement().normalize();
		// Matches Property elements at any depth in the descriptor.
		NodeList nList = doc.getElementsByTagName("Property");

		for (int i = 0; i < nList.getLength(); i++) {
			Node nNode = nList.item(i);
			if (nNode.getNodeType() == Node.ELEMENT_NODE) {
				Element eElement = (Element) nNode;
				// Each Property needs a Value child, or item(0) is null and this throws; a
				// repeated name keeps the last default and type.
				map.put(eElement.getAttribute("name"), eElement.getElementsByTagName("Value").item(0).getTextContent());
				datatype.put(eElement.getAttribute("name"), eElement.getAttribute("type"));

			}
		}
		return map;

	}

	public HashMap<String, String> getRangeParam(Context context, String propertyName) {
		HashMap<String, String> actualMap = new HashMap<String, String>();
		// Pairs raw range values with localized labels by position, e.g. [a, b] and [A, B] give
		// {a=A, b=B}; displayValues must be at least as long as rangeValues.
		StringList rangeValues = SimulationUtil.getRangeList(context, propertyName);
		StringList displayValues = SimulationUtil.getI18NRangeList(context, rangeValues, propertyName);
		for (int i = 0; i < rangeValues.size(); i++) {
			actualMap.put(rangeValues.get(i).toString(), displayValues.get(i).toString());
		}

		return actualMap;
	}

	public static String getValue(Map<String, Object> formData, String fieldName) {
		Object fieldValue = formData.get(fieldName);
		// A field posted with several values keeps only the first; a missing field returns null.
		if (fieldValue instanceof String[]) {
			fieldValue = ((String[]) fieldValue)[0];

		}
		return (fieldValue != null ? fieldValue.toString() : null);
	}

	/**
	 * Uses the objectId this instance was built with.
	 */
	public boolean isThisSimulation(Context context) throws Exception {

		boolean result = false;

		DomainObject currentObject = DomainObject.newInstance(context, objectId);
		if (currentObject.isKindOf(context, SimulationConstants.TYPE_SIMULATION)) {
			return true;
		}

		return result;
	}

	public boolean validateCestamp(Context context) throws FrameworkException {
		// The request's cestamp must be non-empty and match the object's stored cestamp, ignoring
		// case; a missing or empty value returns false without reading the object.
		String key = ServiceSave.getUpdatedFieldValue(dataGroup, "cestamp", true);

		if (key != null && key.length() > 0) {
			DomainObject obj = DomainObject.newInstance(context, objectId);
			String cestamp = obj.getInfo(context, "cestamp");
			if (cestamp.equalsIgnoreCase(key)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
