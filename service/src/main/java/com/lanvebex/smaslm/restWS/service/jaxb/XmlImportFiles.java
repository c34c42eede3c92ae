/*
 * Reads and writes the Files element, a list of File entries bound to XmlImportFile; XmlImportData
 * embeds it and turns it back to text through toXml. Both methods build a new JAXBContext on each
 * call. On failure they print the stack trace and return an empty value instead of throwing.
 */
package com.lanvebex.smaslm.restWS.service.jaxb;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;

/**
 * Here is the Section on files in the input stream
 */
@XmlRootElement(name = "Files")
public final class XmlImportFiles
{
	/**
	 * Starts empty, so getFiles returns null only after setFiles has been given null.
	 */
	private List<XmlImportFile> m_files = new ArrayList<XmlImportFile>();
	
	@XmlElement(name = "File")
	public List<XmlImportFile> getFiles()
	{
		return m_files;
	}

	public void setFiles(List<XmlImportFile> m_files)
	{
		this.m_files = m_files;
	}

    public static XmlImportFiles fromXml(InputStream in)
    {
    	try 
    	{
    		JAXBContext ctx = JAXBContext.newInstance(XmlImportFiles.class);
    		// parse without DTDs or external entities
    		XMLInputFactory xif = XMLInputFactory.newInstance();
    		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	        return (XmlImportFiles) ctx.createUnmarshaller().unmarshal(xif.createXMLStreamReader(in));
    	}
    	catch(Exception ex) 
    	{
	        ex.printStackTrace();
	        // An empty instance returned here cannot be told apart from a Files element that has
	        // no entries.
	        return new XmlImportFiles();
    	}
    }
    
    public String toXml()
    {
    	StringWriter sw = new StringWriter();
    	
    	try
	    {
    		JAXBContext ctx = JAXBContext.newInstance(XmlImportFiles.class);
    		Marshaller m = ctx.createMarshaller();
    	    m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
    	    // Not a fragment, so the output begins with an XML declaration.
    	    m.setProperty(Marshaller.JAXB_FRAGMENT, Boolean.FALSE);
    	    m.marshal(this, sw);
    	    return sw.toString();
	    }
	    catch(Exception ex)
	    {
	    	ex.printStackTrace();
	    	return "";
	    }
    }
	
}
