/*
 * Loads an object's XML-valued attribute, keyed "attribute_Definition" by default, into a parsed
 * document that subclasses read through the root element and write back with setXmlDoc. The
 * constructor parses the document once and xmlDoc caches it, while rootElement is looked up lazily
 * from it.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import matrix.db.Context;

public class XmlDescriptor {

	protected Document xmlDoc = null;
	protected Element rootElement = null;

	public XmlDescriptor(Context context, String objectID)
			throws FrameworkException {
		this(context, objectID, null);
	}

	public XmlDescriptor(Context context, String objectID, String attrKey)
			throws FrameworkException {
		getXmlDoc(context, objectID, attrKey);
	}

	protected Document getXmlDoc(Context context, String objectId,
			String attrKey) throws FrameworkException {
		// Once a document is cached, later calls return it without rereading, whatever objectId
		// and attrKey are passed.
		if (xmlDoc != null)
			return xmlDoc;
		if (attrKey == null) {
			attrKey = "attribute_Definition";
		}
		String attr = SimulationUtil.getAttributeSelect(context, attrKey);
		DomainObject adObj = new DomainObject();
		adObj.setId(objectId);
		String val = adObj.getInfo(context, attr);
		// An absent or empty attribute leaves xmlDoc null, so getRootElement returns null and
		// setXmlDoc writes nothing.
		if (val == null || val.length() == 0)
			return null;
		try {
			xmlDoc = XMLUtil.parseXML(val);
			// Clearing rootElement makes getRootElement derive it again from the newly parsed
			// document.
			rootElement = null;
		} catch (Exception ex) {
			throw new FrameworkException(ex);
		}
		return xmlDoc;
	}

	protected void setXmlDoc(Context context, String objectId, String attrKey)
			throws FrameworkException {
		if (xmlDoc == null)
			return;
		if (attrKey == null) {
			attrKey = "attribute_Definition";
		}
		try {
			XmlTableUtil.setDocument(context, objectId, attrKey, xmlDoc);
		} catch (Exception e) {
			throw new FrameworkException(e);
		}
	}

	protected Element getRootElement() {
		if ((rootElement == null) && (xmlDoc != null))
			rootElement = xmlDoc.getRootElement();
		return rootElement;
	}
}
