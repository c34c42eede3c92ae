/*
 * Backs the parameter widget. updateParameter and updateParametersMapping send a submitted
 * datagroup to create, modify or delete calls on Parameter6WServices according to its update
 * action. getParameters flattens the parameters of one or more objects into rows of named fields,
 * and getParametersMapping forwards a simulation id and mode for a mapping lookup. Each method
 * begins by unpacking the packed argument array, reading JPO_OBJECT_MAP for updates and
 * JPO_WIDGET_ARGS for queries, and the class holds no state between calls.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.common.util.ParameterAdapter;
import com.lanvebex.smaslm.common.util.ParameterDataAdapter;
import com.lanvebex.smaslm.matrix.server.Parameter6WServices;
import com.lanvebex.smaslm.matrix.server.ParameterUtil;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathExpressionException;

import matrix.db.Context;

import org.xml.sax.SAXException;

/**
 * support parameter services
 * 
 */
public class ParameterService implements ServiceConstants {

	public Datagroup updateParameter(Context context,
			String[] paramArrayOfString) throws Exception {
		try {
			final Map programMap = ServiceUtil.unpackArgs(paramArrayOfString);
			Datagroup retGroup = new Datagroup();

			Datagroup datagroup = (Datagroup) programMap.get("JPO_OBJECT_MAP");
			UpdateActions action = datagroup.getUpdateAction();

			// The three checks are independent, but at most one action can match. An action other
			// than create, modify or delete leaves retGroup as the empty datagroup made above.
			if (UpdateActions.CREATE.equals(action)) {
				retGroup = Parameter6WServices.create(context, datagroup);
			}
			if (UpdateActions.MODIFY.equals(action)) {
				retGroup = Parameter6WServices.modify(context, datagroup);
			}
			if (UpdateActions.DELETE.equals(action)) {
				retGroup = Parameter6WServices.delete(context, datagroup);
			}
			return retGroup;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new FoundationUserException(ex);
		}
	}

	public List<MapList> getParameters(Context context,
			String[] paramArrayOfString) throws Exception {
		final Map programMap = ServiceUtil.unpackArgs(paramArrayOfString);
		DebugUtil.dumpObject("programMap", programMap);
		final Map paramMap = (Map) programMap.get("JPO_WIDGET_ARGS");
		// One MapList gathers the rows of every requested object and is returned as the only
		// element of the list. For objectId "id1,id2" the caller gets a single list holding the
		// parameters of both objects, in that order.
		MapList mapList = new MapList(); 
		
		List<MapList> list = new ArrayList<MapList>();
		final String[] objectIds = E6WServiceUtil.getValue(paramMap, "objectId").split(",");
		for (String objectId : objectIds) {
			DomainObject domainObject = new DomainObject();
			// The domain object is used only to read the owner's cestamp, which is fetched again
			// for each parameter row.
			domainObject.setId(objectId);
			final ParameterDataAdapter parametersData = ParameterUtil.getParameterData(context, objectId);
			// Comparing with Boolean.TRUE skips objects whose parameter-list flag is false or
			// null.
			if (Boolean.TRUE.equals(parametersData.hasParameterList())) {
				for (ParameterAdapter ipara : parametersData.getParameters()) {	
					Map rpara = new HashMap();
					rpara.put("name", ipara.getName());
					rpara.put("mode", ipara.getMode());
					rpara.put("subtype", ipara.getSubType());
					rpara.put("valuetype", ipara.getValuetype());
					rpara.put("Description", ipara.getDescription());
					rpara.put("Expression", ipara.getExpression());					 
					// Array parameters carry their value list, dimension and sizable flag, and a
					// missing flag is reported as "true". Any other value type carries only its
					// single value.
					if("array".equals(ipara.getValuetype())){
						rpara.put("Value", ipara.getArrayValueList("GET"));
						rpara.put("arraydim", ipara.getArrayDim());
						String sizable = ipara.getArraySizable();
						if(sizable==null) sizable = "true";
						rpara.put("sizable", sizable);
					}else{
						rpara.put("Value", ipara.getValue());
					}	
					rpara.put("id", ipara.getId());
					rpara.put("mode", ipara.getMode());
					rpara.put("Limit", Parameter6WServices.getChoices(ipara));
					rpara.put("AppDataIndex", Parameter6WServices.getAppDataIndexes(ipara));
					rpara.put("AppDataKey", Parameter6WServices.getAppDataKeys(ipara));
					rpara.put("AppDataValue", Parameter6WServices.getAppDataValues(ipara));
					// A parameter with no type is reported as "string".
					String type = ipara.getType(); 
					if(type==null) type="string";
					rpara.put("type", type);
					rpara.put("cestamp", domainObject.getInfo(context, "cestamp"));

					mapList.add(rpara);					
					
				}				
			}
		}
		list.add(mapList);
		return list;
	}		
	
	public MapList getParametersMapping(Context context,
			String[] paramArrayOfString) throws Exception {
		final Map programMap = ServiceUtil.unpackArgs(paramArrayOfString);
		final Map paramMap = (Map) programMap.get("JPO_WIDGET_ARGS");
		String simulationId = E6WServiceUtil.getValue(paramMap, "simulationId"); 
		String mode = E6WServiceUtil.getValue(paramMap, "mode"); 
		// The two widget values are repacked under the same keys into the plain map that
		// Parameter6WServices.getParameterMapping takes.
		Map map = new HashMap();
		map.put("simulationId", simulationId);
		map.put("mode", mode);		
		
		return Parameter6WServices.getParameterMapping(context, map);
	}
	
	/**
	 * Exceptions from each mapping action are logged and rethrown as FoundationUserException, so a
	 * failed create, modify or delete reports an error; FoundationException from unpacking or
	 * reading the action is rethrown.
	 */
	public Datagroup updateParametersMapping(Context context,
			String[] paramArrayOfString) throws FoundationException {
		try {
			final Map programMap = ServiceUtil.unpackArgs(paramArrayOfString);
			Datagroup retGroup = new Datagroup();

			Datagroup datagroup = (Datagroup) programMap.get("JPO_OBJECT_MAP");
			UpdateActions action = datagroup.getUpdateAction();

			// Each action's failure is wrapped separately. The checked XML and IO exceptions
			// listed for create are handled the same way as the final catch-all.
			if (UpdateActions.CREATE.equals(action)) {
				try {
					retGroup = Parameter6WServices.addMapping(context, datagroup);
				} catch (IOException e) {
					e.printStackTrace();
					throw new FoundationUserException(e);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					throw new FoundationUserException(e);
				} catch (SAXException e) {
					e.printStackTrace();
					throw new FoundationUserException(e);
				} catch (XPathExpressionException e) {
					e.printStackTrace();
					throw new FoundationUserException(e);
				} catch (Exception e) {					
					e.printStackTrace();
					throw new FoundationUserException(e);
				}
			}
			if (UpdateActions.MODIFY.equals(action)) {
				try {
					retGroup = Parameter6WServices.modifyMapping(context, datagroup);
				} catch (Exception e) {
					e.printStackTrace();
					throw new FoundationUserException(e);
				}
			}
			if (UpdateActions.DELETE.equals(action)) {
				try {
					retGroup = Parameter6WServices.deleteMapping(context, datagroup);
				} catch (Exception e) {
					e.printStackTrace();
					throw new FoundationUserException(e);
				}
			}
			// If the action matched none of the three, the empty datagroup created above is
			// returned.
			return retGroup;
		} catch (FoundationException ex) {
			ex.printStackTrace();
			throw ex;
		}
	}		
	
}
