package com.lanvebex.smaslm.unification.foundation.model;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.jdom.Element;

import matrix.util.MatrixException;

/**
 * This class is a JSON representation for the <code>Object</code> type DataFlowModel defined in the Simulation Management Application Service- Logical Modeling (SMASLM) API Specification
 * 
 * <h1>DataFlowModel JSON representation:</h1>
 * 
 * 
 * <h3>DataFlowModel object with all the attributes</h3>
 * <p>
 * <code>
 * {</br>
 * ‘fromFlowItemID’ : “flowItemID1”</br>
 * ‘fromParameterID’ : “parameterID1”</br>
 * ‘fromSlice’: “sliceID1”}</br>
 * ‘toFlowItemID’: “flowItemID2”</br>
 * ‘toParameterID’ : “parameterID2”</br>
 * ‘toSlice‘: “sliceID2”}</br>
 * }
 * </code>
 * </p>
 * <h3>DataFlowModel object with mandatory attributes</h3>
 * <p>
 * <code>
 * {</br>
 * ‘fromFlowItemID’ : “flowItemID1”</br>
 * ‘fromParameterID’ : “parameterID1”</br>
 * ‘toFlowItemID’: “flowItemID2”</br>
 * ‘toParameterID’ : “parameterID2”</br>
 * }
 * </code>
 * </p>
 * 
 * <h1>DataFlowModel XML representation:</h1>
 * 
 * <h3>DataFlowModel object with all the attributes</h3>
 * <p>
 * <code>
 * {@literal <}DataFlow 	fromFlowItemID="flowItemID1" fromParameterID = "parameterID1"</br>	 							fromSlice=”sliceID1” toFlowItemID="flowItemID2" toParameterID="parameterID2" toSlice=”sliceID2” {@literal />}
 * 
 * </code>
 * </p>
 * <h3>DataFlowModel object with mandatory attributes</h3>
 * <p>
 * <code>
 * {@literal <}DataFlow 	fromFlowItemID="flowItemID1" fromParameterID = "parameterID1"</br>	 toFlowItemID="flowItemID2" toParameterID="parameterID2" {@literal />}
 * 
 * </code>
 * </p>
 *
 */
public class DataFlowModel extends SMASLMModel{
	private String fromFlowItemID 		 = null;
	private String toFlowItemID			 = null;
	private String fromParameterID  	 = null;
	private String toParameterID   		 = null;
	private String fromSlice			 = null;
	private String toSlice			 	 = null;
	/**
	 * Filled only by getJSONRepresentation, and rebuilt on every call.
	 */
	private JSONObject jsonObject 		 = null;
	
	/**
	 * Constructor to create a DataFlowModel with fromFlowItemID, toFlowItemID, fromParameterID and toParameterID.<br>
	 * This constructor can also create a DataFlowModel with optional parameters fromSlice and toSlice. 
	 * <p>
	 * <strong>This constructor is suitable for cases where we supply all the parameters.</strong>
	 * </p>
	 * @param fromFlowItemID The Logical Object ID on which the Data Flow originates
	 * @param toFlowItemID The Logical Object ID on which the Data Flow terminates
	 * @param fromParameterID The Logical Parameter ID from which the Data is flown 
	 * @param toParameterID The Logical Parameter ID to which the Data is flown
	 * @param fromSlice optional attribute which specifies the start point of a slice from where the Data Flow starts.
	 * @param toSlice optional attribute which specifies the start point of a slice from where the Data Flow ends.
	 */
	public DataFlowModel( String fromFlowItemID, String toFlowItemID, String fromParameterID, String toParameterID, String fromSlice, String toSlice) {
		this.fromFlowItemID  = fromFlowItemID;
		this.toFlowItemID	 = toFlowItemID;
		this.fromParameterID = fromParameterID;
		this.toParameterID   = toParameterID;
		this.fromSlice		 = fromSlice;
		this.toSlice		 = toSlice;
	
	}
	
	/**
	 * Constructor to create a DataFlowModel using an <code>Element</code>
	 * <p>
	 * <strong>This constructor suitable to create a DataFlowModel from an XML string containing a single DataFlowModel</strong>
	 * </p>
	 * @param xmlElement The root element of the XML string
	 */
	public DataFlowModel( Element xmlElement) {
		// Attributes that are missing in the XML stay null.
		this.fromFlowItemID  = xmlElement.getAttributeValue("fromFlowItemID");
		this.toFlowItemID	 = xmlElement.getAttributeValue("toFlowItemID"); 
		this.fromParameterID = xmlElement.getAttributeValue("fromParameterID");
		this.toParameterID   = xmlElement.getAttributeValue("toParameterID");
		this.fromSlice       = xmlElement.getAttributeValue("fromSlice");
		this.toSlice         = xmlElement.getAttributeValue("toSlice");
		
		
	}
	
	/**
	 * <p>
	 * <strong>This constructor suitable to create a DataFlowModel from an JSON representation of DataFlowModel Object or from com.lanvebex.smaslm.matrix.common.json.JSONArray type DataFlowModel type instance.</strong>
	 * </p>
	 * @param jsonObject The JSONObject representation of the DataFlowModel
	 * @throws MatrixException thrown if the <code>jsonObject</code> is does not have all mandatory attributes required by Simulation Management Application Service- Logical Modeling (SMASLM) API Specification
	 * @see com.lanvebex.smaslm.matrix.common.json.JSONObject.JSONObject
	 */
	public DataFlowModel( JSONObject jsonObject) throws MatrixException {
		// The four IDs are read unconditionally as mandatory keys; a missing key is handled
		// however JSONObject.getString handles it.
		this.fromFlowItemID  = jsonObject.getString("fromFlowItemID");
		this.toFlowItemID	 = jsonObject.getString("toFlowItemID"); 
		this.fromParameterID = jsonObject.getString("fromParameterID");
		this.toParameterID   = jsonObject.getString("toParameterID");
		
		// The slices are optional and stay null when their key is absent.
		if( jsonObject.contains("fromSlice"))
			this.fromSlice       = jsonObject.getString("fromSlice");
		if( jsonObject.contains("toSlice") )
			this.toSlice         = jsonObject.getString("toSlice");
		
		
	}
	
	/**
	 * Returns the ID of the Logical Object where the Data Flow originates 
	 * 
	 * @return A <code>string</code> value of the ID of the Logical Object where the Data Flow originates
	 */
	public String getFromFlowItemID(){
		return this.fromFlowItemID;
	}
	
	/**
	 * Returns the ID of the Logical Object where the Data Flow terminates 
	 * 
	 * @return A <code>string</code> value of the ID of the Logical Object where the Data Flow terminates
	 */
	public String getToFlowItemID(){
		return this.toFlowItemID;
	}
	
	
	/**
	 * Returns the ID of the Logical Parameter from which the Data Flow is flown 
	 * 
	 * @return A <code>string</code> value of the ID of the Logical Parameter from which the Data Flow is flown
	 */
	public String getFromParameterID(){
		return this.fromParameterID;
	}
	
	/**
	 * Returns the ID of the Logical Parameter to which the Data Flow is flown 
	 * 
	 * @return A <code>string</code> value of the ID of the Logical Parameter to which the Data Flow is flown
	 */
	public String getToParameterID(){
		return this.toParameterID;
	}
	
	/**
	 * Returns the ID of the slice from where the Data Flow starts 
	 * 
	 * @return A <code>string</code> value of the ID of the slice from where the Data Flow starts
	 */
	public String getFromSlice(){
		return this.fromSlice;
	}
	
	/**
	 * Returns the ID of the slice where the Data Flow terminates 
	 * 
	 * @return A <code>string</code> value of the ID of the slice where the Data Flow terminates
	 */
	public String getToSlice(){
		return this.toSlice;
	}
	
	/**
	 * Sets the ID of the Logical Object where the Data Flow originates 
	 * 
	 * @param fromFlowItemID A <code>string</code> value of the ID of the Logical Object where the Data Flow originates
	 */
	public void setFromFlowItemID( String fromFlowItemID){
		this.fromFlowItemID = fromFlowItemID;
	}
	
	/**
	 * Sets the ID of the Logical Object where the Data Flow terminates 
	 * 
	 * @param toFlowItemID A <code>string</code> value of the ID of the Logical Object where the Data Flow terminates
	 */
	public void setToFlowItemID( String toFlowItemID){
		this.toFlowItemID = toFlowItemID;
	}
	
	/**
	 * Sets the ID of the Logical Parameter from which the Data Flow is flown 
	 * 
	 * @param fromParameterID A <code>string</code> value of the ID of the Logical Parameter from which the Data Flow is flown
	 */
	public void setFromParameterID( String fromParameterID){
		this.fromParameterID = fromParameterID;
	}
	
	/**
	 * Sets the ID of the Logical Parameter to which the Data Flow is flown 
	 * 
	 * @param toParameterID A <code>string</code> value of the ID of the Logical Parameter to which the Data Flow is flown
	 */
	public void setToParameter( String toParameterID){
		this.toParameterID = toParameterID;
	}
	
	/**
	 * Sets the ID of the slice where the Data Flow starts
	 * @param fromSlice A <code>string</code> value of the ID of the slice where the Data Flow starts
	 */
	public void setFromSlice( String fromSlice){
		this.fromSlice = fromSlice;
	}
	
	/**
	 * Sets the ID of the slice where the Data Flow terminates
	 * @param toSlice A <code>string</code> value of the ID of the slice where the Data Flow terminates
	 */
	public void setToSlice( String toSlice){
		this.toSlice = toSlice;
	}
	
	/**
	 * Returns the XML representation of this class
	 * @return An <code>Element</code> type instance of this class
	 */
	public Element getXMLRepresentation(){
		Element dataFlowElement = new Element("DataFlow");
		
		// Mandatory IDs are written even when null; the slices are written only when they are set.
		dataFlowElement.setAttribute("fromFlowItemID", this.fromFlowItemID);
		dataFlowElement.setAttribute("toFlowItemID", this.toFlowItemID);
		dataFlowElement.setAttribute("fromParameterID",this.fromParameterID);
		dataFlowElement.setAttribute("toParameterID",this.toParameterID);
		if( this.fromSlice != null)
			dataFlowElement.setAttribute("fromSlice",this.fromSlice);
		if( this.toSlice != null)
			dataFlowElement.setAttribute("toSlice",this.toSlice);
		
		return dataFlowElement;
	}
	
	/**
	 * Returns the JSON representation of this class
	 * @return An <code>JSONObject</code> type instance of this class
	 * @see com.lanvebex.smaslm.matrix.common.json.JSONObject.put
	 */
	public JSONObject getJSONRepresentation() throws MatrixException{
		
		// Replaces the cached jsonObject field, so a previously returned object is not updated by
		// later calls.
		jsonObject = new JSONObject();
		
		jsonObject.put("fromFlowItemID", this.fromFlowItemID);
		jsonObject.put("toFlowItemID", this.toFlowItemID);
		// Uses the keys "fromParameterID" and "toParameterID", the same keys the JSON
		// constructor reads.
		jsonObject.put("fromParameterID",this.fromParameterID);
		jsonObject.put("toParameterID",this.toParameterID);
		
		if( this.fromSlice != null)
			jsonObject.put("fromSlice",this.fromSlice);
		if( this.toSlice != null)
			jsonObject.put("toSlice",this.toSlice);
		
		return jsonObject;
	}
	
	/**
	 * Overriding toString method
	 * @return the String representation of the JSON representation
	 */
	public String toString() {
		// Any MatrixException is printed and replaced by a fixed text, so toString never throws
		// it.
		try {
			return this.getJSONRepresentation().toString();
		} catch (MatrixException e) {
			e.printStackTrace();
			return "Error in getting toString";
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fromFlowItemID == null) ? 0 : fromFlowItemID.hashCode());
		result = prime * result + ((fromParameterID == null) ? 0 : fromParameterID.hashCode());
		result = prime * result + ((fromSlice == null) ? 0 : fromSlice.hashCode());
		result = prime * result + ((toFlowItemID == null) ? 0 : toFlowItemID.hashCode());
		result = prime * result + ((toParameterID == null) ? 0 : toParameterID.hashCode());
		result = prime * result + ((toSlice == null) ? 0 : toSlice.hashCode());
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
		DataFlowModel other = (DataFlowModel) obj;
		if (fromFlowItemID == null) {
			if (other.fromFlowItemID != null)
				return false;
		} else if (!fromFlowItemID.equals(other.fromFlowItemID))
			return false;
		if (fromParameterID == null) {
			if (other.fromParameterID != null)
				return false;
		} else if (!fromParameterID.equals(other.fromParameterID))
			return false;
		if (fromSlice == null) {
			if (other.fromSlice != null)
				return false;
		} else if (!fromSlice.equals(other.fromSlice))
			return false;
		if (toFlowItemID == null) {
			if (other.toFlowItemID != null)
				return false;
		} else if (!toFlowItemID.equals(other.toFlowItemID))
			return false;
		if (toParameterID == null) {
			if (other.toParameterID != null)
				return false;
		} else if (!toParameterID.equals(other.toParameterID))
			return false;
		if (toSlice == null) {
			if (other.toSlice != null)
				return false;
		} else if (!toSlice.equals(other.toSlice))
			return false;
		return true;
	}
}
