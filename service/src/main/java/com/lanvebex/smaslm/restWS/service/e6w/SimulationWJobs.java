/*
 * Lists simulation jobs, reports details for chosen jobs and edits a job's title and description.
 * getSimulationJobIds turns the owner, states and limit widget arguments into a where clause and a
 * row limit, then runs the query through SlmUtil. getSimJobDetails reads each job's run status and
 * adds the execution engine job id for some statuses and the server name when known. updateJob
 * does not throw; it reports the outcome in a "Status" data element of the returned Datagroup.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import com.lanvebex.enovia.e6w.foundation.ServiceSave;
import com.lanvebex.enovia.e6w.foundation.ServiceUtil;
import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.enovia.e6w.foundation.jaxbext.DataelementMap;
import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.lanvebex.smaslm.matrix.server.E6WServicesBase;
import com.lanvebex.smaslm.matrix.server.JobDescriptor;
import com.lanvebex.smaslm.matrix.server.SlmUtil;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.util.StringList;

/**
 * This class contains the implementation of Simulation Jobs Properties.
 * 
 */
public class SimulationWJobs extends E6WServicesBase {



	/**
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            String arguments
	 * @return <code>MapList</code>
	 * @throws Exception
	 *             if the operation fails
	 */
	@SuppressWarnings("rawtypes")
	public MapList getSimulationJobIds(Context context, String[] args)
			throws Exception {
		// The job type name is resolved from its schema symbolic name rather than hard-coded.
		String simulationJobType = SimulationUtil.getSchemaProperty(context,
				"type_SimulationJob");
		String owner = null;
		String status = null;
		// The default is 200 rows. The value is parsed as a short, so a non-numeric value or one
		// above 32767 throws NumberFormatException out of the method.
		short limit = 200;
		StringList select = new StringList("physicalid");

		select.add("originated");

		HashMap requestMap = ServiceUtil.unpackArgs(args);
		Map paramMap = (Map) requestMap.get("JPO_WIDGET_ARGS");
		try {

			owner = E6WServiceUtil.getValue(paramMap, "owner");
			status = E6WServiceUtil.getValue(paramMap, "states");
			String lim = E6WServiceUtil.getValue(paramMap, "limit");

			if (lim != null && !lim.isEmpty()) {
				limit = Short.parseShort(lim);
			}
			// "owned" in any case means the current user; anything else, including null, becomes
			// "*" for all owners.
			if (owner != null && owner.equalsIgnoreCase("owned")) {
				owner = context.getUser();

			} else
				owner = "*";

			if (status != null && !status.isEmpty()) {
				// The states value is placed inside a single-quoted literal, so values containing
				// an apostrophe or backslash are refused. For example, "Running,Failed" becomes
				// attribute[Run Status] smatchlist 'Running,Failed' ','.
				if (status.indexOf('\'') >= 0 || status.indexOf('\\') >= 0) {
					throw new IllegalArgumentException("Invalid states value");
				}
				status = "attribute[Run Status] smatchlist '" + status + "' ','";
			} else {
				// With no states given, the filter lists every run status the code knows, giving
				// the same query form as a supplied list.
				status = "attribute[Run Status] smatchlist '"
						+ "Paused,Aborted,Completed,Failed,NotStarted,"
						+ "NoJob,Running,Waiting,Skipped,WillNotStart,' ','";

			}

		    // Passes the resolved type, owner, where clause, limit and the sort key "-modified".
		    return SlmUtil.getbjectsBasics(context,simulationJobType,"*","*",owner,status,limit,"-modified");


		} catch (Exception e) {
			throw e;
		}

	}

	public MapList getSimJobDetails(Context context, String[] args)
			throws Exception {
		try {
			HashMap requestMap = ServiceUtil.unpackArgs(args);
			Map paramMap = (Map) requestMap.get("JPO_WIDGET_ARGS");

			MapList jobMapList = new MapList();
			// Ids are comma-separated, e.g. "J1,J2" gives two rows in that order.
			String jobIds = E6WServiceUtil.getValue(paramMap, "jobId");
			String[] jobIdsList = jobIds.split(",");
			// The attribute select is built from the schema name, and the same string is the key
			// of the status in each returned map.
			String run_status = "attribute["
					+ SimulationUtil.getSchemaProperty(context,
							"attribute_RunStatus") + "]";

			StringList select = new StringList();
			select.add("id");
			select.add(run_status);

			for (String jobId : jobIdsList) {
				DomainObject topObject = new DomainObject(jobId);
				Map jobInfoMap = topObject.getInfo(context, select);
				JobDescriptor jobDesc = new JobDescriptor(context, jobId);

				if (jobInfoMap.get(run_status) != null) {
					// Only these six statuses look up the engine job id; other statuses, such as
					// NotStarted, get no eedJobId key.
					if (((String) jobInfoMap.get(run_status))
							.equals("Running")
							|| ((String) jobInfoMap.get(run_status))
									.equals("Paused")
							|| ((String) jobInfoMap.get(run_status))
									.equals("Waiting")
							|| ((String) jobInfoMap.get(run_status))
									.equals("Completed")
							|| ((String) jobInfoMap.get(run_status))
									.equals("Aborted")
							|| ((String) jobInfoMap.get(run_status))
									.equals("Failed"))
					{
						String eedJobID;
						// If getFiperJobId fails, the id is stored as an empty string so one job
						// cannot abort the whole list.
						try{
						eedJobID = jobDesc.getFiperJobId();

						jobInfoMap.put("eedJobId", eedJobID);
						}
						catch(Exception ex){
						jobInfoMap.put("eedJobId", "");
						}

					}

				}
				// The server name is added for any status, but only when it is non-null.
				String reqServer = jobDesc.getCosServer();

				if (reqServer != null) {
					jobInfoMap.put("eedServerName", reqServer);
				}
				jobMapList.add(jobInfoMap);
			}

			return jobMapList;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Update Simulation Job
	 * 
	 * @param context
	 *            the eMatrix <code>Context</code> object
	 * @param args
	 *            datagroup to update
	 * @returns <code>Datagroup</code>
	 */
	public Datagroup updateJob(Context context, String[] args) {

		String title = null;
		String Description = null;
		DomainObject domainObj = null;
		Datagroup retObj = null;
		Dataelement statusDE = null;
		String id = null;

		// The response objects are built before the try, so a Datagroup with a Status element is
		// returned even on failure.
		retObj = new Datagroup();
		DataelementMap dataElementMap = new DataelementMap();
		statusDE = new Dataelement();

		try {
			HashMap paramsMap = ServiceUtil.unpackArgs(args);
			Datagroup dataGroup = (Datagroup) paramsMap.get("JPO_OBJECT_MAP");

			UpdateActions updateAction = dataGroup.getUpdateAction();
			id = dataGroup.getObjectId();

			// Requires MODIFY and a non-null id; otherwise the Status element has neither success
			// nor error set.
			if (UpdateActions.MODIFY.equals(updateAction) && id != null) {

				title = ServiceSave.getUpdatedFieldValue(dataGroup, "title",
						true);
				Description = ServiceSave.getUpdatedFieldValue(dataGroup,
						"description", true);
				domainObj = new DomainObject(id);

				// Only fields that come back non-null are written, so a request can change one
				// without the other.
				if (title != null) {
				domainObj.setAttributeValue(
							context, ATTRIBUTE_TITLE,
							title);
				}
				if (Description != null) {
					domainObj.setDescription(context, Description);
				}
				statusDE.setSuccess(true);

			}
		} catch (Exception ex) {
			// Any exception gives the same generic message, and a title written before a failing
			// description write stays written.
			statusDE.setError("JobId invalid or Error occurred during update");

		}
		dataElementMap.put("Status", statusDE);
		retObj.setDataelements(dataElementMap);

		return retObj;
	}

}
