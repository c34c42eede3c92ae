// Stand-in for the host platform: FindLikeInfo, the attributes and policies of a type or interface.
package matrix.db;

import matrix.util.StringList;

public class FindLikeInfo {
	private final AttributeList attributes = new AttributeList();
	private final StringList policies = new StringList();

	FindLikeInfo(AttributeList attributes, StringList policies) {
		if (attributes != null) this.attributes.addAll(attributes);
		if (policies != null) this.policies.addAll(policies);
	}

	public AttributeList getAttributes() { return attributes; }
	public StringList getPolicies() { return policies; }
}
