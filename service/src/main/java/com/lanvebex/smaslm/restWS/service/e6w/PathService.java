/*
 * Creates, deletes and reads path objects for a widget through PathE6WService. updatePath takes
 * the owner id, an ordered comma-separated list of path element ids and an optional reference id
 * from the submitted datagroup. It configures a PathE6WService with them, runs the requested
 * action and answers with a datagroup whose Status element carries the success flag or an error.
 * getPath reads the owner and reference ids from widget arguments and returns the path items, or
 * null when the lookup fails.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.matrix.server.PathE6WService;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

public class PathService {

	/**
	 * updates the path object
	 * 
	 * @param context
	 * @param arg
	 * @return datagroup holding the status and, on create, the reference id
	 */
	public Datagroup updatePath(Context context, String arg[]) {

		Datagroup outData = new Datagroup();
		DataelementMap dataGrpElements = new DataelementMap();
		Dataelement dataelement = new Dataelement();

		try {
			Map programMap = ServiceUtil.unpackArgs(arg);
			Datagroup datagroup = (Datagroup) programMap.get("JPO_OBJECT_MAP");

			UpdateActions action = datagroup.getUpdateAction();

			String ownerId = datagroup.getObjectId();

			String pathElemStr = ServiceSave.getUpdatedFieldValue(datagroup,
					"pathElementsInOrder", true);
			String referenceId = ServiceSave.getUpdatedFieldValue(datagroup,
					"referenceId", true);
			String pathItemIds[] = null;

			// A value of one character or less counts as no path elements, so "a" leaves
			// pathItemIds null while "a,b" yields two ids in order.
			if (pathElemStr != null && pathElemStr.length() > 1) {
				pathItemIds = pathElemStr.split(",");
			}

			PathE6WService path = new PathE6WService(context);
			path.setOwner(ownerId);
			path.setPathElems(pathItemIds);
			// A reference id of one character or less is ignored, and setReferenceId is not
			// called.
			if (referenceId != null && referenceId.length() > 1) {
				path.setReferenceId(referenceId);
			}

			// Create stores the createPathObject result under referenceId and marks success.
			// Delete reports whatever deletePath returns. Any other action, such as modify, leaves
			// success unset.
			if (UpdateActions.CREATE.equals(action)) {
				dataGrpElements.put("referenceId", path.createPathObject(context));
				dataelement.setSuccess(true);
			} else if (UpdateActions.DELETE.equals(action)) {
				boolean deleted = path.deletePath(context);
				dataelement.setSuccess(deleted);
			}
		} catch (Exception e) {
			// Invalid Id or Other error
			dataelement.setError("Id Invalid or Error occurred during update");
		}
		// Status is added even after an error, so callers get a datagroup back and must check its
		// status rather than catch an exception.
		dataGrpElements.put("Status", dataelement);
		outData.setDataelements(dataGrpElements);
		return outData;
	}

	/**
	 * Retrieves path items
	 * 
	 * @param context
	 * @param arg
	 * @return the path items, or null on error
	 */
	public MapList getPath(Context context, String arg[]) {

		// Only FoundationException and MatrixException are caught, printed and turned into a null
		// result. Other runtime exceptions propagate.
		MapList result = null;
		try {

			Map programMap = ServiceUtil.unpackArgs(arg);
			Map paramMap = (Map) programMap.get("JPO_WIDGET_ARGS");

			String ownerId = E6WServiceUtil.getValue(paramMap, "ownerId");
			String referenceId = E6WServiceUtil.getValue(paramMap, "referenceId");

			PathE6WService path = new PathE6WService(context);
			path.setOwner(ownerId);
			path.setReferenceId(referenceId);
			result = path.getPath(context);
		} catch (FoundationException e) {
			e.printStackTrace();
		} catch (MatrixException me) {
			me.printStackTrace();
		}

		return result;
	}
}
