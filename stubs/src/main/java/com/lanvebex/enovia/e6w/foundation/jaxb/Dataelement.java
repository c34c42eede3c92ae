// Stand-in for the host platform: e6w data element (the values of one field, with status).
package com.lanvebex.enovia.e6w.foundation.jaxb;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class Dataelement implements Serializable {
	private List<FieldValue> value = new ArrayList<FieldValue>();
	private String error;
	private Boolean success;

	public List<FieldValue> getValue() { return value; }
	public void setError(String error) { this.error = error; }
	public void setSuccess(boolean success) { this.success = success; }
}
