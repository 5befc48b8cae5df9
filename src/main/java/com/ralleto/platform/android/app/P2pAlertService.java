package com.ralleto.platform.android.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class P2pAlertService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
