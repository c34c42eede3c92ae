/*
 * Reads and edits rules for an activity step through RulesE6WServices. getRules forwards the
 * activity and step ids from widget arguments. updateRules collects the common rule fields from
 * the submitted datagroup into a map and adds the container id or rule id that the update action
 * needs. For create and modify, addParamteresToMap then adds the export or import fields of a
 * download or upload rule. The rule type comes from JPO_ARGS while every other value comes from
 * the datagroup, and the class keeps no state between calls.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.RulesE6WServices;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;

/**
 * supports rule services
 * 
 */
public class RuleServices implements ServiceConstants {

  public MapList getRules(Context context, String[] program) throws Exception {
    Map arguments = ServiceUtil.unpackArgs(program);
    Map paramMap = (Map) arguments.get("JPO_WIDGET_ARGS");
    String activityId = E6WServiceUtil.getValue(paramMap, "activityId");
    String stepId = E6WServiceUtil.getValue(paramMap, "stepId");
    // The ids are repacked under the same keys into the map form that RulesE6WServices.getRules
    // takes.
    Map map = new HashMap();
    map.put("activityId", activityId);
    map.put("stepId", stepId); 
    return RulesE6WServices.getRules(context, map);
  }

  public Datagroup updateRules(Context context, String[] program) throws Exception {
    // Stays null, and is returned as null, when the update action is none of create, modify or
    // delete.
    Datagroup result = null;
    try {
      Map arguments = ServiceUtil.unpackArgs(program);
      Datagroup datagroup = (Datagroup) arguments.get("JPO_OBJECT_MAP");

      // The rule type is read from JPO_ARGS, not from the datagroup. The private getValue takes
      // the first entry when the argument arrives as a String array.
      Map paramMap = (Map) arguments.get("JPO_ARGS");
      String ruleType = getValue(paramMap, "ruleType");
      UpdateActions action = datagroup.getUpdateAction();
      Map map = new HashMap();
      // These common fields go into the map for every action, so delete receives them too,
      // alongside the rule id.
      String activityId = ServiceSave.getUpdatedFieldValue(datagroup, "activityId", true);
      String stepId = ServiceSave.getUpdatedFieldValue(datagroup, "stepId", true);
      String name = ServiceSave.getUpdatedFieldValue(datagroup, "name", true);
      String enabled = ServiceSave.getUpdatedFieldValue(datagroup, "enabled", true);
      String sourceFileName = ServiceSave.getUpdatedFieldValue(datagroup, "sourceFileName", true);
      String ref_id = ServiceSave.getUpdatedFieldValue(datagroup, "referenceId", true);
      String parameterName = ServiceSave.getUpdatedFieldValue(datagroup, "parameterName", true);
      String dataHandler = ServiceSave.getUpdatedFieldValue(datagroup, "dataHandler", true);

      map.put("activityId", activityId);
      map.put("stepId", stepId);
      map.put("ruleType", ruleType);
      map.put("name", name);
      map.put("enabled", enabled);
      map.put("sourceFileName", sourceFileName);
      map.put("referenceId", ref_id);
      map.put("parameterName", parameterName);
      map.put("dataHandler", dataHandler);
      

      // Create needs the container id and modify the rule id, and both also get the type-specific
      // fields. Delete sends only the common fields and the rule id.
      if (UpdateActions.CREATE.equals(action)) {
        String containerId = ServiceSave.getUpdatedFieldValue(datagroup, "containerId", true);
        map.put("containerId", containerId);
        result = RulesE6WServices.createRule(context, addParamteresToMap(datagroup, ruleType, map));
      } else if (UpdateActions.MODIFY.equals(action)) {
        String ruleId = ServiceSave.getUpdatedFieldValue(datagroup, "ruleId", true);
        map.put("ruleId", ruleId);
        result = RulesE6WServices.editRule(context, addParamteresToMap(datagroup, ruleType, map));
      } else if (UpdateActions.DELETE.equals(action)) {
        String ruleId = ServiceSave.getUpdatedFieldValue(datagroup, "ruleId", true);
        map.put("ruleId", ruleId);
        result = RulesE6WServices.deleteRule(context, map);
      }
      return result;
    } catch (FoundationException ex) {
      ex.printStackTrace();
      throw ex;
    }
  }

  /**
   * Adds fields to the given map in place and returns that same map. A "download" rule gets the
   * export settings, an "upload" rule gets the import settings, and any other type returns the map
   * unchanged.
   */
  private static Map<String,String> addParamteresToMap(Datagroup datagroup, String ruleType, Map<String,String> map) {
    if (ruleType.equals("download")) {
      String exportSource = ServiceSave.getUpdatedFieldValue(datagroup,"exportSource", true);
      String sourceDocTitle = ServiceSave.getUpdatedFieldValue(datagroup,"sourceDocTitle", true);
      String exportDocType = ServiceSave.getUpdatedFieldValue(datagroup,"exportDocType", true);
      String contentRel = ServiceSave.getUpdatedFieldValue(datagroup,"contentRel", true);
      String impactRel = ServiceSave.getUpdatedFieldValue(datagroup,"impactRel", true);
      String method = ServiceSave.getUpdatedFieldValue(datagroup,"exportMethod", true);
      String location = ServiceSave.getUpdatedFieldValue(datagroup,"exportPath", true);
      String exportEmptyFolders = ServiceSave.getUpdatedFieldValue(datagroup,"exportEmptyFolders", true);

      map.put("exportSource", exportSource);
      map.put("sourceDocTitle", sourceDocTitle);
      map.put("exportDocType", exportDocType);
      map.put("contentRel", contentRel);
      map.put("impactRel", impactRel);
      map.put("exportMethod", method);
      map.put("exportPath", location);
      map.put("exportEmptyFolders", exportEmptyFolders);
      return map;
    } else if (ruleType.equals("upload")) {
        String selectedCategory = ServiceSave.getUpdatedFieldValue(datagroup,"importCategory", true);

        String titleSpec = ServiceSave.getUpdatedFieldValue(datagroup,"titleSpecification", true);
        String userTitle = ServiceSave.getUpdatedFieldValue(datagroup,"titleUserDefined", true);
        String description = ServiceSave.getUpdatedFieldValue(datagroup,"docDescription", true);
        String attributeGroups = ServiceSave.getUpdatedFieldValue(datagroup,"attributeGroups", true);

        // Upload fields whose datagroup keys end in _C are stored under those same _C keys. This
        // keeps them apart from the download keys contentRel and impactRel in the shared map.
        String docType = ServiceSave.getUpdatedFieldValue(datagroup,"importDocType_C", true);
        String docPolicy = ServiceSave.getUpdatedFieldValue(datagroup,"importDocPolicy_C", true);
        String contentRel = ServiceSave.getUpdatedFieldValue(datagroup,"contentRel_C", true);
        String impactRel = ServiceSave.getUpdatedFieldValue(datagroup,"impactRel_C", true);

        map.put("importCategory", selectedCategory);

        map.put("titleSpecification", titleSpec);
        map.put("titleUserDefined", userTitle);
        map.put("docDescription", description);
        map.put("attributeGroups", attributeGroups);

        map.put("importDocType_C", docType);
        map.put("importDocPolicy_C", docPolicy);
        map.put("contentRel_C", contentRel);
        map.put("impactRel_C", impactRel);
    }

    return map;
  }

  /**
   * A String[] value yields its first element, any other non-null value its toString, and a
   * missing key null. For {"upload","x"} the result is "upload".
   */
  private String getValue(Map<String,Object> map, String key) {
    Object value = map.get(key);
    if (value instanceof String[]) {
      value = ((String[]) value)[0];
    }
    return value != null ? value.toString() : null;
  }

}
