/*
 * Handles the update of a Tosca datagroup: on a CREATE action it reads the title field through
 * ServiceSave and the data elements, and in every case it returns the same datagroup object.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;

import matrix.db.Context;

public class ToscaE6WServices extends E6WServicesBase {
	
	public static Datagroup updateTosca(Context iContext, Datagroup datagroup) throws Exception {
		UpdateActions actions = datagroup.getUpdateAction();
		if(UpdateActions.CREATE.equals(actions))
		{
			ServiceSave.getUpdatedFieldValue(datagroup, "title", true);
			datagroup.getDataelements();
		}
		
		return datagroup;
	}	
	
}
