/*
 * Wraps an activity's XML definition and finds its steps and workflow implementations by id with
 * XPath under its Implementations element. A step can be looked up in one named implementation, in
 * the active one named by the root's activeImplementationID attribute, or across all
 * implementations; each result is wrapped with the caller's context.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.W3CUtil;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import matrix.db.Context;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class CMMFlowItemActivity extends CMMFlowItemBase {
	
	public CMMFlowItemActivity(Context ctx,String id) throws SAXException, ParserConfigurationException, IOException {	super(ctx, id);	}
	/**
	 * Adopts an element that already exists and takes the definition document from its owner, so
	 * nothing is loaded for this constructor.
	 */
	public CMMFlowItemActivity(Context ctx,Element e) throws SAXException, ParserConfigurationException, IOException {	super.setRoot(e); _definitionDocument = e.getOwnerDocument();	}
	
	/**
	 * Finds a step, either inside the given implementation, inside the active one
	 * ("active"), or among all implementations when none is given ("nada" or empty).
	 * 
	 * @param ctx
	 * @param implementationId
	 * @param stepId
	 * @return the step
	 * @throws Exception
	 */
	public CMMFlowItemStep findStep(Context ctx, String implementationId, String stepId) throws Exception 
	{
		Element stepRoot = null;
		Element implementationRoot = null;

		// A null, empty or "nada" implementation id takes the else branch, which searches every
		// implementation.
		if(!"nada".equals(implementationId) && null!=implementationId && !"".equals(implementationId))
		{
			if("active".equals(implementationId))
			{
				// The root attributes must be read before the active implementation id can be
				// taken from them.
				populateRootAttributes();
				String activeImplementationId = getRootAttributes().get(ATT_ACTIVE_IMPLEMENTATION_ID);
				// An id such as "W1" gives the path "./Implementations/Workflow[@id='W1']", a
				// direct child of the root's Implementations element.
				implementationRoot = W3CUtil.findElement(getRoot(), IMPLEMENATIONS + "/Workflow[@id='" + activeImplementationId + "']");
			}
			else implementationRoot = W3CUtil.findElement(getRoot(), IMPLEMENATIONS + "/Workflow[@id='"+implementationId+"']");	
			// The step may sit at any depth under the chosen implementation, since SEARCH_STEPS
			// starts with ".//".
			stepRoot=W3CUtil.findElement(implementationRoot, SEARCH_STEPS+"[@id='"+stepId+"']");
		}
		else
		{
			Element steps = W3CUtil.findElement(getRoot(),IMPLEMENATIONS);
			stepRoot=W3CUtil.findElement(steps,SEARCH_STEPS+"[@id='"+stepId+"']");
		}
		   

		CMMFlowItemStep step = new CMMFlowItemStep(ctx,stepRoot);
		return step;
	}


	/**
	 * Looks only among the direct Workflow children of Implementations, with no "active" shortcut.
	 */
	public CMMFlowItemWorkflowImplementation findImplementation(Context ctx, String implementationId) throws Exception
	{
		Element CMMImplementationRoot = W3CUtil.findElement(getRoot(), IMPLEMENATIONS+"/Workflow[@id='"+implementationId+"']");	
		CMMFlowItemWorkflowImplementation impl = new CMMFlowItemWorkflowImplementation(ctx,CMMImplementationRoot);
		return impl;
	}
}
