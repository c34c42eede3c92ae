// Stand-in for the host platform: the delete reference command a modeler implements.
package com.matrixone.itf;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public interface ItfVPLMCmdDeleteReference {
	boolean executeCommand(Context context, BusinessObject object) throws MatrixException;
}
