/*
 * Edits single entries in an object's Definition attribute XML. Each setXMLValueOptions call reads
 * and parses that attribute again, finds the named section, and then changes either the Value text
 * or one attribute of a Property. It then writes the whole document back. Every call is therefore
 * a complete read-modify-write, and consecutive calls see each other's changes.
 */
package com.lanvebex.smaslm.restWS.service.util;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.server.SIMULATIONS;
import com.lanvebex.smaslm.matrix.server.XmlTableUtil;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class E6WXMLUtility extends SIMULATIONS {

	/**
	 * These hold only the latest call's parse; each call overwrites them before using them.
	 */
	private Node properties;
	private Context context;
	private Document doc;

	public E6WXMLUtility(final Context context, final String objectId) throws FrameworkException {
		super(objectId);
		this.context = context;

	}

	public void setXMLValueOptions(String xmlElement, String propertyName, String value) throws FrameworkException, IOException, ParserConfigurationException,
			SAXException, XPathExpressionException {

		doc = XmlTableUtil.parseattributeXML(this.getAttributeDefinition(context));
		properties = W3CUtil.findElement(doc.getDocumentElement(), xmlElement);
		// An XPath starting with // is evaluated from the document root, so the section found
		// above does not narrow the search for the Property.
		W3CUtil.setTextContent(W3CUtil.findElement(properties, "//Properties/Property[@name='" + propertyName + "']/Value"), value);
		W3CUtil.saveXMLIntoAttribute(this.context, this, "Definition", doc);
	}

	public void setXMLValueOptions(String xmlElement, String propertyName, String attributeName, String attributeValue)
			throws FrameworkException, IOException, ParserConfigurationException, SAXException, XPathExpressionException {

		doc = XmlTableUtil.parseattributeXML(this.getAttributeDefinition(context));
		properties = W3CUtil.findElement(doc.getDocumentElement(), xmlElement);
		Map<String, String> valueMap = new HashMap<String, String>();
		valueMap.put(attributeName, attributeValue);
		W3CUtil.setAttributes(W3CUtil.findElement(properties, "//Properties/Property[@name='" + propertyName + "']"), valueMap);
		W3CUtil.saveXMLIntoAttribute(this.context, this, "Definition", doc);
	}
}
