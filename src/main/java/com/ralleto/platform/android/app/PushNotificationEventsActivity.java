/*
 * Lists one server's saved push events as text lines. Each resume rebuilds the list from the app's
 * shared event list, filtered by the server id of the "ServerIndex" entry. The screen is
 * registered with the app as the event-list screen only while it is in the foreground.
 */
package com.ralleto.platform.android.app;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralleto.liveviewer.ds.EventInfo;
import com.ralleto.platform.BaseActivity;
import com.ralleto.platform.android.NuApplication;

/**
 * The saved push events of the server given by the "ServerIndex" extra, newest first.
 */
public class PushNotificationEventsActivity extends BaseActivity {

	private ArrayAdapter<String> adapter_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adapter_ = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(adapter_);
		setContentView(list);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registration lasts from resume to pause; onPause clears it again.
		NuApplication.setEventlistActivity(this);
		NuApplication app = (NuApplication) getApplication();
		String server_id = app.serverList.get(getIntent().getIntExtra("ServerIndex", 0)).getServerId();
		// Cleared first so each resume rebuilds rather than appends; lines keep the order of
		// pushNotifyEventList.
		adapter_.clear();
		for (EventInfo event : app.pushNotifyEventList)
			if (event.getServerID().equals(server_id))
				adapter_.add(event.getEventDate() + " " + event.getEventTime() + " " + event.getEventType() + " " + event.getCameraID());
	}

	@Override
	public void onPause() {
		super.onPause();
		NuApplication.setEventlistActivity(null);
	}
}
