/*
 * Parses XML text or files into JDOM documents, serializes documents and elements back to strings,
 * writes XML strings to files and copies element content. Parsing goes through one shared builder
 * that rejects DOCTYPE declarations and does not load external entities, and each parse holds that
 * builder's lock. Serializing uses two shared outputters, one for plain and one for indented
 * output, each locked while its format is changed and used. The factory methods give callers their
 * own builder with the same three features, which needs no lock.
 */
package com.lanvebex.smaslm.common.util;

import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import com.matrixone.jdom.JDOMException;
import com.matrixone.jdom.input.SAXBuilder;
import com.matrixone.jdom.output.Format;
import com.matrixone.jdom.output.XMLOutputter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.List;

/**
 * Wrappers around the JDOM package for parsing, writing and copying XML.
 */
public final class XMLUtil
{
    private XMLUtil()
    {
    }

    /**
     * Null input gives null. If parsing fails and the text is blank, for example three spaces,
     * null is returned; for non-blank text the parse exception is rethrown.
     */
    public static Document getDOMDocument( String xml )
        throws IOException, JDOMException
    {
        try{
            if(null == xml){
                return null;
            }
       return parseXML(xml);
        }catch(IOException e){
            if(null == xml || 0 == xml.trim().length()){
                return null;
            }
            else{
                throw e;
            }
        }
        catch(JDOMException e){
            if(null == xml || 0 == xml.trim().length()){
                return null;
            }
            else{
                throw e;
            }
        }

    }

    public static Document parseXML(String xml)
        throws IOException, JDOMException
    {
        // Trims, then drops any run of non-word characters that sits right before the first '<',
        // such as a byte-order mark; for example "##<a/>" becomes "<a/>", while text beginning
        // "<?xml" has no such run and is left as it is.
        String trimmedXML = xml.trim();
        String pattern = "^([\\W]+)<";
        trimmedXML = trimmedXML.replaceFirst(pattern, "<");

        return parseXML( new StringReader( trimmedXML ) );
    }

    /**
     * Reads through FileReader, so the file is decoded with the platform default charset.
     */
    public static Document parseXMLFile( String filename )
        throws IOException, JDOMException
    {
        return parseXML( new FileReader( filename ) );
    }

    /**
     * Both public parse paths end here; the lock on the shared builder means only one parse runs
     * at a time across all threads.
     */
    private static Document parseXML( Reader xmlReader )
        throws IOException, JDOMException
    {
        Document domDocument = null;
        SAXBuilder builderMT = XMLUtil.getSAXBuilder();

        synchronized( builderMT )
        {
            domDocument = builderMT.build( xmlReader );
        }

        return domDocument;
    }
    
    private static final SAXBuilder _SAX_BUILDER = new SAXBuilder();

    /**
     * The three features are set on every call: any DOCTYPE makes the parse fail, and external
     * general and parameter entities are not loaded.
     */
    private static SAXBuilder getSAXBuilder()
    {//SAXBuilder is not thread-safe
        _SAX_BUILDER.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
        _SAX_BUILDER.setFeature("http://xml.org/sax/features/external-general-entities",false);
        _SAX_BUILDER.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
        return _SAX_BUILDER;
    }
    
    /**
     * Returns a new builder on each call with the same three features as the shared one, so a
     * caller can parse without taking the shared lock.
     */
    public static SAXBuilder createInstanceOfSecuredSaxBuilder()
    {
    	SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
        builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
        return builder;
    }
    
    /**
     * Configured the same way as createInstanceOfSecuredSaxBuilder, and likewise returns a new
     * instance on each call.
     */
    public static SAXBuilder createInstanceOfSecuredM1SaxBuilder()
    {
    	SAXBuilder builder = new SAXBuilder();
        builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
        builder.setFeature("http://xml.org/sax/features/external-general-entities",false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
        return builder;
    }
    
    

    public static final String toXML( Document xml )
    {
        // Keeps the XML declaration in the output.
        return toXML( xml, false );
    }

    public static final String toXML( Document xml, boolean omitDeclaration )
    {
        String returnValue = null;
        XMLOutputter outputterMT = XMLUtil.getXMLOutputter();

        // The format is read, changed and set back inside the lock, so two callers cannot mix
        // their declaration settings during one output.
        synchronized( outputterMT )
        {
            Format jdomFormat = outputterMT.getFormat();
            jdomFormat.setOmitDeclaration( omitDeclaration );
            outputterMT.setFormat( jdomFormat );
            returnValue = outputterMT.outputString( xml );
        }

        return returnValue;
    }

    public static final String toXML( Element element )
    {
        String returnValue = null;
        XMLOutputter outputterMT = XMLUtil.getXMLOutputter();

        // Uses the same shared outputter as the Document overloads; only the call to outputString
        // is locked here.
        synchronized( outputterMT )
        {
            returnValue = outputterMT.outputString( element );
        }

        return returnValue;
    }
    
    private static final XMLOutputter _XML_OUTPUTTER = new XMLOutputter();

    private static XMLOutputter getXMLOutputter()
    {//XMLOutputter is not thread-safe, and a method is called in every case on it
        //this var. so should be fine
        return _XML_OUTPUTTER;
    }

    /**
     * Uses a separate outputter from toXML, so changing the indent here does not touch toXML's
     * format. The indentation string is written once per nesting level, for example two spaces.
     */
    public static final String toIndentedXML( Element xml, String indentation )
    {
        String returnValue = null;
        XMLOutputter outputterMT = XMLUtil.getIndentedXMLOutputter();

        synchronized( outputterMT )
        {
            Format jdomFormat = outputterMT.getFormat();
            jdomFormat.setIndent( indentation );
            outputterMT.setFormat( jdomFormat );
            returnValue = outputterMT.outputString( xml );
        }

        return returnValue;
    }

    /**
     * Same steps as the Element overload, applied to a whole document.
     */
    public static final String toIndentedXML( Document xml, String indentation )
    {
        String returnValue = null;
        XMLOutputter outputterMT = XMLUtil.getIndentedXMLOutputter();

        synchronized( outputterMT )
        {
            Format jdomFormat = outputterMT.getFormat();
            jdomFormat.setIndent( indentation );
            outputterMT.setFormat( jdomFormat );
            returnValue = outputterMT.outputString( xml );
        }

        return returnValue;
    }

    private static final XMLOutputter _INDENTED_XML_OUTPUTTER = new XMLOutputter();

    private static XMLOutputter getIndentedXMLOutputter()
    {//XMLOutputter is not thread-safe, and a method is called in every case on it
        //this var. so should be fine
        return _INDENTED_XML_OUTPUTTER;
    }

    /**
     * Used by the two-argument writeXMLFile.
     */
    public static final String DEFAULT_XML_ENCODING = "UTF-8";

    public static void writeXMLFile(
        String xmlString,
        File xmlFile )
        throws IOException
    {
        writeXMLFile(
            xmlString,
            xmlFile,
            DEFAULT_XML_ENCODING );
    }

    public static void writeXMLFile(
        String xmlString,
        File xmlFile,
        String encoding )
        throws IOException
    {
        Writer out = null;

        try
        {
            // The file is created, or truncated if it exists, before anything is written.
            out = getXMLFileWriter( xmlFile, encoding );
            out.write( xmlString );
            out.flush();
            out.close();
            // Clearing out marks a clean close, so the finally block only closes a writer left
            // open by a failure.
            out = null;
        }
        finally
        {
            if  ( out != null )
            {
                try
                {
                    out.close();
                }
                catch( Throwable throwable )
                {
                    // Ignore this exception in the "finally" block in favor
                    // of the original exception occuring within the try block.
                }
            }
        }
    }

    private static Writer getXMLFileWriter(
        File xmlFile,
        String encoding )
        throws FileNotFoundException, UnsupportedEncodingException
    {
        return new BufferedWriter(
            new OutputStreamWriter(
                new FileOutputStream( xmlFile ),
                encoding ) );
    }

    /**
     * Null gives an empty array. Otherwise there is one entry per direct child element, in order,
     * each holding that child's own text; for example <items><i>a</i><i>b</i></items> gives a and
     * b.
     */
    public static String[] getTextFromAllChildren( Element itemsElement )
    {
        String[] subElementTexts = null;

        if  ( itemsElement == null )
        {
            subElementTexts = new String[0];
        }
        else
        {
            List children = itemsElement.getChildren();
            int numberOfChildren = (children == null) ? 0 : children.size();
            subElementTexts = new String[numberOfChildren];

            for( int index = 0; index < numberOfChildren; ++index )
            {
                Element subElement = (Element)children.get( index );
                subElementTexts[index] = subElement.getText();
            }
        }

        return subElementTexts;
    }

    /**
     * Content is copied from sourceElement into targetElement as clones, so
     * sourceElement is left unchanged. getChildren returns only elements, so in practice only the
     * Element branch runs.
     */
    public static void cloneContent(Element targetElement, Element sourceElement)
    {
        // Clones are appended after whatever targetElement already holds, in source order.
        List contentList = sourceElement.getChildren();
        java.util.Iterator contentListIterator = contentList.iterator();

        while( contentListIterator.hasNext() )
        {
            Object object = contentListIterator.next();

            if( object instanceof String )
            {
                targetElement.addContent( (String) object );
            }
            else if( object instanceof com.matrixone.jdom.Text )
            {
                targetElement.addContent((com.matrixone.jdom.Text) ((com.matrixone.jdom.Text) object).clone() );
            }
            else if( object instanceof com.matrixone.jdom.Element )
            {
                targetElement.addContent( (com.matrixone.jdom.Element) ((com.matrixone.jdom.Element) object).clone() );
            }
            else if( object instanceof com.matrixone.jdom.ProcessingInstruction )
            {
                targetElement.addContent( (com.matrixone.jdom.ProcessingInstruction) ((com.matrixone.jdom.ProcessingInstruction) object).clone() );
            }
            else if( object instanceof com.matrixone.jdom.EntityRef )
            {
                targetElement.addContent( (com.matrixone.jdom.EntityRef) ((com.matrixone.jdom.EntityRef) object).clone() );
            }
            else if( object instanceof com.matrixone.jdom.Comment )
            {
                targetElement.addContent( (com.matrixone.jdom.Comment) ((com.matrixone.jdom.Comment) object).clone() );
            }
        }
    }
}
