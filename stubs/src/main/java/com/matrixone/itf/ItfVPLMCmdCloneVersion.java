// Stand-in for the host platform: the clone version command a modeler implements.
package com.matrixone.itf;

import java.io.IOException;

import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public interface ItfVPLMCmdCloneVersion {
	BusinessObject executeCommand(Context context, BusinessObject object, String newName, String revision, AttributeList attributes,
			ItfVPLMCloneVersionOptions options) throws MatrixException, IOException;
}
