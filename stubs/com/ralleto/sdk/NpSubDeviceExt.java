/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk): an I/O pin of a type-5 server's camera. See README.
 */
package com.ralleto.sdk;

public class NpSubDeviceExt {
	public NpIDExt id = new NpIDExt();
	public String name;
	public boolean privilege;
}
