/*
 * Lists the resource classes that ServiceRecordMapper scans when it is constructed.
 */
package com.lanvebex.smaslm.unification.webservices.infra;

import com.lanvebex.smaslm.unification.webservices.services.SimulationServiceV1;

public class ServiceResourceList {
	public Class<?>[] getServicesRecord() {
        return new Class<?>[] {
        		SimulationServiceV1.class,
        };
    }
}
