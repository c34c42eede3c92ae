/*
 * Handles Datagroup updates for hypervisors. For a CREATE action it only reads the title field
 * through ServiceSave.getUpdatedFieldValue and discards the value. For every action it returns the
 * same Datagroup object.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;

import matrix.db.Context;

public class HypervisorE6WServices extends E6WServicesBase 
{
	public static Datagroup updateHypervisor(Context context, Datagroup datagroup) throws Exception
	{ 
		
		UpdateActions action = datagroup.getUpdateAction(); 
		
		// Validate the current updateAction
		if( UpdateActions.CREATE.equals( action ) ) 
		{
			ServiceSave.getUpdatedFieldValue(datagroup,"title",true);
		}
		return datagroup;
	} 
}
