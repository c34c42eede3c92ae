package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.i3dx.lwc.util.AutoNamingServices;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ResourceBundle;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * An util for various SIMULIA Apps or client UI initialisations needs
 */
public class InitialisationUtil
{
    /**
     * <pre>
     * get various default datas
     * user name
     * display name
     * current role
     * all roles
     * licenses
     * EED url <p/>
     * 
     * Return all those datas in a JSONObject {
     *   "user name":"..",
     *   "display name":"..",
     *   "current role":"..",
     *   "all roles":[..]
     *   "licenses":[..]
     *   "EED url":".."
     * }
     * </pre>
     */
    public static JSONObject getInitialisationData(final Context context)
    throws MatrixException
    {
        final JSONObject myJSONobj = new JSONObject();
        // get current user name
        myJSONobj.put("user name", context.getUser());
        // get current role
        myJSONobj.put("current role", context.getRole());
        
        final JSONArray newLicensesArray = new JSONArray();
        final JSONArray newAssignmentArray = new JSONArray();
        
        // The $n placeholders pass the user name and select keys as arguments rather than joining
        // them into the command.
        final String cmd = "print person $1 select $2 $3 $4";
        final String[] keys = new String[4];
        keys[0] = context.getUser();
        keys[1] = "fullname";
        keys[2] = "assignment";
        keys[3] = "product";
        
        final String result = MqlUtil.mqlCommand(context, cmd, keys);
        // Each output line is "key = value"; the fixed substring offsets below skip that key
        // prefix.
        final String[] LicensesArray = result.split("\n");
        for (int i = 0; i < LicensesArray.length; i++) {
            if (LicensesArray[i].contains("fullname")) {
                // Offset 10 drops "fullname =", so "fullname = Ann Lee" gives "Ann Lee".
                myJSONobj.put("display name", LicensesArray[i].trim().substring(10).trim());
            }
            // Product is checked before assignment so a line with both words is counted only as a
            // license.
            if (LicensesArray[i].contains("product")) {
                // Offset 9 drops "product =", and offset 12 below drops "assignment =".
                newLicensesArray.put(LicensesArray[i].trim().substring(9).trim());
            } else if (LicensesArray[i].contains("assignment")) {
                newAssignmentArray.put(LicensesArray[i].trim().substring(12).trim());
            }
        }
        myJSONobj.put("licenses", newLicensesArray);
        myJSONobj.put("all roles", newAssignmentArray);
        
        // Throws MissingResourceException if the bundle or key is absent, so no partial object is
        // returned.
        final String eedUrl = ResourceBundle.getBundle("SMAExeConfiguration").getString("smaexe.eed.url");
        myJSONobj.put("EED url", eedUrl);
        
        return myJSONobj;
    }
    
    
    /**
     * returns the given size of reserved id for pointed object type
     */
    public static JSONObject getAutoNumberingRange(final Context context,
                                                   final String objectType,
                                                   final int nbRequested)
    throws MatrixException
    {
        // Reserves nbRequested ids; each is stored under "index0", "index1", ... in the returned
        // order.
        final int[] idsTabRetour = AutoNamingServices.getIds(context,
                                                             objectType,
                                                             null,
                                                             null,
                                                             null,
                                                             nbRequested);
        final JSONObject myJSONobj = new JSONObject();
        int iter = 0;
        for (final int i : idsTabRetour) {
            myJSONobj.put("index" + iter++, i);
        }
        return myJSONobj;
    }
}
