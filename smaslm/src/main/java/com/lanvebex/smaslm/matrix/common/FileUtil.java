package com.lanvebex.smaslm.matrix.common;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.server.SlmUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.CacheUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Utility functions for dealing with file.
 */
public class FileUtil implements SimulationConstants {

	private static final int NUM_FILE_PARTS = 3;
	private static final char FILE_ID_SEPARATOR = '~';
	
	private static final int OBJECT_ID_IND = 0;
	private static final int FILE_NAME_IND = 1;
	private static final int FILE_FORMAT_IND = 2;
	
	private static final String LOCKED_FILE_SCRUB_START_STRING = "showNonModalDialog(\"../components/emxCommonDocumentPreCheckin.jsp?";
	private static final String LOCKED_FILE_SCRUB_END_STRING = ")";
	
	/**
	 * Any string containing '~' counts as a file id, so the check does not validate the number of
	 * parts.
	 */
	public static boolean isFileId(String fileId) {
		return fileId != null && fileId.indexOf(FILE_ID_SEPARATOR) != -1;
	}
	
	public static String getObjectIdFromFileId(Context context, String fileId) {
		return getFilePartFromId(context, fileId, OBJECT_ID_IND);
	}
	
	public static String getFileNameFromFileId(Context context, String fileId) {
		return getFilePartFromId(context, fileId, FILE_NAME_IND);
	}
	
	public static String getFileFormatFromFileId(Context context, String fileId) {
		return getFilePartFromId(context, fileId, FILE_FORMAT_IND);
	}
	
	/**
	 * Utility for getting the requested part from the input file id.
	 * @param context - Current context.
	 * @param fileId - String file id (e.g., <objectId>~<fileName>~<fileFormat>).
	 * @param ind - int for desired part from file id.
	 * @return - String part of file id.
	 */
	private static String getFilePartFromId(Context context, String fileId, int ind) {
		return getFilePartsFromId(context, fileId)[ind];
	}


	/**
	 * Get the parts of input file id.  Will return an array sized appropriately,
	 * though not all position values may be filled.
	 * @param context - Current context.
	 * @param fileId - String file id (e.g., <objectId>~<fileName>~<fileFormat>).
	 * @return - String array of file id parts.
	 */
	private static String[] getFilePartsFromId(Context context, String fileId) {
		// This result array is always a fresh copy, so callers never share the cached array. When
		// fileId is null or the cache access fails, every slot stays null.
		String[] fileParts = new String[NUM_FILE_PARTS];
		try {
			// The cache keeps only the last parsed file id and its parts. A repeated id skips
			// re-splitting, and a different id overwrites both cache entries.
			String[] cachedFileParts = (String []) CacheUtil.getCacheObject(context, "SMA_m_fileParts");
			if (cachedFileParts == null) {
				// Not yet initialized.
				cachedFileParts = new String[NUM_FILE_PARTS];
			}
			if (fileId != null) {
				// synchronized on the cached file parts.
				synchronized (cachedFileParts) {
					try {
						// Has this file id already been parsed.
						String cachedFileId = CacheUtil.getCacheString(context, "SMA_m_fileId");
						if(!fileId.equals(cachedFileId)) {
							// Cache is not up to date; update it.
							String[] tempFileParts = fileId.split(Character.toString(FILE_ID_SEPARATOR));
							// String.split drops trailing empty strings, so "123~name~" yields
							// only two parts and leaves the format null. The '~' separator has no
							// special meaning in a regular expression, so splitting on it splits
							// on the literal character.
							if(tempFileParts.length > NUM_FILE_PARTS) {
								// Account for file names that contain the delimiter.
								cachedFileParts[OBJECT_ID_IND] = tempFileParts[OBJECT_ID_IND];
								// Rejoin the middle parts into the file name.
								cachedFileParts[FILE_NAME_IND] = tempFileParts[FILE_NAME_IND];
								// This rejoins every middle part with '~', so only the first part
								// is the object id and only the last is the format. For example,
								// "123~a~b.txt~fmt" splits into 4 parts and gives id "123", name
								// "a~b.txt" and format "fmt".
								for(int i = FILE_NAME_IND + 1; i < tempFileParts.length - 1; i++) {
									cachedFileParts[FILE_NAME_IND] += FILE_ID_SEPARATOR + tempFileParts[i];
								}
								cachedFileParts[FILE_FORMAT_IND] = tempFileParts[tempFileParts.length - 1];
							}
							else {
								int len = Math.min(NUM_FILE_PARTS, tempFileParts.length);
								System.arraycopy(tempFileParts, 0, cachedFileParts, 0, len);
								// Mark blank all spots after those used.
								for(int i = len; i < NUM_FILE_PARTS; i++) {
									// Leftover parts from the previously cached id are cleared so
									// they do not leak into a shorter id.
									cachedFileParts[i] = null;
								}
							
							}
							// Update cached file id.
							CacheUtil.setCacheObject(context, "SMA_m_fileId", fileId);
						}
					
						System.arraycopy(cachedFileParts, 0, fileParts, 0, NUM_FILE_PARTS);
					
						CacheUtil.setCacheObject(context, "SMA_m_fileParts", cachedFileParts);
					} catch (Exception e) {
						// Failures are only printed, so the caller receives whatever was copied so
						// far, which may be all nulls.
						e.printStackTrace();
					}
				}
				
			}
		} catch (FrameworkException fe) {
			fe.printStackTrace();
		}
		
		return fileParts;
	}
	

	/**
	 * Method to put file parts together to build file id.
	 * @param idSB - StringBuilder reused for generating id.
	 * @param objId - String id of the document containing the file.
	 * @param fileName - String name of file in the document.
	 * @param fileFormat - String format of file.
	 * @return - String file id.
	 */
	public static String buildFileId(StringBuilder idSB, String objId, String fileName, String fileFormat) {
		// The builder is cleared first so one instance can be reused across calls. Null parts are
		// appended as the text "null".
		return idSB.delete(0, idSB.length()).append(objId).append(FILE_ID_SEPARATOR).
				append(fileName).append(FILE_ID_SEPARATOR).append(fileFormat).toString();
	}

	
	/**
	 * Method to build a file id from the file information in the given map.
	 * @param idSB - StringBuilder used for building file id.
	 * @param info - Map with file info.
	 * @return - File id.
	 */
	private static String buildFileId(StringBuilder idSB, Map info) {
		return buildFileId(idSB, (String) info.get("id"), (String) info.get("format.file.name"), 
								(String) info.get("format.file.format"));
	}

	
	/**
	 * Generate a packed argument array from the provided map arguments
	 * @param argsMap - Map of non-packed arguments.
	 * @param objInfo - Map of the object information to add to the arguments.
	 * @return - String[] of packed arguments.
	 * @throws Exception - Possible exception from argument cloning.
	 */
	@SuppressWarnings("unchecked")
	private static String[] getPackedArgsForObject(Map argsMap, Map objInfo) throws Exception {
		// clone the main hashmap
		Map uiArgs = cloneMap(argsMap);
		if(uiArgs == null) {
			uiArgs = new HashMap();
		}
		// These keys are put after the clone, so they replace any "objectId" or "objectList"
		// already present in argsMap.
		uiArgs.put("objectId", objInfo.get("id"));
		MapList objList = new MapList(1);
		objList.add(objInfo);
		uiArgs.put("objectList", objList);

		return JPO.packArgs(uiArgs);
	}
	
	@SuppressWarnings("unchecked")
	private static Map cloneMap(Map origMap)
	{
		if (origMap == null)
		  return null;
		// Create a map of the same type as the one passed in.
		Map newMap = null;
		try {
		  // This tries to create the same map class through its no-argument constructor and falls
		  // back to a LinkedHashMap. Keys and values are shared with the original, not copied.
		  newMap = (Map) origMap.getClass().newInstance();
		} catch (Exception e) {
		  // If any problems occurs, default to a linked hashmap.
		  newMap = new LinkedHashMap(origMap.size());
		}
		// NOTE - Do a shallow copy of the map
		for (Object key : origMap.entrySet()) {
			Map.Entry pairs = (Map.Entry)key;
		    newMap.put(pairs.getKey(), pairs.getValue());
		}
		return newMap;
	}
	
	private static Vector emxCommonFileUI_getFileActions(Context context, String[] fileUIArgs) throws Throwable {
		Object tempObj = JPO.invoke(context, "emxCommonFileUI", null, "getFileActions", fileUIArgs, Vector.class);
		return getHTMLEncodedVersionedFileActions((Vector) tempObj);
	}
	
	private static Vector getHTMLEncodedVersionedFileActions(Vector fileActions) {
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < fileActions.size(); i++) {
			sb.delete(0,  sb.length()).append(fileActions.get(i));
			// Only the first occurrence of the pre-checkin dialog call in each action is
			// HTML-encoded. Only the text up to the first ')' after it is covered, so arguments
			// that themselves contain ')' are encoded only in part.
			int scriptNeedingHTMLEncodeStart = sb.indexOf(LOCKED_FILE_SCRUB_START_STRING);
			if(scriptNeedingHTMLEncodeStart != -1){
				int scriptStart = scriptNeedingHTMLEncodeStart + LOCKED_FILE_SCRUB_START_STRING.length();
				int scriptEnd = sb.indexOf(LOCKED_FILE_SCRUB_END_STRING, scriptStart);
				if(scriptEnd != -1) {
					String unEncodedScript = sb.substring(scriptStart, scriptEnd);
					String encodedScript = StringUtil.htmlEncode(unEncodedScript);
					sb.replace(scriptStart, scriptEnd, encodedScript);
					// The vector passed in is updated in place and also returned.
					fileActions.set(i, sb.toString());
				}
			}
		}
		return fileActions;
	}

	public static Object getColumnActions(Context context, Map paramMap, Map fileInfo) throws Throwable {
		String fileContainerDocId = (String) fileInfo.get("id");
		String[] fileUIArgs = getPackedArgsForObject(paramMap, fileInfo);
		Vector actions = null;
	
		if (SlmUtil.isVersionedObject(context, fileContainerDocId)) {
			actions = emxCommonFileUI_getFileActions(context, fileUIArgs);
		}
		else {
			actions = emxCommonFileUI_getNonVersionedFileActions(context, fileUIArgs);
		}
		if(actions == null) {
			return null;
		}
		// A single action is returned unwrapped as the element itself. Otherwise the whole Vector
		// is returned.
		if(actions.size() == 1) {
			return actions.get(0);
		}
		return actions;
	}
	
	/**
	 * Generate a MapList of file info for the files connected to the request object.
	 * @param context - matrix.db.Context of session initiating request.
	 * @param objectId - String ID of the object to get file info for.
	 * @return - MapList of file info from JPO call.
	 * @throws Throwable - possible exceptions from JPO calls.
	 */
	public static MapList getFilesForUI(Context context, String objectId) throws Throwable {
		String type = (String) new DomainObject(objectId).getInfo(context, "type");
		return getFilesForUI(context, objectId, type);
	}

	/**
	 * Generate a MapList of file info for the files connected to the request object.
	 * @param context - matrix.db.Context of session initiating request.
	 * @param objectId - String ID of the object to get file info for.
	 * @param type - String type of the object.
	 * @return - MapList of file info from JPO call; null for other types.
	 * @throws Throwable - possible exceptions from JPO calls.
	 */
	public static MapList getFilesForUI(Context context, String objectId, String type) throws Throwable {
		MapList filesMapList = null;
		// Types other than the two simulation document types return null.
		boolean isVersioned = type.equals(TYPE_SIMULATION_DOC_VERSIONED);
		boolean isNonVersioned = type.equals(TYPE_SIMULATION_DOC_NON_VERSIONED);

		if (isVersioned) {
			filesMapList = getVersionedDocFilesForUI(context, objectId);
		} else if (isNonVersioned) {
			filesMapList = getNonVersionedDocFilesForUI(context, objectId);
		}
		return filesMapList;
	}
	
	/**
	 * Get the map list of file information for the containers files, with file ids formed for each file.
	 * @param context - Class context.
	 * @param objId - Simulation document ID.
	 * @return - Map list of file information.
	 * @throws Throwable - Possible exceptions in JPO call.
	 */
	@SuppressWarnings("unchecked")
	public static MapList getVersionedFilesWithIdsForUI(Context context, String objId) throws Throwable {
		MapList fileMapList = getVersionedDocFilesForUI(context, objId);
		
		// Get file ids.
		StringBuilder fileIdBuilder = new StringBuilder();
		for(Iterator iterator = fileMapList.iterator(); iterator.hasNext();) {
			Map fileInfoMap = (Map) iterator.next();
			// The file id is built from the original "id" value before that key is overwritten
			// with the file id.
			String fileId = buildFileId(fileIdBuilder, fileInfoMap);
			fileInfoMap.put("id", fileId);
		}

		return fileMapList;
	}

	public static MapList getVersionedDocFilesForUI(Context context, String objectId) throws Throwable {
		HashMap argumentMap = new HashMap();
		argumentMap.put("objectId", objectId);
		return (MapList) JPO.invoke(context, "emxCommonFileUI", null, "getFiles", JPO.packArgs(argumentMap),
					MapList.class);
	}	

	public static HashMap<String, MapList > getVersionedDocFileVersions(Context context, String containerId) throws Exception {
		return getRequestedFileVersionInfo(context, containerId, null, null);
	}
	
	/**
	 * Get the file version information for the files in the container with the given physical id.  If the title
	 * and version refer to a specific file, only the information for the container revision that includes the
	 * specific file will be returned.
	 * @param context - matrix.db.Context of session requesting information.
	 * @param containerId - String ID of the container business object to get file versions for.
	 * @param title - String title of file to get; if null, information for all files will be returned.
	 * @param version - String revision of the container to get file version information for; may be null to get all versions.
	 * @return - HashMap keyed by file title with each value being a MapList of version information.
	 * @throws Exception - if an unexpected exception occurs.
	 */
	@SuppressWarnings("unchecked")
	private static HashMap<String, MapList > getRequestedFileVersionInfo(Context context, String containerId, String title, String version)
				throws Exception {
		// Get the file information of the container.
		HashMap fileVersionsMap = new HashMap();
		StringList selectListFileInfo = StringList.create(new String[] { "format.file.name", "format.file.modified",
				"format.file.fileid", "format.file.size", "format.file.format" });
		
		BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) BusinessObject.getSelectBusinessObjectData(context,
				new String[]{containerId}, selectListFileInfo, false).get(0);
		
		StringList fileNames = busWithSelect.getSelectDataList("format.file.name");
		StringList fileModifiedList = busWithSelect.getSelectDataList("format.file.modified");
		StringList fileIdList = busWithSelect.getSelectDataList("format.file.fileid");
		StringList fileSizeList = busWithSelect.getSelectDataList("format.file.size");
		StringList fileFormatList = busWithSelect.getSelectDataList("format.file.format");

		// For a non-committed new file was added to BO, the Business Object selectdatalist has some weird info that we need to remove
		refineFilePropertyList(fileNames);
		
		// Construct hashMap with file-name-as-key
		HashMap fileInfoHashMap = new HashMap();
		for(Iterator iter = fileNames.iterator(); iter.hasNext(); ) {
			String fileName = (String) iter.next();
			// indexOf returns the first match, so duplicate file names all read the attributes at
			// the first position. They also collapse into a single map entry.
			int index = fileNames.indexOf(fileName);
			String fileModified = (String) fileModifiedList.get(index);
			String fileId = (String) fileIdList.get(index);
			String fileSize = (String) fileSizeList.get(index);
			String fileFormat = (String) fileFormatList.get(index);
			HashMap fileInfo = new HashMap();
			fileInfo.put("format.file.modified", fileModified);
			fileInfo.put("format.file.fileid", fileId);
			fileInfo.put("format.file.size", fileSize);
			fileInfo.put("format.file.format", fileFormat);
			fileInfoHashMap.put(fileName, fileInfo);
		}
		
		// New select list for getting versions for the container.
		StringList busSelects = StringList.create(new String[] { "physicalid", SELECT_ATTRIBUTE_TITLE, 
				"revision" });
		StringList revSelects = StringList.create(new String[] { "revision", "physicalid", 
				SELECT_ATTRIBUTE_TITLE, "format.file.format", "format.file.size", SELECT_ATTRIBUTE_CHECKIN_REASON, 
				"originated", "description", "locked",
				"format.file.modified", "format.file.fileid" });
		
		// Get the latest versions related to the container.
		DomainObject baseRevDO = new DomainObject(containerId);
		MapList docRelObjsList = baseRevDO.getRelatedObjects(context, RELATIONSHIP_LATEST_VERSION, TYPE_DOCUMENTS, 
				busSelects, null, false, true, (short) 0, "", "", 0);
		Iterator iter = docRelObjsList.iterator();
		while(iter.hasNext() == true) {
			// Retrieve the latest version data;used for info not available from the version list.
			Map docLatestVerInfo = (Map) iter.next();
			String latestDocId = (String) docLatestVerInfo.get("physicalid");
			String latestDocTitle = (String) docLatestVerInfo.get(SELECT_ATTRIBUTE_TITLE);
			// When a title is given, every related document with a different title is skipped. The
			// result then holds at most that one title key.
			if (title != null && !title.equals(latestDocTitle)) {
				// Only the file with the requested title is wanted.
				continue;
			}
			String latestVersion = (String) docLatestVerInfo.get("revision");
			
			// Is asking for the latest version?
			int isLatest = 0;
			if(version != null) {
				if(version.equals("latest")) {
					// This reassigns the parameter itself, so later documents in the loop compare
					// against the revision of the first document that got here, not against
					// "latest".
					version = latestVersion;
				}
				if(version.equals(latestVersion)) {
					isLatest = 1;
				}
			}
			
			// Retrieve version list info for the container.
			LinkedHashMap containerVersionsInfo;
			if(version == null) {
				containerVersionsInfo = SlmUtil.getAllRevisionsInfo(context, revSelects, latestDocId);
			}
			else {
				String versionDocId;
				// For the latest revision, the physical id already in hand is used. Other
				// revisions are looked up by type, name and revision.
				if (isLatest == 1) {
					versionDocId = latestDocId;
				}
				else {
					Map latestDocTypeName = new DomainObject(latestDocId).getInfo(context,
							StringList.create(new String[] { "type", "name" }));
					versionDocId = SlmUtil.getObjectId(context, 
							(String) latestDocTypeName.get("type"), 
							(String) latestDocTypeName.get("name"), 
							version);
				}
				containerVersionsInfo = new LinkedHashMap();
				containerVersionsInfo.put(version, SlmUtil.getObjectInfo(context, revSelects, versionDocId));
			}
			
			// Create list with version information for the container.
			MapList verMapList = null;
			HashMap latestDocFileInfo = (HashMap) fileInfoHashMap.get(latestDocTitle);
			String fileModified = null;
			String fileId = null;
			String fileSize = null;
			String fileFormat = null;
			boolean hasUncommitedLatestVer = false;
			if (latestDocFileInfo != null) {
				fileModified = (String) latestDocFileInfo.get("format.file.modified");
				fileId = (String) latestDocFileInfo.get("format.file.fileid");
				fileSize = (String) latestDocFileInfo.get("format.file.size");
				fileFormat = (String) latestDocFileInfo.get("format.file.format");
			} 
			else
			{
				// When the container has no file whose name matches the title, the latest version
				// is treated as uncommitted. Its file fields are then set to null.
				hasUncommitedLatestVer = true;
			}
			
			verMapList = new MapList();
			Set containerVersions = containerVersionsInfo.keySet();
			for(Iterator verIter = containerVersions.iterator(); verIter.hasNext();) {
				String containerVer = (String) verIter.next();
				
				HashMap containerVerInfo = (HashMap) containerVersionsInfo.get(containerVer);
				// This put must come before refineVerFileInfoMap, which removes "revision" and
				// renames it to "fileVersion".
				containerVerInfo.put("revision", containerVer);
				// Only the latest revision row has its file fields replaced by the container's
				// current file data. Rows for older revisions keep the values selected from their
				// own revision object.
				if (latestVersion.equals(containerVer))
				{
					containerVerInfo.put("format.file.modified", fileModified);
					containerVerInfo.put("format.file.fileid", fileId);
					containerVerInfo.put("format.file.size", fileSize);
					containerVerInfo.put("format.file.format", fileFormat );	
					containerVerInfo.put("isLatestVer", TRUE);
					if (hasUncommitedLatestVer == true)
						containerVerInfo.put("isLtstVerUncommitted", TRUE);
				}
				
				// Put info needed not listed in version info.
				containerVerInfo.put("fileContainerDocLRevId", latestDocId);

				// Rename the selected fields to the file info keys.
				refineVerFileInfoMap(context, containerVerInfo);
				
				verMapList.add(containerVerInfo);
			}
			
			fileVersionsMap.put(latestDocTitle, verMapList);
		}
		
		return fileVersionsMap;
	}

	// For a non-committed new file was added to BO, the Business Object selectdatalist has some weird info that we need to remove
	public static void refineFilePropertyList(StringList fileNames)
	{
		// The select returns a single empty name when there are no files. Removing it makes the
		// loops over the names run zero times.
		if(fileNames.size() == 1 && ((String) fileNames.get(0)).isEmpty()) {
			fileNames.remove(0);
		}
	}

	/**
	 * Replace the selected field keys in the map with the file info keys.
	 * @param context - Current context.
	 * @param refineInfo - HashMap of version info to update in place.
	 */
	private static void refineVerFileInfoMap(Context context, HashMap<String, String> refineInfo) throws Exception {
		String version = refineInfo.remove("revision");
		String containerId = refineInfo.remove("physicalid");
		String fileName = refineInfo.remove(SELECT_ATTRIBUTE_TITLE);
		String fileFormat = refineInfo.remove("format.file.format");
		String fileSize = refineInfo.remove("format.file.size");
		String checkinReason = refineInfo.remove(SELECT_ATTRIBUTE_CHECKIN_REASON);
		String originator = refineInfo.remove("originated");
		String description = refineInfo.remove("description");
		String isLocked = refineInfo.remove("locked");
		String fileModified = refineInfo.remove("format.file.modified");
		String fileId = refineInfo.remove("format.file.fileid");
		
		refineInfo.put("fileVersion", version);
		refineInfo.put("fileContainerDocId", containerId);
		refineInfo.put("fileName", fileName);
		refineInfo.put("fileFormat", fileFormat);
		refineInfo.put("fileSize", fileSize);
		refineInfo.put("fileCheckinReason", checkinReason);
		refineInfo.put("fileContainerDocOriginated", originator);
		refineInfo.put("fileContainerDocDesc", description);
		refineInfo.put("fileContainerLocked", isLocked);
		refineInfo.put("fileModified", fileModified);
		refineInfo.put("fileId", fileId );	
	}

	/**
	 * Get the requested file information for all versions of the file with the given
	 * title in the container with the given ID.
	 * @param context - matrix.db.Context of session requesting information.
	 * @param containerId - String ID of the container business object to retrieve file information for.
	 * @param title - String title of file to get.
	 * @return - MapList of file info for the container versions.
	 * @throws Exception - if an unexpected exception occurs.
	 */
	@SuppressWarnings("unchecked")
	public static MapList getVersionedFileInfo(Context context, String containerId, String title) throws Exception {
		HashMap requestedFileVersionInfo = getRequestedFileVersionInfo(context, containerId, title, null);
		MapList requestedFilesList = null;
		Set allFiles = requestedFileVersionInfo.keySet();
		for(Iterator iter = allFiles.iterator(); iter.hasNext();) {
			// Each pass overwrites the previous value, so the result is the last entry's list, or
			// null when no title matched.
			requestedFilesList = (MapList) requestedFileVersionInfo.get((String) iter.next());
		}
		return requestedFilesList;
	}
	
	/**
	 * Get the requested file information for the latest version of the file with the given
	 * title in the container with the given ID.
	 * @param context - matrix.db.Context of session requesting information.
	 * @param containerId - String ID of the container business object to retrieve file information for.
	 * @param title - String title of file to get.
	 * @return - HashMap of file info; info will be returned for the latest container version.
	 * @throws Exception - if an unexpected exception occurs.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getFileVersionInfo(Context context, String containerId, String title) throws Exception {
		return getFileVersionInfo(context, containerId, title, "latest");
	}
	
	/**
	 * Get the requested file information for the requested version of the file with the given
	 * title in the container with the given ID.
	 * @param context - matrix.db.Context of session requesting information.
	 * @param containerId - String ID of the container business object to retrieve file information for.
	 * @param title - String title of file to get.
	 * @param version - String container version to get file information for.
	 * @return - HashMap of file info for the requested container and file version.
	 * @throws Exception - if an unexpected exception occurs.
	 */
	@SuppressWarnings("unchecked")
	public static HashMap<String, String> getFileVersionInfo(Context context, String containerId, String title, String version)
				throws Exception {
		HashMap requestedFileVersionInfo = getRequestedFileVersionInfo(context, containerId, title, version);
		Map requestedFileInfoMap = new HashMap();
		Set allFiles = requestedFileVersionInfo.keySet();
		for(Iterator iter = allFiles.iterator(); iter.hasNext();) {
			// Only one file info per requested version.
			requestedFileInfoMap = (Map) ((MapList) requestedFileVersionInfo.get((String) iter.next())).get(0);
		}

		// Copy the file info, saving as a hashmap for return.
		return new HashMap(requestedFileInfoMap);
	}
	
	/**
	 * Retrieve the id of the non-versioned file with the given name in the given container.
	 * @param context - matrix.db.Context of session requesting information.
	 * @param containerId - String ID of the container business object containing the file.
	 * @param fileName - String name of file to retrieve id for.
	 * @return - String id of the requested file; null if the container has no files.
	 * @throws Exception
	 */
	public static String getNonVersionedFileId(Context context, 
											   String containerId, 
											   String fileName) throws Exception {
        StringList selectsList = StringList.create(new String[] { "format.file.name", "format.file.fileid" });
        BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) BusinessObject.getSelectBusinessObjectData(context,
                                                                                   new String[] { containerId },
                                                                                   selectsList,
                                                                                   false).get(0);
		StringList fileNames = busWithSelect.getSelectDataList("format.file.name");
		StringList fileIds = busWithSelect.getSelectDataList("format.file.fileid");

		// A single empty name means the container has no files.
		if(fileNames.size() == 1 && ((String) fileNames.get(0)).equals("")) {
			return null;
		}
		
		return (String) fileIds.get(fileNames.indexOf(fileName));
	}
	
	/**
	 * Retrieve information for each file connected to the non-versioned container.
	 * @param context - matrix.db.Context of session requesting information.
	 * @param objectId - String id of the container business object containing the file.
	 * @return - MapList of file information for each file in the container.
	 * @throws MatrixException if an exception occurs during business object retrieval.
	 */
	@SuppressWarnings("unchecked")
    public static MapList getNonVersionedDocFiles(Context context, 
    									          String objectId) throws MatrixException
    {
       MapList fileInfoMapList = new MapList();
       StringList selectsList = StringList.create(new String[] { "format.file.name", "format.file.fileid", "format.file.size", "format.file.modified", "format.file.format", "originated" });
       BusinessObjectWithSelect busWithSelect = (BusinessObjectWithSelect) BusinessObject.getSelectBusinessObjectData(context,
                                                                                    new String[] { objectId },
                                                                                    selectsList,
                                                                                    false).get(0);
       StringList fileNames = busWithSelect.getSelectDataList("format.file.name");
       StringList fileIds = busWithSelect.getSelectDataList("format.file.fileid");
       StringList fileSizes = busWithSelect.getSelectDataList("format.file.size");
       StringList fileModifiedList = busWithSelect.getSelectDataList("format.file.modified");
       StringList fileFormats = busWithSelect.getSelectDataList("format.file.format");
       String originator = busWithSelect.getSelectData("originated");

       // For a non-committed new file was added to BO, the Business Object selectdatalist has some weird info that we need to remove
       refineFilePropertyList(fileNames);

       int index = 0;
       // The index is advanced in step with the iterator, so all select lists are assumed to be
       // parallel to the names list.
       for(Iterator iter = fileNames.iterator(); iter.hasNext(); ) {
  		 String fileName = (String) iter.next();
  		 String fileModified = (String) fileModifiedList.get(index);
         Map rowMap = new HashMap();
         fileInfoMapList.add(rowMap);
         rowMap.put("fileName", fileName);
         rowMap.put("fileId", fileIds.get(index));
         rowMap.put("fileSize", fileSizes.get(index));
         rowMap.put("fileFormat", fileFormats.get(index));
         rowMap.put("fileModified", fileModified);
         rowMap.put("fileContainerDocOriginated", originator);
         index++;
      }   
       
       return fileInfoMapList;
    }
	
	/**
	 * Get the required file information for the non-versioned file with the given 
	 * name in the container with the given ID.
	 * @param context - matrix.db.Context of session requesting information.
	 * @param containerId - String ID of the container business object containing the file.
	 * @param fileName - String name of file to get.
	 * @return - HashMap of file information for the requested file.
	 * @throws Exception - if an unexpected exception occurs.
	 */
	public static HashMap<String, String> getNonVersionedFileInfo(Context context, 
														   String containerId, 
														   String fileName) throws Exception {
		MapList fileInfoMapList = getNonVersionedDocFiles(context, containerId);
		for(Iterator iter = fileInfoMapList.iterator(); iter.hasNext();) {
			HashMap fileMap = (HashMap) iter.next();
			String mapFile = (String) fileMap.get("fileName");
			// The first file with a matching name wins, and null is returned when none matches.
			if(mapFile.equals(fileName)) {
				return fileMap;
			}
		}
		
		return null;
	}
	
	public static MapList getNonVersionedDocFilesForUI(Context context, String objectId) throws Throwable {
		HashMap argumentMap = new HashMap();
		argumentMap.put("objectId", objectId);
		// The "AppendFileName" flag is passed as the string "true".
		argumentMap.put("AppendFileName", Boolean.TRUE.toString());
		return (MapList) JPO.invoke(context, "emxCommonFileUI", null, "getNonVersionableFiles", JPO.packArgs(argumentMap),
					MapList.class);		
	}
		
	private static Vector emxCommonFileUI_getNonVersionedFileActions(Context context, String[] fileUIArgs) throws Throwable {
		Object tempObj = JPO.invoke(context, "emxCommonFileUI", null, "getNonVersionableFileActions", fileUIArgs, Vector.class);
		return (Vector) tempObj;
	}
	
	/**
	 * Get file name and last modified date from the document
	 * which is connected with engineering work order
	 * 
	 * @param context
	 * @param strObjectId - String id of the document.
	 * @return - Map of document and first file information.
	 * @throws Exception
	 */
	static public Map getFilesForEngineeringDoc(Context context, String strObjectId) throws Exception {
		StringList objectSelect = new StringList();
		objectSelect.add("originated");
		objectSelect.add("locked");
		objectSelect.add(SELECT_ATTRIBUTE_TITLE);
		objectSelect.add("type");
		objectSelect.add("locker");
		objectSelect.add("id");
		objectSelect.add("description");
		objectSelect.add("owner");
		objectSelect.add("revision");
		objectSelect.add("format.file.modified");
		objectSelect.add("format.file.size");
		objectSelect.add("format.file.name");
		objectSelect.add("format.file.format");
		
		DomainObject engineeringDoc = new DomainObject(strObjectId);
		Map mapEngineeringDoc = engineeringDoc.getInfo(context, objectSelect);

		// for now, getting 1st element from format.file.* is all right
		StringList slFileLastModifiedDate = (StringList) mapEngineeringDoc.get("format.file.modified");
		// Only the first file's values are kept for modified, name and size. "format.file.format"
		// is left as it was returned.
		mapEngineeringDoc.put("format.file.modified", slFileLastModifiedDate.get(0));

		StringList slFileName = (StringList) mapEngineeringDoc.get("format.file.name");
		mapEngineeringDoc.put("format.file.name", slFileName.get(0));

		StringList slFileSize = (StringList) mapEngineeringDoc.get("format.file.size");
		mapEngineeringDoc.put("format.file.size", slFileSize.get(0));

		return mapEngineeringDoc;
	}

}
