/*
 * Drives WeChatBotUtils against a local WeComWebhookStub. The class setup starts the stub with key
 * k3y and sets the wechat.webhook.host property to the stub's URL. The stub records each JSON body
 * in messages, and the bytes and name of each uploaded file in media and fileNames. Each test
 * sends one kind of message and uses sent to check the reply and read back what the stub recorded.
 * The stub is shared by every test, so checks read the newest message or compare counts rather
 * than absolute sizes.
 */
package com.evvelio.base.net.wechat;

import static org.junit.Assert.*;

import com.evvelio.base.Def;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WeChatBotUtilsTest {
	/**
	 * Shared by all tests. Its messages list grows across tests and is never cleared here.
	 */
	private static WeComWebhookStub hook;

	@BeforeClass
	public static void start() throws Exception {
		hook = new WeComWebhookStub("k3y");
		// Set once, before any WeChatBotUtils is built in this class.
		System.setProperty("wechat.webhook.host", hook.url());
	}

	@AfterClass
	public static void stop() {
		hook.stop();
	}

	/**
	 * Checks that the reply has errcode 0 and takes the newest body the stub recorded. It checks
	 * that body's msgtype and returns the payload stored under the same key; for example, "text"
	 * gives the object holding content and mentioned_list.
	 */
	private static JSONObject sent(String rsp, String type) {
		assertEquals(0, new JSONObject(rsp).getInt("errcode"));
		JSONObject last = hook.messages.get(hook.messages.size() - 1);
		assertEquals(type, last.getString("msgtype"));
		return last.getJSONObject(type);
	}

	private static File file(String name, byte[] data) throws Exception {
		// Each call gets a fresh temporary directory, so the file keeps exactly the given name
		// even when tests reuse one.
		File f = new File(Files.createTempDirectory("wecom").toFile(), name);
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	public void sendText() {
		JSONObject text = sent(new WeChatBotUtils("k3y").sendText("build done", new String[]{"@all"}), "text");
		assertEquals("build done", text.getString("content"));
		assertEquals("@all", text.getJSONArray("mentioned_list").getString(0));
	}

	@Test
	public void sendMarkdownHelpDeskTicket() {
		Map<String, String> ticket = new LinkedHashMap<>();
		ticket.put("Feedback Type:", "Bug");
		ticket.put("Steps to Duplicate the Issue:", "open a DTS");
		Map<String, String> colors = Map.of("Feedback Type:", Markdown.FONT_COLOR_INFO, "Steps to Duplicate the Issue:", Markdown.FONT_COLOR_WARNING);
		String md = Markdown.genHelpDeskString(ticket, colors);
		String lf = Def.OS_LINEFEED;
		assertEquals(">Feedback Type: <font color=\"info\">Bug</font>" + lf
				+ ">Steps to Duplicate the Issue:" + lf + " <font color=\"warning\">open a DTS</font>" + lf, md);
		String content = Markdown.genTitle(2, "Help desk") + lf + md;
		assertEquals(content, sent(new WeChatBotUtils("k3y").sendMarkdown(content), "markdown").getString("content"));
	}

	@Test
	public void sendNews() {
		JSONObject article = sent(new WeChatBotUtils("k3y").sendNews("Release", "notes", "http://127.0.0.1/r"), "news")
				.getJSONArray("articles").getJSONObject(0);
		assertEquals("Release", article.getString("title"));
		assertEquals("notes", article.getString("description"));
		assertEquals("http://127.0.0.1/r", article.getString("url"));
	}

	@Test
	public void sendImageMsg() throws Exception {
		byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
		JSONObject image = sent(new WeChatBotUtils("k3y").sendImageMsg(file("a.png", png).getPath()), "image");
		assertArrayEquals(png, Base64.getDecoder().decode(image.getString("base64"))); // md5 checked by the webhook
	}

	@Test
	public void sendFile() throws Exception {
		byte[] data = "log line 1\nlog line 2\n".getBytes();
		// The reply carries the media_id of the upload. The stub's media and fileNames maps, keyed
		// by that id, hold the uploaded bytes and the original file name.
		String mediaId = sent(new WeChatBotUtils("k3y").sendFile(file("report.txt", data).getPath()), "file").getString("media_id");
		assertArrayEquals(data, hook.media.get(mediaId));
		assertEquals("report.txt", hook.fileNames.get(mediaId));
	}

	@Test
	public void refusedKey() throws Exception {
		// Counted first, so the check holds whatever earlier tests left in the shared stub.
		int before = hook.messages.size();
		WeChatBotUtils bad = new WeChatBotUtils("wrong");
		// With a wrong key, sendText gets a reply with errcode 93000 and sendFile returns null.
		// Neither call adds a message or an uploaded file to the stub.
		assertEquals(93000, new JSONObject(bad.sendText("x")).getInt("errcode"));
		assertNull(bad.sendFile(file("r.txt", "x".getBytes()).getPath()));
		assertEquals(before, hook.messages.size());
		assertFalse(hook.fileNames.containsValue("r.txt"));
	}
}
