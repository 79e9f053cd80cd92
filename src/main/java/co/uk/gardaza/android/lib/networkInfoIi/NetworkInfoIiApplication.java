/*
 * Keeps one application-wide DeviceInfo, built from the application context in onCreate and handed
 * out through getDeviceInfo.
 */
package co.uk.gardaza.android.lib.networkInfoIi;

import android.app.Application;

import co.uk.gardaza.android.lib.networkInfoIi.util.DeviceInfo;

public class NetworkInfoIiApplication extends Application {
	private DeviceInfo mDeviceInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		mDeviceInfo = new DeviceInfo(getApplicationContext());		
	}
	
	public DeviceInfo getDeviceInfo(){
		return mDeviceInfo;
	}
}
