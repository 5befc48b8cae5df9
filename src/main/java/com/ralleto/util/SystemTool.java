package com.ralleto.util;

import android.content.Context;
import android.net.wifi.WifiManager;

public class SystemTool {
	/** The device's MAC address as the system reports it. */
	public static String GetMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
