package com.ralleto.platform.android;

public class PushNotificationCommonUtilities {
	/**
	 * The push sender ID. NuApplication sets it from the package name at start-up.
	 */
	public static String SENDER_ID = "";
}
