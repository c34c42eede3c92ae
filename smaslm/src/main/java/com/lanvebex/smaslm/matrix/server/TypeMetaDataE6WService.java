/*
 * Answers type metadata questions: getPolicyList collects the "name" entry of each policy map
 * mxType.getPolicies returns for the type, in that order. hasCreateAccess dumps the context's role
 * ancestors through MQL and reports true when that text contains the simulation analyst role name;
 * matching is by substring of the dumped text.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.mxType;

import java.util.HashMap;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class TypeMetaDataE6WService {
	
	public static StringList getPolicyList(Context context, String type) throws MatrixException
	{
		StringList list = new StringList();
	
		MapList polList = mxType.getPolicies(context, type, true);
		for(int i = 0; i<polList.size(); i++)
		{
			list.add((String) ((HashMap)polList.get(i)).get("name"));
		}
		
		return list;

	}
	
	public static boolean hasCreateAccess(Context context, String type) throws MatrixException
	{
		    StringBuilder cmd = new StringBuilder();
		    cmd.append("print context select $1 dump");

		    String role = MqlUtil.mqlCommand(context, cmd.toString(), new String[]{"role.ancestor"});

		    if (role.contains(SimulationConstants.ROLE_SIMULATION_ANALYST))
		    {
		        return true;
		    }

		    return false;
	}

}
