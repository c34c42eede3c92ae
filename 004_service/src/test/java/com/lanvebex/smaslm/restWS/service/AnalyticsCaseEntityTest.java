package com.lanvebex.smaslm.restWS.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvebex.platform.restServices.Launcher;
import com.lanvebex.platform.restServices.RestClient;
import com.matrixone.fcs.mcs.FcsArea;

import java.net.http.HttpResponse;
import java.nio.file.Files;

import matrix.db.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs of the analytics case services (/advise) over HTTP, on premise: cases, data sets, simulations, copy, history. */
public class AnalyticsCaseEntityTest {
	private static final String API = "/resources/slmservices/advise";
	private static final String FORM = "application/x-www-form-urlencoded";
	private static RestClient alice;

	@BeforeClass
	public static void serve() throws Exception {
		alice = new RestClient(RestClient.serve(SLMModeler.class.getName(), "com.lanvebex.smaslm.v2.service.SMASLMV2Modeler"), "alice");
	}

	@AfterClass
	public static void stop() throws Exception {
		Launcher.stop();
	}

	private static String send(String method, String path, String body, String contentType) throws Exception {
		HttpResponse<String> r = contentType == null ? alice.send(method, API + path, body, "Accept", "*/*")
				: alice.send(method, API + path, body, "Accept", "*/*", "Content-Type", contentType);
		assertEquals(r.body(), 200, r.statusCode());
		return r.body();
	}

	private static String createCase(String title) throws Exception {
		return send("POST", "/createAnalyticsCaseObject", "title=" + title + "&definition=def1&description=desc1", FORM);
	}

	@Test
	public void createCaseReadItBackListAndRename() throws Exception {
		String id = createCase("Wing");
		String info = send("GET", "/caseInfo?oid=" + id, null, null);
		assertTrue(info, info.contains("title=\"Wing\"") && info.contains("owner=\"alice\"") && info.contains("physicalId=\"" + id + "\""));
		assertTrue(info, info.contains("<Definition>def1</Definition>") && info.contains("<description>desc1</description>"));
		String list = send("GET", "/listAnalyticsCases", null, null);
		assertTrue(list, list.contains("\"id\":\"" + id + "\"") && list.contains("\"title\":\"Wing\""));
		assertEquals("true", send("POST", "/setCaseAttribute", "oid=" + id + "&attributeName=Title&value=Tail", FORM));
		assertTrue(send("GET", "/caseInfo?oid=" + id, null, null).contains("title=\"Tail\""));
	}

	@Test
	public void attachDataSetAndSimulationToCase() throws Exception {
		String id = createCase("Flap");
		String doc = send("POST", "/createDocumentObjectForRA", "title=data.csv&description=ds", FORM);
		JSONArray rows = new JSONObject(send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + doc, FORM)).getJSONArray(id);
		assertEquals(doc, rows.getJSONObject(0).getString("id"));
		String sets = send("GET", "/listDataSets?caseid=" + id, null, null);
		assertTrue(sets, sets.contains("\"id\":\"" + doc + "\"") && sets.contains("\"title\":\"data.csv\""));
		assertEquals(doc, send("GET", "/datasetOIDList?caseOID=" + id, null, null));
		// an object already connected is skipped
		assertEquals(0, new JSONObject(send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + doc, FORM)).getJSONArray(id).length());
		send("POST", "/removeFromAnalyticsCase", "caseid=" + id + "&objectids=" + doc, FORM);
		assertEquals("", send("GET", "/datasetOIDList?caseOID=" + id, null, null));

		String token = new JSONObject(alice.send("GET", "/resources/slmv2/simulations", null).body()).getJSONObject("csrf").getString("value");
		String body = "{\"csrf\":{\"name\":\"ENO_CSRF_TOKEN\",\"value\":\"" + token + "\"},\"data\":[{\"dataelements\":{\"title\":\"Lift\",\"description\":\"d\"}}]}";
		String sim = new JSONObject(alice.send("POST", "/resources/slmv2/simulations", body).body()).getJSONArray("data").getJSONObject(0).getString("id");
		send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + sim + "&relationship=relationship_AnalyticsData", FORM);
		JSONObject simulations = new JSONObject(send("GET", "/" + id + "/getSimulationObjectsConnectedToCase", null, null));
		assertEquals(1, simulations.length());
		assertTrue(simulations.has(sim));
	}

	@Test
	public void dataSetFileIsCheckedOutAndRecommendedDefinitionSaved() throws Exception {
		String doc = send("POST", "/createDocumentObjectForRA", "title=data2.csv&description=ds", FORM);
		Store.checkin(null, doc, "generic", Files.writeString(Files.createTempFile("data", ".csv"), "a,b"), "data2.csv", false);
		String ticket = send("GET", "/dataFileCheckoutTicket?datasetOID=" + doc + "&fileName=data2.csv", null, null);
		assertEquals("a,b", Files.readString(FcsArea.folder(ticket.replaceAll("(?s).*<Ticket>([^<]*)</Ticket>.*", "$1")).resolve("data2.csv")));
		String id = createCase("Spoiler");
		send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + doc + "&relationship=relationship_AnalyticsRecommended", FORM);
		send("POST", "/recommended/definition", "{\"caseid\":\"" + id + "\",\"objectid\":\"" + doc + "\",\"definition\":\"{\\\"x\\\":1}\"}", "application/json");
		String saved = send("GET", "/recommended/definition?caseid=" + id + "&objectid=" + doc, null, null);
		assertEquals(saved, 1, new JSONObject(saved).getJSONObject("definition").getInt("x"));
	}

	@Test
	public void copyCaseUnderNewTitle() throws Exception {
		String id = createCase("Rudder");
		JSONObject copy = new JSONObject(send("POST", "/copyAnalyticsCase", "{\"caseid\":\"" + id + "\",\"title\":\"Rudder2\"}", null));
		assertEquals("success", copy.getString("status"));
		assertNotEquals(id, copy.getString("id"));
		assertTrue(copy.getString("caseData"), copy.getString("caseData").contains("title=\"Rudder2\"") && copy.getString("caseData").contains("<Definition>def1</Definition>"));
		assertTrue(send("GET", "/caseInfo?oid=" + id, null, null).contains("title=\"Rudder\""));
	}

	@Test
	public void historyOfCase() throws Exception {
		String id = createCase("Slat");
		JSONArray history = new JSONObject(send("GET", "/getHistory?objectid=" + id, null, null)).getJSONArray("history");
		JSONObject created = history.getJSONObject(0);
		assertEquals("Create", created.getString("Action"));
		assertEquals("Alice", created.getString("User"));
		assertTrue(created.getString("Time"), created.getString("Time").matches("\\d+/\\d+/\\d{4} .*"));
		assertEquals("Title: Slat", history.getJSONObject(1).getString("Description"));
	}
}
