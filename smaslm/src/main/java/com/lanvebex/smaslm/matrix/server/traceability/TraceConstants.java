/*
 * Collects the string constants shared by trace code: XML element and attribute names, path-select
 * expressions, purpose values and JSON keys. As interface fields they are implicitly public static
 * final. The interface extends SimulationConstants, so its constants are in scope for implementers
 * without qualification, including the ones used to build the select expressions here.
 */
package com.lanvebex.smaslm.matrix.server.traceability;

import com.lanvebex.smaslm.matrix.common.SimulationConstants;

/**
 * The <code>TraceConstants</code> interface defines all the Matrix constants necessary for verified simulation.
 */
@SuppressWarnings("nls")
public interface TraceConstants extends SimulationConstants {

	String XML_ELE_OBJECT                   = "object";                                            //$NON-NLS-1$
	String XML_ATTR_TYPE                    = "type";                                              //$NON-NLS-1$
	/**
	 * XML_ATTR_NAME, XML_ATTR_FILE_NAME and XML_ATTR_STEP_NAME all equal "name"; they are separate
	 * constants, so one can change without the others.
	 */
	String XML_ATTR_NAME                    = "name";                                              //$NON-NLS-1$
	String XML_ATTR_REVISION                = "revision";                                          //$NON-NLS-1$
	String XML_ATTR_DISPLAY_NAME            = "displayName";                                       //$NON-NLS-1$
	String XML_ELE_FILE                     = "file";                                              //$NON-NLS-1$
	String XML_ATTR_FILE_NAME               = "name";                                              //$NON-NLS-1$
	String XML_ELE_STEPS                    = "steps";                                             //$NON-NLS-1$
	String XML_ELE_STEP                     = "step";                                              //$NON-NLS-1$
	String XML_ATTR_STEP_ID                 = "id";                                                //$NON-NLS-1$
	String XML_ATTR_STEP_NAME               = "name";                                              //$NON-NLS-1$
	String XML_ATTR_STEP_RUN_NUMBER         = "runNumber";                                         //$NON-NLS-1$
	
	String XML_ATTR_OPERATION               = "operation";
	/**
	 * Same string as JSON_TAG_FILE_VERSION, used here as an XML attribute name and there as a JSON
	 * key.
	 */
	String XML_ATTR_FILE_VERSION            = "fileVersion";

	/**
	 * Built from PATHTYPE_SIMULATION_TRACE in SimulationConstants; for a path type P this yields
	 * "paths[P].path.", the stem that the three selects below extend.
	 */
	String SELECT_SIM_TRACE_PREFIX = "paths[" + PATHTYPE_SIMULATION_TRACE + "].path.";            //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Picks the physicalid of the path's first element, so for path type P the full select reads
	 * "paths[P].path.element[1].physicalid".
	 */
	String SELECT_SIM_TRACE_OBJECT_ID = SELECT_SIM_TRACE_PREFIX + "element[1]." + "physicalid"; //$NON-NLS-1$ //$NON-NLS-2$
	String SELECT_SIM_TRACE_DEFINITION = SELECT_SIM_TRACE_PREFIX + SELECT_ATTRIBUTE_DEFINITION;
	String SELECT_SIM_TRACE_PURPOSE = SELECT_SIM_TRACE_PREFIX + SELECT_ATTRIBUTE_PURPOSE;

	String PURPOSE_INPUT  = "input";
	String PURPOSE_OUTPUT = "output";
	String PURPOSE_BOTH   = "both";
	
	String JSON_TAG_OBJECT_ID            = "objectId";                                                //$NON-NLS-1$
	String JSON_TAG_OBJECT_TYPE          = "type";                                                    //$NON-NLS-1$
	String JSON_TAG_OBJECT_NAME          = "name";                                                    //$NON-NLS-1$
	String JSON_TAG_OBJECT_REVISION      = "revision";                                                //$NON-NLS-1$
	/**
	 * Same key as JSON_TAG_FILE_PURPOSE; the two constants stay separate so each can change alone.
	 */
	String JSON_TAG_PURPOSE              = "purpose";                                                 //$NON-NLS-1$
	String JSON_TAG_FILES                = "fileInfo";                                                //$NON-NLS-1$
	String JSON_TAG_FILE_NAME            = "fileName";                                                //$NON-NLS-1$
	String JSON_TAG_FILE_PURPOSE         = "purpose";                                                 //$NON-NLS-1$
	/**
	 * The JSON key is versionId, which does not match the constant's name.
	 */
	String JSON_TAG_FILE_CONTAINER_DOC_ID   = "versionId";
	// Object ID of the Latest Version
	String JSON_TAG_FILE_LATEST_VERSION_CONTAINER_ID = "fileId";
	String JSON_TAG_FILE_SIZE            = "fileSize";
	String JSON_TAG_FILE_FORMAT          = "fileFormat";
	String JSON_TAG_FILE_MODIFIED        = "fileModified";
	String JSON_TAG_FILE_CREATED         = "fileCreated";
	String JSON_TAG_FILE_VERSION         = "fileVersion";

}
