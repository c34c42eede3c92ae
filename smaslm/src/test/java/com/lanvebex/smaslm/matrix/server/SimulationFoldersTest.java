/*
 * Builds simulations, categories and folders in a connected database and checks the default
 * category, folder creation through the SimulationUI program, sub folder lookup and ownership.
 * login, createSimulation and createCategory are package-level helpers that ExpressionUtilTest
 * reuses for its own fixture. Each test makes new objects with fixed titles and names instead of
 * clearing old ones.
 */
package com.lanvebex.smaslm.matrix.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.lanvebex.smaslm.matrix.common.SimulationUtil;
import com.matrixone.apps.domain.DomainObject;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Schema;
import matrix.util.StringList;

public class SimulationFoldersTest {

	/**
	 * The context is connected on the production vault before it is returned, so DomainObject and
	 * JPO calls can use it straight away.
	 */
	static Context login(String user) throws Exception {
		Context ctx = new Context("");
		ctx.setUser(user);
		ctx.setVault(Schema.get("vault_eServiceProduction"));
		ctx.connect();
		return ctx;
	}

	/** A simulation made the way the v2 service makes it; returns its object id. */
	static String createSimulation(Context ctx, String title) throws Exception {
		// These are the input keys createProcess reads; the description is always "study of "
		// followed by the title, which ExpressionUtilTest relies on.
		Map<String, String> in = new HashMap<String, String>();
		in.put("processName", title);
		in.put("processDesc", "study of " + title);
		in.put("processKind", "method");
		in.put("processPolicy", SimulationUtil.getSchemaProperty("policy_Simulation"));
		// createProcess returns a map whose "id" entry is read back through getInfo before being
		// returned.
		return new DomainObject(new Simulation().createProcess(ctx, in).get("id")).getInfo(ctx, "id");
	}

	/** A category of the simulation, made by the simulation itself; returns its id. */
	static String createCategory(Context ctx, String simId, String name) throws Exception {
		// createCategory answers with a "|"-separated string, and the category id is its first
		// field.
		return new Simulation(simId).createCategory(ctx, SimulationUtil.getSchemaProperty(ctx, "type_SimulationCategory"), name).split("\\|")[0];
	}

	/** A new simulation gets its default categories, found again by name and type. */
	@Test
	public void newSimulationHasDefaultCategories() throws Exception {
		Context ctx = login("alice");
		String simId = createSimulation(ctx, "Flap");
		String rel = SimulationUtil.getSchemaProperty(ctx, "relationship_SimulationCategory");
		StringList names = new DomainObject(simId).getInfoList(ctx, "from[" + rel + "].to.name");
		// A new simulation has exactly one category, "Internal Data"; the assertion fails if any
		// other category appears.
		assertEquals(new StringList("Internal Data"), names);
		String catId = new DomainObject(simId).getInfo(ctx, "from[" + rel + "].to.id");
		// The default category carries its own InternalData type rather than the plain category
		// type.
		assertEquals(SimulationUtil.getSchemaProperty(ctx, "type_SimulationCategory_InternalData"), new DomainObject(catId).getInfo(ctx, "type"));
		assertEquals(catId, new Simulation(simId).getCategoryByName(ctx, "Internal Data"));
	}

	/** Folder creation through the program (as the folder service calls it): duplicates refused, sub folder lookup, owner. */
	@Test
	public void createFolderInCategory() throws Exception {
		Context ctx = login("alice");
		String simId = createSimulation(ctx, "Wing");
		String catId = createCategory(ctx, simId, "Specs");

		// The program takes the parent id, the folder name and its description; the returned list
		// holds the folder id first and the id of the sub folder relationship second.
		StringList made = (StringList) JPO.invoke(ctx, "jpo.simulation.SimulationUI", null, "createFolder",
				new String[] { catId, "Mesh", "fine mesh" }, StringList.class);
		String folderId = made.get(0);
		DomainObject folder = new DomainObject(folderId);
		assertEquals("Mesh", folder.getInfo(ctx, "name"));
		assertEquals("fine mesh", folder.getInfo(ctx, "description"));
		assertEquals(SimulationUtil.getSchemaProperty(ctx, "type_SimulationFolder"), folder.getInfo(ctx, "type"));
		String subFolder = SimulationUtil.getSchemaProperty(ctx, "relationship_SimulationSubFolder");
		assertEquals(made.get(1), folder.getInfo(ctx, "to[" + subFolder + "].id"));
		assertEquals(catId, folder.getInfo(ctx, "to[" + subFolder + "].from.id"));

		try {
			JPO.invoke(ctx, "jpo.simulation.SimulationUI", null, "createFolder", new String[] { catId, "Mesh", "again" }, StringList.class);
			fail("duplicate folder name accepted");
		} catch (Exception e) {
			// After the refused duplicate the category must still have one sub folder, so the
			// failed call left nothing half made.
			assertEquals(1, new DomainObject(catId).getInfoList(ctx, "from[" + subFolder + "].to.id").size());
		}

		SimulationFolders category = new SimulationFolders(catId);
		assertEquals(folderId, category.getSubFolder(ctx, "Mesh"));
		// Lookup by name is case-sensitive: "mesh" does not find "Mesh".
		assertNull(category.getSubFolder(ctx, "mesh"));
		assertNull(category.getSubFolder(ctx, "Runs"));
		// With the flag true a missing folder is created, and a second call returns the same id
		// instead of making another.
		String runs = category.getSubFolder(ctx, "Runs", true);
		assertNotEquals(folderId, runs);
		assertEquals(runs, category.getSubFolder(ctx, "Runs", true));

		assertTrue(new SimulationFolders(folderId).isOwnedBySimulation(ctx, simId));
		// A folder belongs only to the simulation it was made under; another simulation's id and
		// its own category's id both give false.
		assertFalse(new SimulationFolders(folderId).isOwnedBySimulation(ctx, createSimulation(ctx, "Tail")));
		assertFalse(new SimulationFolders(folderId).isOwnedBySimulation(ctx, catId));
	}
}
