/*
 * Downloads a batch of files on the IntentService worker thread and reports progress through local
 * broadcasts. onHandleIntent reads an action code from the intent extras. For the download action,
 * doDownloadFiles walks three parallel string lists (URLs, target paths, descriptions), streams
 * each URL to its path, and broadcasts a percentage after every read. After any action, the
 * service sends one completed broadcast. The static isRunning flag is true only while
 * onHandleIntent is running.
 */
package co.uk.gardaza.android.lib.networkInfoIi.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;

public class DownloadService extends IntentService {

	private final String TAG = getClass().getName();

	private static final String prefix = "co.uk.gardaza.android.lib.networkInfoIi.";
	
	public static final String BROADCAST_ACTION_DOWNLOAD_COMPLETED = prefix + "BROADCAST_ACTION_DOWNLOAD_COMPLETED";
	public static final String BROADCAST_ACTION_DOWNLOAD_PROGRESS = prefix + "BROADCAST_DOWNLOAD_PROGRESS";
	
	public static final String BROADCAST_DOWNLOAD_PROGRESS_EXTRA = prefix + "BROADCAST_DOWNLOAD_PROGRESS_EXTRA";
	public static final String BROADCAST_DOWNLOAD_MAX_EXTRA = prefix + "BROADCAST_DOWNLOAD_MAX_EXTRA";
	public static final String BROADCAST_DOWNLOAD_TITLE_EXTRA = prefix + "BROADCAST_DOWNLOAD_TITLE_EXTRA";
	public static final String BROADCAST_DOWNLOAD_DESCRIPTION_EXTRA = prefix + "BROADCAST_DOWNLOAD_DESCRIPTION_EXTRA";
	
	public static final String EXTRA_ACTION = prefix + "EXTRA_ACTION";
	public static final String	EXTRA_RESULT_RECEIVER	= prefix + "EXTRA_RESULT_RECEIVER";
	public static final String EXTRA_URL_LIST = prefix + "EXTRA_URL_LIST";
	public static final String EXTRA_TARGET_LOCATION_LIST = prefix + "EXTRA_TARGET_LOCATION_LIST";
	public static final String EXTRA_FILE_DESCRIPTION_LIST = prefix + "EXTRA_FILE_DESCRIPTION_LIST";
	
	public static final int UPDATE_PROGRESS = 8344;
	
	public static final int ACTION_NONE = -1;
	public static final int ACTION_DOWNLOAD_FILES = 0;
	
	/**
	 * Shared by all progress headers, for example "Downloading file: 2 of 5...". It is only used
	 * from the single worker thread that handles intents.
	 */
	private final MessageFormat form = new MessageFormat("Downloading file: {0} of {1}...");
	/**
	 * Volatile so other threads, such as UI code polling isRunning(), see the value the worker
	 * thread writes.
	 */
	private static volatile boolean isRunning = false;
	
	public static boolean isRunning() {
		return isRunning;
	}
	
	public DownloadService() {
		super("NetworkInfoII-DownloadService");
	}
	
	/**
	 * The three lists are matched by index. They must all be present, have equal sizes and be
	 * non-empty; otherwise only an error is logged and no progress is broadcast.
	 */
	private void doDownloadFiles(Bundle b){
		final ArrayList<String> urlList = b.getStringArrayList(EXTRA_URL_LIST);
		final ArrayList<String> targetList = b.getStringArrayList(EXTRA_TARGET_LOCATION_LIST);
		final ArrayList<String> descriptionList = b.getStringArrayList(EXTRA_FILE_DESCRIPTION_LIST);
		
		if (urlList != null &&
				targetList != null &&
				descriptionList != null && 
				urlList.size() == targetList.size() &&
				urlList.size() == descriptionList.size() &&
				urlList.size() > 0){
			
			for (int i = 0; i < urlList.size(); i++) {
				
				final String from = urlList.get(i);
				final String to = targetList.get(i);
				final String description = descriptionList.get(i);
				
				try {
					final URL url = new URL(from);
					final URLConnection connection = url.openConnection();
					connection.connect();

					// This is -1 when the server gives no length, which the progress expression
					// below turns into 0%.
					final int fileLength = connection.getContentLength();

					final InputStream is = new BufferedInputStream(connection.getInputStream());
					try {
						final OutputStream os = new FileOutputStream(to);
						try {
							final byte data[] = new byte[1024];

							long total = 0;

							int count;
							// Example: for a 2048-byte file, the first 1024-byte read gives total
							// 1024 and 1024*100/2048 = 50. Because total is a long, total*100 does
							// not overflow for large files. Progress is broadcast before the chunk
							// is written.
							while ((count = is.read(data)) != -1) {
								total += count;
								// publishing the progress; 0 while the length is unknown
								sendProgressUpdateBroacast(fileLength > 0 ? (int) (total * 100 / fileLength) : 0, 100, formatProgressHeader(i+1, urlList.size()), description);
								os.write(data, 0, count);
							}
							os.flush();
						} finally {
							os.close();
						}
					} finally {
						is.close();
					}
				} catch (final Exception e) {
					// A failure on one file is only logged, and the loop goes on to the next URL.
					// The finally blocks have already closed whichever streams were opened.
					Log.d(TAG,
							"^ DLSERVICE: Error downloading '" + from + "' :"
									+ e.getMessage(), e);
				}
			}
			
			// The closing 100% update, with header "N of N" and an empty description, is sent even
			// when some files failed.
			sendProgressUpdateBroacast(100, 100, formatProgressHeader(urlList.size(), urlList.size()), "");
		}else{
			Log.e(TAG, "^ DLSERVICE: doDownloadFiles - invalid data");
		}
	}
	
	
	/**
	 * The caller passes a 1-based index, so the first file shows as "1 of N".
	 */
	private String formatProgressHeader(int current, int of){
		final Object[] args = {current, of};
		return form.format(args);
	}
	
	/**
	 * IntentService calls this for one intent at a time. When there are no extras, action stays
	 * ACTION_NONE and takes the default branch, so doDownloadFiles never gets a null bundle.
	 */
	@Override
	protected void onHandleIntent(final Intent intent) {
		Log.i(TAG, "^ DLSERVICE: DownloadService starting");
		DownloadService.isRunning = true;
		final Bundle b = intent.getExtras();
		
		int action = ACTION_NONE;
		
		if (b != null){
			action = b.getInt(EXTRA_ACTION, ACTION_NONE);
		}
		
		switch (action) {
		case ACTION_DOWNLOAD_FILES:
			doDownloadFiles(b);
			break;

		default:
			Log.w(TAG, "^ DLSERVICE: Undefined Action: " + action);
			break;
		}

		Log.i(TAG, "^ DLSERVICE: DownloadService finished");
		// Sent for every handled intent, including unknown actions and invalid data, before
		// isRunning is cleared.
		sendDownloadCompletedBroadcast();
		DownloadService.isRunning = false;
	}
	
	public void sendDownloadCompletedBroadcast(){
		Log.d(TAG, "^ DLSERVICE: Progress Update DL completed!");		
		final Intent broadcast = new Intent(BROADCAST_ACTION_DOWNLOAD_COMPLETED);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);		
	}
	
	/**
	 * doDownloadFiles always passes max 100, so progress is a percentage from 0 to 100.
	 */
	public void sendProgressUpdateBroacast(int progress, int max, String title, String description){		
		final Intent broadcast = new Intent(BROADCAST_ACTION_DOWNLOAD_PROGRESS);
	
		final Bundle b = new Bundle();
		b.putInt(BROADCAST_DOWNLOAD_PROGRESS_EXTRA, progress);
		b.putInt(BROADCAST_DOWNLOAD_MAX_EXTRA, max);
		b.putString(BROADCAST_DOWNLOAD_TITLE_EXTRA, title);
		b.putString(BROADCAST_DOWNLOAD_DESCRIPTION_EXTRA, description);
		
		broadcast.putExtras(b);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
