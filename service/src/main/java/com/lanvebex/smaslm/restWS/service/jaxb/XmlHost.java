package com.lanvebex.smaslm.restWS.service.jaxb;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.stream.XMLInputFactory;

/**
 * Root "Host" element. The propOrder fixes GeneralInfo before ApplicationList when marshalling,
 * and both are required by the schema, though unmarshalling does not enforce that and either field
 * may stay null.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "generalInfo",
    "applicationList"
})
@XmlRootElement(name = "Host")
public class XmlHost
{
	// With FIELD access JAXB binds the fields directly, so the getters and setters below play no
	// part in binding.
	@XmlElement(name = "GeneralInfo", required = true)
	protected GeneralInfo generalInfo;
	@XmlElement(name = "ApplicationList", required = true)
	protected ApplicationList applicationList;

	/**
	 * Gets the value of the generalInfo property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link GeneralInfo }
	 *     
	 */
	public GeneralInfo getGeneralInfo()
	{
	    return generalInfo;
	}

	/**
	 * Sets the value of the generalInfo property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link GeneralInfo }
	 *     
	 */
	public void setGeneralInfo(GeneralInfo value)
	{
	    this.generalInfo = value;
	}

	/**
	 * Gets the value of the applicationList property.
	 * 
	 * @return
	 *     possible object is
	 *     {@link ApplicationList }
	 *     
	 */
	public ApplicationList getApplicationList()
	{
	    return applicationList;
	}

	/**
	 * Sets the value of the applicationList property.
	 * 
	 * @param value
	 *     allowed object is
	 *     {@link ApplicationList }
	 *     
	 */
	public void setApplicationList(ApplicationList value)
	{
	    this.applicationList = value;
	}
	
	
    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>
     * The following schema fragment specifies the expected content contained
     * within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element ref="{}Application" maxOccurs="unbounded"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
	        "application"
	    })
    public static class ApplicationList
    {
        // Bound to repeated Application children directly, with no wrapper element inside
        // ApplicationList.
        @XmlElement(name = "Application", required = true)
        protected List<Application> application;

        /**
         * Gets the value of the application property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the application property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getApplication().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Application }
         * 
         * 
         */
        public List<Application> getApplication() {
            // Created lazily so callers always get a non-null list, even when no Application
            // element was read. Because the list is live, adding to it changes what gets
            // marshalled.
            if (application == null) {
                application = new ArrayList<Application>();
            }
            return this.application;
        }

        
        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>
         * The following schema fragment specifies the expected content contained
         * within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
         *       &lt;attribute name="Name" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="Version" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="ExecPath" type="{http://www.w3.org/2001/XMLSchema}string" />
         *       &lt;attribute name="WorkingDirectory" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
    	@XmlAccessorType(XmlAccessType.FIELD)
    	@XmlType(name = "", propOrder = {"value"})
        public static class Application
        {
            // Holds the element's text content. Because Application carries an XmlValue, it may
            // not also have child elements.
            @XmlValue
            protected String value;
            @XmlAttribute(name = "Name")
            protected String name;
            @XmlAttribute(name = "Version")
            protected String version;
            @XmlAttribute(name = "ExecPath")
            protected String execPath;
            @XmlAttribute(name = "WorkingDirectory")
            protected String workingDirectory;
            
            /**
             * Gets the value of the value property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getValue() {
                return value;
            }

            /**
             * Sets the value of the value property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setValue(String value) {
                this.value = value;
            }

            /**
              * Gets the value of the name property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getName() {
                return name;
            }

            /**
             * Sets the value of the name property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setName(String value) {
                this.name = value;
            }

            /**
             * Gets the value of the version property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getVersion() {
                return version;
            }

            /**
             * Sets the value of the version property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setVersion(String value) {
                this.version = value;
            }

            /**
             * Gets the value of the execPath property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getExecPath() {
                return execPath;
            }

            /**
             * Sets the value of the execPath property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setExecPath(String value) {
                this.execPath = value;
            }

            /**
             * Gets the value of the workingDirectory property.
             *
             * @return
             *     possible object is
             *     {@link String }
             *
             */
            public String getWorkingDirectory() {
                return workingDirectory;
            }

            /**
             * Sets the value of the workingDirectory property.
             *
             * @param value
             *     allowed object is
             *     {@link String }
             *
             */
            public void setWorkingDirectory(String value) {
                this.workingDirectory = value;
            }


			// Builds a map with exactly four keys, Name, Version, ExecPath and WorkingDirectory,
			// so callers can read any key without a null check. A null or zero-length attribute
			// becomes "", so a missing attribute and an empty one look the same. The element's
			// text value is not included.
			public HashMap<String, String> asMap()
			{
				HashMap<String, String> result = new HashMap<String, String>();
				
				if (name != null && name.length() > 0)
					result.put("Name", name);
				else
					result.put("Name", "");
				
				if (version != null && version.length() > 0)
					result.put("Version", version);
				else
					result.put("Version", "");
				
				if (execPath != null && execPath.length() > 0)
					result.put("ExecPath", execPath);
				else
					result.put("ExecPath", "");
				
				if (workingDirectory != null && workingDirectory.length() > 0)
					result.put("WorkingDirectory", workingDirectory);
				else
					result.put("WorkingDirectory", "");
				
				return result;
				
			}

        }

    }
    
    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;simpleContent>
     *     &lt;extension base="&lt;http://www.w3.org/2001/XMLSchema>string">
     *       &lt;attribute name="installDir" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="tempDir" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="users" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="logLevel" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="configDir" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="disableRunAs" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="others" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="stageDir" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="workDir" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="domain" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="osVer" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="osArch" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="os" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="osName" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="hostDNS" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="description" type="{http://www.w3.org/2001/XMLSchema}string" />
     *       &lt;attribute name="name" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;/extension>
     *   &lt;/simpleContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {"value"})
	public static class GeneralInfo
	{
	    // Holds the text content of GeneralInfo. It is not included in asMap.
	    @XmlValue
	    protected String value;
	    @XmlAttribute(name = "installDir")
	    protected String installDir;
	    @XmlAttribute(name = "tempDir")
	    protected String tempDir;
	    @XmlAttribute(name = "users")
	    protected String users;
	    @XmlAttribute(name = "logLevel")
	    protected String logLevel;
	    @XmlAttribute(name = "configDir")
	    protected String configDir;
	    @XmlAttribute(name = "disableRunAs")
	    protected String disableRunAs;
	    @XmlAttribute(name = "others")
	    protected String others;
	    @XmlAttribute(name = "stageDir")
	    protected String stageDir;
	    @XmlAttribute(name = "workDir")
	    protected String workDir;
	    @XmlAttribute(name = "domain")
	    protected String domain;
	    @XmlAttribute(name = "osVer")
	    protected String osVer;
	    @XmlAttribute(name = "osArch")
	    protected String osArch;
	    @XmlAttribute(name = "hostDNS")
	    protected String hostDNS;
	    @XmlAttribute(name = "name")
	    protected String name;
	    @XmlAttribute(name = "description")
	    protected String description;
	    @XmlAttribute(name = "os")
	    protected String os;
	    @XmlAttribute(name = "osName")
	    protected String osName;
	
	    /**
	     * Gets the value of the value property.
	     * 
	     * @return
	     *     possible object is
	     *     {@link String }
	     *     
	     */
	    public String getValue() {
	        return value;
	    }
	
	    /**
	     * Sets the value of the value property.
	     * 
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *     
	     */
	    public void setValue(String value) {
	        this.value = value;
	    }
	
	    /**
	     * Gets the value of the installDir property 
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getInstallDir() {
	        return installDir;
	    }
	
	    /**
	     * Sets the value of the installDir property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setInstallDir(String value) {
	        this.installDir = value;
	    }
	
	    /**
	     * Gets the value of the tempDir property. 
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getTempDir() {
	        return tempDir;
	    }
	
	    /**
	     * Sets the value of the tempDir property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setTempDir(String value) {
	        this.tempDir = value;
	    }
	
	    /**
	     * Gets the value of the users property. 
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getUsers() {
	        return users;
	    }
	
	    /**
	     * Sets the value of the users property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setUsers(String value) {
	        this.users = value;
	    }
	
	    /**
	     * Gets the value of the logLevel property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getLogLevel() {
	        return logLevel;
	    }
	
	    /**
	     * Sets the value of the logLevel property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setLogLevel(String value) {
	        this.logLevel = value;
	    }
	
	    /**
	     * Gets the value of the configDir property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getConfigDir() {
	        return configDir;
	    }
	
	    /**
	     * Sets the value of the configDir property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setConfigDir(String value) {
	        this.configDir = value;
	    }
	
	    /**
	     * Gets the value of the disableRunAs property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getDisableRunAs() {
	        return disableRunAs;
	    }
	
	    /**
	     * Sets the value of the disableRunAs property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setDisableRunAs(String value) {
	        this.disableRunAs = value;
	    }
	
	    /**
	     * Gets the value of the others property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getOthers() {
	        return others;
	    }
	
	    /**
	     * Sets the value of the others property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setOthers(String value) {
	        this.others = value;
	    }
	
	    /**
	     * Gets the value of the stageDir property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getStageDir() {
	        return stageDir;
	    }
	
	    /**
	     * Sets the value of the stageDir property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setStageDir(String value) {
	        this.stageDir = value;
	    }
	
	    /**
	     * Gets the value of the workDir property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getWorkDir() {
	        return workDir;
	    }
	
	    /**
	     * Sets the value of the workDir property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setWorkDir(String value) {
	        this.workDir = value;
	    }
	
	    /**
	     * Gets the value of the domain property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getDomain() {
	        return domain;
	    }
	
	    /**
	     * Sets the value of the domain property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setDomain(String value) {
	        this.domain = value;
	    }
	
	    /**
	     * Gets the value of the osVer property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getOsVer() {
	        return osVer;
	    }
	
	    /**
	     * Sets the value of the osVer property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setOsVer(String value) {
	        this.osVer = value;
	    }
	
	    /**
	     * Gets the value of the osArch property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getOsArch() {
	        return osArch;
	    }
	
	    /**
	     * Sets the value of the osArch property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setOsArch(String value) {
	        this.osArch = value;
	    }
	
	    /**
	     * Gets the value of the os property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getOs() {
	        return os;
	    }
	
	    /**
	     * Sets the value of the os property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setOs(String value) {
	        this.os = value;
	    }
	
	    /**
	     * Gets the value of the osName property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getOsName() {
	        return osName;
	    }
	
	    /**
	     * Sets the value of the osName property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setOsName(String value) {
	        this.osName = value;
	    }
	
	    /**
	     * Gets the value of the hostDNS property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getHostDNS() {
	        return hostDNS;
	    }
	
	    /**
	     * Sets the value of the hostDNS property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setHostDNS(String value) {
	        this.hostDNS = value;
	    }
	    
	    /**
	     * Gets the value of the description property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getDescription() {
	        return description;
	    }
	
	    /**
	     * Sets the value of the description property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setDescription(String value) {
	        this.description = value;
	    }
	    
	    /**
	     * Gets the value of the name property.
	     *
	     * @return
	     *     possible object is
	     *     {@link String }
	     *
	     */
	    public String getName() {
	        return name;
	    }
	
	    /**
	     * Sets the value of the name property.
	     *
	     * @param value
	     *     allowed object is
	     *     {@link String }
	     *
	     */
	    public void setName(String value) {
	        this.name = value;
	    }	    
	    
		// Unlike Application.asMap, this leaves out a key when the attribute is null or
		// zero-length, so the map only ever holds the attributes that are present. For example, a
		// GeneralInfo carrying only name and os gives a map of two entries. The key names match
		// the XML attribute names.
		public HashMap<String, String> asMap()
		{
			HashMap<String, String> result = new HashMap<String, String>();
			
			if (configDir != null && configDir.length() > 0)
				result.put("configDir", configDir);
			
			if (disableRunAs != null && disableRunAs.length() > 0)
				result.put("disableRunAs", disableRunAs);
			
			if (domain != null && domain.length() > 0)
				result.put("domain", domain);
			
			if (installDir != null && installDir.length() > 0)
				result.put("installDir", installDir);
			
			if (logLevel != null && logLevel.length() > 0)
				result.put("logLevel", logLevel);
			
			if (others != null && others.length() > 0)
				result.put("others", others);
			
			if (stageDir != null && stageDir.length() > 0)
				result.put("stageDir", stageDir);
			
			if (tempDir != null && tempDir.length() > 0)
				result.put("tempDir", tempDir);
			
			if (users != null && users.length() > 0)
				result.put("users", users);
			
			if (workDir != null && workDir.length() > 0)
				result.put("workDir", workDir);
			
			if (name != null && name.length() > 0)
				result.put("name", name);
			
			if (description != null && description.length() > 0)
				result.put("description", description);
			
			if (osVer != null && osVer.length() > 0)
				result.put("osVer", osVer);
			
			if (osArch != null && osArch.length() > 0)
				result.put("osArch", osArch);

			if (os != null && os.length() > 0)
				result.put("os", os);
			
			if (osName != null && osName.length() > 0)
				result.put("osName", osName);
			
			if (hostDNS != null && hostDNS.length() > 0)
				result.put("hostDNS", hostDNS);
			
			return result;
		}

	}
	
	
	// Reads a Host document using a StAX reader that has DTD support and external entities turned
	// off, so no DOCTYPE or external entity in the input gets resolved. Any failure, including a
	// root element other than Host, is printed and thrown to the caller.
	public static XmlHost fromXml(InputStream in) throws Exception
	{
		try 
		{
    		JAXBContext ctx = JAXBContext.newInstance(XmlHost.class);
    		// parse without DTDs or external entities
    		XMLInputFactory xif = XMLInputFactory.newInstance();
    		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    		xif.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	        return (XmlHost) ctx.createUnmarshaller().unmarshal(xif.createXMLStreamReader(in));
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
	        throw ex;
	    }
	}
	
	// Throws NullPointerException when GeneralInfo is absent.
	public HashMap<String, String> getHostInfoMap()
	{
		return getGeneralInfo().asMap();
	}
	
	// Returns an empty list, never null, when ApplicationList is missing. There is one map per
	// Application, in document order.
	public List<HashMap<String, String>> getAppListMap()
	{
		List<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
		ApplicationList appList = getApplicationList();
		
		if (appList != null)
		{
			List<ApplicationList.Application> apps = appList.getApplication();
			
			// getApplication never returns null, so this check always passes.
			if (apps != null)
			{
				for(ApplicationList.Application a : apps)
					result.add(a.asMap());
			}
		}
		
		return result;
	}

}
