// Stand-in for the host platform: e6w v2 access to the data elements of a data object.
package com.lanvebex.enovia.e6wv2.foundation.jaxbext;

import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;

public class DataelementMapAdapter {
	public static String getDataelementValue(Dataobject dataobject, String name) {
		return dataobject.getDataelements().get(name);
	}

	public static void setDataelementValue(Dataobject dataobject, String name, String value) {
		dataobject.getDataelements().put(name, value);
	}
}
