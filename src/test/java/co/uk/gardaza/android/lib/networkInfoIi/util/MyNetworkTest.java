/*
 * Tests MyNetwork's HTTP text fetches against a loopback server, plus IPv4 validation and the
 * online check. The server records each request's User-Agent. It serves a pre block with </br>
 * breaks at /pre and two plain lines at any other path.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import co.uk.gardaza.android.lib.networkInfoIi.R;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyNetworkTest {
	private Context mContext;
	private MyNetwork mNetwork;
	private HttpServer mServer;
	private String mBase;
	/**
	 * volatile because the server's handler thread writes it and the test thread reads it.
	 */
	private volatile String mUserAgent;

	@Before
	public void setUp() throws Exception {
		mContext = RuntimeEnvironment.getApplication();
		mNetwork = new MyNetwork(mContext);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			mUserAgent = exchange.getRequestHeaders().getFirst("User-Agent");
			final String body = exchange.getRequestURI().getPath().equals("/pre")
					? "<pre>\n first</br></br></br></br>second</br>\n</pre>\n" : "plain\nbody";
			final byte[] bytes = body.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(bytes);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		mServer.stop(0);
	}

	@Test
	public void longTextKeepsOnlyPreBodies() {
		// The expected result shows four </br> in a row coming out as one blank line, with the
		// trailing one and the pre tags dropped and the text trimmed.
		assertEquals("first\n\nsecond", mNetwork.getLongTextFromURLHttpClient(mBase + "/pre", true));
		assertTrue(mUserAgent.startsWith(mContext.getString(R.string.app_name) + " rv:1.0 (Android; "));
		// Without a pre block, the invalid-response message comes first, followed by the body with
		// its newline removed; an unreachable port gives the generic error.
		assertEquals(mContext.getString(R.string.result_error_invalid_server_responce) + "\nplainbody",
				mNetwork.getLongTextFromURLHttpClient(mBase + "/plain", false));
		assertEquals(mContext.getString(R.string.result_error_generic),
				mNetwork.getLongTextFromURLHttpClient("http://127.0.0.1:1/pre", true));
	}

	@Test
	public void textIsTheRawBody() {
		// Here the body comes back unchanged except for a newline added after its last line.
		assertEquals("plain\nbody\n", mNetwork.getTextFromURLHttpClient(mBase + "/plain", true));
		assertTrue(mUserAgent.startsWith(mContext.getString(R.string.app_name) + " rv:1.0 "));
		assertEquals(mContext.getString(R.string.result_error_generic), mNetwork.getTextFromURLHttpClient("http://127.0.0.1:1/", true));
	}

	@Test
	public void ipV4NeedsFourNumbersUpTo255() {
		// Exactly four dot-separated numbers from 0 to 255 are valid; a trailing dot, letters,
		// empty input, null and a four-digit part all fail.
		assertTrue(mNetwork.isValidIpV4Address("192.168.0.1"));
		assertTrue(mNetwork.isValidIpV4Address("0.0.0.0"));
		assertFalse(mNetwork.isValidIpV4Address("256.1.1.1"));
		assertFalse(mNetwork.isValidIpV4Address("1.2.3"));
		assertFalse(mNetwork.isValidIpV4Address("1.2.3.4."));
		assertFalse(mNetwork.isValidIpV4Address("a.b.c.d"));
		assertFalse(mNetwork.isValidIpV4Address(""));
		assertFalse(mNetwork.isValidIpV4Address(null));
		assertFalse(mNetwork.isValidIpV4Address("100.100.100.1000"));
	}

	@Test
	public void onlineOnlyWithAConnectedNetwork() {
		assertTrue(mNetwork.isOnline());
		final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Clearing the shadow's active network info makes isOnline false, while the default
		// Robolectric connectivity counts as online.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(mNetwork.isOnline());
	}
}
