/*
 * Carries one approximation's metadata for JAXB with field access, so the annotations on the
 * fields, not on the accessors, decide the XML form. Most values are attributes, while description
 * and the two transfer tickets are child elements, and the tickets hold SMAExeFcsTicket objects.
 * The getters and setters simply read and write the fields, and usedIn has only a getter.
 */
package com.lanvebex.smaslm.matrix.server.jaxb;

import com.lanvebex.smaexe.fcs.common.SMAExeFcsTicket;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * This class represents an xml element for
 * an approximation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Approximation")
@XmlType(name="")
@SuppressWarnings("serial")
public class XmlApproximation implements Serializable{

	/**
	 * JAXB never binds static fields; this value only versions Java serialization.
	 */
	@XmlTransient
	private static final long serialVersionUID = 1L;
	
	@XmlAttribute(name="id")
	private String id = null;
	
	@XmlAttribute(name="physicalId")
	private String physicalId = null;
	
	@XmlAttribute(name="name")
	private String name = null;
	
	/**
	 * Bound as a child element, unlike the neighbouring string values, which are attributes.
	 */
	@XmlElement(name="description")
	private String description = null;
	
	@XmlAttribute(name="owner")
	private String owner = null;
	
	@XmlAttribute(name="title")
	private String title =  null;
	
	/**
	 * Kept as a plain string; this class does no date parsing or formatting.
	 */
	@XmlAttribute(name="time")
	private String time =  null;
	
	@XmlAttribute(name="up_to_date")
	private String up_to_date =  null;

	@XmlAttribute(name="image")
	private String image =  null;
	
	@XmlAttribute(name="definition")
	private String definition =  null;
	
	/**
	 * Each ticket nests as a child element whose inner structure comes from the SMAExeFcsTicket
	 * mapping.
	 */
	@XmlElement(name="downloadTicket")
	private SMAExeFcsTicket downloadTicket;
	
	@XmlElement(name="checkInTicket")
	private SMAExeFcsTicket checkInTicket;
	
	@XmlAttribute(name="createdFrom")
	private String createdFrom =  null;
	
	/**
	 * A list bound to an attribute is written as one whitespace-separated value, so ["a","b"]
	 * marshals as usedIn="a b", and an entry that contains spaces splits into several entries on
	 * unmarshal.
	 */
	@XmlAttribute(name="usedIn")
	private List<String> usedIn =  new ArrayList<>();
	
	
	public String getId() {
		return id;
	}
	
	/**
	 * @return ID of the physical object
	 */
	public String getPhysicalId(){
		return (physicalId);
		
	}

	/**
	 * @return name of the matrix object
	 */
	public String getName(){
		return (name);
	}
	
	/**
	 * @return description of the matrix object
	 */
	public String getDescription(){
		return (description);
	}
	
	/**
	 * @return owner of the matrix object
	 */
	public String getOwner(){
		return (owner);
	}
	
	/**
	 * @return title of the matrix object
	 */
	public String getTitle(){
		return (title);
	}
	
	public String getUp_to_date() {
		return up_to_date;
	}

	public String getImage() {
		return image;
	}

	public String getDefinition() {
		return definition;
	}

	/**
	 * @return time of creation of refinement
	 */
	public String getTime(){
		return (time);
	}
	
	/**
	 * @return refinement id
	 */
	public String getCreatedFrom(){
		return (createdFrom);
	}
	
	/**
	 * Returns the live list, not a copy; with no setter, callers change usedIn by adding to this
	 * list.
	 */
	public List<String> getUsedIn(){
		return (usedIn);
	}
	
	public SMAExeFcsTicket getDownloadTicket(){
		return (downloadTicket);
	}
	
	public SMAExeFcsTicket getCheckInTicket(){
		return (checkInTicket);
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPhysicalId(String physicalId) {
		this.physicalId = physicalId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUp_to_date(String up_to_date) {
		this.up_to_date = up_to_date;
	}
	public void setImage(String image) {
		this.image = image;
	}
	public void setDefinition(String definition) {
		this.definition = definition;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public void setCreatedFrom(String createdFrom) {
		this.createdFrom = createdFrom;
	}
	
	public void setDownloadTicket(SMAExeFcsTicket downloadTicket){
		this.downloadTicket = downloadTicket;
	}
	
	public void setCheckInTicket(SMAExeFcsTicket checkInTicket){
		this.checkInTicket = checkInTicket;
	}
}
