package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Class used to parse Isights connections and
 * store informations to be displayed on the Impacts table.
 * 
 */
public class IsightStepsDefaultHandler extends DefaultHandler implements
SimulationConstants {


	/**
	 * Set once a FlowItem element is seen and never reset, so a handler instance holds state for
	 * one parse.
	 */
	private Boolean plm2 = false;
	//For Simulia.xml
	private static final String FLOW = "FlowItem";	
	private static final String CONNECTOR = "ConnectorConfig";
	
	//For PLM2 simulia.xml
	private static final String STEPCONFIG = "stepConfig";
	
	
	
	// id will be a rank in the list
	// and oid is the id from the xml which refer to the Connector
	private Integer count = 0;
	// dataList holds the informations to display in the table
	private MapList dataList = new MapList();
	private String objectId = "";
	private Boolean P_STEPS = false;
	
	private Boolean searchExtension = false;
	
	public Boolean plm2_process = false;

	// Should be done only once when beggining to parse
	public void startDocument() {
		
	}

	// Method called wenever a new line is read with a  "node"
	// ExtensionItem when PLM2 activated; Connector when Catia
	public void startElement(final String uri,
			final String localName,
			final String qname,
			final Attributes attr) {

		// Nothing is collected until parseSteps() has been called before parsing starts.
		if (P_STEPS)
		{
			// Found "extensionattr" needed when PLM2 activated
			if (searchExtension && (localName.equalsIgnoreCase(CONNECTOR) || localName.equalsIgnoreCase(STEPCONFIG)))
			{
				// when we have a connector with the node placed below FlowItem 
				// we need to collect the connectorType
				// infos to know whether its an input or output
				addConnectorType(uri, localName, qname, attr);
			}
			
			
			// A FlowItem node marks a PLM2 model
			if(!plm2 && localName.equalsIgnoreCase(FLOW)) {
				plm2 = true;
			}
			
			// For CATIA PLM2 Models
			if (!plm2_process && "Process".equalsIgnoreCase(localName)) {
				plm2_process = true;	
			}
			
			if (localName.equalsIgnoreCase(FLOW))
			{
				// Runs after the connector check, so a FlowItem arms searchExtension only for
				// elements that follow it.
				addToDataListFLOWITEMS(uri,localName,qname,attr);
			}
		}
	}


	// Method called wenever a node is closed
	public void endElement(final String uri, final String localName, final String qname) {

	}

	// accessor 
	protected Boolean isPLM2() {
		return plm2;
	}
	
	// accessor 
	protected void setOID(String id) {
		objectId = id;
	}
	
	
	// accessor 
	protected void parseSteps() {
		P_STEPS = true;
	}

	// accessor
	protected MapList getDataList() {
		return dataList;
	}

	// add node FlowItem to dataList
	private void addToDataListFLOWITEMS(final String uri, final String localName, final String qname, final Attributes attr) {

		String title = "";
		String extName = "";
		String name = "";
		String id = "";
		String description = "";
		boolean isStep = false;

  	  	// Create the map containing attributes
		for (int i = 0; i < attr.getLength(); i++)
		{
			final String value = attr.getValue(i);
			final String qName = attr.getQName(i);
			
			//simulia.xml attributes "id" and "name" this is similar to "FlowItem.xml" attributes
			if ("name".equalsIgnoreCase(qName))
			{
				name = value;
			}
			if ("id".equalsIgnoreCase(qName))
			{
				id = value;
			}
			if ("description".equalsIgnoreCase(qName))
			{
				description = value;
			}
			// "wfcmm:functionStepType" this is  similar to "FlowItem.xml" attribute "type"
			if ("wfcmm:functionStepType".equals(value))
			{
				isStep = true;
			}
		}
		if (isStep)
		{
				final HashMap map = new HashMap();
				// "id" is the rank among collected steps, from 0 in document order.
				map.put("id", Integer.toString(count)); //add order id
				map.put("Title", name); 
				map.put("Rule", "IsightSteps");  // isight steps or Bottom
				map.put("objectId", objectId); //masterOID
				map.put("oid", id); //step master oid
				map.put("description", description);
				dataList.add(map);
				count++;
		}
                // Set extension node flag
                searchExtension = true;
	}


	// add node ConnectorConfig to dataList
	private void addConnectorType(final String uri, final String localName, final String qname, final Attributes attr)
	{
		// Cleared first so a later connector does not overwrite the extension of the same step.
		searchExtension = false; 
		String title = ""; 
		String extName = "";

		for (int i = 0; i < attr.getLength(); i++)
		{
			final String value = attr.getValue(i);
			final String qName = attr.getQName(i);

			// Add the extensionName attribute to the last added step
			if ("extensionName".equals(qName) && dataList.size() >= count)
			{
				HashMap map = new HashMap();
				try
				{
				    map = (HashMap) dataList.get(count-1);
				    // Remove and reinsert at the same index keeps the step order unchanged.
				    dataList.remove(count-1);
				}
				catch(Exception e)
				{
					continue;	
				}
				map.put(qName, value);
				dataList.add(count-1, map);

			}
		}

	}


}
