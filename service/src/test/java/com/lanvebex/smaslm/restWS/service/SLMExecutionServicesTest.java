/*
 * Exercises the slmservices REST resources end to end over HTTP and checks each answer's status
 * code and body. start() launches one server for the whole class and stores its base address,
 * which every request helper reads, so no request can be made before it has run; stop() shuts the
 * launcher down after the last test. Objects are made either through the REST layer
 * (createSimulation, buildJob) or directly through the program's classes and the Store
 * (createProcess, Store.create), and ids parsed out of one answer feed the following requests. All
 * tests share one server, so a test that needs objects creates its own with fresh titles or
 * nanoTime-based names.
 */
package com.lanvebex.smaslm.restWS.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvebex.platform.restServices.Launcher;
import com.lanvebex.platform.restServices.RestClient;
import com.lanvebex.smaslm.matrix.server.Simulation;
import com.lanvebex.smaslm.matrix.server.SimulationActivity;

import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.db.Context;
import matrix.db.Store;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs of the jobs, execution, station, connector, licence and analytics resources of /resources/slmservices. */
public class SLMExecutionServicesTest {
	/**
	 * Prefix that send() puts in front of every resource path.
	 */
	private static final String APP = "/resources/slmservices";
	/**
	 * Base address returned by the launched server; it stays null until start() has run.
	 */
	private static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Starts the REST layer with the two modeler classes named here and keeps the returned
		// base address for send().
		base = RestClient.serve("com.lanvebex.smaslm.restWS.service.SLMModeler", "com.lanvebex.smaslm.v2.service.SMASLMV2Modeler");
	}

	@AfterClass
	public static void stop() throws Exception {
		// Runs once after all tests so the server does not outlive the class.
		Launcher.stop();
	}

	/**
	 * A new client is built for each call, so consecutive requests may act as different users; an
	 * empty user is how refusalsAndErrorPaths gets its 401 answers. Headers are flattened name,
	 * value pairs, for example "Accept", "application/xml".
	 */
	private static HttpResponse<String> send(String user, String method, String path, String body, String... headers) throws Exception {
		return new RestClient(base, user).send(method, APP + path, body, headers);
	}

	/**
	 * Goes through SimulationsV2 with a client for the same user the other helpers use, so the
	 * simulation is visible to their requests.
	 */
	private static String createSimulation(String title) throws Exception {
		return SimulationsV2.create(new RestClient(base, "alice"), title);
	}

	/** Builds an execution job for a simulation or an activity; returns the job id. */
	private static String buildJob(String adapterId) throws Exception {
		// The simpid header carries the id of either a simulation or an activity, and XML is asked
		// for so that the job id can be cut out of the body below.
		HttpResponse<String> r = send("alice", "POST", "/jobs", "", "simpid", adapterId, "Accept", "application/xml");
		// Captures the text of the first PLMObject element whose type is exactly Simulation Job;
		// [^>]* lets other attributes follow, and [^<]+ requires a non-empty id.
		Matcher m = Pattern.compile("<PLMObject type=\"Simulation Job\"[^>]*>([^<]+)</PLMObject>").matcher(r.body());
		// The body is the assertion message, so a failed match shows what the server actually
		// sent.
		assertTrue(r.body(), m.find());
		return m.group(1);
	}

	private static String jobStatus(String job) throws Exception {
		// The status comes from the Job_Status field of the job's JSON description.
		return new JSONObject(send("alice", "GET", "/jobs/" + job, null).body()).getString("Job_Status");
	}

	@Test
	public void jobIsBuiltForASimulationWithItsExecutionDescriptor() throws Exception {
		String sim = createSimulation("Keel");
		String job = buildJob(sim);
		// A job that has just been built reports NotStarted, which is the state that blocks a
		// second build below.
		assertEquals("NotStarted", jobStatus(job));
		// The descriptor is fetched under the application name Execution; refusalsAndErrorPaths
		// shows that any other name is refused.
		String exml = send("alice", "GET", "/jobinfo/job/" + job + "/Execution/exml", null, "Accept", "application/xml").body();
		// The descriptor must name the simulation by its title (modelName) and by its id (appid).
		assertTrue(exml, exml.contains("modelName=\"Keel\"") && exml.contains("appid=\"" + sim + "\""));
		// a job not started yet blocks the next run of its simulation
		HttpResponse<String> again = send("alice", "POST", "/jobs", "", "simpid", sim, "Accept", "application/xml");
		// The refusal is an HTTP 500 whose body contains the phrase checked here, not a 4xx code.
		assertTrue(again.body(), again.statusCode() == 500 && again.body().contains("cannot be executed"));
	}

	private static String exmlOfJob(String jobInfo) throws Exception {
		// Same pattern as in buildJob, applied to a body that was already received, so upload and
		// download answers can be followed to their descriptors.
		Matcher m = Pattern.compile("<PLMObject type=\"Simulation Job\"[^>]*>([^<]+)</PLMObject>").matcher(jobInfo);
		assertTrue(jobInfo, m.find());
		return send("alice", "GET", "/jobinfo/job/" + m.group(1) + "/Execution/exml", null, "Accept", "application/xml").body();
	}

	@Test
	public void uploadAndDownloadJobsAreBuiltFromTheirModels() throws Exception {
		String sim = createSimulation("Rib");
		// The folder is made through the folderTitle query parameter and its id is read from the
		// folderId field of the answer.
		String folder = new JSONObject(send("alice", "POST", "/simulationfolders/" + sim + "?folderTitle=Loads", "").body()).getString("folderId");
		// One job-data string serves both requests: REPLACE_ keys fill the step, working directory
		// and host, ADD_RULE_ keys describe a rule on the folder, and REF_ID lists the same folder
		// twice, comma separated.
		String data = new JSONObject().put("REPLACE_PROCESS_ID", sim).put("REPLACE_VERSION", "6.418.0").put("REPLACE_DYNAMIC_ACTIVITY", "Transfer")
				.put("REPLACE_STEP_ID", "TransferStep").put("REPLACE_WORKING_DIR", "/tmp/w").put("REPLACE_HOST", "{localhost}")
				.put("ADD_RULE_TYPE", "Simulation Folder").put("ADD_RULE_TITLE", "Loads").put("ADD_RULE_CATEGORY", folder)
				.put("REF_ID", folder + "," + folder).toString();
		// Upload takes the data as the body with the simulation in the simpid header, whereas
		// download takes simpid and jobData together inside one JSON body.
		String in = exmlOfJob(send("alice", "POST", "/jobs/upload", data, "simpid", sim, "Accept", "application/xml").body());
		String out = exmlOfJob(send("alice", "POST", "/jobs/downloadJob", new JSONObject().put("simpid", sim).put("jobData", data).toString(),
				"Accept", "application/xml").body());
		// The upload descriptor must carry the step id and appid on the same element, the Upload
		// adapter, ImportRules with lastId 3 and rules numbered 1 and 2, and the working directory
		// and host copied verbatim.
		assertTrue(in, in.contains("id=\"TransferStep\" appid=\"" + sim + "\"") && in.contains("type=\"com.lanvebex.sma.adapter.Upload\"")
				&& in.contains("<ImportRules lastId=\"3\"><Rule name=\"Rule1\" id=\"1\"") && in.contains("name=\"Rule2\" id=\"2\"")
				&& in.contains("<Value>/tmp/w</Value>") && in.contains("<Value>{localhost}</Value>"));
		// The download descriptor uses the Download adapter and ExportRules with lastId 3, and
		// names the folder type.
		assertTrue(out, out.contains("type=\"com.lanvebex.sma.adapter.Download\"") && out.contains("<ExportRules lastId=\"3\">")
				&& out.contains("folderType=\"Simulation Folder\""));
	}

	@Test
	public void uploadJobKeepsAWindowsWorkingDirectory() throws Exception {
		String sim = createSimulation("Spar");
		String folder = new JSONObject(send("alice", "POST", "/simulationfolders/" + sim + "?folderTitle=Loads", "").body()).getString("folderId");
		// Same request as the previous test, without REF_ID and with a Windows-style working
		// directory.
		String data = new JSONObject().put("REPLACE_PROCESS_ID", sim).put("REPLACE_VERSION", "6.418.0").put("REPLACE_DYNAMIC_ACTIVITY", "Transfer")
				.put("REPLACE_STEP_ID", "TransferStep").put("REPLACE_WORKING_DIR", "C:\\work\\spar").put("REPLACE_HOST", "{localhost}")
				.put("ADD_RULE_TYPE", "Simulation Folder").put("ADD_RULE_TITLE", "Loads").put("ADD_RULE_CATEGORY", folder).toString();
		String in = exmlOfJob(send("alice", "POST", "/jobs/upload", data, "simpid", sim, "Accept", "application/xml").body());
		// The Java literal is C:\work\spar, so the check requires both backslashes to reach the
		// descriptor unchanged.
		assertTrue(in, in.contains("<Value>C:\\work\\spar</Value>"));
	}

	@Test
	public void latestJobTimeIsGivenInHoursAndMinutes() throws Exception {
		String sim = createSimulation("Spar");
		// The path ends in '?' so that each state report can append its query parameters directly.
		String state = "/jobinfo/job/" + buildJob(sim) + "/Execution/state?";
		// StartDate and EndDate are epoch milliseconds: 1700005400000 - 1700000000000 = 5400000 ms
		// = 90 minutes, which the description must render as hours:minutes, "1:30".
		assertEquals(200, send("alice", "POST", state + "State=Running&StartDate=1700000000000&EEDJobID=e1", "").statusCode());
		assertEquals(200, send("alice", "POST", state + "State=Done&CC=OK&EndDate=1700005400000", "").statusCode());
		HttpResponse<String> r = send("alice", "GET", "/simulations/getSimulationDescription?objectId=" + sim, null, "Accept", "application/json");
		assertEquals(r.body(), "1:30", new JSONObject(r.body()).getString("latestExecutionTime"));
	}

	@Test
	public void engineReportsJobStateAndAsksForTickets() throws Exception {
		String job = buildJob(createSimulation("Flap"));
		String state = "/jobinfo/job/" + job + "/Execution/state?";
		// The engine first reports Running with its own job id EEDJobID=e1, and the stored job
		// status follows to Running.
		assertEquals(200, send("alice", "POST", state + "State=Running&StartDate=1700000000000&EEDJobID=e1", "").statusCode());
		assertEquals("Running", jobStatus(job));
		// A Done report with CC=OK is shown by the job as Completed.
		assertEquals(200, send("alice", "POST", state + "State=Done&CC=OK&EndDate=1700000100000", "").statusCode());
		assertEquals("Completed", jobStatus(job));
		assertFalse(send("alice", "GET", "/jobinfo/job/" + job + "/getExeTicket", null, "Accept", "application/xml").body().isEmpty());
		// The disposition names the log after the engine's job id given at Running, hence
		// Process-e1.log.
		String disposition = send("alice", "GET", "/jobinfo/job/" + job + "/Execution/results/disposition?McsUrl=m", null, "Accept", "application/xml").body();
		assertTrue(disposition, disposition.contains("<FileName>Process-e1.log</FileName>"));
	}

	@Test
	public void simulationDetailedContentsListItsFolders() throws Exception {
		String sim = createSimulation("Spar");
		String folder = new JSONObject(send("alice", "POST", "/simulationfolders/" + sim + "?folderTitle=Loads", "").body()).getString("folderId");
		HttpResponse<String> r = send("alice", "GET", "/simulations/" + sim + "/getDetailedContents", null);
		// The detailed contents put the simulation under ROOT.info, with its title as objDispName.
		assertEquals("Spar", new JSONObject(r.body()).getJSONObject("ROOT").getJSONObject("info").getString("objDispName"));
		// The folder only has to appear somewhere in the body with its id as objId, so its
		// position in the tree is not checked.
		assertTrue(r.body(), r.body().contains("\"objId\":\"" + folder + "\""));
	}

	@Test
	public void hostAdministratorRegistersAndEditsStation() throws Exception {
		// The SecurityContext header carries the host-administrator role; both requests below
		// reuse this array.
		String[] admin = { "Content-Type", "application/xml", "Accept", "application/xml", "SecurityContext", "Simulation Host Administrator" };
		// The station is named by the path segment node7, and the Host XML carries its general
		// information.
		HttpResponse<String> created = send("alice", "POST", "/station/node7/update",
				"<Host><GeneralInfo os=\"unix\" osName=\"linux\" tempDir=\"/tmp/a\" description=\"lab node\"/></Host>", admin);
		assertEquals(200, created.statusCode());
		assertTrue(created.body(), created.body().contains("name=\"node7\"") && created.body().contains("tempDir=\"/tmp/a\"")
				&& created.body().contains("description=\"lab node\"") && created.body().contains("os=\"unix\""));
		// The edit sends only tempDir, and osName from the first request must still be there, so
		// the update merges with the stored station rather than replacing it.
		HttpResponse<String> edited = send("alice", "POST", "/station/node7/update", "<Host><GeneralInfo tempDir=\"/tmp/b\"/></Host>", admin);
		assertTrue(edited.body(), edited.body().contains("tempDir=\"/tmp/b\"") && edited.body().contains("osName=\"linux\""));
	}

	@Test
	public void malformedHostDocumentIsRefused() throws Exception {
		// The Host document is cut off mid-element, so it is not well-formed XML.
		HttpResponse<String> r = send("alice", "POST", "/station/node8/update", "<Host><GeneralInfo os=\"unix\"",
				"Content-Type", "application/xml", "Accept", "application/xml", "SecurityContext", "Simulation Host Administrator");
		assertEquals(500, r.statusCode());
		// The error body must not echo any part of the host document.
		assertFalse(r.body(), r.body().contains("GeneralInfo"));
	}

	/** Creates a simulation as alice through the program's own code, with an activity where a title is given. */
	private static List<Map<String, String>> createProcess(String title, String... activityTitle) throws Exception {
		// An empty-string Context set to the same user and started in a transaction; the commit
		// before returning comes before the tests read the objects back over REST.
		Context context = new Context("");
		context.setUser("alice");
		context.connect();
		context.start(true);
		// One map is reused: the process keys stay set while activityName and processId are added
		// for each activity.
		Map<String, String> in = new HashMap<String, String>();
		in.put("processName", title);
		in.put("processKind", "method");
		in.put("processPolicy", "Simulation");
		List<Map<String, String>> created = new ArrayList<Map<String, String>>();
		// Index 0 of the returned list is the simulation, and activities follow in the order their
		// titles were given.
		created.add(new Simulation().createProcess(context, in));
		for (String activity : activityTitle) {
			in.put("activityName", activity);
			in.put("processId", created.get(0).get("id"));
			created.add(new SimulationActivity().createActivity(context, in));
		}
		context.commit();
		return created;
	}

	@Test
	public void simulationReadBackWithItsActivity() throws Exception {
		List<Map<String, String>> process = createProcess("Boom", "Bend");
		Map<String, String> simulation = process.get(0), activity = process.get(1);
		JSONObject read = new JSONObject(send("alice", "GET", "/simulations/" + simulation.get("id"), null).body());
		assertEquals("Boom", read.getJSONObject("attributes").getString("title"));
		// The simulation's internalId must reappear as the id of the process inside its
		// definition.
		assertEquals(simulation.get("internalId"), read.getJSONObject("attributes").getJSONObject("definition").getJSONObject("process").getString("id"));
		assertTrue(read.getJSONObject("connections").getJSONObject("SimulationActivity").has(activity.get("id")));
		// The activity list for the simulation is read and only its first entry is checked.
		JSONObject act = new JSONArray(send("alice", "GET", "/activity?simId=" + simulation.get("id"), null).body()).getJSONObject(0);
		assertEquals("Bend", act.getJSONObject("attributes").getString("title"));
		assertEquals(activity.get("internalId"), act.getJSONObject("attributes").getJSONObject("definition").getJSONObject("flowItem").getString("id"));
		JSONArray steps = act.getJSONObject("attributes").getJSONObject("definition").getJSONObject("flowItem").getJSONArray("implementations").getJSONObject(0).getJSONArray("children");
		// A new activity's workflow holds four steps; the checks below expect a command step at
		// index 1 and the Upload adapter at index 3.
		assertEquals(steps.toString(), 4, steps.length());
		assertEquals("Command", steps.getJSONObject(1).getJSONObject("FlowItem").getJSONObject("stepConfig").getJSONObject("properties").getString("commandType"));
		assertEquals("com.lanvebex.sma.adapter.Upload", steps.getJSONObject(3).getJSONObject("FlowItem").getJSONObject("stepConfig").getString("extensionName"));
	}

	@Test
	public void parameterCreatedOnSimulationAndReadBack() throws Exception {
		Map<String, String> simulation = createProcess("Mast").get(0);
		String sim = simulation.get("id"), stamp = simulation.get("cestamp");
		// The body is a JSON array of objects, each naming an object by Id together with its
		// current cestamp change stamp and the parameters to create.
		HttpResponse<String> created = send("alice", "POST", "/Parameters2", "[{\"Id\":\"" + sim + "\",\"cestamp\":\"" + stamp
				+ "\",\"Parameters\":[{\"Name\":\"Span\",\"Type\":\"real\",\"Mode\":\"input\",\"ValueType\":\"single\",\"Value\":\"2.5\"}]}]");
		assertEquals(created.body(), 200, created.statusCode());
		// A successful change answers with a new cestamp, which differs from the one that was
		// sent.
		assertFalse(new JSONArray(created.body()).getJSONObject(0).getString("cestamp").equals(stamp));
		// The evaluate action takes an XML list of parameter names and answers with their values.
		HttpResponse<String> read = send("alice", "POST", "/sim/" + sim + "/parameters?action=evaluate",
				"<Parameters><Parameter name=\"Span\"/></Parameters>", "Content-Type", "application/xml", "Accept", "application/xml");
		assertTrue(read.body(), read.body().contains("name=\"Span\"") && read.body().contains("value=\"2.5\""));
	}

	@Test
	public void parameterOfAnActivityChangedWhileItsSimulationMapsData() throws Exception {
		List<Map<String, String>> process = createProcess("Boom", "Bend");
		Map<String, String> simulation = process.get(0), activity = process.get(1);
		// data flows and no sequence flows in the simulation
		Store.setAttribute(null, simulation.get("id"), "Definition", "<FlowItem id=\"" + simulation.get("internalId") + "\"><DataFlows/></FlowItem>");
		// The parameter fields end at "Value":, so each request appends its own quoted value to
		// this prefix.
		String act = activity.get("id"), parameter = "\"Name\":\"Span\",\"Type\":\"real\",\"Mode\":\"input\",\"ValueType\":\"single\",\"Value\":";
		// The first stamp is read straight from the Store, because no earlier answer exists to
		// take it from.
		JSONObject created = new JSONArray(send("alice", "POST", "/Parameters2", "[{\"Id\":\"" + act + "\",\"cestamp\":\"" + Store.select(null, act, "cestamp").get(0)
				+ "\",\"Parameters\":[{" + parameter + "\"2.5\"}]}]").body()).getJSONObject(0);
		// each change is sent with the change stamp the previous one answered
		for (String value : new String[] { "3.5", "4.5" }) {
			// The update names the parameter by the Id returned when it was created; the values
			// 3.5 and then 4.5 each travel in their own PUT.
			HttpResponse<String> changed = send("alice", "PUT", "/Parameters2", "[{\"Id\":\"" + act + "\",\"cestamp\":\"" + created.getString("cestamp") + "\",\"Parameters\":[{\"Id\":\""
					+ created.getJSONArray("Parameters").getJSONObject(0).getString("Id") + "\"," + parameter + "\"" + value + "\"}]}]");
			assertEquals(changed.body(), 200, changed.statusCode());
			created = new JSONArray(changed.body()).getJSONObject(0);
			assertEquals(value, created.getJSONArray("Parameters").getJSONObject(0).getString("Value"));
		}
	}

	@Test
	public void jobDataReadsJobAttributes() throws Exception {
		// The job is made directly in the Store with a nanoTime-based name, so repeated runs never
		// clash.
		String job = Store.create(null, "Simulation Job", "job-" + System.nanoTime(), "", "Simulation Job", "");
		Store.setAttribute(null, job, "Run Status", "Completed");
		Store.setAttribute(null, job, "Start Date SCE", "1/2/2024 10:00:00 AM");
		// The job's JSON maps the stored Run Status to Job_Status and Start Date SCE to
		// Start_time, passing their text through unchanged.
		JSONObject data = new JSONObject(send("alice", "GET", "/jobs/" + job, null).body());
		assertEquals("Completed", data.getString("Job_Status"));
		assertEquals("1/2/2024 10:00:00 AM", data.getString("Start_time"));
	}

	@Test
	public void inputsOfADeletedJobAreAnError() throws Exception {
		String job = Store.create(null, "Simulation Job", "job-" + System.nanoTime(), "", "Simulation Job", "");
		Store.delete(null, job);
		// Reading the inputs of a job that no longer exists answers 500.
		assertEquals(500, send("alice", "GET", "/jobs/" + job + "/inputs", null).statusCode());
	}

	@Test
	public void jobOutputWithAFileIsReadBack() throws Exception {
		String sim = createSimulation("Boom");
		String job = buildJob(sim);
		// The output names the simulation both as its owner and as the object carrying the file.
		HttpResponse<String> r = send("alice", "POST", "/jobs/" + job + "/outputs", "{\"simulationId\":\"" + sim + "\",\"objectId\":\"" + sim
				+ "\",\"fileName\":\"boom.stl\",\"fileVersion\":\"2\"}");
		assertEquals(r.body(), 200, r.statusCode());
		JSONObject file = new JSONArray(send("alice", "GET", "/jobs/" + job + "/outputs", null).body()).getJSONObject(0).getJSONArray("fileInfo").getJSONObject(0);
		assertEquals("boom.stl", file.getString("fileName"));
		assertEquals("2", file.getString("fileVersion"));
		// fileVersion comes back as the string "2", and a file that no step produced lists no
		// steps.
		assertEquals(0, file.getJSONArray("steps").length());
	}

	@Test
	public void connectorRelationshipCreatedModifiedAndDeleted() throws Exception {
		String sim = Store.create(null, "Simulation", "sim-" + System.nanoTime(), "", "Simulation", "");
		String act = Store.create(null, "Simulation Activity", "act-" + System.nanoTime(), "", "Simulation Activity", "");
		// The activity comes first and the simulation second in the path; the answer carries the
		// new relationship's relUUID.
		HttpResponse<String> created = send("alice", "POST", "/connectors/relationship/" + act + "/" + sim, null);
		String uuid = new JSONObject(created.body()).getString("relUUID");
		assertFalse(uuid.isEmpty());
		HttpResponse<String> modified = send("alice", "PUT", "/connectors/relationship/" + act + "/" + sim + "?relUUID=" + uuid, null);
		assertEquals(modified.body(), 200, modified.statusCode());
		// Deletion takes only the activity in the path and the relationship by relUUID.
		HttpResponse<String> deleted = send("alice", "DELETE", "/connectors/relationship/" + act + "?relUUID=" + uuid, null);
		assertEquals(deleted.body(), 200, deleted.statusCode());
		HttpResponse<String> blank = send("alice", "DELETE", "/connectors/relationship/" + act, null);
		// Without relUUID the answer is 401 with exactly the plain-text message below.
		assertEquals(401, blank.statusCode());
		assertEquals("Relationship UUID cannot be blank", blank.body());
	}

	@Test
	public void cosServerUrlAndTicket() throws Exception {
		assertTrue(new JSONObject(send("alice", "GET", "/cos/url", null).body()).getString("url").contains("/cos"));
		String job = Store.create(null, "Simulation Job", "job-" + System.nanoTime(), "", "Simulation Job", "");
		// A ticket is asked for by the physicalid of the job made just before.
		assertFalse(new JSONObject(send("alice", "GET", "/cos/ticket?physicalid=" + job, null).body()).getString("ticket").isEmpty());
	}

	@Test
	public void licenceCheckAnswersPerApplication() throws Exception {
		JSONObject answer = new JSONObject(send("alice", "GET", "/license?appNames=appA,appB", null).body());
		// Neither application is licensed here, and the answer also carries the name of the CSRF
		// token.
		assertFalse(answer.getBoolean("appA"));
		assertFalse(answer.getBoolean("appB"));
		assertEquals("ENO_CSRF_TOKEN", answer.getJSONObject("csrf").getString("name"));
		// Leaving out appNames is a bad request, 400.
		assertEquals(400, send("alice", "GET", "/license", null).statusCode());
	}

	@Test
	public void analyticsCurrentUser() throws Exception {
		// Acting as a different user than the other tests shows that the answer follows the
		// requesting user; the id returned equals that user name.
		HttpResponse<String> res = send("carol", "GET", "/advise/currentUser", null, "Accept", "*/*");
		assertEquals("carol", new JSONObject(res.body()).getString("id"));
		assertTrue(res.body(), new JSONObject(res.body()).getString("xml").contains("<Person fullname=\"carol\">"));
		String info = send("carol", "GET", "/advise/userInfo?name=carol", null, "Accept", "application/xml").body();
		assertTrue(info, info.contains("<Person fullname=\"carol\">"));
	}

	@Test
	public void mxtraceSwitchedOnAndOff() throws Exception {
		// Switching on takes a type and a file name, and switching off takes no parameters.
		assertEquals(200, send("alice", "GET", "/processApp/mxtrace/on?type=1&filename=trace.log", null).statusCode());
		assertEquals(200, send("alice", "GET", "/processApp/mxtrace/off", null).statusCode());
	}

	@Test
	public void refusalsAndErrorPaths() throws Exception {
		// no user named: 401
		assertEquals(401, send("", "GET", "/advise/currentUser", null, "Accept", "*/*").statusCode());
		assertEquals(401, send("", "GET", "/license?appNames=appA", null).statusCode());
		// a job that has not ended has no log
		String job = Store.create(null, "Simulation Job", "job-" + System.nanoTime(), "", "Simulation Job", "");
		// A job that was only created, never run, answers 403 for its log.
		assertEquals(403, send("alice", "GET", "/jobs/" + job + "/log", null).statusCode());
		// only the execution descriptor is served
		HttpResponse<String> exml = send("alice", "GET", "/jobinfo/job/" + job + "/Other/exml", null, "Accept", "application/xml");
		assertEquals(500, exml.statusCode());
		assertTrue(exml.body(), exml.body().contains("Application Name incorrect"));
		// a stale change stamp is refused
		String sim = Store.create(null, "Simulation", "sim-" + System.nanoTime(), "", "Simulation", "");
		HttpResponse<String> stale = send("alice", "POST", "/Parameters2", "[{\"Id\":\"" + sim + "\",\"cestamp\":\"stale\",\"Parameters\":[]}]");
		assertTrue(stale.body(), stale.body().contains("Can't validate cestamp"));
		// a user who is no host administrator changes no station
		HttpResponse<String> station = send("bob", "POST", "/station/node9/update", "<Host><GeneralInfo os=\"unix\"/></Host>",
				"Content-Type", "application/xml", "Accept", "application/xml");
		assertEquals("", station.body());
	}

	@Test
	public void licenceProtectedServicesRefuseInTheCloud() throws Exception {
		// Setting PodDefinitionName makes each of the four services below answer 403; the finally
		// block clears it so later tests in the same JVM run without it.
		System.setProperty("PodDefinitionName", "pod1");
		try {
			assertEquals(403, send("alice", "GET", "/cos/url", null).statusCode());
			assertEquals(403, send("alice", "GET", "/advise/checkForEnabler", null, "Accept", "text/plain").statusCode());
			assertEquals(403, send("alice", "GET", "/jobs/simulationInfo?jobId=x", null).statusCode());
			assertEquals(403, send("alice", "POST", "/Parameters2", "[]").statusCode());
		} finally {
			System.clearProperty("PodDefinitionName");
		}
	}

	@Test
	public void jobIsBuiltForAnActivityUnderItsSimulation() throws Exception {
		String sim = createSimulation("Rudder");
		// The activity is made under the simulation with the title given in activityTitle, and its
		// id is read from the answer.
		String activity = new JSONObject(send("alice", "POST", "/simulations/" + sim + "/createActivity?activityTitle=Mesh", "").body()).getString("id");
		String job = buildJob(activity);
		JSONObject info = new JSONArray(send("alice", "GET", "/jobs/simulationInfo?jobId=" + job, null).body()).getJSONObject(0);
		// For a job built from an activity, simulationInfo returns the parent simulation as
		// physicalid.
		assertEquals(sim, info.getString("physicalid"));
	}
}
