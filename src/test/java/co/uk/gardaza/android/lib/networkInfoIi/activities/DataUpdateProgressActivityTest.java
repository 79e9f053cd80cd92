/*
 * Runs the download progress screen under Robolectric against a loopback HTTP server. Each test
 * builds a payload and opens the activity with it. It then hands the service intent the activity
 * started to DownloadService and idles the main looper, so that progress broadcasts reach the
 * screen. The server answers every path with 'body of' plus the path. It holds /slow until
 * mRelease is counted down, so one test can watch the service while it runs.
 */
package co.uk.gardaza.android.lib.networkInfoIi.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import co.uk.gardaza.android.lib.networkInfoIi.R;
import co.uk.gardaza.android.lib.networkInfoIi.services.DownloadService;
import co.uk.gardaza.android.lib.networkInfoIi.util.DownloadServicePayloadCreator;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataUpdateProgressActivityTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();
	private HttpServer mServer;
	private String mBase;
	/**
	 * One countDown releases every held /slow request; stopServer counts it down too, so no
	 * handler thread stays blocked after a test.
	 */
	private final CountDownLatch mRelease = new CountDownLatch(1);

	@Before
	public void startServer() throws Exception {
		// Port 0 picks a free port, which is read back into mBase once started; backlog 0 means
		// the default.
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> {
			try {
				if (exchange.getRequestURI().getPath().equals("/slow")) {
					mRelease.await();
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			final byte[] body = ("body of " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(body);
			}
		});
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void stopServer() {
		mRelease.countDown();
		mServer.stop(0);
	}

	private ActivityController<DataUpdateProgressActivity> open(DownloadServicePayloadCreator payload) {
		final Intent intent = new Intent(Intent.ACTION_VIEW).putExtras(payload.prepareBundle(null));
		// setup() runs create, start and resume, so the service intent has already been started on
		// return.
		return Robolectric.buildActivity(DataUpdateProgressActivity.class, intent).setup();
	}

	/** Hands the service intent that the activity started to DownloadService, then delivers the broadcasts. */
	private void runStartedService(DataUpdateProgressActivity activity) {
		final Intent started = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
		// handleIntent runs the service's work on the test thread, so every download has finished
		// here; the broadcasts it sent reach the activity only when the main looper is idled.
		Robolectric.buildIntentService(DownloadService.class, started).create().handleIntent();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String target(String name) {
		return new File(mFolder.getRoot(), name).getPath();
	}

	private String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	@Test
	public void downloadsEveryFileShowsProgressAndCloses() throws Exception {
		final DownloadServicePayloadCreator payload = new DownloadServicePayloadCreator();
		payload.addItem(mBase + "/one.txt", target("one.txt"), "first file");
		payload.addItem(mBase + "/two.txt", target("two.txt"), "second file");
		final DataUpdateProgressActivity activity = open(payload).get();

		runStartedService(activity);

		assertEquals("body of /one.txt", read(target("one.txt")));
		assertEquals("body of /two.txt", read(target("two.txt")));
		assertEquals("Downloading file: 2 of 2...", ((TextView) activity.findViewById(R.id.header)).getText().toString());
		assertEquals("100", ((TextView) activity.findViewById(R.id.progress)).getText().toString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void badListsAndBadUrlsStillComplete() throws Exception {
		final DownloadServicePayloadCreator payload = new DownloadServicePayloadCreator();
		payload.addItem(mBase + "/one.txt", target("one.txt"), "first file");
		// A URL with no target or description makes the payload's lists differ in length. The test
		// expects no file at all, not even for the valid first item, and expects the screen still
		// to close.
		payload.getUrlList().add(mBase + "/two.txt");
		DataUpdateProgressActivity activity = open(payload).get();
		runStartedService(activity);
		assertArrayEquals(new String[0], mFolder.getRoot().list());
		assertTrue(activity.isFinishing());

		payload.clear();
		// Port 1 refuses the connection; the failed item must leave no file and must not stop the
		// next one.
		payload.addItem("http://127.0.0.1:1/missing", target("missing.txt"), "unreachable");
		payload.addItem(mBase + "/two.txt", target("two.txt"), "second file");
		activity = open(payload).get();
		runStartedService(activity);
		assertFalse(new File(target("missing.txt")).exists());
		assertEquals("body of /two.txt", read(target("two.txt")));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noExtrasClosesAtOnce() {
		final DataUpdateProgressActivity activity = Robolectric.buildActivity(DataUpdateProgressActivity.class).setup().get();
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedService());
	}

	@Test
	public void waitThreadEndsWhenTheScreenCloses() throws Exception {
		final DownloadServicePayloadCreator payload = new DownloadServicePayloadCreator();
		payload.addItem(mBase + "/one.txt", target("one.txt"), "first file");
		// Threads alive before opening, so the thread the activity starts can be told apart. The
		// loop below polls for up to about five seconds (500 × 10 ms) for a new thread whose stack
		// mentions the activity class.
		final Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		final ActivityController<DataUpdateProgressActivity> controller = open(payload);
		Thread waiter = null;
		for (int i = 0; i < 500 && waiter == null; i++) {
			Thread.sleep(10);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (!before.contains(t) && Arrays.toString(t.getStackTrace()).contains(DataUpdateProgressActivity.class.getName())) {
					waiter = t;
				}
			}
		}
		assertTrue(waiter != null);

		// The service never reported running, as when its run ends before the thread looks.
		controller.get().onBackPressed();
		// Tearing the screen down must end that thread; join waits at most five seconds before the
		// check.
		controller.pause().stop().destroy();
		waiter.join(5000);
		assertFalse(waiter.isAlive());
	}

	@Test
	public void backIsIgnoredWhileTheServiceRuns() throws Exception {
		final DownloadServicePayloadCreator payload = new DownloadServicePayloadCreator();
		payload.addItem(mBase + "/slow", target("slow.txt"), "slow file");
		final DataUpdateProgressActivity activity = open(payload).get();
		final Intent started = shadowOf(activity).getNextStartedService();
		// IntentService runs the intent on its own worker thread, as on a device.
		Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
		// Polls the static isRunning flag for up to about five seconds; the download stays blocked
		// on /slow until mRelease is counted down.
		for (int i = 0; i < 500 && !DownloadService.isRunning(); i++) {
			Thread.sleep(10);
		}
		assertTrue(DownloadService.isRunning());

		activity.onBackPressed();
		assertFalse(activity.isFinishing());

		// Releasing /slow lets the download finish. Once isRunning drops, idling the main looper
		// delivers the remaining broadcasts, after which the screen is expected to have closed.
		mRelease.countDown();
		for (int i = 0; i < 500 && DownloadService.isRunning(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("body of /slow", read(target("slow.txt")));
		assertTrue(activity.isFinishing());
	}
}
