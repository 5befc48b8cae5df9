/*
 * Opens the live view from the launcher for servers and MyViews saved through TestSupport, and
 * checks what it shows. The checks cover the camera name and count, which buttons are enabled,
 * frames reaching the GL renderer and the preview, and what swipes, the Select list, pinches,
 * double taps and a timeout change. touch builds single events, which swipe, pinch and doubleTap
 * combine into gestures for onTouchEvent or the preview's dispatchTouchEvent. The local open
 * returns without waiting for streaming, so tests wait for camera status themselves when they need
 * it.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dlink.dviewcam2.R;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.GLFrameRenderer;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.util.Toolkit;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The live view as the launcher opens it: buttons, video, swipes, Select, digital PTZ, hiding controls. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {

	/**
	 * Buttons that each test expects enabled only for a camera with audio, talk or PTZ.
	 */
	private static final int[] CAPABILITY_BUTTONS = { R.id.tab_button_audio, R.id.tab_button_talk, R.id.tab_button_ptz };
	/**
	 * Pointer index 1 shifted into the action's index bits, marking the second finger in
	 * POINTER_DOWN and POINTER_UP.
	 */
	private static final int POINTER_1 = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void serverCameraStreamsToRendererWithButtonsByCapability() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		CameraDPTZActivity live = open(0);
		CameraStreamingHandle camera = app().serverList.get(0).getCameraInfo(0);
		// The renderer is a static field of CameraStreamingHandle, and it must point at the opened
		// camera's handle.
		GLFrameRenderer renderer = CameraStreamingHandle.gl_frame_renderer_;
		assertSame(camera, renderer.getHandle());
		// Frames have arrived once the renderer's frame_ is set; the wait also requires the
		// preview view to be GONE.
		waitUntil(() -> camera.GetCameraStatus() == 3 && ReflectionHelpers.getField(renderer, "frame_") != null
				&& live.findViewById(R.id.camera_dptz_view02).getVisibility() == View.GONE);
		assertFalse(camera.gL_surface_view_in_stop_state_);
		for (int id : CAPABILITY_BUTTONS)
			assertTrue(live.findViewById(id).isEnabled());
	}

	/** onResume's pending selection, and buttons of a camera without audio, talk or PTZ. */
	@Test
	public void pendingSelectionOpensThatCameraOnceWithoutItsMissingCapabilities() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		Toolkit.myServerSelectedCameraIndex = 1;
		CameraDPTZActivity live = open(0);
		// Index 1 is the second of three cameras, shown as "2 / 3", and the pending index is reset
		// to -1, so the selection applies only once.
		assertCamera(live, "Parking", "2 / 3", 1);
		assertEquals(-1, Toolkit.myServerSelectedCameraIndex);
		for (int id : CAPABILITY_BUTTONS)
			assertFalse(live.findViewById(id).isEnabled());
		waitUntil(() -> app().serverList.get(0).getCameraInfo(1).GetCameraStatus() == 3);
	}

	/** A MyView with a server that did not log in (StartAppTest opens a plain MyView). */
	@Test
	public void myViewCameraOfServerNotLoggedInKeepsControlsDisabled() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		// Same port with a wrong password, so this server's login fails, and its camera comes
		// first in the MyView.
		addServer("Yard", 5150, "wrong", "S9");
		app().myViewServerInfoList.add(myView("Mixed", "S9", 1, 2, "S1", 1, 1));
		app().myViewCameraNameList.add(Arrays.asList("Yard gate", "Front Door"));
		CameraDPTZActivity live = open(2);
		assertCamera(live, "Yard gate", "1 / 2", 0);
		// The camera of the server that did not log in keeps PTZ, snapshot, profile and playback
		// disabled.
		for (int id : new int[] { R.id.tab_button_ptz, R.id.tab_button_snapshot, R.id.btn_profile, R.id.playback_button_folder })
			assertFalse(live.findViewById(id).isEnabled());
	}

	@Test
	public void type5ServerStreamsAndAsksPtzByExtendedId() throws Exception {
		addServer("Depot", 5160, "admin", "S5");
		CameraDPTZActivity live = open(0);
		CameraStreamingHandle camera = app().serverList.get(0).getCameraInfo(0);
		assertCamera(live, "Warehouse", "1 / 2", 0);
		assertTrue(live.findViewById(R.id.tab_button_ptz).isEnabled());
		waitUntil(() -> camera.GetCameraStatus() == 3);
		// A leftward swipe, x 300 to 20, moves to the next camera; Gate lacks PTZ, so the button
		// turns disabled.
		swipe(live, 1000, 300, 20);
		assertCamera(live, "Gate", "2 / 2", 1);
		assertFalse(live.findViewById(R.id.tab_button_ptz).isEnabled());
	}

	@Test
	public void swipesMoveBetweenCamerasAndSelectPicksFromList() throws Exception {
		RemoteServer server = addServer("Office", 5150, "admin", "S1");
		CameraDPTZActivity live = open(0);
		// A leftward swipe goes to the next camera and drops the previous one to status 1 or
		// below.
		swipe(live, 1000, 300, 20);
		assertCamera(live, "Parking", "2 / 3", 1);
		assertTrue(server.getCameraInfo(0).GetCameraStatus() <= 1);
		// A rightward swipe goes back one camera.
		swipe(live, 2000, 20, 300);
		assertCamera(live, "Front Door", "1 / 3", 0);
		assertTrue(server.getCameraInfo(1).GetCameraStatus() <= 1);
		// At the first camera, another rightward swipe does not wrap around; the screen stays on
		// Front Door.
		swipe(live, 3000, 20, 300);
		assertCamera(live, "Front Door", "1 / 3", 0);

		live.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select_btn));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(3, list.getListView().getCount());
		// Picking item 2 opens the third camera directly and stops the first one.
		shadowOf(list).clickOnItem(2);
		assertCamera(live, "Lobby", "3 / 3", 2);
		assertTrue(server.getCameraInfo(0).GetCameraStatus() <= 1);
		waitUntil(() -> server.getCameraInfo(2).GetCameraStatus() == 3);
	}

	/** The GL view. */
	@Test
	public void pinchScalesVideoAndDoubleTapRestores() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		CameraDPTZActivity live = open(0);
		GLFrameRenderer renderer = CameraStreamingHandle.gl_frame_renderer_;
		// The fingers spread from 100 to 200 px apart, doubling their distance, so the renderer's
		// scale_ must be 2 within 0.01.
		pinch(live::onTouchEvent, 1000);
		assertEquals(2f, (float) ReflectionHelpers.getField(renderer, "scale_"), 0.01f);
		doubleTap(live::onTouchEvent, 3000);
		assertEquals(1f, (float) ReflectionHelpers.getField(renderer, "scale_"), 0f);
	}

	/** The preview, which gets the frames of the camera the screen opens with. */
	@Test
	public void pinchOnStreamingPreviewZoomsItAndDoubleTapRestores() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		CameraDPTZActivity live = open(0);
		DPTZPreviewView preview = live.findViewById(R.id.camera_dptz_view02);
		// Touches are sent only after the preview reports streaming.
		waitUntil(() -> preview.is_streaming_);
		pinch(preview::dispatchTouchEvent, 2000);
		assertTrue(preview.getScale() > 1f);
		doubleTap(preview::dispatchTouchEvent, 4000);
		assertEquals(1f, preview.getScale(), 0f);
	}

	@Test
	public void controlsHideAfterTwoSecondsAndComeBackOnTouch() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		CameraDPTZActivity live = open(0);
		// Controls are still up at 1.9 s and gone by 2.1 s, which places the hide timeout between
		// the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertControls(live, View.VISIBLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertControls(live, View.GONE);
		// One touch down brings the controls back.
		live.onTouchEvent(touch(1000, MotionEvent.ACTION_DOWN, 100));
		// The action bar slides back in.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertControls(live, View.VISIBLE);
	}

	private static CameraDPTZActivity open(int position) {
		ServerListActivity launcher = launcher();
		tap(launcher, position);
		// Returns as soon as the screen is built, without waiting for the camera.
		return next(launcher, CameraDPTZActivity.class);
	}

	private static void assertCamera(CameraDPTZActivity live, String name, String count, int index) {
		assertEquals(name, ((TextView) live.findViewById(R.id.dptz_camera_name)).getText().toString());
		assertEquals(count, ((TextView) live.findViewById(R.id.cameracount_textview)).getText().toString());
		assertEquals(index, Toolkit.cameraIndex);
	}

	private static void assertControls(CameraDPTZActivity live, int visibility) {
		for (int id : new int[] { R.id.dptz_camera_name, R.id.camera_dptz_toolbar_layout, R.id.cameracount_textview })
			assertEquals(visibility, live.findViewById(id).getVisibility());
		// The action bar's showing state must match the other controls.
		assertEquals(visibility == View.VISIBLE, live.getSupportActionBar().isShowing());
	}

	/** One finger from x from to x to. */
	private static void swipe(CameraDPTZActivity live, long time, float from, float to) {
		// Down and up are 100 ms apart, with no moves between them.
		live.onTouchEvent(touch(time, MotionEvent.ACTION_DOWN, from));
		live.onTouchEvent(touch(time + 100, MotionEvent.ACTION_UP, to));
	}

	/** Two fingers 100 px apart that spread to 200 px, then lift. */
	private static void pinch(Consumer<MotionEvent> to, long time) {
		to.accept(touch(time, MotionEvent.ACTION_DOWN, 100));
		// The second finger lands 100 px right of the first; both then move apart symmetrically,
		// to 50 and 250.
		to.accept(touch(time + 10, MotionEvent.ACTION_POINTER_DOWN | POINTER_1, 100, 200));
		to.accept(touch(time + 20, MotionEvent.ACTION_MOVE, 100, 200));
		to.accept(touch(time + 30, MotionEvent.ACTION_MOVE, 50, 250));
		to.accept(touch(time + 40, MotionEvent.ACTION_POINTER_UP | POINTER_1, 50, 250));
		to.accept(touch(time + 50, MotionEvent.ACTION_UP, 50));
	}

	/** Two taps 100 ms apart, each with the small move a finger makes. */
	private static void doubleTap(Consumer<MotionEvent> to, long time) {
		// Runs twice: at time and at time + 100.
		for (long t = time; t <= time + 100; t += 100) {
			to.accept(touch(t, MotionEvent.ACTION_DOWN, 150));
			to.accept(touch(t + 10, MotionEvent.ACTION_MOVE, 150));
			to.accept(touch(t + 20, MotionEvent.ACTION_UP, 150));
		}
	}

	/** A touch screen event at time with one finger per x, all at y 200, finger i with id i. */
	private static MotionEvent touch(long time, int action, float... x) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[x.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[x.length];
		for (int i = 0; i < x.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = x[i];
			coords[i].y = 200;
		}
		// Down time and event time are both time; x and y precision are 1, and the touch screen is
		// the source.
		return MotionEvent.obtain(time, time, action, x.length, properties, coords, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}
}
