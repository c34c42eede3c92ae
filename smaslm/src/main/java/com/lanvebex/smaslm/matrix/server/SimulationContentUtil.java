package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.web.SlmUIUtil;
import com.matrixone.apps.common.util.ComponentsUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Helpers for the content of simulations and folders: listing, removing and deleting content,
 * the admin-configured custom types and relationships, the folder structure of the content
 * and the table links and icons shown for it.
 */
public class SimulationContentUtil implements SimulationConstants {

	/** Marks the rows of the expansion that stand for a file of the object above them. */
	private static final String FILE_CONNECTION = "~~FILE~~";
	private static final String SELECT_FILE_NAME = "format.file.name";
	private static final String SELECT_FILE_MODIFIED = "format.file.modified";
	private static final String SELECT_FILE_SIZE = "format.file.size";

	/** Licenses that grant the simulation services. */
	private static final String[] SCE_LICENSES = { "SIMCAEX_AP", "ENOPRCB_AP", "SIMMSEC_AP", "SIMDISB_AP" };
	/** License of the results analytics (advise) application. */
	private static final String ADVISE_LICENSE = "SIMREII_AP";

	private SimulationContentUtil() {
	}

	/**
	 * Position of an object in the folder structure of a simulation: its containers from the
	 * top one (the category) down to the one holding it, its contents and its IO mode.
	 */
	public static class ContentObject {
		public final String id;
		public final String name;
		public final boolean isContainer;
		public ContentObject containerObject;
		public final List children = new ArrayList();
		/**
		 * The ids and names run in parallel, from the top container down to the direct one.
		 */
		public final StringList containerIds = new StringList();
		public final StringList containerNames = new StringList();
		/**
		 * The mode stays NONE until an IO relationship to the object is met.
		 */
		IOMode ioMode = IOMode.NONE;

		ContentObject(String id, String name, boolean isContainer) {
			this.id = id;
			this.name = name;
			this.isContainer = isContainer;
		}
	}

	/**
	 * Builds an anchor calling emxTableColumnLinkClick on the given page for the object.
	 */
	public static String getEmxTableColumnLink(String label, String href, String suiteDirectory, String suiteKey, String objectId, Integer width,
			Integer height, Boolean modal, String target, String popupSize, String windowTitle, Boolean isIndentedView, String linkClass) {
		StringBuilder url = new StringBuilder(href);
		// A '?' starts the query when href has none yet; otherwise "&amp;" joins it, because the
		// URL sits inside an HTML attribute. For example, "page.jsp" becomes "page.jsp?objectId=…"
		// and "page.jsp?a=1" becomes "page.jsp?a=1&amp;objectId=…".
		url.append(href.indexOf('?') < 0 ? "?" : "&amp;").append("objectId=").append(objectId);
		url.append("&amp;suiteKey=").append(suiteKey).append("&amp;SuiteDirectory=").append(suiteDirectory);
		StringBuilder link = new StringBuilder();
		link.append("<a class=\"").append(linkClass).append("\" href=\"JavaScript:emxTableColumnLinkClick('");
		// A null width or height becomes an empty argument. The other arguments go through
		// StringBuilder.append, so a null modal, target or popupSize shows as the text "null".
		link.append(escapeScriptArgument(url.toString())).append("', '").append(width == null ? "" : width.toString());
		link.append("', '").append(height == null ? "" : height.toString()).append("', '").append(modal);
		link.append("', '").append(target).append("', '").append(popupSize).append("', '");
		link.append(escapeScriptArgument(windowTitle)).append("', '").append(isIndentedView).append("')\">");
		link.append(StringUtil.htmlEncode(label)).append("</a>");
		return link.toString();
	}

	private static String escapeScriptArgument(String value) {
		// Backslashes are doubled first, so the backslashes added for quotes are not doubled
		// again. A double quote becomes &quot; because the whole call sits in a double-quoted
		// href. String.valueOf turns a null into "null".
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'").replace("\"", "&quot;");
	}

	/**
	 * Returns the image tag of an icon with its tooltip; a positive width puts a spacer of that
	 * many pixels before it.
	 */
	public static String addIcon(Context context, int width, String imagePath, String tooltip) {
		StringBuilder sb = new StringBuilder();
		// A width of zero or less gives the image with no spacer.
		if (width > 0) {
			sb.append("<span style=\"width:").append(width).append("px\"></span>");
		}
		sb.append("<img src=\"").append(StringUtil.htmlEncode(imagePath)).append("\" border=\"0\" title=\"");
		sb.append(StringUtil.htmlEncode(tooltip)).append("\"/>");
		return sb.toString();
	}

	/**
	 * Returns the comma separated admin names of the property, or null when it is not set.
	 */
	public static String getContentCustomProperty(Context context, String key) {
		StringList values = SimulationUtil.getPropertyList(context, key);
		// An empty property gives null, not an empty string.
		if (values.isEmpty()) {
			return null;
		}
		return SlmUtil.getCommaSeparatedString(resolve(context, values));
	}

	/**
	 * Same as getContentCustomProperty, with an empty string when the property is not set.
	 */
	public static String getCustomRelationships(Context context, String key) {
		String relationships = getContentCustomProperty(context, key);
		return relationships == null ? "" : relationships;
	}

	public static StringList getCustomTypesForBOExport(Context context) {
		return resolve(context, SimulationUtil.getRangeList(context, "ExportBO.Type"));
	}

	public static StringList getCustomRelationshipsForBOExport(Context context) {
		return resolve(context, SimulationUtil.getRangeList(context, "ExportBO.Relationship"));
	}

	public static StringList getCustomDocRelationshipsForBOExport(Context context) {
		return resolve(context, SimulationUtil.getRangeList(context, "ExportBO.DOCRelationship"));
	}

	/**
	 * True when the type is one of the custom types exported as business objects.
	 */
	public static boolean isExportableType(Context context, String type) {
		return getCustomTypesForBOExport(context).contains(type);
	}

	private static StringList resolve(Context context, StringList names) {
		StringList resolved = new StringList(names.size());
		for (Iterator it = names.iterator(); it.hasNext();) {
			String name = (String) it.next();
			// Empty names are skipped; every other name is resolved to its admin name through the
			// schema property.
			if (name.length() > 0) {
				resolved.add(SimulationUtil.getSchemaProperty(context, name));
			}
		}
		return resolved;
	}

	/**
	 * Asks the server whether the license is reserved for the user.
	 */
	public static boolean checkLicense(Context context, String license) {
		try {
			ComponentsUtil.checkLicenseReserved(context, license);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * True when the user holds one of the licenses of the simulation services.
	 */
	public static boolean isSCEuser(Context context, String[] args) {
		// The licenses are checked in order with one server call each, and the loop stops at the
		// first one held.
		for (String license : SCE_LICENSES) {
			if (checkLicense(context, license)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when the user holds the results analytics license.
	 */
	public static boolean isAdviseUser(Context context, String[] args) {
		return checkLicense(context, ADVISE_LICENSE);
	}

	/**
	 * Returns the row id "connectionId|objectId|parentId|" of the object under its parent through
	 * the relationship.
	 */
	public static String getSRowId(Context context, String objectId, String relationship) throws Exception {
		return SimulationUIUtil.getStructureBrowserRowID(context, objectId, relationship);
	}

	/**
	 * Row ids must be given, each with a connection id and an object id.
	 */
	public static boolean argumentsAreGood(Context context, String[] rowIds, String action, FrameworkException errorMsg) {
		if (rowIds == null || rowIds.length == 0) {
			return fail(context, errorMsg, "No object selected for " + action);
		}
		for (String rowId : rowIds) {
			// A null row id counts as having no terms. Trailing empty terms are dropped by split,
			// so "c1|o1|p1|" gives a connection id c1 and an object id o1.
			String[] terms = rowId == null ? new String[0] : rowId.split("\\|");
			if (terms.length < 2 || terms[0].length() == 0 || terms[1].length() == 0) {
				return fail(context, errorMsg, "Invalid row id for " + action + ": " + rowId);
			}
		}
		return true;
	}

	/**
	 * The user needs delete access on each object to delete it, disconnect access otherwise.
	 */
	public static boolean hasAccess(Context context, String[] rowIds, String action, FrameworkException errorMsg) throws MatrixException {
		// Any action other than "delete" needs disconnect access.
		String access = "delete".equals(action) ? "delete" : "todisconnect";
		for (String objectId : SlmUIUtil.getObjectIdsFromRowIds(rowIds)) {
			if (!AccessUtil.hasAccess(context, objectId, access)) {
				return fail(context, errorMsg, noAccessMessage(context, objectId));
			}
		}
		return true;
	}

	/**
	 * Objects locked by another user cannot be acted on.
	 */
	public static boolean isNotLocked(Context context, String[] rowIds, String action, FrameworkException errorMsg) throws Exception {
		StringList selects = StringList.create("locked", "locker");
		for (String objectId : SlmUIUtil.getObjectIdsFromRowIds(rowIds)) {
			Map info = new DomainObject(objectId).getInfo(context, selects);
			// An object locked by the current user passes; only a lock held by another user name
			// fails.
			if (Boolean.parseBoolean((String) info.get("locked")) && !context.getUser().equals(info.get("locker"))) {
				String[] tnr = SimulationUtil.getTNR(context, objectId);
				return fail(context, errorMsg, "Cannot " + action + " " + tnr[0] + " " + tnr[1] + ": locked by " + info.get("locker"));
			}
		}
		return true;
	}

	private static boolean fail(Context context, FrameworkException errorMsg, String msg) {
		// With no errorMsg, the check only returns false and no message is kept.
		if (errorMsg != null) {
			errorMsg.addMessage(msg);
		}
		return false;
	}

	private static String noAccessMessage(Context context, String objectId) throws MatrixException {
		String[] tnr = SimulationUtil.getTNR(context, objectId);
		String state = new DomainObject(objectId).getInfo(context, "current");
		return SimulationUtil.getI18NString(context, "ErrMsg.Content.noaccess", "TYPE", tnr[0], "NAME", tnr[1], "NAME2", tnr[1], "STATE", state);
	}

	/**
	 * Removes contents from their containers; each row id is "connectionId|objectId|containerId".
	 */
	public static HashMap removeContent(Context context, String[] rowIds) throws Exception {
		return SlmUIUtil.removeTOCReferences(context, rowIds, false);
	}

	/**
	 * Deletes a folder with all its sub folders, once the user is found to have delete access
	 * on each of them.
	 */
	public static void validateAndDelete(Context context, String folderId) throws Exception {
		DomainObject folder = new DomainObject(folderId);
		if (!folder.isKindOf(context, TYPE_SIMULATION_FOLDERS)) {
			String[] tnr = SimulationUtil.getTNR(context, folderId);
			throw new FrameworkException(tnr[0] + " " + tnr[1] + " is not a folder");
		}
		// With level 0 the expansion yields every sub folder below the folder, each parent listed
		// before its own sub folders.
		MapList subFolders = folder.getRelatedObjects(context, RELATIONSHIP_SIMULATION_SUB_FOLDER, TYPE_SIMULATION_FOLDERS, new StringList("id"), null,
				false, true, (short) 0, null, null, 0);
		List<String> ids = new ArrayList<String>();
		ids.add(folderId);
		for (Iterator it = subFolders.iterator(); it.hasNext();) {
			ids.add((String) ((Map) it.next()).get("id"));
		}
		// Access is checked on all folders before any is deleted, so one denial leaves every
		// folder in place.
		for (String id : ids) {
			if (!AccessUtil.hasAccess(context, id, "delete")) {
				throw new FrameworkException(noAccessMessage(context, id));
			}
		}
		// the deepest folders go first
		Collections.reverse(ids);
		SlmUIUtil.deleteObjects(context, ids.toArray(new String[ids.size()]));
	}

	/**
	 * Returns the names of the containers above the folder, from the top one down, separated by
	 * " / "; the folder's own name ends the path when includeFolder is set.
	 */
	public static String getFolderLocation(Context context, String folderId, boolean includeFolder) throws Exception {
		String relationships = SlmUtil.getCommaSeparatedString(RELATIONSHIP_SIMULATION_SUB_FOLDER, RELATIONSHIP_SIMULATION_CATEGORY,
				RELATIONSHIP_SUB_VAULTS, RELATIONSHIP_PROJECT_VAULTS);
		String titleSelect = SimulationUtil.getSelectAttributeTitleString();
		MapList ancestors = new DomainObject(folderId).getRelatedObjects(context, relationships, "*", StringList.create("id", "name", titleSelect),
				null, true, false, (short) 0, null, null, 0);
		// one ancestor per level, the nearest first
		List<String> names = new ArrayList<String>();
		for (Iterator it = ancestors.iterator(); it.hasNext();) {
			Map ancestor = (Map) it.next();
			// Each level is taken only from the first ancestor at the next expected level, so
			// other parents are skipped. For example, with sub-folder S at level 1 and category C
			// at level 2, the names [S, C] reverse to "C / S", and to "C / S / F" when the folder
			// F is included.
			if (Integer.parseInt((String) ancestor.get("level")) == names.size() + 1) {
				names.add(SimulationUtil.getObjectName(ancestor));
			}
		}
		Collections.reverse(names);
		if (includeFolder) {
			names.add(SimulationUtil.getObjectName(context, new DomainObject(folderId)));
		}
		return String.join(" / ", names);
	}

	/**
	 * Lists the contents of the object ("objectId") down to "expandLevel" levels, with a row for
	 * each file of a content after the content's row.
	 */
	public static MapList getFilterAll(Context context, Map paramMap) throws Exception {
		String objectId = (String) paramMap.get("objectId");
		String expandLevel = (String) paramMap.get("expandLevel");
		// A missing or empty level means one level, and "all" means 0, which the expansions in
		// this class use for every level. Any other value must parse as a short, or a
		// NumberFormatException is thrown.
		short level = expandLevel == null || expandLevel.length() == 0 ? (short) 1 : "all".equalsIgnoreCase(expandLevel) ? (short) 0 : Short.parseShort(expandLevel);
		StringList relationships = new StringList(REL_LIST_CONTENT);
		relationships.addAll(resolve(context, SimulationUtil.getPropertyList(context, "smaSimulationCentral.Content.Custom.Relationships")));
		StringList busSelects = StringList.create("id", "physicalid", "type", "name", "revision", "description", "modified", "originated", "locked",
				"locker", SimulationUtil.getSelectAttributeTitleString(), SELECT_ATTRIBUTE_VPM_NAME);
		return getRelatedToObjectsIncludingFiles(context, new DomainObject(objectId), SlmUtil.getCommaSeparatedString(relationships), busSelects,
				new StringList("id[connection]"), level, false);
	}

	/**
	 * Expands the object like getRelatedObjects (from side, or to side when getTo is set) and
	 * adds after each object a row per checked in file, one level below it. A file row carries
	 * the object's id and physicalid, id[connection] "~~FILE~~" and the file name, modified date
	 * and size.
	 */
	public static MapList getRelatedToObjectsIncludingFiles(Context context, DomainObject object, String relationships, StringList busSelects,
			StringList relSelects, short level, boolean getTo) throws Exception {
		StringList selects = new StringList(busSelects);
		// The file rows copy id, physicalid and the file selects, so these are added when the
		// caller left them out, without duplicates.
		for (String select : new String[] { "id", "physicalid", SELECT_FILE_NAME, SELECT_FILE_MODIFIED, SELECT_FILE_SIZE }) {
			if (!selects.contains(select)) {
				selects.add(select);
			}
		}
		MapList related = object.getRelatedObjects(context, relationships, "*", selects, relSelects, getTo, !getTo, level, null, null, 0);
		MapList result = new MapList();
		for (Iterator it = related.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			result.add(row);
			// A select comes back as a list when it has several values, a String when it has one
			// and null when it has none. The three lists are matched by index, and a missing
			// modified date or size becomes "".
			List names = asList(row.get(SELECT_FILE_NAME));
			List modified = asList(row.get(SELECT_FILE_MODIFIED));
			List sizes = asList(row.get(SELECT_FILE_SIZE));
			// For example, an object at level "2" gets its file rows at level "3".
			String fileLevel = String.valueOf(Integer.parseInt((String) row.get("level")) + 1);
			for (int i = 0; i < names.size(); i++) {
				// Empty file names make no row.
				if (((String) names.get(i)).length() == 0) {
					continue;
				}
				Map file = new HashMap();
				file.put("id", row.get("id"));
				file.put("physicalid", row.get("physicalid"));
				// A file row has the same id as its object, so this marker is what tells the two
				// apart.
				file.put("id[connection]", FILE_CONNECTION);
				file.put("level", fileLevel);
				file.put(SELECT_FILE_NAME, names.get(i));
				file.put(SELECT_FILE_MODIFIED, i < modified.size() ? modified.get(i) : "");
				file.put(SELECT_FILE_SIZE, i < sizes.size() ? sizes.get(i) : "");
				result.add(file);
			}
		}
		return result;
	}

	private static List asList(Object value) {
		if (value == null) {
			return new StringList();
		}
		if (value instanceof Collection) {
			// The collection is copied, so changes to the returned list never reach the row.
			return new ArrayList((Collection) value);
		}
		return new StringList((String) value);
	}

	/**
	 * Builds the content objects of an expansion given depth first, with its "level", "id",
	 * "name", "name[connection]" and the kind-of-folder selects, by object id. Objects reached
	 * through an IO relationship take its IO mode; objects reached from a container through any
	 * other relationship but the given custom ones are contents of that container.
	 */
	public static HashMap getContentInfoMap(MapList relatedObjects, StringList customRelationships) {
		HashMap contentInfo = new HashMap();
		List<ContentObject> path = new ArrayList<ContentObject>();
		for (Iterator it = relatedObjects.iterator(); it.hasNext();) {
			Map row = (Map) it.next();
			int level = Integer.parseInt((String) row.get("level"));
			// Rows come depth first and level 1 is the first level below the expanded object, so
			// path keeps one entry per level above the current row. For example, path [A, B, C]
			// and a row at level 3 drop C, which leaves B as the parent.
			while (path.size() >= level) {
				path.remove(path.size() - 1);
			}
			String id = (String) row.get("id");
			String relationship = (String) row.get("name[connection]");
			ContentObject content = (ContentObject) contentInfo.get(id);
			if (content == null) {
				boolean isContainer = Boolean.parseBoolean((String) row.get(SELECT_IS_KIND_OF_SIMULATION_FOLDERS))
						|| Boolean.parseBoolean((String) row.get(SELECT_IS_KIND_OF_WORKSPACE_VAULT));
				content = new ContentObject(id, (String) row.get("name"), isContainer);
				contentInfo.put(id, content);
			}
			// Level 1 rows find path empty and get no container, and the expanded object itself is
			// never put in the map.
			ContentObject container = path.isEmpty() ? null : path.get(path.size() - 1);
			if (REL_LIST_IO.contains(relationship)) {
				// The mode held so far is passed in, so the result can depend on every IO
				// relationship met for the object.
				content.ioMode = IOMode.getIOModeFromIORel(relationship, content.ioMode);
			} else if (container != null && container.isContainer && content.containerObject == null && content != container
					&& !customRelationships.contains(relationship)) {
				// Only the first container reached is kept; a later path to the same object
				// neither moves it nor adds it to a second children list. The check content !=
				// container stops an object from becoming its own container.
				content.containerObject = container;
				// Depth-first order sets the container's chain before its children's, so the chain
				// is complete here. For example, if category C holds folder F, a content of F gets
				// ids [C, F].
				content.containerIds.addAll(container.containerIds);
				content.containerIds.add(container.id);
				content.containerNames.addAll(container.containerNames);
				content.containerNames.add(container.name);
				container.children.add(content);
			}
			// Every row goes on the path, IO rows and repeated objects included, so the rows below
			// it see it as their parent.
			path.add(content);
		}
		return contentInfo;
	}

	/**
	 * Content objects of the folders and contents of the simulation, by object id.
	 */
	public static HashMap getContentInfoMapForFolders(Context context, DomainObject object) throws Exception {
		StringList selects = StringList.create("id", "name", SELECT_IS_KIND_OF_SIMULATION_FOLDERS, SELECT_IS_KIND_OF_WORKSPACE_VAULT);
		MapList related = object.getRelatedObjects(context, SlmUtil.getCommaSeparatedString(REL_LIST_CONTENT), "*", selects,
				new StringList("name[connection]"), false, true, (short) 0, null, null, 0);
		return getContentInfoMap(related, new StringList());
	}
}
