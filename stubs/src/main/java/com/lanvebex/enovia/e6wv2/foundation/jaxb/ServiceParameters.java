// Stand-in for the host platform: e6w v2 parameters handed to a service handler.
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import com.lanvebex.enovia.e6wv2.foundation.jaxbext.ArgMap;

import java.util.ArrayList;
import java.util.List;

public class ServiceParameters {
	private Object httpRequest;
	private Datacollection datacollection;
	private List<Selectable> selects = new ArrayList<Selectable>();
	private ArgMap serviceArgs = new ArgMap();

	public Object getHttpRequest() { return httpRequest; }
	public void setHttpRequest(Object httpRequest) { this.httpRequest = httpRequest; }
	public Datacollection getDatacollection() { return datacollection; }
	public void setDatacollection(Datacollection datacollection) { this.datacollection = datacollection; }
	public List<Selectable> getSelects() { return selects; }
	public ArgMap getServiceArgs() { return serviceArgs; }
}
