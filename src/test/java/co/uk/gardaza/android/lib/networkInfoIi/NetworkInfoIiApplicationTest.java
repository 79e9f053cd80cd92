/*
 * Checks that the application works out which tabs are available from the device's features each
 * time onCreate runs. The Robolectric shadows first report Wi-Fi and location, with Bluetooth left
 * at the shadow's default, which the first assertions expect to count as present. They then report
 * none of the three, and onCreate is called again.
 */
package co.uk.gardaza.android.lib.networkInfoIi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import co.uk.gardaza.android.lib.networkInfoIi.util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;

@RunWith(RobolectricTestRunner.class)
public class NetworkInfoIiApplicationTest {

	@Test
	public void tabsFollowTheDeviceFeatures() {
		final NetworkInfoIiApplication app = (NetworkInfoIiApplication) RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
		app.onCreate();
		DeviceInfo info = app.getDeviceInfo();
		assertTrue(info.isTabAvailable(R.string.prefs_show_tab_bluetooth_key));
		assertTrue(info.isTabAvailable(R.string.prefs_show_tab_wifi_key));
		assertTrue(info.isTabAvailable(R.string.prefs_show_tab_location_key));

		// These changes only take effect because onCreate runs again below, and getDeviceInfo is
		// read again rather than reusing the first object.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, false);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, false);
		app.onCreate();
		info = app.getDeviceInfo();
		assertFalse(info.isTabAvailable(R.string.prefs_show_tab_bluetooth_key));
		assertFalse(info.isTabAvailable(R.string.prefs_show_tab_wifi_key));
		assertFalse(info.isTabAvailable(R.string.prefs_show_tab_location_key));
		// Keys with no feature check, here the IPv6 tab and even app_name, are expected to stay
		// available with every feature off.
		assertTrue(info.isTabAvailable(R.string.prefs_show_tab_ipv6_key));
		assertTrue(info.isTabAvailable(R.string.app_name));
	}
}
