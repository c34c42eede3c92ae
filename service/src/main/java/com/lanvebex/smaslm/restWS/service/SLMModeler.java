/*
 * Declares the JAX-RS application whose base path is /resources/slmservices and lists the resource
 * classes it exposes. getServices overrides ModelerBase and returns a fixed array of 27 classes:
 * SLMExeServices from this package and 26 entity classes from the impl package. Under the JAX-RS
 * rules for @ApplicationPath, each resource path, such as SLMExeServices's /jobinfo, is resolved
 * beneath that base.
 */
package com.lanvebex.smaslm.restWS.service;

import com.lanvebex.platform.restServices.ModelerBase;
import com.lanvebex.smaslm.restWS.service.impl.ActivityEntity;
import com.lanvebex.smaslm.restWS.service.impl.AnalyticsCaseEntity;
import com.lanvebex.smaslm.restWS.service.impl.AttributeGroupsEntity;
import com.lanvebex.smaslm.restWS.service.impl.BusinessObjectEntity;
import com.lanvebex.smaslm.restWS.service.impl.COSEntity;
import com.lanvebex.smaslm.restWS.service.impl.CSRFEntity;
import com.lanvebex.smaslm.restWS.service.impl.ConnectorEntity;
import com.lanvebex.smaslm.restWS.service.impl.DocumentEntity;
import com.lanvebex.smaslm.restWS.service.impl.FcsEntity;
import com.lanvebex.smaslm.restWS.service.impl.FolderEntity;
import com.lanvebex.smaslm.restWS.service.impl.ImageEntity;
import com.lanvebex.smaslm.restWS.service.impl.InitialisationEntity;
import com.lanvebex.smaslm.restWS.service.impl.IsightEntity;
import com.lanvebex.smaslm.restWS.service.impl.LicenseEntity;
import com.lanvebex.smaslm.restWS.service.impl.ParameterEntity;
import com.lanvebex.smaslm.restWS.service.impl.ParameterEntity2;
import com.lanvebex.smaslm.restWS.service.impl.ProcessAppEntity;
import com.lanvebex.smaslm.restWS.service.impl.SimulationAttributeGroupEntity;
import com.lanvebex.smaslm.restWS.service.impl.SimulationAttributesEntity;
import com.lanvebex.smaslm.restWS.service.impl.SimulationEntity;
import com.lanvebex.smaslm.restWS.service.impl.SimulationJobEntity;
import com.lanvebex.smaslm.restWS.service.impl.StationEntity;
import com.lanvebex.smaslm.restWS.service.impl.TemplateEntity;
import com.lanvebex.smaslm.restWS.service.impl.TemplateViewEntity;
import com.lanvebex.smaslm.restWS.service.impl.TestEntity;
import com.lanvebex.smaslm.restWS.service.impl.TraceEntity;

import javax.ws.rs.ApplicationPath;

/**
 * Changing this value moves every listed endpoint. For example,
 * /jobinfo/job/{AppJobID}/{AppName}/exml sits under /resources/slmservices.
 */
@ApplicationPath("/resources/slmservices")
public class SLMModeler extends ModelerBase {

	/**
	 * Builds a new array on each call, listing every class once, with ParameterEntity and
	 * ParameterEntity2 as two separate entries. A resource class that is not added here is not
	 * returned to ModelerBase.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<?>[] getServices() {
		return new Class[] { SLMExeServices.class, IsightEntity.class, AnalyticsCaseEntity.class,ParameterEntity.class,SimulationAttributeGroupEntity.class,AttributeGroupsEntity.class,ActivityEntity.class,FcsEntity.class,BusinessObjectEntity.class,ImageEntity.class,StationEntity.class,SimulationEntity.class,COSEntity.class,SimulationJobEntity.class,SimulationAttributesEntity.class,ConnectorEntity.class,TemplateEntity.class,LicenseEntity.class,FolderEntity.class,DocumentEntity.class,TemplateViewEntity.class,InitialisationEntity.class, CSRFEntity.class,TestEntity.class,TraceEntity.class,ProcessAppEntity.class,ParameterEntity2.class};
	}
}
