/*
 * A JAX-RS application rooted at "/resources/automationservices" that names SMASLMBaseService as
 * its single service class.
 */
package com.lanvebex.smaslm.unification.webservices.infra;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.smaslm.unification.webservices.services.SMASLMBaseService;

import javax.ws.rs.ApplicationPath;

@ApplicationPath("/resources/automationservices")
public class SMASLMV2Modeler extends ModelerBase {

    public Class<?>[] getServices() {
        return new Class<?>[] { SMASLMBaseService.class};
    }
}
