/*
 * A start-only service: every start shows the remote-connection alert as a long toast and then
 * ends that start; binding returns no binder.
 */
package com.ralleto.platform.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.dlink.dviewcam2.R;

/**
 * Shows the remote-connection alert and stops.
 */
public class P2pAlertService extends Service {
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Toast.makeText(this, R.string.msg_p2p_alert, Toast.LENGTH_LONG).show();
		stopSelf(startId);
		// Stopping by startId ends only this start, and not-sticky means the system does not
		// recreate it after a kill unless starts are pending.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
