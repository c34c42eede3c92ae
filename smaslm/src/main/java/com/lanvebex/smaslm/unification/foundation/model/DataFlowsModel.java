package com.lanvebex.smaslm.unification.foundation.model;

import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.jdom.Element;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import matrix.util.MatrixException;

/**
 * This class is a JSON representation for the <code>Object</code> type DataFlowsModel defined in the Simulation Management Application Service- Logical Modeling (SMASLM) API Specification.<br>
 * 
 * <em> This class encapsulates the list of Data Flows under a Process. </em>
 * 
 * <h1>DataFlowsModel JSON representation:</h1>
 * 
 * <h3>Data Flows being mandatory fields mandatory</h3>
 * <p>
 * <code>
 * </br>[{</br>
 * ‘fromFlowItemID’ : “flowItemID1”</br>
 * ,‘fromParameterID’ : “parameterID1”</br>
 * ‘fromSlice’: “sliceID1”}</br>
 * ‘toFlowItemID’: “flowItemID2”</br>
 * ‘toParameterID’ : “parameterID2”</br>
 * ‘toSlice‘: “sliceID2”}</br>
 * }
 * ,{</br>
 * ‘fromFlowItemID’ : “flowItemID4”</br>
 * ‘fromParameterID’ : “parameterID1”</br>
 * ‘toFlowItemID’: “flowItemID7”</br>
 * ‘toParameterID’ : “parameterID2”</br>
 * }...]
 * </code>
 * </p>
 *  
 *
 * <br> 
 * <h1>DataFlowsModel XML representation: </h1><br>
 * 
 * <h3>Data Flows being mandatory fields mandatory</h3>
 * <p>
 * <code>
 * {@literal <}DataFlows{@literal >} </br>
 * {@literal <}DataFlow 	fromFlowItemID="flowItemID1" fromParameterID = "parameterID1"</br>	 							fromSlice=”sliceID1” toFlowItemID="flowItemID2" toParameterID="parameterID2" toSlice=”sliceID2” {@literal />} </br>
 * {@literal <}DataFlow 		fromFlowItemID="flowItemID4" fromParameterID = "parameterID1"</br>	 toFlowItemID="flowItemID7" toParameterID="parameterID2" {@literal />}</br>
 * {@literal <}/DataFlows{@literal >}
 * </code>
 * </p>
 *
 */
public class DataFlowsModel extends SMASLMModel{
	/**
	 * Never null unless changed by reflection; the list keeps the order of the input.
	 */
	private List<DataFlowModel> dataFlowsList = new ArrayList<DataFlowModel>();
	
	/**
	 * Constructor to keep track of the complete set of Data Flows in a LogicalProcess
	 * @param jsonArray - <code>JSONArray</code> type object which encapsulates a Collection of JSON representation of <code>DataFlowModel<code>.
	 * @throws MatrixException - Thrown in case of any internal exceptions..
	 * @see DataFlowModel
	 * 
	 */
	public DataFlowsModel(JSONArray jsonArray) throws MatrixException{
		
		JSONObject jsonObject;
		int length = jsonArray.length();
		for(int i = 0; i < length ; i++){
			// Every array entry must be a JSONObject, or the cast fails with a ClassCastException.
			jsonObject = (JSONObject) jsonArray.get(i);
			this.dataFlowsList.add(new DataFlowModel(jsonObject));
		}
	}
	
	/**
	 * Constructor to keep track of the complete set of Data Flows in a LogicalProcess
	 * @param element - <code>Element</code>  type object.
	 * @throws MatrixException - Thrown in case of any internal exceptions..
	 * @see DataFlowModel
	 */
	public DataFlowsModel(Element element) throws MatrixException{
		
		Element dataFlowElement = null;
		// Only direct children named "DataFlow" are read; other children are ignored and no
		// children give an empty list.
		List<Element> dataFlowsElementsList = element.getChildren("DataFlow");
		Iterator<Element> iterator			= dataFlowsElementsList.iterator();
		
		while( iterator.hasNext()){
			
			dataFlowElement = (Element) iterator.next();
			this.dataFlowsList.add( new DataFlowModel(dataFlowElement));
		}
		
	}
	
	/**
	 * Returns the complete of Data Flows in a LogicalProcess
	 * @return A <code>List<{@literal DataFlowModel}></code> object containing all the Data Flows in the Logical Process
	 */

	public List<DataFlowModel> getDataFlows(){
		// Returns the live internal list, so callers changing it change this model.
		return this.dataFlowsList;
	}
	
	
	
	/**
	 * Adds a Data Flow to the Logical Process
	 * @param fromFlowItemID The <code>string</code> value of the ID of the Logical Object where the Data Flow originates
	 * @param toFlowItemID The <code>string</code> value of the ID of the Logical Object where the Data Flow terminates
	 * @param fromParameterID The <code>string</code> value of the ID of the Logical Parameter from which the Data Flow is flown
	 * @param toParameterID The <code>string</code> value of the ID of the Logical Parameter to which the Data Flow is flown
	 * @param fromSlice The <code>string</code> value of the ID of the slice from where the Data Flow starts
	 * @param toSlice The <code>string</code> value of the ID of the slice where the Data Flow terminates.
	 */
	public void addDataFlow( String fromFlowItemID, String toFlowItemID, String fromParameterID, String toParameterID, String fromSlice, String toSlice ){
		
		// Does no check for duplicates; the same flow can be added twice.
		this.dataFlowsList.add(new DataFlowModel(fromFlowItemID, toFlowItemID, fromParameterID, toParameterID, fromSlice, toSlice));
	}
	
	/**
	 * Returns a XMl representation of DataFlowsModel object
	 * @return An XML <code>Element</code> instance with all the information from the DataFlowsModel object of the method.
	 */
	public Element getXMLRepresentation(){
		Element dataFlowsElement 	   		 = new Element("DataFlows");
				
		Iterator<DataFlowModel> dataFlowIterator = this.dataFlowsList.iterator();
		
		while( dataFlowIterator.hasNext() ) {
			// Each child keeps the list order.
			dataFlowsElement.addContent( dataFlowIterator.next().getXMLRepresentation());
		}
		
		return dataFlowsElement;
	}
	
	/**
	 * Returns a JSON representation of DataFlowsModel object
	 * @return An JSON <code>JSONArray</code> instance with all the information from the DataFlowsModel object of the method.
	 * @see com.lanvebex.smaslm.matrix.common.json.JSONArray
	 * @throws MatrixException - Thrown in case of any internal exceptions..
	 */
	public JSONArray getJSONRepresentation() throws MatrixException{
		JSONArray jsonArray = new JSONArray();
		Iterator<DataFlowModel> dataFlowIterator = this.dataFlowsList.iterator();
		
		while ( dataFlowIterator.hasNext()){
			// Stops at the first DataFlowModel that throws and passes the exception on.
			jsonArray.put(dataFlowIterator.next().getJSONRepresentation());
		}
		
		return jsonArray;
	}
	
	/**
	 * Overriding toString method
	 * @return the String representation of the JSON representation
	 */
	public String toString(){
		try {
			return this.getJSONRepresentation().toString();
		} catch (MatrixException e) {
			e.printStackTrace();
			return "To string failed";
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Relies on List hashing, so equality depends on both the elements and their order.
		result = prime * result + ((dataFlowsList == null) ? 0 : dataFlowsList.hashCode());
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
		DataFlowsModel other = (DataFlowsModel) obj;
		if (dataFlowsList == null) {
			if (other.dataFlowsList != null)
				return false;
		} else if (!dataFlowsList.equals(other.dataFlowsList))
			return false;
		return true;
	}
}
