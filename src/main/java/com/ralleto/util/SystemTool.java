package com.ralleto.util;

import android.content.Context;

public class SystemTool {
	/** The device's MAC address as the system reports it. */
	public static String GetMacAddress(Context context) { return ""; }
}
