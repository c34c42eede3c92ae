/*
 * Builds and holds the localized labels, dropdown option maps, vault choices, category checkboxes
 * and searchable-type command lists that a simulation search page reads through getters. loadData
 * must run first: inside one transaction it resolves the labels from resource bundles, builds the
 * option maps and, while they are still empty, the three search-command maps through
 * retrieveSearchCmds, which prunes relationship target types with removeTypeAndChildren. Nearly
 * all of this lives in static fields, so each loadData call replaces what every instance sees,
 * while the locale and the VPM flag belong to each instance. getStates, getRunStatus and getVaults
 * compute a fresh result on each call instead of reading loaded data.
 */
package com.lanvebex.smaslm.matrix.web;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.SimulationCategory;
import com.lanvebex.smaslm.matrix.server.SimulationUIUtil;
import com.matrixone.apps.domain.DomainConstants;
import com.matrixone.apps.domain.util.ContextUtil;
import com.matrixone.apps.domain.util.EnoviaResourceBundle;
import com.matrixone.apps.domain.util.FrameworkUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.apps.domain.util.PersonUtil;
import com.matrixone.apps.domain.util.i18nNow;
import com.matrixone.apps.framework.ui.UINavigatorUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import matrix.db.BusinessType;
import matrix.db.BusinessTypeItr;
import matrix.db.BusinessTypeList;
import matrix.db.Context;
import matrix.db.FindLikeInfo;
import matrix.db.Policy;
import matrix.db.RelationshipType;
import matrix.db.StateRequirementItr;
import matrix.db.StateRequirementList;
import matrix.util.MatrixException;
import matrix.util.StringList;

public class smaSearchSimulation {

	/**
	 * These three start null and are only assigned inside loadData, so getIsOn, getSimulationKind
	 * and getVaults have nothing to work from until a load has succeeded.
	 */
	private static HashMap	IS_ON_DROPDOWN	                 = null;
	private static HashMap	SIMULATION_KIND_DROPDOWN         = null;
	private static HashMap	vaults	                         = null;
	/**
	 * Starts as "2" and is handed to SlmUIUtil.getTypeAheadCharacterCount during loadData, whose
	 * return value replaces it.
	 */
	private static String	TYPE_AHEAD_CHAR_COUNT	         = "2";

	/**
	 * Replaced with a fresh map on every loadData; before the first load the getter returns this
	 * empty map.
	 */
	private static HashMap	CATEGORY_CHECKBOXES	              = new HashMap();
	private static HashMap	CATEGORY_TASK 	                  = new HashMap();
	/**
	 * Built at most once per class: loadData only calls retrieveSearchCmds for a map that is still
	 * empty, and a successful build always holds three keys.
	 */
	private static HashMap	availableContentPageSearchCmds	 = new HashMap();
	private static HashMap	availableHomePageSearchCmds	     = new HashMap();
	private static HashMap	availablePLMObjectSearchCmds	   = new HashMap();

	/**
	 * Keyed by the fixed names Product, Simulation, Representation and Reference; the values are
	 * the VPM labels from the most recent loadData.
	 */
	private static HashMap VPM_SEARCH_TYPES                       = new HashMap();
	private static List VPM_SEARCH_INTENTS                        = new Vector();

	/**
	 * Per-instance locale used for VPM intents, state names, type names and vault names; the
	 * static labels are instead read with the context locale.
	 */
	private String	locale;
	/**
	 * When true, getOwnerLabel and getRevisionLabel hand back the VPM user and version labels
	 * instead of the standard ones.
	 */
	private boolean bForVPM = false;

	/**
	 * English defaults that stay in place until loadData overwrites them; because they are static,
	 * the texts from the last load apply to every instance.
	 */
	private static String	TYPE_LABEL                 = "TYPE";
	private static String	SIM_TYPE_LABEL	             = "ATTRIBUTE GROUP";
	private static String	SIM_TYPE_ATTRS_LABEL         = "SIMULATION ATTRIBUTES";
	private static String	TITLE_LABEL                = "TITLE";
	private static String	USAGE_LABEL                = "USAGE";
	private static String	SIMULATION_GROUP_LABEL     = "SIMULATION STUDY";
	private static String	NAME_LABEL                 = "NAME";
	private static String	CONTENT_LABEL              = "CONTAINS";
	private static String	REVISION_LABEL	         = "REVISION";
	private static String	LATEST_REVISION_LABEL	     = "LATEST REVISION ONLY";
	private static String	DESCRIPTION_LABEL         = "DESCRIPTION";
	private static String	OWNER_LABEL               = "OWNER";
	private static String	ORIGINATOR_LABEL	         = "ORIGINATOR";
	private static String	ORIGINATED_LABEL	         = "ORIGINATED";
	private static String	MODIFIED_LABEL	           = "MODIFIED";
	private static String	STARTDATE_LABEL         	 = "START DATE";
	private static String	ENDDATE_LABEL	             = "END DATE";
	private static String	VAULT_LABEL               = "VAULT";
	private static String	SIZE_LABEL	               = "SIZE";
	private static String	MORE_LABEL	               = "MORE";
	private static String	CATEGORY_LABEL            = "CATEGORIES";
	private static String	STATE_LABEL               = "STATE";
	private static String	RUNSTATUS_LABEL	         = "RUN STATUS";
	private static String	USER_NAME_LABEL	         = "USER NAME";
	private static String	FIRST_NAME_LABEL	         = "FIRST NAME";
	private static String	LAST_NAME_LABEL	         = "LAST NAME";
	private static String	COMPANY_LABEL             = "COMPANY";
	private static String	ROLE_LABEL	               = "ROLE";
	private static String	GROUP_LABEL               = "GROUP";
	private static String	SIMULATION_LABEL          = "SIMULATION";
	private static String	ACTIVITY_LABEL	           = "ACTIVITY";
	private static String	TEMPLATE_LABEL	           = "TEMPLATE";
	private static String	TEMPLATE_CREATEDWITH_LABEL = "CREATED WITH TEMPLATE";
	private static String	SIM_DOC_LABEL	           = "SIMULATION DOCUMENT";
	private static String	CONNECTOR_LABEL	         = "CONNECTOR";
	private static String	APPLICATION_NAME_LABEL     = "APPLICATION NAME";
	private static String	APPLICATION_VERSION_LABEL  = "APPLICATION VERSION";
	private static String	APPLICATION_TYPE_LABEL	   = "APPLICATION TYPE";
	private static String	ASSOCIATED_TYPE_LABEL	     = "ASSOCIATED TYPE";
	private static String	ASSOCIATED_TYPE_ANY	       = "ANY";
	private static String WORKSPACE_LABEL = "WORKSPACE";
	private static String	TASK_LABEL	 	       = "TASK";
	private static String WORKSPACE_FOLDER_LABEL = "WORKSPACE FOLDER";
	private static String	CONTAINED_IN_LABEL	     = "CONTAINED IN";
	private static String	STAR_LABEL                = "STAR";
	private static String	CLEAR_LABEL               = "CLEAR";
	private static String	CLOSE_LABEL               = "CLOSE";
	private static String	LATEST_REV_LABEL          = "LATEST REVISION";
	private static String	OTHER_LABEL               = "OTHER";
	private static String	SIMULATION_KIND_LABEL     = "SIMULATION KIND";

	/**
	 * Default texts for the VPM search form, overwritten by loadData like the labels above.
	 */
	private static String VPM_SPECIFY_LABEL  = "SPECIFY";
	private static String VPM_INTENT_LABEL  = "INTENT";
	private static String VPM_TYPE_LABEL  	  = "TYPE";
	private static String VPM_USAGE_LABEL  	  = "USAGE";
	private static String VPM_DISCIPLINE_LABEL  = "DISCIPLINE";
	private static String VPM_EXTERNAL_ID_LABEL = "NAME";
	private static String VPM_DESCRIPTION_LABEL = "DESCRIPTION";
	private static String VPM_USER_LABEL  	  = "USER";
	private static String VPM_ORGANIZATION_LABEL  	  = "ORGANIZATION";
	private static String VPM_PROJECT_LABEL  	  = "PROJECT";
	private static String VPM_VERSION_LABEL  	  = "VERSION";
	private static String VPM_PRODUCT_LABEL  	  = "PRODUCT";
	private static String VPM_SIMULATION_LABEL  	  = "SIMULATION";
	private static String VPM_REPRESENTATION_LABEL  	  = "REPRESENTATION";
	private static String VPM_REFERENCE_LABEL  	  = "REFERENCE";

	/**
	 * Does no loading; call setLocale if needed and then loadData before relying on any getter.
	 */
	public smaSearchSimulation() {
	}

	/**
	 * Load the translated labels and visible objects.
	 */
	public void loadData(Context context) throws Exception {
		try {
			// All lookups share one transaction: it is committed at the end and aborted in the
			// catch block, which rethrows, so a failure leaves fields assigned before it with
			// their new values.
			ContextUtil.startTransaction(context, false);
			// Only an unset, empty or literal "null" locale is replaced by the session language,
			// so a value given through setLocale before loading is kept.
			if ((locale == null) || ("null".equalsIgnoreCase(locale)) || ("".equalsIgnoreCase(locale))) {
				locale = context.getSession().getLanguage();
			}

			// Each label follows one of two patterns: component texts come from
			// emxComponentsStringResource with the context locale, and simulation texts come
			// through SimulationUtil.
			STAR_LABEL = SimulationUtil.getProperty(context, "emxComponents.Search.Star");
			CLEAR_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Clear");
			CLOSE_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Close");
			OTHER_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.SearchOther.Label");
			TYPE_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Basic.Type");
			STATE_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Basic.State");
			RUNSTATUS_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Job.RunStatus");
			MODIFIED_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Modified");
			ORIGINATED_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Originated");
			SIMULATION_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.SimProc.Name");
			ACTIVITY_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Activity.Name");
			TASK_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Task.Name");
			TEMPLATE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.Name");
			TEMPLATE_CREATEDWITH_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Template.CreatedWith");
			SIM_DOC_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.SimulationDocument.Name");
			CONNECTOR_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Connector.Name");
			SIM_TYPE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.SimType.Name");
			SIM_TYPE_ATTRS_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.SimTypeAttributes");
			CONTENT_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.Contains");
			CONTAINED_IN_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.ContainedIn");
			CATEGORY_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.Categories");
			LATEST_REV_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.LatestRev");
			APPLICATION_NAME_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Connector.ApplicationName");
			APPLICATION_VERSION_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Connector.ApplicationVersion");
			APPLICATION_TYPE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Connector.ApplicationType");
			ASSOCIATED_TYPE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.SimType.AssociatedType");
			ASSOCIATED_TYPE_ANY = SimulationUtil.getI18NString(context, "smaSimulationCentral.SimType.AssociatedType.Any");
			TITLE_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Title");
			USAGE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Usage");
			SIMULATION_GROUP_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.template.SimulationGroup");
			NAME_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Basic.Name");
			REVISION_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Basic.Revision");
			LATEST_REVISION_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Search.LatestRevOnly");
			DESCRIPTION_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Basic.Description");
			OWNER_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Basic.Owner");
			ORIGINATOR_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Originator");
			VAULT_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Basic.Vault");
			SIZE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.DataRetention.size");
			MORE_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Button.More");
			USER_NAME_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.UserName");
			FIRST_NAME_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.FirstName");
			LAST_NAME_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.LastName");
			ROLE_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Role");
			GROUP_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Group");
			COMPANY_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Company");
			WORKSPACE_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.TreeNode.Workspaces");
			WORKSPACE_FOLDER_LABEL = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Common.Folder");
			STARTDATE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.StartDate.Name");
			ENDDATE_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.EndDate.Name");

			VPM_SPECIFY_LABEL  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Specify");
			VPM_INTENT_LABEL  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Intent");
			VPM_TYPE_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Type");
			VPM_USAGE_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Usage");
			VPM_DISCIPLINE_LABEL  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Discipline");
			VPM_EXTERNAL_ID_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.ExternalId");
			VPM_DESCRIPTION_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Description");
			VPM_USER_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.User");
			VPM_ORGANIZATION_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Organization");
			VPM_PROJECT_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Project");
			VPM_VERSION_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Version");
			VPM_PRODUCT_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Product");
			VPM_SIMULATION_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Simulation");
			VPM_REPRESENTATION_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Representation");
			VPM_REFERENCE_LABEL  	  = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.Label.VPM.Reference");
			//the mapping must always be checked for 3DS objects when a new type
			//appear...
			VPM_SEARCH_TYPES.put("Product", VPM_PRODUCT_LABEL);
			// put overwrites the label for an existing key, so repeated loads keep exactly these
			// four entries.
			VPM_SEARCH_TYPES.put("Simulation", VPM_SIMULATION_LABEL);
			VPM_SEARCH_TYPES.put("Representation", VPM_REPRESENTATION_LABEL);
			VPM_SEARCH_TYPES.put("Reference", VPM_REFERENCE_LABEL);

			SIMULATION_KIND_LABEL = SimulationUtil.getI18NString(context, "smaSimulationCentral.Search.template.SimulationKind");

			// Replaces the shared intent list with one built for this instance's locale, affecting
			// every instance.
			VPM_SEARCH_INTENTS = SimulationUtil.getVPMObjectIntents(context,this.locale); 
			//
			// Set up the find-like select for the Modified/Originated From/To
			// stuff.
			// The map contains the following:
			//     values   - the operator command names
			//     trans    - the translated label for the cmd name
			//     selected - String containing "selected" if default
			//
			String[] singleRangeOperators = { "IsOn", "IsOnOrBefore", "IsOnOrAfter" };
			String operatorCommand = "";
			String operatorLabel = "";
			HashMap respectiveValues = new HashMap(singleRangeOperators.length);
			HashMap respectiveLabels = new HashMap(singleRangeOperators.length);
			HashMap isSelected = new HashMap(singleRangeOperators.length);
			// The three maps share Integer keys, so index i means the same option in each: 0 is
			// IsOn, 1 is IsOnOrBefore and 2 is IsOnOrAfter, and only index 2 is marked "selected",
			// making it the default.
			for (int i = 0; i < singleRangeOperators.length; i++) {
				// The resource key is built from the operator name, for example
				// "emxComponents.Search.FindLike.Operator.IsOnOrBefore" for index 1.
				operatorLabel = EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.Search.FindLike.Operator." + singleRangeOperators[i]);
				operatorCommand = singleRangeOperators[i];
				respectiveValues.put(new Integer(i), operatorCommand);
				respectiveLabels.put(new Integer(i), operatorLabel);
				if (operatorCommand.equals("IsOnOrAfter")) {
					isSelected.put(new Integer(i), "selected");
				} else {
					isSelected.put(new Integer(i), "");
				}
			}
			// Readers look up the "values", "trans" and "selected" keys and then index each inner
			// map with the same Integer.
			IS_ON_DROPDOWN = new HashMap(3);
			IS_ON_DROPDOWN.put("values", respectiveValues);
			IS_ON_DROPDOWN.put("trans", respectiveLabels);
			IS_ON_DROPDOWN.put("selected", isSelected);

			//
			// Set up the select for the simulation kind.
			// The map contains the following:
			//     simKindValues     - the simulation usage options
			//     simKindTrsnalated - the translated label for each option
			//     simKindSelected   - String containing "selected" if default
			//
			String[] smaSimulationKindOperators = { "method","adhoc" };
			String usage_Option = "";
			String usageLabel = "";
			HashMap simKindValues = new HashMap(smaSimulationKindOperators.length);
			HashMap simKindTrnslated = new HashMap(smaSimulationKindOperators.length);
			HashMap simKindSelected = new HashMap(smaSimulationKindOperators.length);
			// Same layout as the date operators: index 0 is "method" and is marked "selected",
			// index 1 is "adhoc" with an empty string.
			for (int i = 0; i < smaSimulationKindOperators.length; i++) {
				usage_Option = smaSimulationKindOperators[i];
				simKindValues.put(new Integer(i), usage_Option);
				// The label key appends the option, giving
				// "smaSimulationCentral.Range.SimulationUsage.method" and "...adhoc".
				usageLabel =  SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.SimulationUsage." + usage_Option );
				simKindTrnslated.put(new Integer(i), usageLabel);
				if (usage_Option.equals("method")) {
					simKindSelected.put(new Integer(i), "selected");
				} else if (usage_Option.equals("adhoc")){
					simKindSelected.put(new Integer(i), "");
				}
			}
			// Readers must use these exact key strings, including the spelling
			// "simKindTrsnalated".
			SIMULATION_KIND_DROPDOWN = new HashMap();			
			SIMULATION_KIND_DROPDOWN.put("simKindValues", simKindValues);
			SIMULATION_KIND_DROPDOWN.put("simKindTrsnalated", simKindTrnslated);
			SIMULATION_KIND_DROPDOWN.put("simKindSelected", simKindSelected);



			//
			// Set up the vaults. These are in a HashMap with keys like this:
			//
			// defLabel defValue defCheck
			// locLabel locValue locCheck
			// selLabel selValue selCheck
			// allLabel allValue allCheck
			//
			vaults = new HashMap(16);
			// Only labels and values are stored here; the *Check and selVault keys are added per
			// call by getVaults on a copy, so this shared map never carries one user's choice.
			vaults.put("defLabel", EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.SearchVaults.UserDefaultVault"));
			vaults.put("locLabel", EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.SearchVaults.LocalVaults"));
			vaults.put("selLabel", EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.SearchVaults.SelectedVaults"));
			vaults.put("allLabel", EnoviaResourceBundle.getProperty(context, "emxComponentsStringResource", context.getLocale(), "emxComponents.SearchVaults.AllVaults"));
			vaults.put("defValue", "DEFAULT_VAULT");
			vaults.put("locValue", "LOCAL_VAULTS");
			vaults.put("selValue", "SELECTED_VAULTS");
			vaults.put("allValue", "ALL_VAULTS");

			//
			// Generate the Categories Menu. This is an HashMap with the following keys:
			//
			// "size" - the number of categories
			// i+"Name" = common name - uses a prefix of "cat"
			// i+"Checked" = "checked".
			// i+"Label" = the localized label for the checkbox value
			//
			StringList categoryNames = SimulationCategory.getCategoryNames(context);
			// For categories ["Input", "Output"] the map gets size=2, 0Name="catInput",
			// 0Checked="checked", 0Label=localized Input, and the same three keys with prefix 1
			// for Output, which is 3 entries per category plus "size", matching the initial
			// capacity.
			int size = categoryNames.size();
			CATEGORY_CHECKBOXES = new HashMap(size * 3 + 1);
			CATEGORY_CHECKBOXES.put("size", new Integer(size));
			for (int i = 0; i < categoryNames.size(); i++) {
				String name = i + "Name";
				String checked = i + "Checked";
				String label = i + "Label";
				String value = "cat" + (String) categoryNames.get(i);
				// Every category checkbox starts checked.
				String check = "checked";
				String trans = SimulationUIUtil.getLocalizedValues(context, (String) categoryNames.get(i));
				CATEGORY_CHECKBOXES.put(name, value);
				CATEGORY_CHECKBOXES.put(checked, check);
				CATEGORY_CHECKBOXES.put(label, trans);
			}

			//
			// Set up the searchable commands for the content page, the home page
			// and PLM objects. Each map holds "commands", "cmdTypes" and
			// "translation". They are only built once.
			//
			if (availableContentPageSearchCmds.isEmpty()) {
				// Flag 1 selects the content-page settings, 2 the home-page settings and 3 the
				// PLM-object settings in retrieveSearchCmds.
				availableContentPageSearchCmds = retrieveSearchCmds(context, 1);
			}
			if (availableHomePageSearchCmds.isEmpty()) {
				availableHomePageSearchCmds = retrieveSearchCmds(context, 2);
			}
			if (availablePLMObjectSearchCmds.isEmpty()) {
				availablePLMObjectSearchCmds = retrieveSearchCmds(context, 3);
			}

			// The current value, "2" on the first load, is passed in and the returned count
			// replaces it.
			TYPE_AHEAD_CHAR_COUNT = SlmUIUtil.getTypeAheadCharacterCount(context, TYPE_AHEAD_CHAR_COUNT);

			ContextUtil.commitTransaction(context);
		} catch (Exception e) {
			// Aborting before rethrowing keeps the caller from inheriting an open transaction.
			ContextUtil.abortTransaction(context);
			throw e;
		}
	}

	//
	// Recurse through the type tree to add the given type and all of its
	// descendants to the list.
	//

	private BusinessTypeList retrieveTypeChildren(Context context, BusinessType type, BusinessTypeList children) {
		// Pre-order walk: each type is added before its children, so the root is always first in
		// the list.
		try {
			children.add(type);
			if (type.hasChildren(context)) {
				BusinessTypeList grandkids = type.getChildren(context);
				BusinessTypeItr grandkidItr = new BusinessTypeItr(grandkids);
				while (grandkidItr.next()) {
					BusinessType child = grandkidItr.obj();
					// The recursive call adds to and returns the same list object, so the
					// reassignment keeps one growing list.
					children = retrieveTypeChildren(context, child, children);
				}
			}
		} catch (Exception e) {
		}
		// If any lookup throws, the walk stops there and the list collected so far is returned, so
		// callers can receive only part of the subtree.
		return children;
	}

	private MapList retrieveRunStatus(Context context) {
		// Returns nine localized run-status strings in a fixed order: the failed-job message
		// first, then not started, running, completed, paused, aborted, skipped, no job and will
		// not start.
		MapList statuses = new MapList();
		// The failed status text comes from SimulationUtil.errorMsgForJobFailed rather than a
		// plain resource key.
		String status = SimulationUtil.errorMsgForJobFailed(context);
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.NotStarted");
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.Running");
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.Completed");
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.Paused");
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.Aborted");
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.Skipped");
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.NoJob");
		statuses.add(status);
		status = SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.JobStatus.WillNotStart");
		statuses.add(status);
		return statuses;
	}

	//map of HashMaps, each with two entries
	//localizedName - internal name
	private MapList retrieveStates(Context context, String type) {
		// A null or empty type returns an empty list without touching the database.
		MapList states = new MapList();
		if ((type == null) || (type.length() == 0)) {
			return states; // empty map at this point
		}
		//this gets the name representing the type - can be the same.
		type = SimulationUtil.getSchemaProperty(context, type);

		//set to track the policies
		HashMap policyToStates = new HashMap();
		// tracker makes each policy's states read only once even when several types in the subtree
		// share that policy.
		HashMap tracker = new HashMap();
		try {
			// The type is looked up in the context's vault and expanded to itself plus all
			// descendants, so states of subtypes are offered too.
			BusinessType rootType = new BusinessType(type, context.getVault());
			BusinessTypeList allTypes = retrieveTypeChildren(context, rootType, new BusinessTypeList(1));
			BusinessTypeItr makeItr = new BusinessTypeItr(allTypes);
			BusinessType make = null;
			while (makeItr.next()) {
				make = makeItr.obj();
				// The type is opened just for reading its find-like info and closed right after.
				make.open(context, false);
				FindLikeInfo info = make.getFindLikeInfo(context);
				make.close(context);

				//for each policy in the search info
				StringList policies = new StringList();
				// A throwing getPolicies leaves the empty list, so that type just contributes no
				// states.
				try {
					policies = info.getPolicies();
				} catch (Exception e) {
					//this means there were no policies
				}
				if (policies == null) {
					policies = new StringList();
				}
				for (int i = 0; i < policies.size(); i++) {
					String policyName = (String) policies.get(i);
					// A policy seen for an earlier type is skipped entirely.
					if (!tracker.containsKey(policyName)) {
						tracker.put(policyName, policyName);
						Policy policy = new Policy(policyName);

						StateRequirementList devStates = policy.getStateRequirements(context);
						StateRequirementItr devStatesItr = new StateRequirementItr(devStates);
						while (devStatesItr.next()) {
							String state = devStatesItr.obj().getName();
							// A state name shared by several policies keeps the first policy that
							// had it; that policy is later used to translate the name.
							if (!policyToStates.containsKey(state)) {
								policyToStates.put(state, policyName);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// Any exception during collection still falls through to here, so states gathered before
		// the failure are returned.
		Set mem = policyToStates.keySet();
		StringList vec = new StringList(mem.size());
		Iterator itr = mem.iterator();
		while (itr.hasNext()) {
			String state = (String) itr.next();
			String policyName = (String) policyToStates.get(state);
			String stateTran = state;
			try {
				// If translation throws, the internal state name is shown as its own label.
				stateTran = UINavigatorUtil.getStateI18NString(policyName, state, locale);
			} catch (Exception e) {
			}
			// The pair is packed as "translated|internal" so that a single sort orders the states
			// by their translated label.
			vec.add(stateTran + "|" + state);
		}
		vec.sort();
		for (int i = 0; i < vec.size(); i++) {
			String line = (String) vec.get(i);
			// Text before the first bar becomes the display name and text after it the value; for
			// "Work started|In Work" this gives name "Work started" and value "In Work".
			String sTran = line.replaceFirst("\\|.*", "");
			String sInt = line.replaceFirst(".*?\\|", "");
			HashMap state = new HashMap();
			state.put("name", sTran);
			state.put("value", sInt);
			states.add(state);
		}
		return states;
	}

	//
	// Define a method to retrieve the searchable types for a specified inteface.
	//
	private HashMap retrieveSearchCmds(Context context, int intface) throws MatrixException {
		// Returns "commands", "cmdTypes" and "translation" as bar-separated strings whose
		// positions line up: the nth command searches the nth type entry, shown with the nth
		// translated label.
		HashMap results = new HashMap();
		StringList selected = new StringList();

		try {

			//
			// The commands property is a comma-delimited list of entries:
			//
			//   type:label:command
			//
			// where type must resolve to a schema property,
			// where label is used to determine if the entry is on or off
			// (it must be found in the installed configuration or start with the
			// custom name),
			// and command is the search command stored for that type.
			//

			String customName = "";
			String defaultCmds = "";
			String relName = "";
			// The flag chooses which property names and which relationship apply; the
			// relationship's target types define what may appear in the result.
			if (intface == 1) { //content page
				customName = "smaSimulationCentral.AddReferencedContent.CustomName";
				defaultCmds = "smaSimulationCentral.AddReferencedContent.Commands";
				relName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationContent_Referenced");
			} else if (intface == 2) { //home page
				customName = "smaSimulationCentral.AddWorkspaceContent.CustomName";
				defaultCmds = "smaSimulationCentral.AddWorkspaceContent.Commands";
				relName = SimulationUtil.getSchemaProperty(context, DomainConstants.RELATIONSHIP_VAULTED_DOCUMENTS);
			} else if (intface == 3) { //PLM object
				customName = "smaSimulationCentral.PLMObject.CustomName";
				defaultCmds = "smaSimulationCentral.PLMObject.Commands";
				relName = SimulationUtil.getSchemaProperty(context, "relationship_SimulationData");
			} else {
				// Any flag other than 1, 2 or 3 is rejected; the catch below rewraps it with the
				// same message.
				throw new MatrixException("bad flag value in smaSearchSimulation.java:retrieveSearchCmds");
			}
			// The custom-name property is resolved to its value and later used as a prefix that
			// switches entries on regardless of the installed configuration.
			customName = SimulationUtil.getProperty(context, customName);
			// The output of this program is searched below for labels enclosed in bars.
			String configs = MqlUtil.mqlCommand(context, "execute program $1", new String[] { "eServiceHelpAbout.tcl" });

			StringList entries = FrameworkUtil.split(SimulationUtil.getProperty(context, defaultCmds), ",");
			HashMap position = new HashMap(entries.size());
			HashMap langNames = new HashMap(1);
			String value = "";
			for (int i = 0; i < entries.size(); i++) {
				String data = (String) entries.get(i);
				// An entry "type_X:Lbl:cmdX" splits into type "type_X", label "Lbl" and command
				// "cmdX"; missing parts become empty strings.
				String[] els = data.split(":");
				String type1 = els[0].trim();
				String label = (els.length > 1) ? els[1].trim() : "";
				String expression = (els.length > 2) ? els[2].trim() : "";
				// Entries with an empty type are ignored.
				if (type1.length() == 0) {
				} else {
					type1 = SimulationUtil.getSchemaProperty(context, type1);
					// An entry is on when its label is non-empty and appears as "|label|" in the
					// configuration output or starts with the custom name; for example label "Lbl"
					// is on if the output contains "|Lbl|".
					if ((label.length() > 0) && ((configs.indexOf("|" + label + "|") > -1) || label.startsWith(customName))) {
						// A repeated type keeps the command of its last enabled entry, and the
						// duplicate name in selected is dropped later by the command check.
						position.put(type1, expression);
						selected.add(type1);
					} else {
						// Disabled entries are still remembered so they can be removed from the
						// leftover set and not reappear under the shared other entry.
						langNames.put(type1, "");
					}
				}
			}

			// digestible is used only as a set of type names: every target type of the chosen
			// relationship.
			RelationshipType relType = new RelationshipType(relName);
			BusinessTypeList types = relType.getToTypes(context, false);
			HashMap digestible = new HashMap(types.size());
			BusinessTypeItr typeItr = new BusinessTypeItr(types);
			BusinessType type = null;
			// "Simulation Folders" is always treated as a valid target, whether or not the
			// relationship lists it.
			digestible.put("Simulation Folders", "");
			while (typeItr.next()) {
				type = typeItr.obj();
				digestible.put(type.getName(), ""); //just for lookup
			}

			//
			// Remove any entries from the list of actual entries that are
			// not part of the digestible set, and remove the known entries
			// and their children from the digestible set.
			//
			for (int j = 0; j < 2; j++) {
				Object obj = null;
				// Pass 0 checks the enabled entries and pass 1 the disabled ones, applying the
				// same rule to both.
				if (j == 0) {
					obj = position.keySet();
				} else {
					obj = langNames.keySet();
				}
				Iterator itr = ((Set) obj).iterator();
				String name = "";
				while (itr.hasNext()) {
					name = (String) itr.next();
					if (name == null) {
						continue;
					}
					// A configured type that is a valid target is kept, and it and all its
					// descendants leave the leftover set because its own entry already covers
					// them.
					if (digestible.containsKey(name)) {
						digestible = removeTypeAndChildren(context, digestible, name);
					} else {
						// A configured type that is not a valid target is dropped from its map and
						// from selected, so it never produces a command.
						itr.remove();
						selected.remove(name);
					}
				}
			}

			//
			// Now remove any entries from the list of incoming entries that are
			// replaced higher in the tree.
			//
			boolean good = true;
		    String name = "";
		    String tranName = "";
		    StringList allAncestors;
		    // Repeats full passes until one pass removes nothing, so each leftover type whose
		    // parent is also a leftover type is absorbed by that parent.
		    while(good) {
				good = false;
				// The pass iterates over a copy because digestible is shrunk inside the loop.
				HashMap reps = (HashMap)digestible.clone();
				Iterator it = reps.keySet().iterator();
				while (it.hasNext()) {
					name = (String)it.next();
					type = new BusinessType(name, context.getVault());
					allAncestors = type.getParents(context);
					// Root types have no parents and always stay.
					if(allAncestors.size()==0) {
						continue;
					}
					for(int n=0;n<allAncestors.size();n++) {
						// If A and its child B are both leftovers, B and its descendants are
						// removed and only A is listed.
						if (digestible.containsKey((String)allAncestors.get(n))) {
							digestible = removeTypeAndChildren(context, digestible, name);
							good = true;
							break;
						}
					}
				}
			}


			//
			// Collect the type names and text representations into separate
			// strings using a vertical bar. However, don't let duplicates
			// into the lists.
			//
			String allCmds = "";
			String allNames = "";
			String sTran = "";
			// Sorting fixes the output order by type name, independent of the order in the
			// property.
			selected.sort();
			for (int i = 0; i < selected.size(); i++) {
				name = (String) selected.get(i);
				value = (String) position.get(name);
				// Appending a bar to allCmds lets a whole-command match be found even for the last
				// command; with allCmds "|cmdA|cmdB" a second "cmdB" is skipped, so each command
				// appears once.
				if (((allCmds + "|").indexOf("|" + value + "|") > -1)) {
					continue;
				}
				// Type names are translated with this instance's locale.
				sTran = UINavigatorUtil.getAdminI18NString("Type", name, locale);
				allCmds += ("|" + value);
				allNames += ("|" + name);
				tranName += ("|" + sTran);

			}

			// the remaining types are grouped as one comma-delimited entry
			if (digestible.size() > 0) {
				// All leftover types become one combined entry: their names and translations are
				// joined with commas inside a single bar-separated slot.
				String otherNames = "";
				String otherTrans = "";
				Set mem = digestible.keySet();
				Iterator itr = mem.iterator();
				while (itr.hasNext()) {
					name = (String) itr.next();
					otherNames += ("," + name);
					sTran = UINavigatorUtil.getAdminI18NString("Type", name, locale);
					otherTrans += ("," + sTran);
				}
				if (otherNames.startsWith(",")) {
					otherNames = otherNames.substring(1);
				}
				if (otherTrans.startsWith(",")) {
					otherTrans = otherTrans.substring(1);
				}
				// The fixed command SMAOtherEntities_Search is paired with that comma-joined slot,
				// keeping the three strings aligned.
				allCmds += "|SMAOtherEntities_Search";
				allNames += ("|" + otherNames);
				tranName += ("|" + otherTrans);
			}

			// Each string was built with a leading bar, which is removed here; for example
			// "|cmdA|cmdB" becomes "cmdA|cmdB".
			if (allCmds.startsWith("|")) {
				allCmds = allCmds.substring(1);
			}
			if (allNames.startsWith("|")) {
				allNames = allNames.substring(1);
			}
			if (tranName.startsWith("|")) {
				tranName = tranName.substring(1);
			}
			results.put("commands", allCmds);
			results.put("cmdTypes", allNames);
			results.put("translation", tranName);
		} catch (Exception ex1) {
			// Any failure, including a bad flag, reaches loadData as a MatrixException carrying
			// only the message.
			throw new MatrixException(ex1.getMessage());
		}

		return results;
	}


	private HashMap removeTypeAndChildren(Context context, HashMap hash, String type) {
		// Removes the type and then recurses over its children, so the whole subtree leaves the
		// map.
		if (hash.containsKey(type)) {
			hash.remove(type);
		}
		try {
			// Children are looked up in the context's vault by type name.
			BusinessType rootType = new BusinessType(type, context.getVault());
			BusinessTypeList allTypes = rootType.getChildren(context);
			BusinessTypeItr makeItr = new BusinessTypeItr(allTypes);
			BusinessType obj = null;
			while (makeItr.next()) {
				obj = makeItr.obj();
				// The same map is mutated and returned at each level; the reassignment keeps the
				// caller's reference current.
				hash = removeTypeAndChildren(context, hash, obj.getName());
			}
		} catch (Exception e) {
		}
		// A lookup failure stops descent below that type, but names removed before it stay
		// removed.
		return hash;
	}

	//
	//  These are accessor methods that are used to get the information from the
	// loaded data members.
	//

	public String getContentLabel() {
		return CONTENT_LABEL;
	}

	public String getDescriptionLabel() {
		return DESCRIPTION_LABEL;
	}

	public String getLatestRevisionLabel() {
		return LATEST_REVISION_LABEL;
	}

	public String getMoreLabel() {
		return MORE_LABEL;
	}

	public String getCategoryLabel() {
		return CATEGORY_LABEL;
	}

	public String getNameLabel() {
		return NAME_LABEL;
	}

	public String getOriginatorLabel() {
		return ORIGINATOR_LABEL;
	}

	public String getOriginatedLabel() {
		return ORIGINATED_LABEL;
	}

	public String getModifiedLabel() {
		return MODIFIED_LABEL;
	}

	public String getStartDateLabel() {
		return STARTDATE_LABEL;
	}

	public String getEndDateLabel() {
		return ENDDATE_LABEL;
	}

	public String getOwnerLabel()
	{
		// The VPM flag switches this label to the VPM user label.
		if(bForVPM == true)
		{
			return getVPMUserLabel();
		}

		return OWNER_LABEL;
	}

	public String getRevisionLabel() {
		// The VPM flag switches this label to the VPM version label.
		if(bForVPM == true)
		{
			return getVPMVersionLabel();
		}

		return REVISION_LABEL;
	}

	public String getSimTypeLabel() {
		return SIM_TYPE_LABEL;
	}

	public String getSimTypeAttrsLabel() {
		return SIM_TYPE_ATTRS_LABEL;
	}

	/**
	 * Returns the locale set through setLocale or filled in by loadData, or null if neither
	 * happened.
	 */
	public String getLocale() {
		return locale;
	}

	/**
	 * Takes effect for later loads and translations; label fields already loaded keep their texts.
	 */
	public void setLocale(String locale) {
		this.locale = locale;
	}

	public String getTypeLabel() {
		return TYPE_LABEL;
	}

	public String getVaultLabel() {
		return VAULT_LABEL;
	}

	public String getSizeLabel() {
		return SIZE_LABEL;
	}

    public String getSimulationKindLabel() {
        return SIMULATION_KIND_LABEL;
    }

	/**
	 * Returns a copy of the shared vault map that holds this caller's own check state. Exactly one
	 * *Check key is set to "checked". If
	 * reading the user's setting fails, "all vaults" is checked.
	 */
	public HashMap getVaults(Context context) {
		// Requires loadData to have run, since the shared vault map starts null; the copy receives
		// this call's check keys so the shared map stays unchanged.
		HashMap vaults = new HashMap(smaSearchSimulation.vaults);
		// All check keys and selVault start empty, so only the branches below mark one as checked.
		vaults.put("defCheck", "");
		vaults.put("locCheck", "");
		vaults.put("selCheck", "");
		vaults.put("allCheck", "");
		vaults.put("selVault", "");
		HashMap recall = null;
		try {
			// The person's stored search setting decides which vault option is checked.
			String setting = PersonUtil.getSearchDefaultSelection(context);
			//if it is one of these three, that's easy...
			if (setting.equals("DEFAULT_VAULT")) {
				vaults.put("defCheck", "checked");
			} else if (setting.equals("LOCAL_VAULTS")) {
				vaults.put("locCheck", "checked");
			} else if (setting.equals("ALL_VAULTS")) {
				vaults.put("allCheck", "checked");
			} else {
				//something else - treated as a list of selected vaults
				vaults.put("selCheck", "checked");
				// Any other setting is read as an explicit vault list and shown through its
				// translated names for this instance's locale.
				vaults.put("selVault", i18nNow.getI18NVaultNames(context, setting, locale));
			}
		} catch (Exception e) {
			// A null setting or a failed lookup falls back to marking "all vaults".
			vaults.put("allCheck", "checked");
		}
		return vaults;
	}

	public String getStarLabel() {
		return STAR_LABEL;
	}

	public String getClearLabel() {
		return CLEAR_LABEL;
	}

	public String getCloseLabel() {
		return CLOSE_LABEL;
	}

	public String getLastLabel() {
		return LATEST_REV_LABEL;
	}

	/**
	 * Returns the shared map built by loadData itself, not a copy, so a change made by a caller is
	 * seen by every instance.
	 */
	public HashMap getIsOn() {
		return IS_ON_DROPDOWN;
	}

    public HashMap getSimulationKind() {
        return SIMULATION_KIND_DROPDOWN;
    }

	/*********************
	 * Accessor Methods
	 *********************/

	public String getSimulationLabel() {
		return SIMULATION_LABEL;
	}

	public String getActivityLabel() {
		return ACTIVITY_LABEL;
	}

	public String getTemplateLabel() {
		return TEMPLATE_LABEL;
	}

	public String getTemplateCreatedWithLabel() {
		return TEMPLATE_CREATEDWITH_LABEL;
	}

	public String getSimulationDocumentLabel() {
		return SIM_DOC_LABEL;
	}

	public String getConnectorLabel() {
		return CONNECTOR_LABEL;
	}

	/**
	 * Also the shared map from the last load; see loadData for its size, Name, Checked and Label
	 * keys.
	 */
	public HashMap getCategories() {
		return CATEGORY_CHECKBOXES;
	}

	public HashMap getTasks() {
		return CATEGORY_TASK;
	}

	public String getApplicationNameLabel() {
		return APPLICATION_NAME_LABEL;
	}

	public String getApplicationVersionLabel() {
		return APPLICATION_VERSION_LABEL;
	}

	public String getApplicationTypeLabel() {
		return APPLICATION_TYPE_LABEL;
	}

	public String getTitleLabel() {
		return TITLE_LABEL;
	}

	public String getUsageLabel() {
		return USAGE_LABEL;
	}
	public String getSimulationGroupLabel() {
		return SIMULATION_GROUP_LABEL;
	}

	/**
	 * Recomputed on each call from the schema, nothing is cached.
	 */
	public MapList getStates(Context context, String type) {
		return retrieveStates(context, type);
	}

	public String getStateLabel() {
		return STATE_LABEL;
	}

	/**
	 * Builds a new list of localized statuses on each call.
	 */
	public MapList getRunStatus(Context context) {
		return retrieveRunStatus(context);
	}

	public String getRunStatusLabel() {
		return RUNSTATUS_LABEL;
	}

	public String getGroupLabel() {
		return GROUP_LABEL;
	}

	public String getRoleLabel() {
		return ROLE_LABEL;
	}

	/**
	 * These three return the shared maps built once in loadData, with the keys "commands",
	 * "cmdTypes" and "translation".
	 */
	public HashMap getAvailableContentPageSearchCmds() {
		return availableContentPageSearchCmds;
	}

	public HashMap getAvailablePLMObjectSearchCmds() {
		return availablePLMObjectSearchCmds;
	}

	public HashMap getAvailableHomePageSearchCmds() {
		return availableHomePageSearchCmds;
	}

	public String getCompanyLabel() {
		return COMPANY_LABEL;
	}

	public String getFirstNameLabel() {
		return FIRST_NAME_LABEL;
	}

	public String getLastLabelNameLabel() {
		return LAST_NAME_LABEL;
	}

	public String getUserNameLabel() {
		return USER_NAME_LABEL;
	}

	public String getAssociatedTypeLabel() {
		return ASSOCIATED_TYPE_LABEL;
	}

	public String getAssociatedType_Any() {
		return ASSOCIATED_TYPE_ANY;
	}

	public String getWorkspaceFolderLabel() {
		return WORKSPACE_FOLDER_LABEL;
	}
		
	public String getWorkspaceLabel() {
		return WORKSPACE_LABEL;
	}

	public String getTaskLabel() {
		return TASK_LABEL;
	}

	public String getOtherLabel() {
		return OTHER_LABEL;
	}

	public String getContainedInLabel() {
		return CONTAINED_IN_LABEL;
	}

	/**
	 * Static so it can be read without an instance; it returns "2" until a loadData call has
	 * replaced it.
	 */
	public static String getTypeAheadCharCount()
	{
		return TYPE_AHEAD_CHAR_COUNT;
	}

	public String getVPMSpecifyLabel() {
		return VPM_SPECIFY_LABEL;
	}
		
	public String getVPMIntentLabel() {
		return VPM_INTENT_LABEL;
	}
		
	public String getVPMTypeLabel() {
		return VPM_TYPE_LABEL;
	}
	
	public String getVPMUsageLabel() {
		return VPM_USAGE_LABEL;
	}

	public String getVPMDisciplineLabel() {
		return VPM_DISCIPLINE_LABEL;
	}
		
	public String getVPMExternalIdLabel() {
		return VPM_EXTERNAL_ID_LABEL;
	}
		
	public String getVPMDescriptionLabel() {
		return VPM_DESCRIPTION_LABEL;
	}
		
	public String getVPMUserLabel() {
		return VPM_USER_LABEL;
	}

	public String getVPMProjectLabel() {
		return VPM_PROJECT_LABEL;
	}

	public String getVPMOrganizationLabel() {
		return VPM_ORGANIZATION_LABEL;
	}

	public String getVPMVersionLabel() {
		return VPM_VERSION_LABEL;
	}

	/**
	 * Affects only this instance: owner and revision labels switch to the VPM variants until
	 * resetVPMSearch.
	 */
	public void setVPMSearch() {
		bForVPM = true;
	}

	public void resetVPMSearch() {
		bForVPM = false;
	}

	/**
	 * Returns the shared map of the four VPM type names to their labels.
	 */
	public HashMap getVPMSearchTypes(){
		return VPM_SEARCH_TYPES;
	}

	/**
	 * Returns the shared intent list from the most recent loadData, which may have used another
	 * instance's locale.
	 */
	public List getVPMSearchIntents(){
		return VPM_SEARCH_INTENTS;
	}
}
