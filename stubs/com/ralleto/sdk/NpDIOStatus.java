/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk). See README.
 */
package com.ralleto.sdk;

public class NpDIOStatus {
	public boolean m_is_on;
}
