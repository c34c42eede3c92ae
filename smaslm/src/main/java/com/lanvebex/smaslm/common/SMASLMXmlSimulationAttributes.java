package com.lanvebex.smaslm.common;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLStreamException;

/**
 * Java class for the simulation attributes exchange: the request lists objects and, for each, the
 * attributes to read or write; the answer is the same document with the values filled in, or with
 * the errors only.
 * 
 * @li Object - id, isProcess (true: the attributes are those of the root simulation of the
 *     process), and its Attribute elements
 * @li Attribute - name, isBasicProperty (true for basic properties such as description, owner),
 *     type, multiline and value. Values are XML attributes, so new lines are carried encoded by
 *     the callers.
 * @li Error - message
 */
@XmlAccessorType(XmlAccessType.NONE)
@XmlRootElement(name = "SimulationAttributes")
public final class SMASLMXmlSimulationAttributes {

    /**
     * The nested class named Object hides java.lang.Object in this file, so List<Object> here is a
     * list of the nested elements. With XmlAccessType.NONE, only annotated fields are mapped and
     * the getters are ignored.
     */
    @XmlElement(name = "Object")
    private List<Object> m_objects;

    @XmlElement(name = "Error")
    private List<Error> m_errors;

    /**
     * Never <code>null</code>.
     */
    public List<Object> getObjectList() {
        // An absent element leaves the field null after unmarshalling. The list is created here so
        // callers can add to it directly; a null passed to setObjectList is replaced the same way.
        if (m_objects == null) {
            m_objects = new ArrayList<Object>();
        }
        return m_objects;
    }

    public void setObjectList(List<Object> objects) {
        m_objects = objects;
    }

    /**
     * Never <code>null</code>.
     */
    public List<Error> getErrorList() {
        if (m_errors == null) {
            m_errors = new ArrayList<Error>();
        }
        return m_errors;
    }

    public void setErrorList(List<Error> errors) {
        m_errors = errors;
    }

    /**
     * Reads the document from the stream; the root must be SimulationAttributes or the cast fails.
     */
    public static SMASLMXmlSimulationAttributes getSimulationAttributesFromXML(InputStream in) throws JAXBException,
            XMLStreamException {
        // A new JAXBContext is built on every call, so repeated reads pay the context setup each
        // time.
        return (SMASLMXmlSimulationAttributes) JAXBContext.newInstance(SMASLMXmlSimulationAttributes.class)
                .createUnmarshaller().unmarshal(SMAExeXmlUtil3.getXMLStreamReader(in));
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
            // As on reading, the context is rebuilt for each dump.
            final Marshaller marshaller = JAXBContext.newInstance(SMASLMXmlSimulationAttributes.class).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, format);
            // A fragment is marshalled without the XML declaration, so false here yields text
            // starting at the root element.
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, !withXmlHeader);
            marshaller.marshal(this, sw);
        } catch (JAXBException e) {
            // The nested Error class hides java.lang.Error, hence the full name. Callers get an
            // unchecked error instead of JAXBException.
            throw new java.lang.Error(e.getMessage(), e);
        }
        return sw.toString();
    }

    @Override
    public String toString() {
        // Marshals the whole document on every call, formatted and without the declaration.
        return toXml(false, true);
    }

    /**
     * An object and the attributes asked for it.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static final class Object {

        @XmlAttribute(name = "id")
        private String id;

        /**
         * Kept as the raw attribute text; it is null when the attribute is absent and is never
         * turned into a boolean here.
         */
        @XmlAttribute(name = "isProcess")
        private String isProcess;

        @XmlElement(name = "Attribute")
        private List<Attribute> m_attributes;

        public String getId() {
            return id;
        }

        public String getIsProcess() {
            return isProcess;
        }

        /**
         * Never <code>null</code>.
         */
        public List<Attribute> getAttributeList() {
            if (m_attributes == null) {
                m_attributes = new ArrayList<Attribute>();
            }
            return m_attributes;
        }

        /**
         * One attribute of an object.
         */
        @XmlAccessorType(XmlAccessType.NONE)
        public static final class Attribute {

            @XmlAttribute(name = "name")
            private String name;

            @XmlAttribute(name = "isBasicProperty")
            private String isBasicProperty;

            @XmlAttribute(name = "type")
            private String type;

            @XmlAttribute(name = "multiline")
            private String multiline;

            @XmlAttribute(name = "value")
            private String value;

            public String getName() {
                return name;
            }

            public String getIsBasicProperty() {
                return isBasicProperty;
            }

            /**
             * Type has a setter but no getter, so it is only filled in for the answer document.
             */
            public void setType(String type) {
                this.type = type;
            }

            public String getMultiline() {
                return multiline;
            }

            public void setMultiline(String multiline) {
                this.multiline = multiline;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }
        }
    }

    /**
     * An error met while reading or writing the attributes.
     */
    @XmlAccessorType(XmlAccessType.NONE)
    public static final class Error {

        /**
         * A null message leaves the attribute out of the written XML.
         */
        @XmlAttribute(name = "message")
        private String message;

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
