// Stand-in for the host platform: the in-memory object store (business objects, relationships, files, selects, queries).
package matrix.db;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import matrix.util.MatrixException;

/**
 * The object database of the stand-in, held in memory for the life of the process. Business objects and
 * relationships share one id space (ids like {@code 3145.2210.10001.4567}). All methods are static and
 * synchronized on this class.
 * <ul>
 * <li>objects: {@link #create}, {@link #find}, {@link #exists}, {@link #delete}, {@link #setBasic},
 * {@link #getAttribute}/{@link #setAttribute}, {@link #promote}/{@link #demote}/{@link #setState},
 * {@link #copy} (with the relationships the schema marks replicated), {@link #revise}</li>
 * <li>relationships: {@link #connect}, {@link #disconnect}, {@link #expand}</li>
 * <li>selects: {@link #select(Context, String, String)} evaluates a select expression against an object or a
 * relationship; {@link #matches} evaluates a where clause; {@link #query} finds objects</li>
 * <li>files: {@link #checkin}, {@link #checkout}, {@link #deleteFile}, kept in the folder of system property
 * {@code matrix.filestore} (default {@code java.io.tmpdir/matrix-filestore})</li>
 * </ul>
 * Select forms (a trailing [..] such as [connection] on id/name/type is ignored): id, physicalid, majorid,
 * minorid, logicalid (first revision's id), updatestamp and cestamp (change counter), type, name, revision,
 * current, policy, policy.name, policy.store, owner, owner.X (the Person object), description, originated,
 * modified, vault, locked, locker, exists, islast, latest, project and organization (from the creator's role), state (states),
 * state[S] (TRUE once S is reached), attribute[X] (and .value; unset: schema default), attribute (names),
 * attribute.value, interface (and .name), interface[I], from[REL] (TRUE/FALSE), from[REL].X, to[REL].X,
 * relationship[REL].X (REL: names separated by ',' or '*'; without brackets: the ids), type.kindof[T],
 * type.kindof, current.access[..] (always TRUE: access is not modelled), current.access ("all"),
 * format.file.name|format|size|modified|fileid|path, format[F].file.X, format.hasfile, format (formats),
 * previous.X, next.X, revisions, revisions.X, first.X, last.X, majorids.X, bestsofar.X,
 * history.user|time|state (as "user: U" etc.)|event|description, paths[PT].path.X; on relationships: id, type, name, from.X,
 * to.X, fromrel.X, torel.X, frommid[REL].X and tomid[REL].X (relationships whose from/to end it is), attribute[X],
 * originated, modified; on paths: id, type, attribute[X],
 * element[N].kind|type|physicalid|logicalid|majorid|updatestamp, value (TYPE^kind,type,pid,lid,mid,stamp^...).
 * evaluate[if C then A else B] (C, A, B selects; C true when it gives TRUE), evaluate[W] (W a where clause),
 * level (0: an object outside an expansion).
 * An unknown select throws a MatrixException.
 */
public final class Store {
	/** Date format of originated/modified and of history entries. */
	public static final String DATE_FORMAT = "M/d/yyyy h:mm:ss a";

	/** A business object or a relationship. */
	static final class Item implements Cloneable {
		String id, type, name = "", revision = "", policy = "", vault = "", owner = "", description = "", current = "", project = "", organization = "";
		String from, to, locker = "", previous, next, holder;
		boolean rel, path;
		long stamp;
		Date originated = new Date(), modified = originated;
		LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
		List<String> interfaces = new ArrayList<>();
		List<String[]> files = new ArrayList<>(); // {format, name}
		List<String[]> history = new ArrayList<>(); // {event, user, time, state, description}
		List<String[]> elements = new ArrayList<>(); // path elements {kind, type, physicalid, logicalid, majorid, stamp}

		Item copy() {
			try {
				Item c = (Item) super.clone();
				c.attrs = new LinkedHashMap<>(attrs);
				c.interfaces = new ArrayList<>(interfaces);
				c.files = new ArrayList<>(files);
				c.history = new ArrayList<>(history);
				c.elements = new ArrayList<>(elements);
				return c;
			} catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** One row of an expansion: the relationship, the object at the other end, its level and direction. */
	public static final class Expansion {
		public final String relId, objectId;
		public final int level;
		/** True when the object is at the to end of the relationship (the expanded object at its from end). */
		public final boolean toSide;

		Expansion(String relId, String objectId, int level, boolean toSide) {
			this.relId = relId; this.objectId = objectId; this.level = level; this.toSide = toSide;
		}
	}

	private static LinkedHashMap<String, Item> items = new LinkedHashMap<>();
	private static long seq, stamps;

	private Store() { }

	static String now(Date d) { return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(d); }

	private static String newId() {
		seq++;
		return (3000 + seq % 7000) + "." + (1000 + (seq * 37) % 9000) + "." + (10000 + seq) + "." + (1000 + (seq * 7919) % 9000);
	}

	/** Deep copy of the store, for a transaction. */
	public static synchronized Object snapshot() {
		LinkedHashMap<String, Item> m = new LinkedHashMap<>();
		for (Item i : items.values()) m.put(i.id, i.copy());
		return m;
	}

	/** Puts back a snapshot taken by {@link #snapshot()} (files on disk stay). */
	@SuppressWarnings("unchecked")
	public static synchronized void restore(Object snapshot) {
		if (snapshot != null) items = (LinkedHashMap<String, Item>) snapshot;
	}

	static Item item(String id) throws MatrixException {
		Item i = id == null ? null : items.get(id.trim());
		if (i == null) throw new MatrixException("Business object '" + id + "' does not exist");
		return i;
	}

	static Item obj(String id) throws MatrixException {
		Item i = item(id);
		if (i.rel || i.path) throw new MatrixException("'" + id + "' is a connection, not a business object");
		return i;
	}

	private static void history(Context ctx, Item i, String event, String description) {
		i.history.add(new String[] {event, user(ctx), now(new Date()), i.current, description == null ? "" : description});
	}

	private static String user(Context ctx) { return ctx == null ? "" : ctx.getUser(); }

	private static void touch(Context ctx, Item i, String event, String description) {
		i.modified = new Date();
		i.stamp = ++stamps;
		history(ctx, i, event, description);
	}

	// ---------------------------------------------------------------- objects

	/**
	 * Creates a business object; its owner is the context user, its state the first of the policy, its organization
	 * and project those of the context's role ({@code ctx::Role.Organization.Project}).
	 */
	public static synchronized String create(Context ctx, String type, String name, String revision, String policy, String vault) throws MatrixException {
		if (type == null || type.isEmpty() || name == null) throw new MatrixException("Type and name are needed to create an object");
		if (find(type, name, revision) != null) throw new MatrixException("Business object '" + type + "' '" + name + "' '" + revision + "' already exists");
		Item i = new Item();
		i.id = newId();
		i.type = type; i.name = name; i.revision = revision == null ? "" : revision;
		i.policy = policy == null ? "" : policy;
		i.vault = vault == null || vault.isEmpty() ? (ctx == null ? "" : ctx.getVault().getName()) : vault;
		i.owner = user(ctx);
		String[] sc = ctx == null ? new String[0] : ctx.getRole().replaceFirst("^ctx::", "").split("\\.", 3);
		if (sc.length == 3) { i.organization = sc[1]; i.project = sc[2]; }
		i.attrs.put(Schema.get("attribute_Originator"), i.owner); // kept by the platform: the creating user
		i.current = Schema.states(i.policy).get(0);
		items.put(i.id, i);
		history(ctx, i, "create", "");
		return i.id;
	}

	/** Id of the object with this type, name and revision, or null. */
	public static synchronized String find(String type, String name, String revision) {
		String r = revision == null ? "" : revision;
		for (Item i : items.values())
			if (!i.rel && !i.path && i.type.equals(type) && i.name.equals(name) && i.revision.equals(r)) return i.id;
		return null;
	}

	/** True when an object or a relationship with this id exists. */
	public static synchronized boolean exists(String id) { return id != null && items.containsKey(id.trim()); }

	/** True when the id is a business object. */
	public static synchronized boolean isBusinessObject(String id) { Item i = id == null ? null : items.get(id.trim()); return i != null && !i.rel && !i.path; }

	/** True when the id is a relationship. */
	public static synchronized boolean isRelationship(String id) { Item i = id == null ? null : items.get(id.trim()); return i != null && i.rel; }

	/** Deletes an object (with its relationships) or a relationship. */
	public static synchronized void delete(Context ctx, String id) throws MatrixException {
		Item i = item(id);
		items.remove(i.id);
		if (!i.rel) items.values().removeIf(r -> r.rel && (i.id.equals(r.from) || i.id.equals(r.to)));
		items.values().removeIf(p -> p.path && !items.containsKey(p.holder));
	}

	/**
	 * Sets a basic property: type, name, revision, policy, vault, owner, description, current, locker,
	 * originated, modified (dates in {@link #DATE_FORMAT}).
	 */
	public static synchronized void setBasic(Context ctx, String id, String field, String value) throws MatrixException {
		Item i = item(id);
		String v = value == null ? "" : value;
		switch (field) {
			case "type": i.type = v; break;
			case "name": i.name = v; break;
			case "revision": i.revision = v; break;
			case "policy": i.policy = v; if (!Schema.states(v).contains(i.current)) i.current = Schema.states(v).get(0); break;
			case "vault": i.vault = v; break;
			case "owner": i.owner = v; break;
			case "description": i.description = v; break;
			case "current": setState(ctx, id, v); return;
			case "locker": i.locker = v; break;
			case "originated": case "modified":
				try {
					Date d = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(v);
					if (field.equals("originated")) i.originated = d; else i.modified = d;
				} catch (java.text.ParseException e) {
					throw new MatrixException("Invalid date '" + v + "'");
				}
				return;
			default: throw new MatrixException("Unknown basic property '" + field + "'");
		}
		touch(ctx, i, "modify", field + ": " + v);
	}

	/** Attribute value; when not set, the schema default ("" without one). */
	public static synchronized String getAttribute(String id, String attr) throws MatrixException {
		String v = item(id).attrs.get(attr);
		return v == null ? Schema.attributeProperty(attr, "default") : v;
	}

	/** Attributes set on an object or relationship, in the order they were first set. */
	public static synchronized Map<String, String> getAttributes(String id) throws MatrixException {
		return new LinkedHashMap<>(item(id).attrs);
	}

	public static synchronized void setAttribute(Context ctx, String id, String attr, String value) throws MatrixException {
		Item i = item(id);
		i.attrs.put(attr, value == null ? "" : value);
		touch(ctx, i, "modify", attr + ": " + value);
	}

	/** Adds a history entry. */
	public static synchronized void addHistory(Context ctx, String id, String event, String comment) throws MatrixException {
		history(ctx, obj(id), event, comment);
	}

	/** Adds (or with remove, removes) an interface on an object. */
	public static synchronized void setInterface(Context ctx, String id, String iface, boolean remove) throws MatrixException {
		Item i = item(id);
		if (remove) i.interfaces.remove(iface); else if (!i.interfaces.contains(iface)) i.interfaces.add(iface);
		touch(ctx, i, remove ? "remove interface" : "add interface", iface);
	}

	public static synchronized void promote(Context ctx, String id) throws MatrixException {
		Item i = obj(id);
		List<String> s = Schema.states(i.policy);
		int k = s.indexOf(i.current);
		if (k < 0 || k + 1 >= s.size()) throw new MatrixException("Business object '" + id + "' is in its last state '" + i.current + "'");
		i.current = s.get(k + 1);
		touch(ctx, i, "promote", "");
	}

	public static synchronized void demote(Context ctx, String id) throws MatrixException {
		Item i = obj(id);
		List<String> s = Schema.states(i.policy);
		int k = s.indexOf(i.current);
		if (k <= 0) throw new MatrixException("Business object '" + id + "' is in its first state '" + i.current + "'");
		i.current = s.get(k - 1);
		touch(ctx, i, "demote", "");
	}

	/** Moves an object to a named state of its policy. */
	public static synchronized void setState(Context ctx, String id, String state) throws MatrixException {
		Item i = obj(id);
		if (!Schema.states(i.policy).contains(state)) throw new MatrixException("State '" + state + "' is not in policy '" + i.policy + "'");
		i.current = state;
		touch(ctx, i, "change state", state);
	}

	/**
	 * Copies an object (attributes, interfaces, not files) under a new name/revision. Of its relationships, those the
	 * schema marks replicated (relationship.R.replicate=true) where it is the from end are copied too: the copy is
	 * connected alike (attributes kept) to a copy of the object at the to end, named as it with "-N" added until free.
	 */
	public static synchronized String copy(Context ctx, String id, String name, String revision, String vault) throws MatrixException {
		String n = copyObject(ctx, id, name, revision, vault);
		for (Item r : rels(obj(id).id, true, "*")) {
			if (!"true".equals(Schema.get("relationship." + r.type + ".replicate"))) continue;
			Item t = obj(r.to);
			String tn = t.name;
			for (int k = 1; find(t.type, tn, t.revision) != null; k++) tn = t.name + "-" + k;
			items.get(connect(ctx, r.type, n, copy(ctx, t.id, tn, t.revision, items.get(n).vault))).attrs.putAll(r.attrs);
		}
		return n;
	}

	private static String copyObject(Context ctx, String id, String name, String revision, String vault) throws MatrixException {
		Item s = obj(id);
		String n = create(ctx, s.type, name, revision, s.policy, vault == null || vault.isEmpty() ? s.vault : vault);
		Item c = items.get(n);
		c.attrs.putAll(s.attrs);
		c.interfaces.addAll(s.interfaces);
		c.description = s.description;
		return n;
	}

	/** New revision of an object, linked as its next revision; files are copied. */
	public static synchronized String revise(Context ctx, String id, String revision) throws MatrixException {
		Item s = obj(id);
		if (s.next != null) throw new MatrixException("Business object '" + id + "' already has a next revision");
		String n = copyObject(ctx, id, s.name, revision, s.vault);
		Item c = items.get(n);
		c.files.addAll(s.files);
		for (String[] f : s.files) copyFile(s.id, c.id, f[0], f[1]);
		c.previous = s.id;
		s.next = n;
		return n;
	}

	/** Revision ids of the object, first to last. */
	static List<String> revisions(Item i) {
		Item f = i;
		while (f.previous != null && items.containsKey(f.previous)) f = items.get(f.previous);
		List<String> l = new ArrayList<>();
		for (Item x = f; x != null; x = x.next == null ? null : items.get(x.next)) l.add(x.id);
		return l;
	}

	// ---------------------------------------------------------------- relationships

	/** Connects from -> to (objects, or relationships for fromrel/torel) through a relationship type, returns its id. */
	public static synchronized String connect(Context ctx, String relType, String fromId, String toId) throws MatrixException {
		item(fromId); item(toId);
		if (relType == null || relType.isEmpty()) throw new MatrixException("Relationship type is needed to connect");
		Item r = new Item();
		r.rel = true;
		r.id = newId();
		r.type = relType; r.name = relType;
		r.from = fromId.trim(); r.to = toId.trim();
		r.owner = user(ctx);
		items.put(r.id, r);
		return r.id;
	}

	public static synchronized void disconnect(Context ctx, String relId) throws MatrixException {
		Item r = item(relId);
		if (!r.rel) throw new MatrixException("'" + relId + "' is not a connection");
		items.remove(r.id);
	}

	/** Relationships of a type pattern matching a where clause (may be null). */
	public static synchronized List<String> queryConnections(Context ctx, String relPattern, String where) throws MatrixException {
		List<String> l = new ArrayList<>();
		for (Item r : new ArrayList<>(items.values()))
			if (r.rel && typeMatches(r.type, relPattern, false) && (where == null || where.trim().isEmpty() || matches(ctx, r.id, where))) l.add(r.id);
		return l;
	}

	/** Sets the to (or from) end of a relationship to another object. */
	public static synchronized void reconnect(Context ctx, String relId, String objectId, boolean toEnd) throws MatrixException {
		Item r = item(relId);
		obj(objectId);
		if (toEnd) r.to = objectId.trim(); else r.from = objectId.trim();
		r.modified = new Date();
	}

	/** Relationship ids where the object is at the from end (from=true) or the to end, of the types in pattern. */
	static List<Item> rels(String objectId, boolean from, String relPattern) {
		List<Item> l = new ArrayList<>();
		for (Item r : items.values())
			if (r.rel && objectId.equals(from ? r.from : r.to) && typeMatches(r.type, relPattern, false)) l.add(r);
		return l;
	}

	/**
	 * Expands an object: relationships of relPattern whose other end has a type of typePattern (with
	 * sub types). toEnd: relationships from this object, giving the objects at their to end (MQL "expand
	 * from", API getFrom); fromEnd: relationships to this object, giving the objects at their from end (MQL
	 * "expand to", API getTo). Up to levels (0 = all). Object/relationship where clauses (may be null)
	 * filter the rows.
	 */
	public static synchronized List<Expansion> expand(Context ctx, String id, String relPattern, String typePattern, boolean toEnd, boolean fromEnd,
			int levels, String objectWhere, String relWhere) throws MatrixException {
		obj(id);
		List<Expansion> out = new ArrayList<>();
		expand(ctx, id, relPattern, typePattern, toEnd, fromEnd, levels, objectWhere, relWhere, 1, new ArrayList<>(List.of(id.trim())), out);
		return out;
	}

	private static void expand(Context ctx, String id, String relPattern, String typePattern, boolean toEnd, boolean fromEnd, int levels,
			String objectWhere, String relWhere, int level, List<String> path, List<Expansion> out) throws MatrixException {
		for (int side = 0; side < 2; side++) {
			boolean toSide = side == 0;
			if (toSide ? !toEnd : !fromEnd) continue;
			for (Item r : rels(id, toSide, relPattern)) {
				String other = toSide ? r.to : r.from;
				Item o = items.get(other);
				if (o == null || !typeMatches(o.type, typePattern, true)) continue;
				if (relWhere != null && !relWhere.trim().isEmpty() && !matches(ctx, r.id, relWhere)) continue;
				if (objectWhere != null && !objectWhere.trim().isEmpty() && !matches(ctx, other, objectWhere)) continue;
				out.add(new Expansion(r.id, other, level, toSide));
				if ((levels == 0 || level < levels) && !path.contains(other)) {
					path.add(other);
					expand(ctx, other, relPattern, typePattern, toEnd, fromEnd, levels, objectWhere, relWhere, level + 1, path, out);
					path.remove(path.size() - 1);
				}
			}
		}
	}

	/**
	 * Adds a path of a type to an object or relationship (its holder); elements are {kind, type, physicalid,
	 * logicalid, majorid, stamp} (kind 1: object, 2: relationship). Returns the path id.
	 */
	public static synchronized String addPath(Context ctx, String holderId, String type, List<String[]> elements, Map<String, String> attributes)
			throws MatrixException {
		item(holderId);
		Item p = new Item();
		p.path = true;
		p.id = newId();
		p.type = type; p.name = p.id;
		p.holder = holderId.trim();
		p.owner = user(ctx);
		p.elements.addAll(elements);
		if (attributes != null) p.attrs.putAll(attributes);
		items.put(p.id, p);
		return p.id;
	}

	// ---------------------------------------------------------------- patterns and queries

	/** Glob match with '*' and '?'; pattern may list alternatives separated by ','. Null, "" and "*" match all. */
	public static boolean globMatches(String value, String pattern) {
		if (pattern == null || pattern.isEmpty() || pattern.equals("*")) return true;
		for (String p : pattern.split(",")) {
			StringBuilder re = new StringBuilder();
			for (char c : p.trim().toCharArray())
				re.append(c == '*' ? ".*" : c == '?' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
			if (value != null && value.matches("(?s)" + re)) return true;
		}
		return false;
	}

	/** Type match against a pattern of names/globs separated by ','; with subTypes a derived type matches too. */
	static boolean typeMatches(String type, String pattern, boolean subTypes) {
		if (pattern == null || pattern.isEmpty() || pattern.equals("*")) return true;
		for (String p : pattern.split(",")) {
			p = p.trim();
			if (globMatches(type, p)) return true;
			if (subTypes && !p.contains("*") && Schema.isKindOf(type, p)) return true;
		}
		return false;
	}

	/**
	 * Finds objects by type pattern (with sub types when expandType), name/revision/owner/vault patterns (an
	 * object without vault matches any) and a where clause (may be null); limit 0 = no limit. Returns ids in
	 * creation order.
	 */
	public static synchronized List<String> query(Context ctx, String type, String name, String revision, String owner, String vault,
			String where, boolean expandType, int limit) throws MatrixException {
		List<String> l = new ArrayList<>();
		for (Item i : new ArrayList<>(items.values())) {
			if (i.rel || i.path || !typeMatches(i.type, type, expandType) || !globMatches(i.name, name) || !globMatches(i.revision, revision)
					|| !globMatches(i.owner, owner) || !(i.vault.isEmpty() || globMatches(i.vault, vault))) continue;
			if (where != null && !where.trim().isEmpty() && !matches(ctx, i.id, where)) continue;
			l.add(i.id);
			if (limit > 0 && l.size() >= limit) break;
		}
		return l;
	}

	/** Evaluates a where clause against an object or relationship. See {@link Where}. */
	public static synchronized boolean matches(Context ctx, String id, String where) throws MatrixException {
		return new Where(ctx, id, where).eval();
	}

	// ---------------------------------------------------------------- selects

	/** Values of each select expression, in order. */
	public static synchronized Map<String, List<String>> select(Context ctx, String id, Collection<String> exprs) throws MatrixException {
		Map<String, List<String>> m = new LinkedHashMap<>();
		for (String e : exprs) m.put(e, select(ctx, id, e));
		return m;
	}

	/** Values of a select expression against an object or a relationship (several for relationship paths). */
	public static synchronized List<String> select(Context ctx, String id, String expression) throws MatrixException {
		return eval(item(id), split(expression.trim()), 0);
	}

	/** Splits a select on '.' outside brackets. */
	static List<String> split(String expr) {
		List<String> l = new ArrayList<>();
		int depth = 0, start = 0;
		for (int k = 0; k < expr.length(); k++) {
			char c = expr.charAt(k);
			if (c == '[') depth++;
			else if (c == ']') depth--;
			else if (c == '.' && depth == 0) { l.add(expr.substring(start, k)); start = k + 1; }
		}
		l.add(expr.substring(start));
		return l;
	}

	private static String head(String seg) { int b = seg.indexOf('['); return (b < 0 ? seg : seg.substring(0, b)).trim(); }

	private static String arg(String seg) {
		int b = seg.indexOf('[');
		return b < 0 || !seg.endsWith("]") ? null : seg.substring(b + 1, seg.length() - 1).trim();
	}

	private static List<String> one(String v) { List<String> l = new ArrayList<>(); l.add(v); return l; }

	private static List<String> bool(boolean b) { return one(b ? "TRUE" : "FALSE"); }

	private static List<String> follow(List<String> ids, List<String> segs, int k) throws MatrixException {
		List<String> out = new ArrayList<>();
		for (String id : ids) {
			Item i = items.get(id);
			if (i != null) out.addAll(k >= segs.size() ? one(i.id) : eval(i, segs, k));
		}
		return out;
	}

	private static List<String> eval(Item i, List<String> segs, int k) throws MatrixException {
		String seg = segs.get(k), h = head(seg), a = arg(seg);
		boolean last = k + 1 >= segs.size();
		String rest = last ? "" : String.join(".", segs.subList(k + 1, segs.size()));
		switch (h) {
			case "id": case "physicalid": case "majorid": case "minorid": return one(i.id);
			case "logicalid": return one(revisions(i).get(0));
			case "updatestamp": case "cestamp": return one(String.valueOf(i.stamp));
			case "paths": {
				List<String> ids = new ArrayList<>();
				for (Item p : items.values()) if (p.path && i.id.equals(p.holder) && typeMatches(p.type, a, false)) ids.add(p.id);
				return follow(ids, segs, k + 1);
			}
			case "path": if (i.path) return last ? one(i.id) : eval(i, segs, k + 1); break;
			case "element": {
				if (!i.path) break;
				List<String> l = new ArrayList<>();
				for (int e = 0; e < i.elements.size(); e++) {
					if (a != null && !a.isEmpty() && !a.equals(String.valueOf(e))) continue;
					String[] x = i.elements.get(e);
					int f = last ? 2 : List.of("kind", "type", "physicalid", "logicalid", "majorid", "updatestamp").indexOf(rest);
					if (f < 0) throw new MatrixException("Select expression 'element." + rest + "' is not supported");
					l.add(x[f]);
				}
				return l;
			}
			case "value":
				if (i.path) {
					StringBuilder b = new StringBuilder(i.type);
					for (String[] x : i.elements) b.append('^').append(String.join(",", x));
					return one(b.toString());
				}
				break;
			case "type":
				if (last) return one(i.type);
				if (head(segs.get(k + 1)).equals("kindof")) {
					String t = arg(segs.get(k + 1));
					if (t != null) return bool(Schema.isKindOf(i.type, t));
					String p = i.type;
					while (Schema.parent(p) != null) p = Schema.parent(p);
					return one(p);
				}
				if (rest.equals("name")) return one(i.type);
				break;
			case "name": return one(i.name);
			case "revision": return one(i.revision);
			case "policy":
				if (last || rest.equals("name")) return one(i.policy);
				if (rest.equals("store")) { String st = Schema.get("policy." + i.policy + ".store"); return one(st == null ? "STORE" : st); }
				break;
			case "project": return one(i.project);
			case "organization": return one(i.organization);
			case "vault": return one(i.vault);
			case "owner":
				if (last || rest.equals("name")) return one(i.owner);
				return follow(query(null, "Person", i.owner, "*", "*", "*", null, true, 1), segs, k + 1);
			case "description": return one(i.description);
			case "originated": return one(now(i.originated));
			case "modified": return one(now(i.modified));
			case "locked": return bool(!i.locker.isEmpty());
			case "locker": return one(i.locker);
			case "exists": return bool(true);
			case "level": return one("0");
			case "evaluate": {
				java.util.regex.Matcher m = java.util.regex.Pattern.compile("(?s)if (.+?) then (.+) else (.+)").matcher(a == null ? "" : a);
				if (!last || a == null) break;
				if (!m.matches()) return bool(new Where(null, i.id, a).eval());
				List<String> c = eval(i, split(m.group(1).trim()), 0);
				return eval(i, split(m.group(c.size() == 1 && "TRUE".equals(c.get(0)) ? 2 : 3).trim()), 0);
			}
			case "islast": case "latest": return bool(i.next == null);
			case "current":
				if (last) return one(i.current);
				if (head(segs.get(k + 1)).equals("access")) return arg(segs.get(k + 1)) == null ? one("all") : bool(true);
				break;
			case "state": {
				List<String> st = Schema.states(i.policy);
				if (a == null && last) return new ArrayList<>(st);
				if (a != null && (last || rest.equals("satisfied"))) return bool(st.indexOf(a) >= 0 && st.indexOf(i.current) >= st.indexOf(a));
				break;
			}
			case "attribute":
				if (a == null) return rest.equals("value") ? new ArrayList<>(i.attrs.values()) : new ArrayList<>(i.attrs.keySet());
				if (last || rest.equals("value")) { String v = i.attrs.get(a); return one(v == null ? Schema.attributeProperty(a, "default") : v); }
				break;
			case "interface":
				if (a != null) return bool(i.interfaces.contains(a));
				return new ArrayList<>(i.interfaces);
			case "from": case "to": case "relationship":
				if (i.rel) {
					if (a != null || h.equals("relationship")) break;
					return follow(one(h.equals("from") ? i.from : i.to), segs, k + 1);
				}
				List<String> ids = new ArrayList<>();
				String pattern = a == null || a.isEmpty() ? "*" : a;
				if (!h.equals("to")) for (Item r : rels(i.id, true, pattern)) ids.add(r.id);
				if (!h.equals("from")) for (Item r : rels(i.id, false, pattern)) ids.add(r.id);
				if (last) return a == null ? ids : bool(!ids.isEmpty());
				return follow(ids, segs, k + 1);
			case "frommid": case "tomid": {
				if (!i.rel) break;
				List<String> mids = new ArrayList<>();
				for (Item r : rels(i.id, h.equals("frommid"), a == null || a.isEmpty() ? "*" : a)) mids.add(r.id);
				return follow(mids, segs, k + 1);
			}
			case "fromrel": case "torel":
				if (!i.rel) break;
				String end = h.equals("fromrel") ? i.from : i.to;
				return isRelationship(end) ? follow(one(end), segs, k + 1) : new ArrayList<>();
			case "previous": return i.previous == null || !items.containsKey(i.previous) ? new ArrayList<>() : follow(one(i.previous), segs, k + 1);
			case "next": return i.next == null || !items.containsKey(i.next) ? new ArrayList<>() : follow(one(i.next), segs, k + 1);
			case "revisions": {
				List<String> revs = revisions(i);
				if (last) { List<String> l = new ArrayList<>(); for (String r : revs) l.add(items.get(r).revision); return l; }
				return follow(revs, segs, k + 1);
			}
			case "majorids": return follow(revisions(i), segs, k + 1);
			case "bestsofar": { List<String> revs = revisions(i); return follow(one(revs.get(revs.size() - 1)), segs, k + 1); }
			case "first": case "last": {
				List<String> revs = revisions(i);
				String r = revs.get(h.equals("first") ? 0 : revs.size() - 1);
				return last ? one(items.get(r).revision) : follow(one(r), segs, k + 1);
			}
			case "format": return formatSelect(i, a, segs, k + 1);
			case "history": {
				int f = last ? -1 : List.of("event", "user", "time", "state", "description").indexOf(rest);
				List<String> l = new ArrayList<>();
				for (String[] e : i.history) l.add(f < 0 ? e[0] + " - user: " + e[1] + " time: " + e[2] + " state: " + e[3] + " " + e[4] : f > 0 && f < 4 ? rest + ": " + e[f] : e[f]);
				return l;
			}
			default: break;
		}
		throw new MatrixException("Select expression '" + String.join(".", segs) + "' is not supported");
	}

	private static List<String> formatSelect(Item i, String format, List<String> segs, int k) throws MatrixException {
		String rest = k >= segs.size() ? "" : String.join(".", segs.subList(k, segs.size()));
		List<String> l = new ArrayList<>();
		if (rest.equals("hasfile")) {
			for (String[] f : i.files) if (format == null || f[0].equals(format)) return bool(true);
			return bool(false);
		}
		if (rest.isEmpty()) {
			if (format == null) for (String[] f : i.files) { if (!l.contains(f[0])) l.add(f[0]); }
			else l.add(format);
			return l;
		}
		if (!rest.startsWith("file")) throw new MatrixException("Select expression 'format." + rest + "' is not supported");
		String what = rest.equals("file") ? "name" : rest.substring(5);
		for (String[] f : i.files) {
			if (format != null && !f[0].equals(format)) continue;
			Path p = filePath(i.id, f[0], f[1]);
			switch (what) {
				case "name": l.add(f[1]); break;
				case "format": l.add(f[0]); break;
				case "size": l.add(String.valueOf(p.toFile().length())); break;
				case "modified": l.add(now(new Date(p.toFile().lastModified()))); break;
				case "fileid": l.add(i.id + ":" + f[0] + ":" + f[1]); break;
				case "path": l.add(p.toString()); break;
				default: throw new MatrixException("Select expression 'format.file." + what + "' is not supported");
			}
		}
		return l;
	}

	// ---------------------------------------------------------------- files

	/** Root folder of checked-in files: system property matrix.filestore, default java.io.tmpdir/matrix-filestore. */
	public static Path fileStore() {
		return Paths.get(System.getProperty("matrix.filestore", Paths.get(System.getProperty("java.io.tmpdir"), "matrix-filestore").toString()));
	}

	static Path filePath(String id, String format, String name) {
		return fileStore().resolve(id).resolve(format).resolve(name);
	}

	private static void copyFile(String fromId, String toId, String format, String name) throws MatrixException {
		try {
			Path t = filePath(toId, format, name);
			Files.createDirectories(t.getParent());
			Files.copy(filePath(fromId, format, name), t, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MatrixException("File copy failed: " + e.getMessage());
		}
	}

	/**
	 * Checks a file in to an object under a format (fileName null: the source's name). Without append, the
	 * files already in that format are dropped first.
	 */
	public static synchronized void checkin(Context ctx, String id, String format, Path source, String fileName, boolean append) throws MatrixException {
		Item i = obj(id);
		String fmt = format == null || format.isEmpty() ? "generic" : format;
		String n = fileName == null || fileName.isEmpty() ? source.getFileName().toString() : fileName;
		try {
			if (!append) {
				for (String[] f : new ArrayList<>(i.files)) if (f[0].equals(fmt)) deleteFile(ctx, id, fmt, f[1]);
			}
			Path t = filePath(i.id, fmt, n);
			Files.createDirectories(t.getParent());
			Files.copy(source, t, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw new MatrixException("Checkin of '" + source + "' failed: " + e.getMessage());
		}
		i.files.removeIf(f -> f[0].equals(fmt) && f[1].equals(n));
		i.files.add(new String[] {fmt, n});
		touch(ctx, i, "checkin", "format: " + fmt + " file: " + n);
	}

	/** Copies files of a format (fileName null: all of them) to a folder; returns the paths written. */
	public static synchronized List<Path> checkout(Context ctx, String id, String format, String fileName, Path folder) throws MatrixException {
		Item i = obj(id);
		List<Path> out = new ArrayList<>();
		try {
			Files.createDirectories(folder);
			for (String[] f : i.files) {
				if ((format != null && !format.isEmpty() && !f[0].equals(format)) || (fileName != null && !fileName.isEmpty() && !f[1].equals(fileName))) continue;
				out.add(Files.copy(filePath(i.id, f[0], f[1]), folder.resolve(f[1]), StandardCopyOption.REPLACE_EXISTING));
			}
		} catch (IOException e) {
			throw new MatrixException("Checkout failed: " + e.getMessage());
		}
		if (fileName != null && !fileName.isEmpty() && out.isEmpty()) throw new MatrixException("File '" + fileName + "' is not checked in to '" + id + "'");
		history(ctx, i, "checkout", "format: " + format + " file: " + fileName);
		return out;
	}

	/** Writes the content of one checked-in file to a stream. */
	public static synchronized void checkout(Context ctx, String id, String format, String fileName, java.io.OutputStream out) throws MatrixException {
		Item i = obj(id);
		for (String[] f : i.files) {
			if ((format == null || format.isEmpty() || f[0].equals(format)) && f[1].equals(fileName)) {
				try {
					Files.copy(filePath(i.id, f[0], f[1]), out);
				} catch (IOException e) {
					throw new MatrixException("Checkout failed: " + e.getMessage());
				}
				history(ctx, i, "checkout", "format: " + f[0] + " file: " + fileName);
				return;
			}
		}
		throw new MatrixException("File '" + fileName + "' is not checked in to '" + id + "'");
	}

	/** Removes a checked-in file (fileName null: all files of the format; format null: all files). */
	public static synchronized void deleteFile(Context ctx, String id, String format, String fileName) throws MatrixException {
		Item i = obj(id);
		for (String[] f : new ArrayList<>(i.files)) {
			if ((format != null && !format.isEmpty() && !f[0].equals(format)) || (fileName != null && !fileName.isEmpty() && !f[1].equals(fileName))) continue;
			try {
				Files.deleteIfExists(filePath(i.id, f[0], f[1]));
			} catch (IOException e) {
				throw new MatrixException("Cannot delete file '" + f[1] + "': " + e.getMessage());
			}
			i.files.remove(f);
		}
		touch(ctx, i, "delete file", "format: " + format + " file: " + fileName);
	}

	/** Moves a checked-in file from one object to another (same format). */
	public static synchronized void moveFile(Context ctx, String fromId, String toId, String format, String fileName) throws MatrixException {
		Item f = obj(fromId), t = obj(toId);
		if (f.files.stream().noneMatch(x -> x[0].equals(format) && x[1].equals(fileName)))
			throw new MatrixException("File '" + fileName + "' of format '" + format + "' is not checked in to '" + fromId + "'");
		copyFile(f.id, t.id, format, fileName);
		t.files.removeIf(x -> x[0].equals(format) && x[1].equals(fileName));
		t.files.add(new String[] {format, fileName});
		touch(ctx, t, "checkin", "format: " + format + " file: " + fileName);
		deleteFile(ctx, fromId, format, fileName);
	}

	/** Files of an object as {format, name} pairs. */
	public static synchronized List<String[]> files(String id) throws MatrixException {
		return new ArrayList<>(obj(id).files);
	}
}
