// Stand-in for the host platform: JAXB reading and writing of the execution engine's XML values.
package com.lanvebex.smaexe.common;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.transform.stream.StreamSource;

final class SMAExeXml {
	private SMAExeXml() { }

	/** Reads a value of the given class from XML whatever the name of the root element. */
	static <T> T read(String xml, Class<T> cls) throws JAXBException {
		return JAXBContext.newInstance(cls).createUnmarshaller().unmarshal(new StreamSource(new StringReader(xml)), cls).getValue();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static String write(Object value, String rootName, boolean withXmlHeader, boolean format) {
		try {
			Marshaller m = JAXBContext.newInstance(value.getClass()).createMarshaller();
			m.setProperty(Marshaller.JAXB_FRAGMENT, !withXmlHeader);
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, format);
			StringWriter sw = new StringWriter();
			m.marshal(new JAXBElement(new QName(rootName), value.getClass(), value), sw);
			return sw.toString();
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}
}
