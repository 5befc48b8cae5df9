/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk). See README.
 */
package com.ralleto.sdk;

public class NpDeviceCapability {
	public static final int AUDIO = 1;
	public static final int TALK = 2;
	public static final int PTZ = 3;
	public static final int PROFILE = 4;
	public static final int ORIGINAL_PROFILE = 5;

	int m_caps;

	public boolean IsSupported(int capability) {
		return (m_caps & (1 << capability)) != 0;
	}
}
