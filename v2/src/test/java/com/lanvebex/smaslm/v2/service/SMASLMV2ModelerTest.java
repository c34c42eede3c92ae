/*
 * Starts the SMASLMV2Modeler application once for the whole class and drives its v2 simulation and
 * connector services over HTTP, acting mostly as user alice. The start-up listing gives the CSRF
 * token that every later write by alice reuses. The helpers wrap each payload in the service's
 * envelope of a csrf object and a data array, check the status before parsing, and pick the first
 * data item. The server and its store live for the whole class, so objects made by one test remain
 * visible to the others. Tests therefore look objects up by unique titles rather than counting
 * results.
 */
package com.lanvebex.smaslm.v2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvebex.platform.restServices.Launcher;
import com.lanvebex.platform.restServices.RestClient;

import java.net.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The v2 services over HTTP: simulations, their activities and connectors. */
public class SMASLMV2ModelerTest {
	private static final String V2 = "/resources/slmv2";
	/**
	 * Select parameters are alias:expression pairs, URL-encoded, so this one decodes to
	 * title:attribute[Title] and its value comes back as dataelements.title.
	 */
	private static final String TITLE = "title:attribute%5BTitle%5D";
	/**
	 * Two aliased selects through the Simulation Activity relation, giving the titles and physical
	 * ids of a simulation's activities; with one activity, each arrives as a single string.
	 */
	private static final String ACTS = "acts:from%5BSimulation%20Activity%5D.to.attribute%5BTitle%5D,actid:from%5BSimulation%20Activity%5D.to.physicalid";
	private static String base;
	private static RestClient alice;
	private static String token;

	@BeforeClass
	public static void start() throws Exception {
		// Passing the application's class name serves it on a free port; base then holds the URL
		// that every client uses.
		base = RestClient.serve(SMASLMV2Modeler.class.getName());
		alice = new RestClient(base, "alice");
		// Fetched once, here; bob fetches his own token because the token goes with the session
		// that his client's cookies keep.
		token = csrfOf(alice);
	}

	@AfterClass
	public static void stop() throws Exception {
		Launcher.stop();
	}

	/**
	 * Any successful GET answers with a csrf object, so a plain simulation listing is enough to
	 * obtain the token.
	 */
	private static String csrfOf(RestClient client) throws Exception {
		return json(client.send("GET", V2 + "/simulations?select=" + TITLE, null), 200).getJSONObject("csrf").getString("value");
	}

	private static JSONObject json(HttpResponse<String> response, int status) {
		// The response body is the failure message, so a wrong status shows the server's error
		// text.
		assertEquals(response.body(), status, response.statusCode());
		return new JSONObject(response.body());
	}

	private static HttpResponse<String> send(RestClient client, String csrf, String method, String path, String data) throws Exception {
		// data is one or more JSON objects, comma-separated, placed as-is inside the data array;
		// the batch test passes two.
		return client.send(method, V2 + path, "{\"csrf\":{\"name\":\"ENO_CSRF_TOKEN\",\"value\":\"" + csrf + "\"},\"data\":[" + data + "]}");
	}

	/** The first data object of a successful answer. */
	private static JSONObject first(HttpResponse<String> response) {
		// Asserts status 200 first; an empty data array then makes getJSONObject(0) throw
		// JSONException.
		return json(response, 200).getJSONArray("data").getJSONObject(0);
	}

	private static JSONObject read(String path, String selects) throws Exception {
		return first(alice.send("GET", V2 + path + "?select=" + selects, null));
	}

	private static JSONArray list(RestClient client, String path) throws Exception {
		return json(client.send("GET", V2 + path, null), 200).getJSONArray("data");
	}

	/**
	 * optString gives an empty string for items without a title, so they never match; an item
	 * lacking dataelements makes getJSONObject throw.
	 */
	private static boolean hasTitle(JSONArray data, String title) {
		for (int i = 0; i < data.length(); i++) {
			if (title.equals(data.getJSONObject(i).getJSONObject("dataelements").optString("title"))) {
				return true;
			}
		}
		return false;
	}

	private static JSONObject createSimulation(RestClient client, String csrf, String title) throws Exception {
		// The description is always "study of " plus the title, which the read-back test checks.
		return first(send(client, csrf, "POST", "/simulations", "{\"dataelements\":{\"title\":\"" + title + "\",\"description\":\"study of " + title + "\"}}"));
	}

	/**
	 * Application name and version are fixed at Solver and 7; options is sent exactly as given,
	 * URL-encoded text included.
	 */
	private static JSONObject createConnector(String title, String kind, String options) throws Exception {
		return first(send(alice, token, "POST", "/connectors", "{\"dataelements\":{\"title\":\"" + title + "\",\"description\":\"runs " + title
				+ "\",\"kind\":\"" + kind + "\",\"Application Name\":\"Solver\",\"Application Version\":\"7\",\"options\":\"" + options + "\"}}"));
	}

	@Test
	public void listSimulations() throws Exception {
		createSimulation(alice, token, "Listed by alice");
		RestClient bob = new RestClient(base, "bob");
		createSimulation(bob, csrfOf(bob), "Listed by bob");
		JSONArray all = list(alice, "/simulations?select=" + TITLE);
		assertTrue(hasTitle(all, "Listed by alice") && hasTitle(all, "Listed by bob"));
		JSONArray own = list(alice, "/simulations?owner=me&select=" + TITLE);
		assertTrue(hasTitle(own, "Listed by alice"));
		assertFalse(hasTitle(own, "Listed by bob"));
	}

	@Test
	public void createSimulationAndReadItBack() throws Exception {
		JSONObject created = createSimulation(alice, token, "Wing");
		assertTrue(created.getBoolean("updateSuccessful"));
		JSONObject read = read("/simulations/" + created.getString("id"),
				TITLE + ",description,owner,kind:attribute%5BSimulation%20Kind%5D,cestamp");
		JSONObject values = read.getJSONObject("dataelements");
		assertEquals("Wing", values.getString("title"));
		assertEquals("study of Wing", values.getString("description"));
		assertEquals("alice", values.getString("owner"));
		assertEquals("method", values.getString("kind"));
		assertEquals(created.getString("cestamp"), values.getString("cestamp"));
	}

	@Test
	public void modifySimulationWithCurrentCestamp() throws Exception {
		JSONObject created = createSimulation(alice, token, "Flap");
		String path = "/simulations/" + created.getString("id");
		JSONObject modified = first(send(alice, token, "PUT", path,
				"{\"cestamp\":\"" + created.getString("cestamp") + "\",\"dataelements\":{\"title\":\"Flap 2\",\"description\":\"drag\"}}"));
		assertTrue(modified.getBoolean("updateSuccessful"));
		JSONObject values = read(path, TITLE + ",description,cestamp").getJSONObject("dataelements");
		assertEquals("Flap 2", values.getString("title"));
		assertEquals("drag", values.getString("description"));
		assertNotEquals(created.getString("cestamp"), modified.getString("cestamp"));
		assertEquals(modified.getString("cestamp"), values.getString("cestamp"));
	}

	@Test
	public void deleteSimulation() throws Exception {
		JSONObject created = createSimulation(alice, token, "Rudder");
		String path = "/simulations/" + created.getString("id");
		assertTrue(first(send(alice, token, "DELETE", path, "{\"cestamp\":\"" + created.getString("cestamp") + "\"}")).getBoolean("updateSuccessful"));
		json(alice.send("GET", V2 + path + "?select=" + TITLE, null), 400);
		assertFalse(hasTitle(list(alice, "/simulations?select=" + TITLE), "Rudder"));
	}

	@Test
	public void createActivityOfSimulation() throws Exception {
		JSONObject simulation = createSimulation(alice, token, "Fuselage");
		String path = "/simulations/" + simulation.getString("id");
		JSONObject answer = first(send(alice, token, "POST", path + "/activities", "{\"cestamp\":\"" + simulation.getString("cestamp")
				+ "\",\"relateddata\":{\"activities\":[{\"dataelements\":{\"title\":\"Mesh\",\"description\":\"mesh it\"}}]}}"));
		JSONObject activity = answer.getJSONObject("relateddata").getJSONArray("activities").getJSONObject(0);
		assertTrue(activity.getBoolean("updateSuccessful"));
		JSONObject read = read(path, ACTS + ",cestamp");
		assertEquals("Mesh", read.getJSONObject("dataelements").getString("acts"));
		assertEquals(activity.getString("id"), read.getJSONObject("dataelements").getString("actid"));
		assertEquals(read.getString("cestamp"), answer.getString("cestamp"));
	}

	@Test
	public void createdSimulationAndActivityGetWorkflowDefinitions() throws Exception {
		JSONObject simulation = createSimulation(alice, token, "Nacelle");
		String processId = simulation.getJSONObject("dataelements").getString("internalId");
		assertTrue(processId.startsWith("Process"));
		String path = "/simulations/" + simulation.getString("id");
		JSONObject activity = first(send(alice, token, "POST", path + "/activities", "{\"cestamp\":\"" + simulation.getString("cestamp")
				+ "\",\"relateddata\":{\"activities\":[{\"dataelements\":{\"title\":\"Solve\"}}]}}")).getJSONObject("relateddata").getJSONArray("activities").getJSONObject(0);
		String activityId = activity.getJSONObject("dataelements").getString("internalId");
		assertTrue(activityId.startsWith("Activity"));
		JSONObject values = read(path, "def:attribute%5BDefinition%5D,actdef:from%5BSimulation%20Activity%5D.to.attribute%5BDefinition%5D").getJSONObject("dataelements");
		assertTrue(values.getString("def").contains("id=\"" + processId + "\""));
		assertTrue(values.getString("def").contains("fromFlowItemID=\"" + activityId + "\""));
		assertTrue(values.getString("actdef").contains("id=\"" + activityId + "\""));
		assertTrue(values.getString("actdef").contains("name=\"OS Command\""));
	}

	@Test
	public void createConnectorAndReadItBack() throws Exception {
		String options = "%3COptions%3E%3COption+name%3D%22np%22%2F%3E%3C%2FOptions%3E";
		JSONObject created = createConnector("Abq", "application", options);
		JSONObject values = read("/connectors/" + created.getString("id"), TITLE
				+ ",description,kind:attribute%5BConnector%20Kind%5D,app:attribute%5BApplication%20Name%5D,version:attribute%5BApplication%20Version%5D")
				.getJSONObject("dataelements");
		assertEquals("Abq", values.getString("title"));
		assertEquals("runs Abq", values.getString("description"));
		assertEquals("application", values.getString("kind"));
		assertEquals("Solver", values.getString("app"));
		assertEquals("7", values.getString("version"));
		assertEquals(options, values.getString("options"));
	}

	@Test
	public void listConnectors() throws Exception {
		createConnector("Listed connector", "exporter", "");
		assertTrue(hasTitle(list(alice, "/connectors?select=" + TITLE), "Listed connector"));
	}

	@Test
	public void modifyConnector() throws Exception {
		String path = "/connectors/" + createConnector("Std", "importer", "").getString("id");
		first(send(alice, token, "PUT", path, "{\"dataelements\":{\"title\":\"Std 2\",\"kind\":\"exporter\",\"Application Version\":\"8\"}}"));
		JSONObject values = read(path, TITLE + ",kind:attribute%5BConnector%20Kind%5D,version:attribute%5BApplication%20Version%5D").getJSONObject("dataelements");
		assertEquals("Std 2", values.getString("title"));
		assertEquals("exporter", values.getString("kind"));
		assertEquals("8", values.getString("version"));
	}

	@Test
	public void deleteConnector() throws Exception {
		String id = createConnector("Gone", "application", "").getString("id");
		json(alice.send("DELETE", V2 + "/connectors/" + id, null, "ENO_CSRF_TOKEN", token), 200);
		json(alice.send("GET", V2 + "/connectors/" + id + "?select=" + TITLE, null), 400);
		assertFalse(hasTitle(list(alice, "/connectors?select=" + TITLE), "Gone"));
	}

	@Test
	public void staleCestampRefused() throws Exception {
		JSONObject simulation = createSimulation(alice, token, "Stale");
		String path = "/simulations/" + simulation.getString("id");
		String stale = simulation.getString("cestamp");
		String current = first(send(alice, token, "PUT", path, "{\"cestamp\":\"" + stale + "\",\"dataelements\":{\"title\":\"Fresh\"}}")).getString("cestamp");
		assertEquals("Outdated Cestamp for the given object",
				json(send(alice, token, "PUT", path, "{\"cestamp\":\"" + stale + "\",\"dataelements\":{\"title\":\"Late\"}}"), 400).getString("error"));
		json(send(alice, token, "POST", path + "/activities",
				"{\"cestamp\":\"" + stale + "\",\"relateddata\":{\"activities\":[{\"dataelements\":{\"title\":\"Late act\"}}]}}"), 400);
		json(send(alice, token, "DELETE", path, "{\"cestamp\":\"" + stale + "\"}"), 400);
		JSONObject read = read(path, TITLE + "," + ACTS);
		assertEquals("Fresh", read.getJSONObject("dataelements").getString("title"));
		assertTrue(read.getJSONObject("dataelements").isNull("acts"));
		assertEquals(current, read.getString("cestamp"));
	}

	@Test
	public void requestWithoutUserOrCsrfTokenRefused() throws Exception {
		json(new RestClient(base, "").send("GET", V2 + "/simulations?select=" + TITLE, null), 401);
		json(alice.send("POST", V2 + "/simulations", "{\"data\":[{\"dataelements\":{\"title\":\"No token\"}}]}"), 403);
		json(send(alice, "forged", "POST", "/connectors", "{\"dataelements\":{\"title\":\"Forged\"}}"), 403);
		assertFalse(hasTitle(list(alice, "/simulations?select=" + TITLE), "No token"));
		assertFalse(hasTitle(list(alice, "/connectors?select=" + TITLE), "Forged"));
	}

	@Test
	public void connectorKindAndTitleRulesRefuse() throws Exception {
		assertTrue(json(send(alice, token, "POST", "/connectors", "{\"dataelements\":{\"title\":\"Odd kind\",\"kind\":\"solver\"}}"), 500)
				.getString("error").startsWith("Kind value solver is not supported"));
		json(send(alice, token, "POST", "/connectors", "{\"dataelements\":{\"title\":\" \",\"kind\":\"application\"}}"), 500);
		String path = "/connectors/" + createConnector("Kept", "application", "").getString("id");
		json(send(alice, token, "PUT", path, "{\"dataelements\":{\"description\":\"no title\"}}"), 500);
		assertFalse(hasTitle(list(alice, "/connectors?select=" + TITLE), "Odd kind"));
		assertEquals("Kept", read(path, TITLE).getJSONObject("dataelements").getString("title"));
	}

	@Test
	public void batchCreatedConnectorGetsNoKindOrOptionsOfEarlierItem() throws Exception {
		JSONArray data = json(send(alice, token, "POST", "/connectors", "{\"dataelements\":{\"title\":\"Batch first\",\"kind\":\"importer\",\"options\":\"%3COptions%2F%3E\"}},"
				+ "{\"dataelements\":{\"title\":\"Batch second\"}}"), 200).getJSONArray("data");
		JSONObject values = read("/connectors/" + data.getJSONObject(1).getString("id"), "kind:attribute%5BConnector%20Kind%5D,def:attribute%5BDefinition%5D")
				.getJSONObject("dataelements");
		assertEquals("", values.getString("kind"));
		assertEquals("", values.getString("def"));
	}
}
