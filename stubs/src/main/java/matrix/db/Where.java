// Stand-in for the host platform: evaluator of where clauses against the object store.
package matrix.db;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import matrix.util.MatrixException;

/**
 * Where clause: {@code a && b}, {@code a || b} (also AND/OR), {@code !a} (also not), parentheses, and
 * comparisons {@code SELECT op VALUE} with op one of == != ~~ (glob, any case) ~= (glob) !~~ &lt; &gt; &lt;= &gt;=
 * (numbers or dates when both sides parse, else text), also the words eq ne lt gt le ge match, and
 * {@code SELECT smatchlist 'A,B' ','} (matchlist: any case): a value matches one item of the list. The left
 * side is a select expression ({@link Store#select}); the right side a literal, quoted ('..', "..",
 * const"..") or bare up to the next &amp;&amp;, || or ')'. A select alone is true when one of its values is
 * TRUE. A comparison is true when any value of a multi-valued select satisfies it (!= and !~~: none equals).
 * Words true/false compare without case.
 */
final class Where {
	private final Context ctx;
	private final String id, s;
	private int p;

	Where(Context ctx, String id, String where) { this.ctx = ctx; this.id = id; this.s = where; }

	boolean eval() throws MatrixException {
		boolean b = or();
		skip();
		if (p < s.length()) throw new MatrixException("Where clause '" + s + "': unexpected '" + s.substring(p) + "'");
		return b;
	}

	private void skip() { while (p < s.length() && Character.isWhitespace(s.charAt(p))) p++; }

	private boolean word(String w) {
		skip();
		if (s.regionMatches(true, p, w, 0, w.length())) {
			int e = p + w.length();
			boolean sym = !Character.isLetter(w.charAt(0));
			if (sym || e >= s.length() || !Character.isLetterOrDigit(s.charAt(e))) { p = e; return true; }
		}
		return false;
	}

	private boolean or() throws MatrixException {
		boolean b = and();
		while (word("||") || word("or")) { boolean c = and(); b = b || c; }
		return b;
	}

	private boolean and() throws MatrixException {
		boolean b = not();
		while (word("&&") || word("and")) { boolean c = not(); b = b && c; }
		return b;
	}

	private boolean not() throws MatrixException {
		skip();
		if (p < s.length() && s.charAt(p) == '!' && !s.startsWith("!=", p) && !s.startsWith("!~", p)) { p++; return !not(); }
		if (word("not")) return !not();
		return primary();
	}

	private boolean primary() throws MatrixException {
		skip();
		if (p < s.length() && s.charAt(p) == '(') {
			p++;
			boolean b = or();
			skip();
			if (p >= s.length() || s.charAt(p) != ')') throw new MatrixException("Where clause '" + s + "': missing ')'");
			p++;
			return b;
		}
		String lhs = select();
		List<String> vals = Store.select(ctx, id, lhs);
		String op = op();
		if (op == null) {
			for (String v : vals) if (v.equalsIgnoreCase("true")) return true;
			return false;
		}
		String rhs = literal();
		if (op.endsWith("matchlist")) {
			String[] items = rhs.split(java.util.regex.Pattern.quote(literal()), -1);
			for (String v : vals) for (String item : items) if (compare(v, op.startsWith("s") ? "~=" : "~~", item)) return true;
			return false;
		}
		boolean neg = op.equals("!=") || op.equals("!~~");
		for (String v : vals) if (compare(v, op, rhs)) return !neg;
		return neg;
	}

	private String select() throws MatrixException {
		skip();
		int st = p, depth = 0;
		while (p < s.length()) {
			char c = s.charAt(p);
			if (c == '[') depth++;
			else if (c == ']') depth--;
			else if (depth == 0 && (Character.isWhitespace(c) || "=!~<>()&|".indexOf(c) >= 0)) break;
			p++;
		}
		if (st == p) throw new MatrixException("Where clause '" + s + "': select expected at " + st);
		return s.substring(st, p);
	}

	private String op() {
		for (String o : new String[] {"==", "!=", "!~~", "~~", "~=", "<=", ">=", "<", ">", "=", "eq", "ne", "le", "ge", "lt", "gt", "smatchlist", "matchlist", "match"}) {
			int save = p;
			if (word(o)) {
				switch (o) {
					case "eq": case "=": return "==";
					case "ne": return "!=";
					case "le": return "<=";
					case "ge": return ">=";
					case "lt": return "<";
					case "gt": return ">";
					case "match": return "~~";
					default: return o;
				}
			}
			p = save;
		}
		return null;
	}

	private String literal() {
		skip();
		if (s.regionMatches(true, p, "const", 0, 5) && p + 5 < s.length() && (s.charAt(p + 5) == '"' || s.charAt(p + 5) == '\'')) p += 5;
		if (p < s.length() && (s.charAt(p) == '"' || s.charAt(p) == '\'')) {
			char q = s.charAt(p);
			int e = s.indexOf(q, p + 1);
			if (e < 0) e = s.length();
			String v = s.substring(p + 1, e);
			p = Math.min(e + 1, s.length());
			return v;
		}
		int st = p;
		while (p < s.length() && !s.startsWith("&&", p) && !s.startsWith("||", p) && s.charAt(p) != ')') p++;
		return s.substring(st, p).trim();
	}

	private static boolean compare(String v, String op, String rhs) {
		switch (op) {
			case "==": case "!=":
				return v.equals(rhs) || (isBool(v) && v.equalsIgnoreCase(rhs));
			case "~~": case "!~~": return Store.globMatches(v.toLowerCase(Locale.ROOT), rhs.toLowerCase(Locale.ROOT));
			case "~=": return Store.globMatches(v, rhs);
			default:
				int c = order(v, rhs);
				return op.equals("<") ? c < 0 : op.equals(">") ? c > 0 : op.equals("<=") ? c <= 0 : c >= 0;
		}
	}

	private static boolean isBool(String v) { return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false"); }

	private static int order(String a, String b) {
		try {
			return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
		} catch (NumberFormatException e) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(Store.DATE_FORMAT, Locale.US);
				return f.parse(a).compareTo(f.parse(b));
			} catch (java.text.ParseException x) {
				return a.compareTo(b);
			}
		}
	}
}
