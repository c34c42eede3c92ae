package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.Image;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Element;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Template extends DomainObject implements SimulationConstants {

	public String templateId;

	/**
	 * Appends a level-0 "Step" row, a level-1 "Execution" row and four option rows for each step
	 * of the activity. Returns the next free row id. iSeq is the step's zero-based position in
	 * getStepsInfo order.
	 */
	private int addStepsExecutionOptions(Context context, MapList list, int rowId, Element srcElem, boolean remove, SimulationActivity instance) throws Exception {

		String skipDirection = SimulationUtil.getI18NString(context,	"smaSimulationCentral.Range.StepsExeOptAdvance.Skip");
		String pauseDirection = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.StepsExeOptAdvance.PauseBefore");
		String pauseDirection2 = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.StepsExeOptAdvance.PauseAfter");
		String timeoutTitle = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.Timeout");

		String sshContrl = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.SshControl");

		final String defaultIsExecutable = "true";
		final String defaultPauseBefore = "false";
		final String defaultPauseAfter = "false";
		final String defaultTimeout = "0";

		// Starts at -1 so the first step gets sequence 0 after the increment at the top of the
		// loop.
		int iSeq = -1;
		
		for (Iterator itr = instance.getStepsInfo(context).iterator(); itr.hasNext();) {
			iSeq++;

			Map workMap = (Map)itr.next();
			String stepId = (String)workMap.get("id");
			String stepName = (String)workMap.get("name");
			String extension = (String)workMap.get("extensionName");
			String logoName = SimulationUtil.getProperty(context, "emxFramework.smallIcon." + extension);

			// Missing step values fall back to the defaults: executable, no pauses, and timeout
			// "0". A value found in the options XML later overrides them.
			String isExecutable = (String)workMap.get("isExecutable");
			if(isExecutable == null)
				isExecutable = defaultIsExecutable;

			String pauseBefore = (String)workMap.get("pauseBefore");
			if(pauseBefore == null)
				pauseBefore = defaultPauseBefore;

			String pauseAfter = (String)workMap.get("pauseAfter");
			if(pauseAfter == null)
				pauseAfter = defaultPauseAfter;

			String timeout = (String)workMap.get("timeout");
			if(timeout == null)
				timeout = defaultTimeout;

			{
				//Step
				Map aMap = new HashMap();
				aMap.put("id", Integer.toString(rowId++));
				aMap.put("level", "0");
				aMap.put("icon", "../common/images/" + logoName);
				aMap.put("title", "Step");
				aMap.put("title_display", stepName);
				// The numeric row id is replaced by the step id. rowId was still advanced, so
				// later rows keep unique numbers. editOptions reads this "id" as the step id.
				aMap.put("id", stepId);  // override
				list.add(aMap);
			}
			{
				//Execution
				Map aMap;
				aMap = new HashMap();
				aMap.put("id", Integer.toString(rowId++));
				aMap.put("level", "1");
				aMap.put("title", "Execution");
				aMap.put("title_display", sshContrl);
				list.add(aMap);
			}

			HashMap optionMap = new HashMap();

			optionMap.put("isExecutable", isExecutable);
			optionMap.put("pauseBefore", pauseBefore);
			optionMap.put("pauseAfter", pauseAfter);
			optionMap.put("timeout", timeout);
			{
				StringList optionKeys = new StringList();
				optionKeys.add("isExecutable");
				optionKeys.add("pauseBefore");
				optionKeys.add("pauseAfter");
				optionKeys.add("timeout");

				Iterator optionItr = optionKeys.iterator();

				while(optionItr.hasNext()) {
					String key = (String)optionItr.next();
					String value = null;
					// "E" matches the first letter of the "Execution" title. editOptions derives
					// the option type from that title.
					Element aelem = getStepXmlOption(srcElem, stepId, "E", key, false);
					if(aelem != null) {
						Element bElem = aelem.getChild("value");
						if(bElem != null) {
							value = bElem.getText();
							optionMap.put(key, value);
						}
					}
				}
			}

			String version = getVersion(context, templateId);

			// The innermost call runs first, so rows are appended in the order isExecutable,
			// pauseBefore, pauseAfter, timeout. Each call takes the row id returned by the
			// previous one.
			rowId = addTextOptionRow(context, 
							addRangeExecuteOptions(context, list,
							  addRangeExecuteOptions(context, list,
							    addRangeExecuteOptions(context, list,
							      rowId, srcElem, remove, "isExecutable", skipDirection, "Disable", (String)optionMap.get("isExecutable"), instance.getTypeName(), true, stepId, iSeq, version),
							      srcElem, remove, "pauseBefore", pauseDirection, "PauseBefore", (String)optionMap.get("pauseBefore"), instance.getTypeName(), true, stepId, iSeq, version),
							      srcElem, remove, "pauseAfter", pauseDirection2, "PauseAfter", (String)optionMap.get("pauseAfter"), instance.getTypeName(), true, stepId, iSeq, version),
							      "timeout", timeoutTitle, srcElem, remove, list, (String)optionMap.get("timeout"), instance.getTypeName(), true, stepId, iSeq, version);

		}

		return rowId;
	}

	/**
	 * Builds the process-level "Execution" row and five option rows. Values come from the
	 * simulation instance, and the options XML overrides them where it holds a value.
	 */
	private int addProcessExecutionOptions(Context context, MapList list, int rowId, Element srcElem, boolean remove, Simulation instance, String version) throws Exception {
		
		String sshContrl = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.Create.SshControl");
		{
			//Execution
			Map aMap;
			aMap = new HashMap();
			aMap.put("id", Integer.toString(rowId++));
			aMap.put("level", "1");
			aMap.put("title", "Execution");
			aMap.put("title_display", sshContrl);
			list.add(aMap);
		}

		String jobTitle = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.JobTitle");
		String jobDescription = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.JobDescription");
		String logLevel = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.LogLevel");
		String useFixedSeed = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.UseFixedSeed");
		String useFixedSeedVale = SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.UseFixedSeedVale");

		String jobTitleValue = instance.getJobTitle(context);
		String jobDescriptionValue = instance.getJobDescription(context);
		// "Information" and "false" are the fallbacks when the instance has no stored value.
		String logLevelValue = instance.getExecutionOptionFieldValue(context, "LogLevel", "", "Information");
		String useFixedSeedValue = instance.getExecutionOptionFieldValue(context, "modelUseFixedSeed", "", "false");
		String useFixedSeedValeValue = instance.getExecutionOptionFieldValue(context, "modelSeedValue", "", "");

		HashMap optionMap = new HashMap();

		optionMap.put("JobTitle", jobTitleValue);
		optionMap.put("JobDescription", jobDescriptionValue);
		optionMap.put("LogLevel", logLevelValue);
		optionMap.put("modelUseFixedSeed", useFixedSeedValue);
		optionMap.put("modelSeedValue", useFixedSeedValeValue);


		StringList optionKeys = new StringList();
		optionKeys.add("JobTitle");
		optionKeys.add("JobDescription");
		optionKeys.add("LogLevel");
		optionKeys.add("modelUseFixedSeed");
		optionKeys.add("modelSeedValue");

		Iterator optionItr = optionKeys.iterator();

		while(optionItr.hasNext()) {
			String key = (String)optionItr.next();
			// Unlike the step lookup, this passes true as the last argument.
			Element aelem = SimulationUtil.getXmlOption(srcElem, "E", key, true);
			if(aelem != null) {
				Element bElem = aelem.getChild("value");
				if(bElem != null)
					optionMap.put(key, bElem.getText());
			}
		}

		// The calls nest innermost first, so rows follow the order JobTitle, JobDescription,
		// LogLevel, modelUseFixedSeed, modelSeedValue.
		rowId = addTextOptionRow(context, 
						addRangeExecuteOptions(context, list,
						  addRangeExecuteOptions(context, list,
						    addTextOptionRow(context,
							  addTextOptionRow(context, 
								rowId, "JobTitle", jobTitle, srcElem, remove, list, (String)optionMap.get("JobTitle"), instance.getTypeName(), false, null, 0, version),
								"JobDescription", jobDescription, srcElem, remove, list, (String)optionMap.get("JobDescription"), instance.getTypeName(), false, null, 0, version),
							    srcElem, remove, "LogLevel", logLevel, "LogLevel", (String)optionMap.get("LogLevel"), instance.getTypeName(), false, null, 0, version),
							srcElem, remove, "modelUseFixedSeed", useFixedSeed, "ModelSeed", (String)optionMap.get("modelUseFixedSeed"), instance.getTypeName(), false, null, 0, version),
						"modelSeedValue", useFixedSeedVale, srcElem, remove, list, (String)optionMap.get("modelSeedValue"), instance.getTypeName(), false, null, 0, version);

		return rowId;
	}

    // Turns an index above 1024 back into its sequence number; other values are returned unchanged.
	static String getSequenceNumberString(String seq) {
		
		if(seq == null || seq.length() == 0)
			return "0";
			
		try {
			int i = Integer.parseInt(seq);

			// Worked example: "2051" gives 2051 >> 10 = 2, so 2051 - 2 * 1024 = 3. "1024" itself
			// is returned unchanged, and "2048" becomes "0".
			if(i > 1024)	// adhoc value
				i = i - ((i >> 10) * 1024); // index => seq. number
			else
			    return seq;

			return Integer.toString(i);
		}
		catch(Exception e) {}

		return seq;
	}
	
	/**
	 * Returns false when there is no options XML or no object for aFromId. Options are saved only
	 * when an element was actually detached.
	 */
	public boolean removeOptionsObject(Context context, String aFromId) throws Exception {

		Element elem = getXmlOptions(context, false);

		if(elem == null)
			return false;

		Element objectElm = getXmlObject(elem, aFromId, false);

		if(objectElm == null)
			return false;

		objectElm.detach();

		saveOptions(context, elem);

		return true;
	}

	/**
	 * Walks the table rows in order. Level-0 rows start a new step or object, level-1 rows set the
	 * option type, and deeper rows are options. Rows must arrive in that order, because each
	 * option uses the state left by the rows above it. Always returns null.
	 */
	public String editOptions(Context context, MapList tableData) throws Exception {
		String sequence = null;
		String type = null;
		String strStepId =  "";
		String strStepSequence =  "";
		Element objectEle = null;
		boolean changed = false;

		Element elem = getXmlOptions(context, true);

		int i = 0;
		int max = (tableData != null) ? tableData.size() : 0;

		for(i = 0; i < max; i++) {

			Map workMap = (Map)tableData.get(i);
			String level = (String)workMap.get("level");

			if("0".equals(level)) {	// Step or ...
				String title = (String)workMap.get("title");

				if(title!= null && "Step".equals(title)) {
					strStepId = (String)workMap.get("id");
					// The step sequence is taken from the sequence of the previous level-0 row,
					// before that row's own sequence is read.
					strStepSequence = (sequence == null) ? strStepSequence : sequence;
				}
				sequence = (String)workMap.get("sequence");
				
				// Cleared so the first modified option under this row looks up or creates its own
				// XML object.
				objectEle = null;
			}
			else if("1".equals(level)) { // Execution or Content or DataContent
				String title = (String)workMap.get("title");

				// Content rows always target the object with sequence "0".
				if("Content".equals(title) || "DataContent".equals(title)) 
					sequence = "0";

				// Only the first letter is kept. For example, "Execution" gives "E", which is the
				// same key that addStepsExecutionOptions reads.
				type = title.substring(0, 1);
			}
			else {	// Option

				boolean fModified = Boolean.parseBoolean((String)workMap.get("modified"));

				boolean actionModified = Boolean.parseBoolean((String)workMap.get("actionModified"));
				boolean isEditableInPSFlagModified = Boolean.parseBoolean((String)workMap.get("isEditableInPSFlagModified"));
				boolean valueModified =  Boolean.parseBoolean((String)workMap.get("valueModified"));

				// Rows that are not marked modified leave the XML untouched.
				if(!fModified)
					continue;

				Element optionElem = null;

				if(objectEle == null && sequence != null) {
					objectEle = getXmlObject(elem, sequence, true);
				}
				else if(objectEle == null && sequence == null) {
					objectEle = getStepXmlObject(elem, strStepSequence, strStepId, true);
				}

				String attribute = (String)workMap.get("documentId");

				// A documentId on the row replaces the level-derived type for this row and for the
				// rows after it.
				if(attribute != null)
					type = attribute;

				//Document Chooser
				if((workMap.get("chooser_physicalid") != null) && (type.equals("C") || type.equals("O"))) {

					if (type.equals("O") || type.equals("C")) {
						attribute = (String)workMap.get("chooser_value_orig");
					}

					boolean find = false;

					//Check if the option is already there and created

					ArrayList connectionUUIDlist = SlmUtil.getConnUUIDsUsingObjId(context, templateId, attribute, RELATIONSHIP_SIMULATION_DATA, null);
					java.util.Iterator connectionUUIDitr = connectionUUIDlist.iterator();

					while(connectionUUIDitr.hasNext())
					{
						String aConnUUID = (String)connectionUUIDitr.next();
						optionElem = SimulationUtil.getXmlOption(objectEle, type, aConnUUID, false);
						if(optionElem != null) {
							find = true;
							break;
						}
					}

					if(!find)
					{
						optionElem = SimulationUtil.getXmlOption(objectEle, type, (String)workMap.get("title"), false);

						if(optionElem == null) {

							optionElem = SimulationUtil.getXmlOption(objectEle, type, (String)workMap.get("chooser_physicalid"), false);
						}

						SIMULATIONS process = new SIMULATIONS(templateId);
					    // A new data connection is created whenever no existing option matched a
					    // connection UUID. An option found by title or physical id is renamed to
					    // that connection.
					    String connectionName = process.createSimulationDataConnection(context, attribute);


						if(optionElem != null)
						{
							find = true;
							optionElem.setAttribute("name", connectionName);
						}
						else {
							  optionElem = SimulationUtil.getXmlOption(objectEle, type, connectionName, true);

						}
					}


				}
				else {	// text / selectlist / check box
					// Change attribute to connection
					if(workMap.get("syncAssist").equals("Attribute") && attribute != null)	{

						ArrayList connectionUUIDlist = SlmUtil.getConnUUIDsUsingObjId(context, templateId, attribute, RELATIONSHIP_SIMULATION_DATA, null);
						java.util.Iterator connectionUUIDitr = connectionUUIDlist.iterator();
						String connectionName = null;

						while(connectionUUIDitr.hasNext())
						{
							String aConnUUID = (String)connectionUUIDitr.next();
							optionElem = SimulationUtil.getXmlOption(objectEle, aConnUUID, null, false);
							if(optionElem != null) {
								connectionName = aConnUUID;
								break;
							}
						}

						// When no existing option matches, a simulation-data connection is
						// created, and its name becomes the option type.
						if(connectionName == null)
							connectionName = SimulationDataUtil.setSimutionData(context, templateId, attribute, "");

						type = connectionName;
					}

					optionElem = SimulationUtil.getXmlOption(objectEle, type, (String)workMap.get("title"), true);
				}


				if(actionModified) {
					optionElem.setAttribute("action", (String)workMap.get("action"));

					changed = true;
				}

				if(isEditableInPSFlagModified) {
					optionElem.setAttribute("editableInPS", (String)workMap.get("editableInPS"));

					changed = true;
				}

				if(valueModified) {
					Element bElem = optionElem.getChild("value");
					if(bElem == null) {
						bElem = new Element("value");
						optionElem.addContent(bElem);
					}
					String value = (String)workMap.get("value");
					String name = (String)workMap.get("title");

					// The timeout must parse as an int. Otherwise the whole edit stops before
					// anything is saved.
					if("timeout".equals(name)) {
						try {
							Integer.parseInt(value);
						}
						catch(Exception e) {
							throw new Exception("Incorrect value for TimeOut");
						}
					}

					// The comparison ignores case. Any spelling of localhost is stored as
					// "{localhost}".
					if("stationName".equalsIgnoreCase(name) && value.equalsIgnoreCase("localhost"))
						value = "{localhost}";

					bElem.setText(value);

					changed = true;
				}
			}
		}

		// The XML is saved and a history entry is added only when at least one action, flag or
		// value was written.
		if(changed) {
			saveOptions(context, elem);
			updateHistory(context, templateId);
		}

		return null;
	}

	/**
	 * Adds a history entry noting that the instantiation options were modified.
	 */
	private void updateHistory(Context context, String aId)
	{
		// A failure to add the history entry is swallowed and does not reach the caller.
		try
		{
			MqlUtil.mqlCommand(context, "modify bus $1 add history $2 comment $3", 
					new String[] {aId, "modify", " Instantiation options are modified "});
		}
		catch(FrameworkException e)
		{
		}
	}
	
	/**
	 * Writes the whole document that owns subElem, not just the element passed in.
	 */
	private void saveOptions(Context context, Element subElem) throws Exception	{
	
		XmlTableUtil.setDocument(context, templateId, ATTRIBUTE_DEFINITION, subElem.getDocument());		
	}
	
	/**
	 * Deletes output documents and their files that belong to the step content of the referenced
	 * top object. It then refreshes the impact state and removes the images. It returns early when
	 * there is no reference, no output or no step content.
	 */
	public void removeOutputFiles(Context context) throws MatrixException {

		final String refHead = "from[" + RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT + "].to.id";
		
		String idRefTop = getInfo(context, refHead);

		if(idRefTop == null || idRefTop.length() == 0)
			return;

		StringBuilder relationshipPattern = new StringBuilder(70);
		relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY).append(",").append(RELATIONSHIP_SIMULATION_OUTPUT);

		StringList idList = new StringList(4);
		idList.add(SELECT_ID);
		idList.add("format.file.name");
		idList.add("format.file.format");
		idList.add(SELECT_IS_KIND_OF_SIMULATIONS);
		
		DomainObject dobj = new DomainObject();
		dobj.setId(idRefTop);
		MapList relList = dobj.getRelatedObjects(context, 
						relationshipPattern.toString(),
						"*",
						idList,
						null,
						false,
						true,
						(short)0,
						null,
						null,
						0,						
						null,
						null,
						null);
		
		if(relList == null || relList.size() == 0)
			return;

		// Collect the step content
		relationshipPattern.setLength(0);
		relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY).append(",")
		 .append(RELATIONSHIP_SIMULATION_CATEGORY).append(",")
		 .append(RELATIONSHIP_SIMULATION_SUB_FOLDER).append(",")
		 .append(RELATIONSHIP_SIMULATION_CONTENT_OWNED);

		idList.setSize(0);
		idList.add(SELECT_ID);

		MapList stepContentList = dobj.getRelatedObjects(context, 
						relationshipPattern.toString(),
						"*",
						idList,
						null,
						false,
						true,
						(short)0,
						null,
						null,
						0,						
						null,
						null,
						null);

		if(stepContentList == null || stepContentList.size() == 0)
			return;

		// Used as a set of step-content ids. The values are always null.
		HashMap mapWork = new HashMap(stepContentList.size());

		for(int i = 0; i < stepContentList.size(); i++) {

			Map sourceMap = (Map)stepContentList.get(i);

			if(sourceMap == null)
				continue;

			mapWork.put(sourceMap.get("id"), null);
		}
		
		String fileName = "";
		String fileFormat = "";
		
		for(int i = 0; i < relList.size(); i++) {

			Map sourceMap = (Map)relList.get(i);

			// Objects of kind simulation are never purged.
			if("TRUE".equalsIgnoreCase((String)sourceMap.get(SELECT_IS_KIND_OF_SIMULATIONS)))
				continue;
			
			String targetId = (String)sourceMap.get(SELECT_ID);

			if(!mapWork.containsKey(targetId))
				continue;

			// The id is removed from the set so that an object reached twice in relList is
			// processed only once.
			mapWork.remove(targetId);	// Free
			// Remove & delete object
			try
			{
				CommonDocument commonDocument= (CommonDocument)DomainObject.newInstance(context, targetId);
				commonDocument.purge(context, null);
				
				Object objFileName = sourceMap.get("format.file.name");
				Object objFileFormat = sourceMap.get("format.file.format");
				
				// A single file comes back as a String and several files as a StringList. The two
				// lists are read in parallel by index.
				if(objFileName != null && (objFileName instanceof String)) {
					fileName = (String)objFileName;
					fileFormat = (String)objFileFormat;
					if (fileName != null && (fileName.length() != 0) && fileFormat != null && (fileFormat.length() != 0))
						commonDocument.deleteFile(context, fileName, fileFormat);
				}
				else if(objFileName != null && (objFileName instanceof StringList)) {
					java.util.List fileList = (StringList)objFileName;
					java.util.List formatList = (StringList)objFileFormat;
					
					for (int j = 0; (fileList != null) && (j < fileList.size()); j++) {

						fileName = (String)fileList.get(j);
						fileFormat = (String)formatList.get(j);
					
						if (fileName.isEmpty())
							continue; // skip entries without a file name

						commonDocument.deleteFile(context, fileName, fileFormat);
					}
				}
				
			}
			catch (ClassCastException cce)
			{
				// Objects that are not documents are skipped.
			}
		}

		 // Refresh the impact status and remove the images
		 updateImpactGraph(context, getInfo(context, refHead));

		 // The reference is read again rather than reusing idRefTop.
		 deleteImages(context, getInfo(context, refHead));
	}

	/**
	 * Deletes the generic-format images of the top object and of each step directly reached
	 * through the activity relationship. Any failure ends the method silently.
	 */
	private void deleteImages(Context context, String aId)
	{
		try
		{
			DomainObject topObj = DomainObject.newInstance(context, aId);
			
			Image img = topObj.getImageObject(context);
			
			topObj.setId(img.getId());
			
			StringList busSelects = new StringList(1);
			
			busSelects.add(Image.SELECT_FORMAT_GENERIC);
			
			StringList format_file_name = (StringList)topObj.getInfo(context, busSelects).get("format[generic].file.name");
			
			String[] format_file_name_toString = new String[format_file_name.size()];
			
			for (int i = 0; i < format_file_name_toString.length; i++)
			{
				format_file_name_toString[i] = (String)format_file_name.get(i);
			}
			
			//format[generic].file.name
			StringList format_file_name1 = (StringList)topObj.getInfo(context, busSelects).get("format[generic].file.name");
			
			String[] format_file_name_toString1 = new String[format_file_name1.size()];
			
			for (int i = 0; i < format_file_name1.size(); i++)
			{
				format_file_name_toString1[i] = (String)format_file_name1.get(i);
			}
			
			img.deleteImages(context, format_file_name_toString1);
			
			StringBuilder relationshipPattern = new StringBuilder(70);
			relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY);
			
			StringList idList = new StringList(1);
			idList.add(SELECT_ID);
			
			DomainObject dobj = DomainObject.newInstance(context, aId);

			MapList stepList = dobj.getRelatedObjects(context, 
							relationshipPattern.toString(),
							"*",
							idList,
							null,
							false,
							true,
							(short)0,
							null,
							null,
							0,						
							null,
							null,
							null);
			
			StringList idCollection = new StringList();
			
			for (int i = 0; i < stepList.size(); i++) 
			{
				String okId = (String)((Map)stepList.get(i)).get(SELECT_ID);
				idCollection.add(okId);
			}
			
			for (int i = 0; i < idCollection.size(); i++)
			{
				DomainObject stepObj = DomainObject.newInstance(context, (String)idCollection.get(i));
				Image stepImg = stepObj.getImageObject(context);
				stepObj.setId(stepImg.getId());
				
				StringList stepBusSelects = new StringList(1);
				
				stepBusSelects.add(Image.SELECT_FORMAT_GENERIC);
				
				StringList step_file_name = (StringList)stepObj.getInfo(context, stepBusSelects).get("format[generic].file.name");
				
				String[] step_file_name_toString = new String[step_file_name.size()];
				
				for (int i1 = 0; i1 < step_file_name.size(); i1++)
				{
					step_file_name_toString[i1] = (String)step_file_name.get(i1);
				}
				
				stepImg.deleteImages(context, step_file_name_toString);
			}

		}
		catch (Exception e)
		{
		}
	}
	
	/**
	 * Marks the top object and everything under it through activity, category, sub-folder,
	 * owned-content and output relationships as up to date. Errors are ignored.
	 */
	private void updateImpactGraph(Context context, String idRefTop) {

		try {
		
			StringBuilder relationshipPattern = new StringBuilder(70);
			ImpactUtil.setObjectUpToDate(context, idRefTop);
			
			relationshipPattern.setLength(0);
			relationshipPattern.append(RELATIONSHIP_SIMULATION_ACTIVITY).append(",")
			 .append(RELATIONSHIP_SIMULATION_CATEGORY).append(",")
			 .append(RELATIONSHIP_SIMULATION_SUB_FOLDER).append(",")
			 .append(RELATIONSHIP_SIMULATION_CONTENT_OWNED).append(",")
			 .append(RELATIONSHIP_SIMULATION_OUTPUT);

			StringList idList = new StringList(1);
			idList.setSize(0);
			idList.add(SELECT_ID);
			
			String id = getInfo(context, "from[" + RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT + "].to.id");
			
			DomainObject dobj = new DomainObject();
			
			dobj.setId(id);
		
			MapList stepContentList = dobj.getRelatedObjects(context, 
							relationshipPattern.toString(),
							"*",
							idList,
							null,
							false,
							true,
							(short)0,
							null,
							null,
							0,						
							null,
							null,
							null);
			
			for(int i = 0; i < stepContentList.size(); i++) {

				Map sourceMap = (Map)stepContentList.get(i);
				ImpactUtil.setObjectUpToDate(context, (String)sourceMap.get(SELECT_ID));
			}

		}
		catch (Exception e)
		{
		}
	}
	
	public String instantiate(Context context, MapList list) throws IllegalArgumentException, FrameworkException, Exception
    {
		return instantiate(context, list, false);
	}
	
}
