/*
 * Calls Http.SendDataByUrl against a StubServer serving stubs/data and waits for the HttpEvent
 * lines it leaves in the native call log. Each line carries the request id passed in, then an
 * event number and a body. Event 0 with a null body comes first, then event 1 with the answer. A
 * failure gives event 2 with a null body. A GameActivity is set up before each test, and the
 * server is stopped after it.
 */
package com.quavarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Http.SendDataByUrl against the game server's stand-in; events reach native on the GL thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
	private StubServer server;

	@Before
	public void start() throws Exception {
		Robolectric.buildActivity(com.quavarel.Stoneage.GameActivity.class).setup();
		// Port 0 lets the system pick a free port, and server.url builds addresses on that port.
		server = new StubServer(0, "stubs/data");
		NativeCalls.clear();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void getAndPostSendConnectedThenTheBody() throws Exception {
		Http.SendDataByUrl(7, server.url("/game/echo?role=1"), null, 5000, false);
		NativeCalls.await("HttpEvent 7 1");
		Http.SendDataByUrl(8, server.url("/game/echo"), "角色=2".getBytes(StandardCharsets.UTF_8), 5000, false);
		NativeCalls.await("HttpEvent 8 1");
		List<String> calls = NativeCalls.lines();
		// For the GET, the null-body event must be the line right before the body event, whose
		// body is the query string.
		assertEquals(calls.indexOf("HttpEvent 7 0 null") + 1, calls.indexOf("HttpEvent 7 1 role=1"));
		// For the POST only the order is checked, and the server must have received the UTF-8
		// body.
		assertTrue(calls.indexOf("HttpEvent 8 0 null") < calls.indexOf("HttpEvent 8 1 角色=2"));
		assertTrue(server.requests.contains("POST /game/echo 角色=2"));
	}

	@Test
	public void aRefusedAnswerOrABadUrlGivesEventTwo() throws Exception {
		Http.SendDataByUrl(9, server.url("/game/none"), null, 5000, false);
		// A path the server refuses and a string that is not a URL must both end in event 2 with a
		// null body.
		Http.SendDataByUrl(10, "no url", null, 5000, false);
		assertEquals("HttpEvent 9 2 null", NativeCalls.await("HttpEvent 9 2"));
		assertEquals("HttpEvent 10 2 null", NativeCalls.await("HttpEvent 10 2"));
	}

	@Test
	public void aServerThatNeverAnswersGivesEventTwoAfterTheTimeout() throws Exception {
		// The socket is bound but never answers, so the request waits until the 300 ms timeout,
		// which must also give event 2. try-with-resources closes the socket afterwards.
		try (ServerSocket silent = new ServerSocket(0)) {
			Http.SendDataByUrl(11, "http://127.0.0.1:" + silent.getLocalPort() + "/game", null, 300, false);
			assertEquals("HttpEvent 11 2 null", NativeCalls.await("HttpEvent 11 2"));
		}
	}
}
