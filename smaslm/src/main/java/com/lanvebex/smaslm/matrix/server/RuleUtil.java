/*
 * Reads the rule tables stored inside an activity's definition XML and returns them as lists of
 * attribute maps. FlowItem elements are selected by step id or by their StepConfig extensionName.
 * getStepToRulesMap then parses each item's embedded rules XML, turns every Rule element's
 * attributes into a map, and keys the resulting lists by FlowItem id.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.DomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

public class RuleUtil implements SimulationConstants {
	public static List<Map<String, String>> getRulesByStepId(Context context, DomainObject activity, String id)
			throws Exception {
		// Only the list for the requested id is returned; an id with no matching FlowItem gives
		// null.
		return getStepToRulesMap(context, activity,
				W3CUtil.findElementsInAttrDef(context, activity, "//FlowItem[@id=" + toXPathLiteral(id) + "]")).get(id);
	}

	public static Map<String, List<Map<String, String>>> getRulesByExtName(Context context, DomainObject activity,
			String name) throws Exception {
		// The trailing /.. climbs from the matching StepConfig back up to its FlowItem.
		return getStepToRulesMap(context, activity,
				W3CUtil.findElementsInAttrDef(context, activity,
						"//FlowItem/StepConfig[@extensionName=" + toXPathLiteral(name) + "]/.."));
	}

	/**
	 * Quotes a value as an XPath literal: single quotes unless it holds one, double quotes unless
	 * it holds both, otherwise a concat call. For a'b"c the result is concat('a', "'", 'b"c'). A
	 * null value becomes the text null.
	 */
	private static String toXPathLiteral(String value) {
		String text = String.valueOf(value);
		if (text.indexOf('\'') < 0) {
			return "'" + text + "'";
		}
		if (text.indexOf('"') < 0) {
			return "\"" + text + "\"";
		}
		StringBuilder sb = new StringBuilder("concat(");
		String[] parts = text.split("'", -1);
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(", \"'\", ");
			}
			sb.append('\'').append(parts[i]).append('\'');
		}
		return sb.append(')').toString();
	}
	
	private static Map<String, List<Map<String, String>>> getStepToRulesMap(Context context, DomainObject activity,
			List<Element> flowItems) throws Exception {
		Map<String, List<Map<String, String>>> stepToRulesMap = new HashMap<>();
		for (Element flowItem : flowItems) {
			// The rules Value holds a separate XML document as text, so it is parsed on its own.
			Document rulesXML = W3CUtil.loadXml(W3CUtil
					.findElement(flowItem, "./StepConfig/Properties/Property[@name='rules']/Value").getTextContent());
			List<Map<String, String>> rules = new ArrayList<>();
			for (Element ruleElement : W3CUtil.findElements(rulesXML, "//Rule")) {
				Map<String, String> ruleMap = new HashMap<>();
				NamedNodeMap ruleAttrs = ruleElement.getAttributes();
				for (int i =0; i < ruleAttrs.getLength(); i++) {
					Attr ruleAttr = (Attr) ruleAttrs.item(i);
					String name = ruleAttr.getNodeName();
					String value = ruleAttr.getNodeValue();
					// A dataHandler attribute also yields a CommandLineForConnector entry, built
					// from the connector options under the rule's Values element.
					if (name.equals("dataHandler")) {
						String connectorId = ConnectorUtil.getConnectorIdFromUUID(context, activity, value);
						com.matrixone.jdom.Document connectorsXML = XmlTableUtil
								.toDocument(W3CUtil.toString(ruleElement));
						ruleMap.put("CommandLineForConnector", ConnectorUtil.getConnectorOptionsAsCmdLineString(context,
								activity, connectorId, XmlTableUtil.findElement(connectorsXML, "Values"), true));
					}
					ruleMap.put(name, value);
				}
				rules.add(ruleMap);
			}
			// FlowItems that share an id overwrite each other, and the last one wins.
			stepToRulesMap.put(flowItem.getAttribute("id"), rules);
		}
		return stepToRulesMap;
	}

	public static List<Map<String, String>> getAllRulesByExtName(Context context, DomainObject activity,
			String extensionName) throws Exception {
		ArrayList<Map<String, String>> allRules = new ArrayList<>();
		// Steps are merged in the HashMap's iteration order, so the order of rules across steps is
		// not defined.
		getRulesByExtName(context, activity, extensionName).forEach((id, rules) -> {
			allRules.addAll(rules);
		});
		return allRules;
	}
}
