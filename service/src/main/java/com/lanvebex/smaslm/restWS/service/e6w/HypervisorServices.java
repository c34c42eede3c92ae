/*
 * Passes a posted hypervisor Datagroup to HypervisorE6WServices.updateHypervisor and returns its
 * result.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.smaslm.matrix.server.HypervisorE6WServices;

import java.util.Map;

import matrix.db.Context;

public class HypervisorServices implements ServiceConstants {
    public Datagroup createHypervisorProcess(Context context, String[] args) throws Exception {

	try {
	    Map programMap = ServiceUtil.unpackArgs(args);
	    Datagroup dGrp = (Datagroup) programMap.get("JPO_OBJECT_MAP");

	    return HypervisorE6WServices.updateHypervisor(context, dGrp);
	} catch (FoundationException e) {
	    // FoundationException is printed before it is rethrown; other exceptions propagate without
	    // printing.
	    e.printStackTrace();
	    throw e;
	}

    }
}
