/*
 * Stand-in for Firebase's instance-id result. See README.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getToken();
}
