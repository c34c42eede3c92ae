package com.lanvebex.smaslm.common;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * Groups several COS configurations.
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "COSConfigurationList")
public final class SMAExeCOSConfigurations implements Iterable<SMAExeCOSConfiguration> {

    /**
     * Optional.
     * 
     */
    @XmlElement(name = "COSConfiguration")
    private List<SMAExeCOSConfiguration> m_cosConfigs;

    /**
     * Gets the list of configurations. Never <code>null</code>.
     * 
     * @return the configurations.
     */
    public List<SMAExeCOSConfiguration> getConfigurations() {
        // Creates the list lazily so callers can add to the returned list and the additions are
        // kept and marshalled.
        if (m_cosConfigs == null) {
            m_cosConfigs = new ArrayList<SMAExeCOSConfiguration>();
        }
        return m_cosConfigs;
    }

    /**
     * Dump the current configurations to XML.
     * 
     * @param withXmlHeader When <code>true</code> then the result includes the XML declaration. When
     *            <code>false</code>, then the result is written as a fragment.
     * @param format When <code>true</code> then output is formated with tabulations and carriage return. Else all in one
     *            line.
     * @return current configurations to their XML representation.
     */
    public String toXml(final boolean withXmlHeader, final boolean format) {
        final StringWriter sw = new StringWriter();
        try {
            // Both classes are registered so the nested COSConfiguration elements bind to
            // SMAExeCOSConfiguration.
            final JAXBContext jc = JAXBContext.newInstance(SMAExeCOSConfigurations.class, SMAExeCOSConfiguration.class);
            final Marshaller marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, format);
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, !withXmlHeader);
            marshaller.marshal(this, sw);
        } catch (final JAXBException e) {
            // Wraps JAXB failures in Error, keeping the message.
            throw new Error(e.getMessage(), e);
        }
        return sw.toString();
    }

    @Override
    public String toString() {
        return toXml(false, true);
    }

    /**
     * Parse XML and return configurations.
     * 
     * @param xml the XML configuration to parse.
     */
    public static SMAExeCOSConfigurations fromXml(final String xml) throws JAXBException, XMLStreamException,
            UnsupportedEncodingException {
        final SMAExeCOSConfigurations configs;
        // Null or empty XML gives an empty group instead of an exception.
        if (xml == null || xml.isEmpty()) {
            configs = new SMAExeCOSConfigurations();
        } else {
            final JAXBContext jc = JAXBContext.newInstance(SMAExeCOSConfigurations.class, SMAExeCOSConfiguration.class);
            final Unmarshaller u = jc.createUnmarshaller();
            // Decoded as UTF-8 through the shared stream reader; the root must be
            // COSConfigurationList or the cast fails.
            configs = (SMAExeCOSConfigurations) u.unmarshal(SMAExeXmlUtil3.getXMLStreamReader(new ByteArrayInputStream(xml
                    .getBytes("UTF-8"))));
        }
        return configs;
    }

    @Override
    public Iterator<SMAExeCOSConfiguration> iterator() {
        // Does not create the list, so iterating an empty instance leaves m_cosConfigs null and
        // marshals no COSConfiguration elements.
        if (m_cosConfigs == null) {
            return Collections.<SMAExeCOSConfiguration>emptyList().iterator();
        }
        return m_cosConfigs.iterator();
    }

    /**
     * Search for the configuration with the "default" flag.
     * 
     * @return the default configuration or <code>null</code> if not found.
     */
    public SMAExeCOSConfiguration getDefaultCOSConfiguration() {
        // Returns the first entry flagged default in list order; later flagged entries are ignored
        // and null is returned when none is flagged.
        SMAExeCOSConfiguration config = null;
        for (final SMAExeCOSConfiguration conf : this) {
            if (conf.getIsDefault()) {
                config = conf;
                break;
            }
        }
        return config;
    }
}
