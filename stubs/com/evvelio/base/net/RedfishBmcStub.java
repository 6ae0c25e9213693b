/*
 * Serves a fake Redfish BMC on a free loopback port from the res map the constructor fills, which
 * tests may read or change, like passwords, requests and resets. Each request is logged first,
 * then its Basic credentials are matched to an account uri: no match gives 401, and an account
 * flagged PasswordChangeRequired gets 403 except on a PATCH of its own uri. Otherwise a GET
 * returns the stored object, a Password PATCH or a ForceRestart/GracefulRestart reset answers
 * doneCode, and anything else gets 404 for unknown uris, else 400.
 */
package com.evvelio.base.net;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for a Redfish BMC (OpenBMC-like, with the Evvelio OEM extension) that net.RedFish talks to.
 * An HTTP server on 127.0.0.1 holding: Systems/system with LogServices/EventLog and SEL Entries paged by
 * Members@odata.nextLink, Managers/BMC with Oem.EvvelioManager.BMCFirmwareBuildTime and Manager.Reset,
 * AccountService Accounts 2..n. It checks Basic auth against its accounts, refuses every other resource
 * while an account must change its password, applies PATCH of Password and keeps the resets it was sent.
 */
public class RedfishBmcStub {
	public static final String SEL = "/redfish/v1/Systems/system/LogServices/EventLog/Entries";
	public final Map<String, JSONObject> res = new HashMap<>();
	public final Map<String, String> passwords = new HashMap<>(); // account uri -> password
	public final List<String> requests = new ArrayList<>();       // "METHOD uri body"
	public final List<String> resets = new ArrayList<>();
	public int doneCode = 200; // answer to an applied PATCH or reset; some BMCs send 204 No Content
	private final HttpServer server;

	/** users: user name, password, ... as Accounts/2, /3...; selCount SEL entries served pageSize a page */
	public RedfishBmcStub(int selCount, int pageSize, String... users) throws IOException {
		put("/redfish/v1/Systems", new JSONObject().put("Members", new JSONArray().put(ref("/redfish/v1/Systems/system"))));
		put("/redfish/v1/Systems/system", new JSONObject().put("Id", "system").put("LogServices", ref("/redfish/v1/Systems/system/LogServices")));
		put("/redfish/v1/Systems/system/LogServices", new JSONObject().put("Members", new JSONArray().put(ref("/redfish/v1/Systems/system/LogServices/EventLog"))));
		put("/redfish/v1/Systems/system/LogServices/EventLog", new JSONObject().put("Id", "EventLog").put("Entries", ref(SEL)));
		for (int skip = 0; skip < selCount || skip == 0; skip += pageSize) {
			JSONArray members = new JSONArray();
			for (int i = skip + 1; i <= Math.min(skip + pageSize, selCount); i++)
				members.put(new JSONObject().put("@odata.id", SEL + "/" + i).put("Id", "" + i).put("Message", "SEL event " + i));
			JSONObject page = new JSONObject().put("Members", members).put("Members@odata.count", selCount);
			if (skip + pageSize < selCount) page.put("Members@odata.nextLink", SEL + "?$skip=" + (skip + pageSize));
			put(skip == 0 ? SEL : SEL + "?$skip=" + skip, page);
		}
		put("/redfish/v1/Managers/BMC", new JSONObject().put("Id", "BMC")
				.put("Oem", new JSONObject().put("EvvelioManager", new JSONObject().put("BMCFirmwareBuildTime", "2024-03-15 09:30:00")))
				.put("Actions", new JSONObject().put("#Manager.Reset", new JSONObject().put("target", "/redfish/v1/Managers/BMC/Actions/Manager.Reset"))));
		for (int i = 0; i + 1 < users.length; i += 2) {
			String uri = "/redfish/v1/AccountService/Accounts/" + (i / 2 + 2);
			put(uri, new JSONObject().put("UserName", users[i]).put("PasswordChangeRequired", false));
			passwords.put(uri, users[i + 1]);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void put(String uri, JSONObject o) {
		res.put(uri, o.put("@odata.id", uri));
	}

	private static JSONObject ref(String uri) {
		return new JSONObject().put("@odata.id", uri);
	}

	private static JSONObject error(String message) {
		return new JSONObject().put("error", new JSONObject().put("message", message)
				.put("@Message.ExtendedInfo", new JSONArray().put(new JSONObject().put("Message", message))));
	}

	private String account(String auth) {
		for (Map.Entry<String, String> e : passwords.entrySet()) {
			String basic = res.get(e.getKey()).getString("UserName") + ":" + e.getValue();
			if (("Basic " + Base64.getEncoder().encodeToString(basic.getBytes(StandardCharsets.UTF_8))).equals(auth)) return e.getKey();
		}
		return null;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod(), uri = ex.getRequestURI().toString();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject req = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
		requests.add(method + " " + uri + " " + body);
		String acc = account(ex.getRequestHeaders().getFirst("Authorization"));
		JSONObject target = res.get(uri);
		if (acc == null) {
			reply(ex, 401, error("While accessing the resource at " + uri + ", the service received an authorization error failed."));
		} else if (res.get(acc).getBoolean("PasswordChangeRequired") && !(uri.equals(acc) && method.equals("PATCH"))) {
			reply(ex, 403, error("The password provided for this account must be changed before access is granted.  PATCH the 'Password' "
					+ "property for this account located at the target URI '" + acc + "' to complete this process."));
		} else if (method.equals("GET") && target != null) {
			reply(ex, 200, target);
		} else if (method.equals("PATCH") && passwords.containsKey(uri) && req.has("Password")) {
			passwords.put(uri, req.getString("Password"));
			reply(ex, doneCode, target.put("PasswordChangeRequired", false));
		} else if (method.equals("POST") && uri.endsWith("/Manager.Reset") && req.optString("ResetType").matches("ForceRestart|GracefulRestart")) {
			resets.add(req.getString("ResetType"));
			reply(ex, doneCode, new JSONObject());
		} else {
			reply(ex, target == null ? 404 : 400, error("The request to " + method + " " + uri + " is not supported."));
		}
	}

	private static void reply(HttpExchange ex, int code, JSONObject json) throws IOException {
		byte[] out = code == 204 ? new byte[0] : json.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}
}
