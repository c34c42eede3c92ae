/*
 * Calls the program's server-side services by class or program name through JPO.invoke, as a host
 * transaction would, and checks the results on the stored objects through DomainObject,
 * BusinessObject and MQL reads. login() opens a context for a test user and starts a transaction
 * before each test, and logout() commits it afterwards only if it is still active. Arguments
 * travel as packed string arrays: save() builds a Datagroup update, packed() and map() build keyed
 * maps, and values from one answer, such as object ids, cestamp change stamps and step ids, feed
 * the next call. Helpers wrap the common creations of simulations and activities through the e6w
 * services, and of categories, rules and parameters.
 */
package com.lanvebex.smaslm.restWS.service.e6w;

import static com.lanvebex.platform.restServices.ProgramCall.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.enovia.e6w.foundation.jaxb.Dataelement;
import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.FieldValue;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.smaslm.matrix.server.ImportExportServices;
import com.lanvebex.smaslm.matrix.server.LearningPlanTableUtil;
import com.lanvebex.smaslm.matrix.server.SIMULATIONS;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.lanvebex.smaslm.matrix.server.SimulationServices;
import com.lanvebex.smaslm.restWS.service.util.E6WServiceUtil;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.apps.domain.util.MapList;
import com.matrixone.apps.domain.util.MqlUtil;
import com.matrixone.jdom.Element;

import java.util.HashMap;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.Context;
import matrix.db.JPO;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The programs the host calls by name, through JPO.invoke, as a user's transaction does.
 */
public class HostProgramsTest {
	/**
	 * Program name under which JPO.invoke finds the e6w simulation service: the class's fully
	 * qualified name.
	 */
	private static final String SIMULATION_SERVICE = SimulationService.class.getName();
	/**
	 * A fresh context is made by login() before each test and used by every call in that test.
	 */
	private Context context;

	@Before
	public void login() throws Exception {
		// An empty-string Context is set to the test user, connected, and start(true) opens the
		// transaction that logout() commits.
		context = new Context("");
		context.setUser("alice");
		context.connect();
		context.start(true);
	}

	@After
	public void logout() throws Exception {
		// Guarded because a test, such as activityConnectedWithoutFlowsIsCommitted, may already
		// have committed, and then no transaction is left open.
		if (context.isTransactionActive()) context.commit();
	}

	private static String value(Datagroup group, String field) {
		// Gives only the first value of the named field, so a multi-valued field yields its first
		// entry.
		return group.getDataelements().get(field).getValue().get(0).getValue();
	}

	/** Creates a simulation through the e6w simulation service; returns its id. */
	private String createSimulation(String title) throws Exception {
		// A CREATE with a null object id makes a new simulation with the given title and the
		// description "d"; its id comes from the returned Datagroup.
		Datagroup created = JPO.invoke(context, SIMULATION_SERVICE, null, "updateSimulation",
				save(null, UpdateActions.CREATE, "title", title, "description", "d"), Datagroup.class);
		return created.getObjectId();
	}

	@Test
	public void simulationIsCreatedModifiedAndDeleted() throws Exception {
		String id = createSimulation("Wing");
		DomainObject simulation = new DomainObject(id);
		assertEquals("Wing", simulation.getAttributeValue(context, "Title"));
		assertEquals("d", simulation.getInfo(context, "description"));

		// A MODIFY must carry the object's current cestamp; staleOrBadUpdatesAreRefused shows that
		// an old one is refused.
		String cestamp = simulation.getInfo(context, "cestamp");
		Datagroup modified = JPO.invoke(context, SIMULATION_SERVICE, null, "updateSimulation",
				save(id, UpdateActions.MODIFY, "title", "Tail", "cestamp", cestamp), Datagroup.class);
		assertEquals("Tail", simulation.getAttributeValue(context, "Title"));
		// The cestamp in the answer equals the stamp stored after the change, so it can be sent
		// with the next update.
		assertEquals(simulation.getInfo(context, "cestamp"), value(modified, "cestamp"));

		// A DELETE needs only the object id, with no fields.
		JPO.invoke(context, SIMULATION_SERVICE, null, "updateSimulation", save(id, UpdateActions.DELETE), Datagroup.class);
		assertFalse(new BusinessObject(id).exists(context));
	}

	@Test
	public void simulationKeepsTheKindGivenAtCreate() throws Exception {
		// Field names may contain spaces; "Simulation Kind" lands in the attribute of the same
		// name.
		Datagroup created = JPO.invoke(context, SIMULATION_SERVICE, null, "updateSimulation",
				save(null, UpdateActions.CREATE, "title", "Probe", "Simulation Kind", "hypervisor"), Datagroup.class);
		assertEquals("hypervisor", new DomainObject(created.getObjectId()).getAttributeValue(context, "Simulation Kind"));
	}

	@Test
	public void activityIsAddedToSimulationWorkflow() throws Exception {
		String id = createSimulation("Strut");
		// The activity is tied to its simulation by parentId, and internalId becomes its id inside
		// the workflow.
		Datagroup activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Load case", "parentId", id, "internalId", "ActivityStrut1"), Datagroup.class);
		assertEquals("ActivityStrut1", value(activity, "internalId"));
		// parentCEStamp carries the parent's stamp after the addition, which is the current one.
		assertEquals(new DomainObject(id).getInfo(context, "cestamp"), value(activity, "parentCEStamp"));
		MapList ordered = new Simulation(id).getOrderedActivities(context);
		assertEquals(1, ordered.size());
		// getOrderedActivities reports the internal id as workflowid beside the object id.
		assertEquals("ActivityStrut1", ((Map) ordered.get(0)).get("workflowid"));
		assertEquals(activity.getObjectId(), ((Map) ordered.get(0)).get("id"));
	}

	@Test
	public void innerSequenceFlowsAreThoseOfTheWorkflow() throws Exception {
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Mesh", "parentId", createSimulation("Gear")), Datagroup.class).getObjectId();
		// The Definition holds one sequence flow outside the workflow (outer1) and one inside it
		// (inner1), plus the workflow's firstChildID.
		new DomainObject(activity).setAttributeValue(context, "Definition", "<FlowItem><SequenceFlows><SequenceFlow id='outer1'/></SequenceFlows>"
				+ "<Implementations><Workflow firstChildID='S1'><SequenceFlows><SequenceFlow id='inner1'/></SequenceFlows></Workflow></Implementations></FlowItem>");
		// A modifiable list of row maps, one row per object to read, each keyed by id.
		java.util.List rows = new java.util.ArrayList(java.util.Arrays.asList(map("id", activity)));
		// JPO_WIDGET_FIELD_KEY names the key under which the result is put into each row; here it
		// is "flows" on the first row.
		Map row = (Map) JPO.invoke(context, SIMULATION_SERVICE, null, "getInnerSequenceFlows",
				packed("JPO_WIDGET_DATA", rows, "JPO_WIDGET_ARGS", map(), "JPO_WIDGET_FIELD_KEY", "flows"), java.util.List.class).get(0);
		// Only the workflow's own flow, followed by its firstChildID entry, is expected; outer1
		// must not appear.
		assertEquals("[{\"id\":\"inner1\"},{\"firstChildID\":\"S1\"}]", row.get("flows").toString());
	}

	@Test
	public void activityConnectedWithoutFlowsIsCommitted() throws Exception {
		String simulation = createSimulation("Crank");
		// The MQL placeholders fill type, name and revision, and $1 is used again as the policy;
		// "select id dump" returns the new object's id.
		String activity = MqlUtil.mqlCommand(context, "add bus $1 $2 $3 policy $1 select id dump", "Simulation Activity", "crank-solve", "1");
		// The new activity is committed before it is connected.
		context.commit();
		// Arguments are the simulation, the activity, "false" and two empty strings; the answer's
		// relId is the relationship that was made.
		Map connected = JPO.invoke(context, "jpo.simulation.SimulationUI", null, "connectInSequence", new String[] { simulation, activity, "false", "", "" }, Map.class);
		assertFalse(context.isTransactionActive());
		assertEquals(connected.get("relId"), new DomainObject(simulation).getInfo(context, "from[Simulation Activity].id"));
	}

	@Test
	public void activityBuiltFromItsElementListsItsSteps() throws Exception {
		// The definition is parsed from a string, and the activity object is built from its root
		// element without touching the database.
		org.w3c.dom.Document definition = com.lanvebex.smaslm.common.util.W3CUtil.loadXml("<FlowItem><Implementations><Workflow><Children>"
				+ "<FlowItem id='Step1'><StepConfig extensionName='com.lanvebex.sma.adapter.Upload'/></FlowItem></Children></Workflow></Implementations></FlowItem>");
		java.util.List<Map<String, String>> steps = new com.lanvebex.smaslm.matrix.server.CMMFlowItemActivity(context, definition.getDocumentElement()).getSteps(context);
		// The steps are taken from the FlowItems under Workflow/Children; there is one here, with
		// its StepConfig's extensionName.
		assertEquals(1, steps.size());
		assertEquals("com.lanvebex.sma.adapter.Upload", steps.get(0).get("extensionName"));
	}

	@Test
	public void activityKeepsItsPlaceBesideAChildWithoutActivityId() throws Exception {
		String id = createSimulation("Rib");
		String first = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Mesh", "parentId", id, "internalId", "ActivityRib1"), Datagroup.class).getObjectId();
		// The second activity's internal id is Solve1, and the test expects the ordered list to
		// still hold only the first activity.
		JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Solve", "parentId", id, "internalId", "Solve1"), Datagroup.class);
		MapList ordered = new Simulation(id).getOrderedActivities(context);
		assertEquals(1, ordered.size());
		assertEquals(first, ((Map) ordered.get(0)).get("id"));
	}

	@Test
	public void templateIsMadeFromASimulation() throws Exception {
		String simulation = createSimulation("Nozzle");
		// The template is made from sourceId; its Datagroup echoes title and templateView.
		Datagroup template = JPO.invoke(context, SimulationTemplateService.class.getName(), null, "updateTemplate",
				save(null, UpdateActions.CREATE, "title", "Nozzle method", "sourceId", simulation, "templateView", "Custom"), Datagroup.class);
		assertEquals("Nozzle method", value(template, "title"));
		assertEquals("Custom", value(template, "templateView"));
		DomainObject created = new DomainObject(template.getObjectId());
		// Child 0 of the answer is the copied content and child 1 the view; each is checked
		// against the relationship of the same name.
		String content = template.getChildren().get(0).getObjectId();
		assertEquals(content, created.getInfo(context, "from[Simulation Template Content].to.id"));
		assertEquals("Nozzle", new DomainObject(content).getAttributeValue(context, "Title"));
		// The content has the source's title but is a different object, so the template holds a
		// copy.
		assertNotEquals(simulation, content);
		assertEquals(template.getChildren().get(1).getObjectId(), created.getInfo(context, "from[Simulation Template View].to.id"));
	}

	@Test
	public void simulationIsRevisedWithItsFiles() throws Exception {
		String id = createSimulation("Spar");
		// A one-character temporary file is checked in under the generic format with the name
		// loads.txt.
		java.nio.file.Path file = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("loads", ".txt"), "x");
		matrix.db.Store.checkin(context, id, "generic", file, "loads.txt", false);
		// A revise with copyFiles "true" must carry the current cestamp; the next revision must
		// then hold the file under the same name.
		JPO.invoke(context, LifecycleServices.class.getName(), null, "copyReviseObject", save(id, UpdateActions.CREATE,
				"action", "revise", "objectId", id, "copyFiles", "true", "cestamp", new DomainObject(id).getInfo(context, "cestamp")), Datagroup.class);
		String revision = new DomainObject(id).getInfo(context, "next.id");
		assertEquals("loads.txt", new DomainObject(revision).getInfo(context, "format.file.name"));
	}

	/** Creates a category of the simulation through the program's own code; returns its id. */
	private String createCategory(String simulationId, String name) throws Exception {
		// createCategory answers with a pipe-separated string whose first part is the id; the pipe
		// is escaped because split takes a regular expression, so "12|x" gives "12".
		return new SIMULATIONS(simulationId).createCategory(context, "Simulation Category", name).split("\\|")[0];
	}

	/**
	 * Packs a keyed map into the string array that JPO.invoke expects.
	 */
	private static String[] packed(Object... keysAndValues) throws Exception {
		return JPO.packArgs(map(keysAndValues));
	}

	/**
	 * Takes alternating keys and values, so map("a", 1, "b", 2) gives {a=1, b=2} and map() gives
	 * an empty map; an odd count throws ArrayIndexOutOfBoundsException when reading the last
	 * value.
	 */
	private static HashMap map(Object... keysAndValues) {
		HashMap map = new HashMap();
		for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	@Test
	public void folderIsCreatedAndRenamed() throws Exception {
		String category = createCategory(createSimulation("Beam"), "Inputs");
		// Arguments are the category, the folder name and a description; the answer holds the
		// folder id first and then the id of the SubFolder relationship from the category.
		StringList created = JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder",
				new String[] { category, "Meshes", "fine meshes" }, StringList.class);
		DomainObject folder = new DomainObject(created.get(0));
		assertEquals("Meshes", folder.getInfo(context, "name"));
		assertEquals(category, folder.getInfo(context, "to[Simulation SubFolder].from.id"));
		assertEquals(created.get(1), folder.getInfo(context, "to[Simulation SubFolder].id"));

		// A rename goes through paramMap, with the folder as objectId and the new name as New
		// Value.
		JPO.invoke(context, "jpo.simulation.SimulationUI", null, "validateFolderName",
				packed("paramMap", map("objectId", created.get(0), "New Value", "Grids")), Object.class);
		assertEquals("Grids", folder.getInfo(context, "name"));
	}

	@Test
	public void importAndExportRulesOfferTheCategories() throws Exception {
		String simulation = createSimulation("Rotor");
		createCategory(simulation, "Inputs");
		createCategory(simulation, "Results");
		// Both programs get the same arguments, and activityId here holds a simulation id.
		String[] args = packed("JPO_WIDGET_ARGS", map("activityId", simulation));
		MapList sources = JPO.invoke(context, RangeUtil.class.getName(), null, "getExportSourceValues", args, MapList.class);
		MapList categories = JPO.invoke(context, RangeUtil.class.getName(), null, "getImportCategories", args, MapList.class);
		java.util.List<Object> exported = values(sources, "value"), imported = values(categories, "value");
		// Export sources begin with "All" and import categories end with "Included in Source
		// Path"; once these are removed, the two lists must be equal.
		assertEquals("All", exported.remove(0));
		assertEquals("Included in Source Path", imported.remove(imported.size() - 1));
		assertTrue(exported.toString(), exported.contains("Inputs") && exported.contains("Results"));
		assertEquals(exported, imported);
		// For categories, the stored value and the text shown are the same.
		assertEquals(values(categories, "value"), values(categories, "display"));
	}

	/**
	 * Keeps one entry per row, with null where the key is missing, so positions stay aligned with
	 * the list.
	 */
	private static java.util.List<Object> values(MapList list, String key) {
		java.util.List<Object> values = new java.util.ArrayList<Object>();
		for (Object entry : list) values.add(((Map) entry).get(key));
		return values;
	}

	/** Creates a rule through the e6w rule service; fields are name, value pairs. */
	private void createRule(String ruleType, String... fields) throws Exception {
		Datagroup group = new Datagroup();
		group.setUpdateAction(UpdateActions.CREATE);
		// Fields alternate name and value; a trailing name without a value would throw
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < fields.length; i += 2) group.getDataelements().put(fields[i], fields[i + 1]);
		// The rule type (upload or download) travels beside the object map, under JPO_ARGS.
		JPO.invoke(context, RuleServices.class.getName(), null, "updateRules",
				packed("JPO_OBJECT_MAP", group, "JPO_ARGS", map("ruleType", ruleType)), Datagroup.class);
	}

	private Map firstRule(String activity, String step) throws Exception {
		String[] args = packed("JPO_WIDGET_ARGS", map("activityId", activity, "stepId", step));
		// Only the first rule of the given activity step is returned.
		return (Map) JPO.invoke(context, RuleServices.class.getName(), null, "getRules", args, MapList.class).get(0);
	}

	@Test
	public void importAndExportRulesAreCreatedWithTheirDefaults() throws Exception {
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Mesh", "parentId", createSimulation("Vane")), Datagroup.class).getObjectId();
		// Only name, source file and step are given, so everything else checked below comes from
		// the defaults.
		createRule("upload", "activityId", activity, "stepId", "FunctionStepUpload", "name", "In", "sourceFileName", "a.inp");
		createRule("download", "activityId", activity, "stepId", "FunctionStepDownload", "name", "Out", "exportSource", "All",
				"exportMethod", "checkout");
		Map in = firstRule(activity, "FunctionStepUpload"), out = firstRule(activity, "FunctionStepDownload");
		// The fields are joined with spaces so that a single assertion shows all the defaults at
		// once.
		assertEquals("true titleEqualsFileName owned none", in.get("enabled") + " " + in.get("titleSpecification") + " "
				+ in.get("contentRel_C") + " " + in.get("impactRel_C"));
		assertEquals("true checkout excludeCategoryFolder referenced none", out.get("enabled") + " " + out.get("exportMethod") + " "
				+ out.get("exportPath") + " " + out.get("contentRel") + " " + out.get("impactRel"));
	}

	/**
	 * The test fails if it runs longer than 20000 ms, so creating the two rules must not hang.
	 */
	@Test(timeout = 20000)
	public void unnamedRuleIsCreatedBesideARuleNamedLikeAGeneratedOne() throws Exception {
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Mesh", "parentId", createSimulation("Blade")), Datagroup.class).getObjectId();
		// The first rule is given the name Rule2, and the second is given no name at all.
		createRule("upload", "activityId", activity, "stepId", "FunctionStepUpload", "name", "Rule2", "sourceFileName", "a.inp");
		createRule("upload", "activityId", activity, "stepId", "FunctionStepUpload", "sourceFileName", "b.inp");
		String[] args = packed("JPO_WIDGET_ARGS", map("activityId", activity, "stepId", "FunctionStepUpload"));
		MapList rules = JPO.invoke(context, RuleServices.class.getName(), null, "getRules", args, MapList.class);
		// Both rules must be listed, the unnamed one beside the one named Rule2.
		assertEquals(2, rules.size());
	}

	@Test
	public void simulationIsPromotedToShared() throws Exception {
		String id = createSimulation("Flap");
		// Nothing is expected back, so null is passed as the answer type.
		JPO.invoke(context, "jpo.simulation.AccessUtil", null, "autoPromoteToShared", new String[] { id }, null);
		assertEquals("Shared", new DomainObject(id).getInfo(context, "current"));
	}

	@Test
	public void learningPlanTableShowsTheIconOfTheType() throws Exception {
		String simulation = createSimulation("Fin");
		MapList rows = new MapList();
		rows.add(map("id", simulation));
		// The answer maps each row's object id to the icon file of its type.
		MapList icons = JPO.invoke(context, LearningPlanTableUtil.class.getName(), null, "getTypeIcon", packed("objectList", rows), MapList.class);
		assertEquals("iconSmallSimulation.png", ((Map) icons.get(0)).get(simulation));
	}

	@Test
	public void contentIsDeleted() throws Exception {
		String category = createCategory(createSimulation("Hull"), "Inputs");
		String folder = JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder",
				new String[] { category, "Old", "" }, StringList.class).get(0);
		JPO.invoke(context, "jpo.simulation.SimulationUtil", null, "deleteObjects", new String[] { folder });
		assertFalse(new BusinessObject(folder).exists(context));
		// Deleting the folder leaves its category in place.
		assertTrue(new BusinessObject(category).exists(context));
	}

	@Test
	public void deletePreviewListsTheDocumentsOfItsRules() throws Exception {
		String simulation = createSimulation("Strut");
		// Type, name and revision are filled, $1 is used again as the policy, and $4 sets Title;
		// the document is then owned by the Results category.
		String document = MqlUtil.mqlCommand(context, "add bus $1 $2 $3 policy $1 Title $4 select id dump", "Simulation Document", "strut-loads", "1", "loads.csv");
		MqlUtil.mqlCommand(context, "connect bus $1 relationship $2 to $3", createCategory(simulation, "Results"), "Simulation Content - Owned", document);
		matrix.db.Store.checkin(context, document, "generic", java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("loads", ".csv"), "1,2"), "loads.csv", false);
		// A delete rule matching any title (*) and any relationship; the preview must list the
		// document by name and by the type the rule deletes.
		new DomainObject(simulation).setAttributeValue(context, "Definition", "<Simulation><DeleteRules><Rule name='Docs' id='1' enabled='TRUE' deleteSource='All'"
				+ " sourceDocTitle='*' deleteDocType='Simulation Document' contentRel='All' impactRel='All'/></DeleteRules></Simulation>");
		Element listed = JPO.invoke(context, ImportExportServices.class.getName(), null, "getDeletePreview", packed("objectId", simulation),
				com.matrixone.jdom.Document.class).getRootElement().getChild("Documents").getChild("Document");
		assertEquals("strut-loads", listed.getAttributeValue("name"));
		assertEquals("Simulation Document", listed.getAttributeValue("deleteDocType"));
	}

	@Test
	public void folderIsMarkedUpToDate() throws Exception {
		String category = createCategory(createSimulation("Keel"), "Inputs");
		String folder = JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder",
				new String[] { category, "Loads", "" }, StringList.class).get(0);
		// The folder is marked out of date first, so the call below must actually change the
		// attribute.
		new DomainObject(folder).setAttributeValue(context, "Up To Date", "False");
		JPO.invoke(context, "jpo.simulation.ImpactUtil", null, "setObjectUpToDate", new String[] { folder });
		assertEquals("True", new DomainObject(folder).getAttributeValue(context, "Up To Date"));
		// The impact graph entry for the folder carries its id.
		Map entry = JPO.invoke(context, "jpo.simulation.ImpactGraph", null, "getObjectEntry", new String[] { folder }, Map.class);
		assertEquals(folder, entry.get("id"));
	}

	@Test
	public void staleOrBadUpdatesAreRefused() throws Exception {
		String id = createSimulation("Rudder");
		try {
			// A stale cestamp is refused with a MatrixException, and the title stays unchanged.
			JPO.invoke(context, SIMULATION_SERVICE, null, "updateSimulation", save(id, UpdateActions.MODIFY, "title", "X", "cestamp", "stale"), Datagroup.class);
			fail("stale cestamp accepted");
		} catch (MatrixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("cestamp is outdated"));
		}
		assertEquals("Rudder", new DomainObject(id).getAttributeValue(context, "Title"));
		try {
			// An empty title on creation is refused.
			JPO.invoke(context, SIMULATION_SERVICE, null, "updateSimulation", save(null, UpdateActions.CREATE, "title", ""), Datagroup.class);
			fail("empty title accepted");
		} catch (MatrixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Title can not be empty"));
		}
		try {
			// Invoking an unknown program fails with a message that names it.
			JPO.invoke(context, "jpo.simulation.NoSuchProgram", null, "run", new String[0], Object.class);
			fail("unknown program ran");
		} catch (MatrixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuchProgram"));
		}
	}

	@Test
	public void duplicateFolderNameIsRefused() throws Exception {
		String category = createCategory(createSimulation("Spar"), "Inputs");
		JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder", new String[] { category, "Same", "" }, StringList.class);
		String other = JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder",
				new String[] { category, "Other", "" }, StringList.class).get(0);
		// Each of the two operations is tried with the name that is already taken; fail() raises
		// an AssertionError, which this catch does not take, so an accepted duplicate still ends
		// the test.
		for (String[] call : new String[][] { { "createFolder" }, { "validateFolderName" } }) {
			try {
				if (call[0].equals("createFolder")) {
					JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder", new String[] { category, "Same", "" }, StringList.class);
				} else {
					JPO.invoke(context, "jpo.simulation.SimulationUI", null, "validateFolderName",
							packed("paramMap", map("objectId", other, "New Value", "Same")), Object.class);
				}
				fail(call[0] + " accepted a duplicate name");
			} catch (MatrixException e) {
				// refused
			}
		}
		// The refused rename leaves the folder's name as it was.
		assertEquals("Other", new DomainObject(other).getInfo(context, "name"));
	}

	@Test
	public void hostJoinsAndLeavesItsGroup() throws Exception {
		DomainObject group = new DomainObject();
		// The group and the host are created directly, and the host is named node-a1.
		group.createObject(context, "Simulation Host Group", "Cluster A", "-", "Simulation Host Group", null);
		new DomainObject().createObject(context, "Simulation Host", "node-a1", "-", "Simulation Host", null);
		// addHosts takes the group id followed by host names and answers with a map from each host
		// name to the id of its new relationship.
		Map added = JPO.invoke(context, "jpo.simulation.SimulationHostGroup", null, "addHosts", new String[] { group.getId(context), "node-a1" }, Map.class);
		// The relationship runs from the host to the group, so the group reads it through to[...].
		assertEquals(added.get("node-a1"), group.getInfo(context, "to[Simulation Host Group].id"));
		assertEquals("node-a1", group.getInfo(context, "to[Simulation Host Group].from.name"));
		// Hosts are disconnected by name alone, with no group given.
		JPO.invoke(context, "jpo.simulation.SimulationHostGroup", null, "disconnectHostsFromGroup", new String[] { "node-a1" }, null);
		// With no host left connected, the selection reads "FALSE".
		assertEquals("FALSE", group.getInfo(context, "to[Simulation Host Group]"));
	}

	@Test
	public void activityDrmOptionsAreSaved() throws Exception {
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Run", "parentId", createSimulation("Mast"), "internalId", "ActivityMast1"), Datagroup.class).getObjectId();
		// The activity's Definition holds a Slurm DRM mode and a nested SlurmConfig with queue set
		// to short.
		String properties = "<FlowItem><ExecutionConfig><Properties><Property name='drmMode'><Value>Slurm</Value></Property>"
				+ "<Property name='SlurmConfig'><Property name='queue'><Value>short</Value></Property></Property></Properties></ExecutionConfig></FlowItem>";
		new DomainObject(activity).setAttributeValue(context, "Definition", properties);
		// customDRMMap maps the queue option to its new value and type, which must replace short
		// with long in the Definition.
		JPO.invoke(context, "jpo.simulation.ExecutionOption", null, "SaveValuesInXml", packed("requestMap", map("parentOID", activity, "Host", null),
				"stream", "SMAWflExecutionConfig", "customDRMMap", map("queue", map("value", "long", "dataType", "string"))));
		org.w3c.dom.Document definition = com.lanvebex.smaslm.matrix.server.XmlTableUtil.parseattributeXML(
				new DomainObject(activity).getAttributeValue(context, "Definition"));
		assertEquals("long", com.lanvebex.smaslm.common.util.W3CUtil.findElement(definition,
				"/FlowItem/ExecutionConfig/Properties/Property[@name='SlurmConfig']/Property[@name='queue']/Value").getTextContent());
	}

	/** The Definition of an object, parsed. */
	private org.w3c.dom.Document definition(String id) throws Exception {
		// Reads the object's Definition attribute and parses it into a DOM.
		return com.lanvebex.smaslm.matrix.server.XmlTableUtil.parseattributeXML(new DomainObject(id).getAttributeValue(context, "Definition"));
	}

	private static String text(org.w3c.dom.Document doc, String xpath) throws Exception {
		// Gives the text content of the element at the XPath; W3CUtil.findElement locates it.
		return com.lanvebex.smaslm.common.util.W3CUtil.findElement(doc, xpath).getTextContent();
	}

	@Test
	public void optionsAndStepsFromTheExtensionLibrary() throws Exception {
		String simulation = createSimulation("Strut");
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Load", "parentId", simulation, "internalId", "ActivityStrut1"), Datagroup.class).getObjectId();
		// Resets the activity to an empty workflow with an empty ExecutionConfig before options
		// and steps are added.
		new DomainObject(activity).setAttributeValue(context, "Definition", "<FlowItem xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
				+ "<Implementations><Workflow><Children/><SequenceFlows/></Workflow></Implementations><ExecutionConfig/></FlowItem>");
		// The host is saved as "{localhost}" with braces, as checked below, and OS is saved as
		// Linux.
		JPO.invoke(context, "jpo.simulation.ExecutionOption", null, "SaveValuesInXml", packed("requestMap", map("parentOID", activity, "OS", "Linux", "Host", "localhost", "Others", null)));
		// jobTitle is set on the simulation's own ExecutionConfig; the Colour field is also sent
		// but is not checked.
		JPO.invoke(context, SimExecutionOptionService.class.getName(), null, "updateExecutionOption", save(simulation, UpdateActions.MODIFY,
				"jobTitle", "Night run", "Colour", "red", "cestamp", new DomainObject(simulation).getInfo(context, "cestamp")), Datagroup.class);
		String affinities = "/FlowItem/ExecutionConfig/Properties/Property[@name='affinities']/Property";
		assertEquals("Linux", text(definition(activity), affinities + "[@name='OS']/Value"));
		assertEquals("{localhost}", text(definition(activity), affinities + "[@name='Host']/Value"));
		assertEquals("Night run", text(definition(simulation), "/FlowItem/ExecutionConfig/Properties/Property[@name='jobTitle']/Value"));
		MapList options = JPO.invoke(context, SimExecutionOptionService.class.getName(), null, "getExecutionOption", packed("JPO_WIDGET_ARGS", map("objectId", activity)), MapList.class);
		// An activity whose timeout has not been set reports "0".
		assertEquals("0", ((Map) options.get(0)).get("timeout"));
		String cestamp = new DomainObject(activity).getInfo(context, "cestamp");
		// The step is added with the activity's current cestamp; the answer's StepId locates the
		// step in the Definition.
		Datagroup step = JPO.invoke(context, StepsService.class.getName(), null, "updateStep", save(activity, UpdateActions.CREATE,
				"extensionName", "com.lanvebex.sma.adapter.Upload", "stepName", "Send", "cestamp", cestamp), Datagroup.class);
		String stepXpath = "//FlowItem[@id='" + value(step, "StepId") + "']/StepConfig";
		assertEquals("com.lanvebex.sma.adapter.Upload", com.lanvebex.smaslm.common.util.W3CUtil.findElement(definition(activity), stepXpath).getAttribute("extensionName"));
		// A new Upload step starts with empty ImportRules in its rules property.
		assertEquals("<ImportRules></ImportRules>", text(definition(activity), stepXpath + "/Properties/Property[@name='rules']/Value"));
		// The objectId is "0~extension~stepId", joined with tildes; the option is set through the
		// xmlKey timeOut.
		JPO.invoke(context, "jpo.simulation.Steps", null, "updateStepOptions", packed("columnMap", map("settings", map("xmlKey", "timeOut")),
				"requestMap", map("parentOID", activity), "paramMap", map("objectId", "0~com.lanvebex.sma.adapter.Upload~" + value(step, "StepId"), "New Value", "30")), Boolean.class);
		// The 30 that was entered is stored as 30000, a factor of 1000.
		assertEquals("30000", text(definition(activity), "//FlowItem[@id='" + value(step, "StepId") + "']/ExecutionConfig/Properties/Property[@name='timeout']/Value"));
		MapList descriptor = JPO.invoke(context, ExtensionDescriptorService.class.getName(), null, "getExtensionDescriptor",
				packed("JPO_WIDGET_ARGS", map("extensionName", "SMAWflModelConfig")), MapList.class);
		assertTrue(descriptor.toString().contains("jobTitle"));
	}

	@Test
	public void executionOptionUtilKeepsItsOwnObject() throws Exception {
		String simulation = createSimulation("Rib");
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Cut", "parentId", simulation, "internalId", "ActivityRib1"), Datagroup.class).getObjectId();
		// The first util is built for the simulation, and a second one is built for the activity
		// before the first one is asked.
		E6WServiceUtil forSimulation = new E6WServiceUtil(simulation);
		new E6WServiceUtil(activity);
		// The first util must still report the simulation after the second has been built.
		assertTrue(forSimulation.isThisSimulation(context));
	}

	@Test
	public void firstStepIsCreatedWithAnEmptyReferenceStep() throws Exception {
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Load", "parentId", createSimulation("Boom"), "internalId", "ActivityBoom1"), Datagroup.class).getObjectId();
		new DomainObject(activity).setAttributeValue(context, "Definition", "<FlowItem xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
				+ "<Implementations><Workflow><Children/><SequenceFlows/></Workflow></Implementations><ExecutionConfig/></FlowItem>");
		// An empty refStepId means the step has no predecessor, so it must become the workflow's
		// firstChildID.
		Datagroup step = JPO.invoke(context, StepsService.class.getName(), null, "updateStep", save(activity, UpdateActions.CREATE,
				"extensionName", "com.lanvebex.sma.adapter.Upload", "stepName", "Send", "refStepId", "",
				"cestamp", new DomainObject(activity).getInfo(context, "cestamp")), Datagroup.class);
		org.w3c.dom.Element workflow = com.lanvebex.smaslm.common.util.W3CUtil.findElement(definition(activity), "//Workflow");
		assertEquals(value(step, "StepId"), workflow.getAttribute("firstChildID"));
	}

	@Test
	public void pathIsCreatedReadAndDeleted() throws Exception {
		String owner = createSimulation("Duct"), first = createSimulation("Inlet"), second = createSimulation("Outlet");
		// The path elements are ids joined by commas in order; the answer's referenceId names the
		// path.
		Datagroup created = JPO.invoke(context, PathService.class.getName(), null, "updatePath",
				save(owner, UpdateActions.CREATE, "pathElementsInOrder", first + "," + second), Datagroup.class);
		String reference = value(created, "referenceId");
		MapList path = JPO.invoke(context, PathService.class.getName(), null, "getPath", packed("JPO_WIDGET_ARGS", map("ownerId", owner, "referenceId", reference)), MapList.class);
		// getPath returns the elements' physical ids in the order given, and each element still
		// exists.
		assertEquals(java.util.Arrays.asList(new DomainObject(first).getInfo(context, "physicalid"), new DomainObject(second).getInfo(context, "physicalid")), values(path, "physicalid"));
		assertEquals(java.util.Arrays.asList("true", "true"), values(path, "exists"));
		// The path's reference id is kept as the Relationship UUID attribute of the owner's
		// Simulation Data paths.
		String uuids = "paths[Simulation Data].path.attribute[Relationship UUID]";
		assertTrue(new DomainObject(owner).getInfoList(context, uuids).contains(reference));
		// Deleting by referenceId removes the path from the owner.
		JPO.invoke(context, PathService.class.getName(), null, "updatePath", save(owner, UpdateActions.DELETE, "referenceId", reference), Datagroup.class);
		assertFalse(new DomainObject(owner).getInfoList(context, uuids).contains(reference));
	}

	@Test
	public void parameterIsCreatedAndListed() throws Exception {
		String simulation = createSimulation("Piston");
		// A single-valued real input parameter, created on the simulation itself.
		JPO.invoke(context, ParameterService.class.getName(), null, "updateParameter",
				save(simulation, UpdateActions.CREATE, "name", "stroke", "type", "real", "Value", "2.5", "mode", "input", "valuetype", "single"), Datagroup.class);
		// getParameters answers with a list of MapLists; the first holds the object's own
		// parameters, and each carries the object's current cestamp.
		java.util.List<MapList> listed = JPO.invoke(context, ParameterService.class.getName(), null, "getParameters",
				packed("JPO_WIDGET_ARGS", map("objectId", simulation)), java.util.List.class);
		Map parameter = (Map) listed.get(0).get(0);
		assertEquals(1, listed.get(0).size());
		assertEquals("stroke", parameter.get("name"));
		assertEquals("2.5", parameter.get("Value"));
		assertEquals("real", parameter.get("type"));
		assertEquals(new DomainObject(simulation).getInfo(context, "cestamp"), parameter.get("cestamp"));
	}

	@Test
	public void failedParameterMappingIsReported() throws Exception {
		String simulation = createSimulation("Pump");
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Prime", "parentId", simulation, "internalId", "ActivityPump1"), Datagroup.class).getObjectId();
		// The activity is deleted before it is named as the source of a mapping.
		JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity", save(activity, UpdateActions.DELETE), Datagroup.class);
		try {
			JPO.invoke(context, ParameterService.class.getName(), null, "updateParametersMapping", save(simulation, UpdateActions.CREATE,
					"fromParameterID", "p1", "toParameterID", "p2", "fromFlowItemID", activity, "toFlowItemID", simulation), Datagroup.class);
			fail("a mapping from a deleted activity was taken");
		} catch (MatrixException e) {
		}
	}

	private static final String PARAMETERS = ParameterService.class.getName();

	/** A parameter save whose Value field holds the given values, one per array element. */
	private static String[] saveValues(String objectId, UpdateActions action, String[] values, String... fields) throws Exception {
		// The arguments are unpacked so that the Value field can be replaced by one holding
		// several values, then packed again; {"1.5", "2.5"} gives two FieldValues in that order.
		Map args = JPO.unpackArgs(save(objectId, action, fields));
		Dataelement element = new Dataelement();
		for (String v : values) {
			FieldValue value = new FieldValue();
			value.setValue(v);
			element.getValue().add(value);
		}
		((Datagroup) args.get("JPO_OBJECT_MAP")).getDataelements().put("Value", element);
		return JPO.packArgs(args);
	}

	private MapList parameters(String objectId) throws Exception {
		// Only the first MapList of the answer is returned: the object's own parameters.
		return (MapList) JPO.invoke(context, PARAMETERS, null, "getParameters", packed("JPO_WIDGET_ARGS", map("objectId", objectId)), java.util.List.class).get(0);
	}

	@Test
	public void parameterMappingGivesTheIdOfItsActivity() throws Exception {
		String simulation = createSimulation("Fan");
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Spin", "parentId", simulation, "internalId", "ActivityFan1"), Datagroup.class).getObjectId();
		// The mapping runs from the activity to itself, with parameter ids that only need to be
		// present.
		JPO.invoke(context, PARAMETERS, null, "updateParametersMapping", save(simulation, UpdateActions.CREATE,
				"fromParameterID", "p1", "toParameterID", "p2", "fromFlowItemID", activity, "toFlowItemID", activity), Datagroup.class);
		MapList mappings = JPO.invoke(context, PARAMETERS, null, "getParametersMapping", packed("JPO_WIDGET_ARGS", map("simulationId", simulation)), MapList.class);
		// The mapping reports the source activity's physical id under fromFlowItemIDphysicalId.
		assertEquals(new DomainObject(activity).getInfo(context, "physicalid"), ((Map) mappings.get(0)).get("fromFlowItemIDphysicalId"));
	}

	@Test
	public void parameterWithABadArraySizeIsNotSaved() throws Exception {
		String simulation = createSimulation("Frame");
		// A two-dimensional array with a sizeOfArray of 3 is refused: the answer carries an error
		// field and nothing is stored.
		Datagroup created = JPO.invoke(context, PARAMETERS, null, "updateParameter", save(simulation, UpdateActions.CREATE, "name", "loads",
				"type", "real", "mode", "input", "valuetype", "array", "dimension", "2", "sizeOfArray", "3"), Datagroup.class);
		assertTrue(created.getDataelements().containsKey("error"));
		assertEquals(0, parameters(simulation).size());
	}

	@Test
	public void arrayParameterKeepsTheValuesNotSent() throws Exception {
		String simulation = createSimulation("Truss");
		// An array of size 2 is created with the values 1.5 and 2.5; the parameter's id is read
		// from the "Parameter Id" field.
		String id = value(JPO.invoke(context, PARAMETERS, null, "updateParameter", saveValues(simulation, UpdateActions.CREATE, new String[] { "1.5", "2.5" },
				"name", "loads", "type", "real", "mode", "input", "valuetype", "array", "dimension", "1", "sizeOfArray", "2"), Datagroup.class), "Parameter Id");
		JPO.invoke(context, PARAMETERS, null, "updateParameter", saveValues(simulation, UpdateActions.MODIFY, new String[] { "3.5" }, "id", id), Datagroup.class);
		// Sending only 3.5 replaces the first element and keeps the second, giving [3.5, 2.5].
		assertEquals(java.util.Arrays.asList("3.5", "2.5"), ((Map) parameters(simulation).get(0)).get("Value"));
	}

	@Test
	public void editedActivityOptionsAreApplied() throws Exception {
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Stroke", "parentId", createSimulation("Crank"), "internalId", "ActivityCrank1"), Datagroup.class).getObjectId();
		JPO.invoke(context, ParameterService.class.getName(), null, "updateParameter",
				save(activity, UpdateActions.CREATE, "name", "stroke", "type", "real", "Value", "2.5", "mode", "input", "valuetype", "single"), Datagroup.class);
		// Rows are JSON with single quotes: a level 0 row names the activity, and a level 2 row
		// names the real parameter stroke, with VALUE and EXPR replaced before each call.
		String rows = "[{'level':'0','objectId':'" + activity + "','value':null},"
				+ "{'level':'2','syncAssist':'Parameter','datatype':'real','title':'stroke','value':'VALUE','Expression':'EXPR'}]";
		java.util.List options = new SimulationServices().inputsPostProcess(context, activity, rows.replace("VALUE", "3.5").replace("EXPR", ""));
		assertTrue(options.toString(), options.toString().contains("value=3.5"));
		assertEquals("3.5", new SIMULATIONS(activity).getParameterValue(context, "stroke"));
		try {
			// A word given to a real parameter must raise an exception and leave the stored value
			// at 3.5.
			new SimulationServices().inputsPostProcess(context, activity, rows.replace("VALUE", "long").replace("EXPR", ""));
			fail("a real parameter took a word");
		} catch (Exception e) {
			assertEquals("3.5", new SIMULATIONS(activity).getParameterValue(context, "stroke"));
		}
	}

	@Test
	public void userDataIsTheSessionPassword() throws Exception {
		context.setPassword("s3cret");
		// getUserData returns the password set on the session's context.
		assertEquals("s3cret", com.lanvebex.smaslm.matrix.common.SimulationUtil.getUserData(context));
	}

	@Test
	public void ownJobsAreListedByStateAndRetitled() throws Exception {
		DomainObject job = new DomainObject();
		// The job is made directly with a nanoTime-based name, and its Run Status is set to
		// Paused.
		job.createObject(context, "Simulation Job", "job-" + System.nanoTime(), "-", "Simulation Job", null);
		job.setAttributeValue(context, "Run Status", "Paused");
		String program = SimulationWJobs.class.getName();
		// States are given as a comma-separated list; a Paused job is found under "Paused,Waiting"
		// and not under "Completed".
		MapList paused = JPO.invoke(context, program, null, "getSimulationJobIds", packed("JPO_WIDGET_ARGS", map("owner", "owned", "states", "Paused,Waiting")), MapList.class);
		MapList done = JPO.invoke(context, program, null, "getSimulationJobIds", packed("JPO_WIDGET_ARGS", map("owner", "owned", "states", "Completed")), MapList.class);
		String physicalId = job.getInfo(context, "physicalid");
		assertTrue(values(paused, "physicalid").contains(physicalId));
		assertFalse(values(done, "physicalid").contains(physicalId));
		// updateJob sets the title attribute and the description.
		JPO.invoke(context, program, null, "updateJob", save(job.getId(context), UpdateActions.MODIFY, "title", "Night run", "description", "rerun"), Datagroup.class);
		assertEquals("Night run", job.getAttributeValue(context, "Title"));
		assertEquals("rerun", job.getInfo(context, "description"));
		MapList details = JPO.invoke(context, program, null, "getSimJobDetails", packed("JPO_WIDGET_ARGS", map("jobId", job.getId(context))), MapList.class);
		// Job details report attributes under their selectable name, here attribute[Run Status].
		assertEquals("Paused", ((Map) details.get(0)).get("attribute[Run Status]"));
	}

	@Test
	public void categoryIsAddedAsContentAndListed() throws Exception {
		String simulation = createSimulation("Fin");
		// A category is added as content of the simulation; the listing shows it under the name
		// Results.
		Datagroup added = JPO.invoke(context, ContentServices.class.getName(), null, "updateContent",
				save(simulation, UpdateActions.CREATE, "type", "Simulation Category", "title", "type_SimulationCategory_Results"), Datagroup.class);
		MapList listed = JPO.invoke(context, ContentServices.class.getName(), null, "getContents",
				packed("JPO_WIDGET_ARGS", map("SIMULATIONId", simulation)), MapList.class);
		int at = values(listed, "name").indexOf("Results");
		assertTrue(values(listed, "name").toString(), at >= 0);
		// contentId in the answer is the physical id under which the listing shows the category.
		assertEquals(value(added, "contentId"), ((Map) listed.get(at)).get("physicalid"));
		// The answer carries the simulation's stamp after the addition, under SIMULATIONCEStamp.
		assertEquals(new DomainObject(simulation).getInfo(context, "cestamp"), value(added, "SIMULATIONCEStamp"));
		try {
			// A category name that is not configured is refused with Error.CategoryNotFound.
			JPO.invoke(context, "jpo.simulation.SIMULATIONS", null, "createCategories", new String[] { simulation, "Nowhere" }, StringList.class);
			fail("a category name that is not configured was taken");
		} catch (MatrixException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Error.CategoryNotFound"));
		}
	}

	@Test
	public void documentSetAsInputTwiceIsListedAsInput() throws Exception {
		String simulation = createSimulation("Flap");
		String category = value(JPO.invoke(context, ContentServices.class.getName(), null, "updateContent",
				save(simulation, UpdateActions.CREATE, "type", "Simulation Category", "title", "type_SimulationCategory_Results"), Datagroup.class), "contentId");
		// The document is created inside the category through containerId.
		String document = value(JPO.invoke(context, ContentServices.class.getName(), null, "updateContent",
				save(simulation, UpdateActions.CREATE, "type", "Simulation Document - Versioned", "title", "loads.csv", "containerId", category), Datagroup.class), "contentId");
		// The same input connection is made twice, and the listing must still report the document
		// as Input.
		for (int i = 0; i < 2; i++)
			JPO.invoke(context, ContentServices.class.getName(), null, "updateContent",
					save(simulation, UpdateActions.CONNECT, "containerId", category, "contentId", document, "ioMode", "Input"), Datagroup.class);
		MapList listed = JPO.invoke(context, ContentServices.class.getName(), null, "getContents",
				packed("JPO_WIDGET_ARGS", map("SIMULATIONId", simulation, "containerId", category)), MapList.class);
		// The document is found in the listing by its physical id.
		assertEquals("Input", ((Map) listed.get(values(listed, "physicalid").indexOf(document))).get("ioMode"));
	}

	@Test
	public void gatewayIsAddedToActivityAndSimulation() throws Exception {
		String simulation = createSimulation("Valve");
		String activity = JPO.invoke(context, SIMULATION_SERVICE, null, "updateActivity",
				save(null, UpdateActions.CREATE, "title", "Open", "parentId", simulation, "internalId", "ActivityValve1"), Datagroup.class).getObjectId();
		for (String parent : new String[] { activity, simulation }) {
			Datagroup gateway = JPO.invoke(context, GatewayServices.class.getName(), null, "updateGateway",
					save(null, UpdateActions.CREATE, "parentId", parent, "title", "Choice"), Datagroup.class);
			String definition = new DomainObject(parent).getAttributeValue(context, "Definition");
			// Each parent's Definition must gain a Gateway element with the returned id, the title
			// as its name and the gateway xsi:type; (?s) lets the pattern run across line breaks.
			assertTrue(definition, definition.matches("(?s).*<Gateway id=\"" + value(gateway, "id") + "\" name=\"Choice\" xsi:type=\"wfcmm:gatewayType\">.*"));
		}
	}

	@Test
	public void uploadedFileIsCheckedInWithItsTicket() throws Exception {
		// count asks for two tickets, and each must be different.
		MapList tickets = JPO.invoke(context, FCSServices.class.getName(), null, "getTicket", packed("JPO_WIDGET_ARGS", map("count", "2")), MapList.class);
		assertEquals(2, tickets.size());
		String ticket = (String) ((Map) tickets.get(0)).get("ticket");
		assertNotEquals(ticket, ((Map) tickets.get(1)).get("ticket"));
		// the file server's upload puts the file in the ticket's folder
		java.nio.file.Path folder = com.matrixone.fcs.mcs.FcsArea.folder(ticket);
		java.nio.file.Files.createDirectories(folder);
		java.nio.file.Files.writeString(folder.resolve("mesh.inp"), "*NODE");
		String simulation = createSimulation("Bracket");
		// The ticket is given back as the receipt, and the file is checked in under the name and
		// format given.
		Datagroup committed = JPO.invoke(context, FCSServices.class.getName(), null, "checkinCommit",
				save(simulation, UpdateActions.CONNECT, "name", "mesh.inp", "format", "generic", "receipt", ticket), Datagroup.class);
		assertEquals("SUCCESS", value(committed, "success"));
		assertEquals("mesh.inp", new DomainObject(simulation).getInfo(context, "format[generic].file.name"));
	}

	@Test
	public void fileIsCheckedInAgainToADocumentThatMovesFilesToVersions() throws Exception {
		// The versioned document type is given the Simulation Document policy.
		String document = MqlUtil.mqlCommand(context, "add bus $1 $2 $3 policy $4 select id dump", "Simulation Document - Versioned", "skin", "1", "Simulation Document");
		new DomainObject(document).setAttributeValue(context, "Move Files To Version", "True");
		// Each round takes a new ticket and checks in a new content under the same file name.
		for (String content : new String[] { "v1", "v2" }) {
			String ticket = (String) ((Map) JPO.invoke(context, FCSServices.class.getName(), null, "getTicket", packed("JPO_WIDGET_ARGS", map("count", "1")), MapList.class).get(0)).get("ticket");
			java.nio.file.Path folder = java.nio.file.Files.createDirectories(com.matrixone.fcs.mcs.FcsArea.folder(ticket));
			java.nio.file.Files.writeString(folder.resolve("skin.txt"), content);
			Datagroup committed = JPO.invoke(context, FCSServices.class.getName(), null, "checkinCommit",
					save(document, UpdateActions.CONNECT, "name", "skin.txt", "format", "generic", "receipt", ticket), Datagroup.class);
			// The assertion message is the error text when an error field is present, and an empty
			// string otherwise.
			assertFalse(committed.getDataelements().containsKey("error") ? value(committed, "error") : "", committed.getDataelements().containsKey("error"));
		}
	}

	/** One import rule: mesh files (*.inp) become owned input documents of the category Results. */
	private static MapList meshImportRules() {
		// Uses the _C keys that the import rules read for the document type, policy, content
		// relationship and impact relationship.
		MapList rules = new MapList();
		rules.add(map("name", "Meshes", "enabled", "TRUE", "sourceFileName", "*.inp", "titleSpecification", "titleEqualsFileName",
				"importCategory", "Results", "importDocType_C", "Simulation Document", "importDocPolicy_C", "Simulation Document",
				"contentRel_C", "Owned", "impactRel_C", "input"));
		return rules;
	}

	@Test
	public void exportPreviewListsTheFileOfADocument() throws Exception {
		String simulation = createSimulation("Vane");
		MapList rules = meshImportRules();
		// "false" makes the import create documents; the new document's id is read from DocID.
		String document = ImportExportServices.getImportDocuments(context, simulation, "<Files><File FileName='vane.inp' FileSize='5'/></Files>",
				rules, "false", null).getRootElement().getChild("Documents").getChild("Document").getAttributeValue("DocID");
		java.nio.file.Path upload = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("vane", ".inp"), "*NODE");
		// the file server's upload of one file and its version
		matrix.db.Store.checkin(context, document, "generic", upload, "vane.inp", false);
		// A version of the document is made for the file that was just checked in.
		new com.matrixone.apps.common.CommonDocument(document).createVersion(context, "", "vane.inp", null);
		String exportRules = "<ExportRules><Rule name='Out' enabled='true' sourceDocTitle='*' sourceFileName='*' exportSource='Results' exportDocType='All'"
				+ " contentRel='All' impactRel='All' exportMethod='download' exportPath='excludeCategoryFolder'/></ExportRules>";
		// The export rules sit as CDATA in the rules property of the FlowItem Export1, which
		// xmlTableTag selects below.
		new DomainObject(simulation).setAttributeValue(context, "Definition", "<FlowItem id='Export1'><StepConfig><Properties><Property name='rules'><Value><![CDATA["
				+ exportRules + "]]></Value></Property></Properties></StepConfig></FlowItem>");
		String preview = JPO.invoke(context, ImportExportServices.class.getName(), null, "getExportPreviewAsString",
				packed("objectId", simulation, "xmlTableTag", "Export1"), String.class);
		assertTrue(preview, preview.contains("filename=\"vane.inp\""));
	}

	@Test
	public void importedFileBecomesADocumentOfItsCategory() throws Exception {
		String simulation = createSimulation("Pump");
		MapList rules = meshImportRules();
		String files = "<Files><File FileName='pump.inp' FileSize='5'/><File FileName='notes.txt' FileSize='3'/></Files>";
		// "false": not a preview, so the documents are created
		Element imported = ImportExportServices.getImportDocuments(context, simulation, files, rules, "false", null).getRootElement().getChild("Documents");
		// Only pump.inp matches *.inp, so notes.txt gives no document.
		assertEquals(1, imported.getChildren("Document").size());
		Element entry = imported.getChild("Document");
		assertEquals("pump.inp", entry.getAttributeValue("FileName"));
		DomainObject document = new DomainObject(entry.getAttributeValue("DocID"));
		// With titleEqualsFileName, the document's title is the file name.
		assertEquals("pump.inp", document.getAttributeValue(context, "Title"));
		assertEquals("Simulation Document", document.getInfo(context, "type"));
		// The document is owned by the Results category, and the rule's input impact links it from
		// the simulation as Simulation Input.
		assertEquals(new Simulation(simulation).getCategoryByName(context, "Results"), document.getInfo(context, "to[Simulation Content - Owned].from.id"));
		assertEquals(document.getId(context), new DomainObject(simulation).getInfo(context, "from[Simulation Input].to.id"));

		// the client's upload of the file, then an import through a folder that is an output of the simulation
		java.nio.file.Path upload = java.nio.file.Files.writeString(java.nio.file.Files.createTempFile("pump", ".inp"), "*NODE");
		matrix.db.Store.checkin(context, document.getId(context), "generic", upload, "pump.inp", false);
		String folder = JPO.invoke(context, "jpo.simulation.SimulationUI", null, "createFolder",
				new String[] { createCategory(simulation, "Inputs"), "Stages", "" }, StringList.class).get(0);
		// The folder is made an output of the simulation before the rule is pointed at it.
		com.matrixone.apps.domain.util.MqlUtil.mqlCommand(context, "connect bus $1 relationship $2 to $3", simulation, "Simulation Output", folder);
		((Map) rules.get(0)).put("referenceId", folder);
		files = "<Files><File FileName='stage.inp' FileSize='5'><Paths><Path>Stages</Path></Paths></File></Files>";
		entry = ImportExportServices.getImportDocuments(context, simulation, files, rules, "false", null).getRootElement().getChild("Documents").getChild("Document");
		assertTrue(new DomainObject(simulation).getInfoList(context, "from[Simulation Output].to.id").contains(entry.getAttributeValue("DocID")));
	}
}
