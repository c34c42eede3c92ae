/*
 * Answers whether one object, or any object in a comma-separated id list, is a workspace vault or
 * folder container. The single-object overload matches the exact type only, while the list
 * overload also accepts subtypes of the two simulation folder types.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkUtil;

import matrix.db.Context;

public class WorkSpaceVaultUtil {
	public static boolean isWorkSpaceVault(Context context, DomainObject obj) throws Exception
	{

		// The type name is resolved from the schema property on each call, and the check below is
		// an exact string match, so subtypes return false.
		String SIM_TYPE_PROJECT_VAULT = SimulationUtil.getSchemaProperty(
				context, "type_ProjectVault");

		if (FrameworkUtil.getType(context, obj).equals(SIM_TYPE_PROJECT_VAULT)) {
			return true;
		}
		
		return false;
	}
	

	public static boolean isWorkSpaceVault(Context context, String objectIds) throws Exception {
		if (objectIds == null || objectIds.length() == 0)
		{
			return false;
		}
		//  check to see if the object id may have a comma on the end
		int idx = objectIds.lastIndexOf(",");
		// Example: "id1,id2," has its last comma at 7 and length 8, so it becomes "id1,id2".
		if (objectIds.length() == idx + 1)
		{
			// the last coma is on the end
			objectIds = objectIds.substring(0, idx);
		}
		
		String[] objectIdArray = objectIds.split(",");
		DomainObject dObj = null;
		String oId = "";
		for (int i = 0; i < objectIdArray.length; i++) {
			oId = objectIdArray[i]; 
			dObj = new DomainObject(oId);
			// Ids of objects that do not exist are skipped, and the loop returns on the first
			// match.
			if (dObj.exists(context))
			{
				DomainObject wrkSpaceVault = DomainObject.newInstance(context, oId);
				String strTypeOfProjSpaceObj = FrameworkUtil.getType(context, wrkSpaceVault);
				if (strTypeOfProjSpaceObj.equals(SimulationConstants.TYPE_WORKSPACE_VAULT) || wrkSpaceVault.isKindOf(context, SimulationConstants.TYPE_SIMULATION_FOLDER) || wrkSpaceVault.isKindOf(context, SimulationConstants.TYPE_SIMULATION_FOLDERS))
					return true;
			}
		}
		return false;
	}
}
