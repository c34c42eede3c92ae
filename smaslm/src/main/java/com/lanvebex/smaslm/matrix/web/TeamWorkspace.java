package com.lanvebex.smaslm.matrix.web;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.Workspace;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PropertyUtil;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.List;
import matrix.util.Pattern;
import matrix.util.StringList;

/**
 * This class provides business job operations for Team Workspace
 * 
 */

public class TeamWorkspace extends Workspace {
	// Expand for Routes/Workspace Vaults/ Sub Vaults.
	protected static Pattern EXPAND_REL_PATTERN = null;
	static {
		// Expansion follows vaulted objects, sub vaults, route scope and workspace vaults, but
		// only vaulted-object links are checked for blocked types.
		EXPAND_REL_PATTERN = new Pattern(DomainConstants.RELATIONSHIP_VAULTED_OBJECTS);
		EXPAND_REL_PATTERN.addPattern(DomainConstants.RELATIONSHIP_SUB_VAULTS);
		EXPAND_REL_PATTERN.addPattern(DomainConstants.RELATIONSHIP_ROUTE_SCOPE);
		EXPAND_REL_PATTERN.addPattern(DomainConstants.RELATIONSHIP_WORKSPACE_VAULTS);
	}
	/**
	 * Constructs a new <code>Workspace</code> JPO object.
	 */
	public TeamWorkspace() {
		super();
	}

	/**
	 * Constructs a new Workspace JPO object, sets the id on the object.
	 * 
	 * @param id
	 *            the id to use
	 * @throws Exception
	 *             if the operation fails
	 */
	public TeamWorkspace(String id) throws Exception {
		super(id);
	}

	/**
	 * Checks if a folder contains content of a blocked type.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object.
	 * @param folderId
	 *            a String containing the <code>folderId</code> (of Workspace
	 *            Vault, Sub Vault, or Route) of the containing folder.
	 * @return a <code>boolean</code> representing whether the folder holds
	 *         content of a blocked type.
	 * @throws FrameworkException
	 *             if an error occurs.
	 */
	public static boolean containsContent(Context context, String folderId) throws FrameworkException {
		// With no blocked types configured, no folder counts as holding blocked content.
		StringList listAttributeName = SimulationUtil.getPropertyList(context,"smaSimulationCentral.Delete.BlockedFolderTypes");
		int iSize = listAttributeName.size();
		if (iSize <= 0) {
			return false;
		}
		boolean checkDerivedTypes = true;
		StringList stlTypes = new StringList();
		for (int i = 0; i < iSize; i++) {
			// Each entry may be a symbolic schema name; when it does not resolve, the entry is
			// used as the type name itself.
			String sAttribute = PropertyUtil.getSchemaProperty(context, (String) listAttributeName.get(i));
			if (sAttribute == null || sAttribute.length() == 0) {
				sAttribute = (String) listAttributeName.get(i);
			}
			stlTypes.add(sAttribute);
			if (checkDerivedTypes) {
				// Derived types of each blocked type are added too, so subtypes are blocked as
				// well.
				String sReturn = MqlUtil.mqlCommand(context, "print type $1 select $2 dump $3", new String[] { sAttribute, "derivative", "|" });
				if (sReturn != null && sReturn.length() != 0) {
					StringList listDerivedTypes = FrameworkUtil.split(sReturn, "|");
					if (listDerivedTypes != null && listDerivedTypes.size() > 0) {
						stlTypes.addAll((List) listDerivedTypes);
					}
				}
			}
		}
		StringList objSelects = new StringList("type");
		DomainObject dObj = new DomainObject();
		dObj.setId(folderId);
		// Recursion level 0 expands the whole structure below the folder, so blocked content in
		// nested sub vaults is also found.
		MapList relMapList = dObj.getRelatedObjects(context, EXPAND_REL_PATTERN.getPattern(), // relationship pattern
				"*", // object pattern
				objSelects, // object selects
				null, // relationship selects
				false, // to direction
				true, // from direction
				(short) 0, // recursion level
				// where clause
				"", "", 0, null, null, null);
		Iterator it = relMapList.iterator();
		String typeName = DomainConstants.RELATIONSHIP_VAULTED_OBJECTS;
		String relName = null;
		while (it.hasNext()) {
			Map relVaultMap = (Map) it.next();
			relName = (String) relVaultMap.get("relationship");
			// A match needs both a vaulted-object relationship and a blocked type; the first match
			// stops the scan.
			if (typeName.equals(relName) && stlTypes.contains((String) relVaultMap.get("type"))) {
				return true;
			}
		}
		return false;
	}

}
