/*
 * Registers three JAX-RS resource classes under the /resources/slmv2 application path by
 * overriding the service list that ModelerBase asks for.
 */
package com.lanvebex.smaslm.v2.service;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.smaslm.v2.API.SimulationActivity_Service;
import com.lanvebex.smaslm.v2.API.SimulationConnector_Service;
import com.lanvebex.smaslm.v2.API.Simulation_Service;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/resources/slmv2")
public class SMASLMV2Modeler extends ModelerBase {
    @Override
    public Class<?>[] getServices() {
        // Only the classes returned here are exposed under this path.
        return new Class<?>[] { Simulation_Service.class, SimulationActivity_Service.class,SimulationConnector_Service.class };
    }
}
