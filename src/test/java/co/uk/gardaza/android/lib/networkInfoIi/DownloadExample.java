package co.uk.gardaza.android.lib.networkInfoIi;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import co.uk.gardaza.android.lib.networkInfoIi.activities.DataUpdateProgressActivity;
import co.uk.gardaza.android.lib.networkInfoIi.services.DownloadService;
import co.uk.gardaza.android.lib.networkInfoIi.util.DownloadServicePayloadCreator;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example, left out of the default test run: an app opens the download screen for the
 * comma-separated URLs of -Durls, saving into the folder of -Dtarget, and this prints what the
 * screen shows at each progress update and whether it closed.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadExample {

	private static String text(DataUpdateProgressActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void download() {
		// The default folder is relative to the working directory of the test run.
		final File target = new File(System.getProperty("target", "target/downloads"));
		target.mkdirs();
		final DownloadServicePayloadCreator payload = new DownloadServicePayloadCreator();
		// Without -Durls the split gives one empty entry, so one item with an empty URL is still
		// added.
		for (String url : System.getProperty("urls", "").split(",")) {
			final String name = url.substring(url.lastIndexOf('/') + 1);
			payload.addItem(url, new File(target, name).getPath(), name);
		}

		final Intent intent = new Intent().putExtras(payload.prepareBundle(null));
		final DataUpdateProgressActivity activity = Robolectric.buildActivity(DataUpdateProgressActivity.class, intent).setup().get();
		// LocalBroadcastManager delivers on the main looper, so nothing prints until that looper
		// is idled.
		LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent broadcast) {
				System.out.println(text(activity, R.id.header) + " | " + text(activity, R.id.message) + " | " + text(activity, R.id.progress) + "%");
			}
		}, new IntentFilter(DownloadService.BROADCAST_ACTION_DOWNLOAD_PROGRESS));

		// Android would run the service that the screen started; here it is handed over by hand.
		Robolectric.buildIntentService(DownloadService.class, shadowOf(activity).getNextStartedService()).create().handleIntent();
		// Delivers the queued progress broadcasts and the screen's own reaction to them.
		shadowOf(Looper.getMainLooper()).idle();
		// Only prints, never asserts; this example is for looking at the output.
		System.out.println(activity.isFinishing() ? "The screen closed." : "The screen is still open.");
	}
}
