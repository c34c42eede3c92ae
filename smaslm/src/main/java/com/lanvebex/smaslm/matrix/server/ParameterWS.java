/*
 * Maps a nested XML parameter tree to Java objects with JAXB and back. A Parameters root holds
 * Variable elements. Each Variable may hold child Variable elements, indexed Value elements and a
 * Limits text, plus string attributes such as type, name and dims. fromXml unmarshals a stream
 * through a StAX reader with DTD support and external entities switched off, and returns an empty
 * ParameterWS rather than throwing when parsing fails. The two toXml methods write either the
 * whole tree or a single Variable to a string, choosing indentation and whether the XML
 * declaration is written.
 */
package com.lanvebex.smaslm.matrix.server;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.stream.XMLInputFactory;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"variable"
})
@XmlRootElement(name = "Parameters")
public class ParameterWS {

	// Stays null until it is read. Both accessors below create it on first use and return the
	// field itself, so callers add to the returned list rather than replacing it.
	@XmlElement(name = "Variable")
	protected List<Variable> variable;

	public List<Variable> getVariable() {
		if (variable == null) {
			variable = new ArrayList<Variable>();
		}
		return this.variable;
	}

	// Returns the same list object as getVariable, with the same lazy creation, so a change made
	// through either accessor is seen by both.
	public List<Variable> getParamMapList() {
		if (variable == null) {
			variable = new ArrayList<Variable>();
		}
		return this.variable;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"variable",
			"value",
			"limits"
	})
	@XmlRootElement(name = "Variable")
	public static class Variable {

		// Holds child elements of the same name, so a variable tree can nest to any depth.
		@XmlElement(name = "Variable")
		protected List<Variable> variable;

		// getValue returns this field as it is, without the lazy creation used for variable, so
		// callers must allow for null.
		@XmlElement(name = "Value")
		protected List<Value> value;

		@XmlElement(name = "Limits")
		protected String limits;

		// Each attribute is held as a raw string, and an attribute absent from the XML leaves its
		// field null.
		@XmlAttribute(name = "type")
		protected String type;

		@XmlAttribute(name = "name")
		protected String name;

		@XmlAttribute(name = "structure")
		protected String structure;

		@XmlAttribute(name = "mode")
		protected String mode;

		@XmlAttribute(name = "sourceAct")
		protected String sourceAct;

		@XmlAttribute(name = "sourceRelId")
		protected String sourceRelId;

		@XmlAttribute(name = "dims")
		protected String dims;

		public List<Variable> getVariable() {
			if (variable == null) {
				variable = new ArrayList<Variable>();
			}
			return this.variable;
		}

		public String getLimits() {
			return limits;
		}

		public List<Value> getValue() {
			return this.value;
		}

		public String getType() {
			return type;
		}

		public void setType(String value) {
			this.type = value;
		}

		public String getName() {
			return name;
		}

		public void setName(String value) {
			this.name = value;
		}

		public String getStructure() {
			return structure;
		}

		public void setStructure(String value) {
			this.structure = value;
		}

		public String getDims() {
			return dims;
		}

		public void setDims(String value) {
			this.dims = value;
		}

		public String getMode() {
			return mode;
		}

		public void setMode(String value) {
			this.mode = value;
		}

		public String getsourceAct() {
			return sourceAct;
		}

		public void setsourceAct(String value) {
			this.sourceAct = value;
		}

		public String getsourceRelId() {
			return sourceRelId;
		}

		public void setsourceRelId(String value) {
			this.sourceRelId = value;
		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"value"
		})
		public static class Value {

			// With @XmlValue this text becomes the element content, with index as an attribute
			// beside it, e.g. <Value index="2">7.5</Value>.
			@XmlValue
			protected String value;

			@XmlAttribute(name = "index")
			protected String index;

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}

			public String getIndex() {
				return index;
			}

			public void setIndex(String value) {
				this.index = value;
			}

		}

		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "", propOrder = {
				"limits"
		})
		public static class Limits {

			@XmlValue
			protected String limits;

			public String getLimits() {
				return limits;
			}

			public void setValue(String value) {
				this.limits = value;
			}
		}

		// Marshals this nested variable on its own, as a root element named by Variable's
		// @XmlRootElement.
		public String toXml(boolean withDeclaration, boolean isPretty) throws Exception {
			String xml = "";
			StringWriter sw = new StringWriter();
			try {
				JAXBContext jaxbContext = JAXBContext.newInstance(
						Variable.class, Value.class);
				Marshaller jaxbMarshaller = jaxbContext
						.createMarshaller();
				jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
						isPretty);
				// JAXB_FRAGMENT set to true suppresses the declaration, so withDeclaration is
				// inverted here; e.g. withDeclaration=false gives output that starts directly at
				// the Variable element.
				jaxbMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, !withDeclaration);
				jaxbMarshaller.marshal(this, sw);
				xml = sw.toString();
			} catch (Exception ex) {
				// Any JAXB failure is rethrown wrapped in a plain Exception, with the JAXB
				// exception kept as its cause.
				throw new Exception(ex);
			}
			return xml;

		}

	}

	// Never returns null. On any parse or cast failure it prints the stack trace and returns a new
	// ParameterWS, whose getVariable() gives an empty list.
	public static ParameterWS fromXml(InputStream inStream) {
		ParameterWS result = null;

		JAXBContext context;
		try {
			context = JAXBContext.newInstance(ParameterWS.class);
			Unmarshaller unmarshaller = context.createUnmarshaller();
			// parse without DTDs or external entities
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			Object o = unmarshaller.unmarshal(inputFactory.createXMLStreamReader(inStream));
			// The context also knows Variable as a root element, so a document whose root is
			// Variable unmarshals to that class. The cast then throws ClassCastException, which is
			// caught below and gives the empty result.
			result = (ParameterWS) o;
		} catch (Exception e) {
			e.printStackTrace();
			result = new ParameterWS();
		}
		return result;
	}

	public String toXml(boolean withDeclaration, boolean isPretty) throws Exception {
		String xml = "";
		StringWriter sw = new StringWriter();
		try {
			// All three classes are registered, so the root is written as Parameters with nested
			// Variable and Value elements.
			JAXBContext jaxbContext = JAXBContext.newInstance(
					ParameterWS.class,
					ParameterWS.Variable.class,
					ParameterWS.Variable.Value.class);
			Marshaller jaxbMarshaller = jaxbContext
					.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT,
					isPretty);
			jaxbMarshaller.setProperty(Marshaller.JAXB_FRAGMENT, !withDeclaration);
			jaxbMarshaller.marshal(this, sw);
			xml = sw.toString();
		} catch (Exception ex) {
			throw new Exception(ex);
		}
		return xml;
	}

}
