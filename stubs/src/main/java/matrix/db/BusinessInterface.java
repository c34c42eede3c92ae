// Stand-in for the host platform: BusinessInterface, a named set of attributes added to objects.
package matrix.db;

import matrix.util.MatrixException;

/** Its attributes come from the schema ({@link Schema#interfaceAttributes}). */
public class BusinessInterface {
	private final String name;

	public BusinessInterface(String name, Vault vault) { this.name = name; }

	public void open(Context context, boolean check) throws MatrixException { }

	public void close(Context context) throws MatrixException { }

	public AttributeTypeList getAttributeTypes(Context context) throws MatrixException {
		AttributeTypeList l = new AttributeTypeList();
		for (String a : Schema.interfaceAttributes(name)) l.add(new AttributeType(a));
		return l;
	}

	public FindLikeInfo getFindLikeInfo(Context context) throws MatrixException {
		AttributeList l = new AttributeList();
		for (String a : Schema.interfaceAttributes(name)) l.add(new Attribute(new AttributeType(a), Schema.attributeProperty(a, "default")));
		return new FindLikeInfo(l, null);
	}
}
