package co.uk.gardaza.android.lib.networkInfoIi.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Small UI helpers: a toast at a given position and a one-button alert.
 */
public class UsefulBits {
	/**
	 * showAlert needs a context that can show a window, such as an activity.
	 */
	private final Context mContext;

	public UsefulBits(Context context) {
		mContext = context;
	}

	/**
	 * The button only closes the alert.
	 */
	public void showAlert(String title, String message, String buttonLabel) {
		new AlertDialog.Builder(mContext)
		.setTitle(title)
		.setMessage(message)
		.setPositiveButton(buttonLabel, null)
		.show();
	}

	public void showToast(String message, int duration, int gravity, int xOffset, int yOffset) {
		final Toast toast = Toast.makeText(mContext, message, duration);
		// The offsets are measured from the edge chosen by gravity.
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
	}
}
