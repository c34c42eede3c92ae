// Stand-in for the host platform: SelectList, a list of select expressions.
package matrix.util;

public class SelectList extends StringList {
	public SelectList() { }
	public SelectList(int size) { super(size); }
	public SelectList(java.util.Collection<? extends String> c) { super(c); }
}
