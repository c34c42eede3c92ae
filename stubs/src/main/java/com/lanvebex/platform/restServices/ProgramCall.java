// Stand-in for the host platform: an example of the host's call of the programs by name (JPO.invoke).
package com.lanvebex.platform.restServices;

import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;

import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;

/**
 * Logs in as a user (first argument, default alice), creates a simulation and an activity through the e6w
 * simulation service, then calls the steps table program of the activity and prints its rows. Usage:
 * {@code java -cp <classpath> com.lanvebex.platform.restServices.ProgramCall [user]}.
 */
public class ProgramCall {
	private static final String SIMULATION_SERVICE = "com.lanvebex.smaslm.restWS.service.e6w.SimulationService";

	public static void main(String[] args) throws Exception {
		Context context = new Context("");
		context.setUser(args.length > 0 ? args[0] : "alice");
		context.connect();
		context.start(true);
		String simulation = JPO.invoke(context, SIMULATION_SERVICE, null, "updateSimulation",
				save(null, UpdateActions.CREATE, "title", "Wing"), Datagroup.class).getObjectId();
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Load case", "parentId", simulation, "internalId", "Activity1"),
				Datagroup.class).getObjectId();
		Map<String, String> table = new HashMap<>();
		table.put("objectId", activity);
		for (Object row : JPO.invoke(context, "jpo.simulation.Steps", null, "getColumnTitleSteps", JPO.packArgs(table), java.util.List.class)) {
			System.out.println(row);
		}
		context.commit();
	}

	/** The host's e6w save call: the data group with its action and fields, packed with the widget arguments. */
	public static String[] save(String objectId, UpdateActions action, String... fields) throws Exception {
		Datagroup group = new Datagroup();
		group.setObjectId(objectId);
		group.setUpdateAction(action);
		for (int i = 0; i < fields.length; i += 2) group.getDataelements().put(fields[i], fields[i + 1]);
		Map<String, Object> args = new HashMap<>();
		args.put("JPO_WIDGET_ARGS", new HashMap<>());
		args.put("JPO_OBJECT_MAP", group);
		return JPO.packArgs(args);
	}
}
