package com.ralleto.liveviewer.ds;

import java.io.Serializable;

/**
 * A camera id that can be saved: the central and local id of an NpID or NpIDExt.
 */
public class NpIDExtSerializable implements Serializable {
	private static final long serialVersionUID = 1L;
	public int centralID;
	public int localID;
}
