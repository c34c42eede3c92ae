// Stand-in for the host platform: SelectList, a list of select expressions.
package matrix.util;

public class SelectList extends StringList {
	public SelectList() { }
}
