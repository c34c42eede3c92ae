package com.lanvebex.smaslm.matrix.server;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

/**
 * Event log of a station, in the XML form of the java.util.logging XMLFormatter:
 * a "log" root holding one "record" per event.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "log")
public class SimulationXmlEventLog implements Iterable<SimulationXmlEventLog.SimulationXmlEvent> {

	/**
	 * Each "record" child of the root becomes one entry, in document order. The list is created
	 * with the object, so a log with no records iterates over nothing.
	 */
	@XmlElement(name = "record")
	private List<SimulationXmlEvent> events = new ArrayList<SimulationXmlEvent>();

	@Override
	public Iterator<SimulationXmlEvent> iterator() {
		// This iterates over the live list, so remove() through the iterator changes this log.
		return events.iterator();
	}

	/**
	 * Parses an event log. The document type declaration, if any, is not read.
	 */
	public static SimulationXmlEventLog fromXml(String xml) throws JAXBException, XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// DTD support is off, so a DOCTYPE in the input cannot declare or expand entities while
		// the log is read.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		// External entities are refused as well, so no reference in the text makes the parser read
		// another resource.
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
		// The context knows only this class, so the input must have a "log" root. A new
		// JAXBContext is built on every call.
		return (SimulationXmlEventLog) JAXBContext.newInstance(SimulationXmlEventLog.class).createUnmarshaller()
				.unmarshal(factory.createXMLStreamReader(new StringReader(xml)));
	}

	/**
	 * One log record.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class SimulationXmlEvent {

		/**
		 * Stays 0 when a record has no "millis" element.
		 */
		private long millis;
		private String level;
		/**
		 * The XML element is named "class", which is a Java keyword, so it is mapped onto clazz.
		 */
		@XmlElement(name = "class")
		private String clazz;
		private String method;
		private String message;
		/**
		 * Null when the record has no "exception" element.
		 */
		private SimulationXmlException exception;

		public long getMillis() {
			return millis;
		}

		public String getLevel() {
			return level;
		}

		public String getClazz() {
			return clazz;
		}

		public String getMethod() {
			return method;
		}

		public String getMessage() {
			return message;
		}

		public SimulationXmlException getException() {
			return exception;
		}

		/**
		 * The exception of a record, with its stack frames.
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		public static class SimulationXmlException {

			private String message;
			/**
			 * One entry per "frame" element, in the order written. It is empty when the exception
			 * lists no frames.
			 */
			private List<SimulationXmlFrame> frame = new ArrayList<SimulationXmlFrame>();

			public String getMessage() {
				return message;
			}

			public List<SimulationXmlFrame> getFrame() {
				return frame;
			}

			/**
			 * One stack frame; the line is missing for frames without line information.
			 */
			@XmlAccessorType(XmlAccessType.FIELD)
			public static class SimulationXmlFrame {

				@XmlElement(name = "class")
				private String clazz;
				private String method;
				/**
				 * A boxed Short, so a frame without a "line" element stays null rather than
				 * reading as 0.
				 */
				private Short line;

				public String getClazz() {
					return clazz;
				}

				public String getMethod() {
					return method;
				}

				public Short getLine() {
					return line;
				}
			}
		}
	}
}
