// Stand-in for the host platform: a list of strings, base of StringList and SelectList.
package matrix.util;

import java.util.ArrayList;
import java.util.Collection;

public class List extends ArrayList<String> {
	public List() { }
	public List(int size) { super(Math.max(size, 0)); }
	public List(Collection<? extends String> c) { super(c); }

	public void addElement(String s) { add(s); }
	public String elementAt(int i) { return get(i); }
	public String firstElement() { return get(0); }
	public void removeAllElements() { clear(); }
	public void insertElementAt(String s, int i) { add(i, s); }
	public void setSize(int n) { while (size() > n) remove(size() - 1); while (size() < n) add(null); }
}
