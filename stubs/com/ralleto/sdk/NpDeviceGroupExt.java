/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk): one camera of a type-5 server with its I/O pins.
 * See README.
 */
package com.ralleto.sdk;

import java.util.Vector;

public class NpDeviceGroupExt {
	public NpIDExt id = new NpIDExt();
	public String name;
	public Vector<NpSubDeviceExt> inputs = new Vector<NpSubDeviceExt>();
	public Vector<NpSubDeviceExt> outputs = new Vector<NpSubDeviceExt>();
}
