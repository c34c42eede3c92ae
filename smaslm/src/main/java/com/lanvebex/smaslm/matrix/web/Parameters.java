/*
 * Flattens a servlet request's parameter map into an unmodifiable list of name/value pairs, with
 * one Parameter per value.
 */
package com.lanvebex.smaslm.matrix.web;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

public class Parameters
{
    /**
     * Private, so the class is used only through its static method.
     */
    private Parameters()
    {
    }
    
    public static List<Parameter> getParameterList(ServletRequest servletRequest)
    {
        // A null request gives null, not an empty list.
        if (servletRequest == null) {
            return null;
        }
        
        Map map = servletRequest.getParameterMap();
        List arrayList = new ArrayList(map.size());
        for (Iterator i = map.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry entry = (Map.Entry) i.next();
            String parameterName = (String) entry.getKey();
            String[] values = (String[]) (String[]) entry.getValue();
            // Example: a=[1,2] and b=[3] become (a,1), (a,2), (b,3), in the map's iteration order.
            // A null value array still yields one entry with a null value.
            if (values != null) {
                for (int j = 0; j < values.length; j++)
                    arrayList.add(new Parameter(parameterName, values[j]));
            } else {
                arrayList.add(new Parameter(parameterName, null));
            }
        }
        
        // Callers cannot modify the returned list.
        return Collections.unmodifiableList(arrayList);
    }
    
    public static class Parameter
    {
        private String paramName;
        private String paramValue;
        
        /**
         * Private, so only getParameterList creates instances.
         */
        private Parameter(String paramName, String paramValue)
        {
            this.paramName = paramName;
            this.paramValue = paramValue;
        }
        
        public String getName()
        {
            return paramName;
        }
        
        public String getValue()
        {
            return paramValue;
        }
    }
}
