/*
 * Drives the analytics case endpoints over HTTP against a server that is started once for the
 * class with two modeler applications and is called as a single session user. Most tests create a
 * fresh case through createCase, so they do not rely on each other's data, and they read results
 * back through other endpoints of the same API. File content gets in either by a direct store
 * check-in or through the file server's ticket, upload and commit calls. Answers are checked as
 * raw text or as JSON or XML fragments.
 */
package com.lanvebex.smaslm.restWS.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lanvebex.platform.restServices.Launcher;
import com.lanvebex.platform.restServices.RestClient;
import com.matrixone.fcs.mcs.FcsArea;

import java.net.URI;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import matrix.db.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the analytics case services (/advise) over HTTP, on premise: cases, data sets, simulations, files through the
 * file server, copy, history.
 */
public class AnalyticsCaseEntityTest {
	/**
	 * Every path passed to send is relative to this root.
	 */
	private static final String API = "/resources/slmservices/advise";
	private static final String FORM = "application/x-www-form-urlencoded";
	/**
	 * The client shared by all tests. serve creates it once, bound to one user name.
	 */
	private static RestClient alice;

	@BeforeClass
	public static void serve() throws Exception {
		// RestClient.serve takes the modeler class names and returns the base address that the
		// client is built on.
		alice = new RestClient(RestClient.serve(SLMModeler.class.getName(), "com.lanvebex.smaslm.v2.service.SMASLMV2Modeler"), "alice");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Shuts down the server that serve started, after the last test of the class.
		Launcher.stop();
	}

	/**
	 * Sends to API plus path and adds a Content-Type header only when one is given. The test
	 * fails, with the response body as its message, unless the status is 200. Returns the body.
	 */
	private static String send(String method, String path, String body, String contentType) throws Exception {
		HttpResponse<String> r = contentType == null ? alice.send(method, API + path, body, "Accept", "*/*")
				: alice.send(method, API + path, body, "Accept", "*/*", "Content-Type", contentType);
		assertEquals(r.body(), 200, r.statusCode());
		return r.body();
	}

	private static String createCase(String title) throws Exception {
		// Every caller uses the answer body as the new case's id. Form values are joined without
		// URL encoding, so a title must not contain & or =.
		return send("POST", "/createAnalyticsCaseObject", "title=" + title + "&definition=def1&description=desc1", FORM);
	}

	@Test
	public void createCaseReadItBackListAndRename() throws Exception {
		String id = createCase("Wing");
		String info = send("GET", "/caseInfo?oid=" + id, null, null);
		// The case info is XML whose element carries title, owner and physicalId attributes.
		// physicalId equals the id returned on creation.
		assertTrue(info, info.contains("title=\"Wing\"") && info.contains("owner=\"alice\"") && info.contains("physicalId=\"" + id + "\""));
		assertTrue(info, info.contains("<Definition>def1</Definition>") && info.contains("<description>desc1</description>"));
		String list = send("GET", "/listAnalyticsCases", null, null);
		assertTrue(list, list.contains("\"id\":\"" + id + "\"") && list.contains("\"title\":\"Wing\""));
		// The rename answers with the literal text "true".
		assertEquals("true", send("POST", "/setCaseAttribute", "oid=" + id + "&attributeName=Title&value=Tail", FORM));
		assertTrue(send("GET", "/caseInfo?oid=" + id, null, null).contains("title=\"Tail\""));
	}

	@Test
	public void attachDataSetAndSimulationToCase() throws Exception {
		String id = createCase("Flap");
		String doc = send("POST", "/createDocumentObjectForRA", "title=data.csv&description=ds", FORM);
		// The connect answer is a JSON object keyed by case id. Its array lists the objects that
		// were newly connected.
		JSONArray rows = new JSONObject(send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + doc, FORM)).getJSONArray(id);
		assertEquals(doc, rows.getJSONObject(0).getString("id"));
		String sets = send("GET", "/listDataSets?caseid=" + id, null, null);
		assertTrue(sets, sets.contains("\"id\":\"" + doc + "\"") && sets.contains("\"title\":\"data.csv\""));
		// With one data set, the OID list is just that id, with no separator.
		assertEquals(doc, send("GET", "/datasetOIDList?caseOID=" + id, null, null));
		// an object already connected is skipped
		assertEquals(0, new JSONObject(send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + doc, FORM)).getJSONArray(id).length());
		// The answer to the removal is not checked; the empty list on the next line shows that it
		// worked.
		send("POST", "/removeFromAnalyticsCase", "caseid=" + id + "&objectids=" + doc, FORM);
		assertEquals("", send("GET", "/datasetOIDList?caseOID=" + id, null, null));

		// The v2 simulations service expects its CSRF token echoed inside the JSON body of the
		// POST, so the token is first read from a GET answer.
		String token = new JSONObject(alice.send("GET", "/resources/slmv2/simulations", null).body()).getJSONObject("csrf").getString("value");
		String body = "{\"csrf\":{\"name\":\"ENO_CSRF_TOKEN\",\"value\":\"" + token + "\"},\"data\":[{\"dataelements\":{\"title\":\"Lift\",\"description\":\"d\"}}]}";
		String sim = new JSONObject(alice.send("POST", "/resources/slmv2/simulations", body).body()).getJSONArray("data").getJSONObject(0).getString("id");
		// The relationship parameter chooses the link type. After this, the case's simulation map
		// holds exactly one key: this simulation.
		send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + sim + "&relationship=relationship_AnalyticsData", FORM);
		JSONObject simulations = new JSONObject(send("GET", "/" + id + "/getSimulationObjectsConnectedToCase", null, null));
		assertEquals(1, simulations.length());
		assertTrue(simulations.has(sim));
	}

	@Test
	public void filesOfCaseAndDataSetAreListed() throws Exception {
		String id = createCase("Aileron");
		String doc = send("POST", "/createDocumentObjectForRA", "title=data.csv&description=ds", FORM);
		// A new data set has no files and gives an empty string. A case without files gives an
		// empty JSON object.
		assertEquals("", send("GET", "/datasetFileNameList?datasetOID=" + doc, null, null));
		assertEquals("{}", send("GET", "/files?caseid=" + id, null, null));
		// the file server's upload of one file to each
		Path file = Files.writeString(Files.createTempFile("data", ".csv"), "1,2");
		// The same temp file is checked in twice under different names: data.csv to the data set
		// and run.csv to the case.
		Store.checkin(null, doc, "generic", file, "data.csv", false);
		Store.checkin(null, id, "generic", file, "run.csv", false);
		assertEquals("data.csv", send("GET", "/datasetFileNameList?datasetOID=" + doc, null, null));
		assertTrue(send("GET", "/objectInfo?objectIds=" + id + ";" + doc, null, null).contains("\"title\":\"data.csv\""));
		// All three case file endpoints must give the same map of file name to format. It holds
		// only run.csv, because data.csv belongs to the data set.
		for (String path : new String[] { "/files?caseid=" + id, "/listCaseFiles?caseid=" + id, "/" + id + "/listAttachedFilesForCase" }) {
			assertEquals("{\"run.csv\":\"generic\"}", send("GET", path, null, null));
		}
	}

	@Test
	public void clientPermissionsOfCase() throws Exception {
		String id = createCase("Elevator");
		JSONObject permissions = new JSONObject(send("GET", "/getRAClientPermissions?caseid=" + id, null, null));
		assertEquals(id, permissions.getString("caseId"));
		// Only the presence of the page and save keys is checked, not their values.
		assertTrue(permissions.toString(), permissions.has("page") && permissions.has("save"));
	}

	@Test
	public void caseFilesGoThroughTheFileServerAndLaunchInfoIsJson() throws Exception {
		String id = createCase("Fin");
		for (String name : new String[] { "a.csv", "b.csv" }) {
			// For each file: get a check-in ticket as XML, take the Ticket and FcsUrl texts out
			// with regexes, PUT the bytes to the URL's path with the ticket and name in the query,
			// then commit the ticket, which answers SUCCESS.
			String xml = alice.send("GET", "/resources/slmservices/fcs/ticket?oid=" + id + "&action=CheckIn&fname=" + name + "&fformat=generic", null, "Accept", "application/xml").body();
			String ticket = xml.replaceAll("(?s).*<Ticket>([^<]*)<.*", "$1");
			// Only the path of FcsUrl is kept, so the upload goes to the client's own base
			// address.
			String upload = URI.create(xml.replaceAll("(?s).*<FcsUrl>([^<]*)<.*", "$1")).getPath() + "?ticket=" + ticket + "&file=" + name;
			assertEquals(200, alice.send("PUT", upload, "1,2", "Content-Type", "application/octet-stream").statusCode());
			assertEquals("SUCCESS", alice.send("PUT", "/resources/slmservices/fcs/commit", ticket, "Accept", "text/plain", "Content-Type", "text/plain").body());
		}
		// Names and formats are paired by position in semicolon lists. The outputFileName "ab"
		// becomes the attachment name "ab.zip".
		JSONObject ticket = new JSONObject(send("POST", "/" + id + "/getDownloadTicketForFiles", "fileNames=a.csv;b.csv&fileTypes=generic;generic&outputFileName=ab", FORM));
		HttpResponse<String> zip = alice.send("GET", URI.create(ticket.getString("actionURL")).getPath() + "?ticket=" + ticket.getString("exportString"), null);
		assertEquals(200, zip.statusCode());
		assertEquals("attachment; filename=\"ab.zip\"", zip.headers().firstValue("Content-Disposition").get());
		// A zip archive starts with the bytes "PK", and its entry names appear in the body as
		// plain text.
		assertTrue(zip.body().startsWith("PK") && zip.body().contains("a.csv") && zip.body().contains("b.csv"));
		// For this case, the launch info gives hasLicense as the string "false", not as a JSON
		// boolean.
		assertEquals("{\"hasLicense\":\"false\"}", send("GET", "/getAnalyticsLaunchInfo?caseID=" + id, null, null));
	}

	@Test
	public void dataSetFileIsCheckedOutAndRecommendedDefinitionSaved() throws Exception {
		String doc = send("POST", "/createDocumentObjectForRA", "title=data2.csv&description=ds", FORM);
		Store.checkin(null, doc, "generic", Files.writeString(Files.createTempFile("data", ".csv"), "a,b"), "data2.csv", false);
		String ticket = send("GET", "/dataFileCheckoutTicket?datasetOID=" + doc + "&fileName=data2.csv", null, null);
		// The checkout ticket's XML names a folder in the file server area. The file is placed
		// there under its own name, with its content unchanged.
		assertEquals("a,b", Files.readString(FcsArea.folder(ticket.replaceAll("(?s).*<Ticket>([^<]*)</Ticket>.*", "$1")).resolve("data2.csv")));
		String id = createCase("Spoiler");
		send("POST", "/connectObjectsToAnalyticsCase", "caseid=" + id + "&objectids=" + doc + "&relationship=relationship_AnalyticsRecommended", FORM);
		// The definition is a JSON string nested inside the JSON body, so its quotes are escaped
		// twice. Reading it back gives an object in which x equals 1.
		send("POST", "/recommended/definition", "{\"caseid\":\"" + id + "\",\"objectid\":\"" + doc + "\",\"definition\":\"{\\\"x\\\":1}\"}", "application/json");
		String saved = send("GET", "/recommended/definition?caseid=" + id + "&objectid=" + doc, null, null);
		assertEquals(saved, 1, new JSONObject(saved).getJSONObject("definition").getInt("x"));
	}

	@Test
	public void parameterWithoutInterfaceOfRequirementIsListed() throws Exception {
		// The nanoTime suffix keeps object names distinct between calls against the same store.
		String req = Store.create(null, "Requirement", "R" + System.nanoTime(), "", "Requirement", "");
		String par = Store.create(null, "PlmParameter", "P" + System.nanoTime(), "", "PlmParameter", "");
		Store.setAttribute(null, par, "RealValue", "3.5");
		// The requirement links straight to the parameter, with no interface between them, and the
		// parameter's RealValue of 3.5 appears as its parameter-value.
		Store.connect(null, "Requirement Parameter", req, par);
		String list = send("GET", "/getAllParametersForRequirement?requirements=" + req, null, null);
		assertTrue(list, list.contains("\"parameter-value\":{\"value\":\"3.5\"}"));
	}

	@Test
	public void copyCaseUnderNewTitle() throws Exception {
		String id = createCase("Rudder");
		// The copy request sends a JSON body with no Content-Type header, because send leaves that
		// header out when the type is null.
		JSONObject copy = new JSONObject(send("POST", "/copyAnalyticsCase", "{\"caseid\":\"" + id + "\",\"title\":\"Rudder2\"}", null));
		assertEquals("success", copy.getString("status"));
		assertNotEquals(id, copy.getString("id"));
		// The copy keeps the source's definition but takes the new title, while the source keeps
		// "Rudder".
		assertTrue(copy.getString("caseData"), copy.getString("caseData").contains("title=\"Rudder2\"") && copy.getString("caseData").contains("<Definition>def1</Definition>"));
		assertTrue(send("GET", "/caseInfo?oid=" + id, null, null).contains("title=\"Rudder\""));
	}

	@Test
	public void historyOfCase() throws Exception {
		String id = createCase("Slat");
		// The history is a JSON array under "history". Entry 0 is the creation and entry 1 records
		// the title given at creation.
		JSONArray history = new JSONObject(send("GET", "/getHistory?objectid=" + id, null, null)).getJSONArray("history");
		JSONObject created = history.getJSONObject(0);
		assertEquals("Create", created.getString("Action"));
		// User holds the capitalised display name, not the login name that appears as owner.
		assertEquals("Alice", created.getString("User"));
		// Time starts with a numeric date that has a four-digit year, followed by a space.
		assertTrue(created.getString("Time"), created.getString("Time").matches("\\d+/\\d+/\\d{4} .*"));
		assertEquals("Title: Slat", history.getJSONObject(1).getString("Description"));
	}
}
