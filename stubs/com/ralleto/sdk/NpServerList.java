/*
 * Stand-in for the maker's native NVR SDK (com.ralleto.sdk): a recording server of a type-5 server. The app only
 * keeps a list of them. See README.
 */
package com.ralleto.sdk;

public class NpServerList {
}
