package com.lanvebex.smaslm.matrix.web;

import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.XSSUtil;

import matrix.db.Context;
import matrix.util.StringList;

public class StructureBrowserUtil {
	/**
	 * convertToXMLString - converts String results into XML String
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param action
	 *            any action to be taken
	 * @param message
	 *            message to be used
	 * @param parentID
	 *            the parent
	 * @param results
	 *            the result
	 * @return String
	 */
	public static String convertToXMLString(Context context, String action, String message, String parentID,
			StringList results) {
		// Rows are appended only when results is non-empty; with null or empty results the
		// response carries no data element at all.
		StringBuffer data = new StringBuffer(256);
		if (results != null && results.size() > 0) {
			String parentRelID = null;
			if (parentID != null) {
				// The parent id may be "objectId|relId"; the rel id after the pipe is preferred,
				// e.g. "A|R" gives pid R, and "A|" or "A" falls back to A.
				String[] ids = parentID.split("\\|");
				if (ids.length > 1) {
					parentRelID = ids[1];
				}
				if ((parentRelID == null || parentRelID.length() == 0) && ids.length > 0) {
					parentRelID = ids[0];
				}
			}
			for (int i = 0; i < results.size(); i++) {
				// Each result is "oid" or "oid|relid"; a missing rel id becomes an empty relId
				// attribute in the row.
				StringList idList = FrameworkUtil.split((String) results.get(i), "|");
				String oid = (String) idList.get(0);
				String relid = null;
				if (idList.size() > 1) {
					relid = (String) idList.get(1);
				}
				// Every row is written with the fixed direction "nada".
				data.append(setXMLdataRow(context, parentRelID, relid, oid, "nada"));
			}
		}
		// Always returns a full mxRoot document, even when no rows were built.
		return setXMLStructureBrowserResponse(context, action, message, data.toString());
	}

	/**
	 * convertToXMLString - converts String results into XML String
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param action
	 *            any action to be taken
	 * @param message
	 *            message to be used
	 * @param parentID
	 *            the parent
	 * @param results
	 *            the results
	 * @param targetFrame
	 *            for web
	 * @param closeSB
	 *            boolean indicating that SB should close or not
	 * @return String
	 */
	public static String convertToXMLString(Context context, String action, String message, String parentID,
			StringList results, String targetFrame, boolean closeSB) {
		// The XML is built before the branch so both the error and the success scripts embed the
		// same response.
		String xmlString = convertToXMLString(context, action, message, parentID, results);
		if (targetFrame == null) {
			targetFrame = "detailsDisplay";
		}
		StringBuffer script = new StringBuffer(256);
		// Check for action or if connect obtains no results
		if ("error".equalsIgnoreCase(action) || (results == null || results.size() == 0)) {
			// The XML goes into a URL query parameter here, so it is URL-encoded rather than
			// JavaScript-encoded.
			String xmlStringEnc = XSSUtil.encodeForURL(context, xmlString);
			script.append("<script type=\"text/javascript\">").append("var frame = sbFindFrame(getTopWindow()")
					.append(".getWindowOpener().getTopWindow(), \"" + XSSUtil.encodeForJavaScript(context, targetFrame) + "\" );").append(
							"var URL='../simulationcentral/smaStructureBrowserUtil.jsp?xml=").append(xmlStringEnc)
					.append("';")
					.append("frame.performDataAction(URL);")
					.append("if ( getTopWindow().getWindowOpener() ) getTopWindow().closeWindow();")
					.append("</script>");
		} else {
			// Call sbAddToSelected
			script.append("<script type=\"text/javascript\">").append("sbAddToSelected(\"").append(
					XSSUtil.encodeForJavaScript(context, String.valueOf(parentID))).append(
					"\"").append(",\"").append(XSSUtil.encodeForJavaScript(context, xmlString)).append("\"").append(", false").append(",\"").append(
					XSSUtil.encodeForJavaScript(context, targetFrame)).append("\"").append(");\n");
			// Closing is optional only on the success path; the error path always closes the
			// window when it has an opener.
			if (closeSB) {
				// Close the search page that is calling this method
				script.append("if ( getTopWindow().getWindowOpener() ) getTopWindow().closeWindow();\n");
			}
			script.append("</script>");
		}
		return script.toString();
	}

	/**
	 * setXMLdataRow - gets the XML data row
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param parentRelID
	 *            the rel ID of parent
	 * @param relID
	 *            the rel ID
	 * @param id
	 *            the object id
	 * @param direction
	 *            the direction
	 * @return StringBuffer
	 */
	public static StringBuffer setXMLdataRow(Context context, String parentRelID, String relID, String id,
			String direction) {
		// Attribute values are appended as given, so callers pass ids that contain no single
		// quote; null values become empty attributes.
		StringBuffer dataRow = new StringBuffer(100);
		dataRow.append("<item ").append("pid='");
		if (parentRelID != null) {
			dataRow.append(parentRelID);
		}
		dataRow.append("' ").append("relId='");
		if (relID != null) {
			dataRow.append(relID);
		}
		dataRow.append("' ").append("oid='");
		if (id != null) {
			dataRow.append(id);
		}
		dataRow.append("' ").append("direction='");
		if (direction != null) {
			dataRow.append(direction);
		}
		dataRow.append("' />");
		return dataRow;
	}

	/**
	 * setXMLStructureBrowserResponse - gets the xml response
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param action
	 *            the action
	 * @param message
	 *            the message
	 * @param result
	 *            the result
	 * @return String
	 */
	public static String setXMLStructureBrowserResponse(Context context, String action, String message, String result) {
		StringBuffer xml = new StringBuffer(100);
		// Raise an error if we do not receive an action
		if (action == null || action.length() == 0) {
			action = "error";
			message = "Internal Error: No 'action' passed to " + "SimulationUtil.setXMLStructureBrowserResponse";
		}
		xml.append("<mxRoot>").append("<action><![CDATA[").append(action).append("]]></action>");
		// Escaped quotes and escaped newlines in the message are turned back into real characters
		// before wrapping in CDATA.
		if (message != null && message.length() > 0) {
			message = message.replace("\\'", "'");
			message = message.replace("\\\"", "\"");
			message = message.replace("\\n", "\n");
			message = message.replace("\\r", "\r");
			xml.append("<message><![CDATA[").append(message).append("]]></message>");
		}
		// The data element is left out entirely when there are no rows.
		if (result != null && result.length() > 0) {
			xml.append("<data status='committed' >").append(result).append("</data>");
		}
		xml.append("</mxRoot>");
		return xml.toString();
	}

}
