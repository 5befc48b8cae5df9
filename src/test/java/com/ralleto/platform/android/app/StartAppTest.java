/*
 * Robolectric tests that start the server-list launcher, tap one of its rows and check what
 * follows: which activity opens, the camera name and count labels in the live view, failure
 * dialogs, the helper threads behind each tap, and the message shown after a pop to the root
 * activity. Each test first adds servers (and sometimes a My View entry) through the TestSupport
 * helpers, then opens the launcher and taps a row by index.
 */
package com.ralleto.platform.android.app;

import static com.ralleto.platform.android.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.dlink.dviewcam2.R;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, its taps and their logins. Also README's start command. */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	@Test
	public void tapOnSavedServerOpensLiveViewOfFirstCamera() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		ServerListActivity launcher = launcher();
		tap(launcher, 0);
		CameraDPTZActivity live = next(launcher, CameraDPTZActivity.class);
		CameraStreamingHandle camera = app().serverList.get(0).getCameraInfo(0);
		// The labels are read only after the first camera's status reaches 3 and
		// camera_dptz_view02 is hidden; reading them earlier could catch values set before that
		// point.
		waitUntil(() -> camera.GetCameraStatus() == 3 && live.findViewById(R.id.camera_dptz_view02).getVisibility() == View.GONE);
		String name = text(live, R.id.dptz_camera_name), count = text(live, R.id.cameracount_textview);
		// The printed name, count and button states are output only; of these, only the name and
		// count are asserted below.
		System.out.println("Live view: " + name + " (" + count + "), streaming");
		int[] buttons = { R.id.tab_button_audio, R.id.tab_button_talk, R.id.tab_button_ptz, R.id.tab_button_snapshot, R.id.btn_profile };
		String[] labels = { "audio", "talk", "PTZ", "snapshot", "profile" };
		for (int i = 0; i < buttons.length; i++)
			System.out.println("  " + labels[i] + " button: " + (live.findViewById(buttons[i]).isEnabled() ? "enabled" : "disabled"));
		assertEquals("Front Door", name);
		// The count label has the form "position / total": this is the first of three cameras.
		assertEquals("1 / 3", count);
		assertNotNull(app().getServerHelper());
	}

	@Test
	public void wrongPasswordShowsFailureAndStays() throws Exception {
		addServer("Office", 5150, "wrong", "S1");
		ServerListActivity launcher = launcher();
		tap(launcher, 0);
		// No started activity means the failed login leaves the user on the launcher.
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(app().serverList.get(0).isLogout);
	}

	@Test
	public void tapOnMyViewOpensMyViewMode() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		addServer("Depot", 5160, "admin", "S5");
		app().myViewServerInfoList.add(myView("Entrances", "S5", 2, 1, "S1", 1, 1));
		ServerListActivity launcher = launcher();
		// Rows 0 and 1 are the two servers, so the test expects the My View entry at row 2.
		tap(launcher, 2);
		CameraDPTZActivity live = next(launcher, CameraDPTZActivity.class);
		assertTrue(Toolkit.loginFromMyView);
		// One server manager is expected for each of the two servers that the My View entry names.
		assertEquals(2, app().serverManagerList.size());
		assertEquals("Warehouse", text(live, R.id.dptz_camera_name));
		assertEquals("1 / 2", text(live, R.id.cameracount_textview));
		waitUntil(() -> Toolkit.streamingHandle.GetCameraStatus() == 3);
	}

	@Test
	public void tappingAgainAfterBackLeavesOnlyTheNewestHelper() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		addServer("Depot", 5160, "admin", "S5");
		app().myViewServerInfoList.add(myView("Entrances", "S5", 2, 1, "S1", 1, 1));
		ServerListActivity launcher = launcher();
		// Both kinds of row are checked: row 0 uses the server helper and row 2 the My View
		// helper. Each is tapped twice, with back pressed in between.
		for (int row : new int[] { 0, 2 }) {
			Thread[] helpers = new Thread[2];
			for (int i = 0; i < 2; i++) {
				tap(launcher, row);
				helpers[i] = row == 0 ? app().getServerHelper() : app().getMyViewServerHelper();
				next(launcher, CameraDPTZActivity.class).onBackPressed();
			}
			// The join waits at most two seconds; if the first helper is still running by then,
			// the next assertion fails.
			helpers[0].join(2000);
			assertFalse(helpers[0].isAlive());
			assertTrue(helpers[1].isAlive());
		}
	}

	@Test
	public void popToRootTellsTheLauncherWhy() throws Exception {
		addServer("Office", 5150, "admin", "S1");
		ServerListActivity launcher = launcher();
		tap(launcher, 0);
		CameraDPTZActivity live = next(launcher, CameraDPTZActivity.class);
		// Checking that no alert exists yet ensures that the dialog read below comes from the pop
		// and not from an earlier step.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		NuApplication.popToRootActivity(NuApplication.Errorcode_Server_Connection_Lost);
		next(live, ServerListActivity.class);
		assertEquals(app().getString(R.string.msg_error_server_connection_lost), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/**
	 * This helper casts the view found by id to TextView, so an id that names any other kind of
	 * view throws ClassCastException.
	 */
	private static String text(CameraDPTZActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
