/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk): one camera with its I/O pins. See README.
 */
package com.ralleto.sdk;

import java.util.Vector;

public class NpDeviceGroup {
	public NpID id = new NpID();
	public String name;
	public Vector<NpSubDevice> inputs = new Vector<NpSubDevice>();
	public Vector<NpSubDevice> outputs = new Vector<NpSubDevice>();
}
