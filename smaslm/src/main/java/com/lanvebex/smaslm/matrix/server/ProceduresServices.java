/*
 * Static entry points that take string arguments and return Object arrays whose first slot holds
 * the result. run builds an execution job for a simulation and returns it HTML-encoded.
 * getTemplateInstantiationOptions checks the template's content and access, then lists its options
 * as XML, and it reports problems as message keys or text in the result rather than by throwing.
 * instantiateTemplate turns each child element of an option XML into an attribute map,
 * instantiates the template with these maps and tries to connect the new simulation to the user's
 * working folder.
 */
package com.lanvebex.smaslm.matrix.server;

import com.lanvebex.smaslm.common.util.StringUtil;
import com.lanvebex.smaslm.common.util.W3CUtil;
import com.lanvebex.smaslm.common.util.XMLUtil;
import com.lanvebex.smaslm.matrix.common.AccessUtil;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.jdom.Attribute;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class ProceduresServices {

	private ProceduresServices() {}

	// -------------------------------------------------------------------------
	// Run simulation
	// -------------------------------------------------------------------------
	public static Object[] run(Context context, String[] args)
	    throws Exception
	{
		try
		{
			// Accepts one to three arguments: the simulation id, then an optional job proxy type,
			// a run-locally flag, or both.
			if (args.length < 1 || args.length > 3)
				throw new Exception("run failed; invalid input data requesting run of Simulation");
			// Sized to args.length, but only slot 0 is set, so any other slots stay null.
			Object[] returnVal    = new Object[args.length];
			String   jobProxyType = null;
			boolean  runLocal     = false;

			// Parse the Optional parameters
			if (args.length == 3)
			{
				jobProxyType = args[1];
				String localFlag = args[2];
				// With three arguments the flag must contain both RunLocally and TRUE, e.g.
				// "RunLocally=TRUE"; the match is by case-sensitive substring.
				if (localFlag.contains("TRUE") && localFlag.contains("RunLocally"))
					runLocal = true;
			}
			else if (args.length == 2)
			{
				// With two arguments, the second is read as the run-local flag if it mentions
				// RunLocally and as the job proxy type otherwise; e.g. "RunLocally=FALSE" leaves
				// the type null and runLocal false.
				if (args[1].contains("RunLocally"))
				{
					if (args[1].contains("TRUE"))
						runLocal = true;
				}
				else
					jobProxyType = args[1];
			}

			String id = args[0];
			if (id == null || id.length() <= 0)
				throw new Exception("run failed; invalid id");

			Simulation simulation = new Simulation(id);
			// Empty strings fill the first two job arguments, and the application name is taken
			// from the simulation itself.
			returnVal[0] = StringUtil.htmlEncode(XmlTableUtil.toString(
			    simulation.buildExeJob(context, "", "", jobProxyType,
			    simulation.getAppNameForCOS(context), runLocal)
			)).trim();

			return returnVal;
		}
		catch (Exception err)
		{
	      // Every failure, including the argument checks above, is rethrown with this one message,
	      // so the original reason survives only as the cause.
	      throw new Exception("run failed; invalid context or ids", err);
	    }
	}

	// -------------------------------------------------------------------------
	// Get template instantiation options
	// -------------------------------------------------------------------------
	public static Object[] getTemplateInstantiationOptions(Context ctx, String templateId)
	    throws Exception
	{
		// Stays empty unless the failure text matches the update error checked below, so any other
		// options error returns an empty string in result[0].
		String reason = new String();
		Object[] result  = new Object[1];
		Template template = new Template(templateId);
		String relName = SimulationUtil.getSchemaProperty("relationship_SimulationTemplateContent");
		StringList selects = new StringList(1);
		selects.add("id");

		@SuppressWarnings("unchecked")
		Map<String,?> contentMap = template.getRelatedObject(ctx, relName, true, selects, null);
		if (contentMap == null)
		{
			result[0] = "Template.Error.NoContent";
			return result;
		}
		String contentId = (String)contentMap.get("id");
		// Failures before the options are read are returned as message keys in result[0], not
		// thrown.
		if (!AccessUtil.canCopyOrRevise(ctx, contentId))
		{
			result[0] = "Template.Error.NoAccessRef";
			return result;
		}

		MapList options = null;
		try
		{
			options = template.getOptions(ctx, true, "");
		}
		catch (Exception err)
		{
			if (err.toString().contains("Object is not open for update"))
			{
				reason = "<![CDATA[You cannot use 3DLive to instantiate this SIMULIA Scenario Definition template because the template is attempting to upload  a file into owned content.]]>";
			}
			result[0] = reason;
			return result;
		}

		Document doc = W3CUtil.newDocument();
		Element root = W3CUtil.newElement(doc, "SimulationTemplateOptions");

		for (Iterator<?> i = options.iterator(); i.hasNext();)
		{
			String s1 = null;
			String s2 = null;

			@SuppressWarnings("unchecked")
			Map<String,Object> row = (Map<String,Object>) i.next();
			// When a row has a minimum, its minimum and maximum are kept for the title_display
			// text built below.
			if (row.containsKey("minimum"))
			{
				s1 = row.get("minimum").toString();
				s2 = row.get("maximum").toString();
			}

			if (row != null)
			{
				Element rowElt = W3CUtil.newElement(root, "optionsRowMap");
				for (Map.Entry<String,Object> entry : row.entrySet()) {
					Object key   = entry.getKey();
					Object value = entry.getValue();
					if (key != null && value != null)
					{
						// the title also gets a display form showing the range
						rowElt.setAttribute(key.toString(), value.toString());
						// e.g. a title Load with minimum 1 and maximum 10 gives the title_display
						// "Load (1-10)"; rows without a non-empty minimum get no title_display.
						if (key.toString().equals("title") && s1 != null && s1.length() > 0)
							rowElt.setAttribute("title_display", value.toString() + " (" + s1 + "-" + s2 + ")");
					}
				}
			}
		}

		String xml = W3CUtil.toString(doc, false, true);
		// The serialized document is wrapped in CDATA, so result[0] reads as
		// <![CDATA[<SimulationTemplateOptions>...]]>.
		result[0] = "<![CDATA[" + xml + "]]>";
		return result;
	}

	// -------------------------------------------------------------------------
	// Instantiate template
	// -------------------------------------------------------------------------
	public static Object[] instantiateTemplate(Context ctx, String id, String option)
	    throws Exception
	{
		Object []result = new Object[1];
		MapList options = new MapList();

		// Get inputs into a MapList where each map is all those inputs on one record.
		com.matrixone.jdom.Document doc = XMLUtil.parseXML(option);
		// A null document or root, or a root without children, leaves options empty, and the
		// template is still instantiated with no options.
		if (doc != null)
		{
			com.matrixone.jdom.Element rootElement = doc.getRootElement();
			if (rootElement != null)
			{
				List<com.matrixone.jdom.Element> children = rootElement.getChildren();
				if (children.size() > 0)
				{
					Iterator<com.matrixone.jdom.Element> i = children.iterator();
					while (i.hasNext())
					{
						HashMap<String,Object> map = new HashMap<String,Object>();
						com.matrixone.jdom.Element child = (com.matrixone.jdom.Element) i.next();
						List<Attribute> attributes = child.getAttributes();
						if (attributes.size() > 0)
							for (Attribute attribute : attributes)
								map.put(attribute.getName(), attribute.getValue());
						options.add(map);
					}
				}
			}
		}

		Template t = new Template(id);
		String simId = t.instantiate(ctx, options);
		String oid   = null;
		try
		{
			// Failure to find the working folder is not an error; the new simulation is simply
			// left unconnected.
			oid = SimulationUtil.getWorkingFolderOID(ctx, true);
		}
		catch(Exception e){oid = null;}

		if (oid != null)
		{
			try
			{
				// The simulation is connected only when the user has fromconnect access on the
				// folder. Any failure here is swallowed, and the simulation id is returned
				// regardless.
				if (!AccessUtil.hasAccess(ctx, oid, "fromconnect"))
					oid = null;
				else
				{
					String []connectParams = new String[] { oid, simId };
					SimulationUtil.connectVaultedObject(ctx, connectParams);
				}
			}
			catch(Exception e){oid = null;}
		}
		result[0] = simId;
		return result;
	}
}
