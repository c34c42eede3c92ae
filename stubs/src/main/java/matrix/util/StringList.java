// Stand-in for the host platform: StringList, a list of strings.
package matrix.util;

import java.util.Collection;

public class StringList extends List {
	public StringList() { }
	public StringList(int size) { super(size); }
	public StringList(String s) { add(s); }
	public StringList(String[] a) { for (String s : a) add(s); }
	public StringList(Collection<? extends String> c) { super(c); }

	public static StringList create(String... a) { return new StringList(a); }

	public void sort() { java.util.Collections.sort(this); }

	public String join(String sep) { return String.join(sep, this); }

	@Override
	public StringList clone() { return new StringList(this); }
}
