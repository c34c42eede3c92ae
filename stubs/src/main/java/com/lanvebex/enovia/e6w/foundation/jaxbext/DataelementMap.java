// Stand-in for the host platform: e6w map of field name to data element.
package com.lanvebex.enovia.e6w.foundation.jaxbext;

import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;

import java.util.LinkedHashMap;

public class DataelementMap extends LinkedHashMap<String, Dataelement> {
	/** Stores a single-valued element. */
	public Dataelement put(String key, String value) {
		Dataelement element = new Dataelement();
		FieldValue fieldValue = new FieldValue();
		fieldValue.setValue(value);
		element.getValue().add(fieldValue);
		return put(key, element);
	}
}
