package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.FrameworkException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import matrix.db.Context;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers around the W3C DOM package (the JDOM ones are in XMLUtil) for parsing, searching with
 * XPath, editing and writing XML.
 */
public final class W3CUtil
{
    private W3CUtil()
    {
    }

    /**
     * Like XMLUtil's builders, parsers refuse DOCTYPE declarations and external entities, so
     * documents cannot pull in outside content. A new factory is made on every call because the
     * factories are not thread-safe.
     */
    public static DocumentBuilder getDocumentBuilder()
        throws ParserConfigurationException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // setFeature throws when the parser does not support a feature, so no builder is ever
        // returned without these settings.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newDocumentBuilder();
    }

    /**
     * The parser is namespace aware, so handlers get the local name of each element.
     */
    public static SAXParser getSAXParser()
        throws ParserConfigurationException, SAXException
    {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Without namespace awareness the localName passed to handlers can be empty, and
        // ParameterDefinition matches on localName.
        factory.setNamespaceAware(true);
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        return factory.newSAXParser();
    }

    public static Document newDocument()
        throws ParserConfigurationException
    {
        return getDocumentBuilder().newDocument();
    }

    public static Document loadXml( String xml )
        throws IOException, ParserConfigurationException, SAXException
    {
        // The string is already characters, so an encoding named in its declaration is not used
        // for decoding.
        return loadXml( new StringReader( xml ) );
    }

    public static Document loadXml( Reader xmlReader )
        throws IOException, ParserConfigurationException, SAXException
    {
        return getDocumentBuilder().parse( new InputSource( xmlReader ) );
    }

    public static Document loadXml( URL xmlURL )
        throws IOException, ParserConfigurationException, SAXException
    {
        // The URL is passed as the system id, so relative references in the document resolve
        // against it.
        return getDocumentBuilder().parse( xmlURL.toExternalForm() );
    }

    /**
     * Same as toString(node, true, false): no XML declaration, no indentation, so the text of an
     * element can be put inside other XML.
     */
    public static String toString( Node node )
        throws TransformerException
    {
        return toString( node, true, false );
    }

    public static String toString( Node node, boolean omitDeclaration, boolean indent )
        throws TransformerException
    {
        // New factory and transformer per call, since a Transformer must not be shared between
        // threads.
        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();
        // The result is characters, not bytes; the encoding is only named in a declaration when
        // one is written.
        transformer.setOutputProperty( OutputKeys.ENCODING, XMLUtil.DEFAULT_XML_ENCODING );
        transformer.setOutputProperty( OutputKeys.OMIT_XML_DECLARATION, omitDeclaration ? "yes" : "no" );
        transformer.setOutputProperty( OutputKeys.INDENT, indent ? "yes" : "no" );
        StringWriter writer = new StringWriter();
        transformer.transform( new DOMSource( node ), new StreamResult( writer ) );
        return writer.toString();
    }

    /**
     * Writes the document as the value of the named attribute of the object.
     */
    public static void saveXMLIntoAttribute( Context context, DomainObject object, String attributeName, Document doc )
        throws FrameworkException
    {
        // The stored value has no XML declaration and no indentation.
        object.setAttributeValue( context, attributeName, toAttributeValue( doc ) );
    }

    /**
     * Writes the document as the value of the named attribute of the relationship.
     */
    public static void saveXMLIntoAttribute( Context context, DomainRelationship relationship, String attributeName, Document doc )
        throws FrameworkException
    {
        relationship.setAttributeValue( context, attributeName, toAttributeValue( doc ) );
    }

    /**
     * Same as saveXMLIntoAttribute.
     */
    public static void saveXMLIntoAttribute2( Context context, DomainObject object, String attributeName, Document doc )
        throws FrameworkException
    {
        saveXMLIntoAttribute( context, object, attributeName, doc );
    }

    private static String toAttributeValue( Document doc )
        throws FrameworkException
    {
        try
        {
            return toString( doc );
        }
        catch( TransformerException e )
        {
            throw new FrameworkException( e );
        }
    }

    /**
     * Parses the Definition attribute of the object and returns the elements the XPath selects in
     * it.
     */
    public static List<Element> findElementsInAttrDef( Context context, DomainObject object, String xpath )
        throws FrameworkException, IOException, ParserConfigurationException, SAXException, XPathExpressionException
    {
        // An empty or missing Definition value is not well-formed XML, so parsing it throws
        // SAXException.
        return findElements( loadXml( object.getAttributeValue( context, SimulationConstants.ATTRIBUTE_DEFINITION ) ), xpath );
    }

    /**
     * The XPath is evaluated from the given node, so a leading "//" searches the whole document.
     * Returns the first element selected, or null when the XPath selects no element.
     */
    public static Element findElement( Node node, String xpath )
        throws XPathExpressionException
    {
        // A new XPath object per call, since XPath objects are not thread-safe. NODE yields the
        // first selected node in document order.
        Object found = XPathFactory.newInstance().newXPath().evaluate( xpath, node, XPathConstants.NODE );
        // An attribute or text result gives null, as with "StepConfig/@extensionName"; use
        // findString for those.
        return (found instanceof Element) ? (Element)found : null;
    }

    /**
     * Returns the elements the XPath selects, in document order; never null, empty for a null
     * node.
     */
    public static List<Element> findElements( Node node, String xpath )
        throws XPathExpressionException
    {
        List<Element> elements = new ArrayList<Element>();
        // A null node gives an empty list rather than evaluating against null.
        if( node == null )
        {
            return elements;
        }
        NodeList nodes = (NodeList)XPathFactory.newInstance().newXPath().evaluate( xpath, node, XPathConstants.NODESET );
        for( int index = 0; index < nodes.getLength(); ++index )
        {
            // Attribute and text nodes the XPath selects are left out.
            if( nodes.item( index ) instanceof Element )
            {
                elements.add( (Element)nodes.item( index ) );
            }
        }
        return elements;
    }

    /**
     * Returns the string value of the XPath, e.g. "StepConfig/@extensionName"; "" when it selects
     * nothing.
     */
    public static String findString( Node node, String xpath )
        throws XPathExpressionException
    {
        // The string value of the first selected node.
        return XPathFactory.newInstance().newXPath().evaluate( xpath, node );
    }

    /**
     * Returns the first direct child element with the given tag name, or null.
     */
    public static Element getChildElement( Element parent, String tagName )
    {
        for( Node child = parent.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            // getNodeName is the qualified name, so "x:StepConfig" does not match "StepConfig".
            // Only direct children are searched.
            if( child instanceof Element && tagName.equals( child.getNodeName() ) )
            {
                return (Element)child;
            }
        }
        return null;
    }

    /**
     * Returns the direct child elements with the given tag name, all of them when the name is
     * null; none for a null parent.
     */
    public static List<Element> getChildElements( Element parent, String tagName )
    {
        List<Element> elements = new ArrayList<Element>();
        for( Node child = (parent == null) ? null : parent.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if( child instanceof Element && (tagName == null || tagName.equals( child.getNodeName() )) )
            {
                elements.add( (Element)child );
            }
        }
        return elements;
    }

    /**
     * Creates an element in the parent's document and appends it to the parent; a document as
     * parent gets it as its root.
     */
    public static Element newElement( Node parent, String tagName )
    {
        // A Document that already has a root element rejects a second one in appendChild with a
        // DOMException.
        Document doc = (parent instanceof Document) ? (Document)parent : parent.getOwnerDocument();
        Element element = doc.createElement( tagName );
        parent.appendChild( element );
        return element;
    }

    public static String getTextContent( Node node )
    {
        // Joins the text of all descendants. For a Document node, DOM defines the result as null.
        return node.getTextContent();
    }

    /**
     * Joins the text and CDATA children of the node only, not the text of its descendants.
     * Returns null when the node has no such child.
     */
    public static String getFirstLevelTextContent( Node node )
    {
        StringBuilder text = null;
        for( Node child = node.getFirstChild(); child != null; child = child.getNextSibling() )
        {
            if( child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE )
            {
                // The builder is made on the first text child only, so null means "no text child"
                // and "" means an empty one.
                text = (text == null) ? new StringBuilder() : text;
                text.append( child.getNodeValue() );
            }
        }
        return (text == null) ? null : text.toString();
    }

    /**
     * Replaces the whole content of the element with the text.
     */
    public static void setTextContent( Element element, String text )
    {
        setTextContent( element, text, false );
    }

    /**
     * Replaces the whole content of the element with the text, held in a CDATA section when
     * asCDATA is true (used for XML stored inside XML).
     */
    public static void setTextContent( Element element, String text, boolean asCDATA )
    {
        if( asCDATA )
        {
            // Old children are removed by hand because appendChild alone would keep them.
            // element.setTextContent removes them itself.
            removeAllChildren( element );
            element.appendChild( element.getOwnerDocument().createCDATASection( text ) );
        }
        else
        {
            // Per DOM, a null or empty text removes all children and adds nothing.
            element.setTextContent( text );
        }
    }

    public static void removeAllChildren( Element element )
    {
        // Removes the first child until none is left, so no index into the changing child list is
        // kept.
        while( element.getFirstChild() != null )
        {
            element.removeChild( element.getFirstChild() );
        }
    }

    /**
     * Returns the attributes of the element by name; the map is the caller's to change.
     */
    public static Map<String, String> getAttributes( Element element )
    {
        Map<String, String> attributes = new HashMap<String, String>();
        NamedNodeMap nodeMap = element.getAttributes();
        for( int index = 0; index < nodeMap.getLength(); ++index )
        {
            Attr attribute = (Attr)nodeMap.item( index );
            // Keys are qualified names. xmlns declarations appear as ordinary entries.
            attributes.put( attribute.getName(), attribute.getValue() );
        }
        return attributes;
    }

    /**
     * Sets (adds or overwrites) one attribute per entry of the map; other attributes are kept.
     */
    public static void setAttributes( Element element, Map<?, ?> attributes )
    {
        for( Map.Entry<?, ?> entry : attributes.entrySet() )
        {
            // String.valueOf turns a null value into the text "null".
            element.setAttribute( String.valueOf( entry.getKey() ), String.valueOf( entry.getValue() ) );
        }
    }
}
