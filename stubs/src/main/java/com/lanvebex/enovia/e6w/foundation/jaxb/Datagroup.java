// Stand-in for the host platform: e6w data group (one object: its id, action, fields, related data, children).
package com.lanvebex.enovia.e6w.foundation.jaxb;

import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.enovia.e6w.foundation.jaxbext.RelateddataMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class Datagroup implements Serializable {
	private String objectId;
	private String busType;
	private String physicalId;
	private String cestamp;
	private UpdateActions updateAction;
	private String error;
	private DataelementMap dataelements = new DataelementMap();
	private RelateddataMap relateddata = new RelateddataMap();
	private List<Datagroup> children = new ArrayList<Datagroup>();

	public String getObjectId() { return objectId; }
	public void setObjectId(String objectId) { this.objectId = objectId; }
	public void setBusType(String busType) { this.busType = busType; }
	public void setPhysicalId(String physicalId) { this.physicalId = physicalId; }
	public void setCestamp(String cestamp) { this.cestamp = cestamp; }
	public UpdateActions getUpdateAction() { return updateAction; }
	public void setUpdateAction(UpdateActions updateAction) { this.updateAction = updateAction; }
	public void setError(String error) { this.error = error; }
	public DataelementMap getDataelements() { return dataelements; }
	public void setDataelements(DataelementMap dataelements) { this.dataelements = dataelements; }
	public void setRelateddata(RelateddataMap relateddata) { this.relateddata = relateddata; }
	public List<Datagroup> getChildren() { return children; }
}
