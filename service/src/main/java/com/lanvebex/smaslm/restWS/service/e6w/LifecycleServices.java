/*
 * Copies or revises an object from a widget save request. copyReviseObject collects the request
 * fields with createParamMap and checks with E6WServiceUtil.validateCestamp that the client's
 * cestamp is current. For a CREATE action it then dispatches on the action field to processCopy or
 * processRevise, which fill in missing names or revisions and call SimulationUIUtil. The object id
 * is kept in an instance field between these calls, so one instance must not serve concurrent
 * requests.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.CloneNameGenerator;
import com.lanvebex.smaslm.matrix.server.RevisionNameGenerator;
import com.lanvebex.smaslm.matrix.server.SimulationUIUtil;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

public class LifecycleServices {

	/**
	 * copyReviseObject sets this before the process methods read it to generate names and
	 * revisions.
	 */
	private String objectId;

	public Datagroup copyReviseObject(Context context, String[] args) throws Exception {
		Map programMap = null;
		Datagroup returnDatagroup = null;

		programMap = ServiceUtil.unpackArgs(args);
		Datagroup dGrp = (Datagroup) programMap.get("JPO_OBJECT_MAP");

		// Get the action
		UpdateActions updateAction = dGrp.getUpdateAction();

		// Get the object id
		objectId = dGrp.getObjectId();
		HashMap requestParamMap = createParamMap(dGrp);
		E6WServiceUtil e6w = new E6WServiceUtil(objectId, dGrp);
		// The stamp check runs before the action is read, so an outdated stamp fails the request
		// even for actions that would change nothing.
		if (!e6w.validateCestamp(context)) {
			throw new Exception("cestamp is outdated, Copy/Revise cannot be completed");
		}
		// A missing action field leaves null in the map, and toString then throws
		// NullPointerException.
		String action = requestParamMap.get("action").toString();
		// Update actions other than CREATE, and action values other than copy or revise, return
		// without changing anything.
		if (UpdateActions.CREATE.equals(updateAction)) {
			if (action.equalsIgnoreCase("copy")) {
				processCopy(context, requestParamMap);
			} else if (action.equalsIgnoreCase("revise")) {
				processRevise(context, requestParamMap);
			}
		}
		return returnDatagroup;
	}

	private void processCopy(Context context, HashMap requestParamMap) throws Exception {

		String name = (String) requestParamMap.get("Name");
		// A generated name is used only when none is given, and only then does the generated
		// revision fill in a missing revision. For example, a blank name with Revision B gives a
		// generated name and keeps B.
		if (name == null || name.length() < 1) {
			String[] nameAndRev = CloneNameGenerator.getNameAndRevision(context, objectId);
			requestParamMap.put("Name", nameAndRev[0]);
			String revision = (String) requestParamMap.get("Revision");
			if (revision == null || revision.length() < 1) {
				requestParamMap.put("Revision", nameAndRev[1]);
			}
		}
		HashMap requestMap = new HashMap();
		// SimulationUIUtil receives the fields nested under the key paramMap.
		requestMap.put("paramMap", requestParamMap);
		SimulationUIUtil.postCopy(context, requestMap);

	}

	private void processRevise(Context context, HashMap requestParamMap) throws Exception {
		String copyFiles = (String) requestParamMap.get("copyFiles");
		// Stored as a Boolean, false when missing.
		requestParamMap.put("copyFiles", Boolean.valueOf(copyFiles));
		String reviseContent = (String) requestParamMap.get("reviseContent");
		// An empty or missing reviseContent becomes "No".
		if (reviseContent == null || reviseContent.length() < 1) {
			requestParamMap.put("reviseContent", "No");
		}
		String revision = (String) requestParamMap.get("Revision");
		// A revision is generated from the object only when none is given; a given revision is
		// used as it is.
		if (revision == null || revision.length() < 1) {
			revision = RevisionNameGenerator.getRevision(context, objectId);
			requestParamMap.put("Revision", revision);
		}
		HashMap requestMap = new HashMap();
		requestMap.put("paramMap", requestParamMap);
		SimulationUIUtil.postRevise(context, requestMap);

	}

	/**
	 * Each value is read from the request's updated fields and may be null; objectId here is the
	 * request field, separate from the Datagroup object id held in the instance field.
	 */
	private HashMap<String, Object> createParamMap(Datagroup dGrp) {
		HashMap<String, Object> paramMap = new HashMap<>();
		paramMap.put("action", ServiceSave.getUpdatedFieldValue(dGrp, "action", true));
		paramMap.put("Name", ServiceSave.getUpdatedFieldValue(dGrp, "Name", true));
		paramMap.put("objectId", ServiceSave.getUpdatedFieldValue(dGrp, "objectId", true));
		paramMap.put("Revision", ServiceSave.getUpdatedFieldValue(dGrp, "Revision", true));
		paramMap.put("Vault", ServiceSave.getUpdatedFieldValue(dGrp, "Vault", true));
		paramMap.put("Description", ServiceSave.getUpdatedFieldValue(dGrp, "Description", true));
		paramMap.put("Title", ServiceSave.getUpdatedFieldValue(dGrp, "Title", true));
		paramMap.put("Policy", ServiceSave.getUpdatedFieldValue(dGrp, "Policy", true));
		paramMap.put("Title", ServiceSave.getUpdatedFieldValue(dGrp, "Title", true));
		paramMap.put("Revision Comments", ServiceSave.getUpdatedFieldValue(dGrp, "Revision Comments", true));
		paramMap.put("reviseContent", ServiceSave.getUpdatedFieldValue(dGrp, "reviseContent", true));
		paramMap.put("copyFiles", ServiceSave.getUpdatedFieldValue(dGrp, "copyFiles", true));

		return paramMap;
	}

}
