// Stand-in for the host platform: BusinessObjectAttributes, the attributes of an object.
package matrix.db;

public class BusinessObjectAttributes extends AttributeList {
}
