// Stand-in for the host platform: StringList, a list of strings.
package matrix.util;

import java.util.Collection;
import java.util.StringTokenizer;

public class StringList extends List {
	public StringList() { }
	public StringList(int size) { super(size); }
	public StringList(String s) { add(s); }
	public StringList(String[] a) { for (String s : a) add(s); }
	public StringList(Collection<? extends String> c) { super(c); }

	public static StringList create(String... a) { return new StringList(a); }

	/** Splits on any of the delimiter characters, like StringTokenizer. */
	public static StringList split(String s, String delims) {
		StringList l = new StringList();
		if (s == null) return l;
		StringTokenizer t = new StringTokenizer(s, delims);
		while (t.hasMoreTokens()) l.add(t.nextToken());
		return l;
	}

	public void sort() { java.util.Collections.sort(this); }

	public String join(String sep) { return String.join(sep, this); }

	@Override
	public StringList clone() { return new StringList(this); }
}
