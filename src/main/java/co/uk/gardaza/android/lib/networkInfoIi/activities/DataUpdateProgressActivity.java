/*
 * Shows the progress of a DownloadService run, starting that service with the extras of the
 * launching intent and closing once the run is over. A local broadcast receiver, registered in
 * onCreate and removed in onDestroy, copies progress values and texts into the views and finishes
 * the activity on the completion broadcast. A helper thread sets serviceStarted once the service
 * reports running, and onResume then closes the screen if the service has since stopped. The
 * flags, bar values and texts are saved in the instance state, so a recreated activity keeps its
 * display and does not start the service a second time.
 */
package co.uk.gardaza.android.lib.networkInfoIi.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.uk.gardaza.android.lib.networkInfoIi.R;
import co.uk.gardaza.android.lib.networkInfoIi.services.DownloadService;

public class DataUpdateProgressActivity extends Activity {
	/**
	 * Bundle keys shared by onSaveInstanceState, which writes them, and onCreate, which reads them
	 * back.
	 */
	private static final String ICICLE_IS_IN_FOREGROUND = "icicle_service_inforeground";
	private static final String ICICLE_PROGRESS_CURRENT = "icicle_progress_current";
	private static final String ICICLE_PROGRESS_DESC = "icicle_progress_description";
	private static final String ICICLE_PROGRESS_HEADER = "icicle_progress_header";
	private static final String ICICLE_PROGRESS_MAX = "icicle_progress_max";
	private static final String ICICLE_SERVICE_STARTED = "icicle_service_started";
	public final String TAG = this.getClass().getName();
	private ProgressBar mProgressBar;
	private TextView mTvDescription;
	private TextView mTvHeader;
	private TextView mTvProgress;
	/**
	 * Set in onResume and cleared in onPause; this class only saves and restores it and exposes it
	 * through isInForeground.
	 */
	private boolean inForeground = true;
	/**
	 * Volatile because the wait thread writes it while the main thread reads it in onResume and
	 * onSaveInstanceState.
	 */
	private volatile boolean serviceStarted = false;
	/**
	 * Set in onDestroy so that the wait loop ends even if the service never reports running.
	 */
	private volatile boolean destroyed = false;

	private BroadcastReceiver mDownloadProgressReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "^ DUPA: onReceive = " + intent.getAction());
			if (DownloadService.BROADCAST_ACTION_DOWNLOAD_PROGRESS.equals(intent.getAction())) {
				// Missing extras fall back to a max of 10 and progress 0; for example max 10 and
				// cur 3 fill the bar to 30% and show "3".
				final int max = intent.getIntExtra(DownloadService.BROADCAST_DOWNLOAD_MAX_EXTRA, 10);
				final int cur = intent.getIntExtra(DownloadService.BROADCAST_DOWNLOAD_PROGRESS_EXTRA, 0);
				final String desc = intent.getStringExtra(DownloadService.BROADCAST_DOWNLOAD_DESCRIPTION_EXTRA);
				final String header = intent.getStringExtra(DownloadService.BROADCAST_DOWNLOAD_TITLE_EXTRA);

				mProgressBar.setMax(max);
				mProgressBar.setProgress(cur);
				mTvDescription.setText(desc);
				mTvHeader.setText(header);
				// The text shows the raw count, not a percentage.
				mTvProgress.setText(String.valueOf(cur));
			} else if (DownloadService.BROADCAST_ACTION_DOWNLOAD_COMPLETED.equals(intent.getAction())) {
				// Finishes on completion even while paused, because the receiver stays registered
				// until onDestroy.
				endActivity();
			}
		}
	};

	/**
	 * Waits in the background until the download service is running, then marks it as started; the
	 * wait also ends when the activity is destroyed, as a short run can end before it is seen.
	 */
	private void startServiceWaitThread() {
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				// Busy-waits on this thread until the service reports running or the activity is
				// destroyed; serviceStarted stays false until then, so onResume will not close the
				// screen too early.
				while (!DownloadService.isRunning() && !destroyed){}
				serviceStarted = true;
			}
		});

		t.start();
	}

	public boolean isInForeground(){
		return inForeground;
	}

	@Override
	public void onBackPressed() {
		// We want to allow the user to close the window only if the download
		// service is not running.
		if (!DownloadService.isRunning()){
			endActivity();
		}
	}

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		this.setContentView(R.layout.activity_data_update_progress);

		mTvHeader = (TextView) this.findViewById(R.id.header);
		mTvDescription = (TextView) this.findViewById(R.id.message);
		mTvProgress = (TextView) this.findViewById(R.id.progress);
		mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);


		if (icicle != null) {

			// A restored true here skips the second service start further down.
			serviceStarted = icicle.getBoolean(ICICLE_SERVICE_STARTED, false);
			inForeground = icicle.getBoolean(ICICLE_IS_IN_FOREGROUND,
					true);

			// The fallback max here is 100, unlike the 10 the receiver uses.
			mProgressBar.setMax(icicle.getInt(ICICLE_PROGRESS_MAX, 100));
			mProgressBar.setProgress(icicle.getInt(ICICLE_PROGRESS_CURRENT, 0));

			final String desc = icicle.getString(ICICLE_PROGRESS_DESC);
			final String header = icicle.getString(ICICLE_PROGRESS_HEADER);
			// Without a saved description, the texts are reset to empty and the count to "0".
			if (desc != null) {
				mTvDescription.setText(desc);
				mTvHeader.setText(header);
				mTvProgress.setText(String.valueOf(icicle.getInt(ICICLE_PROGRESS_CURRENT, 0)));
			} else {
				mTvDescription.setText("");
				mTvHeader.setText("");
				mTvProgress.setText("0");
			}
		}

		final IntentFilter syncFilter = new IntentFilter();
		syncFilter.addAction(DownloadService.BROADCAST_ACTION_DOWNLOAD_PROGRESS);
		syncFilter.addAction(DownloadService.BROADCAST_ACTION_DOWNLOAD_COMPLETED);
		// Registered before the service is started, so the first progress broadcasts already reach
		// the views.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mDownloadProgressReceiver, syncFilter);

		final Bundle b = this.getIntent().getExtras();
		// The extras are the service's input; without them nothing is started and the activity
		// finishes at once.
		if (b != null) {

			// On recreation after a start, the restored flag prevents launching a duplicate
			// download.
			if (!serviceStarted) {			
				startDownloadService(b);
				startServiceWaitThread();
			}
		} else {
			Log.w(TAG, "^ DUPA: Bundle in null ! - aborting...");
			this.finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Set before unregistering so the wait thread stops looping once the screen is gone.
		destroyed = true;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mDownloadProgressReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		inForeground = false;		
	}

	private void endActivity(){
		Log.d(TAG, "^ DUPA: Finishing Activity!");
		this.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();		
		inForeground = true;
		
		// Both checks are needed: until the wait thread sees the service, isRunning may be false
		// only because the service has not started yet.
		if (serviceStarted && !DownloadService.isRunning()) {
			endActivity();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ICICLE_SERVICE_STARTED, serviceStarted);
		outState.putBoolean(ICICLE_IS_IN_FOREGROUND, inForeground);

		// Progress and texts are saved only when the views have been set up.
		if (mProgressBar != null) {
			outState.putInt(ICICLE_PROGRESS_CURRENT,
					mProgressBar.getProgress());
			outState.putInt(ICICLE_PROGRESS_MAX, mProgressBar.getMax());
			outState.putString(ICICLE_PROGRESS_DESC, mTvDescription.getText()
					.toString());
			outState.putString(ICICLE_PROGRESS_HEADER, mTvHeader.getText()
					.toString());
		}
	}

	private void startDownloadService(Bundle bundle) {
		Log.d(TAG, "^ DUPA: Starting Service! "+bundle);
		final Intent intent = new Intent(this, DownloadService.class);
		// All launch extras are forwarded unchanged as the service's parameters.
		intent.putExtras(bundle);
		startService(intent);
	}

}
