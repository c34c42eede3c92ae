// Stand-in for the host platform: a document object holding files, with a version object per file.
package com.matrixone.apps.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.PropertyUtil;
import com.matrixone.servlet.Framework;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.Store;
import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Versioning as the code reads it: for each file the document points through Active Version and Latest Version
 * to a version object (same type and policy, attribute Title = file name, revisions 1, 2, ...). Files are checked
 * in to the document, or to the version objects when the document's Move Files To Version is True.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CommonDocument extends DomainObject {
	public static final String TYPE_DOCUMENTS = PropertyUtil.getSchemaProperty("type_DOCUMENTS");
	private static final String REL_ACTIVE = PropertyUtil.getSchemaProperty("relationship_ActiveVersion");
	private static final String REL_LATEST = PropertyUtil.getSchemaProperty("relationship_LatestVersion");
	public static final String ATTRIBUTE_MOVE_FILES_TO_VERSION = "Move Files To Version";
	private static final String ATTRIBUTE_SUSPEND_VERSIONING = "Suspend Versioning";
	private static final String ATTRIBUTE_IS_VERSION_OBJECT = "Is Version Object";

	public static final String SELECT_TITLE = "attribute[" + ATTRIBUTE_TITLE + "]";
	public static final String SELECT_MOVE_FILES_TO_VERSION = "attribute[" + ATTRIBUTE_MOVE_FILES_TO_VERSION + "]";
	public static final String SELECT_SUSPEND_VERSIONING = "attribute[" + ATTRIBUTE_SUSPEND_VERSIONING + "]";
	public static final String SELECT_IS_VERSION_OBJECT = "attribute[" + ATTRIBUTE_IS_VERSION_OBJECT + "]";
	public static final String SELECT_FILE_NAMES_OF_ACTIVE_VERSION = "from[" + REL_ACTIVE + "].to." + SELECT_TITLE;
	public static final String SELECT_ACTIVE_FILE_VERSION = "from[" + REL_ACTIVE + "].to.revision";
	public static final String SELECT_ACTIVE_FILE_VERSION_ID = "from[" + REL_ACTIVE + "].to.id";
	public static final String SELECT_ACTIVE_FILE_LOCKER = "from[" + REL_ACTIVE + "].to.locker";
	public static final String SELECT_ACTIVE_FILE_LOCKED = "from[" + REL_ACTIVE + "].to.locked";

	public CommonDocument() { super(); }

	public CommonDocument(String id) { super(id); }

	/** The application's URL: from the request, else the setting slm.mcs.url. */
	public static String getMCSURL(Context context, HttpServletRequest request) {
		return request != null ? Framework.getFullClientSideURL(request, null, "") : com.matrixone.fcs.common.Resources.url("slm.mcs.url", "/");
	}

	/** Versioned unless the type has DISALLOW_VERSIONING or the document's Suspend Versioning is True. */
	public static boolean allowFileVersioning(Context context, String id) throws FrameworkException {
		DomainObject d = new DomainObject(id);
		return !Boolean.parseBoolean(PropertyUtil.getAdminProperty(context, "Type", d.getType(context), "DISALLOW_VERSIONING"))
				&& !Boolean.parseBoolean(d.getAttributeValue(context, ATTRIBUTE_SUSPEND_VERSIONING));
	}

	/** From the selects of a document: checkout access, some file, and not locked. */
	public static boolean canCheckout(Context context, Map info) {
		Object files = info.get("format.file.name");
		boolean hasFile = files instanceof List ? !((List) files).isEmpty() : files != null && !files.toString().isEmpty();
		return "TRUE".equalsIgnoreCase(String.valueOf(info.get("current.access[checkout]"))) && hasFile
				&& !"TRUE".equalsIgnoreCase(String.valueOf(info.get("locked")));
	}

	/** Creates the document (vault empty: the context's; owner null: the user) and connects it to the parent. */
	public CommonDocument createAndConnect(Context context, String type, String name, String revision, String policy, String description,
			String vault, String title, String language, DomainObject parent, String relationship, String parentIsFrom, Map attributes)
			throws FrameworkException {
		return createAndConnect(context, type, name, revision, policy, description, vault, title, language, parent, relationship, parentIsFrom,
				attributes, null);
	}

	public CommonDocument createAndConnect(Context context, String type, String name, String revision, String policy, String description,
			String vault, String title, String language, DomainObject parent, String relationship, String parentIsFrom, Map attributes,
			String owner) throws FrameworkException {
		try {
			createObject(context, type, name, revision, policy, vault == null || vault.isEmpty() ? context.getVault().getName() : vault);
			String id = getObjectId();
			if (description != null) Store.setBasic(context, id, "description", description);
			if (owner != null && !owner.isEmpty()) Store.setBasic(context, id, "owner", owner);
			if (title != null) Store.setAttribute(context, id, ATTRIBUTE_TITLE, title);
			if (attributes != null) setAttributeValues(context, attributes);
			if (parent != null) {
				String parentId = parent.getObjectId(context);
				if (Boolean.parseBoolean(parentIsFrom)) Store.connect(context, relationship, parentId, id);
				else Store.connect(context, relationship, id, parentId);
			}
			return this;
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	/** Active version objects of the document: {relationship id, version id} by file name. */
	private Map<String, String[]> activeVersions(Context context) throws MatrixException {
		Map<String, String[]> m = new HashMap<String, String[]>();
		for (Store.Expansion e : Store.expand(context, getObjectId(), REL_ACTIVE, "*", true, false, 1, null, null))
			m.put(Store.getAttribute(e.objectId, ATTRIBUTE_TITLE), new String[] { e.relId, e.objectId });
		return m;
	}

	/** A version object for a new file; returns its id. */
	public String createVersion(Context context, String unused, String fileName, Map attributes) throws FrameworkException {
		try {
			Map<String, String> me = getInfo(context, StringList.create(new String[] { SELECT_TYPE, SELECT_NAME, SELECT_POLICY, SELECT_VAULT }));
			String v = Store.create(context, me.get(SELECT_TYPE), getUniqueName(me.get(SELECT_NAME) + "-"), "1", me.get(SELECT_POLICY), me.get(SELECT_VAULT));
			Store.setAttribute(context, v, ATTRIBUTE_TITLE, fileName);
			Store.setAttribute(context, v, ATTRIBUTE_IS_VERSION_OBJECT, "True");
			if (attributes != null) for (Object k : attributes.keySet()) Store.setAttribute(context, v, (String) k, String.valueOf(attributes.get(k)));
			Store.connect(context, REL_ACTIVE, getObjectId(), v);
			Store.connect(context, REL_LATEST, getObjectId(), v);
			return v;
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	/** A new revision of the file's version object, titled newFileName, made the active and latest one; returns its id. */
	public String reviseVersion(Context context, String oldFileName, String newFileName, Map attributes) throws FrameworkException {
		try {
			String[] av = activeVersions(context).get(oldFileName);
			if (av == null) return createVersion(context, "", newFileName, attributes);
			String rev = Store.select(context, av[1], "revision").get(0);
			String v = Store.revise(context, av[1], String.valueOf(Integer.parseInt(rev) + 1));
			Store.setAttribute(context, v, ATTRIBUTE_TITLE, newFileName);
			if (attributes != null) for (Object k : attributes.keySet()) Store.setAttribute(context, v, (String) k, String.valueOf(attributes.get(k)));
			if (!Store.select(context, av[1], "locker").get(0).isEmpty()) Store.setBasic(context, av[1], "locker", "");
			for (Store.Expansion e : Store.expand(context, getObjectId(), REL_ACTIVE + "," + REL_LATEST, "*", true, false, 1, null, null))
				if (e.objectId.equals(av[1])) Store.reconnect(context, e.relId, v, true);
			if (!oldFileName.equals(newFileName)) deleteContainerFile(context, oldFileName);
			return v;
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	/** Active versions locked by someone else: version id to file name. */
	public HashMap getLockedFiles(Context context) throws MatrixException {
		HashMap m = new HashMap();
		for (Map.Entry<String, String[]> e : activeVersions(context).entrySet()) {
			String locker = Store.select(context, e.getValue()[1], "locker").get(0);
			if (!locker.isEmpty() && !locker.equals(context.getUser())) m.put(e.getValue()[1], e.getKey());
		}
		return m;
	}

	private void deleteContainerFile(Context context, String fileName) throws MatrixException {
		for (String[] f : Store.files(getObjectId())) if (f[1].equals(fileName)) Store.deleteFile(context, getObjectId(), f[0], f[1]);
	}

	/** Removes the file and its version object with all its revisions. */
	public void deleteFile(Context context, String fileName, String format) throws MatrixException {
		Store.deleteFile(context, getObjectId(), format, fileName);
		String[] av = activeVersions(context).get(fileName);
		if (av != null) for (String v : revisions(context, av[1])) Store.delete(context, v);
	}

	/** all: the file with every version; else only its latest version, the previous one becoming active. */
	public void deleteVersion(Context context, String fileName, boolean all) throws MatrixException {
		String[] av = activeVersions(context).get(fileName);
		List<String> revs = av == null ? new ArrayList<String>() : revisions(context, av[1]);
		if (all || revs.size() < 2) {
			deleteContainerFile(context, fileName);
			for (String v : revs) Store.delete(context, v);
			return;
		}
		String previous = revs.get(revs.size() - 2);
		for (Store.Expansion e : Store.expand(context, getObjectId(), REL_ACTIVE + "," + REL_LATEST, "*", true, false, 1, null, null))
			if (e.objectId.equals(av[1])) Store.reconnect(context, e.relId, previous, true);
		Store.delete(context, av[1]);
	}

	/** Removes the older revisions of every version object, keeping the latest ones. */
	public void purge(Context context, Map unused) throws MatrixException {
		for (String[] av : activeVersions(context).values()) {
			List<String> revs = revisions(context, av[1]);
			for (String v : revs.subList(0, revs.size() - 1)) Store.delete(context, v);
		}
	}

	/** The revisions of an object, oldest first, up to and including it. */
	private static List<String> revisions(Context context, String id) throws MatrixException {
		List<String> l = new ArrayList<String>();
		for (String v = id; v != null; ) {
			l.add(0, v);
			List<String> p = Store.select(context, v, "previous.id");
			v = p.isEmpty() ? null : p.get(0);
		}
		return l;
	}

	/**
	 * Files of the document asked for (format null or empty: all; fileName null or empty: all of the format); checkout
	 * locks their holders. Keys: objectIds, fileNames, formats, locks (String[]), lockedIds, error (files locked by
	 * someone else, as "file,locker" joined by ";").
	 */
	public Map checkout(Context context, String checkoutType, String fileName, String format) throws MatrixException {
		boolean lock = "checkout".equalsIgnoreCase(checkoutType);
		boolean onVersions = Boolean.parseBoolean(getAttributeValue(context, ATTRIBUTE_MOVE_FILES_TO_VERSION));
		Map<String, String[]> versions = activeVersions(context);
		List<String> ids = new ArrayList<String>(), names = new ArrayList<String>(), formats = new ArrayList<String>();
		StringList lockedIds = new StringList();
		StringBuilder error = new StringBuilder();
		List<String[]> files = new ArrayList<String[]>();
		if (onVersions) {
			for (String[] av : versions.values()) for (String[] f : Store.files(av[1])) files.add(new String[] { av[1], f[0], f[1] });
		} else {
			for (String[] f : Store.files(getObjectId())) files.add(new String[] { getObjectId(), f[0], f[1] });
		}
		for (String[] f : files) {
			if ((format != null && !format.isEmpty() && !format.equals(f[1])) || (fileName != null && !fileName.isEmpty() && !fileName.equals(f[2]))) continue;
			String holder = versions.containsKey(f[2]) ? versions.get(f[2])[1] : f[0];
			String locker = Store.select(context, holder, "locker").get(0);
			if (lock && !locker.isEmpty() && !locker.equals(context.getUser())) {
				error.append(error.length() == 0 ? "" : ";").append(f[2]).append(',').append(locker);
				continue;
			}
			if (lock && locker.isEmpty()) {
				Store.setBasic(context, holder, "locker", context.getUser());
				lockedIds.add(holder);
			}
			ids.add(f[0]);
			names.add(f[2]);
			formats.add(f[1]);
		}
		String[] locks = new String[ids.size()];
		java.util.Arrays.fill(locks, String.valueOf(lock));
		Map m = new HashMap();
		m.put("objectIds", ids.toArray(new String[0]));
		m.put("fileNames", names.toArray(new String[0]));
		m.put("formats", formats.toArray(new String[0]));
		m.put("locks", locks);
		m.put("lockedIds", lockedIds);
		if (error.length() > 0) m.put("error", error.toString());
		return m;
	}

	public Map checkout(Context context, String checkoutType, String fileName, String format, String purpose) throws MatrixException {
		return checkout(context, checkoutType, fileName, format);
	}

	/** A copy of the document with its files, each file with a new version object. */
	public DomainObject clone(Context context, DocumentHolder holder, Map attributes) throws FrameworkException {
		try {
			String name = Store.select(context, getObjectId(), "name").get(0);
			String copy = Store.copy(context, getObjectId(), getUniqueName(name + "-"), Store.select(context, getObjectId(), "revision").get(0), null);
			return copyFiles(context, copy);
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	/** The next revision of the document; with copyFiles its files, each with a new version object. */
	public BusinessObject revise(Context context, String revision, boolean copyFiles) throws FrameworkException {
		try {
			CommonDocument next = new CommonDocument(Store.revise(context, getObjectId(), revision));
			if (!copyFiles) Store.deleteFile(context, next.getObjectId(), null, null);
			else if (allowFileVersioning(context, next.getObjectId())) for (String[] f : Store.files(next.getObjectId())) next.createVersion(context, "", f[1], null);
			return next;
		} catch (MatrixException e) {
			throw new FrameworkException(e);
		}
	}

	private CommonDocument copyFiles(Context context, String targetId) throws MatrixException, FrameworkException {
		CommonDocument target = new CommonDocument(targetId);
		java.nio.file.Path tmp;
		try {
			tmp = java.nio.file.Files.createTempDirectory("doc");
		} catch (java.io.IOException e) {
			throw new MatrixException(e.getMessage());
		}
		for (String[] f : Store.files(getObjectId())) {
			for (java.nio.file.Path p : Store.checkout(context, getObjectId(), f[0], f[1], tmp)) {
				Store.checkin(context, targetId, f[0], p, f[1], true);
				p.toFile().delete();
			}
			if (allowFileVersioning(context, targetId)) target.createVersion(context, "", f[1], null);
		}
		tmp.toFile().delete();
		return target;
	}
}
