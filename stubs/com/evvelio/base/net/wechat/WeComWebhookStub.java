/*
 * Runs a loopback HTTP server that imitates the WeCom group-bot webhook: every request must carry
 * key=K as its first query parameter, send checks the message shape and records what it accepts,
 * and upload_media stores one multipart file under a new media_id that later file messages must
 * name.
 */
package com.evvelio.base.net.wechat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the WeCom (WeChat Work) group-bot webhook, https://qyapi.weixin.qq.com/cgi-bin/webhook/..., that
 * net.wechat.WeChatBotUtils calls (pointed here by -Dwechat.webhook.host=http://127.0.0.1:port).
 * An HTTP server on 127.0.0.1 taking POST send?key=K and upload_media?key=K&type=file: it checks the key and the
 * message shape (text/markdown content, news articles, image base64 against md5, file media_id it gave out),
 * keeps the messages and files it took, and answers in the webhook's JSON (errcode, errmsg, media_id).
 */
public class WeComWebhookStub {
	public final String key;
	public final List<JSONObject> messages = new ArrayList<>();
	public final Map<String, byte[]> media = new HashMap<>();    // media_id -> file content
	public final Map<String, String> fileNames = new HashMap<>(); // media_id -> file name
	private final HttpServer server;

	public WeComWebhookStub(String key) throws IOException {
		this.key = key;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/cgi-bin/webhook/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static JSONObject answer(int code, String msg) {
		return new JSONObject().put("errcode", code).put("errmsg", msg);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getQuery();
		JSONObject rsp;
		if (query == null || !query.split("&")[0].equals("key=" + key)) {
			rsp = answer(93000, "invalid webhook url");
		} else if (path.endsWith("/upload_media") && query.endsWith("&type=file")) {
			rsp = upload(ex.getRequestHeaders().getFirst("Content-Type"), new String(body, StandardCharsets.ISO_8859_1));
		} else if (path.endsWith("/send")) {
			rsp = send(new JSONObject(new String(body, StandardCharsets.UTF_8)));
		} else {
			rsp = answer(404, "not found");
		}
		byte[] out = rsp.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	// multipart/form-data with one file part
	private JSONObject upload(String contentType, String text) {
		String boundary = "--" + contentType.replaceAll(".*boundary=", "");
		int head = text.indexOf(boundary + "\r\n"), data = text.indexOf("\r\n\r\n", head), end = text.indexOf("\r\n" + boundary + "--", data);
		Matcher name = Pattern.compile("filename=\"([^\"]+)\"").matcher(head < 0 || data < 0 ? "" : text.substring(head, data));
		if (end < 0 || !name.find()) return answer(40058, "invalid multipart body");
		if (end == data + 4) return answer(40006, "invalid file size");
		// Ids here are plain sequential media-1, media-2 and so on, unlike the opaque ids the real
		// service issues.
		String id = "media-" + (media.size() + 1);
		media.put(id, text.substring(data + 4, end).getBytes(StandardCharsets.ISO_8859_1));
		fileNames.put(id, name.group(1));
		return answer(0, "ok").put("type", "file").put("media_id", id).put("created_at", "" + System.currentTimeMillis() / 1000);
	}

	private JSONObject send(JSONObject msg) {
		String type = msg.optString("msgtype");
		JSONObject c = msg.optJSONObject(type);
		boolean ok = c != null;
		if (ok && (type.equals("text") || type.equals("markdown"))) {
			ok = !c.optString("content").isEmpty();
		} else if (ok && type.equals("news")) {
			JSONArray articles = c.optJSONArray("articles");
			ok = articles != null && articles.length() > 0;
			for (int i = 0; ok && i < articles.length(); i++)
				ok = articles.getJSONObject(i).has("title") && articles.getJSONObject(i).has("url");
		} else if (ok && type.equals("image")) {
			ok = md5(Base64.getDecoder().decode(c.optString("base64"))).equals(c.optString("md5"));
		} else if (ok && type.equals("file")) {
			ok = media.containsKey(c.optString("media_id"));
		} else if (ok) {
			// Types other than these five, such as template_card, are rejected here, though the
			// real webhook accepts them.
			return answer(40008, "invalid message type");
		}
		if (!ok) return answer(40058, "invalid " + type + " message");
		messages.add(msg);
		return answer(0, "ok");
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
