package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.FoundationException;
import com.lanvebex.enovia.e6w.foundation.FoundationUserException;
import com.lanvebex.enovia.e6w.foundation.ServiceConstants;
import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.matrix.common.SimulationConstants;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.E6WServicesBase;
import com.lanvebex.smaslm.matrix.server.SimulationTemplateE6WService;
import com.lanvebex.smaslm.matrix.server.Template;
import com.matrixone.apps.domain.DomainObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.Context;
import matrix.util.MatrixException;

/**
 * 
 * This class contains the implementation of Simulation Template creation.
 * 
 */
public class SimulationTemplateService extends E6WServicesBase implements
		ServiceConstants {

	/**
	 * To create Simulation Template
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            Datagroup to update
	 * @returns <code>object</code>
	 * @throws FoundationUserException
	 *             if the operation fails
	 */

	public Datagroup updateTemplate(Context context, String[] args)
			throws FoundationUserException {
		Datagroup retObj = null;
		try {

			// unpack the arguments
			HashMap programMap = ServiceUtil.unpackArgs(args);
			// The request must carry a Datagroup under this key; if it does not, the cast or
			// getUpdateAction fails and the error is wrapped below.
			Datagroup dataGroup = (Datagroup) programMap.get("JPO_OBJECT_MAP"); // unpack
																				// datagroup
			UpdateActions updateAction = dataGroup.getUpdateAction();

			// only the create action is supported
			if (UpdateActions.CREATE.equals(updateAction)) {

				Map dataMap = new HashMap();

				String title = ServiceSave.getUpdatedFieldValue(dataGroup,
						"title", true);
				dataMap.put("title", title);

				String revision = ServiceSave.getUpdatedFieldValue(dataGroup,
						"revision", true);
				dataMap.put("revision", revision);

				String policy = ServiceSave.getUpdatedFieldValue(dataGroup,
						"policy", true);
				dataMap.put("policy", policy);

				String vault = ServiceSave.getUpdatedFieldValue(dataGroup,
						"vault", true);
				dataMap.put("vault", vault);

				String simulationKind = ServiceSave.getUpdatedFieldValue(
						dataGroup, "simulationKind", true);
				dataMap.put("simulationKind", simulationKind);

				String description = ServiceSave.getUpdatedFieldValue(dataGroup,
						"description", true);
				dataMap.put("description", description);

				String attributeGroupId = ServiceSave.getUpdatedFieldValue(
						dataGroup, "attributeGroupId", true);
				dataMap.put("attributeGroupId", attributeGroupId);

				String instructionDocId = ServiceSave.getUpdatedFieldValue(
						dataGroup, "instructionDocId", true);
				dataMap.put("instructionDocId", instructionDocId);

				/*
				 * Get "sourceId" and "templateView" paramter values from E6W
				 */

				String sourceId = ServiceSave.getUpdatedFieldValue(dataGroup,
						"sourceId", true);
				String templateView = ServiceSave.getUpdatedFieldValue(
						dataGroup, "templateView", true);

				// A missing or empty view falls back to "oneclick".
				if (templateView == null || "".equals(templateView)) {
					templateView = "oneclick";
				}
				DomainObject simulationTemplateObj = null;
				String fileObjectId = null;
				String customViewId = null;

				// If sourceId is not null and empty
				if (sourceId != null && !"".equals(sourceId)) {

					// Check business type for selected sourceId. It should be
					// Simulation or Simulation Activity

					DomainObject selectedSource = new DomainObject(sourceId);

					// The object must be opened before its business type can be read.
					selectedSource.open(context);
					String selectedSourceBusType = selectedSource.getBusinessType(context).toString();

					// If Selected Source Type is SIMULATION or SIMULATION
					// ACTIVITY then create a template
					if (selectedSourceBusType
							.equalsIgnoreCase(SimulationConstants.TYPE_SIMULATION)
							|| selectedSourceBusType
									.equalsIgnoreCase(SimulationConstants.TYPE_SIMULATION_ACTIVITY)) {
						/*
						 * if source is Sim Activity, then default view should
						 * be One Click and not based on user selection
						 */
						if (selectedSourceBusType
								.equalsIgnoreCase(SimulationConstants.TYPE_SIMULATION_ACTIVITY)) {
							// An activity source always gets a one-click view, overriding what the
							// user chose.
							templateView = "oneclick";
						}

						// The template is created only after the source type passes the check, so
						// an unsupported source creates nothing.
						simulationTemplateObj = SimulationTemplateE6WService
								.createTemplate(context, dataMap);

						Template templateObject = new Template(
								simulationTemplateObj.getObjectId());
						// Checkout from source and checkin with
						// pre-assignment
						templateObject.assignContent(context, sourceId);

						// get the file object Id.
						fileObjectId = templateObject.getContentId(context);

						/* Handling custom view case */
						if ("Custom"
								.equalsIgnoreCase(templateView)) {
							// create the custom view and connect to template.
							customViewId = Template.createAndConnectView(
									context, templateObject.getObjectId());
						}

						// CAD is not handled, if needed, need to handle

					} else {
						// Thrown inside the outer try, so it is wrapped again as a
						// FoundationUserException built from its toString().
						throw new FoundationUserException(
								"Unsupported Source Type. Only Simulation and Simulation Activity is Supported");
					}

					// To connect vaulted object to working folder
					String workingFolder = SimulationUtil
							.getWorkingFolderOID(context, true);
					// With no working folder the template is still returned, just not linked to a
					// folder.
					if (workingFolder != null) {
						SimulationUtil.connectVaultedObject(context,
								workingFolder,
								simulationTemplateObj.getObjectId());
					}
					retObj = this.getTemplateData(context,
							simulationTemplateObj, templateView,
							selectedSourceBusType, fileObjectId, customViewId);

				} else {

					simulationTemplateObj = SimulationTemplateE6WService
							.createTemplate(context, dataMap);

					// With no source there is no content to show, so the view is always one-click.
					templateView = "oneclick";

					// To connect vaulted object to working folder
					String workingFolder = SimulationUtil
							.getWorkingFolderOID(context, true);
					if (workingFolder != null) {
						SimulationUtil.connectVaultedObject(context,
								workingFolder,
								simulationTemplateObj.getObjectId());
					}

					// data to be sent to client.
					retObj = this.getTemplateData(context,
							simulationTemplateObj, templateView, null, null,
							null);

				}

			} else
				throw new FoundationUserException(
						"Unsupported Update Action.Only Create is Supported");

		} catch (Exception e) {
			// Every failure, the caller's own FoundationUserExceptions included, is re-wrapped as
			// text; the original cause object is lost.
			throw new FoundationUserException(e.toString());
		}
		return retObj;
	}

	/**
	 * The method to get the Map of object information that needs to be sent
	 * back to Client as part of create call.
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param simulationTemplateObj
	 *            Template DomainObject
	 * @param templateView
	 *            template view
	 * @param contentType
	 *            bus type of the content
	 * @param contentId
	 *            contentid
	 * @param customViewId
	 *            customViewId
	 * @returns <code>object</code>
	 * @throws FoundationException
	 *             if the operation fails
	 * @throws MatrixException
	 *             if the operation fails
	 */
	protected static Datagroup getTemplateData(Context context,
			DomainObject simulationTemplateObj, String templateView,
			String contentType, String contentId, String customViewId)
			throws FoundationException, MatrixException {
		Datagroup retObj;
		DataelementMap dataElementMap = null;

		// The object is opened so that its business type can be read below.
		simulationTemplateObj.open(context);

		// container for data group to be sent back
		retObj = new Datagroup();

		String id = simulationTemplateObj.getObjectId(); // get the object id
		retObj.setObjectId(id); // set the object id
		retObj.setBusType(simulationTemplateObj.getBusinessType(context).toString()); // set
																		// the
																		// bus
																		// type
		retObj.setPhysicalId(simulationTemplateObj
				.getInfo(context, "physicalid")); // set the physical id of the
												// object
		retObj.setCestamp(simulationTemplateObj.getInfo(context, "cestamp")); // set
																			// the
																			// cestamp
																			// of
																			// the
																			// object

		// instantiate data element map
		dataElementMap = new DataelementMap();
		retObj.setDataelements(dataElementMap); // set data elements

		// put various attributes to data element
		dataElementMap.put("title",
				createDataElement(simulationTemplateObj.getAttributeValue(
						context, ATTRIBUTE_TITLE))); // attribute title
		dataElementMap.put(
				"simulationKind",
				createDataElement(simulationTemplateObj
						.getAttributeValue(
								context,
								SimulationUtil.getSchemaProperty(context,
										"attribute_SimulationKind")))); // attribute
																		// simulation
																		// kind

		dataElementMap.put("templateView", createDataElement(templateView));

		// implement children of template
		List Child = retObj.getChildren();
		// add content
		if (contentId != null) {
			Datagroup fileDG = new Datagroup();
			Child.add(fileDG);
			fileDG.setBusType(contentType);
			fileDG.setObjectId(contentId);
		}
		// The custom view child appears only when a view was created, that is, only when the view
		// is "Custom" and a source was given.
		if (customViewId != null) {
			Datagroup fileDG = new Datagroup();
			Child.add(fileDG);
			fileDG.setBusType(SimulationConstants.TYPE_SIMULATION_TEMPLATE_VIEW);
			fileDG.setObjectId(customViewId);
		}

		return retObj;
	}

}
