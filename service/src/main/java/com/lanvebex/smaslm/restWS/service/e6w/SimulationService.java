/*
 * Serves the widget data layer for simulation processes and their activities. The read methods
 * unpack the JPO arguments, walk the JPO_WIDGET_DATA list of maps (each carrying an "id"), add
 * computed values to each map and return that same list. The write methods updateSimulation and
 * updateActivity take the Datagroup from JPO_OBJECT_MAP and branch on its update action: create,
 * modify or delete. Before writing, they compare a cestamp sent by the client with the stored one
 * to reject stale edits, and they return the datagroup with a refreshed cestamp or internalId.
 * Sequence flows arrive as encoded JSON whose "Outerflow" array is split into inner and outer
 * lists before CMMFlowItemUtil saves them. No fields are kept, so every call depends only on its
 * arguments and the database context.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceBase;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;
import com.lanvebex.enovia.e6w.foundation.jaxb.Service;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.common.util.DebugUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.common.json.JSONArray;
import com.lanvebex.smaslm.matrix.common.json.JSONObject;
import com.lanvebex.smaslm.matrix.server.CMMFlowItemUtil;
import com.lanvebex.smaslm.matrix.server.ParameterUtil;
import com.lanvebex.smaslm.matrix.server.SIMULATIONS;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.lanvebex.smaslm.matrix.server.SimulationActivity;
import com.lanvebex.smaslm.matrix.server.SimulationServices;
import com.lanvebex.smaslm.matrix.server.SimulationWUtil;
import com.lanvebex.smaslm.matrix.server.SlmUtil;
import com.lanvebex.smaslm.matrix.server.XmlTableUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.DomainRelationship;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.RelationshipType;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * DataService for Simulation Processes
 * 
 */
public class SimulationService implements ServiceConstants
{

    /**
     * generic field JPO for data retrieval
     * 
     * @param context
     * @param fields
     * @return
     * @throws Exception
     */
    public Object fieldJPO(Context context, String[] fields)
        throws Exception
    {
        // The packed argument array is turned back into the program map that the widget framework
        // built. Everything else in the method is read from this map.
        Map<String, Object> programMap = (Map<String, Object>) JPO.unpackArgs(fields);

        List objects;

        DebugUtil.dumpObject("programMap", programMap);

        // The widget argument map must be present, because the next line dereferences it without a
        // null check.
        Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
        // get the field ID for further processing
        Object fieldId = paramMap.get("keys");
        // Prints the runtime class of the "keys" argument and, when it is a String array, its
        // length to standard output. Neither value affects what the method returns.
        if (fieldId != null)
        {
            System.out.println(fieldId.getClass().getName());
        }
        if (fieldId instanceof String[])
        {
            String[] fieldKeys = (String[]) fieldId;
            System.out.println(fieldKeys.length);
        }

        // The widget data list is returned exactly as it was passed in, so this field JPO adds no
        // values of its own.
        objects = (List) programMap.get("JPO_WIDGET_DATA");

        return objects;
    }

    /**
     * find the parameters for the given object
     * 
     * @param context
     * @param fields
     * @return
     * @throws Exception
     */
    public List<MapList> getParameters(Context context, String[] fields)
        throws Exception
    {
        // Returns one XML table per object id, read from the attribute and tag named in the JPO
        // arguments.
        Map<String, Object> programMap = (Map<String, Object>) JPO.unpackArgs(fields);

        DebugUtil.dumpObject("programMap", programMap);

        Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
        Map<String, Object> jpoArgs = (Map<String, Object>) programMap.get("JPO_ARGS");

        // getValue accepts either a plain value or a String array, and for an array it keeps only
        // the first element.
        String xmltableAttribute = getValue(jpoArgs, "xmlAttribute");
        String xmlTableTag = getValue(jpoArgs, "xmlTableTag");

        // The objectId argument is required, since splitting a null would throw here.
        String ids = getValue(paramMap, "objectId");

        // A comma-separated request such as "a,b" yields two ids, and so two tables in the same
        // order.
        String[] objectIds = ids.split(",");

        List<MapList> tableList = new ArrayList<MapList>();
        for (String objectId : objectIds)
        {
            // Each table is read separately per object and added to the result in input order. The
            // result list therefore lines up index for index with the ids.
            MapList table = XmlTableUtil.getTable(context, objectId, xmltableAttribute, xmlTableTag, "true");

            DebugUtil.dumpObject(objectId, table);
            tableList.add(table);
        }
        return tableList;
    }

    /**
     * Builds the fixed option list for a range selector: five maps, each holding a stored "value"
     * and a shown "display" text.
     */
    public MapList getRange(Context context, String[] fields)
        throws Exception
    {
        MapList ranges = new MapList(1);

        // The two arrays are parallel and must stay the same length, because index i of the first
        // pairs with index i of the second. For example, "both" is shown as "Input/Output". Adding
        // a value without its label would overrun the second array.
        String[] rangeValue = { "all", "input", "output", "both", "none" };
        String[] rangeValue1 = { "All2", "Input", "Output", "Input/Output", "None" };
        for (int i = 0; i < rangeValue.length; i++)
        {
            Map<String, String> range = new HashMap<String, String>(2);
            range.put("value", rangeValue[i]);
            range.put("display", rangeValue1[i]);
            ranges.add(range);
        }

        return ranges;
    }

    /**
     * create the Process object
     * 
     * @param context
     * @param args
     * @return
     * @throws Exception
     */
    public Datagroup createProcess(Context context, String[] args)
        throws Exception
    {
        try
        {
            // The program map comes from ServiceUtil here rather than JPO directly, and
            // JPO_OBJECT_MAP holds the datagroup being saved.
            Map<String, Object> programMap = ServiceUtil.unpackArgs(args);

            Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");

            Datagroup objectMap = (Datagroup) programMap.get("JPO_OBJECT_MAP");

            UpdateActions action = objectMap.getUpdateAction();

            String id = objectMap.getObjectId();

            // For create and modify it reads the due date, description, duration, title and, on
            // modify, the state field. It makes no database call with them, so the incoming
            // datagroup is returned as is.
            if (UpdateActions.CREATE.equals(action) || UpdateActions.MODIFY.equals(action))
            {
                Map<String, String> dataRecord = new HashMap<String, String>(2);

                String dueDate = ServiceSave.getUpdatedFieldValue(objectMap, "dueDate", true);

                if (dueDate != null && "".equals(dueDate))
                {
                }

                String strDescription = ServiceSave.getUpdatedFieldValue(objectMap, "description", true);
                String duration = ServiceSave.getUpdatedFieldValue(objectMap, "duration", true);

                if (UpdateActions.CREATE.equals(action))
                {
                    // this is only valid for create
                    String strName = ServiceSave.getUpdatedFieldValue(objectMap, "title", true);
                }
                if (UpdateActions.MODIFY.equals(action))
                {
                    // this is only valid for update
                    String strName = ServiceSave.getUpdatedFieldValue(objectMap, "title", true);

                    String dropState = ServiceSave.getUpdatedFieldValue(objectMap, "state", false);

                    if (dropState != null)
                    {
                    }
                }

                String name = ServiceBase.getArgStr(paramMap, "arg_widget_name");

            }

            if (UpdateActions.DELETE.equals(action))
            {
            }
            // The same datagroup instance is returned for every action, including delete.
            return objectMap;
        }
        catch (FoundationException ex)
        {
            // Only FoundationException is caught, printed and rethrown unchanged. Any other
            // exception propagates without being printed.
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * save the outer and inner sequence flows given as encoded JSON
     * 
     * @param context
     * @param simulationPid
     * @param sequenceFlows
     * @return
     * @throws Exception
     */
    private static boolean updateSeqFlows(Context context, String simulationPid, String sequenceFlows)
        throws Exception
    {
        // A null or empty payload returns false at once, without decoding or touching the
        // database.
        if (sequenceFlows != null && sequenceFlows.length() > 0)
        {
            // The payload arrives encoded and must be decoded into JSON text before parsing. Its
            // top-level object must contain an "Outerflow" array, and that array carries both
            // inner and outer flows.
            String json = ServiceUtil.decode(sequenceFlows);

            JSONArray updatedFlows = new JSONObject(json).getJSONArray("Outerflow");

            List arrayOfSequenceFlows = new ArrayList();
            List arrayOfInnerSequenceFlows = new ArrayList();

            for (int i = 0; i < updatedFlows.length(); i++)
            {
                JSONObject flow = (JSONObject) updatedFlows.get(i);
                // Inner and outer flows are told apart by whether the firstChildID lookup
                // succeeds. When getString fails, the catch branch treats the entry as an outer
                // flow. For example, {"firstChildID":"A"} goes to the inner list, while
                // {"executionMode":"sequential","fromFlowItemID":"X","toFlowItemID":"Y"} goes to
                // the outer list.
                try
                {
                    String firstId = flow.getString("firstChildID");
                    Map<String, String> x = new HashMap<String, String>();
                    x.put("firstChildID", firstId);
                    arrayOfInnerSequenceFlows.add(x);
                } catch (Exception exception)
                {
                    // not an inner flow: treat it as an outer sequence flow
                    String executionMode = flow.getString("executionMode");
                    Map<String, String> x = new HashMap<String, String>();
                    x.put("executionMode", executionMode);
                    x.put("fromFlowItemID", flow.getString("fromFlowItemID"));
                    try
                    {
                        // toFlowItemID is optional. If its lookup fails, the flow is still saved,
                        // just without that key.
                        x.put("toFlowItemID", flow.getString("toFlowItemID"));
                    } catch (Exception ex)
                    {
                    }
                    arrayOfSequenceFlows.add(x);
                }
            }
            // Both lists are saved in one call against the simulation, with "activity" as the item
            // kind, and the call's boolean result is returned to the caller.
            return CMMFlowItemUtil.saveSequenceFlows(context, simulationPid, arrayOfSequenceFlows, arrayOfInnerSequenceFlows, "activity", null);
        }
        return false;
    }

    /**
     * round trip Simulation create/update/destroy
     * 
     * @param context
     * @param args
     * @return
     * @throws Exception
     */
    public static Datagroup updateSimulation(Context context, String[] args)
        throws Exception
    {
        try
        {
            // Every step below runs inside a catch-all that prints the error and rethrows it
            // wrapped in FoundationUserException, validation errors included.
            Map<String, Object> programMap = ServiceUtil.unpackArgs(args);

            Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");

            Datagroup objectMap = (Datagroup) programMap.get("JPO_OBJECT_MAP");

            // For create and modify this id is the simulation being edited; for delete it is the
            // object to remove.
            String parentPid = objectMap.getObjectId();

            UpdateActions action = objectMap.getUpdateAction();

            if (UpdateActions.CREATE.equals(action))
            {
                Map<String, String> dataRecord = new HashMap<String, String>(2);

                String title = ServiceSave.getUpdatedFieldValue(objectMap, "title", true);

                // An empty or null title rejects the create before any object exists.
                if (title == null || (title.length() == 0))
                {
                    Exception ex = new Exception("Title can not be empty or null");
                    ex.printStackTrace();
                    throw ex;
                }

                // reject titles containing bad characters
                boolean nameBadChars = SimulationUtil.checkForNameBadChars(context, title);				
                // The null test repeats the check above. The trim test also rejects a title made
                // only of spaces, and titles containing characters refused by checkForNameBadChars
                // are rejected too.
                if ((null == title) || (title.trim().length() == 0) || nameBadChars)
                {
                	String stringResFileId = "smaSimulationCentral.Simulation.NameBadChars";        	            
            		// The error text is the localized message for the session language plus the
            		// configured list of forbidden characters, joined by " : ".
            		String errMessage = SimulationUtil.getI18NString(context,stringResFileId, context.getSession().getLanguage());        		
            		errMessage = errMessage + " : " + SimulationUtil.getProperty(context, "emxFramework.Javascript.NameBadChars");
            		throw new IllegalArgumentException(errMessage);
            	}
                
                String description = ServiceSave.getUpdatedFieldValue(objectMap, "description", true);
                String revision = ServiceSave.getUpdatedFieldValue(objectMap, "revision", true);
                String policyName = ServiceSave.getUpdatedFieldValue(objectMap, "policy", true);
                String simulationUsage = ServiceSave.getUpdatedFieldValue(objectMap, "Simulation Kind", true);

                // A blank or missing revision defaults to "-".
                if (revision != null && revision.length() > 0)
                {
                } else
                {
                    revision = "-";
                }
                // The type always comes from the schema. The policy does too, unless the client
                // named one.
                String type = SimulationUtil.getSchemaProperty(context, "type_Simulation");
                if (policyName == null || policyName.length() <= 0)
                    policyName = SimulationUtil.getSchemaProperty(context, "policy_Simulation");

                String attrSimKind = SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind");

                Simulation simulation = new Simulation();
                // The object name is produced by getUniqueName from the title, and the title
                // itself is stored separately in the Title attribute on the next line.
                simulation.createObject(context, type, simulation.getUniqueName(title), revision, policyName, null);

                simulation.setAttributeValue(context, SimulationConstants.ATTRIBUTE_TITLE, title);

                // The MQL dump of the range of the "Simulation Kind" attribute is used to check
                // the requested kind.
                String range = MqlUtil.mqlCommand(context, "print attribute $1 select $2 dump", new String[] { "Simulation Kind", "range" });
                // The check is a substring test on the dumped text, so a kind passes whenever its
                // text occurs anywhere in that output. A null kind skips setting the attribute.
                if ((simulationUsage != null) && (range.contains(simulationUsage)))
                {
                    simulation.setAttributeValue(context, attrSimKind, simulationUsage);

                    // A kind equal, ignoring case, to the localized ad hoc label gets only the
                    // companion category. Any other accepted kind gets the standard initial
                    // categories.
                    if (simulationUsage.equalsIgnoreCase(SimulationUtil.getI18NString(context, "smaSimulationCentral.Range.SimulationUsage.adhoc")))
                    {
                        simulation.addInitialCategoryForCompanion(context);
                    }
                    else
                    {
                        simulation.addInitialCategories(context);
                    }
                } else
                {
                    // When the kind is absent or not in the range, the attribute stays unset and
                    // the standard categories are added.
                    simulation.addInitialCategories(context);
                }

                if (description != null && description.length() > 0)
                {
                    simulation.setDescription(context, description);
                }
                // The definition attribute is filled from the SimulationProcess.xml descriptor on
                // the classpath. The id this returns is sent back to the client as internalId.
                String simDefId = simulation.setDefinitionAttribute(context, SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationProcess.xml"));
                simulation.setParametersAttribute(context);

                // The response datagroup is rebuilt through the SMA_Process widget for the new
                // object, replacing the incoming one. If that lookup yields no group,
                // getSimulationData returns null and the next line throws.
                objectMap = getSimulationData(context, "SMA_Process", simulation.getId(context));
                DataelementMap dataElements = objectMap.getDataelements();

                Dataelement element = new Dataelement();
                FieldValue value = new FieldValue();
                value.setValue(simDefId);
                element.getValue().add(value);

                // The internalId element is added after the reload, so it is not overwritten by
                // what the widget returns.
                dataElements.put("internalId", element);

            }

            if (UpdateActions.MODIFY.equals(action))
            {
                String title = ServiceSave.getUpdatedFieldValue(objectMap, "title", true);
                String cestamp = ServiceSave.getUpdatedFieldValue(objectMap, "cestamp", true);
                String description = ServiceSave.getUpdatedFieldValue(objectMap, "description", true);
                String childId = ServiceSave.getUpdatedFieldValue(objectMap, "childId", true);
                String connectionAction = ServiceSave.getUpdatedFieldValue(objectMap, "connectionAction", true);

                Simulation simulation = new Simulation(parentPid);

                // compare pid-cestamp with the input values to ensure it is using the latest workflow
                if ((cestamp != null) && (cestamp.length() > 0))
                {
                    String dbCestamp = simulation.getInfo(context, "cestamp");
                    if (!dbCestamp.equalsIgnoreCase(cestamp))
                    {
                        Exception ex = new Exception("cestamp is outdated, simulation process cannot be updated");
                        ex.printStackTrace();
                        throw ex;
                    }
                }

                // A null description leaves the stored value untouched, while an empty string is
                // still written and clears it. The title below follows the same rule.
                if (description != null)
                {
                    simulation.setDescription(context, description);
                }

                if (title != null)
                {
                    simulation.setAttributeValue(context, SimulationConstants.ATTRIBUTE_TITLE, title);

                }

                // Flows are split the same way as in updateSeqFlows, but conditional flows here
                // also keep their Expression.
                String sequenceFlows = ServiceSave.getUpdatedFieldValue(objectMap, "sequenceFlows", true);

                if ((sequenceFlows != null) && (sequenceFlows.length() > 0))
                {
                    String json = ServiceUtil.decode(sequenceFlows);

                    JSONObject obj = new JSONObject(json);
                    JSONArray updatedFlows = obj.getJSONArray("Outerflow");

                    List arrayOfSequenceFlows = new ArrayList();
                    List arrayOfInnerSequenceFlows = new ArrayList();

                    for (int i = 0; i < updatedFlows.length(); i++)
                    {
                        JSONObject flow = (JSONObject) updatedFlows.get(i);
                        try
                        {
                            String string_firstId = flow.getString("firstChildID");
                            Map<String, String> x = new HashMap<String, String>();
                            x.put("firstChildID", flow.getString("firstChildID"));
                            arrayOfInnerSequenceFlows.add(x);
                        } catch (Exception exception)
                        {
                            String executionMode = flow.getString("executionMode");
                            Map<String, String> x = new HashMap<String, String>();
                            x.put("executionMode", executionMode);

                            // Only flows whose mode is "conditional" (any case) and that have an
                            // Expression key keep it. For example, mode "Conditional" with
                            // Expression "x>1" keeps it, while a sequential flow drops any
                            // Expression it carries.
                            if (executionMode.equalsIgnoreCase("conditional") && flow.contains("Expression"))
                                x.put("Expression", flow.getString("Expression"));
                            x.put("fromFlowItemID", flow.getString("fromFlowItemID"));
                            try
                            {
                                x.put("toFlowItemID", flow.getString("toFlowItemID"));
                            } catch (Exception ex)
                            {
                            }
                            arrayOfSequenceFlows.add(x);
                        }
                    }
                    // The save result is ignored, and a parse failure inside propagates into the
                    // catch-all.
                    CMMFlowItemUtil.saveSequenceFlows(context, parentPid, arrayOfSequenceFlows, arrayOfInnerSequenceFlows, "activity", null);

                }

                // A disconnect needs both a non-empty childId and connectionAction "disconnect",
                // in any case.
                if (childId != null && !childId.isEmpty() && "disconnect".equalsIgnoreCase(connectionAction))
                {
                	// When the edited object is not of the Simulation type, the child is moved up
                	// one level: it is disconnected here and connected to the enclosing
                	// simulation.
                	if(!simulation.isKindOf(context,SimulationConstants.TYPE_SIMULATION))
                	{
                	// Disconnect the child activity and connect it to the parent simulation instead
                		
                    StringList relSelects = new StringList();
                    // The relationship id is selected as "id[connection]", and that same string is
                    // the key used to read it from each result map.
                    relSelects.add("id[connection]");
                    String strRel = relSelects.get(0);

                    String relId = null;

                    StringList childSelects = new StringList();
                    childSelects.add("physicalid");

                    // The related objects are expanded one level, in the from direction only,
                    // along the Simulation Activity relationship to activity-type objects. Each
                    // result carries the child's physicalid and the connecting relationship id.
                    MapList relatedActivities = simulation.getRelatedObjects(context, // context
                            SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY, // relationship pattern
                            SimulationConstants.TYPE_SIMULATION_ACTIVITY, // object pattern
                            false, // to direction
                            true, // from direction
                            1, // recursion level
                            childSelects, // object selects
                            relSelects, // relationship selects
                            null, null, 0, null, null, null);

                    MapList matchingActivities = new MapList();
                    // The children are filtered by comparing childId with physicalid, so the
                    // client must send physical ids.
                    for (Object related : relatedActivities)
                    {
                        Map relatedMap = (Map) related;
                        if (childId.equals(relatedMap.get("physicalid")))
                        {
                            matchingActivities.add(relatedMap);
                        }
                    }

                    // The first match is used. If no child matches, get(0) throws and the whole
                    // update fails through the catch-all.
                    Map parent = (Map) matchingActivities.get(0);

                    relId = (String) parent.get(strRel);

                    DomainRelationship.disconnect(context, relId);
                    
                    // The enclosing simulation is found from the edited object's id, and the child
                    // is then connected to it with a new relationship.
                    String studyID = SlmUtil.getParentSimulationIdFromActivity(context, parentPid);

                    DomainObject study = new DomainObject(studyID);

                    study.addRelatedObject(context, new RelationshipType(SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY), false, childId);
                }
                
                // remove the parameter mappings of the child activity
                	
                else {
                	
                	// When the edited object is a Simulation, no relationship changes. Only the
                	// parameter mappings that point at the child's internal id are removed.
                	ParameterUtil.removeMappingsForGivenParameters(context, parentPid,new SimulationActivity(childId).getInternalId(context),null);
                	}
                }

                // A connect also requires a non-empty childId and connectionAction "connect".
                if (childId != null && !childId.isEmpty() && "connect".equalsIgnoreCase(connectionAction))
                {
                    DomainObject activity = new DomainObject(childId);
                    StringList relSelects = new StringList();
                    relSelects.add("id[connection]");
                    StringList objSelects = new StringList();
                    objSelects.add("physicalid");
                    // The child's current owner is found by following the Simulation Activity
                    // relationship one level to a Simulations-type object, and the first result is
                    // taken. A child with no such owner makes get(0) throw.
                    Map<String, String> physicalIdmap = (Map) activity.getRelatedObjects(context, // context
                    SimulationConstants.RELATIONSHIP_SIMULATION_ACTIVITY, // relationship pattern
                    SimulationConstants.TYPE_SIMULATIONS, // object pattern
                    objSelects, relSelects, // object and relationship selects
                    true, false, (short) 1, // recursion level
                    null, // object where clause
                    null, 0).get(0);
                    // If the owner already is this simulation, nothing changes. Otherwise the
                    // existing relationship's from side is re-pointed to this simulation, so the
                    // child moves without a second relationship being created.
                    if (!physicalIdmap.get("physicalid").equals(parentPid))
                    {
                        DomainRelationship.setFromObject(context, physicalIdmap.get("id[connection]"), simulation);

                    }

                }

                // return the current cestamp of the simulation object
                {

                    // The cestamp is read again after every write above and sent back, so the
                    // client can pass it on its next modify and pass the stale-edit check.
                    DataelementMap dataElements = objectMap.getDataelements();
                    Dataelement newElementCestamp = new Dataelement();
                    FieldValue newValueCestamp = new FieldValue();
                    String dbCestamp = simulation.getInfo(context, "cestamp");
                    newValueCestamp.setValue(dbCestamp);
                    newElementCestamp.getValue().add(newValueCestamp);
                    dataElements.put("cestamp", newElementCestamp);

                }

                String dropState = ServiceSave.getUpdatedFieldValue(objectMap, "state", false);

                if (dropState != null)
                {
                }

            }

            String name = ServiceBase.getArgStr(paramMap, "arg_widget_name");

            if (UpdateActions.DELETE.equals(action))
            {
                // Delete removes only the object with the datagroup's id, and the datagroup is
                // returned unchanged.
                String id = objectMap.getObjectId();
                DomainObject domObj = new DomainObject(id);
                domObj.delete(context);
            }

            return objectMap;
        }
        catch (Exception e)
        {
            // Every failure, including the title, bad-character and cestamp checks, reaches the
            // caller as a FoundationUserException wrapping the original.
            e.printStackTrace();
            throw new FoundationUserException(e);
        }
    }

    /**
     * extract the data of a Simulation for a given dataGroup
     * 
     * @param context
     * @param dataGroup
     * @param id
     * @return
     * @throws FoundationException
     */
    protected static Datagroup getSimulationData(Context context, String dataGroup, String id)
        throws FoundationException
    {
        // The id is passed under "objectId" to the widget framework, which builds the named data
        // group for that object.
        Map<String, String> objectMap = new HashMap<String, String>(2);

        objectMap.put("objectId", id);

        Service service = (Service) ServiceBase.getWidgetData(context, dataGroup, objectMap);

        // extract the objectMap for the data group of this process
        return (service.getDatarecords().getDatagroups().size() > 0) ? (Datagroup) service.getDatarecords().getDatagroups().get(0) : null;
    }

    /**
     * update a Simulation Activity (create + delete)
     * 
     * @param context
     * @param args
     * @return
     * @throws Exception
     */
    public Datagroup updateActivity(Context context, String[] args)
        throws Exception
    {
        try
        {
            // The same unpack pattern as updateSimulation is used. Here the datagroup's object id
            // is the activity being edited, or for create, the object the request was raised on.
            Map<String, Object> programMap = ServiceUtil.unpackArgs(args);

            Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
            Datagroup objectMap = (Datagroup) programMap.get("JPO_OBJECT_MAP");

            String parentPid = objectMap.getObjectId();

            UpdateActions action = objectMap.getUpdateAction();

            String id = objectMap.getObjectId();

            if (UpdateActions.CREATE.equals(action))
            {
                Map<String, String> dataRecord = new HashMap<String, String>(2);

                String title = ServiceSave.getUpdatedFieldValue(objectMap, "title", true);
                // For create, the owning simulation comes from the parentId field, not from the
                // datagroup's object id, and it is required.
                String simulationPid = ServiceSave.getUpdatedFieldValue(objectMap, "parentId", true);
                String description = ServiceSave.getUpdatedFieldValue(objectMap, "description", true);
                String revision = ServiceSave.getUpdatedFieldValue(objectMap, "revision", true);
                String policyName = ServiceSave.getUpdatedFieldValue(objectMap, "policy", true);
                String internalId = ServiceSave.getUpdatedFieldValue(objectMap, "internalId", true);
                String cestamp = ServiceSave.getUpdatedFieldValue(objectMap, "parentCEStamp", true);
                String sequenceFlows = ServiceSave.getUpdatedFieldValue(objectMap, "sequenceFlows", true);

                if (simulationPid == null || (simulationPid.length() == 0))
                {
                    Exception ex = new Exception("Parent Id can not be empty or null");
                    ex.printStackTrace();
                    throw ex;
                }
                Simulation simulation = new Simulation(simulationPid);

                // compare pid-cestamp with the input values to ensure it is using the latest workflow
                if ((cestamp != null) && (cestamp.length() > 0))
                {
                    String dbCestamp = simulation.getInfo(context, "cestamp");
                    if (!dbCestamp.equalsIgnoreCase(cestamp))
                    {
                        Exception ex = new Exception("cestamp is outdated, simulation process cannot be updated");
                        ex.printStackTrace();
                        throw ex;
                    }
                }

                if (title == null || (title.length() == 0))
                {
                    Exception ex = new Exception("Title can not be empty or null");
                    ex.printStackTrace();
                    throw ex;
                }

                // As with simulations, a blank revision becomes "-" and a missing policy falls
                // back to the schema's Simulation Activity policy.
                if (revision != null && revision.length() > 0)
                {
                } else
                {
                    revision = "-";
                }
                String type = SimulationUtil.getSchemaProperty("type_SimulationActivity");
                if (policyName == null || policyName.length() <= 0)
                    policyName = SimulationUtil.getSchemaProperty("policy_SimulationActivity");

                SimulationActivity activity = new SimulationActivity();
                activity.createObject(context, type, activity.getUniqueName(title), revision, policyName, null);

                activity.setAttributeValue(context, SimulationConstants.ATTRIBUTE_TITLE, title);
                if (description != null && description.length() > 0)
                {
                    activity.setDescription(context, description);
                }
                activity.addInitialCategories(context);
                // The definition comes from the SimulationActivity.xml descriptor, seeded with the
                // client's internalId. An empty returned id stops the create with an exception
                // after the object already exists.
                String actId = activity.setDefinitionAttributeWithId(context, SimulationWUtil.class.getResourceAsStream("/com/lanvebex/smaslm/matrix/server/workflowdescriptors/SimulationActivity.xml"), internalId);
                if (actId.length() == 0)
                    throw new Exception("Activity definition could not be set");

                activity.setParametersAttribute(context);
                // get the dataGroup of the new activity and add its internal id
                String childId = activity.getId(context);
                // The response is rebuilt from the SMA_Activity widget for the new object, and the
                // definition id is added as internalId.
                objectMap = getSimulationData(context, "SMA_Activity", childId);
                DataelementMap dataElements = objectMap.getDataelements();

                Dataelement element = new Dataelement();
                FieldValue value = new FieldValue();
                value.setValue(actId);
                element.getValue().add(value);
                dataElements.put("internalId", element);

                // connect this activity
                simulation.setActId(actId);
                simulation.addActivity(context, childId);

                {
                    // Flows are saved against the parent simulation only after the new activity is
                    // connected. The empty-string and length tests repeat each other.
                    if (sequenceFlows != null && !sequenceFlows.equals("") && (sequenceFlows.length() > 0))
                    {

                        String updatedflows = sequenceFlows;

                        updateSeqFlows(context, simulationPid, updatedflows);

                    }

                    // The parent simulation's cestamp is read after the connection and the flow
                    // save, and returned as parentCEStamp for the client's next request.
                    String dbCestamp = simulation.getInfo(context, "cestamp");
                    Dataelement cestampElement = new Dataelement();
                    FieldValue cestampValue = new FieldValue();
                    cestampValue.setValue(dbCestamp);
                    cestampElement.getValue().add(cestampValue);
                    dataElements.put("parentCEStamp", cestampElement);

                }

                String fieldKey = (String) programMap.get("JPO_WIDGET_FIELD_KEY");

                String name = ServiceBase.getArgStr(paramMap, "arg_widget_name");

            }

            if (UpdateActions.MODIFY.equals(action))
            {
                String title = ServiceSave.getUpdatedFieldValue(objectMap, "title", true);
                String executionOptions = (String) programMap.get("ExecutionOptions");
                String description = ServiceSave.getUpdatedFieldValue(objectMap, "description", true);
                String sequenceFlows = ServiceSave.getUpdatedFieldValue(objectMap, "sequenceFlows", true);

                // For modify, the Simulation wrapper is built on the datagroup's own object id, so
                // the flows, description, title and cestamp below all apply to the edited object
                // itself.
                Simulation simulation = new Simulation(parentPid);

                if (sequenceFlows != null && !sequenceFlows.equals("") && (sequenceFlows.length() > 0))
                {

                    String updatedflows = sequenceFlows;

                    updateSeqFlows(context, parentPid, updatedflows);

                }

                String dropState = ServiceSave.getUpdatedFieldValue(objectMap, "state", false);

                if (dropState != null)
                {
                }
                if (description != null)
                {
                    simulation.setDescription(context, description);
                }
                if (title != null)
                {
                    simulation.setAttributeValue(context, SimulationConstants.ATTRIBUTE_TITLE, title);
                }
                // return the current cestamp of the object
                {

                    DataelementMap dataElements = objectMap.getDataelements();
                    Dataelement newElementCestamp = new Dataelement();
                    FieldValue newValueCestamp = new FieldValue();
                    // The returned cestamp is this object's value after the writes, under the key
                    // "cestamp" rather than "parentCEStamp".
                    String dbCestamp = simulation.getInfo(context, "cestamp");
                    newValueCestamp.setValue(dbCestamp);
                    newElementCestamp.getValue().add(newValueCestamp);
                    dataElements.put("cestamp", newElementCestamp);

                }
            }

            if (UpdateActions.DELETE.equals(action))
            {
                String objectId = objectMap.getObjectId();
                String sequenceFlows = ServiceSave.getUpdatedFieldValue(objectMap, "sequenceFlows", true);
                String cestamp = ServiceSave.getUpdatedFieldValue(objectMap, "parentCEStamp", true);

                // For delete, the owning simulation is derived from the activity, and the
                // stale-edit check compares against that simulation's cestamp.
                String simulationPid = new SimulationActivity(parentPid).getParentSimulationOid(context);
                DomainObject domObj = new DomainObject(objectId);
                Simulation simulation = new Simulation(simulationPid);

                // compare pid-cestamp with the input values to ensure it is using the latest workflow
                if ((cestamp != null) && (cestamp.length() > 0))
                {
                    String dbCestamp = simulation.getInfo(context, "cestamp");
                    if (!dbCestamp.equalsIgnoreCase(cestamp))
                    {
                        Exception ex = new Exception("cestamp is outdated, simulation process cannot be updated");
                        ex.printStackTrace();
                        throw ex;
                    }
                }

                // Deletion happens before the flows are saved, so the flow payload should describe
                // the process without this activity. The parent's cestamp is then read back after
                // both steps.
                domObj.delete(context);
                if (sequenceFlows != null && !sequenceFlows.equals("") && (sequenceFlows.length() > 0))
                {

                    String updatedflows = sequenceFlows;

                    updateSeqFlows(context, simulationPid, updatedflows);

                }
                String dbCestamp = simulation.getInfo(context, "cestamp");
                DataelementMap dataElements = objectMap.getDataelements();
                Dataelement cestampElement = new Dataelement();
                FieldValue cestampValue = new FieldValue();
                cestampValue.setValue(dbCestamp);
                cestampElement.getValue().add(cestampValue);
                dataElements.put("parentCEStamp", cestampElement);
            }

            return objectMap;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new FoundationUserException(e);
        }
    }

    /**
     * Widget arguments may arrive as String arrays. Only element zero is kept, so an empty array
     * throws. Other values are turned into text with toString, and a missing key gives null.
     */
    private String getValue(Map<String, Object> paramMap, String fieldName)
    {
        Object value = paramMap.get(fieldName);

        if (value instanceof String[])
        {
            String[] strValue = (String[]) value;

            value = strValue[0];
        }
        if (value != null)
            return value.toString();
        else
            return null;
    }

    /**
     * retrieve the Simulation Activities related to a Simulation
     * 
     * @param context
     * @param fields
     * @return
     * @throws Exception
     */
    public List<Map> getSimulationData(Context context, String[] fields)
        throws Exception
    {
        // Enriches each activity map in place and returns the same list, with mainStepID,
        // internalId, sequenceFlows, steps and gateways added to it.
        Map<String, Object> programMap = ServiceUtil.unpackArgs(fields);
        List objects = (List) programMap.get("JPO_WIDGET_DATA");

        Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
        // get the field ID for further processing
        Object fieldId = paramMap.get("keys");
        if (fieldId != null)
        {
            System.out.println(fieldId.getClass().getName());
        }
        if (fieldId instanceof String[])
        {
            String[] fieldKeys = (String[]) fieldId;
            System.out.println(fieldKeys.length);
        }
        String fieldKey = (String) programMap.get("JPO_WIDGET_FIELD_KEY");

        for (Map simAct : (List<Map>) objects)
        {
            String pid = (String) simAct.get("id");
            SimulationActivity simulationActivity = new SimulationActivity(pid);
            // The flow item is initialized first. getMainStep and getSimulationInternalId take no
            // context and are read after it.
            simulationActivity.initializeCMMFlowItemActivity(context);
            String strMainUnit = simulationActivity.getMainStep();

            // mainStepID and internalId are set only when non-empty, so an earlier value under
            // those keys is kept otherwise.
            if (strMainUnit != null && strMainUnit.length() > 0)
                simAct.put("mainStepID", strMainUnit);

            String strInternalId = simulationActivity.getSimulationInternalId();
            if (strInternalId != null && strInternalId.length() > 0)
                simAct.put("internalId", strInternalId);

            List linkedForms = simulationActivity.getSequenceFlows(context);

            int cnt = linkedForms.size();
            JSONArray linkedFormsArr = new JSONArray();
            for (int i = 0; i < cnt; i++)
            {
                Map dto = (Map) linkedForms.get(i);

                // Each flow map becomes a JSONObject inside a JSONArray. The outer flows go under
                // "Outerflow" and the inner flows under "Innerflow", the same shape that the
                // update methods read back.
                linkedFormsArr.put(new JSONObject(dto));

            }
            JSONObject seqFlows = null;
            seqFlows = new JSONObject();
            seqFlows.put("Outerflow", linkedFormsArr);

            //inner flows

            List linkedInnerForms = simulationActivity.getInnerSequenceFlows(context);

            cnt = linkedInnerForms.size();
            JSONArray innerLinkedFormsArr = new JSONArray();
            for (int i = 0; i < cnt; i++)
            {
                Map dto = (Map) linkedInnerForms.get(i);

                innerLinkedFormsArr.put(new JSONObject(dto));

            }

            seqFlows.put("Innerflow", innerLinkedFormsArr);

            List steps = simulationActivity.getSteps(context);

            JSONArray stepArr = new JSONArray();

            cnt = steps.size();

            for (int i = 0; i < cnt; i++)
            {
                Map dto = (Map) steps.get(i);
                JSONObject obj = new JSONObject(dto);
                stepArr.put(obj);

            }

            List gateways = simulationActivity.getGateways(context);

            JSONArray gatewayArr = new JSONArray();

            cnt = gateways.size();

            for (int i = 0; i < cnt; i++)
            {
                Map dto = (Map) gateways.get(i);
                JSONObject obj = new JSONObject(dto);
                gatewayArr.put(obj);

            }

            // JSON objects and arrays, not strings, are stored in the map, so any serialization is
            // left to the widget framework.
            simAct.put("sequenceFlows", seqFlows);
            simAct.put("steps", stepArr);
            simAct.put("gateways", gatewayArr);

        }

        return objects;
    }

    /**
     * retrieve the sequence flows of the Simulation Activities
     * 
     * @param context
     * @param fields
     * @return
     * @throws Exception
     */
    public List<Map> getSequenceFlows(Context context, String[] fields)
        throws Exception
    {
        // Like the activity reader, but it stores only the Outerflow/Innerflow object, and it does
        // so under the requested field key rather than "sequenceFlows".
        Map<String, Object> programMap = ServiceUtil.unpackArgs(fields);

        List objects = (List) programMap.get("JPO_WIDGET_DATA");
        String fieldKey = (String) programMap.get("JPO_WIDGET_FIELD_KEY");

        for (Map simAct : (List<Map>) objects)
        {
            String pid = (String) simAct.get("id");
            SimulationActivity simulationActivity = new SimulationActivity(pid);
            simulationActivity.initializeCMMFlowItemActivity(context);
            String strMainUnit = simulationActivity.getMainStep();
            if (strMainUnit != null && strMainUnit.length() > 0)
                simAct.put("mainStepID", strMainUnit);

            String strInternalId = simulationActivity.getSimulationInternalId();
            if (strInternalId != null && strInternalId.length() > 0)
                simAct.put("internalId", strInternalId);

            List linkedForms = simulationActivity.getSequenceFlows(context);

            int cnt = linkedForms.size();
            JSONArray linkedFormsArr = new JSONArray();
            for (int i = 0; i < cnt; i++)
            {
                Map dto = (Map) linkedForms.get(i);

                linkedFormsArr.put(new JSONObject(dto));

            }

            JSONObject seqFlows = null;
            seqFlows = new JSONObject();
            seqFlows.put("Outerflow", linkedFormsArr);

            //inner flows

            List linkedInnerForms = simulationActivity.getInnerSequenceFlows(context);

            cnt = linkedInnerForms.size();
            JSONArray innerLinkedFormsArr = new JSONArray();
            for (int i = 0; i < cnt; i++)
            {
                Map dto = (Map) linkedInnerForms.get(i);

                innerLinkedFormsArr.put(new JSONObject(dto));

            }

            seqFlows.put("Innerflow", innerLinkedFormsArr);

            // A null field key would store the flows under a null key.
            simAct.put(fieldKey, seqFlows);

        }

        return objects;
    }

    /**
     * retrieve the innersequence flows of the activity
     * 
     * @param context
     * @param fields
     * @return
     * @throws Exception
     */
    public List<Map> getInnerSequenceFlows(Context context, String[] fields)
        throws Exception
    {
        Map<String, Object> programMap = ServiceUtil.unpackArgs(fields);

        List objects = (List) programMap.get("JPO_WIDGET_DATA");

        Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
        // get the field ID for further processing
        Object fieldId = paramMap.get("keys");
        if (fieldId != null)
        {
            System.out.println(fieldId.getClass().getName());
        }
        if (fieldId instanceof String[])
        {
            String[] fieldKeys = (String[]) fieldId;
            System.out.println(fieldKeys.length);
        }

        String fieldKey = (String) programMap.get("JPO_WIDGET_FIELD_KEY");

        // Inner flows are read straight from CMMFlowItemUtil by id, with no flow item
        // initialization.
        for (Map simAct : (List<Map>) objects)
        {
            String pid = (String) simAct.get("id");
            //Get inner sequence flows
            List linkedInnerForms = CMMFlowItemUtil.getActivityInnerSequenceFlows(context, pid);

            int cnt = linkedInnerForms.size();
            JSONArray linkedFlows = new JSONArray();
            for (int i = 0; i < cnt; i++)
            {
                Map dto = (Map) linkedInnerForms.get(i);

                linkedFlows.put(new JSONObject(dto));

            }

            // The same JSONArray instance is stored under the field key and under "ABC", so
            // changing one changes both.
            simAct.put(fieldKey, linkedFlows);
            simAct.put("ABC", linkedFlows);

        }

        return objects;
    }

    public Object getActivityConfig(Context context, String[] fields)
        throws Exception
    {
        Map<String, Object> programMap = ServiceUtil.unpackArgs(fields);
        List objects = (List) programMap.get("JPO_WIDGET_DATA");

        Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
        // get the field ID for further processing
        Object fieldId = paramMap.get("keys");
        if (fieldId != null)
        {
            System.out.println(fieldId.getClass().getName());
        }
        if (fieldId instanceof String[])
        {
            String[] fieldKeys = (String[]) fieldId;
            System.out.println(fieldKeys.length);
        }

        MapList returnObjects = new MapList();
        String fieldKey = (String) programMap.get("JPO_WIDGET_FIELD_KEY");

        for (Map<String, String> simAct : (List<Map>) objects)
        {
            String pid = simAct.get("id");

            // The object's definition attribute is parsed as XML, and its ActivityConfig child is
            // written back as text under the field key. If the element is absent, the outcome
            // depends on W3CUtil.
            SIMULATIONS si = new SIMULATIONS(pid);
            String doc = si.getAttributeDefinition(context);
            Document dom_doc = W3CUtil.loadXml(doc);
            Element cfg = W3CUtil.findElement(dom_doc.getDocumentElement(), "./ActivityConfig");
            String cfg_str = W3CUtil.toString(cfg);
            simAct.put(fieldKey, cfg_str);

        }

        return objects;
    }

    public Object getExecutionOptions(Context context, String[] fields)
        throws Exception
    {
        Map<String, Object> programMap = ServiceUtil.unpackArgs(fields);
        List objects = (List) programMap.get("JPO_WIDGET_DATA");

        Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
        // get the field ID for further processing
        Object fieldId = paramMap.get("keys");
        if (fieldId != null)
        {
            System.out.println(fieldId.getClass().getName());
        }
        if (fieldId instanceof String[])
        {
            String[] fieldKeys = (String[]) fieldId;
            System.out.println(fieldKeys.length);
        }

        MapList returnObjects = new MapList();
        String fieldKey = (String) programMap.get("JPO_WIDGET_FIELD_KEY");

        for (Map<String, String> simAct : (List<Map>) objects)
        {
            String pid = simAct.get("id");
            SimulationActivity simulationActivity = new SimulationActivity(pid);
            // The execution options are stored as their toString text, not as a structured value.
            String strExecOptions = simulationActivity.getExecutionOptions(context).toString();
            simAct.put(fieldKey, strExecOptions);

        }

        return objects;
    }

    /**
     * retrieve the internalId from Activity
     * 
     * @param context
     * @param fields
     * @return
     * @throws Exception
     */
    public Object getInternalId(Context context, String[] fields)
        throws Exception
    {
        Map<String, Object> programMap = ServiceUtil.unpackArgs(fields);
        // The widget data must be a MapList here, since the cast is narrower than the List used by
        // the other readers.
        MapList objects = (MapList) programMap.get("JPO_WIDGET_DATA");
        Map<String, Object> paramMap = (Map<String, Object>) programMap.get("JPO_WIDGET_ARGS");
        String fieldKey = (String) programMap.get("JPO_WIDGET_FIELD_KEY");
        for (int i = 0; i < objects.size(); i++)
        {
            Map<String, String> simAct = (Map<String, String>) objects.get(i);
            String pid = simAct.get("id");
            //get internalId of the object
            SIMULATIONS simAct2 = new SIMULATIONS(pid);
            // Each row gets the internal id read from its own object, under the requested field
            // key.
            String internalId =simAct2.getInternalId(context);
            simAct.put(fieldKey, internalId);
            
        }

        return objects;
    }
    
    
    /**
     * Retrieve imageUrl for given objects/CAD documents 
     * 
     * @param context
     *            matrix context
     * @param args
     *            packed hash map arguments
     * @return image Url
     * @throws Exception
     *             if unable to retrieve image
     */

    public MapList getSimImageUrl(Context context, String[] args)
            throws Exception {

        MapList imgUrlList = new MapList();

        // The arguments are unpacked with JPO directly and cast to HashMap. getValue then reads
        // the objectId and the "all" flag, unwrapping String arrays.
        HashMap unpackedArgs = (HashMap) JPO.unpackArgs(args);
        HashMap paramMap = (HashMap) unpackedArgs.get("JPO_WIDGET_ARGS");
        String objectId = getValue(paramMap, "objectId");
        String renderSystem = getValue(paramMap, "all");
        
        // Any non-empty "all" value other than "false" selects every view. For example, "true"
        // returns all image URLs, while "false" or a missing flag returns a single URL.
        if (renderSystem != null && !renderSystem.equals("")
                && !renderSystem.equals("false")) {
            // Rendering for all the views
            imgUrlList = SimulationServices.getAllImagesUrl(context, objectId,paramMap);
        } else {
            // Rendering with the requested image-size, Small by default
            paramMap.put("image-size",paramMap.containsKey("imageSize")?getValue(paramMap, "imageSize"):"Small");
            String imgUrl = SimulationServices.getSimulationImageURL(context,objectId, paramMap);
            // The single URL is wrapped in a one-element list under "url", so both branches return
            // a MapList.
            HashMap map = new HashMap();
            map.put("url", imgUrl);
            imgUrlList.add(map);
        }

        return imgUrlList;
    }
    
    
}
