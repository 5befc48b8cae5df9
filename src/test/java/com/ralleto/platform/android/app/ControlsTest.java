/*
 * Drives the live-view screen, CameraDPTZActivity, through Robolectric. Each test saves servers
 * with TestSupport and opens the screen from the launcher with open. It then clicks buttons or
 * menu entries and checks the Toolkit statics, the app's saved lists, the counters on the Nvr
 * object and the activity started next. The fields live and camera are set by open and read by
 * click, clickMenu, background and most assertions, so open must run first. setUp resets the
 * shared statics before each test, and stopIoPoll clears the static poll flag after it, since
 * statics outlive one test's activity. waitUntil idles the main looper while work elsewhere
 * reaches the expected state.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dlink.dviewcam2.R;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamInfo;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDIOStatus;
import com.ralleto.sdk.NpDefine.NpStreamProfile;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.Nvr;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.SystemTool;
import com.ralleto.util.Toolkit;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The live view's buttons and menu items, clicked as a user clicks them, and the screens they open. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

	/**
	 * The screen under test, set by open; click, clickMenu and background all find their views in
	 * it.
	 */
	private CameraDPTZActivity live;
	/**
	 * Handle of the camera the screen opened on: Toolkit.streamingHandle for a MyView, else the
	 * server's camera at Toolkit.cameraIndex.
	 */
	private CameraStreamingHandle camera;

	@Before
	public void setUp() throws Exception {
		// Reloads nvr.txt and zeroes the Toolkit statics that earlier tests' screens may have
		// changed.
		reset();
	}

	@After
	public void stopIoPoll() {
		// The field is static, so reflection writes it on the class; this runs after every test,
		// whether or not the test opened the I/O menu.
		ReflectionHelpers.setStaticField(CameraDPTZActivity.class, "querry_io_flag_", false);
	}

	@Test
	public void audioButtonTurnsCameraAudioOnOnceStreamingAndOffAgain() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		// Taken before clicking so the waits below poll the player's private audio field: non-null
		// once audio is on, null once it is off again.
		ServerManager player = app().serverList.get(0).getLiveViewPlayer();
		click(R.id.tab_button_audio);
		assertEquals(R.drawable.audio_on_button, background(R.id.tab_button_audio));
		// The background changes at once, but audio finishes turning on later, so the test waits
		// for the player field and for set_audio_in_progress_ to clear before the second click.
		waitUntil(() -> ReflectionHelpers.getField(player, "audio") != null && !(Boolean) ReflectionHelpers.getField(live, "set_audio_in_progress_"));
		click(R.id.tab_button_audio);
		assertEquals(R.drawable.audio_off_button, background(R.id.tab_button_audio));
		waitUntil(() -> ReflectionHelpers.getField(player, "audio") == null);
		// The camera handle's own audio flag must drop back as well, not only the player field.
		assertFalse(camera.GetCameraAudioEnable());
	}

	@Test
	public void talkSendsMicrophoneAudioUntilClickedAgain() throws Exception {
		// Granting RECORD_AUDIO up front skips the permission request that
		// talkAsksForMicrophoneAndSendsNothingWhenRefused answers.
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		addServer("Office", 5150, "admin", "S1");
		open(0);
		// Found by host and port so the test can read talkBytes, the byte count the NVR has
		// received from talk.
		Nvr nvr = Nvr.find("localhost", 5150);
		click(R.id.tab_button_talk);
		assertTrue(Toolkit.talkEnable);
		assertEquals(R.drawable.talk_on_button, background(R.id.tab_button_talk));
		// EnableTalk's format: 160 samples of 16-bit mono a packet
		waitUntil(() -> nvr.talkBytes >= 3 * 320);
		// Only whole packets arrive: 160 samples × 2 bytes = 320, so three packets make at least
		// 960 bytes and any count divides by 320.
		assertEquals(0, nvr.talkBytes % 320);
		click(R.id.tab_button_talk);
		// Captured right after the second click; the later equality shows no packet arrived after
		// talk was switched off and the recording loop ended.
		int sent = nvr.talkBytes;
		assertFalse(Toolkit.talkEnable);
		// With talk off, sending one silent 320-byte packet directly must return a non-zero code.
		assertNotEquals("talk disabled", 0, app().serverManager.SendAudioPacket(new byte[320], 320));
		waitUntil(() -> !(Boolean) ReflectionHelpers.getField(live, "is_recording_"));
		assertEquals(sent, nvr.talkBytes);
		AudioRecord recorder = ReflectionHelpers.getField(live, "recorder_");
		// Waiting on the captured recorder shows it was released, which AudioRecord reports as
		// STATE_UNINITIALIZED.
		waitUntil(() -> recorder.getState() == AudioRecord.STATE_UNINITIALIZED);
	}

	@Test
	public void talkAsksForMicrophoneAndSendsNothingWhenRefused() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		click(R.id.tab_button_talk);
		// No permission is granted here, so clicking talk requests it, and the test answers the
		// request by hand with a denial.
		ShadowActivity.PermissionsRequest request = shadowOf(live).getLastRequestedPermission();
		assertArrayEquals(new String[] { Manifest.permission.RECORD_AUDIO }, request.requestedPermissions);
		live.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertFalse(Toolkit.talkEnable);
		// A fixed pause, since nothing signals completion; any talk packets sent despite the
		// refusal would have had time to reach the NVR.
		Thread.sleep(200);
		assertEquals(0, Nvr.find("localhost", 5150).talkBytes);
	}

	@Test
	public void talkTellsWhenRecorderCannotStartAtCameraRate() throws Exception {
		// A one-camera NVR whose talk rate is 200000; the failure dialog names that rate with an
		// Hz suffix, and talk stays off.
		Nvr.load(new ByteArrayInputStream("server localhost 5150 admin admin 1\ncamera 1 1 talk:200000 Odd\n".getBytes()));
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		addServer("Office", 5150, "admin", "S1");
		open(0);
		click(R.id.tab_button_talk);
		assertEquals(app().getString(R.string.msg_talk_init_fail_alert) + " - 200000Hz", message());
		assertFalse(Toolkit.talkEnable);
		assertEquals(R.drawable.talk_off_button, background(R.id.tab_button_talk));
	}

	@Test
	public void snapshotShowsJpegOfCameraAndStopsStream() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		click(R.id.tab_button_snapshot);
		SnapshotActivity snapshot = next(live, SnapshotActivity.class);
		byte[] jpeg = Toolkit.getMJPEGHDImage();
		// 0xFFD8 is the JPEG start-of-image marker, read big-endian from the first two bytes.
		assertEquals(0xFFD8, (jpeg[0] & 0xFF) << 8 | jpeg[1] & 0xFF);
		BitmapFactory.Options size = new BitmapFactory.Options();
		// Bounds only, so the size is read without decoding pixels.
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, size);
		assertEquals("640x480", size.outWidth + "x" + size.outHeight);
		assertEquals("Front Door", snapshot.getTitle().toString());
		// Leaving for the snapshot screen takes the camera out of status 3, the value open waits
		// for.
		assertNotEquals(3, camera.GetCameraStatus());
	}

	@Test
	public void profileButtonCyclesStreamTypeAndSavesItForTheCamera() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		// Starting from type 0, each click moves to the next type, 2, 1 and back to 0, with the
		// matching profiles MINIMUM, LOW and ORIGINAL.
		int[] types = { 2, 1, 0 };
		NpStreamProfile[] profiles = { NpStreamProfile.MINIMUM, NpStreamProfile.LOW, NpStreamProfile.ORIGINAL };
		for (int i = 0; i < types.length; i++) {
			click(R.id.btn_profile);
			assertEquals(types[i], Toolkit.streamType);
			assertEquals(profiles[i], camera.GetCameraStreamProfile());
			// Reloading from storage shows the type was saved, not only set in memory; entry 0
			// must hold this server's host and port, camera ids 1/1 and the type just chosen.
			app().LoadCameraStreamTypeConfig();
			CameraStreamInfo saved = app().camera_stream_info_list.get(0);
			assertEquals("localhost:5150 1/1 " + types[i], saved.ip_ + ":" + saved.port_ + " " + saved.central_id_ + "/" + saved.local_id_ + " " + saved.stream_type_);
		}
	}

	@Test
	public void gridLayoutButtonSavesDefaultLayoutAndGoesBackButLayoutOneStays() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		// At the default screen size the sixth layout button is hidden;
		// tabletShowsLayoutSixAndSavesIt shows it at sw600dp.
		assertEquals(View.GONE, live.findViewById(R.id.camear_grid_layout06).getVisibility());
		// Layout one keeps the screen open, yet it still puts "5" in memory as the server's
		// default.
		click(R.id.camear_grid_layout01);
		assertFalse(live.isFinishing());
		assertEquals("5", app().serverDefaultLayoutList.get(0));
		// Any other layout finishes the screen and stops the camera; the reloaded list then holds
		// only "3".
		click(R.id.camear_grid_layout03);
		assertTrue(live.isFinishing());
		assertNotEquals(3, camera.GetCameraStatus());
		app().loadServerDefaultLayoutCfg();
		assertEquals(List.of("3"), app().serverDefaultLayoutList);
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void tabletShowsLayoutSixAndSavesIt() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		// The sw600dp qualifier makes layout six visible, and choosing it saves "6".
		assertEquals(View.VISIBLE, live.findViewById(R.id.camear_grid_layout06).getVisibility());
		click(R.id.camear_grid_layout06);
		app().loadServerDefaultLayoutCfg();
		assertEquals(List.of("6"), app().serverDefaultLayoutList);
	}

	@Test
	public void ptzAndFolderButtonsOpenTheirScreensForThisCamera() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		// A pending selection of camera index 2 makes the screen open on that camera, so both
		// screens opened from it get CameraIndex 2 and show its name.
		Toolkit.myServerSelectedCameraIndex = 2;
		open(0);
		click(R.id.tab_button_ptz);
		CameraPTZActivity ptz = next(live, CameraPTZActivity.class);
		assertEquals(2, ptz.getIntent().getIntExtra("CameraIndex", -1));
		assertEquals(1f, ptz.getIntent().getFloatExtra("Scale", 0), 0);
		assertEquals("Lobby", ((TextView) content(ptz)).getText().toString());
		click(R.id.playback_button_folder);
		PlaybackMenuActivity playback = next(live, PlaybackMenuActivity.class);
		assertEquals(2, playback.getIntent().getIntExtra("CameraIndex", -1));
		// The playback menu is started with FLAG_ACTIVITY_NO_HISTORY, so it is not kept in the
		// back stack once left.
		assertNotEquals(0, playback.getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
		assertEquals("Lobby", ((TextView) content(playback)).getText().toString());
	}

	@Test
	public void ioMenuListsPinsTogglesPrivilegedOutputAndPollsStates() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		clickMenu(R.string.msg_io_device);
		// Row positions are fixed by the dialogs' layouts: input child 2 is the door contact, and
		// output children 2 and 4 are the siren and the light.
		ViewGroup inputs = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.diLinearLayout01);
		assertEquals("Door contact off", row(inputs.getChildAt(2), R.id.diontextView1, R.id.dionimageView1));
		// The first child of the input dialog opens the output dialog, which exists only after the
		// looper runs.
		inputs.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ViewGroup outputs = (ViewGroup) dialog.findViewById(R.id.doLinearLayout01);
		View siren = outputs.getChildAt(2), light = outputs.getChildAt(4);
		assertEquals("Siren off", row(siren, R.id.dotextView, R.id.doImageButton));
		assertEquals("Light on", row(light, R.id.dotextView, R.id.doImageButton));
		// Both outputs are clicked, yet only the siren's row changes to on; the light row still
		// reads on.
		siren.findViewById(R.id.doImageButton).performClick();
		light.findViewById(R.id.doImageButton).performClick();
		// A second login, made outside the app, reads the pins straight from the NVR, so the check
		// covers the server's state and not only the icons.
		ServerManager other = new ServerManager();
		assertEquals(0, other.Login("localhost", 5150, "admin", "admin"));
		assertEquals("Siren on", row(siren, R.id.dotextView, R.id.doImageButton));
		assertEquals("Light on", row(light, R.id.dotextView, R.id.doImageButton));
		assertTrue(pin(other, 201) && pin(other, 202));
		// switched off elsewhere: the 3-s poll shows it
		NpID id = new NpID();
		id.centralID = 1;
		id.localID = 201;
		// Turning the siren off through the other session changes nothing in the app directly; the
		// wait shows the open dialog's polling picks up the change.
		assertEquals(0, other.ControlDigitalOutput(id, 0));
		waitUntil(() -> row(siren, R.id.dotextView, R.id.doImageButton).equals("Siren off"));
		assertTrue(dialog.isShowing());
	}

	@Test
	public void ioPollEndsWithTheScreenLeftByHomeAndRunsAgainOnTheNextOne() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		ServerListActivity launcher = launcher();
		tap(launcher, 0);
		// Built by hand instead of with next, so the controller can later pause, stop and destroy
		// the screen.
		ActivityController<CameraDPTZActivity> screen = Robolectric.buildActivity(CameraDPTZActivity.class, shadowOf(launcher).getNextStartedActivity()).setup();
		live = screen.get();
		clickMenu(R.string.msg_io_device);
		// The poll thread started by the I/O menu; it must end once Home leaves and the screen is
		// destroyed.
		Thread poll = ReflectionHelpers.getField(live, "querry_io_thread_");
		live.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home_btn));
		screen.pause().stop().destroy();
		// A ten-second limit, so a thread that keeps running fails the assert instead of hanging
		// the test.
		poll.join(10000);
		assertFalse(poll.isAlive());
		// Opening again must start a new poll thread, so ending the first does not block later
		// polls.
		open(0);
		clickMenu(R.string.msg_io_device);
		assertNotNull(ReflectionHelpers.getField(live, "querry_io_thread_"));
	}

	@Test
	public void pushMenuTogglesRegistrationAndEventListShowsServerEvents() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		addServer("Depot", 5160, "admin", "S5");
		// One event for each server; only the S1 event may appear in the list opened from the S1
		// screen.
		app().insertPushNotifyEventList("CameraEvent1", "", "S1", "Front Door", "10:00:00", "2026-12-01", "Motion", "", "7");
		app().insertPushNotifyEventList("CameraEvent1", "", "S5", "Gate", "11:00:00", "2026-12-01", "Motion", "", "8");
		open(0);
		RemoteServer server = app().serverList.get(0);
		Nvr nvr = Nvr.find("localhost", 5150);
		// The entry's title reflects the current state: the "off" entry turns push on, and the
		// dialog then reports the switch to on.
		clickMenu(R.string.msg_push_notification_off);
		waitUntil(() -> app().getString(R.string.msg_push_notification_to_on).equals(message()));
		// The NVR must hold exactly one registration, under the id that SystemTool.GetMacAddress
		// gives for this device.
		assertEquals(Set.of(SystemTool.GetMacAddress(app())), nvr.pushRegistrations);
		assertTrue(server.getPushNotificationEnable());
		app().loadConfig();
		// The test expects the reloaded Office entry at index 2, after the two servers added in
		// memory.
		assertTrue("saved", app().serverList.get(2).getPushNotificationEnable());
		clickMenu(R.string.msg_push_notification_on);
		waitUntil(() -> app().getString(R.string.msg_push_notification_to_off).equals(message()));
		assertEquals(Set.of(), nvr.pushRegistrations);
		assertFalse(server.getPushNotificationEnable());
		clickMenu(R.string.msg_event_list);
		ListView events = (ListView) content(next(live, PushNotificationEventsActivity.class));
		assertEquals(1, events.getAdapter().getCount());
		// Each row reads date, time, event type and camera name.
		assertEquals("2026-12-01 10:00:00 Motion Front Door", events.getAdapter().getItem(0));
	}

	@Test
	public void pushCallThatFailsKeepsStateAndSaysSo() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		app().fcm_token_ = "";
		clickMenu(R.string.msg_push_notification_off);
		// The failure shows as the to-off message, and neither the NVR's registrations nor the
		// server's flag change.
		waitUntil(() -> app().getString(R.string.msg_push_notification_to_off).equals(message()));
		assertEquals(Set.of(), Nvr.find("localhost", 5150).pushRegistrations);
		assertFalse(app().serverList.get(0).getPushNotificationEnable());
	}

	@Test
	public void myViewEditMenuOpensEditorWithTheMyViewsCopies() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		addServer("Depot", 5160, "admin", "S5");
		// The MyView lists Depot's camera 2/1 first and Office's 1/1 second, and the name list
		// keeps that order, so editor row 0 reads "Warehouse".
		app().myViewServerInfoList.add(myView("Entrances", "S5", 2, 1, "S1", 1, 1));
		app().saveMyViewConfig();
		List<String> names = new ArrayList<String>(List.of("Warehouse", "Front Door")), users = new ArrayList<String>(List.of("admin", "admin"));
		app().myViewCameraNameList.add(names);
		app().myViewUserNameOfServerList.add(users);
		app().myViewUserNameOfManageServerList.add(users);
		// Row 2 is the MyView, listed after the two servers.
		open(2);
		live.onOptionsItemSelected(new RoboMenuItem(R.id.menu_edit_btn));
		MyViewEditActivity edit = next(live, MyViewEditActivity.class);
		assertEquals("Entrances", edit.getTitle().toString());
		assertTrue(edit.getIntent().getBooleanExtra("MyViewEdit", false));
		assertEquals(0, edit.getIntent().getIntExtra("MyViewEditIndex", -1));
		assertEquals("Entrances", app().newMyViewInfo.getName());
		assertEquals(List.of("S5", "S1"), app().newMyViewInfo.getServerIdList());
		// assertSame: the editor gets the very list objects of this MyView, not equal lists.
		assertSame(names, app().newMyViewCameraNameList);
		assertSame(users, app().newMyViewUserNameOfServerList);
		assertEquals("Warehouse", ((ListView) content(edit)).getAdapter().getItem(0));
		assertNotEquals(3, camera.GetCameraStatus());
	}

	@Test
	public void homeMenuLogsOutAndReturnsToServerList() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		live.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home_btn));
		assertTrue(app().serverList.get(0).isLogout);
		// Home brings the camera to status 0 and logs the server out, while
		// backDisconnectsTheCameras shows that Back leaves it logged in.
		assertEquals(0, camera.GetCameraStatus());
		assertTrue(live.isFinishing());
		Intent intent = shadowOf(live).getNextStartedActivity();
		assertEquals(ServerListActivity.class.getName(), intent.getComponent().getClassName());
		// The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP, with no Errorcode extra.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		assertFalse(intent.hasExtra("Errorcode"));
	}

	@Test
	public void homeMenuLogsOutMyViewServers() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		addServer("Depot", 5160, "admin", "S5");
		app().myViewServerInfoList.add(myView("Entrances", "S5", 2, 1, "S1", 1, 1));
		open(2);
		live.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home_btn));
		assertTrue(app().serverList.get(0).isLogout && app().serverList.get(1).isLogout);
		assertFalse(Toolkit.loginFromMyView);
		// Leaving a MyView by Home logs out every server in it, empties serverManagerList and
		// clears loginFromMyView.
		assertTrue(app().serverManagerList.isEmpty());
		assertEquals(ServerListActivity.class.getName(), shadowOf(live).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backDisconnectsTheCameras() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		open(0);
		live.onBackPressed();
		assertTrue(live.isFinishing());
		assertNotEquals(3, camera.GetCameraStatus());
		// The status leaves 3 at once but reaches 0 only later, so the test waits for it.
		waitUntil(() -> camera.GetCameraStatus() == 0);
		assertFalse(app().serverList.get(0).isLogout);
	}

	@Test
	public void rotationSwapsLayoutIconsWithAutoRotateAndLocksPortraitWithout() throws Exception {
		// With auto-rotate on, turning to landscape swaps the 1x2 icon for 2x1 and leaves the
		// orientation unlocked.
		Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
		addServer("Office", 5150, "admin", "S1");
		open(0);
		assertEquals(R.drawable.layout_1x2_button, background(R.id.camear_grid_layout02));
		RuntimeEnvironment.setQualifiers("+land");
		live.onConfigurationChanged(live.getResources().getConfiguration());
		assertEquals(R.drawable.layout_2x1_button, background(R.id.camear_grid_layout02));
		assertEquals(R.drawable.layout_5x3_nor, background(R.id.camear_grid_layout06));
		assertFalse(Toolkit.isPortrait);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, live.getRequestedOrientation());
		// With auto-rotate off, the next configuration change locks the screen to portrait.
		Settings.System.putInt(app().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		live.onConfigurationChanged(live.getResources().getConfiguration());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, live.getRequestedOrientation());
	}

	@Test
	public void p2pAlertServiceShowsItsAlert() throws Exception {
		// The launcher brings the app up before popAlertdialog; Robolectric only records the
		// started service, so the test builds and runs it by hand.
		launcher();
		NuApplication.popAlertdialog();
		Intent intent = shadowOf(app()).getNextStartedService();
		P2pAlertService service = Robolectric.buildService(P2pAlertService.class, intent).create().startCommand(0, 1).get();
		assertEquals(app().getString(R.string.msg_p2p_alert), ShadowToast.getTextOfLatestToast());
		// The service stops itself after showing the toast.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	/** Taps launcher row, opens the live view it starts and waits until the camera streams and the buttons work. */
	private void open(int row) throws Exception {
		ServerListActivity launcher = launcher();
		tap(launcher, row);
		live = next(launcher, CameraDPTZActivity.class);
		// A pending selection may have moved Toolkit.cameraIndex, so the handle is read only after
		// the screen is built.
		camera = Toolkit.loginFromMyView ? Toolkit.streamingHandle : app().serverList.get(row).getCameraInfo(Toolkit.cameraIndex);
		// Layout six's click listener shows the buttons are set up; waiting for it as well as
		// status 3 keeps later clicks from reaching buttons without listeners.
		waitUntil(() -> camera.GetCameraStatus() == 3 && live.findViewById(R.id.camear_grid_layout06).hasOnClickListeners());
	}

	private void click(int id) {
		live.findViewById(id).performClick();
	}

	/** Clicks the entry titled title of the sub-menu onPrepareOptionsMenu builds. */
	private void clickMenu(int title) {
		// A fresh MenuBuilder is filled by onPrepareOptionsMenu, and the entries sit in the
		// sub-menu of its last item.
		MenuBuilder menu = new MenuBuilder(live);
		live.onPrepareOptionsMenu(menu);
		SubMenu entries = menu.getItem(menu.size() - 1).getSubMenu();
		for (int i = 0; i < entries.size(); i++)
			if (entries.getItem(i).getTitle().toString().equals(app().getString(title)))
				((MenuItemImpl) entries.getItem(i)).invoke();
		// Runs the main looper so dialogs opened by the entry exist before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int background(int id) {
		// The resource id the background drawable was created from, as recorded by Robolectric's
		// shadow.
		return shadowOf(live.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static View content(android.app.Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** An I/O row as "name on|off". */
	private static String row(View row, int name, int state) {
		// The state icon counts as on only when it is deviceon; any other drawable reads as off.
		int icon = shadowOf(((ImageButton) row.findViewById(state)).getDrawable()).getCreatedFromResId();
		return ((TextView) row.findViewById(name)).getText() + (icon == R.drawable.deviceon ? " on" : " off");
	}

	private static boolean pin(ServerManager server_manager, int local_id) {
		NpID id = new NpID();
		id.centralID = 1;
		id.localID = local_id;
		NpDIOStatus status = new NpDIOStatus();
		// Reads the pin through the given session, always under central id 1.
		server_manager.GetDIOStatus(id, status);
		return status.m_is_on;
	}

	private static String message() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert dialog has been shown yet; the waits call equals on the expected
		// string, so a null result just keeps them waiting.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}
}
