// Stand-in for the host platform: the factory of the public dictionary, answered from the store's schema.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.db.Schema;
import matrix.util.MatrixException;

/** The policy of a type is the schema's policy of the same symbolic name (type_X -> policy_X), else that of its parent type. */
public class IPLMDictionaryPublicFactory {
	public IPLMDictionaryPublicItf getDictionary() {
		return new IPLMDictionaryPublicItf() {
			public String getClass(Context context, String typeName) throws MatrixException {
				if (Schema.symbolic("type", typeName) == null) throw new MatrixException("Unknown type '" + typeName + "'");
				return typeName;
			}

			public String computeNewPolicyToUse2(Context context, String className, String unused) throws MatrixException {
				for (String t = className; t != null; t = Schema.parent(t)) {
					String sym = Schema.symbolic("type", t);
					String policy = sym == null ? null : Schema.get("policy_" + sym.substring(5));
					if (policy != null) return policy;
				}
				return null;
			}
		};
	}
}
