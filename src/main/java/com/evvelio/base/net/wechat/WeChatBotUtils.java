/*
 * Sends text, markdown, news, image and file messages to a bot webhook identified by the key given
 * at construction. Each send method builds a JSON body and posts it through callWechatbot, which
 * returns the response body as text, or null when any exception occurs. Sending a file takes two
 * steps: callUploadFile posts the file as multipart form data to obtain a media_id, and then a
 * file message referencing that id is posted. Image messages instead carry the file inline as
 * base64, together with its MD5 hex digest. Errors are reported through Ui.showException rather
 * than thrown.
 */
package com.evvelio.base.net.wechat;

import com.evvelio.base.Def;
import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.UtilFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Formatter;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeChatBotUtils {

	/**
	 * The host can be overridden with the wechat.webhook.host system property. It is read once,
	 * when the class is initialized, so it must be set before this class is first used.
	 */
	private static final String URL_HOST = System.getProperty("wechat.webhook.host", "https://qyapi.weixin.qq.com");
	private static final String URL_WEBHOOK_FORMAT = URL_HOST + "/cgi-bin/webhook/send?key=%s";
	private static final String URL_UPLOAD_FORMAT  = URL_HOST + "/cgi-bin/webhook/upload_media?key=%s&type=file";
	/**
	 * Multipart separators always use CRLF, whatever the platform. This differs from the OS line
	 * feed used when joining response lines.
	 */
	private static final String LINE_FEED = "\r\n";

	private String key;

	public WeChatBotUtils(String key) {
		this.key = key;
	}

	/**
	 * Returns null if the upload fails or its response lacks errmsg "ok" and a media_id. Otherwise
	 * it returns the response from posting the file message.
	 */
	public String sendFile(String path) {
		String result = callUploadFile(new File(path));
		if (result == null) {
			return null;
		} else {
			Tracer.D("[Send File]: callUploadFile result: " + result);
		}

		String media_id = null;
		String errmsg = null;
		try {
			JSONObject json = new JSONObject(result);
			errmsg = json.getString("errmsg");
			// Any errmsg other than "ok" leaves media_id null, so the method stops below and logs
			// the errmsg.
			if (errmsg.equals("ok")) {
				media_id = json.getString("media_id");
			}
		} catch (Exception e) {
			Ui.showException(e);
		}

		if (media_id == null) {
			Tracer.D("[Send File Failed]: Get media_id error: " + errmsg);
			return null;
		} else {
			Tracer.D("[Send File]: Get media_id: " + media_id);
		}

		String rsp = null;
		try {
			JSONObject reqBody = new JSONObject();
			reqBody.put("msgtype", "file");
			reqBody.put("file", (new JSONObject()).put("media_id", media_id));

			rsp = callWechatbot(reqBody.toString());

		} catch (Exception e) {
			Ui.showException(e);
		}

		return rsp;
	}

	private String callUploadFile(File file) {
		String result = null;
		try {
			// A random UUID is used as the boundary so that it is unlikely to occur inside the
			// file bytes.
			String boundary = UUID.randomUUID().toString();

			String urlString = String.format(URL_UPLOAD_FORMAT, key);

			URL url = new URL(urlString);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setUseCaches(false);
			httpConnection.setDoOutput(true); // indicates POST method
			httpConnection.setDoInput(true);
			httpConnection.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);
			httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
			OutputStream outputStream = httpConnection.getOutputStream();
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(outputStream, "UTF-8"), true);

			// Add file
			String fileName = file.getName();
			Tracer.D("[Call Upload File] Sending file : " + file);

			// Writes a single part: the boundary line, the headers, a blank line and then the raw
			// bytes. The form field name is the file name itself.
			writer.append("--" + boundary).append(LINE_FEED);
			writer.append("Content-Disposition: form-data; name=\"" + fileName + "\"; filename=\"" + fileName + "\"").append(LINE_FEED);
			writer.append("Content-Type: "	+ URLConnection.guessContentTypeFromName(fileName)).append(LINE_FEED);
			writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
			writer.append(LINE_FEED);
			// The writer is flushed before bytes go straight to outputStream, so the part headers
			// reach the wire ahead of the file content.
			writer.flush();

			FileInputStream fis = new FileInputStream(file);
			// The buffer size comes from the available() estimate, with a minimum of 1. With a
			// zero-length buffer, read returns 0 instead of -1, so an empty file would never end
			// the loop.
			byte[] buffer = new byte[Math.max(fis.available(), 1)];//get file size
			int bytesRead = -1;
			while ((bytesRead = fis.read(buffer)) != -1) {
				outputStream.write(buffer, 0, bytesRead);
			}
			outputStream.flush();
			fis.close();
			writer.append(LINE_FEED);
			writer.flush();

			// End multiPart
			writer.append("--" + boundary + "--").append(LINE_FEED);
			// The final boundary ends in --, which marks the end of the body. Closing the writer
			// and the stream completes the request before getResponseCode is called.
			writer.close();
			outputStream.close();

			int responseCode = httpConnection.getResponseCode();

			// The key is masked as *** in the logged URL.
			Tracer.D("[Call Upload File] Sending request to URL : " + String.format(URL_UPLOAD_FORMAT, "***"));
			Tracer.D("[Call Upload File] Response Code : " + responseCode);

			StringBuffer sb = new StringBuffer();
			// Response lines are rejoined with the OS line feed, so the returned text can differ
			// from the raw body in its line endings.
			for (String inputLine : UtilFile.fileReadToList(httpConnection.getInputStream())) {
				sb.append(inputLine + Def.OS_LINEFEED);
			}

			result = sb.toString();
		} catch (Exception e) {
			Ui.showException(e);
		}

		return result;
	}

	private String callWechatbot(String payload) {
		String result = null;
		try {
			String urlString = String.format(URL_WEBHOOK_FORMAT, key);

			URL url = new URL(urlString);
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("Content-Type","application/json");
			httpConnection.setRequestProperty("Accept", "application/json");
			httpConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
			httpConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
			httpConnection.setRequestMethod("POST");
			httpConnection.setDoOutput(true);

			// The payload is written as UTF-8, and the writer is closed before the response code
			// is requested.
			OutputStreamWriter wr = new OutputStreamWriter(httpConnection.getOutputStream(),"UTF-8");
			wr.write(payload);
			wr.flush();
			wr.close();

			int responseCode = httpConnection.getResponseCode();

			Tracer.D("[Call Wechatbot] Sending request to URL : " + String.format(URL_WEBHOOK_FORMAT, "***"));
			Tracer.D("[Call Wechatbot] Response Code : " + responseCode);

			StringBuffer sb = new StringBuffer();
			for (String inputLine : UtilFile.fileReadToList(httpConnection.getInputStream())) {
				sb.append(inputLine + Def.OS_LINEFEED);
			}

			result = sb.toString();
		} catch (Exception e) {
			Ui.showException(e);
		}

		return result;
	}

	public String sendText(String content) {
		return sendText(content, null, null);
	}

	public String sendText(String content, String[] mentioned_list) {
		return sendText(content, mentioned_list, null);
	}

	/**
	 * Either list may be null, and a null list's key is left out of the text object. Each non-null
	 * array becomes a JSON array of strings.
	 */
	public String sendText(String content, String[] mentioned_list, String[] mentioned_mobile_list) {
		String rsp = null;
		try {
			JSONObject text = new JSONObject();
			text.put("content", content);
			if (mentioned_list != null) {
				text.put("mentioned_list", new JSONArray(Arrays.asList(mentioned_list)));
			}

			if (mentioned_mobile_list != null) {
				text.put("mentioned_mobile_list", new JSONArray(Arrays.asList(mentioned_mobile_list)));
			}

			JSONObject reqBody = new JSONObject();
			reqBody.put("msgtype", "text");
			reqBody.put("text", text);

			rsp = callWechatbot(reqBody.toString());

		} catch (Exception e) {
			Ui.showException(e);
		}

		return rsp;
	}

	public String sendMarkdown(String content) {
		String rsp = null;
		try {
			JSONObject reqBody = new JSONObject();
			reqBody.put("msgtype", "markdown");
			reqBody.put("markdown", (new JSONObject()).put("content", content));

			rsp = callWechatbot(reqBody.toString());

		} catch (Exception e) {
			Ui.showException(e);
		}

		return rsp;
	}

	public String sendNews(String title, String url) {
		return sendNews(title, null, url, null);
	}

	public String sendNews(String title, String description, String url) {
		return sendNews(title, description, url, null);
	}

	/**
	 * description and picurl are added only when they are non-null. The body always carries
	 * exactly one article inside the articles array.
	 */
	public String sendNews(String title, String description, String url, String picurl) {
		String rsp = null;
		try {
			JSONObject article = new JSONObject();
			article.put("title", title);
			article.put("url", url);

			if (description != null) {
				article.put("description", description);
			}

			if (picurl != null) {
				article.put("picurl", picurl);
			}

			JSONArray array = new JSONArray();
			array.put(article);

			JSONObject articles = new JSONObject();
			articles.put("articles", array);

			JSONObject reqBody = new JSONObject();
			reqBody.put("msgtype", "news");
			reqBody.put("news", articles);

			rsp = callWechatbot(reqBody.toString());

		} catch (Exception e) {
			Ui.showException(e);
		}

		return rsp;
	}

	/**
	 * The file is read twice, once for the base64 body and once for the digest. Both values go
	 * into the image object of the message.
	 */
	public String sendImageMsg(String path) {
		String rsp = null;
		try {
			// Calculate MD5 and convert the file to base64
			File file = new File(path);
			String base64 = getFileBase64(file);
			String md5 = getMD5Hash(file);

			JSONObject image = new JSONObject();
			image.put("base64", base64);
			image.put("md5", md5);

			JSONObject reqBody = new JSONObject();
			reqBody.put("msgtype", "image");
			reqBody.put("image", image);

			rsp = callWechatbot(reqBody.toString());
		} catch (Exception e) {
			Ui.showException(e);
		}

		return rsp;
	}

	/**
	 * Encodes the bytes read into a buffer sized by available(). Returns null if an exception is
	 * caught and reported.
	 */
	private String getFileBase64(File file) throws IOException {
		String result = null;
		FileInputStream fis = null;
		byte[] buff = null;
		try {
			fis  = new FileInputStream(file);
            buff = new byte[fis.available()];
            fis.read(buff);
            result = Base64.getEncoder().encodeToString(buff);
		} catch (Exception e) {
			Ui.showException(e);
		} finally {
			buff = null;
			if (fis != null) {
				fis.close();
			}
		}

		return result;
	}

	private String getMD5Hash(File file) throws IOException {
		String result = null;
		FileInputStream fis = null;
		DigestInputStream dis = null;
		byte[] buff = null;
		try {
        	MessageDigest md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            buff = new byte[Math.max(fis.available(), 1)];
            // Every read through the DigestInputStream also feeds the bytes into md. That is why
            // the loop body is empty, and the digest is complete once read returns -1.
            dis = new DigestInputStream(fis, md);

            while (dis.read(buff) != -1) {
                // empty loop
            }

            byte[] md5Digests = md.digest();
            result = byteArray2Hex(md5Digests);
        } catch (Exception e) {
			Ui.showException(e);
		} finally {
			buff = null;
			if (fis != null) {
				fis.close();
			}
			if (dis != null) {
				dis.close();
			}
		}

		return result;
	}

	/**
	 * Each byte becomes two lowercase hex digits, because %02x formats a byte by its unsigned
	 * value. For example, the bytes 0x0f and 0xa0 give "0fa0".
	 */
	public static String byteArray2Hex(byte[] hash) {
		Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }

        return formatter.toString();
	}

}
