/*
 * Drives the simulation services endpoints over HTTP against a server started once with both the
 * services and the v2 modeler. It works mostly as one user, and makes other clients for other user
 * names when needed. Objects are made through the API itself or, where the host program is needed,
 * through a direct context and JPO calls. Files go through a ticket, a write into the folder of
 * the file server area, and a commit. The helpers add the API root and content headers, and text()
 * is used for raw attribute reads and writes through /busObj. Each test makes its own objects with
 * their own titles, so the tests do not depend on their order.
 */
package com.lanvebex.smaslm.restWS.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanvebex.enovia.e6w.foundation.jaxb.Datagroup;
import com.lanvebex.enovia.e6w.foundation.jaxb.UpdateActions;
import com.lanvebex.platform.restServices.Launcher;
import com.lanvebex.platform.restServices.RestClient;
import com.lanvebex.smaslm.restWS.service.e6w.SimulationTemplateService;
import com.matrixone.fcs.mcs.FcsArea;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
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
 * Jobs of the simulation services application over HTTP: CSRF token, initialisation, simulations, folders,
 * documents, activities and basic attributes. Simulations are made through the v2 application served beside it.
 */
public class SLMServicesTest {
	/**
	 * Root for send. The v2 endpoints used below are called by their full path through the client
	 * directly.
	 */
	private static final String API = "/resources/slmservices";
	/**
	 * Kept so that clients for other user names can be made against the same server.
	 */
	private static String base;
	private static RestClient alice;

	@BeforeClass
	public static void serve() throws Exception {
		base = RestClient.serve(SLMModeler.class.getName(), "com.lanvebex.smaslm.v2.service.SMASLMV2Modeler");
		alice = new RestClient(base, "alice");
	}

	@AfterClass
	public static void stop() throws Exception {
		Launcher.stop();
	}

	/**
	 * Headers are passed as name, value pairs in the vararg array.
	 */
	private static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
		return alice.send(method, API + path, body, headers);
	}

	private static String createSimulation(String title) throws Exception {
		// Returns the id of a simulation made through the v2 service.
		return SimulationsV2.create(alice, title);
	}

	private static String createFolder(String parentId, String title) throws Exception {
		// The parent id goes in the path and the folder title in the query; the body is empty.
		HttpResponse<String> r = send("POST", "/simulationfolders/" + parentId + "?folderTitle=" + title, "");
		assertEquals(r.body(), 200, r.statusCode());
		// The answer JSON holds the new id under folderId.
		return new JSONObject(r.body()).getString("folderId");
	}

	private static HttpResponse<String> text(String method, String path, String body) throws Exception {
		// Sends and accepts plain text, because the busObj attribute endpoints read and write raw
		// values.
		return send(method, path, body, "Accept", "text/plain", "Content-Type", "text/plain");
	}

	@Test
	public void csrfTokenIsIssuedForTheSession() throws Exception {
		// The JSON form nests the token under csrf, together with its header name ENO_CSRF_TOKEN.
		JSONObject csrf = new JSONObject(send("GET", "/token/CSRF", null).body()).getJSONObject("csrf");
		assertEquals("ENO_CSRF_TOKEN", csrf.getString("name"));
		assertFalse(csrf.getString("CSRFToken").isEmpty());
		HttpResponse<String> plain = send("GET", "/token/CSRF", null, "Accept", "text/plain");
		// With text/plain requested, a second call in the same session returns the same token as
		// bare text.
		assertEquals(csrf.getString("CSRFToken"), plain.body());
	}

	@Test
	public void initialisationGivesUserAndExecutionServer() throws Exception {
		HttpResponse<String> r = send("GET", "/initialization/init", null);
		assertEquals(r.body(), 200, r.statusCode());
		JSONObject init = new JSONObject(r.body());
		assertEquals("alice", init.getString("user name"));
		// The EED url points to a server on the loopback address; only its prefix is checked,
		// because the port varies.
		assertTrue(init.getString("EED url").startsWith("http://127.0.0.1:"));
	}

	@Test
	public void seeServiceAddressIsOnThisMachine() throws Exception {
		String url = new JSONObject(send("GET", "/data/seeurl", null).body()).getString("url");
		// The address must be loopback, with a port and the /see path.
		assertTrue(url, url.matches("http://127\\.0\\.0\\.1:\\d+/see"));
	}

	@Test
	public void simulationsAreListed() throws Exception {
		String id = createSimulation("Listed wing");
		HttpResponse<String> r = send("GET", "/simulations", null);
		assertEquals(r.body(), 200, r.statusCode());
		boolean found = false;
		// Walks the whole list, since simulations made by other tests may be in it, and checks the
		// one made here by its id.
		for (Object o : new JSONArray(r.body())) {
			JSONObject sim = (JSONObject) o;
			if (id.equals(sim.getString("id"))) {
				found = true;
				assertEquals("Listed wing", sim.getJSONObject("attributes").getString("title"));
				assertEquals("alice", sim.getJSONObject("basics").getString("owner"));
			}
		}
		assertTrue(r.body(), found);
		// With fields=id, each entry keeps only its id.
		assertTrue(send("GET", "/simulations?fields=id", null).body().contains("{\"id\":\"" + id + "\"}"));
	}

	@Test
	public void rangeFromAboveZeroKeepsItsLastRow() throws Exception {
		for (String title : new String[] { "Range a", "Range b", "Range c" })
			createSimulation(title);
		// The range is an inclusive from-to pair. 0-2 gives rows 0, 1 and 2, and 1-2 must give
		// rows 1 and 2, so the second row of the later call equals the third row of the first.
		// Three simulations are made first so that those rows exist.
		JSONArray first = new JSONArray(send("GET", "/simulations?fields=id&range=0-2", null).body());
		JSONArray next = new JSONArray(send("GET", "/simulations?fields=id&range=1-2", null).body());
		assertEquals(next.toString(), 2, next.length());
		assertEquals(first.get(2).toString(), next.get(1).toString());
	}

	@Test
	public void contentIsExpandedToAllLevels() throws Exception {
		String sim = createSimulation("Deep wing");
		// The folder is nested in another folder, so the deepest one appears only if
		// expandLevel=all reaches beyond the first level.
		String folder = createFolder(createFolder(sim, "Inputs"), "Meshes");
		HttpResponse<String> r = send("GET", "/simulations/contentXML?pid=" + sim + "&expandLevel=all", null, "Accept", "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		assertTrue(r.body(), r.body().contains(folder));
	}

	@Test
	public void folderIsCreatedAndDeleted() throws Exception {
		String folder = createFolder(createSimulation("Folder wing"), "Inputs");
		// Reading the title shows that the folder exists before it is deleted.
		assertEquals(200, text("GET", "/busObj/" + folder + "/attribute?attName=Title", null).statusCode());
		// The delete body is a JSON array of ids.
		HttpResponse<String> r = send("DELETE", "/simulationfolders", "[\"" + folder + "\"]");
		assertEquals(r.body(), 200, r.statusCode());
		// After deletion, the attribute read answers with text saying that the object does not
		// exist.
		assertTrue(text("GET", "/busObj/" + folder + "/attribute?attName=Title", null).body().contains("does not exist"));
	}

	@Test
	public void contentOfASimulationIsListed() throws Exception {
		String sim = createSimulation("Content wing");
		String folder = createFolder(sim, "Inputs");
		HttpResponse<String> r = send("GET", "/simulations/content?pid=" + sim, null);
		assertEquals(r.body(), 200, r.statusCode());
		JSONObject found = null;
		// Picks the entry for the new folder. found stays null if the folder is missing, and the
		// next line then fails.
		for (Object o : new JSONArray(r.body())) if (folder.equals(((JSONObject) o).getString("id"))) found = (JSONObject) o;
		// basics.name holds the folder's title and basics.type its type.
		assertEquals(r.body(), "Inputs", found.getJSONObject("basics").getString("name"));
		assertEquals("Simulation Folder", found.getJSONObject("basics").getString("type"));
	}

	@Test
	public void documentIsCreatedAndListed() throws Exception {
		// The type must be a document type; folderRequestsAreValidated shows that the type
		// Simulation is refused.
		HttpResponse<String> r = send("POST", "/simulationdocuments", "{\"title\":\"Loads\",\"type\":\"Simulation Document - Versioned\"}");
		assertEquals(r.body(), 200, r.statusCode());
		String id = new JSONObject(r.body()).getString("id");
		String list = send("GET", "/simulationdocuments?ownedDocuments=true", null).body();
		assertTrue(list, list.contains("\"id\":\"" + id + "\"") && list.contains("\"attribute[Title]\":\"Loads\""));
		// A second client under another user name does not see the document in its own owned list.
		assertFalse(new RestClient(base, "bob").send("GET", API + "/simulationdocuments?ownedDocuments=true", null).body().contains(id));
	}

	@Test
	public void documentIsAddedToAFolderWithACheckinTicket() throws Exception {
		String folder = createFolder(createSimulation("Doc wing"), "Results");
		// Posting to a folder's content with a name creates a document whose title is that name.
		// The answer's fcsTicket carries a check-in ticket for the file of that name.
		HttpResponse<String> r = send("POST", "/simulations/content?pid=" + folder + "&name=report.txt", "x");
		assertEquals(r.body(), 200, r.statusCode());
		JSONObject doc = new JSONObject(r.body());
		assertEquals("report.txt", doc.getJSONObject("attributes").getString("title"));
		assertTrue(doc.getString("fcsTicket").contains("<FileName>report.txt</FileName>"));
		assertEquals("report.txt", text("GET", "/busObj/" + doc.getString("id") + "/attribute?attName=Title", null).body());
	}

	/**
	 * Sends a GET that asks for XML and returns the body.
	 */
	private static String xml(String path) throws Exception {
		return send("GET", path, null, "Accept", "application/xml").body();
	}

	/** The file store ticket of an XML answer (first Ticket element's text). */
	private static String ticket(String xml) {
		// The lazy .*? makes the group capture the first Ticket element, and the whole string is
		// replaced by that text. Without a Ticket element, the input comes back unchanged.
		return xml.replaceAll("(?s).*?<Ticket>([^<]*)</Ticket>.*", "$1");
	}

	@Test
	public void documentFileIsCheckedInThenCheckedOut() throws Exception {
		String doc = new JSONObject(send("POST", "/simulationdocuments", "{\"title\":\"Mesh\",\"type\":\"Simulation Document - Versioned\"}").body()).getString("id");
		// The check-in action is named in the query, and the answer carries method="checkin".
		String checkin = xml("/fcs/ticket?oid=" + doc + "&action=CheckIn&fname=mesh.txt&fformat=generic");
		assertTrue(checkin, checkin.contains("method=\"checkin\""));
		// The file is written straight into the folder that the ticket names in the file server
		// area, and the commit then stores it on the document.
		Path upload = Files.createDirectories(FcsArea.folder(ticket(checkin)));
		Files.writeString(upload.resolve("mesh.txt"), "nodes");
		assertEquals("SUCCESS", text("PUT", "/fcs/commit", ticket(checkin)).body());
		// fname=* asks for all files of the document. The checkout ticket names mesh.txt, and its
		// folder holds the content that was checked in.
		String checkout = xml("/fcs/ticket?oid=" + doc + "&action=checkout&fname=*&fformat=generic");
		assertTrue(checkout, checkout.contains("method=\"checkout\"") && checkout.contains("<FileName>mesh.txt</FileName>"));
		assertEquals("nodes", Files.readString(FcsArea.folder(ticket(checkout)).resolve("mesh.txt")));
	}

	@Test
	public void fileVersionIsReceiptedCommentedAndListed() throws Exception {
		String doc = new JSONObject(send("POST", "/simulationdocuments", "{\"title\":\"Loads\",\"type\":\"Simulation Document - Versioned\"}").body()).getString("id");
		// This ticket is taken from the ExportString attribute of the /data/ticket answer, not
		// from a Ticket element.
		String ticket = xml("/data/ticket?oid=" + doc + "&action=CheckIn&fname=loads.csv&fformat=generic").replaceAll("(?s).*ExportString=\"([^\"]*)\".*", "$1");
		Files.writeString(Files.createDirectories(FcsArea.folder(ticket)).resolve("loads.csv"), "1,2");
		// The receipt is posted with the ticket as its body and reports loads.csv as version 1
		// with status OK.
		String receipt = send("POST", "/data/importReceipt?docId=" + doc + "&fileName=loads.csv", ticket, "Content-Type", "application/xml", "Accept", "application/xml").body();
		assertTrue(receipt, receipt.contains("FileName=\"loads.csv\" FileVersion=\"1\" Status=\"OK\""));
		// The version comment is stored as that file version's check-in reason and is read back as
		// fileCheckinReason.
		assertEquals(200, send("PUT", "/simulationdocuments/" + doc + "/versioncomment?fileName=loads.csv&version=1", "first cut", "Content-Type", "text/plain").statusCode());
		String versions = send("GET", "/simulationdocuments/fileVersionsInfo/" + doc + "?fileName=loads.csv&fileVersion=1", null).body();
		assertTrue(versions, versions.contains("\"fileCheckinReason\":\"first cut\""));
	}

	@Test
	public void imageImportTicketKeepsOneImageHolder() throws Exception {
		String sim = createSimulation("Image wing");
		// An image gets a holder object, and the next image ticket for the same simulation reuses
		// the holder id from the first one.
		String first = xml("/image/" + sim + "/getImportTicket?filename=wing.png");
		assertTrue(first, first.contains("Filename=\"wing.png\""));
		String holder = first.replaceAll("(?s).*ImageHolderId=\"([^\"]+)\".*", "$1");
		assertTrue(xml("/image/" + sim + "/getImportTicket?filename=tail.jpg").contains("ImageHolderId=\"" + holder + "\""));
		// The name notes.txt is not an image, so its answer carries no ticket.
		assertFalse(xml("/image/" + sim + "/getImportTicket?filename=notes.txt").contains("<Ticket"));
		// the file server's upload of the image, then the thumbnails of the ticket
		Path png = Files.createTempFile("wing", ".png");
		// Writes a 300 by 150 black RGB image as a PNG.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 150, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png.toFile());
		Store.checkin(null, holder, "generic", png, "wing.png", false);
		assertEquals("OK", send("POST", "/image/generateThumbnails", first, "Accept", "application/xml").body());
		java.awt.image.BufferedImage thumbnail = javax.imageio.ImageIO.read(Store.fileStore().resolve(holder).resolve("mxThumbnailImage").resolve("wing.jpg").toFile());
		// The thumbnail keeps the 2:1 ratio, so 300 by 150 becomes 42 by 21. It is stored as
		// wing.jpg under mxThumbnailImage in the holder's folder of the file store.
		assertEquals(42, thumbnail.getWidth());
		assertEquals(21, thumbnail.getHeight());
		// a sized copy is checked out in the format asked for
		String large = xml("/fcs/ticket?oid=" + holder + "&action=download&fname=wing.jpg&fformat=mxLargeImage");
		// Checking out in the mxLargeImage format gives a copy 300 pixels wide, the same width as
		// the source.
		assertEquals(300, javax.imageio.ImageIO.read(FcsArea.folder(ticket(large)).resolve("wing.jpg").toFile()).getWidth());
		// The same ticket renamed to tail.jpg, for which no file was checked in, gives KO.
		assertEquals("KO", send("POST", "/image/generateThumbnails", first.replace("wing.png", "tail.jpg"), "Accept", "application/xml").body());
	}

	@Test
	public void activityIsCreatedInASimulation() throws Exception {
		String sim = createSimulation("Activity wing");
		HttpResponse<String> r = send("POST", "/simulations/" + sim + "/createActivity?activityTitle=Mesh", "");
		assertEquals(r.body(), 200, r.statusCode());
		String activity = new JSONObject(r.body()).getString("id");
		// The activity's processid is the simulation it was made in.
		assertEquals(sim, text("GET", "/activity/" + activity + "/processid", null).body());
		// the activity is in the simulation's workflow
		for (String path : new String[] { "/simulationcontents", "/executionoptions" }) {
			// The simulation's contents and its execution options both list the activity under
			// objectId.
			r = send("GET", "/simulations/" + sim + path, null);
			assertTrue(r.body(), r.body().contains("\"objectId\":\"" + activity + "\""));
		}
	}

	@Test
	public void prebuildProcessesAreMade() throws Exception {
		// With empty affinities, the answer's processId is a prebuilt process whose Simulation
		// Kind is hypervisor.
		String hypervisor = new JSONObject(send("GET", "/simulations/hypervisor?affinities=", null).body()).getString("processId");
		assertEquals("hypervisor", text("GET", "/busObj/" + hypervisor + "/attribute?attName=Simulation%20Kind", null).body());
		// The process definition refers to the flow item ActivityHypervisorPreBuild.
		assertTrue(text("GET", "/busObj/" + hypervisor + "/attribute?attName=Definition", null).body().contains("fromFlowItemID=\"ActivityHypervisorPreBuild\""));
		String doc = new JSONObject(send("POST", "/simulationdocuments", "{\"title\":\"Bracket\",\"type\":\"Simulation Document - Versioned\"}").body()).getString("id");
		JSONObject tosca = new JSONObject(send("GET", "/simulations/tosca?affinities=&simId=" + doc, null).body());
		// Reading tosca back by the process id gives the document as simId and the same resultId
		// that creation returned.
		JSONObject read = new JSONObject(send("GET", "/simulations/tosca?simId=" + tosca.getString("processId"), null).body());
		assertEquals(doc, read.getString("simId"));
		assertEquals(tosca.getString("resultId"), read.getString("resultId"));
	}

	@Test
	public void fileEditModelNamesTheFile() throws Exception {
		// The JSON body names the file under FILE, and the XML answer carries it as
		// sourceFileName.
		HttpResponse<String> r = send("POST", "/simulations/edit/file", "{\"FILE\":\"a.inp\"}", "Accept", "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		assertTrue(r.body(), r.body().contains("sourceFileName=\"a.inp\""));
	}

	@Test
	public void importContentKeepsItsFilesWhenAnObjectParameterHasNoDocumentId() throws Exception {
		String sim = createSimulation("Import params");
		// The session's CSRF token is sent in the ENO_CSRF_TOKEN header of the import.
		String token = new JSONObject(send("GET", "/token/CSRF", null).body()).getJSONObject("csrf").getString("CSRFToken");
		// The object parameter doc has a value but no document id; the preview must still list the
		// files under CheckIn.
		HttpResponse<String> r = send("POST", "/data/sim/" + sim + "/importContent?preview=true", "<Root><objectParameters><objectParameter name=\"doc\" value=\"x\"/>"
				+ "</objectParameters><ImportData><Files><File FileName=\"a.txt\" FileSize=\"3\"/></Files></ImportData></Root>",
				"ENO_CSRF_TOKEN", token, "Content-Type", "application/xml", "Accept", "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		assertTrue(r.body(), r.body().contains("<CheckIn>"));
	}

	@Test
	public void exportContentSkipsAnObjectParameterWithoutDocumentId() throws Exception {
		String sim = createSimulation("Export params");
		String token = new JSONObject(send("GET", "/token/CSRF", null).body()).getJSONObject("csrf").getString("CSRFToken");
		// Export likewise skips that parameter and still answers with its rule list, which
		// includes Rule1.
		HttpResponse<String> r = send("POST", "/data/sim/" + sim + "/exportContent?preview=true", "<Root><objectParameters><objectParameter name=\"doc\" value=\"x\"/>"
				+ "</objectParameters><ExportRules lastId=\"1\"><Rule name=\"Rule1\" id=\"1\" enabled=\"false\"/></ExportRules></Root>",
				"ENO_CSRF_TOKEN", token, "Content-Type", "application/xml", "Accept", "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		assertTrue(r.body(), r.body().contains("Rule1"));
	}

	@Test
	public void activityOptionsAndStepsFromTheExtensionLibrary() throws Exception {
		String sim = createSimulation("Library wing");
		String activity = SimulationsV2.activity(alice, sim, "Mesh");
		String token = new JSONObject(send("GET", "/token/CSRF", null).body()).getJSONObject("csrf").getString("CSRFToken");
		// The activity definition is a flowItem with one empty implementation and an
		// ExecutionConfig that holds timeout 60 and the affinity Host set to node1.
		String json = "{\"id\":\"" + activity + "\",\"attributes\":{\"definition\":{\"flowItem\":{\"implementations\":[{\"children\":[]}],"
				+ "\"ExecutionConfig\":{\"properties\":{\"timeout\":\"60\",\"affinities\":{\"Host\":\"node1\"}}}}}}}";
		assertEquals(200, send("PUT", "/activity/" + activity, json, "ENO_CSRF_TOKEN", token).statusCode());
		// In the execution options rows, a row with sequence and objectId starts that object's
		// block, and the rows that follow are its options.
		String rows = "[{\"sequence\":\"1\",\"objectId\":\"" + activity + "\",\"title\":\"Activity\"},{\"title\":\"OperatingSystem\",\"title_display\":\"OS\",\"value\":\"Linux\",\"datatype\":\"string\"},"
				+ "{\"title\":\"Custom\",\"title_display\":\"Custom\",\"value\":\"gpu\",\"datatype\":\"string\"}]";
		assertEquals(200, send("PUT", "/simulations/" + sim + "/executionoptions", rows, "ENO_CSRF_TOKEN", token).statusCode());
		HttpResponse<String> step = send("POST", "/activity/" + activity + "/createStep?extensionname=com.lanvebex.sma.adapter.Upload", "", "ENO_CSRF_TOKEN", token);
		assertEquals(step.body(), 200, step.statusCode());
		String definition = text("GET", "/busObj/" + activity + "/attribute?attName=Definition", null).body();
		assertTrue(definition.contains("<Property name=\"Host\"><Value>node1</Value>"));
		assertTrue(definition.contains("<Property name=\"timeout\"><Value>60</Value>"));
		// The option titled Custom is saved as the property Others, with its value gpu.
		assertTrue(definition.contains("<Property name=\"Others\"><Value>gpu</Value>"));
		// The step made from the extension library appears in the activity definition under the id
		// that createStep returned.
		assertTrue(definition.contains("id=\"" + new JSONObject(step.body()).getString("id") + "\""));
		assertTrue(send("GET", "/activity/SMAWflExecutionConfig/getExtensionDescriptor", null).body().contains("affinities"));
		// testpath answers with an empty JSON array here.
		assertEquals("[]", text("GET", "/testpath/a/b", null).body());
	}

	@Test
	public void executionOptionsAndWorkingDirectoryAreSaved() throws Exception {
		String sim = createSimulation("Options wing");
		String activity = SimulationsV2.activity(alice, sim, "Solve");
		String token = new JSONObject(send("GET", "/token/CSRF", null).body()).getJSONObject("csrf").getString("CSRFToken");
		// The rows hold the simulation's block and then the activity's. JobTitle is saved on the
		// simulation as jobTitle, and OperatingSystem is saved on the activity under its display
		// title OS.
		String rows = "[{\"sequence\":\"1\",\"objectId\":\"" + sim + "\",\"title\":\"Simulation\"},{\"title\":\"JobTitle\",\"title_display\":\"Job\",\"value\":\"Night run\",\"datatype\":\"string\"},"
				+ "{\"sequence\":\"2\",\"objectId\":\"" + activity + "\",\"title\":\"Activity\"},{\"title\":\"OperatingSystem\",\"title_display\":\"OS\",\"value\":\"Linux\",\"datatype\":\"string\"}]";
		// Two working directories are sent one after the other, and only the last one, /scratch/b,
		// is kept.
		for (String dir : new String[] { "/scratch/a", "/scratch/b" })
			assertEquals(200, send("PUT", "/simulations/" + sim, dir, "Content-Type", "text/plain", "Accept", "text/plain", "ENO_CSRF_TOKEN", token).statusCode());
		assertEquals(200, send("PUT", "/simulations/" + sim + "/executionoptions", rows, "ENO_CSRF_TOKEN", token).statusCode());
		String definition = text("GET", "/busObj/" + sim + "/attribute?attName=Definition", null).body();
		assertTrue(definition.contains("<Property name=\"jobTitle\"><Value>Night run</Value>"));
		// The directories are stored in the definition as escaped XML text.
		assertTrue(definition.contains("&lt;ExecutionDirectories&gt;&lt;ExecutionDirectory path=\"/scratch/b\"/&gt;&lt;/ExecutionDirectories&gt;"));
		assertTrue(text("GET", "/busObj/" + activity + "/attribute?attName=Definition", null).body().contains("<Property name=\"OS\"><Value>Linux</Value>"));
	}

	@Test
	public void basicAttributeIsChangedAndReadBack() throws Exception {
		String sim = createSimulation("Attribute wing");
		// Title and Description are written as plain text bodies and read back unchanged.
		assertEquals(200, text("PUT", "/busObj/" + sim + "/attribute?attName=Title", "Tail").statusCode());
		assertEquals(200, text("PUT", "/busObj/" + sim + "/attribute?attName=Description", "fin loads").statusCode());
		assertEquals("Tail", text("GET", "/busObj/" + sim + "/attribute?attName=Title", null).body());
		assertEquals("fin loads", text("GET", "/busObj/" + sim + "/attribute?attName=Description", null).body());
	}

	@Test
	public void businessObjectDataOfASimulation() throws Exception {
		HttpResponse<String> r = send("GET", "/busObj/" + createSimulation("Export wing") + "/bo", null, "Accept", "application/xml");
		assertEquals(r.body(), 200, r.statusCode());
		// A new simulation exports an empty warning list.
		assertTrue(r.body(), r.body().contains("<ExportRoot><warningList /></ExportRoot>"));
	}

	@Test
	public void collaborativeSpaceIsTheProjectOfTheCreatorsSecurityContext() throws Exception {
		String sim = createSimulation("Space wing");
		// The SecurityContext header names a role, an organisation and a project. The activity's
		// collaborative space is the project part, Common Space.
		HttpResponse<String> r = send("POST", "/simulations/" + sim + "/createActivity?activityTitle=Mesh", "", "SecurityContext", "ctx::VPLMProjectLeader.Company Name.Common Space");
		assertEquals("Common Space", text("GET", "/busObj/" + new JSONObject(r.body()).getString("id"), null).body());
		// The simulation was made without that header, and its space is empty.
		assertEquals("", text("GET", "/busObj/" + sim, null).body());
	}

	@Test
	public void basicAttributeRulesRefuseBadValues() throws Exception {
		String sim = createSimulation("Rule wing");
		String folder = createFolder(sim, "Data");
		// A title with a colon gives 400, changing Owner to another user gives 400, and setting
		// Simulation Kind on a folder gives 500. Afterwards the title is still the original one.
		assertEquals(400, text("PUT", "/busObj/" + sim + "/attribute?attName=Title", "a:b").statusCode());
		assertEquals(400, text("PUT", "/busObj/" + sim + "/attribute?attName=Owner", "bob").statusCode());
		assertEquals(500, text("PUT", "/busObj/" + folder + "/attribute?attName=Simulation%20Kind", "method").statusCode());
		assertEquals("Rule wing", text("GET", "/busObj/" + sim + "/attribute?attName=Title", null).body());
	}

	@Test
	public void autoNamingReservesConsecutiveIds() throws Exception {
		// range=2 reserves two ids in a row, index0 and index1, and the next call continues with
		// the number after index1.
		JSONObject first = new JSONObject(send("GET", "/busObj/autonaming?type=Simulation%20Job&range=2", null, "Accept", "application/xml").body());
		JSONObject next = new JSONObject(send("GET", "/busObj/autonaming?type=Simulation%20Job&range=1", null, "Accept", "application/xml").body());
		assertEquals(first.getInt("index0") + 1, first.getInt("index1"));
		assertEquals(first.getInt("index1") + 1, next.getInt("index0"));
	}

	@Test
	public void objectIsDeletedOnceThenReportedMissing() throws Exception {
		String sim = createSimulation("Deleted wing");
		// The second delete of the same id answers with text saying that the object does not
		// exist.
		assertEquals("Object Deleted Successfully", text("DELETE", "/busObj/" + sim + "?checkExistence=true", null).body());
		assertEquals("BusinessObject Does not Exist", text("DELETE", "/busObj/" + sim + "?checkExistence=true", null).body());
	}

	@Test
	public void folderRequestsAreValidated() throws Exception {
		String sim = createSimulation("Checked wing");
		HttpResponse<String> r = send("POST", "/simulationfolders/" + sim, "");
		assertEquals(400, r.statusCode());
		// A missing folderTitle is refused with 400 and this message. A document of type
		// Simulation and a sort by name are refused with 400 as well.
		assertEquals("Invalid folder title", r.body());
		assertEquals(400, send("POST", "/simulationdocuments", "{\"title\":\"x\",\"type\":\"Simulation\"}").statusCode());
		assertEquals(400, send("GET", "/simulations?sort=name", null).statusCode());
	}

	/** Makes a template from a simulation through the host's e6w template program; returns its id. */
	private static String createTemplate(String simulationId, String title) throws Exception {
		// The datagroup carries the CREATE action with title and sourceId elements. It is passed
		// to updateTemplate under the key JPO_OBJECT_MAP.
		Datagroup group = new Datagroup();
		group.setUpdateAction(UpdateActions.CREATE);
		group.getDataelements().put("title", title);
		group.getDataelements().put("sourceId", simulationId);
		Map args = new HashMap();
		args.put("JPO_OBJECT_MAP", group);
		Context context = new Context("");
		context.setUser("alice");
		context.connect();
		context.start(true);
		// The template program returns a datagroup whose object id is the new template.
		String id = JPO.invoke(context, SimulationTemplateService.class.getName(), null, "updateTemplate", JPO.packArgs(args), Datagroup.class).getObjectId();
		context.commit();
		return id;
	}

	@Test
	public void templatesAreListed() throws Exception {
		String template = createTemplate(createSimulation("Template wing"), "Wing method");
		HttpResponse<String> r = send("GET", "/templates", null);
		assertEquals(r.body(), 200, r.statusCode());
		JSONObject found = null;
		for (Object o : new JSONArray(r.body())) if (template.equals(((JSONObject) o).getString("oid"))) found = (JSONObject) o;
		assertEquals(r.body(), "Wing method", found.getString("title"));
		// A new template is its own latest revision.
		assertTrue(found.getBoolean("isLatestRev"));
	}

	@Test
	public void templatesAreImportedFromAFolderAndInstantiated() throws Exception {
		Path folder = Files.createTempDirectory("templates");
		// The JSON is written with single quotes, and each one is then turned into a double quote.
		// The escaped \' inside the definitions therefore become \" in the file.
		Files.writeString(folder.resolve("tail.json"), ("{'objects':[{'type':'Simulation Template','name':'Tail method','revision':'','policy':'Simulation Template',"
				+ "'attributes':{'Title':'Tail method'},'connections':[{'relationship':'Simulation Template Content','to':['Simulation','Tail content','']}]},"
				+ "{'type':'Simulation','name':'Tail content','revision':'','policy':'Simulation Template Content','attributes':{'Title':'Tail',"
				+ "'Definition':'<FlowItem firstChildID=\\'Activity1\\' id=\\'Process1\\'><SequenceFlows><SequenceFlow fromFlowItemID=\\'Activity1\\'/></SequenceFlows></FlowItem>'},"
				+ "'connections':[{'relationship':'Simulation Activity','to':['Simulation Activity','Tail mesh',''],'attributes':{'Sequence':'1'}}]},"
				+ "{'type':'Simulation Activity','name':'Tail mesh','revision':'','policy':'Simulation Template Content',"
				+ "'attributes':{'Title':'Mesh','Definition':'<FlowItem id=\\'Activity1\\'/>'}}]}").replace('\'', '"'));
		// The import folder's path goes in the importFile header, and the answer is requested as
		// application/ds-json.
		assertEquals(200, send("POST", "/templates/import", "", "Accept", "application/ds-json", "importFile", folder.toString()).statusCode());
		String template = null;
		for (Object o : new JSONArray(send("GET", "/templates", null).body())) if ("Tail method".equals(((JSONObject) o).getString("title"))) template = ((JSONObject) o).getString("oid");
		String options = send("GET", "/templates/" + template + "/options", null).body();
		// The options from the GET are posted back unchanged to instantiate. The first result's
		// Instantiated Process is the new simulation.
		String process = new JSONArray(send("POST", "/templates/" + template + "/instantiate", options).body()).getJSONObject(0).getString("Instantiated Process");
		// A URL-encoded v2 select that reads the titles of the activities linked from the process.
		String acts = "?select=acts:from%5BSimulation%20Activity%5D.to.attribute%5BTitle%5D";
		assertEquals("Mesh", new JSONObject(alice.send("GET", "/resources/slmv2/simulations/" + process + acts, null).body()).getJSONArray("data").getJSONObject(0).getJSONObject("dataelements").getString("acts"));
	}

	@Test
	public void templateIsInstantiatedIntoANewSimulation() throws Exception {
		String simulation = createSimulation("Source wing");
		String template = createTemplate(simulation, "Source method");
		HttpResponse<String> options = send("GET", "/templates/" + template + "/options", null);
		assertEquals(options.body(), 200, options.statusCode());
		HttpResponse<String> r = send("POST", "/templates/" + template + "/instantiate", options.body());
		String process = new JSONArray(r.body()).getJSONObject(0).getString("Instantiated Process");
		// The result is a new object, neither the source nor the template, but it keeps the
		// source's title.
		assertFalse(process.equals(simulation) || process.equals(template));
		assertEquals("Source wing", text("GET", "/busObj/" + process + "/attribute?attName=Title", null).body());
	}

	@Test
	public void templateOfASimulationWithActivitiesIsInstantiatedWithThem() throws Exception {
		String simulation = createSimulation("Staged wing");
		SimulationsV2.activity(alice, simulation, "Mesh");
		SimulationsV2.activity(alice, simulation, "Solve");
		String template = createTemplate(simulation, "Staged method");
		String options = send("GET", "/templates/" + template + "/options", null).body();
		HttpResponse<String> r = send("POST", "/templates/" + template + "/instantiate", options);
		assertEquals(r.body(), 200, r.statusCode());
		String process = new JSONArray(r.body()).getJSONObject(0).getString("Instantiated Process");
		String titles = "select=acts:from%5BSimulation%20Activity%5D.to.attribute%5BTitle%5D,ids:from%5BSimulation%20Activity%5D.to.id";
		JSONObject source = new JSONObject(alice.send("GET", "/resources/slmv2/simulations/" + simulation + "?" + titles, null).body()).getJSONArray("data").getJSONObject(0).getJSONObject("dataelements");
		JSONObject copy = new JSONObject(alice.send("GET", "/resources/slmv2/simulations/" + process + "?" + titles, null).body()).getJSONArray("data").getJSONObject(0).getJSONObject("dataelements");
		// Activity titles are copied, and the copy's id list does not contain the source's, so the
		// activities are new objects.
		assertEquals(source.get("acts").toString(), copy.get("acts").toString());
		assertFalse(copy.get("ids").toString().contains(source.get("ids").toString()));
	}

	@Test
	public void failedInstantiationUnderAProcessConnectsNothing() throws Exception {
		String simulation = createSimulation("Failing parent");
		String template = createTemplate(createSimulation("Failing wing"), "Failing method");
		// The member entry names the user "nobody" for the parent, and with it instantiation under
		// the parent answers 500.
		String members = "[{\"sourceOID\":\"" + simulation + "\",\"userName\":\"nobody\",\"targetOID\":\"" + simulation + "\"}]";
		HttpResponse<String> r = send("POST", "/templates/" + template + "/instantiate?pid=" + simulation, members);
		assertEquals(r.body(), 500, r.statusCode());
		// After the failure the parent has no Simulation Activity connection, and the select
		// answers "FALSE".
		assertEquals("FALSE", Store.select(null, simulation, "from[Simulation Activity]").get(0));
	}

	@Test
	public void templatePlayIsInstantiatedUnderAParent() throws Exception {
		String template = createTemplate(createSimulation("Play wing"), "Play method");
		// play makes an object from the template. Instantiating it under a parent answers with
		// that same physicalid.
		String play = new JSONObject(send("POST", "/templates/" + template + "/play", "").body()).getString("id");
		HttpResponse<String> r = send("POST", "/templates/" + play + "/play/instantiate?parentOID=" + createSimulation("Play parent"), "");
		assertEquals(r.body(), play, new JSONObject(r.body()).getString("physicalid"));
		// The play stays linked to its template.
		assertEquals(template, Store.select(null, play, "from[Simulation Template].to.id").get(0));
	}

	@Test
	public void unnamedUserAndCloudLicenceAreRefused() throws Exception {
		// A client with an empty user name gets 401.
		assertEquals(401, new RestClient(base, "").send("GET", API + "/simulations", null).statusCode());
		// While PodDefinitionName is set, these requests get 403. The property is cleared in
		// finally so that later tests run without it.
		System.setProperty("PodDefinitionName", "pod");
		try {
			assertEquals(403, send("GET", "/simulations", null).statusCode());
			assertEquals(403, send("GET", "/templates", null).statusCode());
			assertEquals(403, send("DELETE", "/simulationfolders", "[]").statusCode());
		} finally {
			System.clearProperty("PodDefinitionName");
		}
	}
}
