/*
 * Detects at construction which features the device offers, and answers whether each preference
 * tab can be shown. The constructor caches bluetooth, Wi-Fi, location and an API-level check into
 * final fields. The public getters return those cached values, and isTabAvailable maps a
 * preference key resource id onto one of them.
 */
package co.uk.gardaza.android.lib.networkInfoIi.util;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import co.uk.gardaza.android.lib.networkInfoIi.R;

public class DeviceInfo {
	private final PackageManager mPackageManager;
	private final boolean mBluetoothPresent;
	private final boolean mInterfacesTabAvailable;
	private final boolean mLocationServicePresent;
	private final boolean mWiFiPresent;
	private final String TAG = this.getClass().getName();
	
	public DeviceInfo(Context context){
		// Must be assigned before the Wi-Fi and location checks below, which read it.
		mPackageManager = context.getPackageManager();
		// The interfaces tab depends only on the API level, not on any hardware check.
		mInterfacesTabAvailable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
		mBluetoothPresent = isBluetoothPresent(context);
		mWiFiPresent = isWiFiPresent(context);
		mLocationServicePresent = isLocationServicePresent(context);
	}
	
	public boolean isBluetoothPresent() {
		return mBluetoothPresent;
	}
	
	private boolean isBluetoothPresent(Context context) {
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A null default adapter means the device has no bluetooth support.
		if (mBluetoothAdapter == null) {
			Log.w(TAG, "^ Device does NOT have bluetooth!");
			return false;
		}
		
		return true;
	}
	
	public boolean isInterfacesTabAvailable() {
		return mInterfacesTabAvailable;
	}
	
	public boolean isLocationServicePresent() {
		return mLocationServicePresent;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private boolean isLocationServicePresent(Context context) {
		// Before FROYO the feature is reported as present without any check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			return (mPackageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION));
		}
		
		return true;
	}
	
	public boolean isWiFiPresent() {
		return mWiFiPresent;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	private boolean isWiFiPresent(Context context) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
			return (mPackageManager.hasSystemFeature(PackageManager.FEATURE_WIFI));
		}
		
		return true;
	}
	
	/**
	 * Takes the string resource id of a tab preference key, not the key text. The device and IPv6
	 * tabs, and any unknown id, always give true.
	 */
	public boolean isTabAvailable(int number){
		if(number == R.string.prefs_show_tab_bluetooth_key){
			return this.isBluetoothPresent();
		} else if(number == R.string.prefs_show_tab_device_key){
			return true;
		} else if(number == R.string.prefs_show_tab_interfaces_key){
			return this.isInterfacesTabAvailable();
		} else if(number == R.string.prefs_show_tab_ipv6_key){
			return true;
		} else if(number == R.string.prefs_show_tab_location_key){
			return this.isLocationServicePresent();
		} else if(number == R.string.prefs_show_tab_wifi_key){
			return this.isWiFiPresent();
		} else {
			return true;
		}
	}
}
