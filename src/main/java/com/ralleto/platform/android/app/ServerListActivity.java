/*
 * Builds the launcher list from the app's servers followed by its MyViews, so a tapped position
 * below serverList.size() is a server and the rest index the MyView list. A tap first interrupts
 * the running helpers and logs everything out. It then logs in the chosen entry, starts its helper
 * thread, sets Toolkit's shared login mode and opens the DPTZ live view with the matching index
 * extra. An Errorcode extra sent by popToRootActivity is shown as a message on creation.
 */
package com.ralleto.platform.android.app;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dlink.dviewcam2.R;
import com.ralleto.liveviewer.MyViewServerHelper;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ServerHelper;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.platform.BaseActivity;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.Toolkit;

import java.io.IOException;
import java.util.LinkedHashSet;

/**
 * The launcher: the saved servers, then the MyViews. Tapping one logs it in and opens its live view.
 */
public class ServerListActivity extends BaseActivity {

	/** The message of each NuApplication.Errorcode_* code, at index code - 1. */
	private static final int[] ERROR_MESSAGES = { R.string.msg_error_out_of_quota, R.string.msg_error_server_connection_lost,
			R.string.msg_error_camera_list_updated, R.string.msg_error_account_modified,
			R.string.msg_error_service_network_setting_changed, R.string.msg_error_connection_timeout,
			R.string.msg_error_server_updated, R.string.msg_error_recording_server_connection_lost };

	private NuApplication app_;
	private ArrayAdapter<String> adapter_;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app_ = (NuApplication) getApplication();
		// A smallest width of 600dp or more counts as device type 1, anything narrower as 0.
		Toolkit.deviceType = getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 1 : 0;
		app_.loadServerDefaultLayoutCfg();
		adapter_ = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		ListView list = new ListView(this);
		list.setAdapter(adapter_);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				logoutAll();
				if (position < app_.serverList.size())
					loginServer(position);
				else
					loginMyView(position - app_.serverList.size());
			}
		});
		setContentView(list);
		// popToRootActivity tells why it came back.
		int errorcode = getIntent().getIntExtra("Errorcode", 0);
		// Valid codes run from 1 to the table length; 0 means none and any other value shows
		// nothing. For example code 2 picks index 1, the connection-lost message.
		if (errorcode > 0 && errorcode <= ERROR_MESSAGES.length)
			showMessage(ERROR_MESSAGES[errorcode - 1]);
	}

	@Override
	public void onResume() {
		super.onResume();
		NuApplication.setCurrentActivity(this);
		Toolkit.currentActivity = this;
		// Rebuilt on every resume so positions stay aligned with serverList followed by
		// myViewServerInfoList, which the click handler relies on.
		adapter_.clear();
		for (RemoteServer server : app_.serverList)
			adapter_.add(server.getName());
		for (MyViewServerInfo my_view : app_.myViewServerInfoList)
			adapter_.add(my_view.getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the app's current activity only if it is still this one, so a screen that already
		// took over keeps its place.
		app_.resetCurrentActivity(this);
	}

	private void logoutAll() {
		// The helpers the app holds end here: their servers may log straight back in before they would see it.
		for (Thread helper : new Thread[] { app_.getServerHelper(), app_.getMyViewServerHelper() })
			if (helper != null)
				helper.interrupt();
		// A logout that throws IOException is printed and the tap still goes on to the login.
		try {
			if (Toolkit.loginFromMyView)
				Toolkit.logoutMyView();
			for (RemoteServer server : app_.serverList)
				if (!server.isLogout)
					server.logout(app_);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void loginServer(int index) {
		RemoteServer server = app_.serverList.get(index);
		// A nonzero result means login failed: no helper is started and the launcher stays.
		if (server.login(app_.serverManager) != 0) {
			showMessage(R.string.msg_login_failed);
			return;
		}
		ServerHelper helper = new ServerHelper(app_, server);
		app_.setServerHelper(helper);
		helper.start();
		// BaseActivity.getCameraName reads this to choose the server-list lookup over the MyView
		// lookup.
		Toolkit.loginFromMyView = false;
		startLiveView("ServerIndex", index);
	}

	private void loginMyView(int index) {
		MyViewServerInfo my_view = app_.myViewServerInfoList.get(index);
		boolean logged_in = false;
		// Each MyView login rebuilds the manager list, and setServerManagerIndex points each
		// matched server into it.
		app_.serverManagerList.clear();
		// One ServerManager per distinct server of the MyView.
		for (String server_id : new LinkedHashSet<String>(my_view.getServerIdList())) {
			for (RemoteServer server : app_.serverList) {
				if (server.getServerId().equals(server_id)) {
					ServerManager server_manager = new ServerManager();
					app_.serverManagerList.add(server_manager);
					// The index of the manager just added, e.g. 0 for the first distinct server
					// and 1 for the second.
					server.setServerManagerIndex(app_.serverManagerList.size() - 1);
					boolean ok = server.login(server_manager) == 0;
					server.setServerLoginMyView(ok);
					// The MyView counts as logged in if at least one server succeeds; with two
					// servers and one failing, the view still opens.
					logged_in |= ok;
					break;
				}
			}
		}
		if (!logged_in) {
			showMessage(R.string.msg_login_failed);
			return;
		}
		MyViewServerHelper helper = new MyViewServerHelper(app_);
		app_.setMyViewServerHelper(helper);
		helper.start();
		Toolkit.loginFromMyView = true;
		Toolkit.currentMyViewIndex = index;
		// Toolkit keeps the MyView index and its camera count for the live view to read.
		Toolkit.myViewLoginCameraCount = my_view.getCameraList().size();
		startLiveView("MyViewSeverIndex", index);
	}

	private void startLiveView(String extra, int index) {
		// Each live view opens at camera 0 and in single-camera-by-layout mode.
		Toolkit.cameraIndex = 0;
		Toolkit.gotoSingleCameraByLayout = true;
		Intent intent = new Intent(this, CameraDPTZActivity.class);
		intent.putExtra(extra, index);
		startActivity(intent);
	}

	private void showMessage(int message) {
		// The OK button has no listener, so it only dismisses the dialog.
		new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.msg_ok, null).show();
	}
}
