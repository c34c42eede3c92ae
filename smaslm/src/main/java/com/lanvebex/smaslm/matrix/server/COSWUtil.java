/*
 * Builds small single-entry maps: one holding a ticket from the platform services for an optional
 * object id, and one holding the web service URL read from the EED information XML.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaexe.plm.services.SMAExePlmServices;
import com.lanvebex.smaslm.common.util.XMLUtil;

import java.util.HashMap;

import matrix.db.Context;

public class COSWUtil {
	
	public static HashMap getCOSTicket(Context context, String portable) throws Exception {
		
		String[] m1Ids = new String[0];
		String[] rights = new String[0];
		
		// An empty id requests a ticket with no ids and no rights; otherwise that single id is
		// paired with the MODIFY right.
		if(!portable.equals("")) {
			m1Ids = new String[1];
			m1Ids[0] = portable;
			rights = new String[1];
			rights[0] = "MODIFY";
		}
		
		String ticket = SMAExePlmServices.getTicketUsingM1Ids(m1Ids, rights, context);
    	HashMap ticketMap = new HashMap();
    	ticketMap.put("ticket", ticket);	
    	return ticketMap;
    }
    
    public static HashMap getCOSURL(Context context) throws Exception {
		
    	String eedString = SMAExePlmServices.getEEDInfoWithoutEncoding(context);
    	// The URL is the eedWsURL attribute of that XML's root element, stored under the key url.
    	String eedURL = XMLUtil.parseXML(eedString).getRootElement().getAttributeValue("eedWsURL");
    	HashMap url = new HashMap();
    	url.put("url", eedURL);	
    	return url;
    }
	
}
