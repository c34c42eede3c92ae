package com.lanvebex.smaslm.common;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.stream.XMLStreamException;

/**
 * Java class for COS Configuration.
 * 
 * A COS configuration contains the following information:
 * 
 * @li proxyServerUrl - the full URL of the proxy server, including protocol and port.
 * @li eedUri - the URI of the Compute Orchestrator.
 * @li eedwsUri - the URI of the Compute Orchestrator web service.
 * @li servantUri - the URI of the servant.
 * @li eedUrl - the full URL of the Compute Orchestrator Service. This is required.
 * @li fullCosUrl - the full URL of the CoService.
 * @li eedKeystoreFile - keystore file
 * @li eedKeystoreCred - credential for the keystore
 * @li eedPublicKey - public key
 * @li isDefault - true for the default COS instance
 * @li serverPropId - server properties entry
 * @li id - identifier of the configuration (XML attribute)
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "COSConfiguration")
public class SMAExeCOSConfiguration implements Serializable {

    /**
     * To support serialization.
     */
    private static final long serialVersionUID = 1L;

    @XmlElement
    @XmlSchemaType(name = "anyURI")
    protected String proxyServerUrl;

    @XmlElement
    protected String eedUri;

    @XmlElement
    protected String eedwsUri;

    @XmlElement
    protected String servantUri;

    @XmlElement(required = true)
    @XmlSchemaType(name = "anyURI")
    protected String eedUrl;

    @XmlElement
    @XmlSchemaType(name = "anyURI")
    protected String fullCosUrl;

    @XmlElement
    protected String eedKeystoreFile;

    @XmlElement
    protected String eedKeystoreCred;

    @XmlElement
    protected String eedPublicKey;

    @XmlElement
    protected boolean isDefault;

    @XmlAttribute(name = "id", required = true)
    protected String id;

    @XmlElement
    protected String serverPropId;

    public String getProxyServerUrl() {
        return this.proxyServerUrl;
    }

    public void setProxyServerUrl(String proxyServerUrl) {
        this.proxyServerUrl = proxyServerUrl;
    }

    public String getEedUri() {
        return this.eedUri;
    }

    public void setEedUri(String eedUri) {
        this.eedUri = eedUri;
    }

    public String getEedwsUri() {
        return this.eedwsUri;
    }

    public void setEedwsUri(String eedwsUri) {
        this.eedwsUri = eedwsUri;
    }

    public String getServantUri() {
        return this.servantUri;
    }

    public void setServantUri(String servantUri) {
        this.servantUri = servantUri;
    }

    public String getEedUrl() {
        return eedUrl;
    }

    public void setEedUrl(String eedUrl) {
        this.eedUrl = eedUrl;
    }

    public String getFullCosUrl() {
        return this.fullCosUrl;
    }

    public void setFullCosUrl(String fullCosUrl) {
        this.fullCosUrl = fullCosUrl;
    }

    public String getServerPropId() {
        return this.serverPropId;
    }

    public void setServerPropId(String serverPropId) {
        this.serverPropId = serverPropId;
    }

    public String getEedKeystoreFile() {
        return eedKeystoreFile;
    }

    public void setEedKeystoreFile(String eedKeystoreFile) {
        this.eedKeystoreFile = eedKeystoreFile;
    }

    public String getEedPublicKey() {
        return this.eedPublicKey;
    }

    public void setEedPublicKey(String eedPublicKey) {
        this.eedPublicKey = eedPublicKey;
    }

    public String getEedKeystoreCred() {
        return eedKeystoreCred;
    }

    public void setEedKeystoreCred(String eedKeystoreCred) {
        this.eedKeystoreCred = eedKeystoreCred;
    }

    public boolean getIsDefault() {
        return this.isDefault;
    }

    /**
     * The setter name differs in case from the getter, so bean tools pairing getIsDefault with
     * setIsDefault will not find it; XML binding uses the field and is unaffected.
     */
    public void setIsdefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Resolves the base URL of the Compute Orchestration Service. Exactly one of eedUrl and
     * proxyServerUrl must be non-empty; both set or neither set throws IllegalArgumentException
     * naming the configuration id.
     */
    public String getCosUrl() throws IllegalArgumentException {
        String url = "";
        // The emptiness checks use length, not trim, so a value of only blanks counts as set here
        // and can trigger this error or be chosen below.
        if (null != this.eedUrl && this.eedUrl.length() > 0 && null != proxyServerUrl && proxyServerUrl.length() > 0) {
            throw new IllegalArgumentException(
                    "Compute Orchestration Service URL and Proxy Server URL both are not allowed in configuration for "
                            + getId() + ".");
        }
        if (null != this.eedUrl && this.eedUrl.length() > 0) {
            url = this.eedUrl;
            if (!url.trim().endsWith("/")) {
                url = url + "/";
            }
        } else if (null != proxyServerUrl && proxyServerUrl.length() > 0) {
            // This appends the slash to the field itself, so calling the method changes the stored
            // proxyServerUrl and later getProxyServerUrl calls and XML output show the trailing
            // slash. The check trims but the stored value keeps any surrounding blanks.
            if (!proxyServerUrl.trim().endsWith("/")) {
                proxyServerUrl = proxyServerUrl + "/";
            }
            url = proxyServerUrl + getEedwsUri();
        } else {
            throw new IllegalArgumentException(
                    "Compute Orchestration Service URL not defined correctly in configuration for " + getId() + ".");
        }
        return url;
    }

    /**
     * Builds configuration instance from a XML string
     * 
     * @param xmlConfig
     * @return config entity (an empty one if there is no xml)
     */
    public static SMAExeCOSConfiguration fromXML(String xmlConfig) throws JAXBException,
            XMLStreamException,
            UnsupportedEncodingException {
        // Null by default
        SMAExeCOSConfiguration aConfig = null;
        // Null and empty input give a fresh instance with all fields unset rather than an
        // exception; the required id and eedUrl are then null, so getCosUrl will throw on it.
        if (null == xmlConfig || 0 == xmlConfig.length()) {
            // Empty configuration when there is no XML
            aConfig = new SMAExeCOSConfiguration();
        } else {
            final JAXBContext jc = JAXBContext.newInstance(SMAExeCOSConfiguration.class);
            final Unmarshaller u = jc.createUnmarshaller();
            // Bytes are encoded as UTF-8 and read through the shared stream reader, so the XML
            // declaration's encoding should agree with UTF-8. A root element other than
            // COSConfiguration makes the cast or unmarshal fail.
            aConfig = (SMAExeCOSConfiguration) u.unmarshal(SMAExeXmlUtil3.getXMLStreamReader(new ByteArrayInputStream(
                    xmlConfig.getBytes("UTF-8"))));
        }
        return aConfig;
    }

    /**
     * XML dumping utility
     * 
     * @param withXmlHeader true = with declaration
     * @param format true = formatted output
     * @return XML content as string
     */
    public String toXml(boolean withXmlHeader, boolean format) {
        final StringWriter sw = new StringWriter();
        try {
            final JAXBContext jc = JAXBContext.newInstance(SMAExeCOSConfiguration.class);
            final Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, format);
            // A fragment omits the XML declaration, which lets the result be embedded in a larger
            // document.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, !withXmlHeader);
            marshaller.marshal(this, sw);
        } catch (JAXBException e) {
            // JAXB failures are rethrown as Error, so callers catching Exception will not see
            // them.
            throw new Error(e);
        }
        return sw.toString();
    }

    @Override
    public String toString() {
        // Formatted, without declaration; any marshalling failure surfaces here as an Error.
        return toXml(false, true);
    }

}
