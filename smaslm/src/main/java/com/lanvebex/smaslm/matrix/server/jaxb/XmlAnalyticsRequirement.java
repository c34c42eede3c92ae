/*
 * Holds one requirement for JAXB binding: its object attributes, the attributes of the
 * relationship that links it to an analytics, and optional child requirements and parameters. The
 * bindings sit on the setters, so JAXB reads each property through its get/set pair, and the XML
 * names come from the annotations rather than the field names. Child requirements live in an
 * XMLAnalyticsRequirementList filled with this same type, so requirements nest into a tree. Both
 * child lists stay null until the first add or set call, and a null list is left out of the
 * marshalled XML.
 */
package com.lanvebex.smaslm.matrix.server.jaxb;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class represents an xml element for analytics
 * requirement. It holds relation attributes of a 
 * requirement object with respect to an analytics.
 * It also holds nested requirements and parameters. 
 */
@XmlRootElement(name="analytics-requirement")
public final class XmlAnalyticsRequirement
{
	/**
	 * The only value bound as an XML attribute; every other string property is written as a child
	 * element.
	 */
	private String id=null;
	private String title=null;
	private String name=null;
	private String physicalId=null;
	private String description=null;
	private String owner=null;
	private String date=null;
	 //Relationship Attributes
	private String relation_id=null;
	/**
	 * Together with relation_id, this is marshalled under relationship-name and relationship-id
	 * rather than under the field names.
	 */
	private String relation_name=null;
	
	private String type=null;
	private String revision=null;
	private String vault=null;
	private String state=null;
	private String originated=null;
	private String policy=null;
	private String project=null;
	private XMLAnalyticsRequirementList requirementsList = null;
	private XmlAnalyticsParameterList parameterList = null;
	
	//Set and get analytics requirement attribute
	@XmlAttribute
	public void setID(String s){
		id = s;
	}
	public String getID(){
		return (id);
	}
	
	@XmlElement(name = "title")
	public void setTitle(String title){
		this.title =  title;
	}	
	public String getTitle(){
		return (this.title);
	}
	
	@XmlElement(name="physicalId")
	public void setPhysicalId(String physicalId){
		this.physicalId = physicalId;
	}	
	public String getPhysicalId(){
		return (this.physicalId );
	}
	
	@XmlElement(name = "description")
	public void setDescription(String description){
		this.description =  description;
	}
	public String getDescription(){
		return (this.description);
	}
	
	@XmlElement(name = "owner")
	public void setOwner(String owner){
		this.owner =  owner;
	}
	public String getOwner(){
		return (this.owner);
	}	
	public String getName(){
		return this.name;
	}
	@XmlElement(name = "name")
	public void setName(String name){
		this.name = name;
	}
	public String getDate(){
		return this.date;
	}
	@XmlElement(name = "date")
	public void setDate(String date){
		this.date = date;
	}
	public String getRelationshipId(){
		return this.relation_id;
	}
	@XmlElement(name = "relationship-id")
	public void setRelationshipId(String id){
		this.relation_id = id;
	}
	public String getRelationshipName(){
		return this.relation_name;
	}
	@XmlElement(name = "relationship-name")
	public void setRelationshipName(String name){
		this.relation_name = name;
	}
	
	@XmlElement(name = "type")
	public void setType(String type){
		this.type =  type;
	}
	public String getType(){
		return (this.type);
	}
	
	@XmlElement(name = "revision")
	public void setRevision(String revision){
		this.revision =  revision;
	}
	public String getRevision(){
		return (this.revision);
	}
	
	@XmlElement(name = "vault")
	public void setVault(String vault){
		this.vault =  vault;
	}
	public String getVault(){
		return (this.vault);
	}
	@XmlElement(name = "state")
	public void setState(String state){
		this.state =  state;
	}
	public String getState(){
		return (this.state);
	}
	@XmlElement(name = "originated")
	public void setOriginated(String originated){
		this.originated =  originated;
	}
	public String getOriginated(){
		return (this.originated);
	}
	@XmlElement(name = "policy")
	public void setPolicy(String policy){
		this.policy =  policy;
	}
	public String getPolicy(){
		return (this.policy);
	}
	@XmlElement(name = "project")
	public void setProject(String project){
		this.project =  project;
	}
	public String getProject(){
		return (this.project);
	}
	//Set and get nested requirements
	public void addToRequirements(XmlAnalyticsRequirement item){
		// Creates the list on first use, so a requirement with no children writes no
		// requirementsList element.
		if (requirementsList == null) {
			requirementsList = new XMLAnalyticsRequirementList();
		}
		requirementsList.addAnalyitcsRequirementToList(item);
	}
	
	/**
	 * Returns null when no child was ever added or set, so callers must check before iterating.
	 */
	public XMLAnalyticsRequirementList getRequirementsList(){
		return (requirementsList);
	}
	/**
	 * With no name given, the element takes the property name requirementsList; a set call
	 * replaces any children added earlier.
	 */
	@XmlElement
	public void setRequirementsList(XMLAnalyticsRequirementList list){
		requirementsList = list;
	}
	
	//Set and get analytics parameter attribute
	public void addToParameters(XmlAnalyticsParameter item){
		// Same lazy creation as for requirements: the parameter list element appears only once a
		// parameter exists.
		if (parameterList == null) {
			parameterList = new XmlAnalyticsParameterList();
		}
		parameterList.addAnalyitcsParameterToList(item);
	}
	
	/**
	 * Null until a parameter is added or a list is set.
	 */
	public XmlAnalyticsParameterList getParametersList(){
		return (parameterList);
	}
	/**
	 * The element is named parametersList after the property; replacing the list drops parameters
	 * added before.
	 */
	@XmlElement
	public void setParametersList(XmlAnalyticsParameterList list){
		parameterList = list;
	}
	
}
