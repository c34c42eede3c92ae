package com.lanvebex.smaslm.restWS.service.jaxb;

import java.util.HashMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * JAXB class for one Parameter element: the parameter name and its value.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class XmlParameter {

	/**
	 * { ATTR_NAME } string containing the parameter name
	 */
	@XmlAttribute
	private String					name;
	/**
	 * { ATTR_VALUE } string containing the parameter value
	 */
	@XmlAttribute
	private String					value;

	public String getName() {
		return name;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * @return a map of the non-null parameter attributes, keyed "name" and "value"
	 */
	public HashMap asMap() {
		// Null attributes are left out rather than stored as null, so a parameter without a value
		// gives a map holding only "name".
		final HashMap params = new HashMap();
		if (name != null) {
			params.put("name", name);
		}
		if (value != null) {
			params.put("value", value);
		}
		return params;
	}
}
