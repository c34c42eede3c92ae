// Stand-in for the host platform: a list of station descriptions of the execution engine.
package com.lanvebex.smaexe.common;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "StationList")
public class SMAExeXmlStationInfoValues {
	@XmlElement(name = "Station")
	private List<SMAExeXmlStationInfoValue> stations = new ArrayList<SMAExeXmlStationInfoValue>();

	/** An empty text gives an empty list. */
	public static SMAExeXmlStationInfoValues fromXml(String xml) throws JAXBException {
		if (xml == null || xml.trim().isEmpty()) return new SMAExeXmlStationInfoValues();
		return SMAExeXml.read(xml, SMAExeXmlStationInfoValues.class);
	}

	public String toXml(boolean withXmlHeader, boolean format) {
		return SMAExeXml.write(this, "StationList", withXmlHeader, format);
	}

	public List<SMAExeXmlStationInfoValue> getStations() { return stations; }
}
