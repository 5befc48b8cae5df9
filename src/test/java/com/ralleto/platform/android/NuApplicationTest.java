/*
 * Robolectric tests of NuApplication driven through its public fields and methods, each starting
 * from reset(). Saved lists are checked by round trips: save, clear the list in memory, load again
 * and compare. Navigation, push, Volley and the server helper thread are checked as well. The
 * statically imported helpers (app, addServer, myView, launcher, tap, waitUntil) build the data
 * and wait for asynchronous results. assertSameFields compares saved and loaded objects field by
 * field through reflection, so a field dropped on any load path fails its test.
 */
package com.ralleto.platform.android;

import static com.ralleto.platform.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ServerHelper;
import com.ralleto.liveviewer.ds.CameraStreamInfo;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.EventInfo;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.android.app.P2pAlertService;
import com.ralleto.platform.android.app.ServerListActivity;
import com.ralleto.util.Toolkit;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** NuApplication's start-up, saved lists, navigation, request queue and server helpers. */
@RunWith(RobolectricTestRunner.class)
public class NuApplicationTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test so each one starts from the same state.
		reset();
	}

	@Test
	public void startUpSetsPackageTokenAndNoLicence() throws Exception {
		assertEquals(NuApplication.DLINK_DVIEWCAM, NuApplication.packageType);
		assertEquals("SENDER_ID_PLACEHOLDER_3", PushNotificationCommonUtilities.SENDER_ID);
		// The token reaches fcm_token_ asynchronously, so the test waits until the two match
		// instead of asserting at once.
		String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
		waitUntil(() -> token.equals(app().fcm_token_));
		// Start-up leaves the P2P licence path unset.
		assertNull(Toolkit.p2pLicensePath);
	}

	@Test
	public void savedServersSurviveRestartAndLoadAppends() throws Exception {
		RemoteServer server = new RemoteServer();
		server.setServerInfo("Office", "localhost", 5150, 5151, "admin", "pw", 1, "p2p", "P1", "pu", "pp", true, "S1", 5);
		app().serverList.add(server);
		app().saveConfig();
		// Clearing first proves the loaded entry comes from the saved file and not from the list
		// in memory.
		app().serverList.clear();
		app().loadConfig();
		assertEquals(1, app().serverList.size());
		RemoteServer loaded = app().serverList.get(0);
		assertSameFields(ServerInfo.class, server, loaded);
		// A loaded server is linked back to the application through its app field.
		assertSame(app(), ReflectionHelpers.getField(loaded, "app"));
		// A second load appends instead of replacing, so the count goes from 1 to 2.
		app().loadConfig();
		assertEquals(2, app().serverList.size());
	}

	@Test
	public void myViewsRoundTripAndNameListMigrations() throws Exception {
		MyViewServerInfo view = myView("Entrances", "S5", 2, 1, "S1", 1, 1);
		app().myViewServerInfoList.add(view);
		app().saveMyViewConfig();
		app().myViewServerInfoList.clear();
		app().loadMyViewConfig();
		MyViewServerInfo loaded = app().myViewServerInfoList.get(0);
		assertEquals("Entrances", loaded.getName());
		assertEquals(view.getServerIdList(), loaded.getServerIdList());
		// The central and local camera ids survive the round trip.
		assertEquals(2, loaded.getCameraList().get(0).centralID);
		assertEquals(1, loaded.getCameraList().get(1).localID);

		// MyViews but the one-time flags unset (start-up set them while there were none)
		SharedPreferences preference = app().getSharedPreferences("Preference", 0);
		preference.edit().clear().commit();
		app().myViewServerInfoList.add(myView("Yard", "S1", 1, 2));
		app().loadMyViewCameraNameConfig();
		app().loadMyViewUserNameOfServerConfig();
		app().loadMyViewUserNameOfManageServerConfig();
		// Two MyViews now exist, so each of the three name lists holds one empty list per MyView,
		// two in all.
		for (List<List<String>> names : nameLists())
			assertEquals(Arrays.asList(new ArrayList<String>(), new ArrayList<String>()), names);
		// Each loader stores its one-time flag, so the same migration does not run on the next
		// load.
		for (String flag : new String[] { "SetCameraName", "SetMyViewServerName", "SetMyViewManageServerName" })
			assertTrue(flag, preference.getBoolean(flag, false));

		// No MyViews saved: the name files are rewritten from cleared lists
		app().myViewCameraNameList.get(0).add("Front Door");
		app().saveMyViewCameraNameConfig();
		app().myViewServerInfoList.clear();
		app().saveMyViewConfig();
		app().loadMyViewConfig();
		app().loadMyViewCameraNameConfig();
		app().loadMyViewUserNameOfServerConfig();
		app().loadMyViewUserNameOfManageServerConfig();
		// All three lists end empty, including the camera name list that held "Front Door" before
		// it was saved.
		for (List<List<String>> names : nameLists())
			assertTrue(names.isEmpty());
	}

	@Test
	public void defaultLayoutsAreFiveEachAndSavedOnlyWhenNotEmpty() throws Exception {
		// With no servers there is nothing to save: the list stays empty and no layout file is
		// written.
		app().loadServerDefaultLayoutCfg();
		assertTrue(app().serverDefaultLayoutList.isEmpty());
		assertFalse(app().getFileStreamPath("layoutCfgFile.txt").exists());
		addServer("Office", 5150, "admin", "S1");
		addServer("Depot", 5160, "admin", "S5");
		// With two servers present, this load writes one default layout for each, which the load
		// after clearing reads back.
		app().loadServerDefaultLayoutCfg();
		app().serverList.clear();
		app().loadServerDefaultLayoutCfg();
		// One "5" per server that was present when the file was written.
		assertEquals(Arrays.asList("5", "5"), app().serverDefaultLayoutList);

		app().loadMyViewDefaultLayoutCfg();
		assertFalse(app().getFileStreamPath("myViewLayoutCfgFile.txt").exists());
		app().myViewServerInfoList.add(myView("Entrances", "S1", 1, 1));
		// One MyView gives one saved default, read back after the MyView list is cleared.
		app().loadMyViewDefaultLayoutCfg();
		app().myViewServerInfoList.clear();
		app().loadMyViewDefaultLayoutCfg();
		assertEquals(Arrays.asList("5"), app().myViewDefaultLayoutList);
	}

	@Test
	public void eventsRefuseDuplicatesKeepNewestFirstAndTwentyPerServer() throws Exception {
		// Both calls pass identical values, so the third insert with the same server and time is
		// refused and the list stays at 2.
		assertTrue(insert("S2", "00:00"));
		assertTrue(insert("S1", "00:00"));
		assertFalse(insert("S1", "00:00"));
		assertEquals(2, app().pushNotifyEventList.size());
		// Adding 24 more S1 events gives 25 for S1, of which only the 20 newest remain.
		for (int i = 1; i < 25; i++)
			insert("S1", String.format("00:%02d", i));
		List<EventInfo> events = app().pushNotifyEventList;
		// 20 S1 events plus the single S2 event gives 21.
		assertEquals(21, events.size());
		// Newest first: 00:24 at index 0 and 00:05 at index 19, so S1's 00:00 to 00:04 were
		// dropped. S2's event, inserted first, sits last at index 20.
		assertEquals("00:24", events.get(0).getEventTime());
		assertEquals("00:05", events.get(19).getEventTime());
		assertEquals("S2", events.get(20).getServerID());

		// Save, clear and load must return equal events in the same order.
		app().savePushNotifyEventList();
		List<EventInfo> saved = new ArrayList<EventInfo>(events);
		events.clear();
		app().loadPushNotifyEventList();
		assertEquals(saved.size(), events.size());
		for (int i = 0; i < saved.size(); i++)
			assertSameFields(EventInfo.class, saved.get(i), events.get(i));

		// These cases pin down isNeedWriteEventList: a value of -1 is refused even for a motion
		// event, and IOEvent2 is refused where IOEvent12 is accepted.
		assertTrue(app().isNeedWriteEventList("CameraEvent_Motion", "7"));
		assertTrue(app().isNeedWriteEventList("IOEvent12", "7"));
		assertFalse(app().isNeedWriteEventList("CameraEvent_Motion", "-1"));
		assertFalse(app().isNeedWriteEventList("IOEvent2", "7"));
	}

	@Test
	public void unregisterListRoundTripAndRemovePushBlackList() throws Exception {
		RemoteServer office = addServer("Office", 5150, "admin", "S1");
		RemoteServer depot = addServer("Depot", 5160, "admin", "S5");
		app().pushNotifyUnRegServerList.add(new ServerInfo(office));
		app().pushNotifyUnRegServerList.add(new ServerInfo(depot));
		app().savePushNotifyUnRegCfg();
		app().pushNotifyUnRegServerList.clear();
		app().loadPushNotifyUnRegCfg();
		assertEquals(2, app().pushNotifyUnRegServerList.size());
		// The first saved entry keeps every ServerInfo field of office.
		assertSameFields(ServerInfo.class, office, app().pushNotifyUnRegServerList.get(0));

		// removePushBlackList saves the list itself, so reloading from the file leaves only depot,
		// checked by its port 5160.
		Toolkit.removePushBlackList(app(), office, "token");
		app().pushNotifyUnRegServerList.clear();
		app().loadPushNotifyUnRegCfg();
		assertEquals(1, app().pushNotifyUnRegServerList.size());
		assertEquals(5160, app().pushNotifyUnRegServerList.get(0).getPort());
	}

	@Test
	public void cameraStreamTypesRoundTrip() throws Exception {
		CameraStreamInfo info = new CameraStreamInfo();
		info.ip_ = "localhost";
		info.port_ = 5150;
		info.p2p_id_ = "P1";
		info.central_id_ = "1";
		info.local_id_ = "2";
		info.stream_type_ = 2;
		app().camera_stream_info_list.add(info);
		app().SaveCameraStreamTypeConfig();
		// A fresh list makes sure the load fills it from the file and not from leftover entries.
		app().camera_stream_info_list = new ArrayList<CameraStreamInfo>();
		app().LoadCameraStreamTypeConfig();
		assertEquals(1, app().camera_stream_info_list.size());
		// Every field set above must survive SaveCameraStreamTypeConfig and
		// LoadCameraStreamTypeConfig.
		assertSameFields(CameraStreamInfo.class, info, app().camera_stream_info_list.get(0));
	}

	@Test
	public void popToRootReturnsToServerListOnce() throws Exception {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		NuApplication.setCurrentActivity(screen);
		// The connection-lost code arrives as Errorcode 2, the value ServerListActivity maps to
		// its message table.
		NuApplication.popToRootActivity(NuApplication.Errorcode_Server_Connection_Lost);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(ServerListActivity.class.getName(), intent.getComponent().getClassName());
		// CLEAR_TOP reuses the launcher below and closes the screens above it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertEquals(2, intent.getIntExtra("Errorcode", 0));
		// The pop clears the current activity, so the next pop finds none and starts nothing.
		assertNull(app().getCurrentActivity());
		NuApplication.popToRootActivity(1);
		assertNull(shadowOf(screen).getNextStartedActivity());

		NuApplication.setCurrentActivity(screen);
		// Code 0 starts the launcher without any Errorcode extra.
		NuApplication.popToRootActivity(0);
		assertFalse(shadowOf(screen).getNextStartedActivity().hasExtra("Errorcode"));

		ServerListActivity launcher = launcher();
		// When the launcher itself is current, nothing is started; the pop sets popToRootView and
		// leaves single view instead.
		NuApplication.popToRootView = false;
		Toolkit.isSingleView = true;
		NuApplication.popToRootActivity(2);
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertSame(launcher, app().getCurrentActivity());
		assertTrue(NuApplication.popToRootView);
		assertFalse(Toolkit.isSingleView);
	}

	@Test
	public void resetCurrentActivityClearsOnlyItsOwnAndAlertStartsService() throws Exception {
		Activity older = Robolectric.buildActivity(Activity.class).setup().get();
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		NuApplication.setCurrentActivity(screen);
		// Resetting with an activity that is not current leaves the current one in place.
		app().resetCurrentActivity(older);
		assertSame(screen, app().getCurrentActivity());
		// The alert service is started from the current activity.
		NuApplication.popAlertdialog();
		assertEquals(P2pAlertService.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
		app().resetCurrentActivity(screen);
		assertNull(app().getCurrentActivity());
	}

	@Test
	public void requestGoesThroughVolleyQueue() throws Exception {
		// Cancelling before any request leaves the queue uncreated, which the null field shows.
		app().cancelPendingRequests("none");
		assertNull(ReflectionHelpers.getField(app(), "mRequestQueue"));
		// Port 0 lets the system pick a free port; the handler answers every path with status 200
		// and the body "pong".
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] body = "pong".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/ping";
			String[] reply = new String[1];
			app().addToRequestQueue(new StringRequest(Request.Method.GET, url, response -> reply[0] = response, error -> reply[0] = "error " + error));
			waitUntil(() -> reply[0] != null);
			assertEquals("pong", reply[0]);

			String[] tagged_reply = new String[1];
			StringRequest tagged = new StringRequest(Request.Method.GET, url, response -> tagged_reply[0] = response, error -> tagged_reply[0] = "error");
			app().addToRequestQueue(tagged, "live");
			// Cancelled right after it is queued, so its response must never be delivered.
			app().cancelPendingRequests("live");
			assertTrue(tagged.isCanceled());
			reply[0] = null;
			// A later untagged request works as a barrier: once it has answered, the tagged one
			// would have answered too had it not been cancelled.
			app().addToRequestQueue(new StringRequest(Request.Method.GET, url, response -> reply[0] = response, null));
			waitUntil(() -> reply[0] != null);
			// The pause and the main-looper drain give a late delivery of the tagged response a
			// chance to run before the test checks that it never came.
			Thread.sleep(200);
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(tagged_reply[0]);
		} finally {
			// Stopped in finally so a failed assertion does not leave the port bound.
			http.stop(0);
		}
	}

	@Test
	public void helperServesLoginAndEndsAfterLogout() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		ServerListActivity launcher = launcher();
		// Tapping position 0 logs in the only server and starts its ServerHelper.
		tap(launcher, 0);
		ServerHelper helper = app().getServerHelper();
		assertNotNull(helper);
		RemoteServer server = app().serverList.get(0);
		CameraStreamingHandle camera = server.getCameraInfo(1);
		// The running helper turns status 4 into 3, which shows it is serving the login.
		camera.SetCameraStatus(4);
		waitUntil(() -> camera.GetCameraStatus() == 3);
		// After logout the helper thread ends within the 5-second join and the app no longer holds
		// it.
		server.logout(app());
		helper.join(5000);
		assertFalse(helper.isAlive());
		assertNull(app().getServerHelper());
	}

	private static List<List<List<String>>> nameLists() {
		// The three per-MyView name lists that the migration test checks together.
		return Arrays.asList(app().myViewCameraNameList, app().myViewUserNameOfServerList, app().myViewUserNameOfManageServerList);
	}

	private static boolean insert(String server_id, String time) {
		// Type, camera, date and value "7" are fixed, so two calls with the same server and time
		// create identical events.
		return app().insertPushNotifyEventList("CameraEvent_Motion", "Front Door", server_id, "1", time, "2026-12-01", "Motion", "Front Door", "7");
	}

	/** Every instance field declared by type is equal in a and b. */
	private static void assertSameFields(Class<?> type, Object a, Object b) throws Exception {
		// getDeclaredFields covers only the fields of type itself, not inherited ones, and static
		// fields are skipped because they are shared by both objects.
		for (Field field : type.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			// Private fields can only be read after setAccessible.
			field.setAccessible(true);
			// The field name is the failure message, so a mismatch says which field differed.
			assertEquals(field.getName(), field.get(a), field.get(b));
		}
	}
}
