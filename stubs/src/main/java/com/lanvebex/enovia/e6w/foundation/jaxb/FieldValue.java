// Stand-in for the host platform: e6w field value (shown value and internal value).
package com.lanvebex.enovia.e6w.foundation.jaxb;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class FieldValue implements Serializable {
	private String value;
	private String actualValue;

	public String getValue() { return value; }
	public void setValue(String value) { this.value = value; }
	public String getActualValue() { return actualValue; }
	public void setActualValue(String actualValue) { this.actualValue = actualValue; }
}
