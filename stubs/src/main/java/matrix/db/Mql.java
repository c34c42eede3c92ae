// Stand-in for the host platform: the MQL interpreter over the in-memory store.
package matrix.db;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import matrix.util.MatrixException;

/**
 * Runs one MQL command: {@link #execute(Context, String, String...)}. {@code $1..$n} in the command are
 * replaced by the arguments, each staying one word. Keywords are matched without case; a leading
 * {@code escape} and a trailing ';' are dropped. An object is named by its id or by type name revision.
 * With {@code dump [sep]} the values are joined by sep (default ','), an empty field for a select without value;
 * without it, lines {@code sel = value}.
 * Commands:
 * <pre>
 * print bus OBJ [select S...] [dump [SEP]]           print connection ID [select S...] [dump [SEP]]
 * temp query bus T N R [owner O] [vault V] [where W] [orderby [-]S]... [limit N] [select S...] [dump [SEP]]
 * query connection type T [where W] [select S...] [dump [SEP]]   (rows: id, values)
 * expand bus OBJ [from|to] [rel R] [type T] [recurse [to N|all]] [select bus S...] [select rel S...]
 *        [where W] [limit N] [terse] [dump [SEP]]   (rows: level,rel,to|from,T,N,R[,bus values][,rel values])
 * eval expr 'count TRUE' on expand bus ...          (number of rows)
 * add bus T N R [policy P] [vault V] [description D] [owner O] [ATTR VALUE]... [select S... dump [SEP]]
 * modify bus OBJ [name N] [revision R] [type T] [policy P] [vault V] [owner O] [description D]
 *        [current S] [modified DATE] [originated DATE] [add|remove interface I] [add history E [comment C]]
 *        [add access ...] [move from OBJ format F file NAME] [ATTR VALUE]...
 * copy bus OBJ to N R [vault V] [ATTR VALUE]... [select S... dump [SEP]]     delete bus OBJ [format F file NAME]
 * import bus T N R from file F   (the objects of F matching T N R, then their connections; F is JSON:
 *        {"objects":[{"type":T,"name":N,"revision":R,"policy":P,"attributes":{A:V,...},
 *        "connections":[{"relationship":REL,"to":[T,N,R],"attributes":{A:V,...}},...]},...]})
 * promote bus OBJ / demote bus OBJ / lock bus OBJ / unlock bus OBJ
 * connect bus OBJ [preserve] relationship R to|from OBJ [preserve] [ATTR VALUE]...
 * disconnect bus OBJ relationship R to|from OBJ [preserve]     delete connection ID
 * add connection R from|fromrel ID to|torel ID [ATTR VALUE]...   modify connection ID [ATTR VALUE]...
 * get env [global] NAME / set env [global] NAME VALUE / unset env [global] NAME
 * print policy|type|attribute|interface NAME [select S...] [dump [SEP]]   (from {@link Schema})
 * modify attribute NAME [property P value V]... [default V] [range = V]...
 * add interface NAME [attribute A,...] / modify interface NAME add attribute A...
 * print person NAME / print context / list role NAME [select S...] [dump [SEP]]
 * list attribute PATTERN / list property name PATTERN
 * history on|off / trace ... / set context user U [role R] / start|commit|abort transaction
 * </pre>
 * Anything else throws a MatrixException naming the command.
 */
public final class Mql {
	private static final Set<String> CLAUSE_END = Set.of("dump", "recordseparator", "tcl", "output", "where", "orderby", "limit", "terse",
			"select", "from", "to", "rel", "relationship", "type", "recurse", "vault", "owner");
	private final Context ctx;
	private final String command;
	private final List<String> t = new ArrayList<>();
	private final List<Boolean> quoted = new ArrayList<>();
	private int p;

	private Mql(Context ctx, String command, String[] args) throws MatrixException {
		this.ctx = ctx;
		this.command = command;
		tokenize(command.trim(), args == null ? new String[0] : args);
	}

	/** Runs a command and returns its output (no trailing newline). */
	public static String execute(Context ctx, String command, String... args) throws MatrixException {
		if (command == null || command.trim().isEmpty()) throw new MatrixException("Empty MQL command");
		return new Mql(ctx, command, args).run();
	}

	private void tokenize(String s, String[] args) throws MatrixException {
		int i = 0;
		if (s.endsWith(";")) s = s.substring(0, s.length() - 1);
		while (i < s.length()) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) { i++; continue; }
			StringBuilder b = new StringBuilder();
			boolean q = false;
			if (c == '"' || c == '\'') {
				int e = s.indexOf(c, i + 1);
				if (e < 0) throw new MatrixException("Unbalanced quote in MQL command: " + s);
				b.append(s, i + 1, e);
				i = e + 1;
				q = true;
			} else {
				int depth = 0;
				while (i < s.length() && (depth > 0 || !Character.isWhitespace(s.charAt(i)))) {
					char d = s.charAt(i);
					if (d == '[') depth++;
					else if (d == ']') depth--;
					b.append(d);
					i++;
				}
			}
			String tok = b.toString();
			java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$(\\d+)").matcher(tok);
			StringBuffer r = new StringBuffer();
			while (m.find()) {
				int n = Integer.parseInt(m.group(1));
				if (n < 1 || n > args.length) throw new MatrixException("MQL command '" + s + "' has no argument for $" + n);
				m.appendReplacement(r, java.util.regex.Matcher.quoteReplacement(args[n - 1] == null ? "" : args[n - 1]));
			}
			m.appendTail(r);
			t.add(r.toString());
			quoted.add(q);
		}
	}

	// ---------------------------------------------------------------- token helpers

	private boolean more() { return p < t.size(); }

	private String peek() { return more() ? t.get(p) : ""; }

	private boolean is(String... words) {
		if (!more() || quoted.get(p)) return false;
		for (String w : words) if (t.get(p).equalsIgnoreCase(w)) return true;
		return false;
	}

	private boolean accept(String... words) { if (is(words)) { p++; return true; } return false; }

	private String next() throws MatrixException {
		if (!more()) throw new MatrixException("MQL command '" + command + "' is incomplete");
		return t.get(p++);
	}

	private void expect(String word) throws MatrixException {
		if (!accept(word)) throw new MatrixException("MQL command '" + command + "': '" + word + "' expected at '" + peek() + "'");
	}

	private MatrixException unsupported() {
		return new MatrixException("MQL command not supported by this platform stand-in: " + command);
	}

	/** An object by id, or type name revision. */
	private String bus() throws MatrixException {
		String a = next();
		if (Store.exists(a)) return a.trim();
		if (p + 1 < t.size()) {
			String id = Store.find(a, t.get(p), t.get(p + 1));
			if (id != null) { p += 2; return id; }
			throw new MatrixException("Business object '" + a + "' '" + t.get(p) + "' '" + t.get(p + 1) + "' does not exist");
		}
		throw new MatrixException("Business object '" + a + "' does not exist");
	}

	/** Words up to the next clause keyword. */
	private List<String> words(Set<String> end) {
		List<String> l = new ArrayList<>();
		while (more() && !(quoted.get(p) ? false : end.contains(t.get(p).toLowerCase(Locale.ROOT)))) l.add(t.get(p++));
		return l;
	}

	/** dump [SEP]: the separator, or null without dump. */
	private String dump() throws MatrixException {
		if (!accept("dump")) return null;
		return more() && !is("recordseparator", "tcl", "output") ? next() : ",";
	}

	/**
	 * Any recordseparator or tcl clause is consumed together with the word after it and then has
	 * no effect. In MQL, recordseparator changes the text between records and tcl changes the
	 * output format.
	 */
	private void tail() throws MatrixException {
		while (accept("recordseparator", "tcl")) if (more() && !is("dump")) next();
		if (more()) throw new MatrixException("MQL command '" + command + "': unexpected '" + peek() + "'");
	}

	private static String format(Map<String, List<String>> values, String sep, String header) {
		if (sep != null) {
			List<String> l = new ArrayList<>();
			for (List<String> v : values.values()) l.addAll(v.isEmpty() ? List.of("") : v);
			return String.join(sep, l);
		}
		StringBuilder b = new StringBuilder(header == null ? "" : header);
		for (Map.Entry<String, List<String>> e : values.entrySet()) {
			List<String> v = e.getValue();
			boolean indexed = e.getKey().equals("range") || v.size() > 1;
			for (int i = 0; i < v.size(); i++)
				b.append(b.length() > 0 ? "\n" : "").append("    ").append(e.getKey()).append(indexed ? "[" + i + "]" : "").append(" = ").append(v.get(i));
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- dispatch

	private String run() throws MatrixException {
		accept("escape");
		String verb = next().toLowerCase(Locale.ROOT);
		String what = more() ? peek().toLowerCase(Locale.ROOT) : "";
		switch (verb) {
			case "print": case "pri":
				p++;
				switch (what) {
					case "bus": case "businessobject": return printBus();
					case "connection": return printConnection();
					case "policy": case "type": case "attribute": case "attr": case "interface": case "program": return printAdmin(what);
					case "person": case "context": return printUser(what);
					default: break;
				}
				break;
			case "list":
				p++;
				if (what.equals("role")) return printUser(what);
				if (what.equals("attribute")) return listAttribute();
				if (what.equals("property")) return listProperty();
				break;
			case "temp": case "temporary":
				if (accept("query") && accept("bus", "businessobject")) return query();
				break;
			case "query":
				if (what.equals("connection")) { p++; return queryConnection(); }
				if (what.equals("bus") || what.equals("businessobject")) { p++; return query(); }
				break;
			case "expand":
				if (what.equals("bus") || what.equals("businessobject")) { p++; return expand(false); }
				break;
			case "eval": case "evaluate":
				return eval();
			case "add":
				p++;
				if (what.equals("bus") || what.equals("businessobject")) return addBus();
				if (what.equals("connection")) return addConnection();
				if (what.equals("interface")) return addInterface();
				break;
			case "modify": case "mod":
				p++;
				if (what.equals("bus") || what.equals("businessobject")) return modifyBus();
				if (what.equals("connection")) return modifyConnection();
				if (what.equals("attribute")) return modifyAttribute();
				if (what.equals("interface")) return modifyInterface();
				break;
			case "copy":
				p++;
				if (what.equals("bus") || what.equals("businessobject")) return copyBus();
				break;
			case "import":
				p++;
				if (what.equals("bus") || what.equals("businessobject")) return importBus();
				break;
			case "delete": case "del":
				p++;
				if (what.equals("bus") || what.equals("businessobject")) return deleteBus();
				if (what.equals("connection")) { Store.disconnect(ctx, next()); tail(); return ""; }
				break;
			case "connect": case "disconnect":
				p++;
				if (what.equals("bus") || what.equals("businessobject")) return connect(verb.equals("connect"));
				break;
			case "promote": case "demote": case "lock": case "unlock":
				p++;
				if (what.equals("bus") || what.equals("businessobject")) {
					String id = bus();
					tail();
					if (verb.equals("promote")) Store.promote(ctx, id);
					else if (verb.equals("demote")) Store.demote(ctx, id);
					else Store.setBasic(ctx, id, "locker", verb.equals("lock") ? ctx.getUser() : "");
					return "";
				}
				break;
			case "get": case "set": case "unset":
				if (what.equals("env")) { p++; return env(verb); }
				if (verb.equals("set") && what.equals("context")) { p++; return setContext(); }
				break;
			case "history":
				// In this stub, history on and history off are accepted and then dropped without
				// changing anything. In MQL, history off stops history entries from being recorded
				// for the session.
				if (accept("on", "off")) { tail(); return ""; }
				break;
			case "log":
				if (what.equals("bus") || what.equals("businessobject")) {
					p++;
					String id = bus();
					accept("event");
					StringBuilder event = new StringBuilder();
					while (more()) event.append(event.length() == 0 ? "" : " ").append(next());
					Store.addHistory(ctx, id, "event", event.toString());
					return "";
				}
				break;
			case "trace":
				return trace();
			case "start": case "commit": case "abort":
				accept("transaction", "transaction");
				// The read or update mode is consumed and ignored, and ctx.start(true) is called
				// for both. In MQL, start transaction read opens a read-only transaction.
				accept("update", "read");
				tail();
				if (verb.equals("start")) ctx.start(true); else if (verb.equals("commit")) ctx.commit(); else ctx.abort();
				return "";
			default:
				break;
		}
		throw unsupported();
	}

	// ---------------------------------------------------------------- business objects

	private String printBus() throws MatrixException {
		String id = bus();
		List<String> selects = new ArrayList<>();
		if (accept("select") || !is("dump")) selects.addAll(words(Set.of("dump", "recordseparator", "tcl", "output")));
		String sep = dump();
		tail();
		Map<String, List<String>> v = Store.select(ctx, id, selects);
		if (sep == null && selects.isEmpty()) v = Store.select(ctx, id, List.of("type", "name", "revision", "policy", "current", "owner", "description",
				"originated", "modified", "vault"));
		return format(v, sep, sep == null ? "business object  " + tnr(id, " ") : null);
	}

	private String tnr(String id, String sep) throws MatrixException {
		return String.join(sep, Store.select(ctx, id, "type").get(0), Store.select(ctx, id, "name").get(0), Store.select(ctx, id, "revision").get(0));
	}

	private String query() throws MatrixException {
		String type = next(), name = next(), rev = next(), owner = "*", vault = "*", where = null;
		boolean expandType = false;
		int limit = 0;
		List<String> selects = new ArrayList<>(), order = new ArrayList<>();
		String sep = null;
		while (more()) {
			if (accept("owner")) owner = next();
			else if (accept("vault")) vault = next();
			else if (accept("where")) where = next();
			else if (accept("orderby")) order.add(next().trim());
			else if (accept("limit")) limit = Integer.parseInt(next().trim());
			else if (accept("expandtype")) expandType = true;
			else if (accept("select")) selects.addAll(words(Set.of("dump", "recordseparator", "tcl", "output", "where", "orderby", "limit")));
			else if (is("dump")) sep = dump();
			else if (accept("recordseparator", "tcl")) { if (more()) next(); }
			else if (peek().isEmpty()) p++;
			else throw new MatrixException("MQL command '" + command + "': unexpected '" + peek() + "'");
		}
		List<String> rows = new ArrayList<>();
		List<String> ids = Store.query(ctx, type, name, rev, owner, vault, where, expandType, order.isEmpty() ? limit : 0);
		for (int oi = order.size() - 1; oi >= 0; oi--) { // stable sorts, the first key last
			String o = order.get(oi);
			if (o.isEmpty()) continue;
			boolean desc = o.startsWith("-");
			String sel = desc || o.startsWith("+") ? o.substring(1) : o;
			java.util.Comparator<String> cmp = java.util.Comparator.comparing(id -> {
				try {
					List<String> v = Store.select(ctx, id, sel);
					return v.isEmpty() ? "" : v.get(0);
				} catch (MatrixException e) {
					throw new IllegalArgumentException(e.getMessage());
				}
			});
			ids.sort(desc ? cmp.reversed() : cmp);
		}
		if (limit > 0 && ids.size() > limit) ids = ids.subList(0, limit);
		for (String id : ids) {
			String s = sep == null ? "," : sep;
			String row = tnr(id, s);
			String v = format(Store.select(ctx, id, selects), s, null);
			rows.add(selects.isEmpty() ? row : row + s + v);
		}
		// Records are always joined by a newline. A recordseparator value given in the loop above
		// is read and thrown away, so it never reaches the output as MQL would place it between
		// records.
		return String.join("\n", rows);
	}

	private String addBus() throws MatrixException {
		String type = next(), name = next(), rev = next(), policy = "", vault = "", description = null, owner = null;
		Map<String, String> attrs = new LinkedHashMap<>();
		List<String> selects = new ArrayList<>();
		String sep = null;
		while (more()) {
			if (accept("policy")) policy = next();
			else if (accept("vault")) vault = next();
			else if (accept("description")) description = next();
			else if (accept("owner")) owner = next();
			else if (accept("select")) selects.addAll(words(Set.of("dump")));
			else if (is("dump")) sep = dump();
			else attrs.put(next(), next());
		}
		String id = Store.create(ctx, type, name, rev, policy, vault);
		if (description != null) Store.setBasic(ctx, id, "description", description);
		if (owner != null) Store.setBasic(ctx, id, "owner", owner);
		for (Map.Entry<String, String> e : attrs.entrySet()) Store.setAttribute(ctx, id, e.getKey(), e.getValue());
		return selects.isEmpty() ? "" : format(Store.select(ctx, id, selects), sep, null);
	}

	private String modifyBus() throws MatrixException {
		String id = bus();
		while (more()) {
			if (is("name", "revision", "type", "policy", "vault", "owner", "description", "current", "modified", "originated")) {
				String f = next().toLowerCase(Locale.ROOT);
				Store.setBasic(ctx, id, f, next());
			} else if (accept("add", "remove")) {
				boolean add = t.get(p - 1).equalsIgnoreCase("add");
				if (accept("interface")) Store.setInterface(ctx, id, next(), !add);
				else if (add && accept("history")) {
					String event = next(), comment = accept("comment") ? String.join(" ", words(Set.of())) : "";
					Store.addHistory(ctx, id, event, comment);
				} else if (accept("access")) words(Set.of()); // access is not modelled: every user holds every access
				else throw unsupported();
			} else if (accept("move")) {
				expect("from");
				String src = bus();
				expect("format");
				String format = next();
				expect("file");
				Store.moveFile(ctx, src, id, format, next());
			} else if (accept("state")) {
				Store.setState(ctx, id, next());
			} else {
				Store.setAttribute(ctx, id, next(), next());
			}
		}
		return "";
	}

	private String copyBus() throws MatrixException {
		String src = bus();
		expect("to");
		String name = next(), rev = next(), vault = null;
		Map<String, String> attrs = new LinkedHashMap<>();
		List<String> selects = new ArrayList<>();
		String sep = null;
		while (more()) {
			if (accept("vault")) vault = next();
			else if (accept("select")) selects.addAll(words(Set.of("dump")));
			else if (is("dump")) sep = dump();
			else attrs.put(next(), next());
		}
		String id = Store.copy(ctx, src, name, rev, vault);
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			if (e.getKey().equalsIgnoreCase("description")) Store.setBasic(ctx, id, "description", e.getValue());
			else Store.setAttribute(ctx, id, e.getKey(), e.getValue());
		}
		return selects.isEmpty() ? "" : format(Store.select(ctx, id, selects), sep, null);
	}

	private String importBus() throws MatrixException {
		String type = next(), name = next(), rev = next();
		expect("from");
		expect("file");
		String file = next();
		tail();
		try {
			org.json.JSONArray objects = new org.json.JSONObject(java.nio.file.Files.readString(java.nio.file.Path.of(file))).getJSONArray("objects");
			Map<String, org.json.JSONObject> created = new LinkedHashMap<>();
			for (int i = 0; i < objects.length(); i++) {
				org.json.JSONObject o = objects.getJSONObject(i);
				if (!Store.globMatches(o.getString("type"), type) || !Store.globMatches(o.getString("name"), name) || !Store.globMatches(o.optString("revision"), rev)) continue;
				String id = Store.create(ctx, o.getString("type"), o.getString("name"), o.optString("revision"), o.getString("policy"), "");
				org.json.JSONObject attrs = o.optJSONObject("attributes", new org.json.JSONObject());
				for (String a : attrs.keySet()) Store.setAttribute(ctx, id, a, attrs.getString(a));
				created.put(id, o);
			}
			for (Map.Entry<String, org.json.JSONObject> e : created.entrySet()) {
				org.json.JSONArray conns = e.getValue().optJSONArray("connections", new org.json.JSONArray());
				for (int i = 0; i < conns.length(); i++) {
					org.json.JSONObject c = conns.getJSONObject(i);
					org.json.JSONArray to = c.getJSONArray("to");
					String toId = Store.find(to.getString(0), to.getString(1), to.optString(2));
					if (toId == null) throw new MatrixException("Business object '" + to.getString(0) + "' '" + to.getString(1) + "' '" + to.optString(2) + "' does not exist");
					String r = Store.connect(ctx, c.getString("relationship"), e.getKey(), toId);
					org.json.JSONObject attrs = c.optJSONObject("attributes", new org.json.JSONObject());
					for (String a : attrs.keySet()) Store.setAttribute(ctx, r, a, attrs.getString(a));
				}
			}
		} catch (java.io.IOException | org.json.JSONException e) {
			throw new MatrixException("Cannot import from file '" + file + "': " + e.getMessage());
		}
		return "";
	}

	private String deleteBus() throws MatrixException {
		String id = bus();
		if (accept("format")) {
			String format = next();
			String file = accept("file") ? next() : null;
			tail();
			Store.deleteFile(ctx, id, format, file);
			return "";
		}
		tail();
		Store.delete(ctx, id);
		return "";
	}

	private String connect(boolean connect) throws MatrixException {
		String a = bus();
		accept("preserve");
		if (!accept("relationship", "rel")) throw unsupported();
		String rel = next();
		boolean to = accept("to");
		if (!to) expect("from");
		String b = bus();
		Map<String, String> attrs = new LinkedHashMap<>();
		while (more()) {
			if (accept("preserve")) continue;
			if (peek().isEmpty()) { p++; continue; }
			attrs.put(next(), next());
		}
		String from = to ? a : b, toId = to ? b : a;
		if (connect) {
			String r = Store.connect(ctx, rel, from, toId);
			for (Map.Entry<String, String> e : attrs.entrySet()) Store.setAttribute(ctx, r, e.getKey(), e.getValue());
			return "";
		}
		boolean found = false;
		for (String r : Store.select(ctx, from, "from[" + rel + "].id"))
			if (Store.select(ctx, r, "to.id").contains(toId)) { Store.disconnect(ctx, r); found = true; }
		if (!found) throw new MatrixException("No '" + rel + "' connection from '" + from + "' to '" + toId + "'");
		return "";
	}

	// ---------------------------------------------------------------- connections

	private String printConnection() throws MatrixException {
		String id = next();
		if (!Store.isRelationship(id)) throw new MatrixException("Connection '" + id + "' does not exist");
		List<String> selects = new ArrayList<>();
		if (accept("select") || !is("dump")) selects.addAll(words(Set.of("dump", "recordseparator", "tcl", "output")));
		String sep = dump();
		tail();
		Map<String, List<String>> v = Store.select(ctx, id, selects.isEmpty() && sep == null ? List.of("type", "from.id", "to.id") : selects);
		return format(v, sep, sep == null ? "connection " + id : null);
	}

	private String queryConnection() throws MatrixException {
		String type = "*", where = null, sep = null;
		List<String> selects = new ArrayList<>();
		while (more()) {
			if (accept("type")) type = next();
			else if (accept("where")) where = next();
			else if (accept("select")) selects.addAll(words(Set.of("dump", "where", "type", "recordseparator")));
			else if (is("dump")) sep = dump();
			else if (accept("recordseparator", "tcl")) { if (more()) next(); }
			else throw new MatrixException("MQL command '" + command + "': unexpected '" + peek() + "'");
		}
		List<String> rows = new ArrayList<>();
		String s = sep == null ? "," : sep;
		for (String id : Store.queryConnections(ctx, type, where)) rows.add(selects.isEmpty() ? id : id + s + format(Store.select(ctx, id, selects), s, null));
		return String.join("\n", rows);
	}

	private String addConnection() throws MatrixException {
		String rel = next(), from = null, to = null;
		Map<String, String> attrs = new LinkedHashMap<>();
		while (more()) {
			if (accept("from", "fromrel")) from = t.get(p - 1).equalsIgnoreCase("from") && !Store.exists(peek()) ? bus() : next();
			else if (accept("to", "torel")) to = t.get(p - 1).equalsIgnoreCase("to") && !Store.exists(peek()) ? bus() : next();
			else attrs.put(next(), next());
		}
		if (from == null || to == null) throw new MatrixException("MQL command '" + command + "': from and to are needed");
		String r = Store.connect(ctx, rel, from, to);
		for (Map.Entry<String, String> e : attrs.entrySet()) Store.setAttribute(ctx, r, e.getKey(), e.getValue());
		return "";
	}

	private String modifyConnection() throws MatrixException {
		String id = next();
		if (!Store.isRelationship(id)) throw new MatrixException("Connection '" + id + "' does not exist");
		while (more()) {
			if (accept("to", "from")) Store.reconnect(ctx, id, bus(), t.get(p - 1).equalsIgnoreCase("to"));
			else Store.setAttribute(ctx, id, next(), next());
		}
		return "";
	}

	// ---------------------------------------------------------------- expand / eval

	private static final class Expand {
		List<Store.Expansion> rows;
		List<String> busSelects = new ArrayList<>(), relSelects = new ArrayList<>();
		boolean terse;
		String sep;
	}

	private Expand expandRows() throws MatrixException {
		String id = bus();
		boolean toEnd = false, fromEnd = false, relSelect = false;
		String rel = "*", type = "*", busWhere = null, relWhere = null;
		int levels = 1, limit = 0;
		Expand x = new Expand();
		while (more()) {
			if (accept("from")) toEnd = true;
			else if (accept("to")) fromEnd = true;
			else if (accept("rel", "relationship")) rel = next();
			else if (accept("type")) type = next();
			else if (accept("recurse")) {
				levels = 0;
				if (accept("to")) { String n = next(); levels = n.equalsIgnoreCase("all") ? 0 : Integer.parseInt(n.trim()); }
			} else if (accept("select")) {
				relSelect = accept("rel", "relationship");
				if (!relSelect) accept("bus", "businessobject");
				(relSelect ? x.relSelects : x.busSelects).addAll(words(CLAUSE_END));
			} else if (accept("where")) {
				if (relSelect) relWhere = next(); else busWhere = next();
			} else if (accept("limit")) limit = Integer.parseInt(next().trim());
			else if (accept("terse")) x.terse = true;
			else if (is("dump")) x.sep = dump();
			else if (accept("recordseparator", "tcl")) { if (more()) next(); }
			else if (peek().isEmpty()) p++;
			else {
				// a select without the bus/rel keyword: "select relationship id" reads as a rel select
				throw new MatrixException("MQL command '" + command + "': unexpected '" + peek() + "'");
			}
		}
		if (!toEnd && !fromEnd) { toEnd = true; fromEnd = true; }
		x.rows = Store.expand(ctx, id, rel, type, toEnd, fromEnd, levels, busWhere, relWhere);
		if (limit > 0 && x.rows.size() > limit) x.rows = x.rows.subList(0, limit);
		return x;
	}

	private String expand(boolean unused) throws MatrixException {
		Expand x = expandRows();
		String s = x.sep == null ? "," : x.sep;
		List<String> out = new ArrayList<>();
		for (Store.Expansion e : x.rows) {
			List<String> f = new ArrayList<>();
			f.add(String.valueOf(e.level));
			f.add(Store.select(ctx, e.relId, "type").get(0));
			f.add(e.toSide ? "to" : "from");
			if (x.terse) f.add(e.objectId); else f.add(tnr(e.objectId, s));
			if (!x.busSelects.isEmpty()) f.add(format(Store.select(ctx, e.objectId, x.busSelects), s, null));
			if (!x.relSelects.isEmpty()) f.add(format(Store.select(ctx, e.relId, x.relSelects), s, null));
			out.add(String.join(s, f));
		}
		return String.join("\n", out);
	}

	private String eval() throws MatrixException {
		expect("expr");
		String expr = next().trim();
		expect("on");
		if (!accept("expand") || !accept("bus", "businessobject")) throw unsupported();
		Expand x = expandRows();
		if (!expr.replaceAll("\\s+", " ").equalsIgnoreCase("count TRUE")) throw unsupported();
		return String.valueOf(x.rows.size());
	}

	// ---------------------------------------------------------------- schema and users

	private String printAdmin(String kind) throws MatrixException {
		String name = next();
		List<String> selects = new ArrayList<>();
		if (accept("select") || !is("dump")) selects.addAll(words(Set.of("dump", "recordseparator", "tcl", "output")));
		String sep = dump();
		tail();
		String k = kind.equals("attr") ? "attribute" : kind;
		if (k.equals("attribute") && selects.isEmpty() && sep == null) selects.addAll(List.of("type", "description", "default", "range", "multiline"));
		Map<String, List<String>> v = new LinkedHashMap<>();
		for (String s : selects) v.put(s, adminSelect(k, name, s));
		return format(v, sep, sep == null ? k + " " + name : null);
	}

	private static List<String> split(String v) {
		List<String> l = new ArrayList<>();
		if (v != null) for (String s : v.split(",")) if (!s.trim().isEmpty()) l.add(s.trim());
		return l;
	}

	private List<String> adminSelect(String kind, String name, String select) throws MatrixException {
		String s = select.trim();
		if (s.equals("name") || s.equals("id")) return List.of(name);
		if (s.startsWith("property[")) {
			String prop = s.substring(9, s.indexOf(']'));
			String v = Schema.get(kind + "." + name + ".property." + prop);
			if (s.endsWith(".value")) return v == null ? List.of() : List.of(v);
			return v == null ? List.of() : List.of(prop + " value " + v);
		}
		switch (kind + "." + s) {
			case "policy.state": return Schema.states(name);
			case "policy.store": { String v = Schema.get("policy." + name + ".store"); return List.of(v == null ? "STORE" : v); }
			case "type.derivative": return Schema.subTypes(name).subList(1, Schema.subTypes(name).size());
			case "type.derived": case "type.parent": { String v = Schema.parent(name); return v == null ? List.of() : List.of(v); }
			case "type.policy": return split(Schema.get("type." + name + ".policies"));
			case "type.abstract": return List.of(String.valueOf("true".equalsIgnoreCase(Schema.get("type." + name + ".abstract"))).toUpperCase(Locale.ROOT));
			case "attribute.type": case "attribute.valuetype": case "attribute.default": case "attribute.description":
				return List.of(s.equals("valuetype") ? (Schema.get("attribute." + name + ".valuetype") == null ? "singleval" : Schema.get("attribute." + name + ".valuetype"))
						: Schema.attributeProperty(name, s));
			case "attribute.multiline": return List.of("true".equalsIgnoreCase(Schema.attributeProperty(name, "multiline")) ? "TRUE" : "FALSE");
			case "attribute.range": {
				List<String> l = new ArrayList<>();
				for (String r : split(Schema.attributeProperty(name, "range"))) l.add("= " + r);
				return l;
			}
			case "interface.attribute": return Schema.interfaceAttributes(name);
			default: break;
		}
		throw new MatrixException("Select '" + s + "' on " + kind + " '" + name + "' is not supported");
	}

	private String listAttribute() throws MatrixException {
		String pattern = more() ? next() : "*";
		if (accept("where")) throw unsupported();
		tail();
		List<String> l = new ArrayList<>();
		for (String a : Schema.names("attribute")) if (Store.globMatches(a, pattern)) l.add(a);
		return String.join("\n", l);
	}

	private String listProperty() throws MatrixException {
		expect("name");
		String pattern = next();
		tail();
		List<String> l = new ArrayList<>();
		for (String k : Schema.keys()) if (k.matches("[a-z]+_.*") && Store.globMatches(k, pattern)) l.add(k);
		return String.join("\n", l);
	}

	private String printUser(String kind) throws MatrixException {
		String name = kind.equals("context") ? ctx.getUser() : next();
		List<String> selects = new ArrayList<>();
		if (accept("select") || !is("dump")) selects.addAll(words(Set.of("dump", "recordseparator", "tcl", "output")));
		String sep = dump();
		tail();
		Map<String, List<String>> v = new LinkedHashMap<>();
		// A fullname select returns the bare name rather than a person's full name, as MQL would.
		// A parent[...] select on a role always gives FALSE, whatever role is named.
		for (String s : selects) {
			String k = s.trim();
			List<String> r;
			if (k.equals("name")) r = List.of(name);
			else if (k.equals("fullname")) r = List.of(name);
			else if (kind.equals("person") && (k.equals("assignment") || k.equals("product")))
				r = k.equals("assignment") && name.equals(ctx.getUser()) && !ctx.getRole().isEmpty() ? List.of(ctx.getRole()) : List.of();
			else if (kind.equals("context") && (k.equals("role") || k.equals("role.ancestor"))) r = ctx.getRole().isEmpty() ? List.of() : List.of(ctx.getRole());
			else if (kind.equals("context") && k.equals("user")) r = List.of(ctx.getUser());
			else if (kind.equals("role") && k.startsWith("parent[")) r = List.of("FALSE");
			else throw new MatrixException("Select '" + k + "' on " + kind + " '" + name + "' is not supported");
			v.put(k, r);
		}
		return format(v, sep, sep == null ? kind + " " + name : null);
	}

	private String addInterface() throws MatrixException {
		String name = next();
		List<String> attrs = new ArrayList<>();
		while (more()) {
			if (accept("attribute")) attrs.addAll(split(next()));
			else if (accept("type")) next();
			else throw unsupported();
		}
		Schema.set("interface." + name + ".attributes", String.join(",", attrs));
		return "";
	}

	private String modifyInterface() throws MatrixException {
		String name = next();
		List<String> attrs = new ArrayList<>(Schema.interfaceAttributes(name));
		while (more()) {
			boolean add = accept("add");
			if (!add) expect("remove");
			expect("attribute");
			for (String a : split(next())) { attrs.remove(a); if (add) attrs.add(a); }
		}
		Schema.set("interface." + name + ".attributes", String.join(",", attrs));
		return "";
	}

	private String modifyAttribute() throws MatrixException {
		String name = next();
		List<String> range = null;
		while (more()) {
			if (accept("property")) {
				String prop = next();
				expect("value");
				Schema.set("attribute." + name + ".property." + prop, next());
			} else if (accept("default", "description", "type")) {
				Schema.set("attribute." + name + "." + t.get(p - 2).toLowerCase(Locale.ROOT), next());
			} else if (accept("add", "range")) {
				if (t.get(p - 1).equalsIgnoreCase("add")) expect("range");
				accept("=");
				if (range == null) range = new ArrayList<>(split(Schema.attributeProperty(name, "range")));
				range.add(next());
			} else throw unsupported();
		}
		if (range != null) Schema.set("attribute." + name + ".range", String.join(",", range));
		return "";
	}

	// ---------------------------------------------------------------- session

	private String env(String verb) throws MatrixException {
		// The global keyword is accepted, but get, set and unset all use the same ctx environment
		// calls with or without it. MQL keeps global variables apart from the session's local
		// ones.
		accept("global");
		String name = next();
		if (verb.equals("get")) { tail(); String v = ctx.getEnv(name); return v == null ? "" : v; }
		if (verb.equals("unset")) { tail(); ctx.unsetEnv(name); return ""; }
		String value = more() ? String.join(" ", words(Set.of())) : "";
		ctx.setEnv(name, value);
		return "";
	}

	/**
	 * A password is read and discarded without any check, and the user or role is not looked up
	 * before it is set on ctx. In MQL, set context fails for a wrong password.
	 */
	private String setContext() throws MatrixException {
		while (more()) {
			if (accept("user")) ctx.setUser(next());
			else if (accept("role")) ctx.setRole(next());
			else if (accept("vault")) ctx.setVault(next());
			else if (accept("password")) next();
			else throw unsupported();
		}
		return "";
	}

	private String trace() throws MatrixException {
		// Any words after on or off are read and ignored.
		if (accept("on", "off")) { ctx.setTrace("mql", t.get(p - 1).equalsIgnoreCase("on")); while (more()) next(); return ""; }
		if (accept("type")) {
			// Each listed trace type is switched on before on or off is read, so trace type X off
			// still turns X on here. A filename is read but not used. In MQL the off form turns
			// the trace off, and filename sends the trace output to that file.
			for (String ty : split(next())) ctx.setTrace(ty, true);
			if (accept("filename")) next();
			accept("on", "off");
			tail();
			return "";
		}
		throw unsupported();
	}
}
