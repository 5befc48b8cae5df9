/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk). See README.
 */
package com.ralleto.sdk;

public class NpDefine {
	public enum NpStreamProfile { ORIGINAL, NORMAL, LOW, MINIMUM }
}
