/*
 * Creates and returns a simulation template business object from a map of string inputs. A title
 * is required and must pass the bad-character check, and the object name is derived from it.
 * Missing or empty revision, policy, description and simulation kind fall back to defaults. After
 * the object is created, it sets the description, title and kind, then optionally links one
 * attribute group and one instruction document by id.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;

import java.util.Map;

import matrix.db.Context;

public class SimulationTemplateE6WService extends E6WServicesBase {

	/**
	 * Create Template Object from E6W
	 *
	 * @param inputArgs
	 *            : we need title, description, revision, simulation kind etc.
	 * @return DomainObject
	 * @throws Exception
	 */
	public static DomainObject createTemplate(Context context,
			Map<String, String> inputArgs) throws Exception {

		// The attribute name is resolved outside the try, so a lookup failure propagates before
		// any input is read.
		String ATTRIBUTE_SIMULATION_KIND = SimulationUtil.getSchemaProperty(
				context, "attribute_SimulationKind");

		try {
			DomainObject templateObject = new DomainObject();

			// A null title throws before anything is created.
			if (inputArgs.get("title") == null) {
				throw new Exception("title should be provided");
			}
			String title = inputArgs.get("title");
			if (SimulationUtil.checkForNameBadChars(context, title)) {
				throw new Exception("Invalid Title");
			}
			String sType = SimulationConstants.TYPE_SIMULATION_TEMPLATE;
			// Get the Object Name
			String sName = templateObject.getUniqueName(title);
			// Get the Object Revision
			String sRev = inputArgs.get("revision");
			// For example, a null or "" revision becomes "-", and an empty kind becomes "method".
			if (sRev == null || "".equals(sRev)) {
				sRev = "-";
			}
			String sPolicy = inputArgs.get("policy");
			if (sPolicy == null || "".equals(sPolicy)) {
				sPolicy = SimulationConstants.POLICY_SIMULATION_TEMPLATE;
			}
			String sDescription = inputArgs.get("description");
			if (sDescription == null || "".equals(sDescription)) {
				sDescription = "";
			}
			String sSimulationKind = inputArgs.get("simulationKind");
			if (sSimulationKind == null || "".equals(sSimulationKind)) {
				sSimulationKind = "method";
			}

			// Creation must come first because the description, attribute writes and links below
			// all act on the new object and its id.
			templateObject.createObject(context, sType, sName, sRev, sPolicy,
					null);

			templateObject.setDescription(context, sDescription);
			templateObject.setAttributeValue(context, ATTRIBUTE_TITLE, title);

			templateObject.setAttributeValue(context,
					ATTRIBUTE_SIMULATION_KIND, sSimulationKind);

			String attributeGroupId = inputArgs.get("attributeGroupId");
			String instructionDocId = inputArgs.get("instructionDocId");

			// Links are made only for non-empty ids, each with a single-element array.
			if (attributeGroupId != null && attributeGroupId.length() > 0) {
				SIMULATIONS simObject = new SIMULATIONS(
						templateObject.getObjectId());
				simObject.addAttributeGroups(context,
						new String[] { attributeGroupId });
			}
			if (instructionDocId != null && instructionDocId.length() > 0) {
				Template t = new Template(templateObject.getObjectId());
				t.addInstructions(context, new String[] { instructionDocId });
			}

			return templateObject;
		} catch (Exception ex) {
			throw ex;
		}
	}

}
