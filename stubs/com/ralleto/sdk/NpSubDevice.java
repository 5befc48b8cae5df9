/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk): a camera's I/O pin. See README.
 */
package com.ralleto.sdk;

public class NpSubDevice {
	public NpID id = new NpID();
	public String name;
	public boolean privilege;
}
