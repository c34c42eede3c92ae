package com.lanvebex.smaslm.matrix.server;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.common.DocumentHolder;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.jdom.CDATA;
import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.FileList;
import matrix.db.RelationshipType;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class Template extends DomainObject implements SimulationConstants {
	public String templateId;

	/**
	 * Maps the I/O mode spellings to one canonical form. Null and any casing of "none" give
	 * "None". The other matches are case-sensitive, and an unknown value is returned unchanged.
	 * For example, "Simulation Input" gives "Input" and "both" gives "InputOutput".
	 */
	public static String getUniformIOMode(String pStrIOMode) {
		String strNewIntputOutputMode = pStrIOMode;
		if (pStrIOMode == null || pStrIOMode.equalsIgnoreCase("none"))
			strNewIntputOutputMode = "None";
		else if (pStrIOMode.equals("input") || pStrIOMode.equals("Simulation Input"))
			strNewIntputOutputMode = "Input";
		else if (pStrIOMode.equals("output") || pStrIOMode.equals("Simulation Output"))
			strNewIntputOutputMode = "Output";
		else if (pStrIOMode.equals("both"))
			strNewIntputOutputMode = "InputOutput";

		return strNewIntputOutputMode;
	}

	/**
	 * Reads the comma-separated list of document ids kept in the admin property "OwnedDoc" +
	 * templateId. A missing or empty property yields an empty list, never null.
	 */
	private StringList getDummyDocIdsFromAdminProp(Context iContext) throws Exception {
		StringList lDummyDocIdList = new StringList();
		String sDummyDocIdList = PropertyUtil.getAdminProperty(iContext, null, null, "OwnedDoc" + this.templateId);
		if (sDummyDocIdList != null && sDummyDocIdList.length() > 0) {
			lDummyDocIdList = FrameworkUtil.split(sDummyDocIdList, ",");
		}
		return lDummyDocIdList;
	}

	/**
	 * Writes the ids back as one comma-joined string with no trailing comma. An empty list writes
	 * nothing, so the property keeps whatever value it already had.
	 */
	private void setDummyDocIdsToAdminProp(Context iContext, StringList ilDummyDocIdList) throws Exception {
		StringBuilder sbDummyDocIdList = new StringBuilder();
		try {
			for (Iterator iterator = ilDummyDocIdList.iterator(); iterator.hasNext();) {
				String string = (String) iterator.next();
				sbDummyDocIdList.append(string);
				if (iterator.hasNext()) {
					sbDummyDocIdList.append(",");
				}
			}
			if (sbDummyDocIdList.length() > 0) {
				PropertyUtil.setAdminProperty(iContext, null, null, "OwnedDoc" + this.templateId, sbDummyDocIdList.toString());
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Clones a new document of the given type and records its id in the template's "OwnedDoc"
	 * admin property, so that cancelInstantiate can later delete it. Returns a map with "id" and
	 * "type".
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private Map createDummyDocForTempInstantiation(Context iContext, String pSimIntDocType, String pSimIntDocName) throws Exception {
		CommonDocument lSCE_SimIntermediateDoc = null;
		Map lDummyDocInfo = new HashMap();
		String sObjectDummy = null;
		boolean bIsTransActionActive = false;
		try {
			lSCE_SimIntermediateDoc = (CommonDocument) newInstance(iContext, pSimIntDocType);
			lSCE_SimIntermediateDoc.open(iContext);
			// A transaction that is active on entry is committed before the clone. It is reopened
			// at the end, so the caller still finds a transaction running after this call.
			bIsTransActionActive = iContext.isTransactionActive();
			if (bIsTransActionActive)
				iContext.commit();

			DomainObject doObjectDummy = lSCE_SimIntermediateDoc.clone(iContext, (DocumentHolder) null, (Map) null);

			lSCE_SimIntermediateDoc.close(iContext);

			sObjectDummy = doObjectDummy.getId(iContext);
			String sDTypeDummy = doObjectDummy.getTypeName();
			lDummyDocInfo.put("id", sObjectDummy);
			lDummyDocInfo.put("type", sDTypeDummy);

			// The new id is appended to the ids already recorded, so repeated calls add to the
			// list rather than replace it.
			StringList lDummyDocIds = getDummyDocIdsFromAdminProp(iContext);

			lDummyDocIds.add(sObjectDummy);

			setDummyDocIdsToAdminProp(iContext, lDummyDocIds);
			// Commits the clone and the property update together before the caller's transaction
			// is restarted.
			if (iContext.isTransactionActive())
				iContext.commit();
			if (bIsTransActionActive)
				iContext.start(false);
		} catch (Exception ex) {
			throw ex;
		}
		return lDummyDocInfo;
	}

	/**
	 * Replaces placeholder document ids in the "type" attribute of each object/option with the
	 * real ids from iResultsInfo. The map is keyed by placeholder id.
	 */
	public void updateDocIds(Context iContext, Map iResultsInfo) throws Exception {
		Element eleTemplate = getXmlOptions(iContext, false);
		if (eleTemplate == null)
			return;

		boolean isModified = false;
		List lsObject = eleTemplate.getChildren("object");

		for (Iterator iterator = lsObject.iterator(); iterator.hasNext();) {
			Element eleObject = (Element) iterator.next();
			List lsOption = eleObject.getChildren("option");

			for (Iterator iterator1 = lsOption.iterator(); iterator1.hasNext();) {
				Element eleOption = (Element) iterator1.next();
				String strDummyDocId = eleOption.getAttributeValue("type");
				// Values of one character or less are not ids and are left alone, and so are ids
				// with no entry in the map.
				if (strDummyDocId == null || strDummyDocId.length() <= 1) {
					continue;
				}

				String strActualDocId = (String) iResultsInfo.get(strDummyDocId);
				if (strActualDocId == null)
					continue;

				eleOption.setAttribute("type", strActualDocId);
				isModified = true;
			}
		}

		// The options are written back only when at least one attribute changed.
		if (isModified)
			saveOptions(iContext, eleTemplate);
	}

	/**
	 * With bFailIfExists true, every document listed in the admin property is deleted. With false,
	 * the documents are kept. In both cases the property itself is removed. A failure to remove
	 * the property is ignored.
	 */
	private void deleteDocForTemplateInstantiate(Context iContext, boolean bFailIfExists) throws Exception {
		StringList lDummyDocIds = null;
		try {
			lDummyDocIds = getDummyDocIdsFromAdminProp(iContext);
			String[] lstrIdsToDelete = new String[lDummyDocIds.size()];
			if (bFailIfExists) {
				for (int i = 0; i < lstrIdsToDelete.length; i++) {
					String lIdTodelete = (String) lDummyDocIds.get(i);
					lstrIdsToDelete[i] = lIdTodelete;
				}
				SlmUtil.deleteObjects(iContext, lstrIdsToDelete);
			}
			try {
				PropertyUtil.removeAdminProperty(iContext, null, null, "OwnedDoc" + this.templateId);
			} catch (Exception e) {}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Clones the document under a unique name derived from pSimDocName and keeps the revision from
	 * CloneNameGenerator. On any failure it prints the error and returns "" instead of throwing.
	 */
	private String cloneSimulationReferencedDocument(Context pContext, String pSimDocId, String pVault, String pSimDocName) throws Exception {
		String sClonedDocId = "";
		try {
			String[] newNameRev = CloneNameGenerator.getNameAndRevision(pContext, pSimDocId);
			DomainObject doObjectToBeCloned = new DomainObject(pSimDocId);
			BusinessObject boNewObject = new BusinessObject();
			String sNewName = SimulationUtil.getUniqueName(pSimDocName, "-");
			String sNewRev = newNameRev[1];
			boNewObject = CommandsUtil.cloneObject(pContext, pSimDocId, sNewName, sNewRev, pVault, null, null, doObjectToBeCloned.getInfo(pContext, "description"));

			boNewObject.open(pContext);
			boNewObject.close(pContext);

			DomainObject doObjClonedDoc = new DomainObject(boNewObject);
			sClonedDocId = doObjClonedDoc.getId(pContext);
		} catch (Exception ex) {
			System.out.println("ERROR: Cloning SImulation Document for Template failed");
			ex.printStackTrace();
		}
		return sClonedDocId;
	}

	/**
	 * Returns the versioned documents reached over the latest-version relationship from the id
	 * stored in the "dummyDoc" element of the definition XML. Gives an empty list when the element
	 * or id is absent, or when the query fails.
	 */
	public MapList getDummyFiles(Context iContext) throws Exception {
		String sOwnedDocId = "";
		Document docDocFiles = XmlTableUtil.getDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION);
		MapList mlSimIntFileList = new MapList();
		if (docDocFiles != null) {
			Element eleRootDocument = docDocFiles.getRootElement();
			if (eleRootDocument != null) {
				try {
					Element eleDummyDocsInfo = eleRootDocument.getChild("dummyDoc");
					if (eleDummyDocsInfo == null)
						return new MapList();
					sOwnedDocId = eleDummyDocsInfo.getText();
					StringList selectsDummyDoc = new StringList();
					selectsDummyDoc.add("id");
					selectsDummyDoc.add("attribute[Description]");
					selectsDummyDoc.add("attribute[Title]");
					if (notNullOREmptycheck(sOwnedDocId).booleanValue()) {
						mlSimIntFileList = new DomainObject(sOwnedDocId).getRelatedObjects(iContext, SimulationUtil.getSchemaProperty(iContext, "relationship_LatestVersion"), TYPE_SIMULATION_DOC_VERSIONED, selectsDummyDoc, null, false, true, (short) 0, null, null, 0, null, null, null);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					System.out.println("ERROR: Internal Server Error while trying to instantiate Template. Please contact Administrator.");
				}
			}
		}
		return mlSimIntFileList;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public String findInMapList(String searchValue, MapList inputMapList) throws Exception {
		String title = "";

		for (Iterator iterator = inputMapList.iterator(); iterator.hasNext();) {
			Map maplist = new HashMap();
			maplist = (Map) iterator.next();
			title = (String) maplist.get("attribute[Title]");
			if (notNullOREmptycheck(searchValue).booleanValue() && searchValue.equals(title)) {
				return (String) maplist.get("id");
			}
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	protected Boolean deleteSimDocTemplateDummyDoc(Context pContext, String pProperty, Boolean keepObject) throws Exception {
		try {
			String sDummyDocId = "";
			Document docDummyFiles = XmlTableUtil.getDocument(pContext, this.templateId, ATTRIBUTE_DEFINITION);

			DomainObject doObjectDummy = new DomainObject();

			if (docDummyFiles != null) {
				Element eleRootDocument = docDummyFiles.getRootElement();
				if (eleRootDocument != null) {
					try {
						Element eleDummyDocInfo = eleRootDocument.getChild(pProperty);
						if (eleDummyDocInfo == null)
							return Boolean.valueOf(true);
						sDummyDocId = eleDummyDocInfo.getText();
						if (sDummyDocId != null && !"".equals(sDummyDocId))
							if (!keepObject.booleanValue()) {
								try {
									doObjectDummy.setId(sDummyDocId);
									// The delete runs under a pushed context. The element is still
									// removed and saved in finally, even if the delete fails.
									ContextUtil.pushContext(pContext);
									doObjectDummy.deleteObject(pContext);
									ContextUtil.popContext(pContext);
								} catch (Exception ex) {
									ex.printStackTrace();
								} finally {
									eleRootDocument.removeContent(eleDummyDocInfo);

									XmlTableUtil.setDocument(pContext, this.templateId, ATTRIBUTE_DEFINITION, docDummyFiles);
								}
							}
						eleRootDocument.removeContent(eleDummyDocInfo);

						XmlTableUtil.setDocument(pContext, this.templateId, ATTRIBUTE_DEFINITION, docDummyFiles);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		} catch (Exception ex) {
			System.out.println("ERROR: Deleting SImulation Document for Template failed");
			ex.printStackTrace();
			return Boolean.valueOf(false);
		}
		return Boolean.valueOf(true);
	}

	/**
	 * Clones as a system-generated placeholder in the source object's own vault. On failure it
	 * returns "" and drops the exception.
	 */
	private String cloneSimulationVersionedDocument(Context pContext, String pSimDocId, String pSimDocName) throws Exception {
		String sClonedDocId = "";
		try {
			String[] newNameRev = CloneNameGenerator.getNameAndRevision(pContext, pSimDocId);
			DomainObject doObjectToBeCloned = new DomainObject(pSimDocId);
			BusinessObject boNewObject = new BusinessObject();
			String sNewName = "SCE_SYSTEM_GENERATED" + SimulationUtil.getUniqueName("_DUMMY", "-");
			String sNewRev = newNameRev[1];
			String sVaultToBeApplied = doObjectToBeCloned.getVault();
			boNewObject = CommandsUtil.cloneObject(pContext, pSimDocId, sNewName, sNewRev, sVaultToBeApplied, "SCE_SYSTEM_GENERATED", pSimDocName, doObjectToBeCloned.getAttributeValue(pContext, "description"));
			boNewObject.open(pContext);
			boNewObject.close(pContext);
			DomainObject doObjClonedDoc = new DomainObject(boNewObject);
			sClonedDocId = doObjClonedDoc.getId(pContext);
		} catch (Exception ex) {
			return "";
		}
		return sClonedDocId;
	}

	/**
	 * mlDataFromTable is read by position: row 2 holds the title and row 4 the policy. The policy
	 * is applied only when the row's "modified" flag is "true".
	 */
	private void applyNewValuesFromInstantiationPage(Context iContext, String strObjectType, MapList mlDataFromTable, DomainObject dsNewDoc, String pStrFileId) throws Exception {
		namingBusiness(iContext, strObjectType, mlDataFromTable, dsNewDoc, pStrFileId);

		Map mPolicyInfo = (Map) mlDataFromTable.get(4);

		boolean isModified = Boolean.parseBoolean((String) mPolicyInfo.get("modified"));
		if (isModified) {
			String sPolicy = (String) mPolicyInfo.get("value");

			dsNewDoc.setPolicy(iContext, sPolicy);
		}
	}

	@SuppressWarnings({ "rawtypes" })
	private void namingBusiness(Context iContext, String strObjectType, MapList mlDataFromTable, DomainObject dsNewDoc, String pStrFileId) throws FrameworkException, Exception {
		Map mTitleInfo = (Map) mlDataFromTable.get(2);
		String sTitle = (String) mTitleInfo.get("value");

		// Only an edited title is evaluated as an expression against this template. The flag is
		// removed afterwards, so a later pass over the same row does not evaluate it again.
		boolean isModified = "true".equals(mTitleInfo.get("modified"));
		if (isModified) {
			sTitle = ExpressionUtil.evaluate(iContext, super.getId(iContext), sTitle);
			mTitleInfo.remove("modified");
		}
		validateTitle(iContext, sTitle);

		// The object name is the validated title made unique with "-". The Title attribute comes
		// from the file object when pStrFileId is given.
		String strName = SimulationUtil.getUniqueName(sTitle, "-");

		dsNewDoc.setName(iContext, strName);

		if (notNullOREmptycheck(pStrFileId).booleanValue()) {
			String strTitle = new DomainObject(pStrFileId).getInfo(iContext, "Title");

			dsNewDoc.setAttributeValue(iContext, "Title", strTitle);
		}
	}

	/**
	 * Connection failures are printed and swallowed, so instantiation continues without the
	 * template link.
	 */
	private void connectToTemplate(Context iContext, DomainObject dsNewDoc) {
		try {
			BusinessObject doTemp = new BusinessObject(getId(iContext));
			doTemp.connect(iContext, new RelationshipType(RELATIONSHIP_SIMULATION_TEMPLATE), false, dsNewDoc);
		} catch (Exception e) {
			System.out.println("ERROR : Failed connecting instantiateddocument to the template");
			e.printStackTrace();
		}
	}

	private Boolean notNullOREmptycheck(String property) {
		if (property != null && !"".equals(property)) {
			return Boolean.valueOf(true);
		}
		return Boolean.valueOf(false);
	}

	/**
	 * Deletes the documents recorded during instantiation first, and then the dummyDoc placeholder
	 * together with its XML entry.
	 */
	public void cancelInstantiate(Context iContext) throws Exception {
		deleteDocForTemplateInstantiate(iContext, true);

		deleteSimDocTemplateDummyDoc(iContext, "dummyDoc", Boolean.valueOf(false));
	}

	public boolean isActivityBeingInstantiated(Context iContext) throws Exception {
		try {
			String strChildType = getChildType(iContext);
			if (strChildType.equalsIgnoreCase(TYPE_SIMULATION_ACTIVITY))
				return true;
		} catch (Exception ex) {
			throw ex;
		}
		return false;
	}

	/**
	 * Returns "" when there is no related content object or it has no type.
	 */
	private String getChildType(Context iContext) throws Exception {
		String strChildType = "";
		StringList slSelects = new StringList("type");
		Map mChildInfo = getRelatedObject(iContext, RELATIONSHIP_SIMULATION_TEMPLATE_CONTENT, true, slSelects, null);
		if (mChildInfo != null) {
			strChildType = (String) mChildInfo.get("type");
			strChildType = strChildType == null ? "" : strChildType;
		}
		return strChildType;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public MapList getDocumentList(Context iContext) throws FrameworkException {
		MapList lDocList = new MapList();

		StringList slSelect = new StringList();
		slSelect.addElement("id");
		slSelect.addElement("name");
		slSelect.addElement("modified");
		slSelect.addElement("description");

		MapList mlAllDocument = new MapList();

		mlAllDocument = super.getRelatedObjects(iContext, RELATIONSHIP_SIMULATION_TEMPLATE_INSTRUCTIONS, "*", slSelect, null, false, true, (short) 1, null, null, 0, null, null, null);

		for (Iterator itrAllDocument = mlAllDocument.iterator(); itrAllDocument.hasNext();) {
			Map<String, Object> mDocMap = (Map) itrAllDocument.next();
			String strDocId = mDocMap.get("id").toString();
			DomainObject doDoc = new DomainObject();
			doDoc.setId(strDocId);

			FileList flAllFile = null;
			try {
				flAllFile = doDoc.getFiles(iContext);
			} catch (MatrixException e) {}
			mDocMap.put("numberFiles", new Integer(flAllFile.size()));

			lDocList.add(mDocMap);
		}
		return lDocList;
	}

	/**
	 * Only the exact strings "edit" and "edit compulsory" count as edit actions.
	 */
	public static boolean doesThisActionCorrespondsToEdit(String strActionToTake) {
		StringList lActionsCorrespondingToEdit = new StringList();
		lActionsCorrespondingToEdit.addElement("edit");
		lActionsCorrespondingToEdit.addElement("edit compulsory");
		return lActionsCorrespondingToEdit.contains(strActionToTake);
	}

	/**
	 * The order hide, view, edit, editcompulsory, clone matches getDislayModeLabels, so index i is
	 * the same mode in both arrays.
	 */
	public static String[] getDislayModeToolTips(Context iContext) {
		String sBundle = "Template.Options.tooltip";
		String[] sOptions = { SimulationUtil.getI18NString(iContext, "hide", sBundle), SimulationUtil.getI18NString(iContext, "view", sBundle), SimulationUtil.getI18NString(iContext, "edit", sBundle), SimulationUtil.getI18NString(iContext, "editcompulsory", sBundle), SimulationUtil.getI18NString(iContext, "clone", sBundle) };

		return sOptions;
	}

	public static String[] getDislayModeLabels(Context iContext) {
		String sBundle = "Template.Options.label";
		String[] sOptions = { SimulationUtil.getI18NString(iContext, "hide", sBundle), SimulationUtil.getI18NString(iContext, "view", sBundle), SimulationUtil.getI18NString(iContext, "edit", sBundle), SimulationUtil.getI18NString(iContext, "editcompulsory", sBundle), SimulationUtil.getI18NString(iContext, "clone", sBundle) };

		return sOptions;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static DomainObject updateDefinitionXMLAfterCopying(Context context, DomainObject source, DomainObject clonedDocument) throws Exception {
		String templateId = clonedDocument.getId(context);
		Document document = XmlTableUtil.getDocument(context, templateId, ATTRIBUTE_DEFINITION);
		if (document == null)
			return clonedDocument;

		HashMap mContIds = new HashMap();
		HashMap mWfIds = new HashMap();
		HashMap mStepIds = new HashMap();

		Template sourceTemplate = new Template(source.getId(context));
		Template templateClon = new Template(clonedDocument.getId(context));
		String itemIdFather = sourceTemplate.getContentId(context);
		String cloneIdFather = templateClon.getContentId(context);
		MapList mlStrBasic = new Simulation(itemIdFather).getOrderedStructure(context);
		MapList mlStrBasicClone = new Simulation(cloneIdFather).getOrderedStructure(context);
		mContIds.put(itemIdFather, cloneIdFather);
		Iterator itrClone = mlStrBasicClone.iterator();
		// Pairing stops at the end of the shorter list. Ids beyond that point get no mapping, and
		// a lookup for them yields null.
		for (Iterator itr = mlStrBasic.iterator(); itr.hasNext() && itrClone.hasNext();) {
			Map mObjActivity = (Map) itr.next();
			Map mObjActivityClone = (Map) itrClone.next();

			String id = (String) mObjActivity.get("id");
			String idClone = (String) mObjActivityClone.get("id");
			mContIds.put(id, idClone);
			mWfIds.put((String) mObjActivity.get("workflowid"), (String) mObjActivityClone.get("workflowid"));

			SimulationActivity actSource = new SimulationActivity(id);
			SimulationActivity actDest = new SimulationActivity(idClone);

			MapList mlSteps = actSource.getStepsInfo(context);
			MapList mlStepsClon = actDest.getStepsInfo(context);

			Iterator itrStepsAux = mlStepsClon.iterator();
			for (Iterator itrSteps = mlSteps.iterator(); itrSteps.hasNext() && itrStepsAux.hasNext();) {
				Map mStep = (Map) itrSteps.next();
				Map mStepClone = (Map) itrStepsAux.next();
				mStepIds.put((String) mStep.get("id"), (String) mStepClone.get("id"));
			}
		}

		Element eleTemplate = document.getRootElement();

		// The root child is checked in this order: Simulation, SimulationActivity, versioned
		// document, then non-versioned document. Only the first one found is remapped.
		Element eleFatherChild = eleTemplate.getChild("Simulation");
		Element eleOptions = eleTemplate.getChild("options");
		if (eleFatherChild != null) {
			String fatherId = eleFatherChild.getAttributeValue("id");
			fatherId = (String) mContIds.get(fatherId);
			eleFatherChild.setAttribute("id", fatherId);
		} else {
			eleFatherChild = eleTemplate.getChild("SimulationActivity");
			if (eleFatherChild != null) {
				String fatherId = eleFatherChild.getAttributeValue("id");
				fatherId = (String) mContIds.get(fatherId);
				eleFatherChild.setAttribute("id", fatherId);
			} else {
				eleFatherChild = eleTemplate.getChild("SimulationDocumentVersioned");
				if (eleFatherChild != null) {
					String fatherId = eleFatherChild.getAttributeValue("id");
					fatherId = (String) mContIds.get(fatherId);
					eleFatherChild.setAttribute("id", fatherId);
				} else {
					eleFatherChild = eleTemplate.getChild("SimulationDocumentNonVersioned");
					String fatherId = eleFatherChild.getAttributeValue("id");
					fatherId = (String) mContIds.get(fatherId);
					eleFatherChild.setAttribute("id", fatherId);
				}
			}
		}

		List lstObject = eleFatherChild.getChildren("SimulationActivity");
		for (Iterator itr = lstObject.iterator(); itr.hasNext();) {
			Element eleSimulationActivity = (Element) itr.next();
			String fatherId = eleSimulationActivity.getAttributeValue("id");
			fatherId = (String) mContIds.get(fatherId);
			eleSimulationActivity.setAttribute("id", fatherId);
		}

		if (eleOptions != null) {
			List lstObjects = eleOptions.getChildren("object");
			for (Iterator itr = lstObjects.iterator(); itr.hasNext();) {
				Element eleObject = (Element) itr.next();
				String WfId = eleObject.getAttributeValue("id");
				// Objects with id "0" keep their id and steps unchanged. Every other object's
				// workflow id and step ids are replaced through the maps.
				if (!WfId.equals("0")) {
					WfId = (String) mWfIds.get(WfId);
					eleObject.setAttribute("id", WfId);

					List lstSteps = eleObject.getChildren("step");
					for (Iterator itr1 = lstSteps.iterator(); itr1.hasNext();) {
						Element eleStep = (Element) itr1.next();
						String strStep = eleStep.getAttributeValue("id");
						strStep = (String) mStepIds.get(strStep);
						eleStep.setAttribute("id", strStep);
					}
				}

			}

		}

		XmlTableUtil.setDocument(context, clonedDocument.getId(context), ATTRIBUTE_DEFINITION, document);

		Map templateViewINFO = templateClon.getViewInfo(context);
		if (templateViewINFO != null) {
			String strDefinition = (String) templateViewINFO.get(SELECT_ATTRIBUTE_DEFINITION);

			HashMap mAux = new HashMap();
			mAux.putAll(mWfIds);
			mAux.putAll(mStepIds);
			// Each old id is replaced textually in the view definition. replaceAll treats the key
			// as a regular expression, and HashMap gives no fixed order of replacement.
			Set keys = mAux.keySet();
			for (Iterator itKeys = keys.iterator(); itKeys.hasNext();) {
				String key = (String) itKeys.next();
				strDefinition = strDefinition.replaceAll(key, (String) mAux.get(key));
			}

			new DomainObject((String) templateViewINFO.get("id")).setAttributeValue(context, ATTRIBUTE_DEFINITION, strDefinition);
		}

		return clonedDocument;
	}

	/**
	 * Returns the root "version" attribute of the definition XML, or "0" when the definition or
	 * the attribute is empty.
	 */
	public static String getVersion(Context context, String templateOid) throws Exception {
		String version = "0";
		String id = templateOid;
		String attributeDefinitionXML = new DomainObject(id).getAttributeValue(context, ATTRIBUTE_DEFINITION);
		Document document = null;
		if (!"".equals(attributeDefinitionXML)) {
			String xmlVersion = XmlTableUtil.parseattributeXML(attributeDefinitionXML).getDocumentElement().getAttribute("version");
			if (!"".equals(xmlVersion))
				version = xmlVersion;
		}
		return version;
	}

	/**
	 * Returns the Title of the object named by the Connector element, or "" when the element, its
	 * id or the lookup is missing or fails.
	 */
	public String getSimActUIConnector(Context iContext) {
		try {
			String sDoXmlAttributeValue = this.templateId;
			Document template = XmlTableUtil.getDocument(iContext, sDoXmlAttributeValue, ATTRIBUTE_DEFINITION);
			Element eleTemplate = template.getRootElement();
			Element eleConnector = eleTemplate.getChild("Connector");
			if (eleConnector == null)
				return "";
			sDoXmlAttributeValue = eleConnector.getAttributeValue("id");
			if (sDoXmlAttributeValue == null)
				return "";
			DomainObject connDo = DomainObject.newInstance(iContext, sDoXmlAttributeValue);
			String connectionName = connDo.getAttributeValue(iContext, ATTRIBUTE_TITLE);
			return connectionName;
		} catch (Exception ex) {}
		return "";
	}

	public boolean isSimActUIEnabledToConfigure(Context iContext) {
		return SimulationUtil.getBooleanProperty(iContext, "smaSimulationCentral.template.SimActUI.Launch.Enabled");
	}

	/**
	 * Launch needs the enabling property plus a non-empty connector name and document name. Any
	 * exception yields false.
	 */
	public boolean isSimActUIEnabledToLaunch(Context iContext) {
		try {
			if (!isSimActUIEnabledToConfigure(iContext))
				return false;
			String connectionName = getSimActUIConnector(iContext);
			String documentName = getSimActUIDocument(iContext, null);
			if (connectionName == null || "".equals(connectionName) || documentName == null || "".equals(documentName))
				return false;
			return true;
		} catch (Exception ex) {}
		return false;
	}

	/**
	 * The connector id is stored as a physical id, and a null or empty id stores "". The Connector
	 * element is created if it is absent. Errors are swallowed without rollback.
	 */
	public void updateSimActUIConnector(Context iContext, String connectorId) {
		try {
			connectorId = connectorId != null && !"".equals(connectorId) ? SlmUtil.getPhysicalId(iContext, connectorId) : "";
			ContextUtil.startTransaction(iContext, true);
			Document document = XmlTableUtil.getDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION);
			Element eleTemplate = document.getRootElement();
			Element eleConnector = eleTemplate.getChild("Connector");
			if (eleConnector == null) {
				eleConnector = new Element("Connector");
				eleTemplate.addContent(eleConnector);
			}

			eleConnector.setAttribute("id", connectorId);

			XmlTableUtil.setDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION, document);
			ContextUtil.commitTransaction(iContext);
		} catch (Exception ex) {}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public String getSimActUIModelXML(Context iContext, String pContextObjId) throws Exception {
		String sDoXmlAttributeValue = "";
		Document template = XmlTableUtil.getDocument(iContext, this.templateId, ATTRIBUTE_DEFINITION);
		Element eleTemplate = template.getRootElement();
		Element eleConnector = eleTemplate.getChild("Connector");
		if (eleConnector == null)
			return "";
		sDoXmlAttributeValue = eleConnector.getAttributeValue("id");

		Document modelDoc = getSimActUIModelStream(iContext);

		Map connMap = getConnectorInfo(iContext, sDoXmlAttributeValue);

		Element eleOption = getPredefinedCommandOptionsFromSimActUIModelEXML(modelDoc, connMap);

		Document coDoc = XmlTableUtil.toDocument((String) connMap.get(SELECT_ATTRIBUTE_DEFINITION));

		Element eleApp = new Element("Application");
		Document appDoc = new Document(eleApp);

		Element applnNode = buildApplicationDoc(eleApp, connMap);

		new SimulationActivity().buildConnectorOptionsValueEXML(iContext, applnNode, coDoc);

		buildConnectorOptionsValueWithMetaData(iContext, applnNode, pContextObjId);

		Element eleValue = eleOption.getChild("Value");
		// The serialized document goes in as CDATA, so its markup is not parsed as part of the
		// model XML.
		eleValue.addContent(new CDATA(XmlTableUtil.toString(appDoc)));

		return replaceAppID(iContext, modelDoc);
	}
}
