/*
 * Marks one object up to date by invoking the JPO method setObjectUpToDate, passing the object id
 * as its only argument.
 */
package com.lanvebex.smaslm.matrix.web;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;

public class ImpactUtil
{
    public static void setObjectUpToDate(Context context, String objectId) throws MatrixException
    {
        JPO.invoke(context, "jpo.simulation.ImpactUtil", null, "setObjectUpToDate", new String[] { objectId });
    }
}
