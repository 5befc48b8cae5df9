/*
 * Stand-in for Firebase's instance-id service, which needs Google Play services and Google's servers. See README.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseInstanceId {
	public static FirebaseInstanceId getInstance() { return new FirebaseInstanceId(); }
	public Task<InstanceIdResult> getInstanceId() { return Tasks.forResult(null); }
}
