package com.lanvebex.smaslm.restWS.service.jaxb;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;

/**
 * This XmlImportRules class models the content of the ImportRules.xml file
 */
@XmlRootElement(name = "ImportRules")
public final class XmlImportRules
{
	/**
	 * Defaults to "" when the lastId attribute is missing from the input.
	 */
	private String lastId = "";
	
	@XmlAttribute
	public String getLastId() {
		return lastId;
	}
	public void setLastId(String m_lastId) {
		this.lastId = m_lastId;
	}
	
	/**
	 * List of import rules contained in the file ImportRules.xml
	 */
	private List<XmlImportRule> m_rules = new ArrayList<XmlImportRule>();
	
	/**
	 * The rules are read from repeated Rule children and kept in document order.
	 */
	@XmlElement(name = "Rule")
	public List<XmlImportRule> getRules()
	{
		return m_rules;
	}

	public void setRules(List<XmlImportRule> m_rules)
	{
		this.m_rules = m_rules;
	}

	/**
     * This will read the contents of your rules file (input streamed from a file) into a new
     * XmlImportRules object that contains your rules
     * @param in The stream to read
     * @return Fresh XmlImportRules object
     */
    public static XmlImportRules fromXml(InputStream in)
    {
    	// Any failure, including a root element other than ImportRules, gives an empty
    	// XmlImportRules whose lastId is "".
    	try 
    	{
    		JAXBContext ctx = JAXBContext.newInstance(XmlImportRules.class);
    		// parse without DTDs or external entities
    		XMLInputFactory xif = XMLInputFactory.newInstance();
    		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	        return (XmlImportRules) ctx.createUnmarshaller().unmarshal(xif.createXMLStreamReader(in));
    	}
    	catch(Exception ex) 
    	{
	        ex.printStackTrace();
	        return new XmlImportRules();
    	}
    }
    
    /**
     * Throws NullPointerException if setRules was given null. Otherwise it returns one map per
     * rule, in the same order as the rules list.
     */
    public List<HashMap> getRuleMapList()
    {
    	List<HashMap> ruleMapList = new ArrayList<HashMap>();
    	List<XmlImportRule> rules = getRules();
        for( XmlImportRule rule : rules )
    	{
        	ruleMapList.add(rule.asMap());
    	}
        return ruleMapList;
    }
}
