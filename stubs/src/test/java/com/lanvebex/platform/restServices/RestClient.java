package com.lanvebex.platform.restServices;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse;
import java.net.http.HttpResponse.BodyHandlers;

/** Test support: serves applications through the launcher and sends requests as a named user, keeping the session. */
public class RestClient {
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager()).build();
	private final String base;
	private final String user;

	public RestClient(String base, String user) {
		this.base = base;
		this.user = user;
	}

	/** Serves the applications on a free port and returns the base URL. */
	public static String serve(String... applications) throws Exception {
		return "http://127.0.0.1:" + Launcher.start(0, applications);
	}

	/** Sends a request; headers are name, value pairs (they replace the default Accept and Content-Type). */
	public HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).header("X-User", user)
				.header("Accept", "application/json")
				.method(method, body == null ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
		boolean typed = false;
		for (int i = 0; i + 1 < headers.length; i += 2) {
			request.setHeader(headers[i], headers[i + 1]);
			typed |= headers[i].equalsIgnoreCase("Content-Type");
		}
		if (body != null && !typed) request.header("Content-Type", "application/json");
		return http.send(request.build(), BodyHandlers.ofString());
	}
}
