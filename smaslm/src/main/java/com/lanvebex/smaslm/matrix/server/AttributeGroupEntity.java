package com.lanvebex.smaslm.matrix.server;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.DecoratedOid;
import com.matrixone.apps.domain.util.FrameworkException;

import matrix.db.BusinessObject;
import matrix.db.Context;

/**
 * An object entity class that can use attribute groups.
 *
 */
public class AttributeGroupEntity extends AttrGroupsAssignableDomainObject {

	public AttributeGroupEntity(String id) throws FrameworkException {
		super.setId(id);
	}

	public AttributeGroupEntity(DecoratedOid oid) throws FrameworkException 	{
		super.setId(oid.getOID());
	}

	public AttributeGroupEntity(BusinessObject bo) {
		super(bo);
	}


	/**
	 * This returns the object itself, which satisfies the bean contract of the interface.
	 */
	public DomainObject getDomainObject(){
		return this;
	}

	/**
	 * Method to get the attribute names string separated by (next line char)
	 * @param context tenant context
	 * @return Returns the Attribute names string separated by (next line char)
	 * @throws Exception
	 */
	public String getAttributeNamesFromAttributeGroup(Context context)throws Exception{
		return AttributeGroupsUtil.getAttributeNamesFromAttributeGroup(context, getDomainObject());    		
	}

	/**
	 * For moving an attribute groups out from a Dataelement directly associated with an object or by a contained Dataelement to another one
	 *
	 * @param context Context
	 * @param attrGroupsNames Array of attribute group names
	 * @param destinationId id of the destination object
	 * @return <tt>true</tt> if the list of attribute groups names was moved
	 * @throws FrameworkException
	 */
	public boolean moveAttributeGroups(Context context, String[] attrGroupsNames, String destinationId) throws FrameworkException {
		// The move is delegated, with the destination given by its object id.
		return AttributeGroupsUtil.moveAttributeGroups(context, this, attrGroupsNames, destinationId);
	}    

}
