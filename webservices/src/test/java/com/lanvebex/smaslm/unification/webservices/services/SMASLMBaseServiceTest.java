/*
 * Tests the Simulations endpoint end to end over HTTP. Class setup starts a server for the modeler
 * class and keeps its base URL, and teardown stops the launcher. Each test seeds a Simulation
 * object in the store, sends requests as a named user and checks the JSON answer against values
 * read back from the store. GET passes the cestamp as a query parameter, while writes pass the id
 * and cestamp in a JSON array body.
 */
package com.lanvebex.smaslm.unification.webservices.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanvebex.platform.restServices.Launcher;
import com.lanvebex.platform.restServices.RestClient;
import com.lanvebex.smaslm.unification.webservices.infra.MethodDetails;
import com.lanvebex.smaslm.unification.webservices.infra.ServiceRecordMapper;

import java.net.http.HttpResponse;

import matrix.db.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Simulations service of the automation application, dispatched by SMASLMBaseService over HTTP. */
public class SMASLMBaseServiceTest {
	private static final String SIMULATIONS = "/resources/automationservices/V1/Simulations/";
	private static String base;
	/**
	 * Shared by all tests in the class so that each seeded simulation gets a distinct name, such
	 * as auto-1 and then auto-2.
	 */
	private static int count;

	@BeforeClass
	public static void start() throws Exception {
		base = RestClient.serve("com.lanvebex.smaslm.unification.webservices.infra.SMASLMV2Modeler");
	}

	@AfterClass
	public static void stop() throws Exception {
		Launcher.stop();
	}

	/** A simulation whose definition holds one sequence flow a -> b; returns its id. */
	private static String simulation() throws Exception {
		String id = Store.create(null, "Simulation", "auto-" + (++count), "", "Simulation", "");
		// The expression is written XML-escaped as "x &gt; 1", and assertSimulation expects "x >
		// 1", so the service must return it unescaped.
		Store.setAttribute(null, id, "Definition", "<Simulation firstChildID=\"a\"><SequenceFlows><SequenceFlow fromFlowItemID=\"a\""
				+ " toFlowItemID=\"b\" executionMode=\"parallel\"><Expression>x &gt; 1</Expression></SequenceFlow></SequenceFlows></Simulation>");
		Store.setAttribute(null, id, "Parameters", "<Parameters/>");
		return id;
	}

	private static String cestamp(String id) throws Exception {
		// Takes the first selected value as the object's current stamp.
		return Store.select(null, id, "cestamp").get(0);
	}

	private static HttpResponse<String> send(String verb, String id, String cestamp) throws Exception {
		// The body is an array holding one model with a type and details; refusedRequests shows
		// that a bare object is answered with error 0004.
		String body = new JSONArray().put(new JSONObject().put("type", "Simulation")
				.put("details", new JSONObject().put("id", id).put("cestamp", cestamp))).toString();
		return new RestClient(base, "alice").send(verb, SIMULATIONS + id, body);
	}

	/** The answer is the simulation read from the store: its id, cestamp and sequence flows. */
	private static void assertSimulation(HttpResponse<String> res, String id) throws Exception {
		// The body is passed as the message, so a failed status shows the server's reply.
		assertEquals(res.body(), 200, res.statusCode());
		JSONObject sim = new JSONArray(res.body()).getJSONObject(0);
		assertEquals("Simulation", sim.getString("type"));
		JSONObject details = sim.getJSONObject("details");
		assertEquals(id, details.getString("id"));
		// The stamp is read after the call, so it still matches if a write moved it.
		assertEquals(cestamp(id), details.getString("cestamp"));
		JSONObject flow = details.getJSONArray("sequenceFlows").getJSONObject(0);
		assertEquals("a", flow.getString("fromFlowItemID"));
		assertEquals("b", flow.getString("toFlowItemID"));
		assertEquals("parallel", flow.getString("executionMode"));
		assertEquals("x > 1", flow.getString("expression"));
	}

	@Test
	public void getSimulation() throws Exception {
		String id = simulation();
		// The test relies on 0 differing from the stored stamp, so the object counts as changed
		// and is returned.
		assertSimulation(new RestClient(base, "alice").send("GET", SIMULATIONS + id + "?cestamp=0", null), id);
	}

	@Test
	public void postSimulation() throws Exception {
		String id = simulation();
		assertSimulation(send("POST", id, cestamp(id)), id);
	}

	@Test
	public void putSimulation() throws Exception {
		String id = simulation();
		assertSimulation(send("PUT", id, cestamp(id)), id);
	}

	@Test
	public void deleteSimulation() throws Exception {
		String id = simulation();
		// DELETE is expected to answer with the same simulation body as the other verbs.
		assertSimulation(send("DELETE", id, cestamp(id)), id);
	}

	/** Two lookups of the same service method each keep their own request URI. */
	@Test
	public void lookupsKeepTheirOwnUri() throws Exception {
		ServiceRecordMapper mapper = ServiceRecordMapper.getInstance();
		MethodDetails first = mapper.getMathod("GET", SIMULATIONS + "1");
		mapper.getMathod("GET", SIMULATIONS + "2");
		// This only holds if each lookup returns its own details object; a shared one would have
		// been overwritten to "/2" by the second lookup.
		assertEquals("/1", first.getActualReqURI());
	}

	/** GET needs a cestamp other than the current one (object changed since); writes need the current one. */
	@Test
	public void cestampRules() throws Exception {
		String id = simulation();
		String seen = cestamp(id);
		RestClient alice = new RestClient(base, "alice");
		// A GET without a cestamp parameter is refused with a cause naming the missing stamp.
		HttpResponse<String> res = alice.send("GET", SIMULATIONS + id, null);
		assertEquals(400, res.statusCode());
		assertEquals("Please provide cestamp", new JSONObject(res.body()).getString("cause"));
		// The stamp just read is the current one, so the object counts as unmodified and the GET
		// is refused.
		res = alice.send("GET", SIMULATIONS + id + "?cestamp=" + seen, null);
		assertEquals(400, res.statusCode());
		assertTrue(res.body(), new JSONObject(res.body()).getString("cause").contains("not modified"));
		// Changing an attribute moves the stored stamp, so the old stamp now passes GET but fails
		// PUT with 0001.
		Store.setAttribute(null, id, "Parameters", "<Parameters changed=\"1\"/>");
		assertSimulation(alice.send("GET", SIMULATIONS + id + "?cestamp=" + seen, null), id);
		res = send("PUT", id, seen);
		assertEquals(400, res.statusCode());
		assertEquals("0001", new JSONObject(res.body()).getString("errorCode"));
		assertTrue(res.body(), new JSONObject(res.body()).has("cause"));
	}

	/** No user: 401; a path no service answers and a body that is no model array: refused. */
	@Test
	public void refusedRequests() throws Exception {
		String id = simulation();
		// An empty user name is answered with 401 and error 0000.
		HttpResponse<String> res = new RestClient(base, "").send("GET", SIMULATIONS + id + "?cestamp=0", null);
		assertEquals(401, res.statusCode());
		assertEquals("0000", new JSONObject(res.body()).getString("errorCode"));
		RestClient alice = new RestClient(base, "alice");
		// An unknown resource and an unknown version are both answered with 400.
		assertEquals(400, alice.send("GET", "/resources/automationservices/V1/Folders/" + id + "?cestamp=0", null).statusCode());
		assertEquals(400, alice.send("GET", "/resources/automationservices/V9/Simulations/" + id + "?cestamp=0", null).statusCode());
		res = alice.send("POST", SIMULATIONS + id, "{\"id\":\"" + id + "\"}");
		assertEquals(400, res.statusCode());
		// The whole body is compared, so the reply may hold nothing but the error code.
		assertEquals("{\"errorCode\":\"0004\"}", res.body());
	}

	/** On the cloud the licence is checked: GET is refused with 402, a write without CSRF token is forbidden. */
	@Test
	public void cloudLicenceRefused() throws Exception {
		String id = simulation();
		// Setting this property turns on the cloud licence check. The finally block clears it so
		// that the other tests are not affected.
		System.setProperty("PodDefinitionName", "pod");
		try {
			HttpResponse<String> res = new RestClient(base, "alice").send("GET", SIMULATIONS + id + "?cestamp=0", null);
			assertEquals(402, res.statusCode());
			assertEquals("0002", new JSONObject(res.body()).getString("errorCode"));
			res = send("POST", id, cestamp(id));
			// Here a write is refused with 400 and 0001, the same code that a stale cestamp gives.
			assertEquals(400, res.statusCode());
			assertEquals("0001", new JSONObject(res.body()).getString("errorCode"));
		} finally {
			System.clearProperty("PodDefinitionName");
		}
	}
}
