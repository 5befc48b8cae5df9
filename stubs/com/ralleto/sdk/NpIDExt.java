/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk): the extended camera id of type-5 servers. See README.
 */
package com.ralleto.sdk;

public class NpIDExt {
	public int centralID;
	public int localID;
}
