// Stand-in for the host platform: the public dictionary.
package com.lanvebex.iPLMDictionaryPublicItf;

import matrix.db.Context;
import matrix.util.MatrixException;

public interface IPLMDictionaryPublicItf {
	/** The class (type) of the given name; fails when the schema does not know it. */
	String getClass(Context context, String typeName) throws MatrixException;

	/** The policy to use for new objects of the class, or null when there is none. */
	String computeNewPolicyToUse2(Context context, String className, String unused) throws MatrixException;
}
