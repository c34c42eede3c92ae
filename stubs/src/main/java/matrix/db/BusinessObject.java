// Stand-in for the host platform: BusinessObject, a handle on an object of the in-memory store.
package matrix.db;

import java.nio.file.Paths;
import java.util.List;
import java.util.Map;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Handle on an object of {@link Store}: by id, or by type/name/revision/vault (resolved by {@link #open}
 * or {@link #exists}, created by {@link #create}).
 */
public class BusinessObject {
	protected String objectId;
	protected String typeName = "", name = "", revision = "", vaultName = "";
	private boolean opened;

	public BusinessObject() { }

	public BusinessObject(String objectId) { this.objectId = objectId == null ? null : objectId.trim(); }

	public BusinessObject(String type, String name, String revision, String vault) {
		this.typeName = type == null ? "" : type; this.name = name == null ? "" : name;
		this.revision = revision == null ? "" : revision; this.vaultName = vault == null ? "" : vault;
	}

	public BusinessObject(BusinessObject other) { this(other.getObjectId()); }

	/** Id of the object; resolves type/name/revision when no id is held yet. */
	protected String id() throws MatrixException {
		if (objectId == null || objectId.isEmpty()) {
			String id = Store.find(typeName, name, revision);
			if (id == null) throw new MatrixException("Business object '" + typeName + "' '" + name + "' '" + revision + "' does not exist");
			objectId = id;
		}
		return objectId;
	}

	protected String basic(Context context, String select) throws MatrixException {
		List<String> v = Store.select(context, id(), select);
		return v.isEmpty() ? "" : v.get(0);
	}

	private void load() {
		try {
			if (objectId != null && Store.exists(objectId) && !Store.isRelationship(objectId)) {
				typeName = basic(null, "type"); name = basic(null, "name"); revision = basic(null, "revision"); vaultName = basic(null, "vault");
			}
		} catch (MatrixException e) {
			throw new IllegalStateException(e);
		}
	}

	public void open(Context context) throws MatrixException {
		id();
		if (!Store.exists(objectId)) throw new MatrixException("Business object '" + objectId + "' does not exist");
		load();
		opened = true;
	}

	public void open(Context context, boolean check) throws MatrixException { open(context); }

	public void close(Context context) throws MatrixException { opened = false; }

	public boolean isOpen() { return opened; }

	public boolean exists(Context context) throws MatrixException {
		if (objectId == null || objectId.isEmpty()) return Store.find(typeName, name, revision) != null;
		return Store.exists(objectId) && !Store.isRelationship(objectId);
	}

	/** Creates the object named at construction under a policy. */
	public String getObjectId() { return objectId; }

	public String getObjectId(Context context) throws MatrixException { return id(); }

	public String getTypeName() { load(); return typeName; }

	public String getName() { load(); return name; }

	public String getRevision() { load(); return revision; }

	public String getVault() { load(); return vaultName; }

	public String getName(Context context) throws MatrixException { return basic(context, "name"); }

	public String getRevision(Context context) throws MatrixException { return basic(context, "revision"); }

	public BusinessType getBusinessType(Context context) throws MatrixException { return new BusinessType(basic(context, "type"), new Vault(vaultName)); }

	/** The owner, as a reference to the person object (type Person, revision "-") named like the owner. */
	public BusinessObject getOwner(Context context) throws MatrixException { return new BusinessObject("Person", basic(context, "owner"), "-", ""); }

	public BusinessObjectBasics getBasics(Context context) throws MatrixException {
		return new BusinessObjectBasics(basic(context, "description"), basic(context, "originated"), basic(context, "modified"), basic(context, "owner"));
	}

	public Policy getPolicy(Context context) throws MatrixException { return new Policy(basic(context, "policy")); }

	public String getDescription(Context context) throws MatrixException { return basic(context, "description"); }

	public void setDescription(Context context, String description) throws MatrixException { Store.setBasic(context, id(), "description", description); }

	public Attribute getAttributeValues(Context context, String attribute) throws MatrixException {
		return new Attribute(new AttributeType(attribute), Store.getAttribute(id(), attribute));
	}

	public AttributeList getAttributeValues(Context context, StringList attributes) throws MatrixException { return getAttributeValues(context, attributes, false); }

	public AttributeList getAttributeValues(Context context, StringList attributes, boolean unused) throws MatrixException {
		AttributeList l = new AttributeList();
		for (String a : attributes) l.add(getAttributeValues(context, a));
		return l;
	}

	public BusinessObjectAttributes getAttributes(Context context) throws MatrixException {
		AttributeList l = new AttributeList();
		for (Map.Entry<String, String> e : Store.getAttributes(id()).entrySet()) l.add(new Attribute(new AttributeType(e.getKey()), e.getValue()));
		BusinessObjectAttributes b = new BusinessObjectAttributes();
		b.addAll(l);
		return b;
	}

	public BusinessObjectAttributes getAttributes(Context context, boolean unused) throws MatrixException { return getAttributes(context); }

	/** The named attributes. */
	public AttributeList getAttributes(Context context, StringList names) throws MatrixException { return getAttributeValues(context, names, false); }

	public void setAttributeValue(Context context, String attribute, String value) throws MatrixException { Store.setAttribute(context, id(), attribute, value); }

	public void setAttributeValues(Context context, AttributeList attributes) throws MatrixException {
		for (Attribute a : attributes) Store.setAttribute(context, id(), a.getName(), a.getValue());
	}

	public void setAttributes(Context context, AttributeList attributes) throws MatrixException { setAttributeValues(context, attributes); }

	public void promote(Context context) throws MatrixException { Store.promote(context, id()); }

	public void demote(Context context) throws MatrixException { Store.demote(context, id()); }

	public void remove(Context context) throws MatrixException { Store.delete(context, id()); }

	public void lock(Context context) throws MatrixException { Store.setBasic(context, id(), "locker", context.getUser()); }

	public void unlock(Context context) throws MatrixException { Store.setBasic(context, id(), "locker", ""); }

	public boolean isLocked(Context context) throws MatrixException { return !basic(context, "locker").isEmpty(); }

	public User getLocker(Context context) throws MatrixException { return new User(basic(context, "locker")); }

	/** Access is not modelled: every user holds every access. */
	public boolean checkAccess(Context context, short access) throws MatrixException { id(); return true; }

	public Access getAccessMask(Context context) throws MatrixException { id(); return new Access(true); }

	public static void grantAccessRights(Context context, BusinessObjectList objects, AccessList access) throws MatrixException {
		// This only resolves each id, so an object that cannot be found throws. The access list is
		// ignored, whereas the platform grants those rights.
		for (BusinessObject o : objects) o.id();
	}

	/** True when the object was not modified since the given stamp (its cestamp select). */
	public static boolean checkCEStamp(Context context, String objectId, String stamp) throws MatrixException {
		return stamp == null || stamp.isEmpty() || Store.select(context, objectId, "cestamp").contains(stamp);
	}

	/** Next free revision after this one's (numbers count up, letters step A, B, ...). */
	public String getNextSequence(Context context) throws MatrixException {
		// The next revision is worked out from the current revision string alone, not from the
		// revision sequence of the object's policy, which the platform follows. For example, "7"
		// gives "8" and "B" gives "C"; "Z" is not matched by [A-Y], so it gives "Z.1".
		String r = basic(context, "revision");
		if (r.matches("\\d+")) return String.valueOf(Long.parseLong(r) + 1);
		if (r.matches("[A-Y]")) return String.valueOf((char) (r.charAt(0) + 1));
		return r + ".1";
	}

	public BusinessObjectList getRevisions(Context context) throws MatrixException {
		BusinessObjectList l = new BusinessObjectList();
		for (String id : Store.select(context, id(), "revisions.id")) l.add(new BusinessObject(id));
		return l;
	}

	public BusinessObject clone(Context context, String name, String revision, String vault) throws MatrixException {
		return new BusinessObject(Store.copy(context, id(), name, revision, vault));
	}

	public Relationship connect(Context context, RelationshipType type, boolean isFrom, BusinessObject other) throws MatrixException {
		return new Relationship(isFrom ? Store.connect(context, type.getName(), id(), other.id()) : Store.connect(context, type.getName(), other.id(), id()));
	}

	/** Removes the relationships of that type between this object (at the from end when isFrom) and the other. */
	public void disconnect(Context context, RelationshipType type, boolean isFrom, BusinessObject other) throws MatrixException {
		String from = isFrom ? id() : other.id(), to = isFrom ? other.id() : id();
		boolean found = false;
		for (String r : Store.select(context, from, "from[" + type.getName() + "].id")) {
			if (Store.select(context, r, "to.id").contains(to)) { Store.disconnect(context, r); found = true; }
		}
		if (!found) throw new MatrixException("No '" + type.getName() + "' connection between '" + from + "' and '" + to + "'");
	}

	public void disconnect(Context context, Relationship relationship) throws MatrixException { Store.disconnect(context, relationship.getName()); }

	/** All relationships of the object, both ends. */
	public RelationshipList getAllRelationship(Context context) throws MatrixException {
		RelationshipList l = new RelationshipList();
		for (String r : Store.select(context, id(), "relationship.id")) l.add(new Relationship(r));
		return l;
	}

	public FileList getFiles(Context context) throws MatrixException {
		FileList l = new FileList();
		for (String[] f : Store.files(id())) l.add(new File(f[1], f[0]));
		return l;
	}

	/** Checks in dir/fileName under format (host is not used: the file store is local). */
	public void checkinFile(Context context, boolean unlock, boolean append, String host, String format, String fileName, String dir) throws MatrixException {
		Store.checkin(context, id(), format, Paths.get(dir, fileName), fileName, append);
		if (unlock) unlock(context);
	}

	/** Checks out fileName (null: all files) of format to dir. */
	/** Writes the content of a checked-in file to a stream. */
	public void checkoutFile(Context context, boolean lock, String format, String fileName, java.io.OutputStream out) throws MatrixException {
		Store.checkout(context, id(), format, fileName, out);
		if (lock) lock(context);
	}

	public BusinessObjectWithSelect select(Context context, StringList selects) throws MatrixException {
		return new BusinessObjectWithSelect(id(), Store.select(context, id(), selects));
	}

	public BusinessObjectWithSelect select(Context context, StringList selects, boolean unused) throws MatrixException { return select(context, selects); }

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] objectIds, StringList selects) throws MatrixException {
		BusinessObjectWithSelectList l = new BusinessObjectWithSelectList();
		for (String id : objectIds) l.add(new BusinessObject(id).select(context, selects));
		return l;
	}

	public static BusinessObjectWithSelectList getSelectBusinessObjectData(Context context, String[] objectIds, StringList selects, boolean unused)
			throws MatrixException {
		return getSelectBusinessObjectData(context, objectIds, selects);
	}

	/**
	 * Expands the object: relationships of relPattern to objects of typePattern, up to recurse levels
	 * (0: all), with the object and relationship selects. getFrom: relationships from this object (targets
	 * at their to end); getTo: relationships to this object.
	 */
	public ExpansionWithSelect expandSelect(Context context, String relPattern, String typePattern, StringList objectSelects, StringList relSelects,
			boolean getTo, boolean getFrom, short recurse) throws MatrixException {
		return expandSelect(context, relPattern, typePattern, objectSelects, relSelects, getTo, getFrom, recurse, null, null, false);
	}

	public ExpansionWithSelect expandSelect(Context context, String relPattern, String typePattern, StringList objectSelects, StringList relSelects,
			boolean getTo, boolean getFrom, short recurse, String objectWhere, String relWhere, boolean unused) throws MatrixException {
		ExpansionWithSelect x = new ExpansionWithSelect();
		for (Store.Expansion e : Store.expand(context, id(), relPattern, typePattern, getFrom, getTo, recurse, objectWhere, relWhere))
			x.getRelationships().add(new RelationshipWithSelect(e, relSelects == null ? new StringList() : relSelects, context));
		return x;
	}

	/** Adds a path of the given type held by this object; returns its id. */
	public String addPath(Context context, String type, Path.Element[] elements, AttributeList attributes) throws MatrixException {
		return Path.add(context, id(), type, elements, attributes);
	}

	@Override
	public String toString() { return objectId != null ? objectId : typeName + " " + name + " " + revision; }
}
