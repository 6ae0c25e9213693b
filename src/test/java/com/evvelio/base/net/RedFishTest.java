/*
 * Tests the RedFish client against RedfishBmcStub, a local server started before and stopped after
 * each test, whose requests, resets, passwords and res fields record what the client sent and hold
 * the resources it serves. Cases cover login, resource lookup, paged SEL reading, reset, password
 * changes, a wrong password, a forced first change, an unreachable address, HTTPS setup and 204
 * answers.
 */
package com.evvelio.base.net;

import static org.junit.Assert.*;

import com.evvelio.base.Message;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RedFishTest {
	/**
	 * The root user's account resource, which password changes PATCH.
	 */
	private static final String ROOT_ACCOUNT = "/redfish/v1/AccountService/Accounts/3";
	private RedfishBmcStub bmc;

	@BeforeClass
	public static void messages() {
		Message.initMessage("en", true); // as Plugin.setupMessage at start, before RedFish copies the texts
	}

	@Before
	public void start() throws Exception {
		bmc = new RedfishBmcStub(5, 2, "admin", "adm1n", "root", "0penBmc");
	}

	@After
	public void stop() {
		bmc.stop();
	}

	private RedFish redfish(String password) {
		return new RedFish("root", password, bmc.url());
	}

	@Test
	public void loginAndResources() {
		RedFish rf = redfish("0penBmc");
		assertTrue(rf.login());
		assertNull(rf.getErrorMessage());
		assertEquals("EventLog", rf.getResult("/redfish/v1/Systems/system/LogServices/EventLog").getString("Id"));
		JSONObject system = rf.getSystemServices();
		assertEquals("system", system.getString("Id"));
		assertEquals("EventLog", rf.getResource(rf.getResource(system, "LogServices"), "Members").getString("Id"));
		// Missing paths and members give null rather than an exception.
		assertNull(rf.getResult("/redfish/v1/Nothing"));
		assertNull(rf.getResource(system, "NoSuchMember"));
	}

	@Test
	public void selEntriesAcrossPages() {
		ArrayList<JSONObject> sel = redfish("0penBmc").getAllSelEntries();
		assertEquals(5, sel.size());
		assertEquals("SEL event 5", sel.get(4).getString("Message"));
		// Five entries come back, and a request with $skip=4 shows that later pages were fetched.
		assertTrue(bmc.requests.contains("GET " + RedfishBmcStub.SEL + "?$skip=4 "));
	}

	@Test
	public void buildTimeAndReset() {
		RedFish rf = redfish("0penBmc");
		assertEquals("2024-03-15 09:30:00", rf.getBmcBuildTime());
		assertTrue(rf.reset());
		// The stub recorded ForceRestart as the only reset.
		assertEquals(List.of("ForceRestart"), bmc.resets);
	}

	@Test
	public void changePasswordSendsPatch() {
		RedFish rf = redfish("0penBmc");
		assertTrue(rf.changePassword("n3wPass"));
		assertTrue(bmc.requests.contains("PATCH " + ROOT_ACCOUNT + " {\"Password\":\"n3wPass\"}"));
		assertEquals("n3wPass", bmc.passwords.get(ROOT_ACCOUNT));
		assertTrue(rf.login());
		// After the change the old password no longer logs in.
		assertFalse(redfish("0penBmc").login());
	}

	@Test
	public void wrongPassword() {
		RedFish rf = redfish("wrong");
		assertFalse(rf.login());
		assertTrue(rf.isAuthError());
		assertFalse(rf.isNeedChgPwd());
		// getErrorMessage holds just the auth constant.
		assertArrayEquals(new String[]{RedFish.ERROR_AUTH_INVALID}, rf.getErrorMessage());
		assertNull(rf.getBmcBuildTime());
		assertFalse(rf.changePassword("x"));
		// After the failed login later calls fail too, and the stub's stored password is
		// unchanged.
		assertEquals("0penBmc", bmc.passwords.get(ROOT_ACCOUNT));
	}

	@Test
	public void passwordMustChangeFirst() {
		// Marks the account as needing a new password, so login reports isNeedChgPwd rather than
		// an auth error.
		bmc.res.get(ROOT_ACCOUNT).put("PasswordChangeRequired", true);
		RedFish rf = redfish("0penBmc");
		assertFalse(rf.login());
		assertTrue(rf.isNeedChgPwd());
		assertFalse(rf.isAuthError());
		assertArrayEquals(new String[]{RedFish.ERROR_CHG_PWD_FIRST_TIME}, rf.getErrorMessage());
		assertTrue(rf.changePassword("n3wPass")); // the account named in the BMC's message, no search
		assertFalse(bmc.requests.stream().anyMatch(r -> r.startsWith("GET /redfish/v1/AccountService")));
		assertTrue(rf.login());
	}

	@Test
	public void bmcUnreachable() throws Exception {
		int port;
		// Binding port 0 picks a free port; closing it at once leaves nothing listening there, so
		// the connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		RedFish rf = new RedFish("root", "0penBmc", "http://127.0.0.1:" + port);
		assertFalse(rf.login());
		assertFalse(rf.isAuthError());
		assertArrayEquals(new String[]{Message.RedFish_Error_Desc_Is_BMC_Ip_Valid}, rf.getErrorMessage());
	}

	@Test
	public void httpsAddressLeavesTheProcessTrustAlone() {
		SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();
		HostnameVerifier verifier = HttpsURLConnection.getDefaultHostnameVerifier();
		new RedFish("root", "0penBmc", "https://127.0.0.1:1");
		// Creating a client for an https address leaves the JVM-wide default socket factory and
		// hostname verifier as they were.
		assertSame(factory, HttpsURLConnection.getDefaultSSLSocketFactory());
		assertSame(verifier, HttpsURLConnection.getDefaultHostnameVerifier());
	}

	@Test
	public void noContentAnswersAreSuccess() {
		// Makes the stub answer with status 204 where it uses doneCode, which the client must
		// treat as success.
		bmc.doneCode = 204;
		RedFish rf = redfish("0penBmc");
		assertTrue(rf.reset());
		assertTrue(rf.changePassword("n3wPass"));
		assertTrue(rf.login()); // the new password is in use
	}
}
