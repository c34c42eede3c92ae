/*
 * Deletes a reference object by removing the business object; any failure is rethrown as a
 * MatrixException carrying only its message, so the method never returns false.
 */
package com.lanvebex.smaslm.matrix.server;

import com.matrixone.itf.ItfVPLMCmdDeleteReference;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMCmdSimulationDeleteReference implements ItfVPLMCmdDeleteReference {

	@Override
	public boolean executeCommand(Context iContext, BusinessObject iBO) throws MatrixException  {
		boolean bDeleted = true;
		try{
			// delete all data and return success
			iBO.remove(iContext);
		} catch (Exception e){
			throw new MatrixException(e.getMessage());
		}
		return bDeleted;
	}

}
