package com.lanvebex.smaslm.common.util;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.matrixone.apps.domain.DomainObject;

import java.io.StringReader;
import java.util.HashMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;

import matrix.db.Context;
import matrix.util.MatrixException;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class holds the parameter definition of a simulation and provides
 * a method to reassign the parameter IDs it contains.
 */
public class ParameterDefinition implements SimulationConstants
{
  /**
   * Parameters XML of the simulation, rewritten in place by correctParameterDefinitionIDS and then
   * written back to the simulation.
   */
  private String           parameterDef = "";
  private String           simid        = "";
  private Simulation       sim          = null;
  private String           langStr      = "";
  /**
   * Rank (0 to count-1) to parameter ID, in the order the parser meets them. The rewrite loop
   * walks the ranks in that order.
   */
  private HashMap<Integer, String> parameterIds = new HashMap<Integer, String>();
  /**
   * Used as a set of the IDs already listed, so each ID is listed once.
   */
  private HashMap<String, String>  parameterIdHolder = new HashMap<String, String>();
  private boolean          isProcess;
  /**
   * Next free rank. It always equals parameterIds.size().
   */
  private int              count = 0;

  /**
   * Construct a parameter definition instance from the given simulation instance.
   * 
   * @param context  the context associated with the request
   * @param process  the process
   * @throws Exception for an error
   */
  public ParameterDefinition(Context context, DomainObject process) throws Exception
  {
      try
      {
          simid        = process.getId(context);
          sim          = new Simulation(simid);
          parameterDef = sim.getAttributeParameter(context);
          isProcess    = isProcess;
      }
      catch(Exception de)
      {
          // Any failure while reading the process or its Parameters attribute is reported as the
          // same localized message, without the cause.
          String message = SimulationUtil.getI18NString(context,
           "smaSimulationCentral.Compose.Copy.Failed.IDReset");
           throw new MatrixException(message);
      }

    return;
  }


    /**
     * Matches on the local name, which the namespace-aware parser from W3CUtil fills in. A
     * prefixed Parameter element is therefore still collected.
     */
    private class ParameterDefHandler extends DefaultHandler
    {

        public void startElement(String uri, String localName, String qName,
                              Attributes atts) {
            if ("Parameter".equals(localName)) {
                String flowItemId = atts.getValue("id");
                addToFlowItemMapList(flowItemId);

            }
        }
    }

    /**
     * Add the given parameter ID to the list of IDs, skipping duplicates.
     * @param flowItemID the parameter ID
     */
    private void addToFlowItemMapList(String flowItemID) {
	   // Null or empty ids are ignored. A repeated id keeps the rank it got the first time it was
	   // seen.
	   if(flowItemID != null && !"".equals(flowItemID)){
		   if(flowItemID.equals(this.parameterIdHolder.get(flowItemID)))
     		    return;
	       this.parameterIds.put(count,flowItemID);
	       this.parameterIdHolder.put(flowItemID, flowItemID);
     	   count++;
 
	   }
    }
    
  /**
   * Get the parser
   */
  private SAXParser getParser(Context context) throws Exception
  {
    SAXParser saxParser = null;
    try
    {
      saxParser = W3CUtil.getSAXParser();
    }
    catch (Exception ex)
    {
      String message = SimulationUtil.getI18NString(context,
        "smaSimulationCentral.Compose.Copy.Failed.IDReset");
      throw new MatrixException(message);
    }
    return saxParser;
  }
  
  /**
   * This method replaces the parameter IDs in the ParameterDefinition with the IDs
   * found in the map, adding newly generated IDs to the map for those not yet mapped,
   * and stores the result on the simulation.
   */
    public void correctParameterDefinitionIDS(Context context, HashMap map) throws Exception
    {
        try
        {
            //quick exit.  If the ParameterDef is null or empty just return.
            if ( parameterDef == null || parameterDef.isEmpty() )
            {
                // Nothing is parsed or written back for an empty definition, and the map is left
                // unchanged.
                return;
            }
            
            SAXParser   parser       = getParser(context);
            ParameterDefHandler parameterDefHandler = new ParameterDefHandler();
    
            //parse the parameter definition XML to collect the parameter IDs
            InputSource inputSource = new InputSource(new StringReader(parameterDef));
            parser.parse(inputSource, parameterDefHandler);
            String currFID = null;
            String newFID = null;
            //Walk through the parameter IDs in the list.
            String temp = null;
   
            int lim = parameterIds.size();
            for ( int i = 0; i < lim; i++ )
            {
                currFID = parameterIds.get(i);
                temp = (String)map.get(currFID);
                // if the item is not in the map, generate a new ID and add it to the map.
                if ( temp == null || "".equals(temp))
                {
                    newFID = UUID.randomUUID().toString();
                    map.put(currFID, newFID);
                } else {
                    newFID = temp;
                }
                // Every occurrence in the text is replaced, not only id attributes, so references
                // to the ID move with it. The lookarounds skip matches touching a word character
                // or '-': with ID "p1", "p12" and "p1-a" stay, while "x.p1" changes. Both quoting
                // calls make '.', '$' or '\' in an ID literal.
                parameterDef = parameterDef.replaceAll("(?<![\\w-])" + Pattern.quote(currFID) + "(?![\\w-])", Matcher.quoteReplacement(newFID));
            }
            // Written only after every ID has been replaced, so a failure partway stores nothing.
            sim.setAttributeValue(context, SimulationUtil.getSchemaProperty(context, "attribute_Parameters"), parameterDef);
        }
        catch (Exception de)
        {
            // Parse, ID generation and save failures all surface as the same localized message.
            String message = SimulationUtil.getI18NString(context,
            "smaSimulationCentral.Compose.Copy.Failed.IDReset");
            throw new MatrixException(message);
        }
    }
  
}
