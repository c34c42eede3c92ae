/*
 * Wraps either a parsed JDOM document or a bare element, and keeps a root element for child
 * lookups and serialization. The string constructor parses through XMLUtil, then hands the result
 * to the document constructor. The element constructor leaves the document null, so getDOMDocument
 * then returns null and toXML serializes only that element.
 */
package com.lanvebex.smaslm.common.util;

import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;

import java.io.IOException;

abstract class AbstractXMLAdapter {
	
	private Document domDocument;
	
	private Element rootElement;
	
	
	protected AbstractXMLAdapter(String xml) throws IOException, JDOMException {
		this(getDOMDocument(xml));
	}
	
	protected AbstractXMLAdapter(Document document) {
		this.domDocument = document;
		if (document != null) {
			this.rootElement = document.getRootElement();
		} else {
			this.rootElement = null;
		}
	}
	
	protected AbstractXMLAdapter(Element element) {
		this.domDocument = null;
		this.rootElement = element;
	}
	
	
	public final Document getDOMDocument() {
		return this.domDocument;
	}
	
	public final Element getRootElement() {
		return this.rootElement;
	}
	
	protected Element getChildElement(String name, boolean create)
														 throws NullPointerException {
		return getChildElement(getRootElement(), name, create);
	}
	
	/**
	 * Returns the first child with this name. If none exists and create is true, it appends a new
	 * empty child to the parent, so later lookups find it. A null parent, such as the root of an
	 * adapter built from a null document, throws NullPointerException.
	 */
	protected static final Element getChildElement(Element parent,
										String name, boolean create) throws NullPointerException {
		Element child = parent.getChild(name);
		if (child == null  &&  create) {
			child = new Element(name);
			parent.addContent(child);
		}
		return child;
	}
	
	
	/**
	 * Serializes the whole document when one was given, otherwise only the root element.
	 */
	public final String toXML() {
		if (this.domDocument != null) {
			return XMLUtil.toXML(this.domDocument);
		} else {
			return XMLUtil.toXML(this.rootElement);
		}
	}
	
	
	protected static final Document getDOMDocument(String xml)
										  throws IOException, JDOMException {
		return XMLUtil.parseXML(xml);
	}
	
}
