package com.lanvebex.smaslm.matrix.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Field access: JAXB writes the annotated fields directly as XML attributes, so getters and
 * setters have no effect on the XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class XmlAnalyticsCase
{
	@XmlAttribute
	private String id =  null;
	@XmlAttribute
	private String physicalId = null;
	@XmlAttribute
	private String name  = null;
	@XmlAttribute
	private String description = null;
	@XmlAttribute
	private String owner = null;
	@XmlAttribute
	private String originator = null;
	@XmlAttribute
	private String title = null;
	@XmlAttribute
	private String time   = null;
	/**
	 * Attribute names follow the field names, so renaming a field changes the XML.
	 */
	@XmlAttribute
	private String up_to_date = null;
	@XmlAttribute
	private String image = null;
	/**
	 * Count fields default to 0 and are always written, so zero and unset cannot be told apart in
	 * the XML.
	 */
	@XmlAttribute
	private int datasetsCount = 0;
	@XmlAttribute
	private int requirementsCount = 0;
	@XmlAttribute
	private String state = null;
	@XmlAttribute
	private String recommendedimageticket = null;
	@XmlAttribute
	private String recommendedimage = null;
	@XmlAttribute
	private int downselected = 0;
	@XmlAttribute
	private int basketPointCount = 0;
	@XmlAttribute
	private String project = null;
	@XmlAttribute
	private String revision = null;
	@XmlAttribute
	private String originated = null;
	/**
	 * Always written as an attribute; false by default.
	 */
	@XmlAttribute
	private boolean higherRevisionExists = false;

	/**
	 * getter for ID
	 * @return
	 */
	public String getId()
	{
		return this.id;
	}
	
	/**
	 * getter for PhysicalID
	 * @return
	 */
	public String getPhysicalId()
	{
		return this.physicalId;
	}
	
	/**
	 * getter for Name
	 * @return
	 */
	public String getName()
	{
		return this.name;
	}
	
	/**
	 * getter for Description
	 * @return
	 */
	public String getDescription()
	{
		return this.description;
	}
	
	/**
	 * getter for Owner
	 * @return
	 */
	public String getOwner()
	{
		return this.owner;
	}
	
	/**
	 * getter for Originator
	 * @return
	 */
	public String getOriginator()
	{
		return this.originator;
	}
	
	/**
	 * getter for Title
	 * @return
	 */
	public String getTitle()
	{
		return this.title;
	}
	
	/**
	 * getter for Up_to_date
	 * @return
	 */
	public String getUp_to_date()
	{
		return this.up_to_date;
	}
	
	/**
	 * getter for Image
	 * @return
	 */
	public String getImage()
	{
		return this.image;
	}
	
	/**
	 * getter for Time
	 * @return
	 */
	public String getTime()
	{
		return this.time;
	}
	
	/**
	 * getter for datasets count
	 * @return
	 */
	public int getDatasetsCount()
	{
		return this.datasetsCount;
	}
	
	/**
	 * getter for requirements count
	 * @return
	 */
	public int getRequirementsCount()
	{
		return this.requirementsCount;
	}
	
	/**
	 * getter for State
	 * @return
	 */
	public String getState()
	{
		return this.state;
	}
	
	/**
	 * getter for Project
	 * @return
	 */
	public String getProject()
	{
		return this.project;
	}
	
	/**
	 * getter for Downselected
	 * @return
	 */
	
	public int getDownselected()
	{
		return this.downselected;
	}
	
	public int getBasketPointCount()
	{
		return basketPointCount;
	}
	
	/**
	 * getter for RecommendedImageTicket
	 * @return
	 */
	public String getRecommendedImageTicket()
	{
		return this.recommendedimageticket;
	}
	
	/**
	 * getter for RecommendedImage
	 * @return
	 */
	public String getRecommendedImage()
	{
		return this.recommendedimage;
	}
	
	/**
	 * getter for Revision
	 * @return
	 */
	public String getRevision()
	{
		return this.revision;
	}
	
	/**
	 * getter for originated
	 * @return
	 */
	public String getOriginated()
	{
		return this.originated;
	}
	
	/**
	 * getter for higherRevisionExists
	 * @return
	 */
	public boolean getHigherRevisionExists()
	{
		return this.higherRevisionExists;
	}

	/**
	 * setter for ID
	 * @param id
	 */
	public void setId(String id)
	{
		this.id = id;
	}
	
	public void setPhysicalId(String physicalId)
	{
		this.physicalId = physicalId;
	}
	
	/**
	 * setter for Name
	 * @param name
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	/**
	 * setter for Description
	 * @param description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	/**
	 * setter for Owner
	 * @param owner
	 */
	public void setOwner(String owner)
	{
		this.owner = owner;
	}
	
	/**
	 * setter for Originator
	 * @param originator
	 */
	public void setOriginator(String originator)
	{
		this.originator = originator;
	}
	
	/**
	 * setter for Title
	 * @param title
	 */
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	/**
	 * setter for Up_to_date
	 * @param up_to_date
	 */
	public void setUp_to_date(String up_to_date)
	{
		this.up_to_date = up_to_date;
	}
	
	/**
	 * setter for Image
	 * @param image
	 */
	public void setImage(String image)
	{
		this.image = image;
	}
	
	
	/**
	 * setter for Time
	 * @param time
	 */
	public void setTime(String time)
	{
		this.time = time;
	}
	
	public void setDatasetsCount(int datasetsCount)
	{
		this.datasetsCount = datasetsCount;
	}
	
	public void setRequirementsCount(int requirementsCount)
	{
		this.requirementsCount = requirementsCount;
	}
	
	/**
	 * setter for State
	 * @param state
	 */
	public void setState(String state)
	{
		this.state = state;
	}
	
	/**
	 * setter for Project
	 * @param project
	 */
	public void setProject(String project)
	{
		this.project = project;
	}
	
	
	/**
	 * setter for Downselected
	 * @param downselected
	 */
	public void setDownselected(int downselected)
	{
		this.downselected = downselected;
	}
	
	/**
	 * Sets basketPointCount even though the name differs from its getter.
	 */
	public void setBasketPoint(int basketPointCount)
	{
		this.basketPointCount = basketPointCount;
	}
	
	/**
	 * setter for RecommendedImageTicket
	 * @param recommendedimageticket
	 */
	public void setRecommendedImageTicket(String recommendedimageticket)
	{
		this.recommendedimageticket = recommendedimageticket;
	}
	
	/**
	 * setter for RecommendedImage
	 * @param recommendedimage
	 */
	public void setRecommendedImage(String recommendedimage)
	{
		this.recommendedimage = recommendedimage;
	}

	/**
	 * setter for Revision
	 * @param revision
	 */
	public void setRevision(String revision)
	{
		this.revision = revision;
	}
	
	
	/**
	 * setter for originated
	 * @param originated
	 */
	public void setOriginated(String originated)
	{
		this.originated = originated;
	}
	
	/**
	 * setter for higherRevisionExists
	 * @param higherRevisionExists
	 */
	public void setHigherRevisionExists(boolean higherRevisionExists)
	{
		this.higherRevisionExists = higherRevisionExists;
	}
}
