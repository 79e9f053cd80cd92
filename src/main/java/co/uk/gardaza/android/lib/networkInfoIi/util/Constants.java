/*
 * Holds the shared preferences name as one app-wide string constant.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

public class Constants {
	public static final String SHARED_PREFERENCES_NAME = "mypreferences";
}
