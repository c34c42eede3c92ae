/*
 * Represents one sequence flow between two flow items, with an execution mode and an optional
 * expression, and converts it to and from JSON and XML. The JSON form uses four flat keys. The XML
 * form keeps the IDs and the mode as attributes of a SequenceFlow element but puts the expression
 * in the text of a child Expression element, where the Element constructor reads it back.
 */
package com.lanvebex.smaslm.unification.foundation.model;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.jdom.Element;

import matrix.util.MatrixException;

/**
 * Without an equals or hashCode override here, instances compare by identity, so
 * SequenceFlowsModel.equals only matches lists holding the same objects.
 */
public class SequenceFlowModel extends SMASLMModel{

	private String fromFlowItemID 	 = null;
	private String toFlowItemID 	 = null;
	private String executionMode 	 = null;
	private String expression		 = null;
	
	public SequenceFlowModel( String fromFlowItemID, String toFlowItemID, String executionMode , String expression ){
		this.fromFlowItemID	  = fromFlowItemID;
		this.toFlowItemID	  = toFlowItemID;
		this.executionMode    = executionMode;
		this.expression       = expression;
	}
	
	/**
	 * Each key is read only when present, so an absent key leaves its field null instead of
	 * failing.
	 */
	public SequenceFlowModel( JSONObject jsonObject) throws MatrixException{
		if ( jsonObject.contains("fromFlowItemID")){
			this.fromFlowItemID		= jsonObject.getString("fromFlowItemID");
		}
		if ( jsonObject.contains("toFlowItemID")){
			this.toFlowItemID		= jsonObject.getString("toFlowItemID");
		}
		if ( jsonObject.contains("executionMode")){
			this.executionMode		= jsonObject.getString("executionMode");
		}
		if ( jsonObject.contains("expression")){
			this.expression			= jsonObject.getString("expression");
		}
	}
	
	public SequenceFlowModel( Element element){
		this.fromFlowItemID	= element.getAttributeValue("fromFlowItemID");
		this.toFlowItemID	= element.getAttributeValue("toFlowItemID");
		this.executionMode  = element.getAttributeValue("executionMode");
		
		// Only a direct child named Expression is read; without one the expression stays null.
		Element expressionElement = element.getChild("Expression");
		
		if( expressionElement != null)
			this.expression		= expressionElement.getText();
		
	}
	
	public String getFromFlowItemID(){
		return this.fromFlowItemID;
	}
	
	public String getToFlowItemID(){
		return this.toFlowItemID;
	}
	
	public String getExecutionMode(){
		return this.executionMode;
	}
	
	public String getExpression(){
		return this.expression;
	}
	
	public void setFromFlowItemID( String fromFlowItemID){
		this.fromFlowItemID =  fromFlowItemID;
	}
	
	public void setToFlowItemID( String toFlowItemID){
		this.toFlowItemID =  toFlowItemID;
	}
	
	public void setExecutionMode( String executionMode ){
		this.executionMode = executionMode;
	}
	
	public void setExpression( String expression ){ 
		this.expression = expression;
	}
	
	/**
	 * put is called for all four keys whether or not a field is null, while the JSON constructor
	 * tolerates missing keys.
	 */
	public JSONObject getJSONRepresentation() throws MatrixException{
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("fromFlowItemID", this.fromFlowItemID);
		jsonObject.put("toFlowItemID", this.toFlowItemID);
		jsonObject.put("executionMode", this.executionMode);
		jsonObject.put("expression", this.expression);
		
		return jsonObject;
	}
	
	/**
	 * Returns a XMl representation of SequenceFlowModel object
	 * @return An XML <code>Element</code> instance with all the information from the SequenceFlowModel object of the method.
	 */
	public Element getXMLRepresentation(){
		Element sequenceFlowElement = new Element("SequenceFlow");
		sequenceFlowElement.setAttribute("fromFlowItemID", this.fromFlowItemID);
		sequenceFlowElement.setAttribute("toFlowItemID", this.toFlowItemID);
		sequenceFlowElement.setAttribute("executionMode", this.executionMode);
		
		// The Expression child is added even when expression is null, so every element this method
		// returns has one.
		Element expressionElement = new Element("Expression");
		expressionElement.setText(this.expression);
		sequenceFlowElement.addContent(expressionElement);
		
		return sequenceFlowElement;
	}
	
	/**
	 * A MatrixException from the JSON build is printed and replaced by a fixed error text instead
	 * of being thrown.
	 */
	public String toString(){
		try {
			return this.getJSONRepresentation().toString();
		} catch (MatrixException e) {
			e.printStackTrace();
			return "Error in getting toString";
		}
	}
	
}
