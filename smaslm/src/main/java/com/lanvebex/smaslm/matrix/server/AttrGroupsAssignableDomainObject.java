package com.lanvebex.smaslm.matrix.server;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.DecoratedOid;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.util.StringList;

/**
 * A base DomainObject class for building entities that should take Attribute Groups as attributes
 *
 */
public class AttrGroupsAssignableDomainObject extends DomainObject {

	/**
	 * Constructor.
	 */
	public AttrGroupsAssignableDomainObject() {

	}

	/**
	 * Constructor.
	 * 
	 * @param businessObject
	 *            the Matrix {@link BusinessObject}.
	 */
	public AttrGroupsAssignableDomainObject(BusinessObject businessObject) {
		super(businessObject);
	}


	/**
	 * Constructor.
	 * 
	 * @param id
	 *            the strid string.
	 * @exception FrameworkException
	 *                if the operation fails.
	 */
	public AttrGroupsAssignableDomainObject(String id)
			throws FrameworkException {
		// The id is set after the no-argument DomainObject constructor runs. No id is passed to
		// the superclass.
		super.setId(id);
	}
	/**
	 * Constructor.
	 * 
	 * @param decoratedOid
	 *            the oid string.
	 * @exception FrameworkException
	 *                if the operation fails.
	 */
	public AttrGroupsAssignableDomainObject(DecoratedOid decoratedOid)
			throws FrameworkException {
		// Only the plain OID is kept from the decorated oid.
		super.setId(decoratedOid.getOID());
	}

	/**
	 * Returns the tenant owned attribute group id if exists, otherwise returns the OOB attribute group id
	 * 
	 * @param context Context
	 * @return the tenant owned attribute group id or OOB attribute group id
	 * @throws FrameworkException
	 */
	public String getAttributeGroupId(Context context) throws FrameworkException {
		// Each attribute-group method below delegates to AttributeGroupsUtil and passes this
		// object as the target.
		return AttributeGroupsUtil.getAttributeGroupId(context, this);
	}

	/**
	 * Returns the tenant owned attribute group id's if exists, otherwise returns the OOB attribute group  id's
	 *
	 * @param context Context
	 * @return Array of the tenant owned attribute group id's or OOB attribute group  id's
	 * @throws FrameworkException
	 */
	public String[] getAttributeGroupIds(Context context) throws FrameworkException {
		return AttributeGroupsUtil.getAttributeGroupIds(context, this);
	}

	/**
	 * Executes info query for the list of attriubte groups and returns the data in MapList form
	 * @param context Context
	 * @param selectables Array of the data to be fetched
	 * @return MapList value
	 * @throws FrameworkException
	 */
	public MapList getAttributeGroupsInfo(Context context, StringList selectables) throws FrameworkException {
		return AttributeGroupsUtil.getInfo(context, this, selectables);
	}

	/**
	 * Sets attribute group on the object
	 * @param context Context
	 * @param attrGroupTnt attribute group name
	 * @return <tt>true</tt> if object attribute group was updated, <tt>false</tt> otherwise
	 * @throws Exception
	 */
	public boolean setAttributeGroup(Context context, String attrGroupTnt) throws Exception {
		// Returns false when the group was not updated, so callers should check the result.
		return AttributeGroupsUtil.setAttributeGroup(context, this, attrGroupTnt);
	}

	/**
	 * Adds list of attribute groups to the object
	 * @param context Context
	 * @param attrGroupsNames Array of attribute group names
	 * @return <tt>true</tt> if the list of attribute groups names was added
	 * @throws Exception
	 */
	public boolean addAttributeGroups(Context context, String[] attrGroupsNames) throws Exception {
		// The object is modified in the database. The result reports whether all the names were
		// added.
		return AttributeGroupsUtil.addAttributeGroups(context, this, attrGroupsNames);
	}

	/**
	 * Removes list of attribute groups from the object
	 * @param context Context
	 * @param attrGroupsNames Array of attribute group names
	 * @return <tt>true</tt> if the list of attribute groups names was removed
	 * @throws FrameworkException
	 */
	public boolean removeAttributeGroups(Context context, String[] attrGroupsNames) throws FrameworkException {
		return AttributeGroupsUtil.removeAttributeGroups(context, this, attrGroupsNames);
	}

	/**
	 * Clears list of attribute groups from the object
	 * @param context Context
	 * @return <tt>true</tt> if the list of attribute groups on object cleaned
	 * @throws FrameworkException
	 */
	public boolean clearAttributeGroups(Context context) throws FrameworkException {
		return AttributeGroupsUtil.clearAttributeGroups(context, this);
	}


	/**
	 * Returns the tenant owned attribute group name if exists, otherwise returns the OOB attribute group name
	 *
	 * @param context Context
	 * @return the tenant owned attribute group name or OOB attribute group name
	 * @throws FrameworkException
	 */
	public String getAttributeGroupName(Context context) throws FrameworkException {
		return AttributeGroupsUtil.getAttributeGroupName(context, this);
	}


	/**
	 * Returns the tenant owned attribute group names if exists, otherwise returns the OOB attribute group names
	 *
	 * @param context Context
	 * @return Array of tenant owned attribute group names or OOB attribute group names
	 * @throws FrameworkException
	 */
	public String[] getAttributeGroupNames(Context context) throws FrameworkException {
		return AttributeGroupsUtil.getAttributeGroupNames(context, this);
	}

	/**
	 * Returns the attribute group interface name
	 *
	 * @param context Context
	 * @return attribute group interface name
	 * @throws FrameworkException
	 */
	public String getAttributeGroupInterface(Context context) throws FrameworkException {
		return AttributeGroupsUtil.getAttributeGroupInterface(context, this);
	}

	/**
	 * Returns the attribute group interface names
	 * @param context Context
	 * @return Array of the attribute group interface name
	 * @throws FrameworkException
	 */
	public String[] getAttributeGroupInterfaces(Context context) throws FrameworkException {
		return AttributeGroupsUtil.getAttributeGroupInterfaces(context, this);
	}

	/**
	 * Returns attribute group table
	 *
	 * @param context Context
	 * @return the attribute group table
	 * @throws Exception
	 */
	public MapList getAttributeGroupsTable(Context context) throws Exception {
		return AttributeGroupsUtil.getAttributeGroupsTable(context, this);
	}


}
