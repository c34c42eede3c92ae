package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Static helpers that turn PLM query results into the JSON tree nodes, each with an info object
 * and optional children.
 */
public abstract class WUtil implements SimulationConstants
{
	/**
	 * Gets a standard list of selectables to be applied to a PLM object.
	 * The following are included: type, name, physicalId, title, description
	 * originated, modified (time), locked, revision and level.
	 * 
	 * @return a list of selectables.
	 */
	static StringList getStandardBusSelectList() 
	{
		// The select keys here must match the keys read in insertPLMInfoJSONObject, or those
		// values come back null.
		StringList busSelects = StringList.create(new String[] 
		{
			"type", "name", "physicalid", SELECT_ATTRIBUTE_TITLE, "description",
			"originated", "modified", "locked", "revision", "level"
		});
		return busSelects;
	}

	/**
	 * Inserts a JSONObject representing an object on the PLM containing 
	 * information from a map containing the following keys: type, name,
	 * physicalId, title, VPM name, description, originated, modified, locked and
	 * name[connection].
	 * <p>
	 * The following key-value pairs are written on the object containg the information: 
	 * <ul>
	 *   <li> type
	 *   <li> objId
	 *   <li> objDispName
	 *   <li> objDesc
	 *   <li> objOrigMillis
	 *   <li> objModifiedMillis
	 *   <li> objLocked
	 *   <li> isReferenced
	 * </ul>
	 * Note: the title is taken as objDispName; if it is empty the VPM name is used, then the name.
	 *  
	 * @param object a JSONObject storing PLM object information.
	 * @param renderInfo a map containing information about a PLM object.
	 * @throws MatrixException
	 */
	static void insertPLMInfoJSONObject(JSONObject object, Map renderInfo) throws MatrixException
	{
		JSONObject objectInfo = new JSONObject();
		object.put("info", objectInfo);
		
		String type = (String)renderInfo.get("type");
		String name = (String)renderInfo.get("name");
		String pid = (String)renderInfo.get("physicalid");
		String title = (String)renderInfo.get(SELECT_ATTRIBUTE_TITLE);
		String vpmname = (String)renderInfo.get(SELECT_ATTRIBUTE_VPM_NAME);
		String description = (String)renderInfo.get("description");
		String originated = (String)renderInfo.get("originated");
		String modified = (String)renderInfo.get("modified");
		String locked = (String)renderInfo.get("locked");
		// Display name falls back from title to VPM name to name, treating both null and empty as
		// missing.
		String displayName = title;
		// Dates are sent as epoch milliseconds in string form.
		long objOriginatedMillis = DateUtil.getMillis(originated);
		String objOrigMillisStr = "" + objOriginatedMillis;
		long objModifiedMillis = DateUtil.getMillis(modified);
		String objModifiedMillisStr = "" + objModifiedMillis;
		
		boolean isCASObject = false;
		String caseConnectionName = (String) renderInfo.get("name[connection]");
		// Constant-first equals keeps this false when the connection name is absent.
		if (RELATIONSHIP_SIMULATION_CONTENT_REFERENCED.equals(caseConnectionName))
			isCASObject = true;
		
		if (displayName == null || displayName.equals(""))
			displayName = vpmname;
		
		if (displayName == null || displayName.equals(""))
			displayName = name;
		
		objectInfo.put("type", type);
		objectInfo.put("objId", pid);
		objectInfo.put("objDispName", displayName);
		objectInfo.put("objDesc", description);
		objectInfo.put("objOrigMillis", objOrigMillisStr);
		objectInfo.put("objModifiedMillis", objModifiedMillisStr);
		objectInfo.put("objLocked", locked);
		// isReferenced is only written when true; consumers must treat its absence as false.
		if (isCASObject)
			objectInfo.put("isReferenced", isCASObject);
	}
	
	/**
	 * Retrieves a JSONArray representation of a dataset's files.
	 * 
	 * @param files a hash map of file names and version history.
	 * @return the JSONArray representation of the files, or null if there are none.
	 * @throws MatrixException
	 */
	static JSONArray getFilesJSONArray(HashMap<String,MapList> files) throws MatrixException
	{
		// Returns null, not an empty array, when there are no files, so callers must check for
		// null.
		JSONArray jFiles = null;
		if (!files.isEmpty()) 
		{
			jFiles = new JSONArray();
			for (String fileName : files.keySet()) 
			{
				JSONObject jFile = new JSONObject();
				jFiles.put(jFile);
				JSONObject jFileInfo = new JSONObject();
				jFile.put("info", jFileInfo);
				JSONArray jFileVersions = new JSONArray();
				jFile.put("children", jFileVersions);
				
				jFileInfo.put("type", "File");
				jFileInfo.put("fileName", fileName);
				
				// Each file key maps to its list of version maps; every version becomes one child
				// under the file node.
				for (Iterator<Map> iterator = files.get(fileName).iterator(); iterator.hasNext();) 
				{
					JSONObject jFileVer = new JSONObject();
					jFileVersions.put(jFileVer);
					JSONObject jFileVerInfo = new JSONObject();
					jFileVer.put("info", jFileVerInfo);
					
					Map<String,String> fileVer = (Map<String,String>) iterator.next();
					/* File Version */
					String fileVersion = fileVer
							.get("fileVersion");
					/* File Container Document Id */
					String containerDocId = fileVer
							.get("fileContainerDocId");
					/* File Name */
					String fileVerName = fileVer
							.get("fileName");
					/* File Container Document Originated Time */
					String containerFileOriginated = fileVer
							.get("fileContainerDocOriginated");
					/* File Modified Time */
					String fileModified = fileVer
							.get("fileModified");
					/* File Size */
					String fileSize = fileVer
							.get("fileSize");
					/* File Container Locked */
					String containerFileLocked = fileVer
							.get("fileContainerLocked");
					/* File ID */
					String fileId = fileVer
							.get("fileId");
					/* File Format */
					String fileFormat = fileVer
							.get("fileFormat");
					/* File checkin comments */
					String comment = fileVer
							.get("fileCheckinReason");
					// Both times are changed to millisecond strings in place before being stored
					// on the version node.
					containerFileOriginated = ""
							+ DateUtil.getMillis(containerFileOriginated);
					fileModified = ""
							+ DateUtil.getMillis(fileModified);

					/* Add File */
					if (Boolean.parseBoolean(fileVer.get("isLatestVer"))) {
						jFileInfo.put("fileLatestVer", fileVersion);
						// The uncommitted flag is read only for the latest version and is written
						// only when true.
						if (Boolean.parseBoolean(fileVer.get("isLtstVerUncommitted"))) {
							jFileInfo.put("isFileLtstVerUncommitted", WUtil.TRUE);
						}
					}
					jFileVerInfo.put("type", "File Version");
					jFileVerInfo.put("fileVersion", fileVersion);
					jFileVerInfo.put("fileContainerDocId", containerDocId);
					jFileVerInfo.put("fileName", fileVerName);
					jFileVerInfo.put("fileContainerDocOrigMillis",
							containerFileOriginated);
					jFileVerInfo.put("fileModifiedMillis", fileModified);
					jFileVerInfo.put("fileSize", fileSize);
					jFileVerInfo.put("fileContainerDocLocked", containerFileLocked);
					jFileVerInfo.put("fileId", fileId);
					jFileVerInfo.put("fileFormat", fileFormat);
					jFileVerInfo.put("fileCheckinReason", comment);
				}
			}
		}
		return jFiles;
	}
}
