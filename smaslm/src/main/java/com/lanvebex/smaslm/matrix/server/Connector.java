/*
 * Reads two views of a business object identified by its id: the option rows of its Options
 * definition table, trimmed by option type, and the hosts linked through the simulation
 * connector-host relationship. getOptions rewrites each row map in place, and getAssociatedHosts
 * rebuilds id, name and state triples from one MQL print query, dropping inactive hosts.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import com.matrixone.jdom.Document;
import com.matrixone.jdom.Element;

public class Connector extends DomainObject
{
    public Connector(String objectId) throws FrameworkException
    {
        super.setId(objectId);
    }

    /**
     * Returns an empty MapList instead of null when there is no definition document or no Options
     * table, so callers can iterate without checking.
     */
    public MapList getOptions(Context context) throws Exception
    {
        MapList mapList = null;

        Document doc = XmlTableUtil.getDocument(context, this.getObjectId(), "attribute_Definition");
        if (doc != null)
        {
            Element element = XmlTableUtil.getTable(doc, "Options");
            if (element != null)
            {
                mapList = XmlTableUtil.getTableObjectList(element);
            }
        }

        if (mapList == null)
        {
            mapList = new MapList();
        }

        Iterator itr = mapList.iterator();

        while (itr.hasNext())
        {
            Map optionMap = (Map)itr.next();
            String optionType = (String)optionMap.get("optionType");

            // Standalone rows lose choices, default and separator, and Standalone-Value rows lose
            // only the separator; other types pass through this chain unchanged.
            if ("Standalone".equals(optionType))
            {
                optionMap.remove("Choices");
                optionMap.remove("defaultValue");
                optionMap.remove("separatorValue");
            }
            else if ("Standalone-Value".equals(optionType))
            {
                optionMap.remove("separatorValue");
            }

            // This check stands apart from the chain above, so an Option-Value row with a missing
            // or empty separator always ends up with a single space.
            if ("Option-Value".equals(optionType))
            {
                String separator = (String)optionMap.get("separatorValue");

                if (separator == null || separator.length() == 0)
                {
                    optionMap.put("separatorValue", " ");
                }
            }
        }

        return mapList;
    }

    public MapList getAssociatedHosts(Context context) throws FrameworkException
    {
        MapList associatedHosts = null;

        StringList busSelects = new StringList(3);
        busSelects.add("id");
        busSelects.add("name");
        busSelects.add("current");

        String relationshipName = SimulationUtil.getSchemaProperty("relationship_SimulationConnectorHost");

        // Each select returns one value per related host, so three hosts give three ids, three
        // names and three states.
        String selectId = "from[" + relationshipName + "].to." + "id";

        String selectName = "from[" + relationshipName + "].to." + "name";

        String selectState = "from[" + relationshipName + "].to." + "current";


        // The grouping below relies on the dump listing all ids first, then all names, then all
        // states, joined by the pipe delimiter.
        String outputStr = MqlUtil.mqlCommand(context, "print bus $1 select $2 $3 $4 dump $5",
                new String[]{getId(context), selectId, selectName, selectState, "|"});

        String[] outputStrParts = outputStr.split("\\|");

        //Organize the parts and store them based on object Id, Name, State
        if (outputStrParts.length > 0)
        {
            // Example: six parts give nResults = 2, so entry a takes parts a, a+2 and a+4. An
            // empty output splits into one empty part, which gives nResults = 0 and an empty list.
            // Parts left over beyond a multiple of three are ignored.
            int nResults = outputStrParts.length / 3;
            StringList objectIdList = new StringList(1);
            StringList objectNameList = new StringList(1);
            StringList objectStateList = new StringList(1);

            for (int a = 0; a < nResults; a++)
            {
                objectIdList.add(outputStrParts[a]);
            }

            for (int a = 0; a < nResults; a++)
            {
                objectNameList.add(outputStrParts[a + nResults]);
            }

            for (int a = 0; a < nResults; a++)
            {
                objectStateList.add(outputStrParts[a + nResults*2]);
            }

            associatedHosts = new MapList(objectStateList.size());

            for (int a = 0; a < objectStateList.size(); a++)
            {
                Map entryMap = new Hashtable(1);
                entryMap.put("id", objectIdList.get(a));
                entryMap.put("name", objectNameList.get(a));
                entryMap.put("current", objectStateList.get(a));

                associatedHosts.add(entryMap);
            }
        }

        // Removing through the iterator avoids a ConcurrentModificationException, and the match
        // ignores case, so a state of INACTIVE is also dropped.
        Iterator itr = associatedHosts.iterator();

        while (itr.hasNext())
        {
            Map theMap = (Map)itr.next();

            String currentState = (String)theMap.get("current");

            if (currentState.equalsIgnoreCase("Inactive"))
            {
                itr.remove();
            }
        }

        return associatedHosts;
    }
}
