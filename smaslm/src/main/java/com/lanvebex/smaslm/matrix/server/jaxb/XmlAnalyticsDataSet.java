/*
 * Carries ten string values of one analytics dataset, set only through the setters and read by
 * JAXB straight from the fields, which is why the class needs neither getters nor any constructor
 * but the implicit default one. Every field starts null, so a dataset on which no setter was
 * called is written with no attributes at all.
 */
package com.lanvebex.smaslm.matrix.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A dataset (or data object) related to an analytics case. Field access: JAXB writes the
 * annotated fields directly as XML attributes; null ones are left out.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAnalyticsDataSet
{
	@XmlAttribute
	private String id = null;
	@XmlAttribute
	private String physicalId = null;
	@XmlAttribute
	private String name = null;
	@XmlAttribute
	private String title = null;
	@XmlAttribute
	private String description = null;
	@XmlAttribute
	private String owner = null;
	/**
	 * The modification date.
	 */
	@XmlAttribute
	private String date = null;
	@XmlAttribute
	private String type = null;
	@XmlAttribute
	private String revision = null;
	@XmlAttribute
	private String relationshipUUID = null;

	/**
	 * No setter checks its argument; passing null clears a value set earlier, so its attribute is
	 * dropped from the output again.
	 */
	public void setId(String id)
	{
		this.id = id;
	}

	public void setPhysicalId(String physicalId)
	{
		this.physicalId = physicalId;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setOwner(String owner)
	{
		this.owner = owner;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public void setRevision(String revision)
	{
		this.revision = revision;
	}

	/**
	 * With field access JAXB takes the attribute name from the field name, so this attribute is
	 * written as relationshipUUID, in the same mixed case.
	 */
	public void setRelationshipUUID(String relationshipUUID)
	{
		this.relationshipUUID = relationshipUUID;
	}
}
