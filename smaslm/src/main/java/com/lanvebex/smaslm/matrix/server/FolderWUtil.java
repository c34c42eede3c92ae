/*
 * Server helpers for simulation folders. createSimulationFolder hands folder creation to the
 * createFolder method of the jpo.simulation.SimulationUI program object and answers with a JSON
 * string holding the new folder's physical id. deleteSimulationFolders walks a JSON array of
 * folder ids and deletes each folder that passes SimulationContentUtil's argument, access and lock
 * checks, leaving the others in place without reporting them.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;

import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class FolderWUtil implements SimulationConstants {
	
	public static String createSimulationFolder(Context context, Map folderCreationData) throws Exception{
		String folderId = "";
		StringList folderIds = new StringList();
		try {
			String parentUuid = (String) folderCreationData.get("parentId");
			String folderTitle = (String) folderCreationData.get("folderTitle");
			String description = (String) folderCreationData.get("description");
			// The program object receives parent id, title and description as a String array in
			// that order and returns a StringList. Only its first element is used, as the new
			// folder's object id.
			folderIds = (StringList) JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder",  new String[] {parentUuid,folderTitle,description} , StringList.class);
			folderId = (String)folderIds.firstElement();
			DomainObject folder = new DomainObject(folderId);
	        // The object id is translated to the physicalid before it is returned, so callers get
	        // the physical id in the folderId key, not the object id.
	        String physicalid = folder.getInfo(context, "physicalid");
	        JSONObject returnObject = new JSONObject();
	        returnObject.put("folderId",physicalid);
	        return returnObject.toString();
			
		} catch(Exception e) {
			throw e;
		}

	}
	
	public static String deleteSimulationFolders(Context context, JSONArray jFoldersToDelete) throws Exception {
		String[] folders;
		String[] sRowIds = new String[1];
		int numberOfFolder = jFoldersToDelete.length();
		folders = new String[numberOfFolder];
		String relToCheck= SimulationUtil.getSchemaProperty(context, "relationship_SimulationSubFolder");
		try {
			// All ids are copied into the String array first. A MatrixException while reading the
			// JSON is rethrown as a plain Exception carrying only its message, before any folder
			// is touched.
			for (int i=0 ; i< numberOfFolder ; i++) {
				folders[i] = (String)jFoldersToDelete.get(i);
			}
		} catch (MatrixException e1) {
			throw new Exception(e1.getMessage());
		}
		FrameworkException errorMsg = null;
		for (String oid : folders) {
			// Null and empty ids are skipped. For each other id, the row id of its
			// SimulationSubFolder relationship is looked up and passed through the three checks in
			// order. Because && short-circuits, each check runs only if the earlier ones passed.
			if (null != oid && !"".equals(oid)) {
				sRowIds[0] = SimulationContentUtil.getSRowId(context, oid, relToCheck);
				if ( SimulationContentUtil.argumentsAreGood(context, sRowIds, "remove", errorMsg) 
			             && SimulationContentUtil.hasAccess(context, sRowIds, "remove", errorMsg) 
			             && SimulationContentUtil.isNotLocked(context, sRowIds, "remove", errorMsg)) {
					SimulationContentUtil.validateAndDelete(context, oid);
				}
			}
		}
		// Always returns the empty string, so the caller learns nothing about which folders were
		// actually deleted.
		return "";
	}
}
