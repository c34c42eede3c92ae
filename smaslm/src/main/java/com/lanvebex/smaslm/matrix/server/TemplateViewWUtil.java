/*
 * Reads and saves simulation template views, whose Definition text refers to content by the ids
 * the client uses, while the database holds a stored value for each. On read, each stored value is
 * swapped for its id; on save, each id is swapped back, content new to the definition is
 * registered on the owning template, and content no longer referenced is removed. The owning
 * template is found through the template-view relationship.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.JSONUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.matrixone.apps.domain.DomainObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class TemplateViewWUtil implements SimulationConstants {

	/**
	 * The result carries both the id the caller passed and the resolved object id; if no object is
	 * returned the JSON stays empty.
	 */
	public static JSONObject getTemplateViewDetails(Context context, String viewID) throws Exception {
		JSONObject jsonObj = new JSONObject();
		String id = SlmUtil.getObjectId(context, viewID);
		DomainObject simulationTemplateView = null;

		simulationTemplateView = DomainObject.newInstance(context, id);
		if (null != simulationTemplateView) {
			String simTemplateID = getTemplateId(context, id);

			String title = simulationTemplateView.getAttributeValue(context, "Title");
			//Definition is post-processed here before sending it to UI
			String definition = simulationTemplateView.getAttributeValue(context, "Definition");
			// Stored values in the definition are replaced by their map keys, the reverse of
			// preSaveProcessViewDefinition.
			definition = postGetProcessViewDefinition(context, simTemplateID, definition);

			String description = simulationTemplateView.getInfo(context, "description");
			jsonObj.put("id", viewID);
			jsonObj.put("oid", id);
			jsonObj.put("title", title);
			jsonObj.put("description", description);
			jsonObj.put("definition", definition);

		}
		return jsonObj;
	}
	/**
	 * Each value of the to-side map is replaced everywhere in the definition by its key;
	 * replaceAll reads that value as a regular expression.
	 */
	private static String postGetProcessViewDefinition(Context context, String simTemplateID, String definition) throws Exception {
		HashMap<String, String> contentNames = SimulationDataUtil.getAllToSideObjects(context, simTemplateID, "physicalid");
		Set<String> keySet = contentNames.keySet();
		Iterator<String> iterator = keySet.iterator();
		String key = null;
		while (iterator.hasNext()) {
			key = iterator.next();
			definition = definition.replaceAll(contentNames.get(key), key);
		}
		return definition;
	}

	/**
	 * Get the updated values and update them in the database
	 *
	 * @param context
	 * @param mapProgram
	 * @throws MatrixException
	 *             if operation fails
	 */
	public static void saveTemplateView(Context context, Map mapProgram) throws MatrixException {

		// Any failure, including JSON parsing, is rethrown as a MatrixException whose message is a
		// JSON object with an empty errorID and the original message.
		try {
			String templateViewID = SlmUtil.getObjectId(context, (String) mapProgram.get("physicalid"));
			String jsonObjectString = (String) mapProgram.get("jsonObjectString");

			JSONObject jsonObject = new JSONObject(jsonObjectString);
			String title = JSONUtil.getString(jsonObject, "title");
			String definition = JSONUtil.getString(jsonObject, "definition");
			String description = JSONUtil.getString(jsonObject, "description");

			DomainObject templateView = DomainObject.newInstance(context, templateViewID);
			templateView.open(context);
			// Each field is written only when non-null, so a request can update title, definition
			// or description alone; definition processing creates and removes simulation data
			// before the attribute is written.
			if (null != definition) {
				definition =  preSaveProcessViewDefinition(context, getTemplateId(context, templateViewID), definition);
				templateView.setAttributeValue(context, "Definition",definition);
			}

			if (null != title) {
				templateView.setAttributeValue(context, "Title",title);
			}

			if (null != description) {
				templateView.setDescription(context, description);
			}

		} catch (Exception e) {
			JSONObject errorObject = new JSONObject();
			errorObject.put("errorID", "");
			errorObject.put("errorMessage", e.getMessage());
			throw new MatrixException(errorObject.toString());
		}

	}

	
	/**
	 * Returns the id of the template linked to the view through the SimulationTemplateView
	 * relationship, or an empty string when none is found.
	 */
	private static String getTemplateId(Context context, String strObjectId) throws Exception {
		String relatedType = SimulationUtil.getSchemaProperty(context, "relationship_SimulationTemplateView");
		StringList selectable = new StringList();
		selectable.add(DomainObject.SELECT_ID);
		Map objectMap = new DomainObject(strObjectId).getRelatedObject(context, relatedType, false, selectable, null);
		if (objectMap != null)
			return (String) objectMap.get(DomainObject.SELECT_ID);

		return "";
	}

	/**
	 * Ids found in the definition are handled in order: a known id is replaced by its stored value
	 * and dropped from the map, while an unknown one gets new simulation data on the template and
	 * its returned key is written in. Map entries left over were not referenced and their data is
	 * removed. With map {a=x, b=y} and a definition citing a and c, a becomes x, c gets a new key,
	 * and y is removed.
	 */
	private static String preSaveProcessViewDefinition(Context context, String simTemplateID, String definition) throws Exception {
		String contentPhysicalID;
		HashMap<String, String> contentNames = SimulationDataUtil.getAllToSideObjects(context, simTemplateID, "physicalid");
		ArrayList<String> definitionIds = getContentIdsFromViewDefinition(definition);
		Iterator<String> iterator = definitionIds.iterator();

		while (iterator.hasNext()) {
			contentPhysicalID = iterator.next();
			if (contentNames.containsKey(contentPhysicalID)) {
				definition = definition.replaceAll(contentPhysicalID, contentNames.get(contentPhysicalID));
				contentNames.remove(contentPhysicalID);
			} else {
				String key = SimulationDataUtil.setSimutionData(context, simTemplateID, contentPhysicalID, "");
				definition = definition.replaceAll(contentPhysicalID, key);
			}
		}

		Set<String> keySet = contentNames.keySet();
		Iterator<String> iterator1 = keySet.iterator();
		String key = null;
		while (iterator1.hasNext()) {
			key = iterator1.next();
			SimulationDataUtil.removeSimutionData(context, simTemplateID, contentNames.get(key));
		}

		return definition;
	}

	private static ArrayList<String> getContentIdsFromViewDefinition(String definition) throws Exception {
		ArrayList<String> definitionIds = new ArrayList<String>();
		// Matches the escaped form path=\"content/ (a backslash before the quote) and captures the
		// text up to the next backslash, quote or dollar sign, so path=\"content/abc\" yields abc.
		// Each id is kept once, in order of first appearance.
		Pattern p = Pattern.compile("path=\\\\\"content/([^\\\\\"$]*)");
		Matcher m = p.matcher(definition);
		// matcher execution
		while (m.find()) {
			// Unique ID is in group 1
			if (!definitionIds.contains(m.group(1)))
				definitionIds.add(m.group(1));
		}
		return definitionIds;
	}
}
