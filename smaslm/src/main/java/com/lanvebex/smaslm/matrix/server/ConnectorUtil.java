package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringResource;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * Static helpers that read the Options table of a connector definition and turn option values into
 * a command line string or XML elements.
 */
public class ConnectorUtil implements SimulationConstants
{

	private static XLogger _logger = XLoggerFactory.getXLogger("SMASLM_Logger");

	/**
	 * Reads the options table from the definition of the connector and
	 * normalizes its columns according to the option type.
	 *
	 * @param context
	 * @param connectorId
	 * @return
	 * @throws Exception
	 */
	public static MapList getOptions(Context context, String connectorId) throws Exception
	{

		MapList options = null;
		Document doc = XmlTableUtil.getDocument(context, connectorId, ATTRIBUTE_DEFINITION);
		if( doc != null ) {
			Element optionsEle = XmlTableUtil.getTable( doc, "Options" );
			if( optionsEle != null )
				options = XmlTableUtil.getTableObjectList( optionsEle );
		}

		// Return an empty map list if no options are defined
		if( options == null )
			return new MapList();

		// Rows are changed in place. Type names are matched case-sensitively here, unlike in the
		// command line builder below.
		for ( Iterator optIter = options.iterator(); optIter.hasNext(); ) {

			Map row = (Map) optIter.next();

			String optionType = (String) row.get( "optionType" );

			// remove extra columns
			if( "Standalone".equals( optionType ) ) {
				row.remove( "defaultValue" );
				row.remove( "Choices" );
				row.remove("separatorValue");
			}
			else if ( "Standalone-Value".equals( optionType ) ) {
				row.remove("separatorValue");
			}
			// default the separator to a blank if none provided
			if( "Option-Value".equals( optionType ) ) {
				String separatorValue = (String) row.get( "separatorValue" );
				if ( separatorValue == null || separatorValue.length() == 0 ) row.put( "separatorValue", " " );
			}

		}

		return options;

	}

	/**
	 * Builds a command line string from the options defined on the connector
	 * and the given option values, optionally evaluating expressions in it.
	 * 
	 * @param context
	 * @param connectorObj
	 * @param connectorId
	 * @param optValues
	 * @param evaluateExpression
	 * @return
	 * @throws Exception
	 */
	public static String getConnectorOptionsAsCmdLineString( Context context, DomainObject connectorObj, String connectorId, List<HashMap<String, String>> optValues, boolean evaluateExpression ) throws Exception {
		
		final String SOURCE = "getConnectorOptionsAsCmdLineString(Context, DomainObject, String, List<HashMap<String, String>>, boolean)";	
		_logger.entry(new Object[] {SOURCE});
		String cmdString="";
		
		Document doc = XmlTableUtil.getDocument( context,  connectorId, ATTRIBUTE_DEFINITION );
		if( doc != null ) {
			Element options = XmlTableUtil.getTable( doc, "Options" );
			if( options != null ) {
				List<HashMap<String, String>> connectorOptionsValues = XmlTableUtil.getChildrenEleAttrsAsMap(options);
				// Only options that have an input value with the same id are emitted, in the order
				// of the connector table.
				List<HashMap<String, String>> optionsAndValueList = getConnectorOptionsList( context, connectorOptionsValues, optValues );
				
				String optValue;
				for( HashMap<String, String> optMap : optionsAndValueList ) {
					
					String optType=optMap.get( "optionType" );
					String optName = optMap.get("name");
					optValue = optMap.get( "value" );
					// Each option is preceded by a space, so a non-empty result starts with one.
					// For example, Option-Value "-n" with separator "space" and value "4" gives "
					// -n 4", and a following Standalone "-v" gives " -n 4 -v".
					cmdString += " ";
					if(optType.equalsIgnoreCase("Option-Value")) {
						if( optName != null )
							cmdString += optName;
						// "space" and a missing separator become " ", "nospace" becomes "", and
						// any other separator is inserted literally.
						String separatorStr=decodeOptionNameValueSeparator( optMap );
						cmdString += separatorStr;
						if( optValue != null )
							cmdString += optValue;
					} else if (optType.equalsIgnoreCase("Standalone") && optName != null) {
						cmdString += optName;
					} else {
						if( optValue != null )
							cmdString += optValue;
					}
				}
				// Without a definition or an Options table the method returns "" and no evaluation
				// is done.
				if( evaluateExpression ) {
					try {
						// Expressions are evaluated against connectorObj, which need not be the
						// object named by connectorId.
						return ExpressionUtil.evaluate(context, connectorObj.getId( context ), cmdString);
					}
					catch( IllegalArgumentException ex ) {
						// The failure is rethrown with the localized message naming the connector
						// title, followed by the unevaluated command string.
						final String title = connectorObj.getAttributeValue(context, ATTRIBUTE_TITLE);
				        final String msg   = StringResource.format(
				        		SimulationUtil.getI18NString(context, "Error.SimulationActivity.OptionExcept"),
				        		"P1", title);
			
				        throw new IllegalArgumentException( msg + "\n\n" + cmdString );
					}
				}
			}
		}
		return cmdString;
	}

	
	/**
	 * Gets all the option values on the activity and using that as a reference
	 * along with the connector options and values provided on the connector,
	 * it returns a command line string
	 * @param context
	 * @param connectorObj
	 * @param connectorId
	 * @param optValues
	 * @param evaluateExpression
	 * @return
	 * @throws Exception
	 */
	public static String getConnectorOptionsAsCmdLineString( Context context, DomainObject connectorObj, String connectorId, Element optValues, boolean evaluateExpression ) throws Exception {
		return getConnectorOptionsAsCmdLineString( context, connectorObj, connectorId, XmlTableUtil.getChildrenEleAttrsAsMap( optValues ), evaluateExpression );
	}

	/**
	 * Gets all the option values on the activity and using that as a reference
	 * along with the connector options and values provided on the connector,
	 * it returns a command line string
	 * @param context
	 * @param connectorObjId
	 * @param connectorId
	 * @param optValues
	 * @param evaluateExpression
	 * @return
	 * @throws Exception
	 */
	public static String getConnectorOptionsAsCmdLineString( Context context, String connectorObjId, String connectorId, Element optValues, boolean evaluateExpression ) throws Exception {
		return getConnectorOptionsAsCmdLineString( context, new DomainObject(connectorObjId), connectorId, optValues, evaluateExpression );
	}
	
	private static String decodeOptionNameValueSeparator(HashMap<String, String> optMap)
	{
		String separatorStr = optMap.get("separatorValue");
		if(separatorStr == null)
			separatorStr = "space";
		// The match is case-sensitive, so "Space" is inserted as literal text.
		switch(separatorStr)
		{
			case "space":
				separatorStr= " ";
				break;
			case "nospace":
				separatorStr="";
				break;
		}
		return separatorStr;
	}
	
	/**
	 * Pairs each connector option with the input value of the same id.
	 * @param context
	 * @param connectorOptions
	 * @param inputOptValues
	 * @return
	 * @throws FrameworkException 
	 * @throws Exception 
	 */
	public static List<HashMap<String, String>> getConnectorOptionsList( Context context, List<HashMap<String, String>> connectorOptions, List<HashMap<String, String>> inputOptValues ) throws FrameworkException, Exception {
		
		// A copy of each connector row gets the value of the first input with the same id. Later
		// duplicate inputs are ignored, and the connector rows themselves stay unchanged.
		List<HashMap<String, String>> optionsAndValueList = new ArrayList<HashMap<String, String>>();
		for( HashMap<String, String> connectorOpt : connectorOptions ) {
			String optid = connectorOpt.get( "id" );
			 for( HashMap<String, String> inputOptionValue : inputOptValues ) {
				 if( optid.equals( inputOptionValue.get( "id" ) ) ) {
					 HashMap<String, String> opt = new HashMap<String, String>( connectorOpt );
					 opt.put( "value", inputOptionValue.get( "value" ) );
					 optionsAndValueList.add( opt );
					 break;
				 }
			 }
		}
		
		return optionsAndValueList;
	}
	
	
	/**
	 * Pairs each connector option element with the input value element of the same id.
	 * @param context
	 * @param connectorOptions
	 * @param inputOptValues
	 * @return
	 * @throws FrameworkException
	 * @throws Exception
	 */
	public static List<Element[]> getConnectorOptionsList( Context context, Element connectorOptions, Element inputOptValues ) throws FrameworkException, Exception {
		
		// Same pairing as above, on elements; each pair holds the original elements, not copies.
		List<Element[]> optionsAndValueList = new ArrayList<Element[]>();
		for ( Element connectorOpt : (List<Element>) connectorOptions.getChildren() ) {
			String optid = connectorOpt.getAttributeValue( "id" );
			 for ( Element inputOptionValue : (List<Element>) inputOptValues.getChildren() ) {
				 if( optid.equals( inputOptionValue.getAttributeValue( "id" ) ) ) {
					 optionsAndValueList.add(new Element[]{connectorOpt, inputOptionValue});
					 break;
				 }
			 }
		}
		
		return optionsAndValueList;
	}
	
	/**
	 * Fetches Connector options and for every input options and value given  
	 * searches options on Connector and provide its value for the given option 
	 * @param context
	 * @param optValues
	 * @param connectorId
	 * @param commandElement
	 * @throws Exception
	 */
	public static void getCommandOptions( Context context, Element optValues, String connectorId, Element commandElement )
		throws Exception {
		
		// Fetch Connector object and options defined on Connector
		Document doc = XmlTableUtil.getDocument( context, connectorId, ATTRIBUTE_DEFINITION );
		if( doc == null ) {
			return;
		}
		Element options = XmlTableUtil.getTable( doc, "Options" );

		if( options == null ) {
			return;
		}
		// Once the table exists, the list element is always added, even when no option yields a
		// child.
		Element optionList = new Element("PLMBatchOptionList");

		// List of options and value available for activity
		List<Element[]> optionsAndValueList = getConnectorOptionsList( context, options, optValues );
		
		for( Element[] optValueTuple : optionsAndValueList ) {
			// For every options from activity
			String optType = optValueTuple[0].getAttributeValue( "optionType" );
			String optName = optValueTuple[0].getAttributeValue( "name" );
			String optValue = optValueTuple[0].getAttributeValue( "defaultValue" );
			 
			// Set the given value from activity if exists, else value from Connector
			String val = optValueTuple[1].getAttributeValue( "value" );
			// An empty input value falls back to the connector default, which may be null.
			if( val != null && val.length() != 0 ) {
				optValue = val;
			}
			// verify it is of type "Option-Value"
			if( optType.equalsIgnoreCase("Option-Value") ) {

				// Only Option-Value options produce output. The PLMBatchName option sets an
				// attribute on the command element instead of adding a child option.
				if( optName.equalsIgnoreCase("PLMBatchName") ) {
					commandElement.setAttribute( "PLMBatchName", optValue );
				}
				else {
					Element optionEle = new Element("PLMBatchOption");
					optionEle.setAttribute("PLMBatchOptionName", optName);
            		// With neither an input nor a default value, the option is written with its
            		// name only.
            		if (optValue != null)
            			optionEle.setAttribute("PLMBatchOptionValue", optValue);
            		optionList.addContent(optionEle);
				}
			}
		}

		commandElement.addContent(optionList);
	}
	
	public static void addConnectorOptionsToElement(
			Context context, 
			Element parent, 
			String connectorId) 
				throws Exception {

        Document doc = XmlTableUtil.getDocument( context, connectorId, ATTRIBUTE_DEFINITION );
        Element options = XmlTableUtil.getTable(doc, "Options" );

        if( options == null ) 	return;

        // Only options whose required attribute is exactly "True" are copied, as Value elements
        // keyed by id.
        for ( Element opt : (List<Element>) options.getChildren() ) {
        	String id = opt.getAttributeValue("id");
            // Ignore optional options
            if( !"True".equals(opt.getAttributeValue("required")))
            	continue;
            
            // Attributes that are missing or empty on the option are left off the Value element.
            Element optComp = new Element("Value");
            optComp.setAttribute("id", id);
            if( opt.getAttributeValue( "defaultValue" ) != null && opt.getAttributeValue( "defaultValue" ).length() > 0 )
            	optComp.setAttribute( "value", opt.getAttributeValue( "defaultValue" ) );
            if( opt.getAttributeValue( "name" ) != null && opt.getAttributeValue( "name" ).length() > 0 )
            	optComp.setAttribute( "name", opt.getAttributeValue( "name" ) );
            if( opt.getAttributeValue( "optionType" ) != null && opt.getAttributeValue( "optionType" ).length() > 0 )
            	optComp.setAttribute( "optionType", opt.getAttributeValue( "optionType" ) );
            if( opt.getAttributeValue( "separatorValue" ) != null && opt.getAttributeValue( "separatorValue" ).length() > 0 )
            	optComp.setAttribute( "separatorValue", opt.getAttributeValue( "separatorValue" ) );       	
            parent.addContent(optComp);
       }
   }
	
	
	/**
	 * 
	 * @param context
	 * @param objId
	 * @param inputUUID
	 * @return
	 */
	public static String getConnectorIdFromUUID( Context context, String objId, String inputUUID ) throws Exception {
		return getConnectorIdFromUUID( context, new DomainObject( objId ), inputUUID );
	}
	
	
	/**
	 * 
	 * @param context
	 * @param simObj
	 * @param inputUUID
	 * @return
	 */
	public static String getConnectorIdFromUUID( Context context, DomainObject simObj, String inputUUID ){
        return SlmUtil.getPLMObjectIDfromUUID( context, simObj, inputUUID, RELATIONSHIP_SIMULATION_CONNECTOR, "*", true );
	}
	
}
