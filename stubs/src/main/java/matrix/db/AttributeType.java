// Stand-in for the host platform: AttributeType, an attribute definition of the schema.
package matrix.db;

import matrix.util.MatrixException;

/** Data type and multi-value come from the schema (attribute.NAME.type, attribute.NAME.valuetype=multival). */
public class AttributeType {
	private final String name;

	public AttributeType(String name) { this.name = name; }

	public String getName() { return name; }
	public void open(Context context) throws MatrixException { }
	public String getDataType() { return Schema.attributeProperty(name, "type"); }
	public String getDataType(Context context) throws MatrixException { return getDataType(); }
	public boolean isMultiVal() { return "multival".equalsIgnoreCase(Schema.attributeProperty(name, "valuetype")); }
	@Override
	public String toString() { return name; }
}
