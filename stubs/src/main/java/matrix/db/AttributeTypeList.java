// Stand-in for the host platform: AttributeTypeList, a list of attribute types.
package matrix.db;

import java.util.ArrayList;

public class AttributeTypeList extends ArrayList<AttributeType> {
}
