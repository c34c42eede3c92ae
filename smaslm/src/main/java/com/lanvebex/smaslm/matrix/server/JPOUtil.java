package com.lanvebex.smaslm.matrix.server;

import java.util.Locale;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * Utils easing use of JPO argument maps
 */
public final class JPOUtil
{
    /* Needed for no instantiation */
    private JPOUtil()
    {
        /* Nothing here */
    }
    
    
    /**
     * @return An array of {@code ObjectId} from a JPO "packed" Map
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static String[] getObjectIdsFromJPOArgsMap(final Map argMap)
    {
        // A null map gives null, not an empty array.
        if (argMap == null) {
            return null;
        }
        
        // First we check if we can get the array
        String[] oids = (String[]) argMap.get("objectIds");
        // "objectIds" takes priority; a single "objectId" is wrapped so callers always receive an
        // array.
        if (oids == null) {
            // Otherwise, we get the single oid and wrap it in an array
            final String singleOid = getObjectIdFromJPOArgsMapSkipNullCheck(argMap);
            if (singleOid != null) {
                // The result stays null when neither key is present.
                oids = new String[] { singleOid };
            }
        }
        
        return oids;
    }
    
    
    /**
     * @return An {@code ObjectId} from a JPO "packed" Map
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static String getObjectIdFromJPOArgsMap(final Map argMap)
    {
        return (argMap != null) ? getObjectIdFromJPOArgsMapSkipNullCheck(argMap) : null;
    }
    
    
    /* Should only be used if argMap is provably not null */
    private static String getObjectIdFromJPOArgsMapSkipNullCheck(final Map argMap)
    {
        return (String) argMap.get("objectId");
    }
    
    
    /**
     * Update {@code Context}'s {@code Locale} from specified JPO "packed" Map
     * @param context A valid {@code Context}
     * @param argsMap An JPO "packed" Map
     * @return {@code false} if {@code Locale} has not been found, {@code true} otherwise.
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static boolean updateLocaleFromJPOArgsMap(final Context context,
                                                     final Map argsMap)
    {
        return updateLocaleOnContext(context, getLocaleFromJPOArgsMap(argsMap));
    }
    
    
    /**
     * Update {@code Context}'s {@code Locale} from specified "request" Map
     * @param context A valid {@code Context}
     * @param requestMap A "request" Map
     * @return {@code false} if {@code Locale} has not been found, {@code true} otherwise.
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static boolean updateLocaleFromRequestMap(final Context context,
                                                     final Map requestMap)
    {
        return updateLocaleOnContext(context, getLocaleFromRequestMap(requestMap));
    }
    
    
    /**
     * Update {@code Context}'s {@code Locale} from specified JPO "packed" Map
     * @param context A valid {@code Context}
     * @param inputMap An JPO "packed" Map
     * @return {@code false} if {@code Locale} has not been found, {@code true} otherwise.
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static boolean updateLocaleFromParamList(final Context context,
                                                    final Map inputMap)
    {
        return updateLocaleOnContext(context, getLocaleFromParamList(inputMap));
    }
    
    
    /* Convenience method */
    private static boolean updateLocaleOnContext(final Context context,
                                                 final Locale locale)
    {
        try {
            // A missing locale reports false and leaves the context locale unchanged.
            if (locale == null) {
                return false;
            }
            
            context.setLocale(locale);
            
        } catch (final MatrixException me) {
            // A failure to set the locale is reported as false instead of thrown.
            return false;
        }
        
        return true;
    }
    
    
    /**
     * @return The {@code Locale} in the specified JPO "packed" Map or {@code null} if none.
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static Locale getLocaleFromJPOArgsMap(final Map argsMap)
    {
        Locale locale = null;
        
        if (argsMap != null) {
            // The request map is checked first; the param list is used only when it has no locale.
            final Map requestMap = (Map) argsMap.get("requestMap");
            locale = getLocaleFromRequestMap(requestMap);
            
            if (locale == null) {
                final Map paramList = (Map) argsMap.get("paramList");
                locale = getLocaleFromParamList(paramList);
            }
        }
        
        return locale;
    }
    
    
    /**
     * @return The {@code Locale} in the specified "request" Map or {@code null} if none.
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static Locale getLocaleFromRequestMap(final Map requestMap)
    {
        Locale locale = null;
        
        if (requestMap != null) {
            // The "localeObj" value must be a Locale, or this cast throws ClassCastException.
            locale = (Locale) requestMap.get("localeObj");
        }
        
        return locale;
    }
    
    
    /**
     * @return The {@code Locale} in the specified "parameters list" Map or {@code null} if none.
     * @see JPO.packArgs(HashMap map) Method used for map's packing
     */
    public static Locale getLocaleFromParamList(final Map paramList)
    {
        Locale locale = null;
        
        if (paramList != null) {
            locale = (Locale) paramList.get("localeObj");
        }
        
        return locale;
    }
}
