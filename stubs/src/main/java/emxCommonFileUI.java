// Stand-in for the host platform: the program listing the files, file versions and file actions of documents (run through JPO.invoke).

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.matrixone.apps.common.CommonDocument;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Store;
import matrix.util.MatrixException;

/**
 * Arguments are packed maps (objectId; for the actions also objectList, the file rows to act on). A file row has
 * id (the object holding the file), format.file.name, format.file.format, format.file.size, format.file.modified;
 * rows of versioned documents also versionId, revision, locker and attribute[Title] of the active version.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class emxCommonFileUI {
	private static final String[] VERSION_SELECTS = { "id", "revision", CommonDocument.SELECT_TITLE, "attribute[" + CommonDocument.ATTRIBUTE_CHECKIN_REASON + "]", "originated",
			"description", "locker", "locked", "format.file.name", "format.file.format", "format.file.size", "format.file.modified" };

	private static String first(Context context, String id, String select) throws MatrixException {
		List<String> v = Store.select(context, id, select);
		return v.isEmpty() ? "" : v.get(0);
	}

	/** The file rows of an object. */
	private static List<Map<String, String>> fileRows(Context context, String holder) throws MatrixException {
		List<String> names = Store.select(context, holder, "format.file.name"), formats = Store.select(context, holder, "format.file.format");
		List<String> sizes = Store.select(context, holder, "format.file.size"), modified = Store.select(context, holder, "format.file.modified");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < names.size(); i++) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("id", holder);
			m.put("format.file.name", names.get(i));
			m.put("format.file.format", formats.get(i));
			m.put("format.file.size", sizes.get(i));
			m.put("format.file.modified", modified.get(i));
			rows.add(m);
		}
		return rows;
	}

	/** The files of a versioned document, as its active versions name them. */
	public static MapList getFiles(Context context, String[] args) throws Exception {
		String docId = (String) ((Map) JPO.unpackArgs(args)).get("objectId");
		boolean onVersions = Boolean.parseBoolean(first(context, docId, CommonDocument.SELECT_MOVE_FILES_TO_VERSION));
		MapList files = new MapList();
		for (String versionId : Store.select(context, docId, CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID)) {
			String title = first(context, versionId, CommonDocument.SELECT_TITLE);
			for (Map<String, String> row : fileRows(context, onVersions ? versionId : docId)) {
				if (!row.get("format.file.name").equals(title)) continue;
				row.put("versionId", versionId);
				row.put("revision", first(context, versionId, "revision"));
				row.put("locker", first(context, versionId, "locker"));
				row.put(CommonDocument.SELECT_TITLE, title);
				files.add(row);
			}
		}
		return files;
	}

	/** Every revision of every active version of the document, latest first per file. */
	public static MapList getFileVersions(Context context, String[] args) throws Exception {
		String docId = (String) ((Map) JPO.unpackArgs(args)).get("objectId");
		MapList versions = new MapList();
		for (String versionId : Store.select(context, docId, CommonDocument.SELECT_ACTIVE_FILE_VERSION_ID)) {
			for (String v = versionId; !v.isEmpty(); v = first(context, v, "previous.id")) {
				Map<String, String> m = new HashMap<String, String>();
				for (String s : VERSION_SELECTS) m.put(s, first(context, v, s));
				m.put("masterId", docId);
				versions.add(m);
			}
		}
		return versions;
	}

	/** The files of a document without versions. */
	public static MapList getNonVersionableFiles(Context context, String[] args) throws Exception {
		MapList files = new MapList();
		files.addAll(fileRows(context, (String) ((Map) JPO.unpackArgs(args)).get("objectId")));
		return files;
	}

	private static String link(String script, String label) {
		return "<a href=\"javascript:" + script + "\">" + label + "</a>";
	}

	private static String download(Map row) {
		return link("callCheckout('" + row.get("id") + "','download','" + row.get("format.file.name") + "','" + row.get("format.file.format") + "')",
				"Download");
	}

	/** Per file row: download; checkout when the version is not locked; checkin when the user holds its lock. */
	public static Vector getFileActions(Context context, String[] args) throws Exception {
		Vector actions = new Vector();
		for (Object o : (List) ((Map) JPO.unpackArgs(args)).get("objectList")) {
			Map row = (Map) o;
			String versionId = (String) row.get("versionId");
			String locker = versionId == null ? "" : first(context, versionId, "locker");
			StringBuilder sb = new StringBuilder(download(row));
			if (locker.isEmpty()) {
				sb.append(' ').append(link("callCheckout('" + row.get("id") + "','checkout','" + row.get("format.file.name") + "','"
						+ row.get("format.file.format") + "')", "Checkout"));
			} else if (locker.equals(context.getUser())) {
				sb.append(' ').append(link("showNonModalDialog(\"../components/emxCommonDocumentPreCheckin.jsp?objectId=" + row.get("id")
						+ "&fileName=" + row.get("format.file.name") + "&versionId=" + versionId + "\")", "Checkin"));
			}
			actions.add(sb.toString());
		}
		return actions;
	}

	/** Per file row: download. */
	public static Vector getNonVersionableFileActions(Context context, String[] args) throws Exception {
		Vector actions = new Vector();
		for (Object o : (List) ((Map) JPO.unpackArgs(args)).get("objectList")) actions.add(download((Map) o));
		return actions;
	}
}
