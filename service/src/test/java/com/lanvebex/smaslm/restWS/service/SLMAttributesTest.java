/*
 * Drives the attribute endpoints of the simulation services over HTTP against a server started
 * once for the class. Plain simulation attributes are written and read through an XML list of
 * Object and Attribute elements. Attribute groups need an activity, which activityWithGroup builds
 * through a direct database context; the group's definition is then imported from a file, and its
 * values are exchanged in the form an execution uses. The trace tests post JSON that describes
 * files used by a job step and then read the job's inputs back.
 */
package com.lanvebex.smaslm.restWS.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvebex.platform.restServices.Launcher;
import com.lanvebex.platform.restServices.RestClient;
import com.lanvebex.smaslm.matrix.server.AttributeGroupsUtil;
import com.matrixone.apps.domain.util.MqlUtil;

import java.net.URLDecoder;
import java.net.http.HttpResponse;
import java.util.HashMap;
import java.util.Map;

import matrix.db.Context;
import matrix.db.JPO;
import matrix.db.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the simulation services application on attributes, attribute groups and traces, over HTTP.
 */
public class SLMAttributesTest {
	private static final String API = "/resources/slmservices";
	private static RestClient alice;

	@BeforeClass
	public static void serve() throws Exception {
		alice = new RestClient(RestClient.serve(SLMModeler.class.getName(), "com.lanvebex.smaslm.v2.service.SMASLMV2Modeler"), "alice");
	}

	@AfterClass
	public static void stop() throws Exception {
		Launcher.stop();
	}

	private static HttpResponse<String> send(String method, String path, String body, String type) throws Exception {
		// The same type is sent as both Content-Type and Accept, so each call expects its answer
		// in the format it sent.
		return alice.send(method, API + path, body, "Content-Type", type, "Accept", type);
	}

	private static String createSimulation(String title) throws Exception {
		return SimulationsV2.create(alice, title);
	}

	private static String attributesXml(String id, String attributes) {
		// Wraps the attribute elements in one Object element for the given id. An empty string
		// gives an Object with no attributes.
		return "<SimulationAttributes><Object id=\"" + id + "\">" + attributes + "</Object></SimulationAttributes>";
	}

	/** An activity with an attribute group (one attribute, "Mesh Size") assigned by the host's program. */
	private static String[] activityWithGroup() throws Exception {
		String sim = createSimulation("Group wing");
		String activity = new JSONObject(alice.send("POST", API + "/simulations/" + sim + "/createActivity?activityTitle=Mesh", "").body()).getString("id");
		// The group is set up through an authenticated context instead of over HTTP. start(true)
		// opens the transaction that the commit at the end closes.
		Context context = new Context("");
		context.setUser("alice");
		context.connect();
		context.start(true);
		// The nanoTime suffix gives each call a new interface, and that interface holds only the
		// Mesh Size attribute.
		String iface = "Meshing" + System.nanoTime();
		MqlUtil.mqlCommand(context, "add interface $1 attribute $2", iface, "Mesh Size");
		String group = Store.create(context, "Simulation Attribute Group", iface, "", "Simulation Attribute Group", "");
		Store.setAttribute(context, group, "mxsysInterface", iface);
		// Builds the group's definition XML before the group is assigned to the activity.
		AttributeGroupsUtil.createDefinitionXml(context, group);
		Map<String, Object> args = new HashMap<>();
		args.put("objectId", activity);
		args.put("attributeGroupsOIDs", new String[] { group });
		// The host program receives the activity id and an array of group ids, packed as
		// arguments, and answers true when the assignment succeeds.
		assertTrue(JPO.invoke(context, "jpo.simulation.AttributeGroup", null, "addAttributeGroups", JPO.packArgs(args), Boolean.class));
		context.commit();
		// Index 0 holds the activity id and index 1 the group id.
		return new String[] { activity, group };
	}

	private static JSONObject groupAttribute(String objectId) throws Exception {
		// getAttributeDetails answers with a JSON array of groups. This takes the first attribute
		// of the first group, which is Mesh Size because each group here holds only that
		// attribute.
		JSONArray groups = new JSONArray(alice.send("GET", API + "/simulations/getAttributeDetails?simId=" + objectId, null).body());
		return groups.getJSONObject(0).getJSONArray("attributes").getJSONObject(0);
	}

	private static String importGroupFile(String group, String inputOutput) throws Exception {
		String file = "<AttributeGroup><Attributes><Attribute attributeName=\"Mesh Size\" mandatory=\"true\" inputoutput=\"" + inputOutput
				+ "\"><default>fine</default></Attribute></Attributes></AttributeGroup>";
		// The answer is URL-encoded text made of a message key and its arguments joined by
		// ";;;;;;". It is decoded here before it is compared.
		return URLDecoder.decode(send("POST", "/attributeGroups/" + group + "/importFromFile?fileName=g.xml", file, "application/xml").body(), "UTF-8");
	}

	@Test
	public void simulationAttributesAreWrittenAndReadAsXml() throws Exception {
		String sim = createSimulation("Attr wing");
		HttpResponse<String> r = send("POST", "/attributes?action=importAttribute", attributesXml(sim,
				"<Attribute name=\"Title\" value=\"Tail\"/><Attribute name=\"description\" isBasicProperty=\"true\" value=\"fin@@##$$loads\"/>"), "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		r = send("POST", "/attributes?action=exportAttribute", attributesXml(sim,
				"<Attribute name=\"Title\"/><Attribute name=\"description\" isBasicProperty=\"true\"/><Attribute name=\"owner\" isBasicProperty=\"true\"/>"), "application/xml");
		assertTrue(r.body(), r.body().contains("name=\"Title\" type=\"string\" multiline=\"false\" value=\"Tail\""));
		assertTrue(r.body(), r.body().contains("value=\"fin@@##$$loads\""));
		// Owner is never written: it is read as a basic property and holds the creating user. The
		// type's case differs, "string" for Title and "String" for owner.
		assertTrue(r.body(), r.body().contains("name=\"owner\" isBasicProperty=\"true\" type=\"String\" multiline=\"false\" value=\"alice\""));
	}

	@Test
	public void unknownAttributesAreReportedAndNothingIsWritten() throws Exception {
		String sim = createSimulation("Error wing");
		String r = send("POST", "/attributes?action=importAttribute", attributesXml(sim,
				"<Attribute name=\"Title\" value=\"Changed\"/><Attribute name=\"Wingspan\" value=\"3\"/>"), "application/xml").body();
		// One unknown name fails the whole import: the answer holds an Error naming the attribute
		// and the simulation's title, and it has no Object element.
		assertTrue(r, r.contains("<Error message=\"Wingspan is not found in 'Error wing'\"/>") && !r.contains("<Object"));
		r = send("POST", "/attributes?action=exportAttribute", attributesXml(sim, "<Attribute name=\"Title\"/><Attribute name=\"Wingspan\"/>"), "application/xml").body();
		assertTrue(r, r.contains("Attribute 'Wingspan' does not exist in 'Error wing'") && !r.contains("<Object"));
		// The action other gives 400.
		assertEquals(400, send("POST", "/attributes?action=other", attributesXml(sim, ""), "application/xml").statusCode());
	}

	@Test
	public void simulationAttributesThatCannotBeReadAreAnError() throws Exception {
		// A body without the SimulationAttributes root cannot be read and gives 500.
		assertEquals(500, send("POST", "/attributes?action=importAttribute", "<Attributes/>", "application/xml").statusCode());
	}

	@Test
	public void attributeGroupDefinitionIsImportedFromFile() throws Exception {
		String[] ag = activityWithGroup();
		// Importing a file with one attribute reports a count of 1.
		assertEquals("smaSimulationCentral.AttributeImport.NumAttrs;;;;;;1", importGroupFile(ag[1], "output"));
		JSONObject attribute = groupAttribute(ag[0]);
		assertEquals("true", attribute.getString("mandatory"));
		assertEquals("output", attribute.getString("inputOutput"));
		assertEquals("fine", attribute.getString("default"));
		// An inputoutput of "sideways" is refused with a message key that names the attribute.
		assertEquals("Error.Attr.ImportNoInOut;;;;;;Mesh Size", importGroupFile(ag[1], "sideways"));
	}

	@Test
	public void attributeGroupFileWithoutDefaultIsImported() throws Exception {
		String[] ag = activityWithGroup();
		// Even without a default element, the import counts one attribute.
		String file = "<AttributeGroup><Attributes><Attribute attributeName=\"Mesh Size\" mandatory=\"true\" inputoutput=\"output\"/></Attributes></AttributeGroup>";
		assertEquals("smaSimulationCentral.AttributeImport.NumAttrs;;;;;;1",
				URLDecoder.decode(send("POST", "/attributeGroups/" + ag[1] + "/importFromFile?fileName=g.xml", file, "application/xml").body(), "UTF-8"));
		assertEquals("output", groupAttribute(ag[0]).getString("inputOutput"));
	}

	@Test
	public void attributeGroupValuesAreImportedFromExecution() throws Exception {
		String[] ag = activityWithGroup();
		importGroupFile(ag[1], "output");
		String xml = "<Attributes><ActivityAttributes><Attribute name=\"Mesh Size\"><Value>coarse</Value></Attribute></ActivityAttributes></Attributes>";
		// An execution posts its values under ActivityAttributes. The posted value coarse becomes
		// the value of Mesh Size.
		HttpResponse<String> r = send("POST", "/sim/" + ag[0] + "/attributegroups", xml, "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		assertEquals("coarse", groupAttribute(ag[0]).getString("value"));
	}

	@Test
	public void attributeGroupValuesAreExportedForExecutionWithTheirDisplayNames() throws Exception {
		String[] ag = activityWithGroup();
		importGroupFile(ag[1], "input");
		HttpResponse<String> r = send("GET", "/sim/" + ag[0] + "/attributegroups", null, "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		// The export lists the group attribute under ActivityAttributes with a displayName, which
		// here equals the name.
		assertTrue(r.body(), r.body().matches("(?s).*<ActivityAttributes>\\s*<Attribute name=\"Mesh Size\"[^>]* displayName=\"Mesh Size\">.*"));
	}

	@Test
	public void tracesAreCreatedOnceAndExtended() throws Exception {
		String sim = createSimulation("Trace wing");
		String job = Store.create(null, "Simulation Job", "job-" + System.nanoTime(), "", "Simulation Job", "");
		// One trace JSON serves several calls; the FILE placeholder is replaced with each file
		// name.
		String traces = "{\"CommonInfo\":{\"purpose\":\"input\",\"jobId\":\"" + job + "\",\"activityId\":\"" + sim + "\",\"stepName\":\"Mesh\",\"stepId\":\"s1\",\"runNumber\":\"1\"},"
				+ "\"Traces\":[{\"ObjectId\":\"" + sim + "\",\"Files\":[{\"fileName\":\"FILE\",\"fileVersion\":\"1\",\"operation\":\"read\"}]}]}";
		assertEquals(200, send("POST", "/traces/upload", traces.replace("FILE", "a.dat"), "application/json").statusCode());
		String ids = send("POST", "/traces/download", traces.replace("FILE", "b.dat"), "application/json").body();
		// The download answer is a JSON array with exactly one element, since the pattern allows
		// no comma.
		assertTrue(ids, ids.matches("\\[[^,]+\\]"));
		// Posting the same download trace again returns the same ids, so no second trace is
		// created.
		assertEquals(ids, send("POST", "/traces/download", traces.replace("FILE", "b.dat"), "application/json").body());
		String inputs = alice.send("GET", API + "/jobs/" + job + "/inputs", null, "Content-Type", "application/json").body();
		// The uploaded and the downloaded file both end up among the job's inputs.
		assertTrue(inputs, inputs.contains("a.dat") && inputs.contains("b.dat"));
	}

	@Test
	public void failedTraceUploadIsAnError() throws Exception {
		String sim = createSimulation("Trace fin");
		String job = Store.create(null, "Simulation Job", "job-" + System.nanoTime(), "", "Simulation Job", "");
		// activityId is empty here, and with that the upload answers 500.
		String traces = "{\"CommonInfo\":{\"purpose\":\"input\",\"jobId\":\"" + job + "\",\"activityId\":\"\",\"stepName\":\"Mesh\",\"stepId\":\"s1\",\"runNumber\":\"1\"},"
				+ "\"Traces\":[{\"ObjectId\":\"" + sim + "\",\"Files\":[{\"fileName\":\"a.dat\",\"fileVersion\":\"1\",\"operation\":\"read\"}]}]}";
		assertEquals(500, send("POST", "/traces/upload", traces, "application/json").statusCode());
	}
}
