package com.lanvebex.smaslm.matrix.server.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A page of the case client with its permission and the permissions of its views, written as a
 * page element of the case permissions.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public final class XmlAnalyticsPage
{
	/**
	 * A null name leaves the name attribute out of the page element.
	 */
	@XmlAttribute
	private String name;
	/**
	 * A primitive, so a page read without this attribute gets false.
	 */
	@XmlAttribute
	private boolean permission;
	/**
	 * Each view becomes its own repeated view element directly under the page, with no wrapping
	 * element.
	 */
	@XmlElement(name = "view")
	private List<XmlAnalyticsPageView> views = new ArrayList<XmlAnalyticsPageView>();

	/**
	 * JAXB uses this no-argument constructor when unmarshalling; views then starts as an empty
	 * list.
	 */
	public XmlAnalyticsPage()
	{
	}

	public XmlAnalyticsPage(String name, boolean permission, List<XmlAnalyticsPageView> views)
	{
		this.name = name;
		this.permission = permission;
		// The list is stored as given, not copied, so later changes to the caller's list show up
		// when the page is marshalled.
		this.views = views;
	}
}
