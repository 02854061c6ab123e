/*
 * Checks the SOAP client, its DOM lookups and the OAuth header builder against an HttpServer
 * started in this class on a free localhost port. The handler stores the SOAPAction header plus
 * the request body in a shared volatile field, then answers by path: /fault gets a SOAP fault with
 * status 500, /hold parks on a latch before answering, and any other path gets a two-item result.
 * Tests send through helpers that fix the action and two parameters, then assert on the parsed
 * Response. The OAuth test rebuilds the signature base string and HMAC-SHA1 itself and compares.
 */
package com.priromex.joycitizen.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import com.priromex.joycitizen.common.joycitizenapi.Command;
import com.priromex.joycitizen.common.joycitizenapi.DomHelper;
import com.priromex.joycitizen.common.joycitizenapi.Response;
import com.priromex.joycitizen.common.joycitizenapi.SoapRequest;
import com.priromex.joycitizen.common.sinaapi.AuthorHeadInfo;
import com.priromex.joycitizen.common.sinaapi.OAuth;
import com.priromex.joycitizen.common.sinaapi.OAuthToken;
import com.priromex.joycitizen.common.sinaapi.PostParameter;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Rules of the SOAP and Weibo clients, against a small HTTP answer made here. */
public class ClientRulesTest {

	/**
	 * Shared opening of both envelopes; OK and FAULT each append a body and close it.
	 */
	private static final String ENV = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>";
	private static final String OK = ENV + "<GetResponse xmlns=\"http://tempuri.org/\"><GetResult>"
			+ "<Item><Name>x</Name></Item><Item><Name>y</Name></Item></GetResult></GetResponse></soap:Body></soap:Envelope>";
	private static final String FAULT = ENV + "<soap:Fault><faultcode>soap:Server</faultcode>"
			+ "<faultstring>boom</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	private static HttpServer server;
	/**
	 * Written on a server thread and read on the test thread; volatile makes the last request
	 * visible once sendCommand returns. The header value comes first, so startsWith checks the
	 * SOAPAction.
	 */
	private static volatile String sent;
	/**
	 * arrived tells the canceller that the /hold request reached the handler; hold releases that
	 * handler. Both are one-shot: once counted down, a later /hold request no longer blocks.
	 */
	private static final CountDownLatch arrived = new CountDownLatch(1), hold = new CountDownLatch(1);

	@BeforeClass
	public static void serve() throws Exception {
		// Port 0 lets the system pick a free port; the helpers read it back through getAddress().
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// A cached pool lets a parked /hold thread coexist with other requests being answered.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			sent = ex.getRequestHeaders().getFirst("SOAPAction") + new String(ex.getRequestBody().readAllBytes(), UTF_8);
			String path = ex.getRequestURI().getPath();
			if (path.equals("/hold")) {
				arrived.countDown();
				try {
					// Waits at most 10 seconds, so the thread is freed even if nothing counts the
					// latch down; an interrupt is ignored and the handler answers as usual.
					hold.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
			}
			// Only /fault gets status 500 and the fault envelope; every other path, /hold
			// included, gets 200 and OK.
			byte[] b = (path.equals("/fault") ? FAULT : OK).getBytes(UTF_8);
			ex.sendResponseHeaders(path.equals("/fault") ? 500 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		// Releases any handler still parked on /hold before the server stops.
		hold.countDown();
		server.stop(0);
	}

	private static Response send(SoapRequest req, int port, String path) {
		Command c = new Command();
		c.setCommandUrl("http://localhost:" + port + path);
		c.setAction("Get");
		// "a&b" checks that values are XML-escaped; the null-valued parameter checks that it is
		// left out of the body.
		c.addParameter("q", "a&b");
		c.addParameter("none", null);
		return req.sendCommand(c);
	}

	private static Response send(String path) {
		return send(new SoapRequest(), server.getAddress().getPort(), path);
	}

	@Test
	public void successGivesTheEnvelopeAndSendsTheSoapCall() {
		Response r = send("/ok");
		assertTrue(r.isSuccess());
		assertNull(r.getErrorInfo());
		// Index [1] is the second Item, whose Name is y.
		assertEquals("y", r.getDomHelper().getStructValue("Item")[1].getSimpleValue("Name")[0]);
		assertTrue(sent, sent.startsWith("\"http://tempuri.org/Get\"") && sent.contains("<q>a&amp;b</q>")
				&& !sent.contains("none"));
	}

	@Test
	public void faultNetworkFailureAndCancelGiveFailedResponses() throws Exception {
		// A 500 answer with a fault: the error code is the HTTP status and the message is the
		// faultstring text.
		ErrorInfo fault = send("/fault").getErrorInfo();
		assertEquals(500, fault.getErrorCode());
		assertEquals("boom", fault.getErrorMessage());

		int closed;
		// Binding port 0 and closing the socket at once leaves a port with no listener, so the
		// connection is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		Response down = send(new SoapRequest(), closed, "/ok");
		assertFalse(down.isSuccess());
		assertEquals(3002, down.getErrorInfo().getErrorCode());
		assertEquals("网络连接失败，请稍后再试", down.getErrorInfo().getErrorPrompt());

		SoapRequest req = new SoapRequest();
		// The canceller waits until the server holds the /hold request, so cancel() hits a call in
		// flight.
		new Thread(() -> {
			try {
				arrived.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
			req.cancel();
		}).start();
		long t = System.currentTimeMillis();
		Response canceled = send(req, server.getAddress().getPort(), "/hold");
		// The handler holds for up to 10 seconds, so returning within 5 shows that cancel ended
		// the wait instead of reading the answer.
		assertTrue("cancel must not wait for the answer", System.currentTimeMillis() - t < 5000);
		// Frees the parked handler now that the canceled call has returned.
		hold.countDown();
		assertFalse(canceled.isSuccess());
		assertEquals(3003, canceled.getErrorInfo().getErrorCode());
		// A canceled SoapRequest stays canceled: a later call on the same instance fails with 3003
		// even against /ok.
		assertEquals(3003, send(req, server.getAddress().getPort(), "/ok").getErrorInfo().getErrorCode());
	}

	@Test
	public void domLookupsSearchDescendantsAndGiveNullForNoMatch() {
		DomHelper dom = send("/ok").getDomHelper();
		assertArrayEquals(new String[] { "x", "y" }, dom.getSimpleValue("Name"));
		// The plain lookup is case-sensitive, and no match gives null, not an empty array.
		assertNull(dom.getSimpleValue("name"));
		assertArrayEquals(new String[] { "x", "y" }, dom.getSimpleValueIngoreCase("NAME"));
		assertNull(dom.getSimpleValueIngoreCase("Missing"));
		assertNull(dom.getStructValue("Missing"));
	}

	@Test
	public void oauthHeaderCarriesTheHmacSha1Signature() throws Exception {
		AuthorHeadInfo h = OAuth.generateAuthorizationHeader("POST", "HTTP://Api.Example.com:80/statuses/update.json",
				new PostParameter[] { new PostParameter("status", "hi there~*") }, new OAuthToken("tok", "sec"));
		// The expected base string has the lower-cased scheme and host with the default port 80
		// dropped. The sorted parameters are percent-encoded twice, so the space becomes %2520 and
		// * becomes %252A, while ~ stays as it is.
		String base = "POST&http%3A%2F%2Fapi.example.com%2Fstatuses%2Fupdate.json&oauth_consumer_key%3DYOUR_CONSUMER_KEY"
				+ "%26oauth_nonce%3D" + h.nonce + "%26oauth_signature_method%3DHMAC-SHA1%26oauth_timestamp%3D" + h.timestamp
				+ "%26oauth_token%3Dtok%26oauth_version%3D1.0%26status%3Dhi%2520there~%252A";
		Mac mac = Mac.getInstance("HmacSHA1");
		// The HMAC key is the consumer secret and the token secret joined by &.
		mac.init(new SecretKeySpec("YOUR_CONSUMER_SECRET&sec".getBytes(UTF_8), "HmacSHA1"));
		String sig = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(UTF_8)));
		assertEquals(sig, h.signature);
		// Inside the header the signature is percent-encoded, so +, / and = in the Base64 text
		// appear as %2B, %2F and %3D.
		assertTrue(h.authorization, h.authorization.startsWith("OAuth ") && h.authorization.contains("oauth_token=\"tok\"")
				&& h.authorization.contains("oauth_nonce=\"" + h.nonce + "\"")
				&& h.authorization.contains("oauth_timestamp=\"" + h.timestamp + "\"")
				&& h.authorization.contains("oauth_signature=\""
						+ sig.replace("+", "%2B").replace("/", "%2F").replace("=", "%3D") + "\""));
	}
}
