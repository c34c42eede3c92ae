// Stand-in for the host platform: AttributeList, a list of attributes.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {
	public AttributeList() { }
	public AttributeList(int size) { super(Math.max(size, 0)); }

	public void addElement(Attribute a) { add(a); }
	public Attribute getElement(int i) { return get(i); }
	public AttributeList getAttributes() { return this; }
}
