package com.lanvebex.smaslm.common;

import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Stream readers for unmarshalling the execution configurations. DTDs and external entities are
 * not supported, so a document cannot pull in outside content.
 */
public final class SMAExeXmlUtil3 {

    /**
     * One factory serves every call; the static block below sets both properties before any reader
     * can be created from it.
     */
    private static final XMLInputFactory INPUT_FACTORY = XMLInputFactory.newInstance();

    static {
        INPUT_FACTORY.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        INPUT_FACTORY.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
    }

    private SMAExeXmlUtil3() {
    }

    /**
     * The factory is shared; once configured it is only used to create readers.
     */
    public static XMLStreamReader getXMLStreamReader(InputStream in) throws XMLStreamException {
        // Each call returns a new reader over the given stream. Closing the reader does not close
        // the stream, so the caller closes it.
        return INPUT_FACTORY.createXMLStreamReader(in);
    }
}
