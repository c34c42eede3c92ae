package com.lanvebex.smaslm.matrix.server.jaxb;

import com.lanvebex.smaslm.matrix.common.json.JSONObject;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import matrix.util.MatrixException;

/**
 * This class captures the information of a case runtime parameter.  This includes declaring the JAXB annotations necessary for producing
 * the XML representation for a runtime parameter. The attributes captured are ID, Title, Name, RelationshipID, RelationshipName, Minimum value, 
 * Maximum value, Value, Unit, parameter type, parameter objective, parameter priority, parameter role.
 *
 */
@XmlRootElement(name = "analytics-parameter")
public final class XmlAnalyticsParameter
{
		
	private String id               = null;
	private String name      		= null;
	private String title            = null;
	private String relation_id      = null;
	private String relation_name    = null;
	private String min      		= null;
	private String max			    = null;
	private String paramValue 		= null;
	private String unit      		= null;
	private String type 			= null;
	private String physicalId 		= null;
	private String objective 		= null;
	/**
	 * Defaults of priority 5 and role UNKNOWN appear in the JSON when the XML does not set them.
	 */
	private int priority			= 5;
	private String role				= "UNKNOWN";
	private String objectType		= null;
	private String maxincluded		= null;
	private String minincluded 		= null;

	public XmlAnalyticsParameter()
	{}

	//Setter and Getter for ID
	
	@XmlAttribute
	public void setID(String id)
	{
		this.id = id;
	}
	
	public String getID()
	{
		return this.id;
	}
	
	//Setter and Getter for Title
	@XmlElement(name = "title")
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public String getTitle()
	{
		return this.title;
	}
	
	//Setter and Getter for Name
	@XmlElement(name = "name")
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getName()
	{
		return this.name;
	}
	
	//Setter and Getter for RelationshipId
	@XmlElement(name = "relationship-id")
	public void setRelationshipId(String relation_id)
	{
		this.relation_id = relation_id;
	}
	
	public String getRelationshipId()
	{
		return this.relation_id;
	}
	
	//Setter and Getter for RelationshipName
	@XmlElement(name = "relationship-name")
	public void setRelationshipName(String relation_name)
	{
		this.relation_name = relation_name;
	}
	
	public String getRelationshipName()
	{
		return this.relation_name;
	}
	
	
	
	//Setter and Getter for Min Value
	
	@XmlElement(name = "min")
	public void setMinimum(String min)
	{
		this.min = min;
	}
	
	public String getMinimum()
	{
		return this.min;
	}
	
	//Setter and Getter for Max Value
	
	@XmlElement(name = "max")
	public void setMaximum(String max)
	{
		this.max = max;
	}
	
	public String getMaximum()
	{
		return this.max;
	}
	

	//Setter and Getter for paramValue
	
	@XmlElement(name = "parameter-value")
	public void setParameterValue(String paramValue)
	{
		this.paramValue = paramValue;
	}
	
	public String getParameterValue()
	{
		return this.paramValue;
	}
	
	@XmlElement(name = "parameter-maxrangevalue")
	public void setMaxRangeProperty(String maxincluded)
	{
		this.maxincluded = maxincluded;
	}
	
	public String getMaxRangeProperty()
	{
		return this.maxincluded;
	}
	
	@XmlElement(name = "parameter-minrangevalue")
	public void setMinRangeProperty(String minincluded)
	{
		this.minincluded = minincluded;
	}
	
	public String getMinRangeProperty()
	{
		return this.minincluded;
	}
		
	//Setter and Getter for unit
	@XmlElement(name = "unit")
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	
	public String getUnit()
	{
		return this.unit;
	}
	
	
	//Setter and Getter for Type
	@XmlElement(name = "type")
	public void setType(String type)
	{
		this.type = type;
	}
	
	public String getType()
	{
		return this.type;
	}
	
	//Setter and Getter for physicalId
	@XmlElement(name = "physicalId")
	public void setPhysicalId(String physicalId)
	{
		this.physicalId = physicalId;
	}
	
	public String getPhysicalId()
	{
		return this.physicalId;
	}
	
	//Setter and Getter for objective
		@XmlElement(name = "objective")
		public void setObjective(String objective)
		{
			this.objective = objective;
		}
		
		public String getObjective()
		{
			return this.objective;
		}
		
		//Setter and Getter for priority
		@XmlElement(name = "priority")
		public void setPriority(int priority)
		{
			this.priority = priority;
		}
		
		public int getPriority()
		{
			return this.priority;
		}
		
		//Setter and Getter for Role
		@XmlAttribute(name = "role")
		public void setRole(String role)
		{
			// Only output, input, inputoutput and both (any case) are recognised; inputoutput and
			// both collapse to INPUT. An unrecognised non-empty value leaves the previous role
			// unchanged instead of resetting it to UNKNOWN.
			if (role != null && !role.isEmpty()) {
				if (role.equalsIgnoreCase("output")) { this.role = "OUTPUT"; }
				else if (role.equalsIgnoreCase("input") || role.equalsIgnoreCase("inputoutput") || role.equalsIgnoreCase("both")) { this.role = "INPUT"; }
			} else {
				this.role = "UNKNOWN";
			}
		}
		
		public String getRole()
		{
			return this.role;
		}
		
		
		
		public String getObjectType() {
			return objectType;
		}
		

		@XmlElement(name= "objectType")
		public void setObjectType(String objectType) {
			this.objectType = objectType;
		}




	public JSONObject toJson() throws MatrixException {
		JSONObject jObj = new JSONObject();
		jObj.put("id", this.id);
		jObj.put("name", this.name);
		// Title falls back to the name when unset, so the output always carries a title key,
		// though it is null when both are null.
		jObj.put("title", ((this.title == null) ? this.name : this.title));
		// Missing string fields are written as empty strings instead of null, so each of these
		// keys is present with a string value.
		jObj.put("physicalId", ((this.physicalId == null) ? "" : this.physicalId));
		jObj.put("min", ((this.min == null) ? "" : this.min));
		jObj.put("max", ((this.max == null) ? "" : this.max));
		jObj.put("value", ((this.paramValue == null) ? "" : this.paramValue));
		jObj.put("unit", ((this.unit == null) ? "" : this.unit));
		jObj.put("type", ((this.type == null) ? "" : this.type));
		jObj.put("objective", ((this.objective == null) ? "" : this.objective));
		jObj.put("priority", this.priority);
		jObj.put("role", this.role);
		// Unlike the fields above, objectType, maxincluded and minincluded are passed through
		// without an empty-string default.
		jObj.put("objectType", this.objectType);
		jObj.put("maxincluded", this.maxincluded);
		jObj.put("minincluded", this.minincluded);
		return jObj;
	}
}
