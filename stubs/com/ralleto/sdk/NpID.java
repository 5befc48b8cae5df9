/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk), which can't be had here. See README.
 */
package com.ralleto.sdk;

public class NpID {
	public int centralID;
	public int localID;
}
