package com.lanvebex.smaslm.matrix.server.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * A view of a case client page and whether the user may use it.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class XmlAnalyticsPageView
{
	/**
	 * A null name leaves the name attribute out of the view element.
	 */
	@XmlAttribute
	private String name;
	/**
	 * A primitive, so passing a null Boolean to the constructor throws when unboxed.
	 */
	@XmlAttribute
	private boolean permission;

	/**
	 * JAXB uses this no-argument constructor when unmarshalling; permission then starts false.
	 */
	public XmlAnalyticsPageView()
	{
	}

	public XmlAnalyticsPageView(String name, Boolean permission)
	{
		this.name = name;
		this.permission = permission;
	}
}
