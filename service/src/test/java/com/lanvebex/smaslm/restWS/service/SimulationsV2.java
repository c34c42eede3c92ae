package com.lanvebex.smaslm.restWS.service;

import com.lanvebex.platform.restServices.RestClient;

import org.json.JSONObject;

/** Test support: simulations made through the v2 application served beside the one under test. */
final class SimulationsV2 {
	private SimulationsV2() {
	}

	/** Creates a simulation with the title and description "d" as the client's user; returns its id. */
	static String create(RestClient client, String title) throws Exception {
		// The POST is refused without a CSRF token, and the server returns one with any read, so
		// the collection is read first.
		String token = new JSONObject(client.send("GET", "/resources/slmv2/simulations", null).body()).getJSONObject("csrf").getString("value");
		String body = "{\"csrf\":{\"name\":\"ENO_CSRF_TOKEN\",\"value\":\"" + token + "\"},\"data\":[{\"dataelements\":{\"title\":\"" + title + "\",\"description\":\"d\"}}]}";
		return new JSONObject(client.send("POST", "/resources/slmv2/simulations", body).body()).getJSONArray("data").getJSONObject(0).getString("id");
	}

	/** Creates an activity with the title in the simulation as the client's user; returns its id. */
	static String activity(RestClient client, String simulation, String title) throws Exception {
		// An activity is posted as related data of its simulation, and the post has to carry the
		// simulation's current cestamp and a fresh token.
		JSONObject read = new JSONObject(client.send("GET", "/resources/slmv2/simulations/" + simulation + "?select=cestamp", null).body());
		String body = "{\"csrf\":{\"name\":\"ENO_CSRF_TOKEN\",\"value\":\"" + read.getJSONObject("csrf").getString("value") + "\"},\"data\":[{\"cestamp\":\""
				+ read.getJSONArray("data").getJSONObject(0).getString("cestamp") + "\",\"relateddata\":{\"activities\":[{\"dataelements\":{\"title\":\"" + title + "\"}}]}}]}";
		// The new activity's id is under the simulation's related activities, not at the top of
		// the data array.
		return new JSONObject(client.send("POST", "/resources/slmv2/simulations/" + simulation + "/activities", body).body()).getJSONArray("data").getJSONObject(0)
				.getJSONObject("relateddata").getJSONArray("activities").getJSONObject(0).getString("id");
	}
}
