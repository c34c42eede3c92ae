/*
 * Turns a root object map and a flat list of related objects numbered by level into a nested DOM
 * of Object elements, each with an Attributes list of Name/Value pairs. The list must be in
 * depth-first order, because each entry is attached under the most recent entry one level above
 * it.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class RelatedObjectsUtil {

	private static final String LEVEL_KEY = "level";

	private RelatedObjectsUtil() {}

	public static String getRelatedObjectsXMLString(Map rootObject,
	    MapList relatedObjects)
	    throws ParserConfigurationException, TransformerException
	{
		return W3CUtil.toString(getRelatedObjectsDOMDocument(rootObject, relatedObjects));
	}

	@SuppressWarnings("unchecked")
	public static Document getRelatedObjectsDOMDocument(Map rootObject,
	    MapList relatedObjects)
	    throws ParserConfigurationException
	{
		Document doc = W3CUtil.newDocument();

		// The deque holds the chain of open elements from the root down, so its size is one more
		// than the depth of the last element added.
		Deque<Element> deque = new ArrayDeque<Element>();
		deque.addLast(createObjectElement(doc, rootObject));
		for (int index=0; index<relatedObjects.size(); index++) {
			Map<String,Object> child = ((Map<String,Object>)relatedObjects.get(index));
			// Entries without a parseable level count as level 1, that is, as direct children of
			// the root.
			int level = getLevel(child, 1);
			// Popping until the size equals the level leaves the right parent last; e.g. levels 1,
			// 2, 2, 1 put both level-2 entries under the first level-1 object and the last entry
			// back under the root.
			while (level<deque.size())
				deque.removeLast();
			deque.addLast(createObjectElement(deque.getLast(), child));
		}

		return doc;
	}

	private static Element createObjectElement(Node parent, Map<String,Object> rootObject) {
		Element rootElt = W3CUtil.newElement(parent, "Object");
		populateObjectElement(rootElt, rootObject);
		return rootElt;
	}

	private static int getLevel(Map<String,Object> map, int defaultLevel) {
		try {
			// String.valueOf turns a missing key into "null", which fails to parse and so falls
			// back to the default.
			return Integer.parseInt(String.valueOf(map.get(LEVEL_KEY)));
		}
		catch (Throwable ignore) {
			return defaultLevel;
		}
	}

	// returns false when the element or the map is missing or the map is empty
	private static boolean populateObjectElement(Element parent,
	    Map<String,Object> object)
	{
		if (parent == null || object == null || object.size() == 0)
			return false;

		Element kidsElt = W3CUtil.newElement(parent, "Attributes");
		for (Iterator<?> i = object.entrySet().iterator();i.hasNext();) {
			@SuppressWarnings("unchecked")
			Map.Entry<String,Object> me = (Map.Entry<String,Object>)i.next();
			String aKey = me.getKey();
			// The level only drives nesting and is not written out as an attribute.
			if (LEVEL_KEY.equals(aKey))
				continue;

			Element kidElt  = W3CUtil.newElement(kidsElt, "Attribute");
			Element nameElt = W3CUtil.newElement(kidElt,  "Name");
			String nvalue   = String.valueOf(aKey);
			nameElt.setTextContent(nvalue);

			Object aValue = me.getValue();
			// A null value gives an Attribute that has a Name but no Value element.
			if (aValue != null)
			{
				Element valueElt = W3CUtil.newElement(kidElt,  "Value");
				valueElt.setTextContent(String.valueOf(aValue));
			}
		}
		return true;
	}



}
