/*
 * Runs the JDK's built-in HttpServer on loopback and records, for every request, the method, path,
 * Cookie, X-Online-Host, User-Agent and body. Paths starting with /moved answer 302 pointing to
 * /target, paths starting with /missing answer 404, and all others answer 200 with the body answer
 * and a sid cookie. The tests check Brasaria_ClientProxy_Dk against these records.
 */
package brasaria.android.https;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The raw HTTP client against a local server that reports what it was sent. */
@RunWith(RobolectricTestRunner.class)
public class ClientProxyTest {
	private HttpServer server;
	private String base;
	private final List<String> seen = new ArrayList<String>();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system pick a free port, which is read back after start to build base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			String path = exchange.getRequestURI().toString();
			seen.add(exchange.getRequestMethod() + " " + path + " cookie=" + exchange.getRequestHeaders().getFirst("Cookie")
					+ " online=" + exchange.getRequestHeaders().getFirst("X-Online-Host") + " ua="
					+ exchange.getRequestHeaders().getFirst("User-Agent") + " body=" + body.toString("UTF-8"));
			if (path.startsWith("/moved")) {
				exchange.getResponseHeaders().set("Location", base + "/target");
				// A length of -1 sends the headers with no response body.
				exchange.sendResponseHeaders(302, -1);
			} else {
				exchange.getResponseHeaders().set("Set-Cookie", "sid=42");
				byte[] answer = "answer".getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, answer.length);
				exchange.getResponseBody().write(answer);
			}
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void getAndPostCarryHeadersAndTheCookieComesBack() throws Exception {
		// The &amp; in the URL reaches the server as a plain &, as the first record shows.
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk(base + "/first?a=1&amp;b=2");
		client.setHeader("User-Agent", "brasaria");
		assertArrayEquals("answer".getBytes(), client.call());
		// GetState gives the status code and the reason phrase as strings.
		assertArrayEquals(new String[] {"200", "OK"}, client.GetState());

		// The same client is reused: update changes only the URL, and the header and the cookie
		// from the first reply are kept.
		client.update(base + "/second");
		client.setPostValue("pay=1".getBytes());
		client.call();
		assertEquals(List.of("GET /first?a=1&b=2 cookie=null online=null ua=brasaria body=",
				"POST /second cookie=sid=42 online=null ua=brasaria body=pay=1"), seen);

		client.update(base + "/missing");
		// SetGet switches back from POST after setPostValue.
		client.SetGet();
		client.call();
		assertEquals("404", client.GetState()[0]);
	}

	@Test
	public void aRedirectIsFollowed() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk(base + "/moved");
		assertArrayEquals("answer".getBytes(), client.call());
		// Two records mean the client issued a second GET for the Location target itself.
		assertEquals(2, seen.size());
		assertTrue(seen.get(1), seen.get(1).startsWith("GET /target "));
	}

	@Test
	public void throughAProxyTheHostGoesInXOnlineHost() throws Exception {
		Brasaria_ClientProxy_Dk client = new Brasaria_ClientProxy_Dk("http://billing.example:8080/query");
		// With a proxy set, the request goes to the local server with only the path in its request
		// line, and the original host and port travel in X-Online-Host.
		client.setProxy("127.0.0.1", server.getAddress().getPort());
		client.call();
		assertTrue(seen.get(0), seen.get(0).startsWith("GET /query cookie=null online=billing.example:8080 "));
	}
}
