package com.lanvebex.smaslm.matrix.server;

import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.FrameworkException;
import com.matrixone.apps.domain.util.MapList;

import matrix.db.Context;

/**
 * Beans with attribute groups implement this. Implementers that are not DomainObjects reach the
 * underlying object through getDomainObject.
 */
public interface AttributeGroupsAssignableDomainObject {


	/**
	 * Returns the tenant owned attribute group id if exists, otherwise returns the OOB attribute group id
	 * 
	 * @param context Context
	 * @return the tenant owned attribute group id or OOB attribute group id
	 * @throws java.lang.Exception
	 */
	public String getAttributeGroupId(Context context) throws Exception;

	/**
	 * Returns the tenant owned attribute groups id's if exists, otherwise returns the OOB attribute groups id's
	 *
	 * @param context Context
	 * @return Array of the tenant owned attribute groups id's or OOB attribute groups id's
	 * @throws Exception
	 */
	public String[] getAttributeGroupIds(Context context) throws Exception;


	/**
	 * Sets attribute group on the object
	 * @param context Context
	 * @param attrGroupTnt attribute group name
	 * @return <tt>true</tt> if object attribute group was updated, <tt>false</tt> otherwise
	 * @throws Exception
	 */
	public boolean setAttributeGroup(Context context, String attrGroupTnt) throws Exception;

	/**
	 * Adds list of attribute groups to the object
	 * @param context Context
	 * @param attrGroupsNames Array of attribute group names
	 * @return <tt>true</tt> if the list of attribute groups names was added
	 * @throws Exception
	 */
	public boolean addAttributeGroups(Context context, String[] attrGroupsNames) throws Exception;

	/**
	 * Removes list of attribute group from the object if exist == true
	 *
	 * @param context Context
	 * @param attrGroupsNames Array of attribute groups names
	 * @return <tt>true</tt> if the list of attribute groups names was removed
	 * @throws FrameworkException
	 */
	public boolean removeAttributeGroups(Context context, String[] attrGroupsNames) throws FrameworkException;

	/**
	 * Clears list of attribute groups from the object
	 * @param context Context
	 * @return <tt>true</tt> if the list of attribute groups on object cleaned
	 * @throws FrameworkException
	 */
	public boolean clearAttributeGroups(Context context) throws FrameworkException;



	/**
	 * Returns the tenant owned attribute group name if exists, otherwise returns the OOB attribute group name
	 *
	 * @param context Context
	 * @return the tenant owned attribute group name or OOB attribute group name
	 * @throws Exception
	 */
	public String getAttributeGroupName(Context context) throws Exception;


	/**
	 * Returns the tenant owned attribute group names if exists, otherwise returns the OOB attribute group names
	 *
	 * @param context Context
	 * @return Array of tenant owned attribute group names or OOB attribute group names
	 * @throws Exception
	 */
	public String[] getAttributeGroupNames(Context context) throws Exception;

	/**
	 * Returns the attribute group interface name
	 * @param context Context
	 * @return attribute group interface name
	 * @throws Exception
	 */
	public String getAttributeGroupInterface(Context context) throws Exception;


	/**
	 * Returns the attribute group interface names
	 * @param context Context
	 * @return Array of the attribute group interface name
	 * @throws Exception
	 */
	public String[] getAttributeGroupInterfaces(Context context) throws Exception;

	/**
	 * Returns attribute group table
	 *
	 * @param context Context
	 * @return the attribute group table
	 * @throws Exception
	 */
	public MapList getAttributeGroupsTable(Context context) throws Exception;

	/**
	 * Each java bean class that implements this interface must provide his own implementation of DomainObject
	 * 
	 * @return the DomainObject instance of this bean
	 */
	public DomainObject getDomainObject();

}
