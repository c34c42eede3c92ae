package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.HashMap;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 *  It contains public helper methods to manipulate Attributes
 *
 */
public class AttributeUtil implements SimulationConstants
{
	  /**
     * The value type multiple values, used in 'valueType' attribute of an objects data fields.
     * E.g an attribute of type IntegerList has multi-values.
     */
    static public final String VALUE_TYPE_MULTI = "multival";    
    
    /**
     * The value type for single values, used in 'valueType' attribute of an objects data fields.
     */
    static public final String VALUE_TYPE_SINGLE = "singleval";
    
    /**
     * The separator to separate choices of an attribute range.
     */
   static public final String SEP_RANGES = "\n";
    
    /**
     * The separator to separate choices of an attribute range.
     */
    static public final String SEP_CHOICES = "\n";    
    /**
     * The separator to separate a default value of an attribute range.
     */
    static public final String SEP_DEF_VALUES = "\n";
    /**
     * The separator to separate multiple values of an attribute range choice.
     */
    static public final String SEP_MULTI_VALUES = "\n";
    /**
     * The choice value on an attribute range must be prefixed with this string
     */
    static public final String PREFIX_RANGE = "= ";    
                            
    /**
     * These are property names, which are turned into "property[name]" select keys below.
     */
    static public final String ATTR_PROP_MANDATORY = "mandatory";    
    static public final String ATTR_PROP_IO = "inputoutput";
    
    static public final String ATTR_PROP_MIN = "minimum";    
    static public final String ATTR_PROP_MAX = "maximum";    

    static public final String ATTR_SELECT_ID = "id";
    static public final String ATTR_SELECT_TYPE = "type";
    static public final String ATTR_SELECT_MULTILINE = "multiline";
    static public final String ATTR_SELECT_VALUE_TYPE = "valuetype";
    static public final String ATTR_SELECT_DESCRIPTION = "description";
    static public final String ATTR_SELECT_DEFAULT = "default";
    static public final String ATTR_SELECT_RANGE = "range";
    static public final String ATTR_SELECT_PREFIX_PROPERTY = "property";
    /**
     * Evaluates to "property[mandatory]". getPropertySelectKey runs during static initialisation,
     * and the prefix constant is a compile-time constant, so it is already set.
     */
    static public final String ATTR_SELECT_PROPERTY_MANDATORY = getPropertySelectKey(ATTR_PROP_MANDATORY);
    
    static public final String ATTR_SELECT_PROPERTY_IO = getPropertySelectKey(ATTR_PROP_IO);    
    static public final String ATTR_SELECT_PROPERTY_MIN = getPropertySelectKey(ATTR_PROP_MIN);
    static public final String ATTR_SELECT_PROPERTY_MAX = getPropertySelectKey(ATTR_PROP_MAX);
    
    static public final String ATTR_VALUE = "value";
	
	/**
	 * 
	 * For the given attribute, all attribute properties specified in selectables 
	 * will be fetched in one mql call
	 *
	 * @param context context
	 * @param attrName name of attribute
	 * @param selectables the attribute selectables to fetch
	 * @return map contains the value for each selection on the given attribute.
	 * 	e.g does it have ranges, def value, description ...etc.
	 * @throws MatrixException
	 */
	public static HashMap<String,String> getAttributeInfo(Context context, final String attrName, StringList selectables)  throws MatrixException 
	{
		HashMap<String,String> map = new HashMap<String,String>();
		// Slot 0 holds the attribute name as $1. The selectables follow as $2, $3 and so on in
		// their given order. With two selectables the command is "print attribute $1 select $2 $3
		// ".
		String[] selectArr = new String[selectables.size() + 1];
		selectArr[0] = attrName;
		int nIdx = 1;
		StringBuilder sbSelect = new StringBuilder("select ");
		for (String sl : (Iterable<String>) selectables)
		{
			selectArr[nIdx] = sl;
			sbSelect.append("$" + (nIdx + 1) + " ");
			nIdx++;
		}		
		StringBuilder sb = new StringBuilder("print attribute $1 ");
		sb.append(sbSelect);
		  
		String sResult = MqlUtil.mqlCommand(context,sb.toString(),selectArr);
    	if (sResult!=null && !sResult.trim().isEmpty())
    	{
    	    // The first output line is the attribute header and is skipped. Each following line
    	    // has the form "key = value".
    	    String[] sLineArr = (sResult.split("\n"));
  			for (int i = 1; i < sLineArr.length; i++)
  			{
  				String sLnSplit = sLineArr[i]; 
				String[] items = sLnSplit.split(" = ");
				String sKey = items[0].trim();
				// A line without exactly one " = " gives an empty value.
				String sVal = ((items.length ==2) ? items[1] : "");
				// Range lines continue as range[1], range[2] and so on. They are gathered into one
				// newline-separated value stored under the key "range".
				if (sKey.equals(ATTR_SELECT_RANGE+"[0]")){					
					StringBuilder sbRanges = new StringBuilder();
					sbRanges.append(sVal);					
					int iR = i + 1;
					while (iR != sLineArr.length)
					{	
						String sRng=sLineArr[iR];
						items = sRng.split(" = ");
						sKey = items[0].trim();
						sVal = ((items.length > 1) ? items[1] : "");
						// Gathering stops at the first line that is not a range line. The outer
						// loop then picks up again from that line.
						if (!sKey.matches("range\\[\\d*\\]"))
							break;
						sbRanges.append("\n");
						sbRanges.append(sVal);
						iR++;
					}					
					i = iR - 1;
					sKey = "range";
					// Removes the "= " prefix from every choice. Given "= a" and "= b", the stored
					// value is "a\nb".
					sVal = sbRanges.toString().replaceAll(PREFIX_RANGE,"");
					
				}
				else if (sKey.startsWith(ATTR_SELECT_PREFIX_PROPERTY))
				{
					// Property lines read as "name value v", so only the text after " value " is
					// kept.
					items = sVal.split(" value ");
					sVal = ((items.length > 1) ? items[1] : "");
				}
				map.put(sKey, sVal);
  			}
    	}
		return map;
	}
    	  
    /**
     * Remove the property marker and the square brackets from the property name.
     * @param p, the property name, with property marker and square brackets
     * @return the final property name without the marker or the brackets.
     */
    static String getPropertyName(String p)
    {
        // Reverses getPropertySelectKey, for example "property[minimum]" becomes "minimum".
        return p.replace(ATTR_SELECT_PREFIX_PROPERTY, "").replace("[", "").replace("]", "");
    }
    
    /**
     * Add square brackets to a property name and then add that to the property
     * marker placed before the brackets.
     * @param aProperty the property name to be formated
     * @return ATTR_SELECT_PREFIX_PROPERTY + '[' + aProperty + ']'
     */
    static String getPropertySelectKey(String aProperty)
    {
        return ATTR_SELECT_PREFIX_PROPERTY + '[' + aProperty + ']';                
    }

}
