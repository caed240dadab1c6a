/*
 * Two static lookups: the device's ANDROID_ID from secure settings, and the MAC address from
 * WifiManager's current connection info.
 */
package com.valravo.device;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

/**
 * 设备标识：随验证码请求一起发送。
 */
public class DeviceIdentity {

	/** 设备ID：Settings.Secure.ANDROID_ID */
	public static String getDeviceId( Context context ) {
		return Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
	}

	/** WLAN 的 MAC 地址 */
	public static String getMacAddress( Context context ) {
		// The application context is used so the WifiManager holds no reference to an activity.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
		return wifi.getConnectionInfo().getMacAddress();
	}
}
