package com.lanvebex.smaslm.restWS.service.jaxb;

import com.lanvebex.smaslm.common.util.W3CUtil;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This XmlImportData class models the ImportData element holding import rules and files
 */
@XmlRootElement(name = "ImportData")
public final class XmlImportData
{
	/**
	 * Import rules
	 */
	private XmlImportRules m_rules = new XmlImportRules();
	
	/**
	 * Files to import
	 */
	private XmlImportFiles m_files = new XmlImportFiles();

	/**
	 * 
	 * @return List of all import rules
	 */
    @XmlElement(name = "ImportRules")
    public XmlImportRules getRules() {
        return m_rules;
    }

	/**
	 * 
	 * @param m_rules List of all import rules
	 */
    public void setRules(XmlImportRules m_rules) {
        this.m_rules = m_rules;
    }

	/**
	 * 
	 * @return List of all Files
	 */
    @XmlElement(name = "Files")
    public XmlImportFiles getFiles() {
        return m_files;
    }

	/**
	 * 
	 * @param m_files List of all Files
	 */
    public void setFiles(XmlImportFiles m_files) {
        this.m_files = m_files;
    }
    
    /**
     * This will read the contents of your rules file (input streamed from a file) into a new
     * ImportData object that contains your rules
     * @param in The stream to read
     * @return Fresh ImportData object
     */
    public static XmlImportData fromXml(InputStream in)
    {
		try 
		{
    		// The nested types are listed explicitly so the context knows about all three root
    		// elements.
    		JAXBContext ctx = JAXBContext.newInstance(XmlImportData.class, XmlImportFiles.class, XmlImportRules.class);
    		// parse without DTDs or external entities
    		XMLInputFactory xif = XMLInputFactory.newInstance();
    		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	        return (XmlImportData) ctx.createUnmarshaller().unmarshal(xif.createXMLStreamReader(in));
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
	        return new XmlImportData();
		}
    }
    
    /**
     * The result can hold "objectParameters", a map from each objectParameter's name to the third
     * '|'-separated part of its value, and "ImportData", the unmarshalled data. The ImportData
     * element may be the root or any element found beneath it. This path parses through
     * W3CUtil.loadXml rather than the hardened StAX factory that fromXml uses.
     */
    public static Map fromXmlWithObjectParameters(InputStream in)
    {
    	Map importData = new HashMap();
    	
		try 
		{
			
			Document doc = W3CUtil.getDocumentBuilder().parse(in);
			Element root = doc.getDocumentElement();
			Element objectParameters = W3CUtil.getChildElement(root, "objectParameters");
			
			if(objectParameters != null) {
				List<Element> objectParameter = W3CUtil.getChildElements(objectParameters, "objectParameter");
				
				Map objectParamsMap = new HashMap();
				for(Element object: objectParameter) {
					String key = object.getAttribute("name");
					String values = object.getAttribute("value");
					// the value is the third '|'-separated part
					String[] parts = values.split("\\|");
					if(parts.length > 2)
						objectParamsMap.put(key, parts[2]);
				}
				
				importData.put("objectParameters", objectParamsMap);
			}
			Element importDataRoot = null;
			if(root.getTagName().equals("ImportData"))
				importDataRoot = root;
			else
				importDataRoot = W3CUtil.findElement(root,"ImportData");
			
    		JAXBContext ctx = JAXBContext.newInstance(XmlImportData.class, XmlImportFiles.class, XmlImportRules.class);
    		// If no ImportData element is found, importDataRoot is null and unmarshal throws,
    		// which leads to the fallback below.
    		XmlImportData data = (XmlImportData) ctx.createUnmarshaller().unmarshal(importDataRoot);
    		importData.put("ImportData", data);
	        return importData;
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
			// On failure the key is "importData", with a lowercase i, unlike the "ImportData" key
			// written on success. Entries already added, such as objectParameters, stay in the
			// map.
			importData.put("importData", new XmlImportData());
	        return importData;
		}
    }
    
    /**
     * Returns the import rules as maps.
     * @return one attribute map per rule
     */
    public List<HashMap> getRuleMapList()
    {
    	// Throws NullPointerException if setRules was given null. The same applies to getFiles in
    	// the method below.
    	return getRules().getRuleMapList();
    }
    
    /**
     * This method serializes the files to string.
     * @return Files as XML, empty on failure
     */
    public String getFilesAsString()
    {
    	return getFiles().toXml();
    }
    
   
}
