/*
 * Holds the ordered sequence flows of one container together with the ID of its first child, and
 * converts the list to and from JSON and XML. The array and element constructors build one
 * SequenceFlowModel per array entry or SequenceFlow child, in input order. firstChildID is kept
 * only in memory: neither output form writes it, so it must be supplied again when rebuilding from
 * JSON or XML. Equality and hashing cover both the ID and the list.
 */
package com.lanvebex.smaslm.unification.foundation.model;

import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.jdom.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

public class SequenceFlowsModel extends SMASLMModel{

	private String firstChildID  		  			= null;
	private List<SequenceFlowModel> sequenceFlowList  = new ArrayList<SequenceFlowModel>();
	
	/**
	 * Keeps the caller's list itself, so later changes through either reference are shared; a null
	 * list makes both representation methods throw NullPointerException.
	 */
	public SequenceFlowsModel( String firstChildID, List<SequenceFlowModel> sequenceFlowList) {
		this.firstChildID 	 = firstChildID;
		this.sequenceFlowList = sequenceFlowList;
	}
	
	/**
	 * rootID becomes firstChildID; an empty array gives an empty list.
	 */
	public SequenceFlowsModel( String rootID, JSONArray jsonArray) throws MatrixException{
		this.firstChildID = rootID;
		
		JSONObject jsonObject;
		int length			= jsonArray.length();
		
		for( int index = 0; index < length; index++ ){
			jsonObject =  jsonArray.getJSONObject(index);
			this.sequenceFlowList.add( new SequenceFlowModel(jsonObject));
		}
	}
	
	public SequenceFlowsModel( String firstChildID, Element element){
		
		this.firstChildID = firstChildID;
		
		Element sequenceFlowElement = null;
		// Only direct children named SequenceFlow are taken, so pass the SequenceFlows element,
		// not a single SequenceFlow.
		List<Element> sequenceFlowsElementsList = element.getChildren("SequenceFlow");
		Iterator<Element> iterator			    = sequenceFlowsElementsList.iterator();
		
		while( iterator.hasNext()){
			
			sequenceFlowElement = (Element) iterator.next();
			this.sequenceFlowList.add( new SequenceFlowModel(sequenceFlowElement));
		}
	}
	
	public String getFirstChildID(){
		return this.firstChildID;
	}
	
	/**
	 * Returns the live list, so adding to it changes what the representation methods emit.
	 */
	public List<SequenceFlowModel> getSequenceFlowList(){
		return this.sequenceFlowList;
	}
	
	public void setFirstChildID( String firstChildID){
		this.firstChildID = firstChildID;
	}
	
	public void setSequenceFlowList( List<SequenceFlowModel> sequenceFlowList){
		this.sequenceFlowList = sequenceFlowList;
	}
	
	public JSONArray getJSONRepresentation() throws MatrixException{
		JSONArray jsonArray = new JSONArray();
		Iterator<SequenceFlowModel> sequenceFlowIterator = this.sequenceFlowList.iterator();
		
		while ( sequenceFlowIterator.hasNext()){
				jsonArray.put(sequenceFlowIterator.next().getJSONRepresentation());
		}
		
		return jsonArray;
	}
	
	public Element getXMLRepresentation(){
		Element sequenceFlowsElement 	   		 = new Element("SequenceFlows");
		Iterator<SequenceFlowModel> sequenceFlowIterator = this.sequenceFlowList.iterator();
		
		while( sequenceFlowIterator.hasNext()) {
			sequenceFlowsElement.addContent( sequenceFlowIterator.next().getXMLRepresentation());
		}
		
		return sequenceFlowsElement;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((firstChildID == null) ? 0 : firstChildID.hashCode());
		result = prime * result + ((sequenceFlowList == null) ? 0 : sequenceFlowList.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SequenceFlowsModel other = (SequenceFlowsModel) obj;
		if (firstChildID == null) {
			if (other.firstChildID != null)
				return false;
		} else if (!firstChildID.equals(other.firstChildID))
			return false;
		if (sequenceFlowList == null) {
			if (other.sequenceFlowList != null)
				return false;
		} else if (!sequenceFlowList.equals(other.sequenceFlowList))
			return false;
		return true;
	}

	/**
	 * Prints only the JSON array, so firstChildID does not appear in the text.
	 */
	public String toString(){
		try {
			return this.getJSONRepresentation().toString();
		} catch (MatrixException e) {
			e.printStackTrace();
			return "Cant convert to string";
		}
	}
	

}
