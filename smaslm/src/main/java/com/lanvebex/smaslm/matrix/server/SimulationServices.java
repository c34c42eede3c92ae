/*
 * Serves simulation data through a session Context: image URLs for an object, a summary map for
 * one simulation, option, input, output and gateway lists for an activity, and writes edited
 * options back. Reads go through DomainObject queries and helper classes. Writes gather values
 * from a JSON array of rows into parameter maps and pass them to JPO programs named by string.
 * Many methods catch framework exceptions, print the stack trace and return an empty or partial
 * result instead of failing. The class has no fields, so calls share no state.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.DateUtil;
import com.lanvebex.smaslm.matrix.common.FileUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.common.util.ImageManagerImageInfo;
import com.matrixone.apps.common.util.ImageManagerUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Image;
import com.matrixone.apps.domain.util.DecoratedOid;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkProperties;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.fcs.common.ImageRequestData;
import com.matrixone.servlet.Framework;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import matrix.db.BusinessObjectProxy;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Implements SimulationConstants with no superclass, which is how TYPE_SIMULATION and
 * ATTRIBUTE_TITLE below resolve unqualified.
 */
public class SimulationServices implements SimulationConstants {

	public SimulationServices() {
	}

	/**
	 * Gets the simulation image url
	 * 
	 * @param context
	 * @param objId
	 * @param imageParameters
	 * @return
	 * @throws Exception
	 */
	public static String getSimulationImageURL(Context context, String objId, HashMap imageParameters) throws Exception {
		// Result holder; it stays null when objId is empty, when objId is a file id, when no image
		// holder is related, or when any step in the try throws.
		String emptyImage = null;
		String imageHolderId = null;
		// Resolved outside the try, so a failure here reaches the caller instead of being printed.
		// It may later be replaced by a format taken from the file's extension.
		String imageType = getImageSizeFromSettings(context, imageParameters);
		// The same builder is passed to every StringUtil.concat call below.
		StringBuilder strBuilder = new StringBuilder();

		try {
			if (objId != null && objId.length() > 0 && !FileUtil.isFileId(objId)) {
				DomainObject dObject = DomainObject.newInstance(context, objId);
				String strImageHolderRel = SimulationUtil.getSchemaProperty(context, "type_ImageHolder");
				StringList slImageHolderSelectable = new StringList(1);
				slImageHolderSelectable.add(DomainObject.SELECT_ID);
				// Selects only the id of the single object found through the image holder name; a
				// null map leaves imageHolderId null, and the method then returns null.
				Map imgHMap = dObject.getRelatedObject(context, strImageHolderRel, false, slImageHolderSelectable, null);
				if (imgHMap != null) {
					imageHolderId = (String) imgHMap.get(DomainObject.SELECT_ID);
				}

			}

			if (imageHolderId != null) {
				String strFileName = "";
				DomainObject dObject = new DomainObject();
				dObject.setId(imageHolderId);

				String atPrimaryImage = SimulationUtil.getSchemaProperty(context, "attribute_PrimaryImage");
				String atSelect = SimulationUtil.getAttributeSelect(context, atPrimaryImage);
				// The primary image attribute value is used as the file name inside the format
				// selects that follow.
				String fileName = dObject.getInfo(context, StringUtil.concat(strBuilder, new Object[] { atSelect, ".value" }));

				// With imageType "X" and fileName "part.jpg", the select becomes
				// format[X].file[part.jpg].name.
				strFileName = dObject.getInfo(context, StringUtil.concat(strBuilder, new Object[] { "format[", imageType, "].file[", fileName, "].name" }));
				if (strFileName == null || strFileName.length() == 0) {
					// Fallback when the file is not stored under the size format: the second
					// dot-separated part of the name, upper-cased, becomes the format, so
					// "part.jpg" gives "JPG" and the lookup is repeated.
					String[] fileExtension = fileName.split("\\.");
					if (fileExtension.length > 0) {
						imageType = fileExtension[1].toUpperCase();
						strFileName = dObject.getInfo(context, StringUtil.concat(strBuilder, new Object[] { "format[", imageType, "].file[", fileName, "].name" }));
					}
				}

				// Pairs holder id, format and file name so that ImageRequestData can build a URL
				// for that one file.
				BusinessObjectProxy busProxy = new BusinessObjectProxy(imageHolderId, imageType, strFileName, false, false);

				List imageDataList = new ArrayList();
				imageDataList.add(busProxy);

				String imageUrl = "";
				// An "mcsurl" entry takes precedence over "arg_uri"; getAllImagesUrl makes the
				// same choice.
				if (imageParameters.containsKey("mcsurl")) {
					imageUrl = (String) imageParameters.get("mcsurl");
				} else {
					imageUrl = (String) imageParameters.get("arg_uri");
				}

				String redirectURLs[] = new String[1];

				// Only one proxy was added, so only the first URL is read.
				String[] imageURLs = ImageRequestData.getImageURLS(context, imageUrl, imageDataList);

				emptyImage = imageURLs[0];

				// For a 3DXML format the file URL is replaced by a default image under
				// ../components/images/, whose name comes from the
				// emxComponents.3DXML.DefaultImage property.
				if (imageType.equals("3DXML")) {
					imageUrl = "../components/images/" + FrameworkProperties.getProperty(context, "emxComponents.3DXML.DefaultImage");
					emptyImage = imageUrl;
				}

			}
		} catch (Exception e) {
			// Any failure is printed, and whatever emptyImage held at that point is returned.
			e.printStackTrace();

		}
		return emptyImage;
	}

	/**
	 * Returns the list of files names and urls in a hashmap
	 * 
	 * @param context
	 * @param objId
	 * @param imageParameters
	 * @return
	 * @throws Exception
	 */

	public static MapList getAllImagesUrl(Context context, String objId, HashMap imageParameters) throws Exception {
		// Each entry is a map with "name" and "url" keys, one per image info, in the order the
		// viewer data lists them.
		MapList results = new MapList();

		String imageType = getImageSizeFromSettings(context, imageParameters);

		try {
			DomainObject model = DomainObject.newInstance(context, objId);
			Image imageObject = model.getImageObject(context);

			// The chosen base URL is passed to ImageManagerUtil under the "MCSURL" key of
			// requestMap.
			final String computeImageMCSURL = "MCSURL";
			final String imageMCSURLParam = "mcsurl";
			String imageUrl = "";
			if (imageParameters.containsKey(imageMCSURLParam)) {
				imageUrl = (String) imageParameters.get(imageMCSURLParam);
			} else {
				imageUrl = (String) imageParameters.get("arg_uri");
			}
			HashMap requestMap = new HashMap();
			requestMap.put(computeImageMCSURL, imageUrl);

			List imageList = ImageManagerUtil.getImageViewerData(context, imageObject, requestMap, ImageManagerUtil.defaultThumbnailUrl(context));
			for (int j = 0; j < imageList.size(); j++) {
				ImageManagerImageInfo imageInfo = (ImageManagerImageInfo) imageList.get(j);

				Map hMap = new HashMap();
				hMap.put("name", imageInfo.getImageName());
				hMap.put("url", imageInfo.getImageURL());

				results.add(hMap);
			}
		} catch (FrameworkException e) {
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Maps the image-size setting to the schema name of the matching image format.
	 * 
	 * @param imageParam
	 * @return
	 */
	private static String getImageSizeFromSettings(Context context, Map imageParam) {
		// Maps the "image-size" entry to a symbolic format name, then resolves it through
		// PropertyUtil. Matching is case-sensitive and falls back to small, so "Huge" or "large"
		// both give format_mxSmallImage.
		String imageType = "format_mxSmallImage";
		String imageSize = "Small";
		imageSize = getStringValueFromMap(imageParam, "image-size", "Small");

		switch (imageSize) {
		case "Small":
			imageType = "format_mxSmallImage";
			break;
		case "Large":
			imageType = "format_mxLargeImage";
			break;
		case "Medium":
			imageType = "format_mxMediumImage";
			break;
		case "Thumbnail":
			imageType = "format_mxThumbnailImage";
			break;
		default:
			imageType = "format_mxSmallImage";
			break;
		}
		return PropertyUtil.getSchemaProperty(context, imageType);
	}

	/**
	 * gets the image height.
	 * 
	 * @param imageParam
	 * @return
	 */
	private static String getImageHeightFromSettings(Map imageParam) {
		// Uses the "Image Height" key, with a space, and defaults to "100%".
		return getStringValueFromMap(imageParam, "Image Height", "100%");
	}

	/**
	 * Gets the image width.
	 * 
	 * @param imageParam
	 * @return
	 */
	private static String getImageWidthFromSettings(Map imageParam) {
		// Uses the "Image Width" key and defaults to "100%", like the height.
		return getStringValueFromMap(imageParam, "Image Width", "100%");
	}

	/**
	 * Fetches specific String value from Map if its not null.
	 * 
	 * @param map
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	private static String getStringValueFromMap(Map map, String key, String defaultValue) {
		// A null map or a missing key yields the default. A key that is present but mapped to null
		// yields null.
		return map != null && map.containsKey(key) ? (String) map.get(key) : defaultValue;
	}

	/**
	 * Builds the summary map for one simulation: basic info, title, image, experience template,
	 * latest job timing and remarks. If the first lookup fails, simulationInfo starts empty.
	 */
	public Map getSimulationDescription(Context context, String simId, HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Assembles the description step by step. Each later section has its own try, so a failure
		// in one section only drops or blanks that section's keys.
		DomainObject simulation;
		Map simulationInfo = null;

		StringList slMapList = new StringList();

		slMapList.add(DomainObject.SELECT_ID);
		slMapList.add(DomainObject.SELECT_PHYSICAL_ID);
		slMapList.add(DomainObject.SELECT_NAME);
		slMapList.add(DomainObject.SELECT_REVISION);
		slMapList.add(DomainObject.SELECT_DESCRIPTION);
		slMapList.add(DomainObject.SELECT_ORIGINATOR);
		slMapList.add(DomainObject.SELECT_OWNER);
		slMapList.add(DomainObject.SELECT_ORIGINATED);
		slMapList.add(DomainObject.SELECT_MODIFIED);

		try {
			// The object is opened through a DecoratedOid built from TYPE_SIMULATION and simId;
			// getExperienceDetails opens it the same way.
			simulation = DomainObject.newInstance(context, new DecoratedOid(null, TYPE_SIMULATION, simId));
			simulationInfo = simulation.getInfo(context, slMapList);
			String strATTitle = simulation.getAttributeValue(context, ATTRIBUTE_TITLE);
			// Added after getInfo, so the basic select keys and "title" share one map.
			simulationInfo.put("title", strATTitle);
		} catch (FrameworkException e) {
			// If getInfo failed, simulationInfo is still null and becomes an empty map, so the
			// later puts still work. If only the title read failed, the basic info is kept.
			simulation = null;
			if (simulationInfo == null) {
				simulationInfo = new HashMap();
			}
		}

		// requestMap, fieldMap and paramMap form the argument shape read by
		// SimulationUIUtil.getImageInForm. getExperienceDetails later reuses this same paramMap
		// and overwrites requestMap's objectId, so the simulation's own image has to be fetched
		// first.
		Map requestMap = new HashMap();
		requestMap.put("objectId", simId);
		// The full client-side URL with an empty path serves as the MCSURL base for the image.
		String fullURL = Framework.getFullClientSideURL(req, res, "");
		Map imageObject = new HashMap();
		imageObject.put("MCSURL", fullURL);
		requestMap.put("ImageData", imageObject);
		requestMap.put("imageURLOnly", "true");

		Map fieldMap = new HashMap();
		Map settingsMap = new HashMap();
		// Here the size is given as the symbolic name format_mxLargeImage under "Image Size", not
		// through the "image-size" setting used by the static helpers.
		settingsMap.put("Image Size", "format_mxLargeImage");
		fieldMap.put("settings", settingsMap);

		Map paramMap = new HashMap();
		paramMap.put("requestMap", requestMap);
		paramMap.put("fieldMap", fieldMap);

		String simulationImage = "";
		try {
			simulationImage = SimulationUIUtil.getImageInForm(context, paramMap);
		} catch (Exception e1) {
			simulationImage = "";
			e1.printStackTrace();
		}
		// A null image is stored as "", so the "image" key is always present.
		simulationInfo.put("image", simulationImage == null ? "" : simulationImage);

		try {
			// A failed template query is ignored, and the experience keys are then absent from the
			// result.
			simulationInfo.putAll(getExperienceDetails(context, simId, paramMap));
		} catch (FrameworkException e) {
		}

		try {
			SimulationJob lastSimulationJob = new SIMULATIONS(simId).getJob(context);
			simulationInfo.put("latestExecutionState", lastSimulationJob.getStatus(context));
			String strStartTime = lastSimulationJob.getStartTime(context);
			String strEndTime = lastSimulationJob.getEndTime(context);
			// Both times are strings; when both are empty the job never ran, and the time is
			// reported as "00:00".
			if (strStartTime.isEmpty() && strEndTime.isEmpty()) {
				simulationInfo.put("latestExecutionTime", "00:00");
			} else {
				Date startDate = DateUtil.parseDate(context, strStartTime);
				Date endDate;
				// An empty end time with a start time means the job is still running, so elapsed
				// time is measured up to now.
				if (strEndTime.isEmpty()) {
					endDate = new Date(System.currentTimeMillis());
				} else {
					endDate = DateUtil.parseDate(context, strEndTime);
				}
				// An end time earlier than the start is also replaced by now, so the duration is
				// not negative.
				if (endDate.before(startDate)) {
					endDate = new Date(System.currentTimeMillis());
				}
				// Example: 7,530,000 ms gives min = 125 % 60 = 5 and hours = 2, stored as "2:5".
				// Minutes are not zero-padded, and hours are not capped at 24.
				long dureTime = endDate.getTime() - startDate.getTime();
				long min = (dureTime / (1000 * 60)) % 60;
				long hours = (dureTime / (1000 * 60 * 60));
				simulationInfo.put("latestExecutionTime", String.valueOf(hours) + ":" + String.valueOf(min));

			}
		} catch (FrameworkException e) {
		} catch (Exception e) {
			simulationInfo.put("latestExecutionState", "");
			simulationInfo.put("latestExecutionTime", "00:00");
		}
		// Merged last; its keys (latestExecutionStatus and others) differ from
		// latestExecutionState set above, so nothing is overwritten.
		simulationInfo.putAll(getRemarks(context, simId));

		return simulationInfo;
	}

	/**
	 * vpmReference is the simulation id. The returned map holds only hint keys and may be empty.
	 */
	private Map getRemarks(Context context, String vpmReference) {
		SIMULATIONS simulation;
		SimulationJob lastSimulationJob = null;
		try {
			simulation = new SIMULATIONS(vpmReference);
		} catch (FrameworkException e) {
			e.printStackTrace();
			// Without a SIMULATIONS object no other lookup can run, so an empty map is returned.
			return new HashMap();
		}

		try {
			// On failure the job stays null, and only the up-to-date keys can be filled.
			lastSimulationJob = simulation.getJob(context);
		} catch (FrameworkException e) {
			e.printStackTrace();
		}

		Map result = new HashMap();

		// Starts as false, so a failed isUpToDate call reports the simulation as out of date.
		boolean isUpToDate = false;
		try {
			isUpToDate = simulation.isUpToDate(context);
		} catch (FrameworkException e) {
			e.printStackTrace();
		}

		// The keys are added only when the simulation is out of date; "up_to_date" is then the
		// Boolean false with a localized tooltip.
		if (!isUpToDate) {
			String outdatedMessage = SimulationUtil.getI18NString(context, "smaSimulationCentral.Content.tooltip.notinsync");
			result.put("up_to_date", isUpToDate);
			result.put("tip_up_to_date", outdatedMessage);
		}

		String executionStatus = "";
		String executionVpmReference = "";
		if (lastSimulationJob != null) {
			try {
				executionStatus = lastSimulationJob.getStatus(context);
				executionVpmReference = lastSimulationJob.getObjectId();
				// Puts run one at a time, so an exception partway through leaves the keys already
				// written, without the tooltip.
				result.put("latestExecutionStatus", executionStatus);
				result.put("latestExecutionId", executionVpmReference);
				String remarks = JobSummaryUtil.getRemarksString(context, executionStatus, lastSimulationJob.getStartTime(context), lastSimulationJob.getEndTime(context));
				result.put("tip_latestExecutionStatus", remarks);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns experienceId, experienceName and experienceImage for the template related to the
	 * simulation. A failed query is rethrown with extra context, which getSimulationDescription
	 * then ignores.
	 */
	private Map getExperienceDetails(Context context, String simId, Map paramMap) throws FrameworkException {
		Map result = new HashMap();
		String type_SimulationTemplate = SimulationUtil.getSchemaProperty(context, "type_SimulationTemplate");
		String relationship_SimulationTemplate = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplate");

		MapList templateAttribute = new MapList();
		StringList slExperienceSel = new StringList();
		slExperienceSel.add(DomainObject.SELECT_ID);
		slExperienceSel.add(DomainObject.SELECT_NAME);

		try {
			DomainObject simulation = DomainObject.newInstance(context, new DecoratedOid(null, TYPE_SIMULATION, simId));
			templateAttribute = simulation.getRelatedObjects(context, // Matrix Context
					relationship_SimulationTemplate, // relationship pattern
					type_SimulationTemplate, // object pattern
					slExperienceSel, // object selects
					null, // relationship selects
					false, // to direction
					true, // from direction
					(short) 1, // recursion level
					null, // object where clause
					null, 0, null, null, null);

		} catch (FrameworkException xException) {
			// Appends the simulation id to the exception's messages before rethrowing it.
			xException.addMessage("ObjectId : " + simId + " Message: Could not query" + " AttributeGroupEntity for Simulation Atrribute Group.");
			throw xException;
		}

		// With no related template, the three keys are returned as empty strings and no image
		// lookup is made.
		if (templateAttribute == null || templateAttribute.size() == 0) {
			result.put("experienceId", "");
			result.put("experienceName", "");
			result.put("experienceImage", "");
			return result;
		}
		// Changes the caller's requestMap in place: objectId now names the first related template,
		// which is the only one used when several are found. The image helper then renders that
		// template's image.
		Map requestMap = (Map) paramMap.get("requestMap");
		requestMap.put("objectId", (String) ((Map) templateAttribute.get(0)).get(DomainObject.SELECT_ID));
		paramMap.put("requestMap", requestMap);

		String experienceImage = "";
		try {
			experienceImage = SimulationUIUtil.getImageInForm(context, paramMap);
		} catch (Exception e) {
			experienceImage = "";
			e.printStackTrace();
		}
		// Id and name are read from the same first row used for the image.
		result.put("experienceId", ((Map) templateAttribute.get(0)).get(DomainObject.SELECT_ID));
		result.put("experienceName", ((Map) templateAttribute.get(0)).get(DomainObject.SELECT_NAME));
		// A null image is stored as "", matching how getSimulationDescription stores the
		// simulation's image.
		result.put("experienceImage", experienceImage == null ? "" : experienceImage);

		return result;
	}

	/**
	 * A failure to build the activity is printed and rethrown. A failed option query is printed,
	 * and an empty MapList is returned instead.
	 */
	public List getSimulationInputOutput(Context context, String action) throws Exception {
		SimulationActivity simIO = null;
		try {
			simIO = new SimulationActivity(action);
		} catch (FrameworkException e) {
			e.printStackTrace();
			throw e;
		}
		MapList result = new MapList(0);
		try {
			result = simIO.getAllSIMOptionsMapList(context);
		} catch (FrameworkException e) {
			e.printStackTrace();
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Same steps and query as getSimulationInputOutput: construction errors propagate, query
	 * errors give an empty list.
	 */
	public List getSimulationInputs(Context context, String action) throws Exception {
		SimulationActivity simIO = null;
		try {
			simIO = new SimulationActivity(action);
		} catch (FrameworkException e) {
			e.printStackTrace();
			throw e;
		}
		MapList result = new MapList(0);
		try {
			result = simIO.getAllSIMOptionsMapList(context);
		} catch (FrameworkException e) {
			e.printStackTrace();
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The step id is used both to build the activity and as the argument of getGateways. Query
	 * errors give an empty list.
	 */
	public List getSimulationGateways(Context context, String stepId) throws Exception {
		SimulationActivity simIO = null;
		try {
			simIO = new SimulationActivity(stepId);
		} catch (FrameworkException e) {
			e.printStackTrace();
			throw e;
		}
		MapList result = new MapList(0);
		try {
			result = simIO.getGateways(context, stepId);
		} catch (FrameworkException e) {
			e.printStackTrace();
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Runs the same getAllSIMOptionsMapList query as getSimulationInputs; query errors give an
	 * empty list.
	 */
	public List getSimulationOutputs(Context context, String action) throws Exception {
		SimulationActivity simIO = null;
		try {
			simIO = new SimulationActivity(action);
		} catch (FrameworkException e) {
			e.printStackTrace();
			throw e;
		}
		MapList result = new MapList(0);
		try {
			result = simIO.getAllSIMOptionsMapList(context);
		} catch (FrameworkException e) {
			e.printStackTrace();
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Turns edited option rows into one paramMap, asks the editOptions program to apply it, and
	 * returns the option list reloaded afterwards. A "STOP" action from the program becomes an
	 * Exception carrying its message.
	 */
	public List inputsPostProcess(Context context, String action, String inputsJSON) throws Exception {
		JSONArray jsonArray = new JSONArray(inputsJSON);
		int sizeJSON = jsonArray.length();
		JSONObject json = null;
		String strObjectId = null;
		String jpoName = "jpo.simulation.SimulationActivity";
		String methodName = "editOptions";
		Map resultMap = null;

		HashMap programMap = new HashMap();
		HashMap paramMap = new HashMap();
		// "objectId" carries the action id. Every other key is built from row data.
		paramMap.put("objectId", action);
		for (int i = 0; i < sizeJSON; i++) {
			json = jsonArray.getJSONObject(i);

			// A level-"0" row sets the object id that prefixes the keys of the rows after it. If
			// no such row comes first, the prefix is the string "null".
			if ("0".equals(json.get("level"))) {
				strObjectId = (String) json.get("objectId");
			}

			// Rows whose value is null skip the value handling but are still checked for an
			// Expression.
			if (!json.isNull("value")) {

				String syncAssistName = json.getString("syncAssist");
				String constantName = json.getString("datatype");
				String title = json.getString("title");
				String value = "";

				// For content rows the key is the original chooser value, and an entry is stored
				// only if the new value differs ignoring case; original "A" with new value "a" is
				// not stored.
				if (syncAssistName.equals("content")) {
					if (!json.getString("chooser_value_orig").equalsIgnoreCase(json.getString("value"))) {
						paramMap.put(json.getString("chooser_value_orig"), json.getString("value"));
					}
				} else {
					// A timestamp is split on "/" into month, day and year, and stored as epoch
					// milliseconds at local midnight. One is subtracted from the month because
					// GregorianCalendar months start at 0.
					if (constantName.equals("timestamp")) {
						try {
							// The continue skips the key put and also the Expression check below,
							// so an empty timestamp row contributes nothing.
							if ("".equals(json.getString("value"))) {
								value = "";
								continue;

							} else {
								String[] name1 = json.getString("value").split("/");
								int month = Integer.parseInt(name1[0]) - 1;
								int day = Integer.parseInt(name1[1]);
								int year = Integer.parseInt(name1[2]);
								GregorianCalendar gc = new GregorianCalendar(year, month, day);

								value = String.valueOf(gc.getTime().getTime());

							}

						} catch (Exception e) {
							// Any parse failure, such as a missing or non-numeric part, falls back
							// to DateUtil.parseDate; a failure there propagates out of the method.
							value = String.valueOf(DateUtil.parseDate(context, json.getString("value")).getTime());

						}

					} else {
						value = json.getString("value");

					}

					// Key example: object id "O1", syncAssist "attr" and title "Mass" give
					// "O1attrMass".
					paramMap.put(strObjectId + syncAssistName + title, value);

				}
			}
			if (!json.isNull("Expression")) {
				// Expressions are keyed the same way, with "Expression" in place of the syncAssist
				// name.
				paramMap.put(strObjectId + "Expression" + json.getString("title"), json.getString("Expression"));
			}
		}
		programMap.put("paramMap", paramMap);
		resultMap = (Map) JPO.invoke(context, jpoName, null, methodName, JPO.packArgs(programMap), Map.class);

		// A null Action, or any value other than "STOP", counts as success.
		String actionResult = (String) resultMap.get("Action");
		if (actionResult != null && actionResult.equals("STOP")) {
			// Exception with error message
			throw new Exception((String) resultMap.get("Message"));
		}

		// A new SimulationActivity is built so the returned list is read again after the edit.
		return new SimulationActivity(action).getAllSIMOptionsMapList(context);
	}

	/**
	 * Returns a map whose "simulationData" entry is a list of two MapLists: inputs first, then
	 * outputs, each tagged with hierarchy depths.
	 */
	public HashMap getSimulationContent(Context context, String objectId) throws Exception {

		MapList mapList = new MapList();
		MapList mapListMap = new MapList();

		MapList imapListP = (MapList) this.getSimulationInputs(context, objectId);
		this.addhierarchy(imapListP);
		mapListMap.add(imapListP);

		MapList maplOut = (MapList) this.getSimulationOutputs(context, objectId);
		this.addhierarchy(maplOut);
		mapListMap.add(maplOut);

		HashMap result = new HashMap();
		result.put("simulationData", mapListMap);

		mapList.add(result);

		return result;

	}

	/**
	 * Tags each row that has a "sequence" with a "hierarchy" depth, in place. paIdListRef holds
	 * the ancestor ids from depth 1 down. Example: root R, A under R gives 1 with path [A], B
	 * under A gives 2 with path [A,B], and C under A gives 2 with the path cut to [A] and then
	 * [A,C].
	 */
	private void addhierarchy(List imapList) {

		String parentIdRef = "";
		String levelOne = "";
		String levelTwo = "";
		String strSequsNum = "";

		List<String> paIdListRef = new ArrayList();

		for (int i = 0; i < imapList.size(); i++) {

			Map hmap = (Map) imapList.get(i);
			strSequsNum = (String) hmap.get("sequence");

			if (hmap.get("sequence") != null) {

				// A sequence of "0" marks the root; later rows whose parentId equals the root's id
				// start a new branch at depth 1.
				if (strSequsNum.equalsIgnoreCase("0")) {
					parentIdRef = (String) hmap.get("objectId");

				} else {
					levelOne = (String) hmap.get("parentId");
					levelTwo = (String) hmap.get("objectId");

					if (parentIdRef.equalsIgnoreCase(levelOne)) {
						hmap.put("hierarchy", 1);

						paIdListRef.clear();
						paIdListRef.add(levelTwo);
					} else {
						// A parent missing from the path gives index -1, so depth 1, and the path
						// is cut to empty before this row's id is added.
						int indexOfParent = paIdListRef.indexOf(levelOne);
						hmap.put("hierarchy", indexOfParent + 1 + 1);
						if (indexOfParent + 1 != paIdListRef.size()) {
							paIdListRef = paIdListRef.subList(0, indexOfParent + 1);
						}

						paIdListRef.add(levelTwo);
					}
				}

			}
		}

	}

	/**
	 * Throws a MatrixException with the localized err.api.NoSuchSimulation message when the
	 * options are null or empty. FrameworkExceptions are printed and rethrown.
	 */
	public List getSimExeOptions(Context context, String action) throws Exception {
		SimulationActivity simActivity = null;
		MapList resultMapList = null;
		try {
			simActivity = new SimulationActivity(action);
			resultMapList = simActivity != null ? simActivity.getExecutionOptions(context) : null;
			if (resultMapList == null || resultMapList.isEmpty()) {
				String errMsg = SimulationUtil.getI18NString(context, "err.api.NoSuchSimulation");
				throw new MatrixException(errMsg);
			}

			return resultMapList;

		} catch (FrameworkException e) {
			e.printStackTrace();
			throw e;
		}

	}

	/**
	 * Walks rows in order. A row without a datatype is a header whose first word of title
	 * ("Activity 2" gives "Activity") names the row type. The parameter rows that follow are
	 * collected and saved by the method for that type.
	 */
	public void putSimExeOptions(Context context, String optionsJSON) throws Exception {
		JSONArray jsonArray = new JSONArray(optionsJSON);
		int sizeJSON = jsonArray.length();
		String parentOID = null;
		String sequence = null;
		JSONObject json = null;
		String currentRowType = null;
		Map currentValues = new HashMap();
		Map drmValues = new HashMap();
		for (int i = 0; i < sizeJSON; i++) {
			json = jsonArray.getJSONObject(i);
			try {
				// A row without a sequence makes getString throw, and the row is treated as having
				// none.
				sequence = json.getString("sequence");
			} catch (Exception e) {
				sequence = null;
			}
			// Any row with a sequence sets parentOID for the parameter groups that follow it.
			if (sequence != null) {
				parentOID = json.getString("objectId");
			}

			if (json.isNull("datatype")) {
				// An "Execution" header is skipped and keeps the previous row type.
				if (!json.getString("title").equalsIgnoreCase("Execution")) {
					currentRowType = json.getString("title");
					int blankPosition = currentRowType.indexOf(" ");
					if (blankPosition != -1) {
						currentRowType = currentRowType.substring(0, blankPosition);
					}
					// A step header stores id, name and extension before its parameters are read,
					// because saveStepOptions builds the object id from them.
					if (currentRowType.equals("Step")) {
						// this is a step: keep its id, name and extension for the update
						currentValues.put("id", json.getString("id"));
						currentValues.put("name", json.getString("title_display"));
						currentValues.put("extensionName", json.getString("extensionName"));

					}

				}
			} else {
				currentValues.put("parentOID", parentOID);
				int j = i;
				// JSONObjects representing parameters of simulation, activity or step
				for (; j < sizeJSON && !json.isNull("datatype"); json = ++j < sizeJSON ? jsonArray.getJSONObject(j) : null) {
					String title = json.getString("title");
					String displayName = json.getString("title_display");
					String value = json.getString("value");
					String drmKey = "";
					if (!json.isNull("drm")) {
						drmKey = json.getString("drm");
					}
					String unitName = json.getString("datatype");
					// Rows with a drm key go to drmValues under their title with value, dataType
					// and title_display; all other rows become flat title-to-value entries.
					if (!drmKey.isEmpty()) {

						Map drmValue = new HashMap();
						drmValue.put("value", value);
						drmValue.put("dataType", unitName);
						drmValue.put("title_display", displayName);

						drmValues.put(title, drmValue);

					} else {
						currentValues.put(title, value);
					}

				}
				// Only Simulation, Activity and Step groups are saved; parameters under any other
				// header are collected and then discarded.
				if (currentRowType.equals("Simulation")) {
					this.saveProcessOptions(context, currentValues);
				}
				if (currentRowType.equals("Activity")) {
					this.saveActivityOptions(context, currentValues, drmValues);
				}
				if (currentRowType.equals("Step")) {
					this.saveStepOptions(context, currentValues);
				}

				// Example: header at 0, parameters at 1 to 3, next header at 4. j ends at 4, i is
				// set to 3, and the loop's i++ resumes at the header.
				i = j - 1; // move back one position to process the next row in the list
				// Both maps are reused, so clearing them keeps one group's values, including a
				// step's id, from reaching the next save.
				currentValues.clear();
				drmValues.clear();
			}

		}

	}

	/**
	 * Renames JobTitle, JobDescription and LogLevel to lower-camel keys; a missing key is put back
	 * with a null value. Invocation errors are printed, not rethrown.
	 */
	private void saveProcessOptions(Context context, Map<String, String> currentValues) {
		String jobTitle = currentValues.remove("JobTitle");
		String jobDescription = currentValues.remove("JobDescription");
		String logLevel = currentValues.remove("LogLevel");
		currentValues.put("jobTitle", jobTitle);
		currentValues.put("jobDescription", jobDescription);
		currentValues.put("logLevel", logLevel);

		Map programMap = new HashMap();
		programMap.put("requestMap", currentValues);
		String xmlKey = "SMAWflModelConfig";
		programMap.put("stream", xmlKey);
		try {
			JPO.invoke(context, "jpo.simulation.ExecutionOption", null, "SaveValuesInXmlOfProcess", JPO.packArgs(programMap));
		} catch (MatrixException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Renames each incoming key to the name used by SaveValuesInXml, and passes the DRM values as
	 * customDRMMap. Unlike saveProcessOptions, errors propagate to putSimExeOptions.
	 */
	private void saveActivityOptions(Context context, Map<String, String> currentValues, Map<String, HashMap<String, String>> drmValues) throws Exception {
		String skipActivity = currentValues.remove("SkipActivity");
		String operatingSystem = currentValues.remove("OperatingSystem");
		String stationName = currentValues.remove("StationName");
		String customVal = currentValues.remove("Custom");
		String maxRunTime = currentValues.remove("MaxRunTime");
		
		String legacyExportImportVal = currentValues.remove("legacyImportExport");

		currentValues.put("Disable", skipActivity);
		currentValues.put("OS", operatingSystem);
		currentValues.put("Host", stationName);
		currentValues.put("Others", customVal);
		currentValues.put("timeout", maxRunTime);

		currentValues.put("legacyExportImport", legacyExportImportVal);

		HashMap<String, Object> programMap = new HashMap<>();
		programMap.put("requestMap", currentValues);
		programMap.put("stream", "SMAWflExecutionConfig");
		programMap.put("customDRMMap", drmValues);

		JPO.invoke(context, "jpo.simulation.ExecutionOption", null, "SaveValuesInXml", JPO.packArgs(programMap));
	}

	private void saveStepOptions(Context context, Map<String, String> currentValues) throws Exception {

		String[] keysToSave = new String[] { "skipStep", "PauseBefore", "PauseAfter", "timeOut" };
		// Extension name is part of the object id passed to updateStep
		String extensionName = currentValues.get("extensionName");
		String name = currentValues.get("name");
		String id = currentValues.get("id");

		// Incoming keys are renamed, so isExecutable is saved under the skipStep key.
		String isExecutable = currentValues.remove("isExecutable");
		String pauseBefore = currentValues.remove("pauseBefore");
		String pauseAfter = currentValues.remove("pauseAfter");
		String timeout = currentValues.remove("timeout");

		currentValues.put("skipStep", isExecutable);
		currentValues.put("PauseBefore", pauseBefore);
		currentValues.put("PauseAfter", pauseAfter);
		currentValues.put("timeOut", timeout);

		// create the parameter map and its object list
		HashMap programMap = new HashMap();
		HashMap paramMap = new HashMap();
		HashMap columnMap = new HashMap();
		HashMap settingsMap = new HashMap();
		columnMap.put("settings", settingsMap);
		// updateStep is invoked once per key, four times in all. The same map objects are refilled
		// on each pass and packed again before each invoke, with only xmlKey, objectId and New
		// Value changing.
		for (int i = 0; i < keysToSave.length; i++) {

			settingsMap.put("xmlKey", keysToSave[i]);
			// Example: extension "E", id "7" and name "S1" give "DUMMY~E~7~S1".
			String oidExtension = "DUMMY~" + extensionName + "~" + id + "~" + name;
			String newValue = currentValues.get(keysToSave[i]);
			paramMap.put("objectId", oidExtension);
			paramMap.put("New Value", newValue);
			programMap.put("paramMap", paramMap);
			programMap.put("requestMap", currentValues);
			programMap.put("columnMap", columnMap);
			JPO.invoke(context,  "jpo.simulation.StepsBase", null, "updateStep", JPO.packArgs(programMap));
		}
	}

}
