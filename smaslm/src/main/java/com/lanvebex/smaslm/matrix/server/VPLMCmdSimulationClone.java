/*
 * Clones a business object as a VPLM clone-version command, rejecting requests for a new version.
 * When the given name is null, empty or equal to the current name, the value of a "name" attribute
 * is used instead and removed from the list, with a fixed fallback name if none is found. The
 * clone goes into the context's vault, and any attributes still in the list are then set on it.
 */
package com.lanvebex.smaslm.matrix.server;

import com.matrixone.itf.ItfVPLMCloneVersionOptions;
import com.matrixone.itf.ItfVPLMCmdCloneVersion;

import java.io.IOException;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.MatrixException;

public class VPLMCmdSimulationClone implements ItfVPLMCmdCloneVersion {
	@Override
	@SuppressWarnings("deprecation")
	public BusinessObject executeCommand(Context ctx,BusinessObject bo,String newname, String revision, AttributeList attrs,ItfVPLMCloneVersionOptions options) throws MatrixException,IOException {
		
		BusinessObject result = null;

        if (options.isNewVersion())
            throw new MatrixException("invalid option");
        
        for (int i = 0; i < attrs.size(); i++) {
            Attribute attribute = (Attribute)attrs.get(i);
        }

        String name = bo.getName();
        if ((newname == null) || (newname.length() == 0) || name.equals(newname)) {
            // Take the new name from the "name" attribute and drop it from the list
            for (int i = 0; i < attrs.size(); i++) {
                Attribute attribute = (Attribute)attrs.get(i);
                if ("name".equals(attribute.getName())) {
                	newname = attribute.getValue();
                    // Removing the name attribute keeps it from being set as an ordinary attribute
                    // on the clone; the break is needed because remove shifts later indexes.
                    attrs.remove(i);
                    break;
                }
            }
        }
        
        if (newname == null || newname.equals("")) newname = "Process1234";
        result = bo.clone(ctx, newname, revision, ctx.getVault().getName());
        // Attributes are set only when some remain after the name was taken out.
        if (attrs.size() > 0) {
            result.setAttributes(ctx, attrs);
        }

        return result;
	}
}
