// Stand-in for the host platform: Attribute, a name/value pair of an object or relationship.
package matrix.db;

import matrix.util.StringList;

public class Attribute {
	private final AttributeType type;
	private String value;
	private StringList valueList;

	public Attribute(AttributeType type, String value) { this.type = type; this.value = value == null ? "" : value; }

	/** Multi-valued attribute; the value is the values joined with ',' (a null value is empty). */
	public Attribute(AttributeType type, StringList values) { this(type, values.stream().map(v -> v == null ? "" : v).collect(java.util.stream.Collectors.joining(","))); this.valueList = values; }

	public String getName() { return type.getName(); }
	public String getValue() { return value; }
	public void setValue(String value) { this.value = value == null ? "" : value; this.valueList = null; }
	public StringList getValueList() { return valueList != null ? valueList : new StringList(value); }
	public void setValueList(StringList values) { this.valueList = values; this.value = String.join(",", values); }
	public boolean isMultiVal() { return valueList != null; }
	@Override
	public String toString() { return getName() + "=" + value; }
}
