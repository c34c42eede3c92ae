/*
 * Serves the execution options of an object that is either a simulation or a simulation activity.
 * Each read method first calls initializeMethod, which sets the shared fields objectId and
 * execOptionUtil from the widget arguments. The read method then either fetches the option list or
 * turns an attribute's range map into value/display rows through getRange. The update path checks
 * the cestamp, writes the options and puts the new cestamp into the incoming Datagroup. Because
 * the fields are instance state overwritten on each call, getRange depends on initializeMethod
 * having run first in the same call.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;
import matrix.db.JPO;

import org.xml.sax.SAXException;

/**
 * 
 * This class contains the execution option services of Simulations and
 * Simulation Activities.
 * 
 */
public class SimExecutionOptionService {

	/**
	 * Id of the object the current call works on; initializeMethod sets it for reads and
	 * updateExecutionOption sets it for updates.
	 */
	private String objectId;
	/**
	 * Helper bound to objectId; only initializeMethod builds it, and getExecutionOption and
	 * getRange read it.
	 */
	private E6WServiceUtil execOptionUtil;

	/**
	 * To update the execution options
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            packed arguments holding the Datagroup to update
	 * @throws Exception
	 *             if the operation fails
	 */
	public Datagroup updateExecutionOption(Context context, String[] args)
			throws Exception {
		// Nothing assigns this, so the method returns null; the new cestamp is written into the
		// passed-in Datagroup's data elements instead.
		Datagroup result = null;
		try {
			HashMap paramMap = ServiceUtil.unpackArgs(args);
			Datagroup dataObj = (Datagroup) paramMap.get("JPO_OBJECT_MAP");

			UpdateActions updateAction = dataObj.getUpdateAction();

			objectId = dataObj.getObjectId();
			// Only MODIFY does any work; any other action skips the block and returns null without
			// an error.
			if (UpdateActions.MODIFY.equals(updateAction)) {

				// A local helper built with the Datagroup, so the shared execOptionUtil field is
				// left untouched by updates.
				E6WServiceUtil updateUtil = new E6WServiceUtil(objectId, dataObj);
				// The cestamp is checked before any write, so a client holding an outdated stamp
				// gets an exception and nothing is changed.
				if (!updateUtil.validateCestamp(context)) {
					throw new Exception(
							"cestamp is outdated, execution option cannot be updated");
				}
				if (updateUtil.isThisSimulation(context))
					updateUtil.setSimExeOptions(context);
				else
					updateUtil.setSimActExeOptions(context);

				// send the new cestamp back to the client
				DataelementMap dataElements = dataObj.getDataelements();
				Dataelement dElement = new Dataelement();
				FieldValue fValue = new FieldValue();
				// The cestamp is read after the options are written so that it reflects this
				// update.
				Simulation sim = new Simulation(objectId);
				String updatedTime = sim.getInfo(context, "cestamp");
				fValue.setValue(updatedTime);
				dElement.getValue().add(fValue);
				// put replaces any cestamp element the client sent with the freshly read one.
				dataElements.put("cestamp", dElement);

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Every failure, including the outdated-cestamp case, reaches the caller wrapped in a
			// FoundationUserException.
			throw new FoundationUserException(e);
		}

		return result;
	}

	public MapList getExecutionOption(Context context, String[] args)
			throws IOException {
		try {
			// initializeMethod only prints its own failures, so execOptionUtil may be null or left
			// from an earlier call; a resulting exception is caught below.
			initializeMethod(context, args);
			MapList execOptionList = null;
			// To get sim or sim activity
			if (execOptionUtil.isThisSimulation(context))
				execOptionList = execOptionUtil.getSimExeOptions(context);
			else
				execOptionList = execOptionUtil.getSimActExeOptions(context);

			return execOptionList;
		} catch (FrameworkException e) {
			System.out
					.println("Exception:: Class: SimExecutionOptionService Method: getExecutionOption");
			System.out.println("FrameworkException " + e.getMessage());
		} catch (IOException e) {
			System.out
					.println("Exception:: Class: SimExecutionOptionService Method: getExecutionOption");
			System.out.println("IOException " + e.getMessage());
		} catch (ParserConfigurationException e) {
			System.out
					.println("Exception:: Class: SimExecutionOptionService Method: getExecutionOption");
			System.out.println("ParserConfigurationException " + e.getMessage());
		} catch (SAXException e) {
			System.out
					.println("Exception:: Class: SimExecutionOptionService Method: getExecutionOption");
			System.out.println("SAXException " + e.getMessage());
		} catch (XPathExpressionException e) {
			System.out
					.println("Exception:: Class: SimExecutionOptionService Method: getExecutionOption");
			System.out
					.println("XPathExpressionException " + e.getMessage());
		} catch (Exception e) {
			System.out
					.println("Exception:: Class: SimExecutionOptionService Method: getExecutionOption");
			System.out.println("Exception " + e.getMessage());
		}
		// Each caught exception is only printed, so callers get an empty list rather than an
		// error.
		return new MapList();

	}

	public MapList getRangeLogLevel(Context context, String[] args)
			throws Exception {
		initializeMethod(context, args);
		MapList rangeList = getRange(context, "LogLevel");

		return rangeList;
	}

	public MapList getRangeMUFS(Context context, String[] args)
			throws Exception {
		initializeMethod(context, args);
		MapList rangeList = getRange(context, "ModelSeed");

		return rangeList;
	}

	public MapList getRangeKeepDirType(Context context, String[] args)
			throws Exception {
		initializeMethod(context, args);
		MapList rangeList = getRange(context, "cleanup");

		return rangeList;
	}

	public MapList getRangeIsExecutable(Context context, String[] args)
			throws Exception {
		initializeMethod(context, args);
		MapList rangeList = getRange(context, "ExecutionOption.isExecutable");

		return rangeList;
	}
	public MapList getRangeMonitorFiles(Context context, String[] args)
			throws Exception {
		initializeMethod(context, args);
		MapList rangeList = getRange(context, "MonitorFiles");

		return rangeList;
	}
	public MapList getRangeNPPSTB(Context context, String[] args)
			throws Exception {
		initializeMethod(context, args);
		MapList rangeList = getRange(context, "");

		return rangeList;
	}
	public MapList getRangeFastFlow(Context context, String[] args)
			throws Exception {
		initializeMethod(context, args);
		MapList rangeList = getRange(context, "FastFlow");

		return rangeList;
	}

	private void initializeMethod(Context context, String[] args) {
		try {
			Map programMap = (Map) JPO.unpackArgs(args);
			DebugUtil.dumpObject("programMap", programMap);
			Map widgetArgs = (Map) programMap.get("JPO_WIDGET_ARGS");
			Map programArgs = (Map) programMap.get("JPO_ARGS");
			// Only the first id of a comma-separated list is used, e.g. "A,B" yields "A".
			objectId = E6WServiceUtil.getValue(widgetArgs, "objectId").split(
					",")[0];
			execOptionUtil = new E6WServiceUtil(objectId);

		} catch (Exception e) {
			System.out
					.println("Exception:: Class: SimExecutionOptionService Method: initializeMethod");
			System.out.println(e.getMessage());

		}
	}

	private MapList getRange(Context context, String objcectName) {
		// getRangeParam yields a map from stored value to display text for the named attribute.
		HashMap attrRangeMap = execOptionUtil.getRangeParam(context,
				objcectName);

		MapList objList = new MapList(1);

		// One row per key, with row order following HashMap iteration; e.g. {"1":"Low"} becomes
		// one row {value:"1", display:"Low"}.
		Set keys = attrRangeMap.keySet();
		Iterator keysItr = keys.iterator();

		while (keysItr.hasNext()) {

			Map objMap = new HashMap(2);
			String key = (String) keysItr.next();
			objMap.put("value", key);
			objMap.put("display", attrRangeMap.get(key));

			objList.add(objMap);
		}

		return objList;
	}
}
