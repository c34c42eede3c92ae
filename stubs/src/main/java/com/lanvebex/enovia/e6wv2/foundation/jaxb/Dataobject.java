// Stand-in for the host platform: e6w v2 data object (one object: id, type, cestamp, action, fields, related objects).
package com.lanvebex.enovia.e6wv2.foundation.jaxb;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Dataobject implements Serializable {
	private String id;
	private String type;
	private String cestamp;
	private UpdateActions updateAction;
	private Boolean updateSuccessful;
	private Map<String, String> dataelements = new LinkedHashMap<String, String>();
	@XmlTransient
	private Map<String, List<Dataobject>> relateddata = new LinkedHashMap<String, List<Dataobject>>();

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public String getCestamp() { return cestamp; }
	public void setCestamp(String cestamp) { this.cestamp = cestamp; }
	public UpdateActions getUpdateAction() { return updateAction; }
	public void setUpdateAction(UpdateActions updateAction) { this.updateAction = updateAction; }
	public Boolean getUpdateSuccessful() { return updateSuccessful; }
	public void setUpdateSuccessful(boolean updateSuccessful) { this.updateSuccessful = updateSuccessful; }
	public Map<String, String> getDataelements() { return dataelements; }
	public Map<String, List<Dataobject>> getRelateddata() { return relateddata; }
}
