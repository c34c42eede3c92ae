package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import matrix.db.Context;
import matrix.db.Vault;
import matrix.util.StringList;

/**
 * Builds XmlTable rows (maps with "id", "level", "title" and similar keys) for a simulation
 * template. Row ids come from a running index that each add method advances and returns.
 */
public class Template extends DomainObject implements SimulationConstants {
	String dummyDOCid = "";
	public String templateId=null;

	/**
	 * Using XmlTable format builds the list of Business document contexts.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param contexts
	 *            Map of Business objectsL Key is the document's OID, Value is
	 *            the map of the document's properties.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            Document's xml options.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @param bSync
	 *            Flag that tells if we are supposed to do Business Objects
	 *            sync-up.
	 * @return The updated row index within the xml table.
	 * @throws Exception
	 */
	private int addExternalContentRows(Context context, Map contexts, int idx, Element xmlOptions, MapList dataList,
			boolean bEditData, boolean bSync, String strImageMap, String strTemplateId) throws Exception {
		Vault vault = context.getVault();

		String docID = null, name = null, title = null, description = null, type = null;

		// for each document, create a row in a Map.
		for (Iterator i = contexts.keySet().iterator(); i.hasNext();) {
			Map contextData = new HashMap();
			HashMap allData = (HashMap) contexts.get(docID = (String) i.next());

			// Each document takes the next index, and the returned idx is the next free one. For
			// example, idx 5 with three documents gives ids 5, 6 and 7 and returns 8.
			contextData.put("id", Integer.toString(idx++));
			contextData.put("level", "2");
			title = (String) allData.get("DocTitle");
			name = (String) allData.get("DocName");
			type = (String) allData.get("DocType");
			String physicalId = (String) allData.get("physicalid");
			description = (String) allData.get("DocDescription");

			// set base type
			String baseType = FrameworkUtil.getBaseType(context, type, vault);

			contextData.put("datatype", "chooser");

			// store all attribute values
			contextData.put("description", description);
			contextData.put("value", docID);
			contextData.put("type", baseType);
			contextData.put("chooser_physicalid", allData.get("physicalid"));
			contextData.put("name", allData.get("name"));
			contextData.put("revision", allData.get("revision"));

			// store VPM extra attributes if exists
			if (Boolean.parseBoolean((String) allData.get("isVPMObject"))) {
				// A VPM object with no title takes its external ID as its title. That value then
				// feeds the row label, the display value and the last option lookup by title.
				if (title == null || title.length() == 0) {
					String externalId = (String) allData.get("externalID");
					if (externalId != null && externalId.length() > 0) {
						title = externalId;
					}
				}

				String usageType = (String) allData.get("DocVpmUsage");
				String discipline = (String) allData.get("DocVpmDiscipline");

				contextData.put("chooser_vpm_type", (String) allData.get("DocVpmType"));
				contextData.put("chooser_vpm_usage", usageType);
				contextData.put("chooser_vpm_discipline", discipline);

				List modelerAndCoreType = SlmUtil.getDicoModelerTypeAndCoreType(type);
				// Modeler and core types are stored only when exactly two entries come back, the
				// modeler type first and the core type second.
				if (modelerAndCoreType != null && modelerAndCoreType.size()  == 2){
					contextData.put("chooser_modeler_type",  modelerAndCoreType.get(0));
					contextData.put("chooser_core_type", modelerAndCoreType.get(1));
				}
			}

			String label = title;
			if (label == null || label.length() == 0) {
				label = name;
			}
			contextData.put("title", label);
			contextData.put("syncAssist", "content");

			// get impact relationship type
			String impactType = (String) allData.get("DocImpactRel");

			// This mode is only the key for the xml option lookups below: "C" when syncing, "D"
			// otherwise.
			String ioMode = (bSync) ? "C" : "D";

			if (impactType != null) {
				// The row's own ioMode comes from the impact relationship, not from the lookup
				// mode above. With no impact relationship the row gets no ioMode.
				contextData.put("ioMode", getUniformIOMode(impactType));
			}

			// xmlOptions cannot be used to identify multiple same name external
			// content.
			Element option = null;
			// The option lookup tries connection ids, then the physical id, then the title, and
			// the first match wins. Connection ids are tried only when syncing.
			if (bSync) {
				Iterator itr = SlmUtil.getConnUUIDsUsingObjId(context, templateId, docID,
						RELATIONSHIP_SIMULATION_DATA, null).iterator();
				while (itr.hasNext()) {
					String connid = (String) itr.next();
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, connid, false);
					if (option != null) 
						break;
				}
			}
			if (option == null) {
				option = SimulationUtil.getXmlOption(xmlOptions, ioMode, physicalId, false); 
			}
			if (option == null) { 
				// This looks up by title, not by the name-based label, so a document with no title
				// and no external ID falls back to a null title here.
				option = SimulationUtil.getXmlOption(xmlOptions, ioMode, title, false);
			}

			populateRow(context, contextData, docID, option, bEditData, false, strImageMap, false,
					false,strTemplateId);

			// docID is the contexts map key, so this check assumes keys are never null.
			if (docID.length() > 0) {
				// The display value prefers the title, which may be the substituted external ID,
				// and otherwise asks for the object's display name.
				String t = (title != null && title.length() > 0) ? title : SimulationUtil.getObjectDisplayName(context, docID);
				
				contextData.put("value_display",t);
				contextData.put("description", description);
				contextData.put("chooser_value_orig", docID);
			}

			dataList.add(contextData);
		}

		return idx;
	}

	/**
	 * Using XmlTable format builds the list of Document Attributes contexts.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param contexts
	 *            List of the documents whose owned contents are taken.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            Document's xml options.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @return The updated row index within the xml table.
	 * @throws Exception
	 */
	private int addDocumentAttributeRows(Context context, MapList contexts, int idx, Element xmlOptions,MapList dataList, boolean bEditData, String strTemplateId) throws Exception {
		String docID = null;
		String docTitle = null;
		// The filtered map is keyed by document id, with the document title as its value. Each
		// document adds its own group and attribute rows.
		Map filteredContext = SimulationUtil.filterOwnedContents(contexts);
		for (Iterator iter = filteredContext.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			docID = (String) entry.getKey();
			docTitle = (String) entry.getValue();
			idx = addAttributeInfoRows(context, idx, docID, docTitle, xmlOptions, dataList, bEditData, strTemplateId);
		}
		return idx;
	}

	/**
	 * Adds a section row per attribute group of the object and a row per
	 * attribute of these groups.
	 */
	private int addAttributeInfoRows(Context context, int idx, String objectId, String title, Element xmlOptions,
			MapList dataList, boolean bEditData, String imageMapString) throws FrameworkException, Exception {
		String type;
		
		DomainObject object = new DomainObject();
		object.setId(objectId);
		type = object.getType(context);

		AttributeGroupEntity entity = new AttributeGroupEntity(objectId);
		MapList list = entity.getAttributeGroupsTable(context);

		// Level "1" entries are group headers and level "2" entries are attributes. Any other
		// level adds no row.
		for (int i = 0, c = list.size(); i < c; i++) {
			Map map = (Map) list.get(i);
			String level = (String) map.get("level");

			if ("1".equals(level)) {
				String id = (String) map.get("id");
				String group = (String) map.get("title");
				Map contextData = new HashMap();
				// A group header keeps the id from the attribute group table, but idx still
				// advances so attribute ids stay offset. For example, idx 3 with one group of two
				// attributes gives attribute ids 4 and 5 and returns 6.
				contextData.put("id", id);
				idx++;
				contextData.put("level", "1");
				contextData.put("icon", "../common/images/smaIconSimType.gif");
				if (title != null && title.length() > 0) {
					contextData.put("title_display", title + ":" + group);
					contextData.put("title", "DocumentAttributes");
				} else {
					contextData.put("title_display", group);
					contextData.put("title", "Attributes");
				}
				// Image data is added only when the helper returns a list, and the first two
				// entries are read as physical id and name.
				StringList physicalIdName = SimulationUtil.getImageIdName(context, id);
				if (physicalIdName != null) {
					String physicalid = (String) physicalIdName.get(0);
					String name = (String) physicalIdName.get(1);
					contextData.put("image_physicalid", physicalid);
					contextData.put("image_name", name);
				}
				dataList.add(contextData);
			}

			if ("2".equals(level)) {
				Map dynamic = new HashMap();
				dynamic.put("id", Integer.toString(idx++));
				dynamic.put("level", "2");
				dynamic.put("ioMode", getUniformIOMode((String) map.get("inputoutput")));

				String name = (String) map.get("title");

				dynamic.put("title", name);
				dynamic.put("syncAssist", "Attribute");

				String dataType = (String) map.get("datatype");
				String valueType = (String) map.get("valuetype");

				dynamic.put("datatype", dataType);
				dynamic.put("valuetype", valueType);
				// documentId is set only for document attributes (non-empty title), which sets
				// them apart from the template's own attributes.
				if (title != null && title.length() > 0) {
					dynamic.put("documentId", objectId);
				}
				dynamic.put("description", (String) map.get("description"));

				String choices = (String) map.get("choices");
				if (choices != null) {
					// Choices are newline-separated and trimmed, so "a\n b " becomes ["a", "b"].
					// The display choices below are split the same way so the two lists line up.
					String[] strValues = choices.split("\n");
					StringList choiceStringList = new StringList(strValues.length);
					for (int strIndx = 0; strIndx < strValues.length; strIndx++) {
						choiceStringList.add(strValues[strIndx].trim());
					}
					dynamic.put("choices", choiceStringList);
				}

				String choicesDisplay = (String) map.get("choicesDisplayList");
				if (choicesDisplay != null) {
					String[] choicesDisplayStrValues = choicesDisplay.split("\n");
					StringList choicesDisplayStringList = new StringList(choicesDisplayStrValues.length);
					for (int strIndx = 0; strIndx < choicesDisplayStrValues.length; strIndx++) {
						choicesDisplayStringList.add(choicesDisplayStrValues[strIndx].trim());
					}
					dynamic.put("choices_display", choicesDisplayStringList);
				}

				String isMandatory = (String) map.get("mandatory");
				// A missing or empty mandatory flag is stored as FALSE so the row always carries a
				// value.
				if (isMandatory == null || isMandatory.length() == 0) {
					isMandatory = FALSE;
				}

				dynamic.put("mandatory", isMandatory);

				String minimum = (String) map.get("minimum");
				String maximum = (String) map.get("maximum");
				// Null bounds become empty strings so both keys are always present.
				minimum = (minimum == null) ? "" : minimum;
				maximum = (maximum == null) ? "" : maximum;
				dynamic.put("minimum", minimum);
				dynamic.put("maximum", maximum);

				String value = (String) map.get("value");

				// The default lookup mode is "A". For document attributes each connection id is
				// tried in turn as the mode. If none matches, ioMode is left as the last
				// connection id tried, and that is the mode used for the fallback lookup.
				String ioMode = "A";
				Element option = null;
				if (title != null && title.length() > 0) {
					Iterator itr = SlmUtil.getConnUUIDsUsingObjId(context, templateId, objectId,
							RELATIONSHIP_SIMULATION_DATA, null).iterator();
					while (itr.hasNext()) {
						String connid = (String) itr.next();
						ioMode = connid;
						option = SimulationUtil.getXmlOption(xmlOptions, ioMode, name, false);
						if (option != null) {
							break;
						}
					}
				}
				if (option == null)
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, name, false);

				populateRow(context, dynamic, value, option, bEditData, false, type, false, false,
						imageMapString);

				dataList.add(dynamic);
			}

		}

		return idx;
	}

	/**
	 * Using XmlTable format builds the list of Owned Document contexts of the
	 * simulation template.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param attachmentDefinitions
	 *            The attachments definitions from the Templates-Attrs object.
	 * @param contexts
	 *            List of owned-document's id's.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            Document's xml options.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @return The updated row index within the xml table.
	 * @throws Exception
	 */
	private int addOwnedContentRows(Context context, Map attachmentDefinitions, MapList contexts, int idx,
			Element xmlOptions, MapList dataList, boolean bEditData) throws Exception, FrameworkException {
		// The section header is added once, before the first owned row. With no owned documents no
		// header is added and idx is returned unchanged.
		boolean isOwnedContentShown = false;

		// build this section.

		String objectId = (String) attachmentDefinitions.get("id");

		DomainObject owner = DomainObject.newInstance(context, objectId);

		String docID = null, title = null, type = null, description = null, physicalId = null, docContentRel = null;

		// Owned content options are looked up under mode "O".
		String ioMode = "O";

		for (Iterator itr = contexts.listIterator(); itr.hasNext();) {
			HashMap allData = (HashMap) itr.next();
			docID = (String) allData.get("DocID");
			docContentRel = (String) allData.get("DocContentRel");
			String docImpactRel = (String) allData.get("DocImpactRel");

			// Documents with any other content relationship are skipped and use no row id.
			if (RELATIONSHIP_SIMULATION_CONTENT_OWNED.equals(docContentRel)) {
				// we want to show the header the FIRST time we find the
				// relationship
				if (!isOwnedContentShown) {
					isOwnedContentShown = true;
					// get the section name
					String section = SimulationUtil.getI18NString(context,
							"smaSimulationCentral.Template.OwnedContentLabel");
					Map sectionHeaderMap = new HashMap();
					sectionHeaderMap.put("id", Integer.toString(idx++));
					sectionHeaderMap.put("level", "1");
					sectionHeaderMap.put("title", "OwnedContent");
					sectionHeaderMap.put("title_display", section);
					dataList.add(sectionHeaderMap);
				}

				// store the document information
				Map contextData = new HashMap();
				contextData.put("id", Integer.toString(idx++));
				contextData.put("level", "2");
				title = (String) allData.get("DocTitle");
				type = (String) allData.get("DocType");
				description = (String) allData.get("DocDescription");
				physicalId = (String) allData.get("physicalid");
				contextData.put("datatype", "owned_chooser");
				contextData.put("description", description); // store
																// the
																// description
																// for
																// edit
																// mode.
				contextData.put("value", docID);
				contextData.put("ioMode", getUniformIOMode(docImpactRel));
				contextData.put("chooser_doc_type", type);
				contextData.put("chooser_physicalid", allData.get("physicalid"));

				// A missing title falls back to DocName, and that value is used for both the row
				// title and the last option lookup.
				if (title == null || title.length() == 0) {
					title = (String) allData.get("DocName");
				}

				contextData.put("title", title);

				Element option = null;

				// find the translation
				Iterator connIds = SlmUtil.getConnUUIDsUsingObjId(context, templateId, docID,
						RELATIONSHIP_SIMULATION_DATA, null).iterator();
				while (connIds.hasNext()) {
					String connid = (String) connIds.next();
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, connid, false);
					if (option != null) 
						break;
				}

				if (option == null) {
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, physicalId, false);
				}

				// if unable to find the translation, try with the title.
				if (option == null) {
					option = SimulationUtil.getXmlOption(xmlOptions, ioMode, title, false);
				}
				contextData.put("syncAssist", "content");
				
				String strTemplateId = getVersion(context, templateId);

				populateRow(context, contextData, docID, option, bEditData, false,owner.getType(context), 
						false, false,strTemplateId);
				
				contextData.put("chooser_value_orig", docID);

				// A dummy document is created only in edit mode, and only when populateRow left an
				// action that corresponds to edit.
				String action = (String) contextData.get("action");
				if (bEditData && doesThisActionCorrespondsToEdit(action)) {
					Map dummyDoc = createDummyDocForTempInstantiation(context, docID, title);
					contextData.put("DummyDoc", dummyDoc.get("id"));
					contextData.put("DummyDocType", dummyDoc.get("type"));
				}

				dataList.add(contextData);
			}
		}

		return idx;
	}

	/**
	 * Using XmlTable format builds the list of File execution options for the
	 * simulation template.
	 * 
	 * @param context
	 *            Matrix context object.
	 * @param strAttributes
	 *            Id of the object whose latest versioned documents are listed.
	 * @param dataList
	 *            List of xml rows off the context's business document.
	 * @param idx
	 *            Row index within the xml datama.
	 * @param xmlOptions
	 *            File's xml options.
	 * @param bEditData
	 *            Flag that tells whether this is edit mode or not.
	 * @return The updated row index within the xml table.
	 */
	private int addFileUpdateOptions(Context context, String strAttributes, MapList dataList, int idx, Element xmlOptions, boolean bEditData, String strTemplateId) {
		// Any failure is printed and swallowed. The header row may already be in dataList, and idx
		// is returned as far as it got.
		try {

			String tempValue = "";
			String finalAMStr = "";

			DomainObject objVPLM = new DomainObject();
			HashMap finalVPLMMap = null;
			String displayName = "File Options";
			Map contextData = new HashMap();
			contextData.put("id", Integer.toString(idx++));
			contextData.put("level", "1");
			contextData.put("title", "File Update");
			contextData.put("title_display", displayName);
			dataList.add(contextData);
			// With no attributes object id, only the "File Update" header row is produced.
			if (strAttributes != null && !"".equals(strAttributes)) {
				objVPLM.setId(strAttributes);
				StringList sList1 = new StringList();
				sList1.add("id");
				sList1.add("attribute[Description]");
				sList1.add("attribute[Title]");
				String strRelType = SimulationUtil.getSchemaProperty(context, "relationship_LatestVersion");
				MapList finalAMLList = objVPLM.getRelatedObjects(context, strRelType,
						TYPE_SIMULATION_DOC_VERSIONED, sList1, null, false, true, (short) 0, null, null, 0,
						null, null, null);
				for (Iterator iterator = finalAMLList.iterator(); iterator.hasNext();) {
					finalVPLMMap = new HashMap();
					Map relatedMap = (Map) iterator.next();
					if (!relatedMap.isEmpty()) {
						contextData = new HashMap();
						String objectId = (String) relatedMap.get("id");
						String configRespName = (String) relatedMap.get("attribute[Title]");
						String strConfigRespDescription = (String) relatedMap.get("attribute[Description]");
						contextData.put("id", Integer.toString(idx++));
						contextData.put("level", "2");
						contextData.put("datatype", "updateVersionedFile");
						contextData.put("action", "view");
						contextData.put("value_display", configRespName);
						contextData.put("value", "");
						contextData.put("chooser_value_orig", configRespName);
						contextData.put("type", TYPE_SIMULATION_DOC_VERSIONED);
						contextData.put("title", configRespName);
						contextData.put("description", strConfigRespDescription);
						// Files are matched by title under mode "F". Without a match populateRow
						// is not called and the row stays in "view" action.
						Element file = SimulationUtil.getXmlOption(xmlOptions, "F", configRespName, false);
						String strEmxId = getVersion(context, templateId);
						if (file != null)
							populateRow(context, contextData, objectId, file, bEditData, false,
									TYPE_SIMULATION_DOC_VERSIONED, false, false,strEmxId);

						tempValue = (String) contextData.get("value");

						if (null != tempValue && tempValue.length() > 0) {
							StringList slBusSelects1 = new StringList(1);
							slBusSelects1.add("description");
							objVPLM = new DomainObject(tempValue);
							Map modelObjectInfo = objVPLM.getInfo(context, slBusSelects1);
							contextData.put("value", finalAMStr);
							contextData.put("value_display", finalAMStr);
							contextData.put("description",
									modelObjectInfo.get("description"));
							contextData.put("chooser_value_orig", objectId);
						}

						dataList.add(contextData);
					}
				}
				// The action is read from the last row built, or from the header row if every
				// related map was empty. It decides whether a dummy document is made.
				String action = (String) contextData.get("action");
				// Check if the datalist is not empty and edit mode is true than
				// create a dummy doc and Add the dummy doc
				if (!finalAMLList.isEmpty() && bEditData && doesThisActionCorrespondsToEdit(action)) {
					// The clone's id is kept in the dummyDOCid field as well as being written into
					// the definition below.
					dummyDOCid = cloneSimulationVersionedDocument(context, strAttributes, strTemplateId);
					// getting xml definition
					Document modelDefinition = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
					// The dummy document id is appended to the definition root as a "dummyDoc"
					// element, and the definition is then written back to the template.
					if(modelDefinition != null) {
						Element dummyDocElement = new Element("dummyDoc");
						dummyDocElement.addContent(dummyDOCid);
						modelDefinition.getRootElement().addContent(dummyDocElement);
					} else {
						Element dummyDocElement = new Element("dummyDoc");
						dummyDocElement.addContent(dummyDOCid);
						dummyDocElement.addContent(dummyDocElement);
					}
					// now commit this change.
					XmlTableUtil.setDocument(context, templateId, ATTRIBUTE_DEFINITION, modelDefinition);
				}
			}
		} catch (Exception e) {
			System.out.println("ERROR :In retrieving Template File Options");
			e.printStackTrace();
		}
		return idx;

	}

	/**
	 * add range-based execution option row to the model defintion Xml Datama.
	 * 
	 * @param context
	 *            . The context.
	 * @param dataList
	 *            . The xml option list.
	 * @param count
	 *            . the new row's id.
	 * @param strOptions
	 *            . the execution options xml var-exp.
	 * @param bEditData
	 *            . Flag that tells whether this is edit mode or not.
	 * @param id
	 *            . the option unique xml value.
	 * @param label
	 *            . the option label for this value.
	 * @param imgId
	 *            . name of the range whose values are the option's choices.
	 * @param imgName
	 *            . the value passed on to the row.
	 * @param optionsDisplayName
	 *            . the type passed on to the row.
	 * @return the updated row id.
	 */
	public static int addRangeExecuteOptions(Context context, MapList dataList, int count, Element strOptions,
			boolean bEditData, String id, String label, String imgId, String imgName, String optionsDisplayName,
			boolean isParallelStep, String strAttribStep, int StepItrator, String strTemplateId) throws Exception {
		Map contextData = new HashMap();

		// Only one row is added, so the returned count is one more than the count passed in.
		contextData.put("id", Integer.toString(count++));
		contextData.put("level", "2");
		contextData.put("title", id);
		contextData.put("title_display", label);
		contextData.put("datatype", "string");
		contextData.put("syncAssist", "ExecOpt");
		StringList range = new StringList(); 
		range = SimulationUtil.getRangeList(context, imgId);
		StringList i18nRange = new StringList();
		i18nRange = SimulationUtil.getI18NRangeList(context, range, imgId);
		contextData.put("choices", range);
		contextData.put("choices_display", i18nRange);
		contextData.put("syncAssist", "ExecOpt");
		Element data = null;
		// For a parallel step the option is looked up within that step's entry. stepIndex is
		// stored only in edit mode.
		if (isParallelStep) {
			if (bEditData) {
				contextData.put("stepIndex", StepItrator);
			}

			data = getStepXmlOption(strOptions, strAttribStep, "E", id, false);
		} else {
			data = SimulationUtil.getXmlOption(strOptions, "E", id, false);
		}
		populateRow(context, contextData, imgName, data,
				bEditData, false, optionsDisplayName,
				false, false,strTemplateId);

		dataList.add(contextData);

		return count;
	}
	
	public static int addDRMs(Context context, MapList dataList, int count, Element strOptions,
			boolean bEditData, String id, String label, String imgId, String imgName, String optionsDisplayName,
			boolean isParallelStep, String strAttribStep, int StepItrator, String strDrmXml, String strTemplateId) throws Exception {
		Map contextData = new HashMap();

		contextData.put("id", Integer.toString(count++));
		contextData.put("level", "2");
		contextData.put("title", id);
		contextData.put("title_display", label);
		contextData.put("datatype", "string");
		contextData.put("syncAssist", "ExecOpt");
		StringList range = new StringList(); 
		StringList i18nRange = new StringList();
		
		// use the range of choices defined in the model definition
		try {
			// Choices are taken from the "name" attribute of each Drm element. A parse failure or
			// an empty list falls back to the default "DRM" range.
			Document d = XmlTableUtil.toDocument(strDrmXml);
			List c = d.getRootElement().getChildren("Drm");
			for (int drmIndx = 0; drmIndx < c.size(); drmIndx++) {
				Element drmElement = (Element) c.get(drmIndx);
				range.add(drmElement.getAttributeValue("name"));
				i18nRange.add(drmElement.getAttributeValue("name"));
			}
		}  
		catch (Exception exception)  {
			// no usable definition: the default range is used below
		}
		
		if(i18nRange.isEmpty()){
			range = SimulationUtil.getRangeList(context, "DRM");
			i18nRange = SimulationUtil.getI18NRangeList(context, range, "DRM");
		}
		else {
			// Only "fiper" and "Lsf" get translated labels, and only at their first position. Any
			// other DRM name is shown as it is.
			if (i18nRange.contains("fiper")) {
				i18nRange.set(i18nRange.indexOf("fiper"), SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.DRM.fiper"));
			}
			if (i18nRange.contains("Lsf")) {
				i18nRange.set(i18nRange.indexOf("Lsf"), SimulationUtil.getI18NString(context, "smaSimulationCentral.ExecutionOptions.DRM.Lsf"));
			}
		}
		
		contextData.put("choices", range);
		contextData.put("choices_display", i18nRange);
		
		contextData.put("syncAssist", "ExecOpt");
		Element data = null;
		if (isParallelStep) {
			if (bEditData) {
				contextData.put("stepIndex", StepItrator);
			}
			data = getStepXmlOption(strOptions, strAttribStep, "E", id, false);
		} else {
			data = SimulationUtil.getXmlOption(strOptions, "E", id, false);
		}
		populateRow(context, contextData, imgName, data,
				bEditData, false, optionsDisplayName,
				false, false, strTemplateId);
		dataList.add(contextData);
		return count;
	}

	/**
	 * add execution option's row to the model defintion Xml Datama.
	 * 
	 * @param context
	 *            . The context.
	 * @param count
	 *            . the new row's id.
	 * @param sID
	 *            . the option unique xml value.
	 * @param sAttribute
	 *            . the option label for this value.
	 * @param xmlOption
	 *            . the execution options xml var-exp.
	 * @param bEditMode
	 *            . Flag that tells whether this is edit mode or not.
	 * @param dataList
	 *            . The xml option list.
	 * @param attrValue
	 *            . the value passed on to the row.
	 * @param imgName
	 *            . the type passed on to the row.
	 * @return the updated row id.
	 */

	private int addTextOptionRow(Context context, int count, String sID, String sAttribute, Element xmlOption,
			boolean bEditMode, MapList dataList, String attrValue, String imgName, boolean isParallelStep,
			String strAttribStep, int StepItrator, String strTemplateId) throws Exception {
		Map map = new HashMap();
		Element option = null;

		map.put("id", Integer.toString(count++));
		map.put("level", "2");
		map.put("title", sID);
		map.put("title_display", sAttribute);
		map.put("datatype", "string");
		map.put("syncAssist", "ExecOpt");
		if (isParallelStep) {
			if (bEditMode) {
				map.put("stepIndex", StepItrator);
			}

			option = getStepXmlOption(xmlOption, strAttribStep, "E", sID, false);
		} else {
			option = SimulationUtil.getXmlOption(xmlOption, "E", sID, false);
		}
		populateRow(context, map,
				attrValue,
				option,
				bEditMode,
				false,
				imgName, false,
				false,
				strTemplateId);
		dataList.add(map);
		return count;
	}

	/**
	 * add an Activity execution types (FE,IR, Post, etc) to the xml rows.
	 * 
	 * @param context
	 *            The context.
	 * @param dataList
	 *            The list of rows.
	 * @param row
	 *            The next row index to add.
	 * @param xmlDefinition
	 *            The model/simulations xml definition.
	 * @param bEditData
	 *            Flag that tells whether the manager is in edit mode or not.
	 * @param activity
	 *            The activity whose execution will be added to the rows.
	 * @return the updated row id.
	 * @exception Exception
	 */

	private int addActivityExecutionOptions(Context context, MapList dataList, int row, Element xmlDefinition,
			boolean bEditData, SimulationActivity activity) throws Exception {
		// The row set is built for the template held in the templateId field.
		String strTemplateId = templateId;
		return addActExeOptHelper(context, dataList, row, activity, false, xmlDefinition, bEditData, false, strTemplateId);
	}
}
