package com.ralleto.platform.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.platform.android.app.ServerListActivity;
import com.ralleto.sdk.Nvr;
import com.ralleto.util.Toolkit;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the app's tests share: the app as Robolectric starts it, the stand-in NVR, the launcher and its taps. */
public final class TestSupport {

	public static NuApplication app() {
		return (NuApplication) RuntimeEnvironment.getApplication();
	}

	/** Puts the shared static state and the stand-in NVR back as a fresh process has them. */
	public static void reset() throws Exception {
		Nvr.load(Nvr.class.getResourceAsStream("nvr.txt"));
		Toolkit.loginFromMyView = false;
		Toolkit.cameraIndex = 0;
		Toolkit.myServerSelectedCameraIndex = -1;
		Toolkit.streamType = 0;
		Toolkit.talkEnable = false;
		Toolkit.audioCheck = false;
		Toolkit.scale = 1f;
	}

	/** A saved server of the stand-in NVR (type 1 on port 5150, type 5 on 5160, account admin/admin). */
	public static RemoteServer addServer(String name, int port, String password, String server_id) {
		RemoteServer server = new RemoteServer();
		server.setServerInfo(name, "localhost", port, 0, "admin", password, 0, "", "", "", "", false, server_id, 0);
		server.setNuApplication(app());
		app().serverList.add(server);
		return server;
	}

	/** A MyView of the cameras given as server id, central id, local id triples. */
	public static MyViewServerInfo myView(String name, Object... cameras) {
		List<String> server_ids = new ArrayList<String>();
		List<NpIDExtSerializable> ids = new ArrayList<NpIDExtSerializable>();
		for (int i = 0; i < cameras.length; i += 3) {
			NpIDExtSerializable id = new NpIDExtSerializable();
			id.centralID = (Integer) cameras[i + 1];
			id.localID = (Integer) cameras[i + 2];
			server_ids.add((String) cameras[i]);
			ids.add(id);
		}
		return new MyViewServerInfo(name, server_ids, ids);
	}

	/** The launcher activity, started from the manifest's launcher intent. */
	public static ServerListActivity launcher() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return (ServerListActivity) Robolectric.buildActivity(ServerListActivity.class, intent).setup().get();
	}

	/** Taps row position of the launcher's list. */
	public static void tap(ServerListActivity launcher, int position) {
		ListView list = (ListView) ((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).performItemClick(position);
	}

	/** Builds and shows the activity that from started last, checking its class. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until condition holds, or fails after 10 s. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(50);
		}
		fail("timed out");
	}
}
