/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk). Filled by ServerManager.GetPTZCapabilityExt;
 * the app reads only that call's result. See README.
 */
package com.ralleto.sdk;

public class NpPTZCapability {
}
