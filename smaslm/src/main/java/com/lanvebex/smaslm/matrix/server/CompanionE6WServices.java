/*
 * Checks that a simulation named in the request body is an adhoc process ready for a companion
 * adapter, and returns the activity that will host it. The simulation must have kind "adhoc" and
 * carry an internal-data category. Its activities are then scanned in order for the first one
 * whose definition XML holds a workflow step configured for adapterId, and that activity must also
 * carry an internal-data category. The Datagroup returned holds that activity's id, its physical
 * id and the id of the flow item that owns the step. It holds no elements when no activity
 * matches.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.util.MapList;

import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CompanionE6WServices extends E6WServicesBase
{

    public static Datagroup validateCompanionProcess(Context context, Map<String, String> bodyMap) throws FoundationUserException {
        Datagroup dg = new Datagroup();
        DataelementMap deMap = new DataelementMap();

        String SIMULATION_ID = (String)bodyMap.get("simulationId");
        String adapterId = (String)bodyMap.get("adapterId");
        Simulation simulation = null;
        SimulationActivity activity = null;
        Document activityRoot = null;
        Element elementForActivityId = null;
        String internalCategoryType = null;

        try {
            simulation = new Simulation(SIMULATION_ID);
            String SIMULATION_KIND = SimulationUtil.getSchemaProperty(context, "attribute_SimulationKind");
            simulation.getRunStatus(context);
            String simulationKind = simulation.getAttributeValue(context, SIMULATION_KIND);
            // Any kind other than the exact string "adhoc" is rejected, so null, empty and values
            // such as "process" all reach the error.
            boolean bIsProcess = !"adhoc".equals(simulationKind);

            if (simulationKind == null || simulationKind.length() == 0 || bIsProcess)
            {
                throwErrorMessage(context, 
                    "err.api.SMA_ValidateCompanionProcess.notAdhocProcess");
            }
            //
            // Check whether the process has InternalCategory or not
            //
            internalCategoryType = SimulationUtil.getSchemaProperty(
                    context,
                    "type_SimulationCategory_InternalData");
            StringList busSelects = new StringList(1);
            busSelects.add("id");

            // Only ids are selected, because the lookup is used just to test whether any
            // internal-data category is related to the simulation. The same selects are reused for
            // the per-activity check.
            MapList mapInternalCatogryData = simulation.getRelatedObjects(	context,
                                                                            RELATIONSHIP_SIMULATION_CATEGORY,
                                                                            internalCategoryType,
                                                                            busSelects,
                                                                            null,
                                                                            false,
                                                                            true,
                                                                            (short) 1,
                                                                            null,
                                                                            null,
                                                                            0,
                                                                            null,
                                                                            null,
                                                                            null);
            // True only when the lookup returned at least one row; a null result and an empty list
            // both count as no category.
            final boolean hasInternalCategory = (mapInternalCatogryData == null || mapInternalCatogryData.size() == 0) ? false : true;
            if (hasInternalCategory == false)
            {
                throwErrorMessage(context,
                    "err.api.SMA_ValidateCompanionProcess.noInternalDataCatagoryInProcess");
            }
            MapList activityIDList = simulation.getActivities(context);

            // Use the first activity whose workflow has a step configured for the adapter
            for (Iterator i = activityIDList.iterator(); i.hasNext();) {
                Map amap = (Map) i.next();
                String activityId = (String) amap.get("id");
                activity = new SimulationActivity(activityId);
                activityRoot =
                        W3CUtil.loadXml(activity.getAttributeDefinition(context));
                // For adapterId "abc" the path ends in StepConfig[@extensionName='abc'].
                // Activities whose definition lacks such a step are skipped without any error.
                elementForActivityId =
                        W3CUtil.findElement(
                                activityRoot,
                                "FlowItem/Implementations/Workflow/Children/FlowItem/StepConfig[@extensionName='"
                                        + adapterId + "']");
                if (elementForActivityId == null) {
                    continue;
                }
                String flowItemId = null;
                // The category test is repeated on the matched activity itself, reusing
                // mapInternalCatogryData and busSelects.
                mapInternalCatogryData =
                        activity.getRelatedObjects(
                                context,
                                RELATIONSHIP_SIMULATION_CATEGORY,
                                internalCategoryType,
                                busSelects,
                                null,
                                false,
                                true,
                                (short) 1,
                                null,
                                null,
                                0,
                                null,
                                null,
                                null);

                final boolean hasInternalCatogryInActivity =
                        (mapInternalCatogryData == null
                                        || mapInternalCatogryData.size() == 0)
                                ? false
                                : true;
                if (hasInternalCatogryInActivity == false) {
                    throwErrorMessage(
                            context,
                            "err.api.SMA_ValidateCompanionProcess.noInternalDataCatagoryInActivity");
                } else {
                    // The StepConfig's parent is the inner FlowItem of the workflow, so its id
                    // attribute identifies the flow item that carries the adapter step.
                    flowItemId = ((Element) elementForActivityId.getParentNode()).getAttribute("id");
                }
                // These three keys are the only data elements returned. The break stops at the
                // first matching activity, so later activities configured for the same adapter are
                // never examined.
                deMap.put("id", createDataElement(activityId));
                deMap.put("physicalid", createDataElement(SlmUtil.getPhysicalId(context, activityId)));
                deMap.put("flowItemId", createDataElement(flowItemId));
                break;
            }
            
            // When no activity matched, deMap stays empty and the Datagroup carries no elements
            // instead of an error.
            dg.setDataelements(deMap);
            
        } catch (Exception e) {
            // Any exception, including one raised through throwErrorMessage, is rewrapped with
            // only its toString text and no cause attached.
            throw new FoundationUserException (e.toString());
        }
        
        return dg;
    }
}
