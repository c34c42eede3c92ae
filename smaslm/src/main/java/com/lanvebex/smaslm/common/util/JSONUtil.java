/*
 * Converts XML DOM trees into JSON objects and back, and adds small JSON helpers. Attributes
 * become string properties and child elements become nested objects keyed by tag name. Trimmed
 * text goes under TEXT_PROP, CDATA goes under CDATA_PROP, and names seen more than once collapse
 * into a JSONArray. getDOMElement walks the same shape in reverse, reading those reserved keys as
 * text and CDATA. The remaining methods do path lookups, null-tolerant string reads, error
 * payloads and conversion of arrays into a MapList of HashMaps.
 */
package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import matrix.util.MatrixException;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class JSONUtil
{
	// Ideally, these are invalid as JSON object properties.
	private static final String
		CDATA_PROP = "<![CDATA]>",
		TEXT_PROP  = "<TEXT>"    ;

	/**
	 * Follows slash-separated keys one object at a time, so "a/b" returns the object at key b
	 * inside the object at key a; if any segment's getJSONObject call throws MatrixException, the
	 * whole lookup returns null.
	 */
	public static JSONObject getObject( JSONObject obj, String path) throws MatrixException {
		
		JSONObject o = obj;
		
		String[] paths = path.split("/");
		
		for(String p : paths) {
			
			try {
				
				o = o.getJSONObject(p);
				
			} catch(MatrixException me) {
				
				return null;
				
			}
		}
		
		return o;
		
	}
	
	public static String getString( JSONObject obj, String key)
	{	
		try {
			// Returns the empty string when the value is null, is the literal text "null", or when
			// reading it throws.
			return obj.getString(key) != null && ! "null".equals(obj.getString(key)) ? obj.getString(key) : "";
		} catch(Exception e) {
			return "";
		}
		
	}
	
	/**
	 * Accepts any non-null string except the literal "null"; the content is not parsed.
	 */
	public static boolean validateJSONString(String s) throws Exception {
		
		if( null != s && ! "null".equals(s) ) {
			return true;
		}
		return false;
		
	}
	
	/**
	 * Produces a two-property payload: for id E1 and message "bad", the string holds errorID E1
	 * and errorMessage bad.
	 */
	public static String createErrorMessage(String errID, String errMsg) throws MatrixException
	{
		JSONObject json = new JSONObject();
		json.put( "errorID", errID );
		json.put( "errorMessage", errMsg );

		String JSONString = json.toString();	
		return JSONString;
	}
	
	/**
	 * Wraps the root element under its own tag name, so <a x="1"/> becomes {"a":{"x":"1"}}; a
	 * document without a root yields an empty object.
	 */
	public static JSONObject getJSONObject(Document doc) throws MatrixException
	{
		if (doc == null)
			return null;

		JSONObject jsonDoc = new JSONObject();

		Element docElem = doc.getDocumentElement();
		if (docElem != null)
		{
			String tagName = docElem.getTagName();
			JSONObject jsonElement = getJSONObject( docElem );
			if (jsonElement != null)
				jsonDoc.put( tagName, jsonElement );
		}

		return jsonDoc;
	}
	
	// Does not include element name (tagName) in the union.
	public static JSONObject getJSONObject(Element element) throws MatrixException
	{
		if (element == null)
			return null;

		JSONObject jsonElement = new JSONObject();

		NamedNodeMap uAttributes = element.getAttributes();
		if (uAttributes != null)
		{
			int length = uAttributes.getLength();
			for (int idx = 0; idx < length; ++idx)
			{
				Node uAttribute = uAttributes.item(idx);
				if (uAttribute != null)
				{
					try {
						// A node that cannot be read as an attribute is skipped rather than
						// aborting the conversion.
						Attr attribute = (Attr)uAttribute;						
						String attributeName = attribute.getName();
						String attributeValue = attribute.getValue();						
						jsonElement.put( attributeName, attributeValue );
					} catch ( RuntimeException e ) {
						// ignore
					}
				}
			}
		}
		
		NodeList uChildNodes = element.getChildNodes();
		if (uChildNodes != null)
		{
			int length = uChildNodes.getLength();
			for (int idx = 0; idx < length; ++idx)
			{
				Node uChildNode = uChildNodes.item(idx);
				if (uChildNode != null)
				{
					JSONObject jsonValue;
					String stringValue;
					// Comments, processing instructions and other node types are not copied.
					switch (uChildNode.getNodeType()) {
						case Node.ELEMENT_NODE:						
							Element eChildNode = (Element)uChildNode;
							jsonValue = getJSONObject( eChildNode );
							if (jsonValue != null)
								put_AllowDuplicateNames( jsonElement, eChildNode.getTagName(), jsonValue );
							break;
						case Node.TEXT_NODE:
							Text eTextNode = (Text)uChildNode;
							// Text is trimmed and whitespace-only runs are dropped, so indentation
							// between tags produces no TEXT_PROP entries.
							if (!eTextNode.isElementContentWhitespace())
							{
								stringValue = eTextNode.getTextContent().trim();
								if (stringValue.length() != 0) {
									put_AllowDuplicateNames( jsonElement, TEXT_PROP, stringValue );
								}
							}
							break;
						case Node.CDATA_SECTION_NODE:
							stringValue = ((CDATASection)uChildNode).getTextContent();
							// CDATA content is stored as is, without trimming, and even when
							// empty.
							put_AllowDuplicateNames( jsonElement, CDATA_PROP, stringValue );
							break;
					}
				}
			}
		}

		return jsonElement;
	}

	/**
	 * The first value under a key is stored plainly; a second turns it into a two-item array and
	 * later ones are appended, so <r><c/><c/></r> gives {"c":[{},{}]}. If the existing value is
	 * already an array, the new value is appended to it.
	 */
	private static void put_AllowDuplicateNames(JSONObject jsonParent, String key, Object value)
		throws IllegalArgumentException, MatrixException
	{
		if (jsonParent == null)
			throw new IllegalArgumentException( "jsonParent == null" );

		if (!jsonParent.contains( key ))
		{
			jsonParent.put( key, value );
		}
		else
		{
			Object existingValue = jsonParent.get( key );
			JSONArray jsonArray;
			if (existingValue instanceof JSONArray)
			{
				jsonArray = (JSONArray)existingValue;
			}
			else
			{
				// 1 Item.
				jsonArray = new JSONArray();
				jsonArray.put( existingValue );
			}
			jsonArray.put( value );
			jsonParent.put( key, jsonArray );
		}
	}

	/**
	 * Builds a new document whose root is elementName and fills it from the JSON; the returned
	 * element stays attached to that document. Checked exceptions other than MatrixException are
	 * wrapped in one.
	 */
	public static Element getDOMElement(String elementName, JSONObject jsonElement) throws MatrixException
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.newDocument();

			Element rootDOMElement = doc.createElement( elementName );
			doc.appendChild( rootDOMElement );

			populateDOMElement(rootDOMElement, jsonElement);

			return rootDOMElement;
		}
		catch (MatrixException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new MatrixException(e);
		}
	}

	/**
	 * Recurses over the keys. String values become attributes, text or a CDATA child, depending on
	 * the reserved keys. Objects become child elements, and arrays become one child element per
	 * JSONObject item. Other value types are not written.
	 */
	private static void populateDOMElement(Element parent, JSONObject jsonElement) throws MatrixException
	{
		Document doc = parent.getOwnerDocument();

		Iterator<?> i = jsonElement.keys();
		while (i.hasNext())
		{
			String key = (String)i.next();
			Object value = jsonElement.get( key );

			if (value instanceof String)
			{
				String stringValue = (String)value;
				if (key.equals(CDATA_PROP))
				{
					parent.appendChild( doc.createCDATASection( stringValue ) );
				}
				else
				{
					if (key.equals( TEXT_PROP ))
					{
						parent.setTextContent( stringValue );
					}
					else
					{
						parent.setAttribute( key, stringValue );
					}
				}
			}
			else
			{
				if (value instanceof JSONArray)
				{
					JSONArray jsonArray = (JSONArray)value;
					int length = jsonArray.length();
					for (int idx = 0; idx < length; ++idx)
					{
						Object object = jsonArray.get( idx );
						if (object instanceof JSONObject)
						{
							JSONObject jsonObject = (JSONObject)object;
							Element element = doc.createElement( key );
							parent.appendChild( element );
							populateDOMElement( element, jsonObject );
						}
					}
				}
			}

			if (value instanceof JSONObject)
			{
				JSONObject jsonObject = (JSONObject)value;
				Element element = doc.createElement( key );
				parent.appendChild( element );
				populateDOMElement( element, jsonObject );
			}
		}
	}
	
	/**
	 * Each item is cast to JSONObject and turned into a shallow HashMap; an item whose read throws
	 * MatrixException is printed and left out, so the list may be shorter than the array.
	 */
	public static MapList getMapListFromJSONArray(JSONArray json_arr)
	{
		MapList mapList = new MapList();				
		int len = json_arr.length();
		for( int i = 0; i < len; i++)
		{
			try {
				JSONObject obj = (JSONObject) json_arr.get(i);
				HashMap map = getMapFromJSONObject(obj);
				mapList.add(map);	
			} catch (MatrixException e) {
				e.printStackTrace();
			}
			
		}
		
		return mapList;
	}
	
	/**
	 * Copies top-level keys only; nested values stay as JSON objects or arrays. A key whose read
	 * fails is printed and skipped.
	 */
	public static HashMap getMapFromJSONObject(JSONObject json_obj) {
		
		HashMap objectMap = new HashMap();
		Iterator<?> i = json_obj.keys();
		while (i.hasNext()) {
			try {
				String key = (String) i.next();
				Object value = json_obj.get(key);
				objectMap.put(key, value);
			} catch (MatrixException e) {
				e.printStackTrace();
			}
		}

		return objectMap;
	}
	
}
