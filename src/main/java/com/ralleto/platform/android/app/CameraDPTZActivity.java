/*
 * Shows one live camera full screen. The user can zoom and pan the picture, swipe to the
 * neighbouring camera, switch live audio and two-way talk, cycle the stream profile, pick a grid
 * layout, and view or drive the camera's digital inputs and outputs. onResume resolves server_ and
 * streaming_handle_ from static Toolkit state, either through the my-view lookup or the server
 * list, then builds the layout and starts the helper threads. PreviousCamera, NextCamera and
 * ChangeCamera detach the preview from the old camera, then run much of the same setup again for
 * the new index. State is shared through static Toolkit fields such as cameraIndex, streamType,
 * talkEnable and loginFromMyView, and through the static querry_io_flag_ that the I/O dialog
 * fragment also reads. Worker threads switch audio, poll I/O pins, record talk audio and wait for
 * the GL view; they talk to the UI through plain fields and runOnUiThread.
 */
package com.ralleto.platform.android.app;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dlink.dviewcam2.R;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamInfo;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.GLFrameRenderer;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.TouchManager;
import com.ralleto.liveviewer.ds.Vector2D;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.BaseActivity;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.event.TouchListener;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.platform.android.widget.SingleCameraLayout;
import com.ralleto.sdk.NpDIOStatus;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpDeviceCapability;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpPTZCapability;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.NpSubDeviceExt;
import com.ralleto.sdk.NpTalkAudioFormat;
import com.ralleto.sdk.ServerManager;
import com.ralleto.util.SystemTool;
import com.ralleto.util.Toolkit;

import java.io.IOException;
import java.util.Vector;

public class CameraDPTZActivity extends BaseActivity implements CameraPacketListener, TouchListener {

	/**
	 * Request code for the snapshot, playback, event-list and my-view edit screens; REQUEST_PTZ is
	 * used only when the PTZ screen is opened.
	 */
	private final static int REQUEST_SNAPSHOT = 1;
	private final static int REQUEST_PTZ 		= 2;
	/**
	 * Selects which dialog MyAlertDialogFragment builds. AddButton treats any other destination,
	 * such as the 3 used for Cancel, as a plain dismiss.
	 */
	private static final int DIALOG_DI = 1;
	private static final int DIALOG_DO = 2;
	/**
	 * AUDIO_OFF and AUDIO_ON are swapped by SetAudioThread only after the player call returns 0.
	 * CameraAudioSetting sets AUDIO_DISABLE when the camera lacks audio, and neither the audio
	 * button nor the thread has a branch for it.
	 */
	private final static int AUDIO_OFF = 0;
	private final static int AUDIO_ON = 1;
	private final static int AUDIO_DISABLE = 2;
	/**
	 * Static, so it is shared with the dialog fragment. True while an UpdateIO poll thread should
	 * run, and checked before starting another. Camera switches, back press and destroy clear it.
	 */
	private static boolean querry_io_flag_ = false;
	/**
	 * Written by CameraAudioSetting; while it is false, the audio button ignores clicks.
	 */
	private boolean camera_audio_support_ = true;
	
	private RemoteServer server_;
	private NuApplication app_;
	/**
	 * server_index_ indexes app_.serverList outside my-view mode, and my_view_sever_index_ indexes
	 * the my-view lists. Both come from the launching intent and are passed on to every child
	 * screen.
	 */
	private int server_index_, my_view_sever_index_;	
	private int camera_index_;
	private DPTZPreviewView preview_;
	private GLFrameRenderer gl_renderer_;
	private GLSurfaceView gl_surface_view_;
	/**
	 * Handle of the camera now on screen, replaced on each camera switch. Most methods dereference
	 * it directly, so they depend on onResume or a switch method having found a camera.
	 */
	private CameraStreamingHandle streaming_handle_ = null;

	/**
	 * One tenth of the display width in pixels, used as the swipe threshold for
	 * Toolkit.getDirection. touch_sensitive_unit_ is one fiftieth of the width and is the
	 * per-event drag distance passTouchEvent needs before it pans. On a 1080 px wide display these
	 * are 108 and 21.
	 */
	private int page_sensitive_;
	private int touch_sensitive_unit_;
	/**
	 * Event time of the first up of a possible double tap; 0 means no tap is pending. It is
	 * cleared after the second up, by a move more than a second later, and by any pinch.
	 */
	private long last_touch_up_time_;
	/**
	 * The first MOVE of a one-finger or two-finger gesture only sets its flag, so no delta is
	 * taken from a point left over from an earlier gesture. Both flags are cleared when a second
	 * finger lifts.
	 */
	private boolean single_touch_;
	private boolean multi_touch_;
	/**
	 * Set when a pinch changed the zoom, so the ACTION_UP that ends the pinch is not counted as a
	 * tap toward a double-tap reset in passTouchEvent.
	 */
	private boolean up_event_from_move_action_;

	private int audio_status_ = AUDIO_OFF;
	/**
	 * set_audio_in_progress_ is true while a SetAudioThread runs, and the audio button ignores
	 * clicks meanwhile. When leave_set_audio_state_ is true, that thread leaves its loop at the
	 * next check. Back press and CameraAudioSetting set it; onResume and the audio button clear
	 * it.
	 */
	private boolean set_audio_in_progress_ = false;
	private boolean leave_set_audio_state_ = false;

	private Context context_ = null;
	/**
	 * Filled from the app's FCM token inside the push toggle thread, then sent with the register
	 * or unregister call.
	 */
	private String reg_id_;
	private String push_register_content_ = null;

	private Handler handler_ = new Handler();
	/**
	 * True between onResume and onPause. The hide timer neither hides views nor reposts itself
	 * while this is false.
	 */
	private boolean app_in_front_ = false;

	/**
	 * Keyed by a pin's position in the camera's input or output device list. AddDiView and
	 * AddDoView store the dialog button and its shown on/off state; the UpdateIO poller reads them
	 * and redraws a button only when the polled state differs.
	 */
	private SparseArray<ImageButton> input_pinid_btn_ = new SparseArray<ImageButton>();
	private SparseArray<ImageButton> output_pinid_btn_ = new SparseArray<ImageButton>();// index, ImageButton
	private SparseBooleanArray input_pinid_status_ = new SparseBooleanArray();
	private SparseBooleanArray output_pinid_status_ = new SparseBooleanArray();
	/**
	 * Pixels taken from the display width when sizing a pin's label, leaving room for the pin's
	 * button on the same row.
	 */
	private final int io_width_ = 55;
	/**
	 * Scratch status filled by the GetDIOStatus calls on the UI thread in AddDiView, AddDoView and
	 * the output click handler. The poll thread declares its own.
	 */
	private NpDIOStatus io_status_ = new NpDIOStatus();
	private Thread querry_io_thread_;
	
	/* -------------------Talk------------------- */

	private int device_min_buffer_size_ = 0,camera_rec_buf_size_;
	private AudioRecord recorder_ = null;
	/**
	 * Loop flag for RecordPlayThread, cleared by camera switches, back press and a failed send.
	 */
	private boolean is_recording_ = false;

	/* -------------------PTZ------------------- */

	private Vector2D position_ = new Vector2D();
	private float scale_ = 1f;
	private float angle_ = 0f;

	/**
	 * Pointer history used for move deltas and finger vectors. onTouchEvent replaces it with a new
	 * instance each time it resets the zoom.
	 */
	private TouchManager touch_manager_ = new TouchManager(10);	
		
	/**
	 * first_point_ is the first finger's position at the last handled event, and second_point_ the
	 * second finger's. first_point_without_reset_ keeps the ACTION_DOWN position for the whole
	 * gesture, so swipe distance is measured from where the finger went down.
	 */
	private Point first_point_ = new Point(), second_point_ = new Point(), first_point_without_reset_ = new Point();

	/**
	 * Checked when the talk recorder fails to start. If the camera's rate is not listed, the
	 * failure dialog names that rate; otherwise it shows the generic message.
	 */
	private int[] talk_support_samplerate_ = {8000, 11025, 16000, 22050, 44100};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this comes ahead of
		// super.onCreate and the later setContentView.
		supportRequestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);		
		Bundle extras = getIntent().getExtras();	
		// Indices come from the launching intent. The camera index comes from static
		// Toolkit.cameraIndex, which onResume reads again on every return.
		if (extras != null)	{
			app_ = (NuApplication) getApplication();
			server_index_ = extras.getInt("ServerIndex");
			camera_index_ = Toolkit.cameraIndex;
			my_view_sever_index_ = extras.getInt("MyViewSeverIndex");
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		app_in_front_ = true;
		// Re-read because a swipe here or another screen may have changed the shared camera index
		// while this one was paused.
		camera_index_ = Toolkit.cameraIndex;
		// In my-view mode, getMyViewServerAndCamera leaves the server and handle for this index in
		// Toolkit.server and Toolkit.streamingHandle. Otherwise the handle is looked up in the
		// server at server_index_.
		if(Toolkit.loginFromMyView) { 
			Toolkit.getMyViewServerAndCamera(app_, my_view_sever_index_, camera_index_);			
			server_ = Toolkit.server;
			streaming_handle_ = Toolkit.streamingHandle;
    	}else {			
			server_ = ((NuApplication) getApplication()).serverList.get(server_index_);
			streaming_handle_ = server_.getCameraInfo(camera_index_);
		}
		// A pending selection from elsewhere overrides the camera once. It is reset to -1 so later
		// resumes fall back to Toolkit.cameraIndex.
		if(Toolkit.myServerSelectedCameraIndex != -1) {
			streaming_handle_ = server_.getCameraInfo(Toolkit.myServerSelectedCameraIndex);
			camera_index_ = Toolkit.myServerSelectedCameraIndex;
			Toolkit.cameraIndex = camera_index_;
			Toolkit.myServerSelectedCameraIndex = -1;
		}
		// Runs before InitActivityLayout, which draws the profile button from the
		// Toolkit.streamType set here.
		if (streaming_handle_ != null) {
			LoadStreamType(streaming_handle_);
		}
		// InitActivityLayout must come first because it sets the content view that the later
		// lookups need. UpdateDeviceInfo refreshes audio and PTZ data before CameraTalkSetting and
		// UpdateUI read capabilities.
		InitActivityLayout();
		EnableOpenglUiThread();
		UpdateDeviceInfo();
		CameraTalkSetting();
		NuApplication.setCurrentActivity(this);		
		Toolkit.inEventViewMode = false;
		Toolkit.inPushNotificationPlay = false;
		Toolkit.isInPlaybackSetting = false;
		leave_set_audio_state_ = false;
		Toolkit.isSingleView = true;
		TextView camera_name_view = (TextView) findViewById(R.id.dptz_camera_name);		
		camera_name_view.setText(streaming_handle_.GetName());		
		SetConnectingProfileType(streaming_handle_);
		// Any status other than 3 becomes 4. SetAudioThread does nothing until the status reads 3.
		if( streaming_handle_.GetCameraStatus() != 3 )
			streaming_handle_.SetCameraStatus(4);
		CameraAudioSetting();		
		Toolkit.showConfirmAlert(this);
		
		// CameraAudioSetting above has just set the leave flag and shown audio as off. So the flag
		// is cleared again, and the thread is started from AUDIO_OFF so it switches audio back on
		// after its 500 ms wait.
		if(streaming_handle_.GetCameraAudioEnable()){
			leave_set_audio_state_ = false;
	    	ImageButton audio_button = (ImageButton) findViewById(R.id.tab_button_audio);
	    	audio_button.setBackgroundResource(R.drawable.audio_on_button);
	    	if(Toolkit.audioCheck){
	    		audio_status_ = AUDIO_OFF;
	    		Toolkit.audioCheck = false;
	    		SetAudioThread(500);
	    	}else{	    		
	    		audio_status_ = AUDIO_OFF;
	    		SetAudioThread(500);
	    	}	    	
		}
		// When auto login to my view is set, message 2 is posted to the shared alert handler.
		if(Toolkit.autoLoginMyView) {
			Message msg = new Message();
			msg.what = 2;
			Toolkit.alertDialogHandler.sendMessage(msg);
		}
		
		// The menu is rebuilt so onPrepareOptionsMenu re-checks the I/O and push entries for this
		// camera. ResetHideTimer shows the controls and starts the two-second hide countdown.
		UpdateUI();
		invalidateOptionsMenu();
		ResetHideTimer();
		
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the hide timer from hiding views or reposting while the screen is in the
		// background.
		app_in_front_ = false;
		// Drops any portrait lock so the next screen is not held to it.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		app_.resetCurrentActivity(this);
		gl_surface_view_.onResume(); //Let view become visible to show the camera's background
	}

	@Override
	public void onBackPressed() {
		Toolkit.isSingleView = false;
		// Ends the audio thread, turns off camera audio, stops the I/O poller and the talk loop,
		// and disconnects every camera of this server before leaving.
		leave_set_audio_state_ = true;
		streaming_handle_.SetCameraAudioEnable(false);
		querry_io_flag_ = false;
		server_.disconnectAllCamera();
		is_recording_ = false;
		Toolkit.audioCheck = false;
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();		
		querry_io_flag_ = false;
		app_.resetCurrentActivity(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reads the system auto-rotate setting. With rotation on, the grid buttons get images for
		// the new orientation and the swipe threshold is recomputed; with it off, the screen is
		// locked to portrait.
		boolean autoRotateOn = (Settings.System.getInt(getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
		
		if(autoRotateOn){
			
			ImageButton grid_layout01 = (ImageButton)findViewById(R.id.camear_grid_layout01);
		 	ImageButton grid_layout02 = (ImageButton)findViewById(R.id.camear_grid_layout02);
		 	ImageButton grid_layout03 = (ImageButton)findViewById(R.id.camear_grid_layout03);
		 	ImageButton grid_layout04 = (ImageButton)findViewById(R.id.camear_grid_layout04);
		 	ImageButton grid_layout05 = (ImageButton)findViewById(R.id.camear_grid_layout05);
		 	ImageButton grid_layout06 = (ImageButton)findViewById(R.id.camear_grid_layout06);
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {  //Portrait    		
				grid_layout01.setBackgroundResource(R.drawable.layout_1x1_button);
				grid_layout02.setBackgroundResource(R.drawable.layout_1x2_button);
				grid_layout03.setBackgroundResource(R.drawable.layout_1x3_button);
				grid_layout04.setBackgroundResource(R.drawable.layout_2x2_button);
				grid_layout05.setBackgroundResource(R.drawable.layout_2x3_button);
				grid_layout06.setBackgroundResource(R.drawable.layout_3x5_nor);
			} else {  // landscape
				grid_layout01.setBackgroundResource(R.drawable.layout_1x1_landscape_button);
				grid_layout02.setBackgroundResource(R.drawable.layout_2x1_button);
				grid_layout03.setBackgroundResource(R.drawable.layout_3x1_button);
				grid_layout04.setBackgroundResource(R.drawable.layout_2x2_rotate_button);
				grid_layout05.setBackgroundResource(R.drawable.layout_3x2_button);
				grid_layout06.setBackgroundResource(R.drawable.layout_5x3_nor);     		
			}
			
			// The sixth grid layout is offered only when Toolkit.deviceType is 1.
			if(Toolkit.deviceType != 1)
				grid_layout06.setVisibility(View.GONE);
			
			Point point= new Point();    		
    		getWindowManager().getDefaultDisplay().getSize(point);
    		Toolkit.isPortrait  = point.y > point.x;    			
    		page_sensitive_ = point.x/10;    		
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);			
		}
		
		// A second check of the same setting. With rotation on, it also recomputes the drag
		// threshold and refreshes the button states for the new size.
		if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			Point point= new Point();    		
			getWindowManager().getDefaultDisplay().getSize(point);
			Toolkit.isPortrait  = point.y > point.x;
			touch_sensitive_unit_ = point.x/50;
			page_sensitive_ = point.x/10;
			UpdateUI();
		}
		ResetHideTimer();
	}	

	// Hide UI interface when user doesn't interact interface for 
	//more than 2 seconds ( this.ResetHideTimer() is called by program whenever user interact the interface)
	private Runnable hide_ui_timer_ = new Runnable(){
		@Override
		public void run() {
			// Reposts itself every two seconds, so the controls stay hidden until ResetHideTimer
			// removes it. Once the screen is in the background it returns without reposting, which
			// ends the loop.
			if (!app_in_front_) return;
			findViewById(R.id.dptz_textview).setVisibility(View.GONE);
			findViewById(R.id.dptz_camera_name).setVisibility(View.GONE);
			findViewById(R.id.camera_dptz_toolbar_layout).setVisibility(View.GONE);
			findViewById(R.id.camera_dptz_scroll_view).setVisibility(View.GONE);
			findViewById(R.id.camera_layout).setVisibility(View.GONE);
			findViewById(R.id.camera_dptz_toolbar_left).setVisibility(View.GONE);
			findViewById(R.id.camera_dptz_toolbar_right).setVisibility(View.GONE);
			TextView cameracount_view = (TextView)findViewById(R.id.cameracount_textview);
			getSupportActionBar().hide();
			cameracount_view.setVisibility(View.GONE);			
			handler_.postDelayed(this, 2000);
		}		
	};

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Called again after every invalidateOptionsMenu. Clearing first keeps the inflated items
		// and the submenu from being added twice.
		menu.clear();
		getMenuInflater().inflate(R.menu.menu_camera_dptz, menu);

		// The home item appears only when this screen was reached by picking a grid layout.
		if (!Toolkit.gotoSingleCameraByLayout)
			menu.findItem(R.id.menu_home_btn).setVisible(false);

		// One package type gets a white action bar; all others get dark grey.
		if (NuApplication.packageType == NuApplication.SEAGATE_SURVEILLANCE)
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#FFFFFF")));
		else
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#333333")));

		// Overflow submenu with an empty title. The items below go into it, and its own icon is
		// set after they are added.
		SubMenu sub_menu = menu.addSubMenu("");	

		// Edit is shown only in my-view mode and camera select only outside it, since ChangeCamera
		// works on a single server's list.
		if (!Toolkit.loginFromMyView) 
			menu.findItem(R.id.menu_edit_btn).setVisible(false);			
		
        if (Toolkit.loginFromMyView) 
            menu.findItem(R.id.menu_select_btn).setVisible(false);

		Vector<?> io_input_devices;
		Vector<?> io_output_devices;

		// Server type 5 identifies cameras by the extended id; the other types use NpID. The same
		// split recurs in every server call in this class.
		if (server_.getServerType() == 5) {
			io_input_devices = server_.getCameraIOInputDevice(streaming_handle_.GetCameraNpIDExt());
			io_output_devices = server_.getCameraIOOutputDevice(streaming_handle_.GetCameraNpIDExt());
		}
		else {
			io_input_devices = server_.getCameraIOInputDevice(streaming_handle_.GetCameraNpID());
			io_output_devices = server_.getCameraIOOutputDevice(streaming_handle_.GetCameraNpID());
		}

		// The I/O entry appears only when the camera has at least one input or output pin. It
		// always opens the input dialog first.
		if (io_input_devices.size() != 0 || io_output_devices.size() != 0) {
			sub_menu.add(R.string.msg_io_device).setIcon(
					R.drawable.dido_button).setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					final MyAlertDialogFragment newFragment = MyAlertDialogFragment.newInstance(DIALOG_DI, CameraDPTZActivity.this);
					newFragment.show(getFragmentManager(), "dialog");
					return false;
				}
			});
		}
		
		// Push and event-list entries appear only for direct logins, not my view, to servers other
		// than types 5 and 2, and only when Toolkit reports push support.
		if ( server_.getServerType() != 5 && 
        		server_.getServerType() != 2 &&
        		!Toolkit.loginFromMyView &&
            	Toolkit.isSupportPushNotification()) {
		 
			final boolean gcmSupport = Toolkit.isSupportGCM(this);
			int resourceId = 0;			    	
			String content_string = "";
			// The entry's icon and label show the current push state, so tapping it means turning
			// that state around.
			if (server_.getPushNotificationEnable()) {
				resourceId = R.drawable.push_enable_button;
				content_string = getResources().getString(R.string.msg_push_notification_on);
			}else {
				resourceId = R.drawable.push_disable_button;
				content_string = getResources().getString(R.string.msg_push_notification_off);
			}

			sub_menu.add(content_string).setIcon(
					resourceId).setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// The network calls run off the UI thread. The stored state changes and is
					// saved only when register or unregister returns 0; afterwards the UI thread
					// rebuilds the menu and reports the state as it now stands, so a failed call
					// reports the unchanged state.
					new Thread(new Runnable() {
						@Override
						public void run() {
							final String deviceModel = Build.MODEL;
							final String deviceMac = SystemTool.GetMacAddress(context_);
							// Without FCM support, push_register_content_ keeps whatever it held
							// before; it is null on first use.
							if (gcmSupport) {
								reg_id_ = app_.fcm_token_;
								push_register_content_ = "platform=Android" + "&messaging_system=fcm&token=" + reg_id_;
							}
							// Finds this same server object in the list so the changed flag is
							// written back at its position before the config is saved.
							int serverListIndex = app_.serverList.indexOf(server_);
							if (server_.getPushNotificationEnable()) {
								if (app_.serverManager.UnRegPushNotification(deviceMac, deviceModel, push_register_content_) == 0) {
									server_.setPushNotificationEnable(false);
									app_.serverList.set(serverListIndex, server_);
									app_.saveConfig();
								}
							}else {								
								if (app_.serverManager.RegisterPushNotification(deviceMac, deviceModel, push_register_content_) == 0) {
									server_.setPushNotificationEnable(true);
									app_.serverList.set(serverListIndex, server_);
									app_.saveConfig();
									// After a successful registration, this server and token are
									// taken off the push black list.
									Toolkit.removePushBlackList(context_, server_, reg_id_);
								}								
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									invalidateOptionsMenu();
									AlertDialog.Builder builder = new AlertDialog.Builder(CameraDPTZActivity.this);    		
									builder.setTitle(R.string.msg_warning);
									builder.setIcon(0);								
									if (server_.getPushNotificationEnable())			        	
										builder.setMessage(R.string.msg_push_notification_to_on);	
									else
										builder.setMessage(R.string.msg_push_notification_to_off);
									builder.setNeutralButton(R.string.msg_ok, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {}
									});
									builder.show();
								}
							});							
						}
					}).start();														
					return false;
				}
			});
			sub_menu.add(R.string.msg_event_list).setIcon(
					R.drawable.event_view_button).setOnMenuItemClickListener(new OnMenuItemClickListener() {
				public boolean onMenuItemClick(MenuItem item) {
					// The event list opens at its first page.
					Toolkit.pageIndex = 0;
					Bundle bundle = new Bundle();
					Intent intent = new Intent(CameraDPTZActivity.this, PushNotificationEventsActivity.class);	
					bundle.putInt("ServerIndex", server_index_);
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_SNAPSHOT);
					return false;
				}
			});
		}
		// The submenu's own item is the overflow button. It is always shown in the action bar with
		// the overflow icon.
		MenuItem mi = sub_menu.getItem();

		if (NuApplication.packageType == NuApplication.SEAGATE_SURVEILLANCE)
			mi.setIcon(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
		else
			mi.setIcon(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
						   MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Any menu use counts as interaction and restarts the hide countdown.
		ResetHideTimer();

		switch (item.getItemId()) {
			case R.id.menu_edit_btn:
				Toolkit.pageIndex = 0;
				// The camera status is set to 1 before leaving for the edit screen, as on the
				// other exits to child screens.
				streaming_handle_.SetCameraStatus(1);
				Bundle bundle = new Bundle();
				Intent myview_intent = new Intent(context_, MyViewEditActivity.class);
				bundle.putString("MyViewName", app_.myViewServerInfoList.get(Toolkit.currentMyViewIndex).getName());
				bundle.putBoolean("MyViewEdit", true);
				bundle.putInt("MyViewEditIndex", Toolkit.currentMyViewIndex);
				myview_intent.putExtras(bundle);
				// Reloads the my-view config, then copies the current my view's info and name
				// lists, chosen by Toolkit.currentMyViewIndex, into app_'s new* working fields
				// before the edit screen starts.
				app_.loadMyViewConfig();
				app_.newMyViewInfo = app_.myViewServerInfoList.get(Toolkit.currentMyViewIndex);
				app_.newMyViewCameraNameList = app_.myViewCameraNameList.get(Toolkit.currentMyViewIndex);
	            app_.newMyViewUserNameOfServerList = app_.myViewUserNameOfServerList.get(Toolkit.currentMyViewIndex);
	            app_.newMyViewUserNameOfManageServerList = app_.myViewUserNameOfManageServerList.get(Toolkit.currentMyViewIndex);
				startActivityForResult(myview_intent, REQUEST_SNAPSHOT);
				break;
			case R.id.menu_select_btn:
				SelectCamera();
				break;
            case R.id.menu_home_btn:
				// Logs out of my view or of this server, then finishes and pops to the root
				// screen. If logout throws IOException, the finish and pop are skipped and this
				// screen stays open.
				try
				{					
					if (Toolkit.loginFromMyView)
					{						
						Toolkit.logoutMyView();
					}
					else
					{
						server_.logout(app_);						
					}
					finish();
					NuApplication.popToRootActivity(-1);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
		}

		// Always consumes the item, including ids this switch does not handle.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent motion_event) {
        int action = motion_event.getAction();
        // The mask strips the pointer index bits, so POINTER_DOWN and POINTER_UP compare equal
        // whichever finger caused them.
        action &= MotionEvent.ACTION_MASK;

        // Updated before anything reads it, so the move delta and finger vectors below include
        // this event.
        touch_manager_.update(motion_event);

        // One finger pans position_ by its move, rotated by -angle_ so the pan follows the screen
        // axes after the picture has been rotated.
        if(motion_event.getPointerCount() == 1){
            //Move
            position_.add(touch_manager_.moveDelta(0).rotate(-angle_));
        }
        if (action == MotionEvent.ACTION_DOWN) {
        	first_point_.set((int) motion_event.getX(), (int) motion_event.getY());   
        	first_point_without_reset_.set((int) motion_event.getX(), (int) motion_event.getY());
        	ResetHideTimer();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
        	// Looks up the index of pointer id 1; if that pointer is absent the result is negative
        	// and the event is declined.
        	final int idx = motion_event.findPointerIndex(1);
            if(idx > motion_event.getPointerCount() || idx < 0){
            	return false;
            }

        	second_point_.set((int) motion_event.getX(idx), (int) motion_event.getY(idx));            
        } else if (action == MotionEvent.ACTION_UP) {
        	// The first up stores its time. The second up clears it and, if it came within 300 ms,
        	// resets zoom, pan, rotation and touch history. Ups at 1000 and 1250 ms reset (250 <
        	// 300); ups at 1000 and 1400 ms only clear the stored time.
        	if(last_touch_up_time_ == 0)
        		last_touch_up_time_ = motion_event.getEventTime();
        	else{
        		long touch_diff_time = motion_event.getEventTime() - last_touch_up_time_;
        		if(touch_diff_time < 300){
                	angle_ = 0;
        			first_point_   = new Point();
        			second_point_  = new Point();
        			position_ = new Vector2D();
        			touch_manager_ = new TouchManager(10);
        			gl_renderer_.setTranslation(0, 0, null);
        			scale_ = 1f;
        		}
        		last_touch_up_time_ = 0;
        	}
    		// A swipe switches camera only when the picture is unzoomed and the gesture had no
    		// second finger. The direction comes from the offset since ACTION_DOWN, tested against
    		// page_sensitive_. Bit 1 goes to PreviousCamera, and bit 4 to NextCamera only when bit
    		// 1 is clear. Both also require scale_ to be exactly 1 and the server not logged out.
    		if( (scale_ == 1 || scale_ == 0) && !multi_touch_){
	    		int direction = Toolkit.getDirection(motion_event.getX() - first_point_without_reset_.x, motion_event.getY() - first_point_without_reset_.y, page_sensitive_);
	    		if( (direction & 1) != 0){
	    			if( !server_.isLogout && scale_ == 1f)
	    				PreviousCamera();
	    		}
	    		else if( (direction & 4) != 0) {
	    			if( !server_.isLogout && scale_ == 1f)
	    				NextCamera();
	    		}
	    	}
        } else if (action == MotionEvent.ACTION_POINTER_UP) {           
        	// The remaining finger takes over second_point_'s position, so the next one-finger
        	// move is not measured from the finger that lifted.
        	single_touch_ = false;
        	multi_touch_ = false;
        	first_point_.set(second_point_.x, second_point_.y);          
        } else if (action == MotionEvent.ACTION_MOVE) {
        	// After the first move, each one-finger move sends the accumulated pan to the renderer
        	// while zoomed. The pan is divided by 1.2 times the renderer size: 240 px on a 1000 px
        	// wide renderer gives 0.2.
        	if(motion_event.getPointerCount() == 1){        		
        		if (!single_touch_)
        				single_touch_ = true;
        		else
        			if(scale_ != 1f)
        				gl_renderer_.setTranslation((position_.getX()/(gl_renderer_.getWidth()*1.2f)), (position_.getY()/(gl_renderer_.getHeight()*1.2f)), null);
        	        
    			// A move more than one second after a pending tap cancels that tap, so a long
    			// drag's up does not complete a double tap.
    			if(motion_event.getEventTime() - last_touch_up_time_ > 1000){
    				last_touch_up_time_ = 0;
    			}  				
    			
				first_point_.set((int) motion_event.getX(), (int) motion_event.getY());
            }else if(motion_event.getPointerCount() > 1){
            	last_touch_up_time_ = 0;
            	if(!multi_touch_)
            		multi_touch_ = true;
            	else{
	            	Vector2D last_position = touch_manager_.getVector(0, 1);
	                Vector2D previous_position = touch_manager_.getPreviousVector(0, 1);
	                if(last_position != null && previous_position != null){
                	float last_distance = last_position.getLength();
                	float previous_distance = previous_position.getLength();
                	
                	up_event_from_move_action_ = true;
                    last_touch_up_time_ = 0;
                	// With no previous distance the ratio would be undefined, so the scale is left
                	// as it was for that event.
                	if(previous_distance != 0){
                		scale_ *= last_distance/previous_distance;
                	}
                	angle_ -= Vector2D.getSignedAngleBetween(last_position, previous_position);
	                }
            	}
            }
        }
    	
    	// Pinching below 1 puts the picture back to its unzoomed, centred, unrotated state with
    	// fresh touch history.
    	if(scale_ < 1){
    		angle_ = 0;
			first_point_   = new Point();
			second_point_  = new Point();
			position_ = new Vector2D();
			touch_manager_ = new TouchManager(10);
			gl_renderer_.setTranslation(0, 0, null);
			scale_ = 1f;
		}
    	
        // The renderer takes the scale only between 1 and 6. Past 6 it keeps the last value it was
        // given, while scale_ goes on changing.
        if(scale_ >= 1 && scale_ < 6)
            gl_renderer_.setScale(scale_);
		
		return true;		
	}

	@Override
	public void passTouchEvent(MotionEvent motion_event) {
		// Gestures forwarded by DPTZPreviewView, which zooms and pans the preview view itself
		// rather than the GL renderer.
		int action = motion_event.getAction();
        action &= MotionEvent.ACTION_MASK;

        if (action == MotionEvent.ACTION_DOWN) {
        	first_point_.set((int) motion_event.getX(), (int) motion_event.getY());
        	first_point_without_reset_.set((int) motion_event.getX(), (int) motion_event.getY());
        	ResetHideTimer();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
        	final int idx = motion_event.findPointerIndex(1);
            if(idx > motion_event.getPointerCount() || idx < 0){
            	return;
            }

        	second_point_.set((int) motion_event.getX(idx), (int) motion_event.getY(idx));
        } else if (action == MotionEvent.ACTION_UP) {        	
        	// Double-tap detection as in onTouchEvent, but a second tap within 300 ms calls
        	// restoreScaleTranslate on the preview. An up that ends a pinch is skipped once and
        	// clears its flag.
        	if(!up_event_from_move_action_){
        		if(last_touch_up_time_ == 0)
            		last_touch_up_time_ = motion_event.getEventTime();
	    		else{
	    			long touch_diff_time = motion_event.getEventTime() - last_touch_up_time_;
	        		if(touch_diff_time < 300){
	        			preview_.restoreScaleTranslate();
	        		}
	        		last_touch_up_time_ = 0;
	    		}
        	}else
        		up_event_from_move_action_ = false;
        	
        	// Swipes use the preview's own scale. Camera switching is allowed at 1 or 0 with no
        	// second finger, and only while the server is not logged out.
        	float scale = preview_.getScale();
    		if( (scale == 1 || scale == 0) && !multi_touch_){
	    		int direction = Toolkit.getDirection(motion_event.getX() - first_point_without_reset_.x, motion_event.getY() - first_point_without_reset_.y, page_sensitive_);
	    		if( (direction & 1) != 0){
	    			if( !server_.isLogout)
	    				PreviousCamera();
	    		}
	    		else if( (direction & 4) != 0) {
	    			if( !server_.isLogout)
	    				NextCamera();
	    		}
	    	}
            

        } else if (action == MotionEvent.ACTION_POINTER_UP) {           
        	single_touch_ = false;
        	multi_touch_ = false;
        	first_point_.set(second_point_.x, second_point_.y);           
        } else if (action == MotionEvent.ACTION_MOVE) {
        	// Each case works out a pan delta and the clamps further down apply it. One-finger
        	// moves use the preview's width and height, and two-finger moves its padding as well.
        	int canvas_width = preview_.getPreviewWidth();
        	int canvas_height = preview_.getPreviewHeight();
        	float scale = preview_.getScale();        	
        	float delta_x = 0f, delta_y = 0f;
			if(motion_event.getPointerCount() == 1){        		
        		if (!single_touch_)
        			single_touch_ = true;
        		else{
        			// Movement is measured from the previous event, and the first point is updated
        			// either way. So a move no larger than touch_sensitive_unit_ is dropped, not
        			// added to the next one.
        			if(Math.abs(motion_event.getX() - first_point_.x) + Math.abs(motion_event.getY() - first_point_.y) > touch_sensitive_unit_){	        			
        				delta_x = motion_event.getX() - first_point_.x;
        				delta_y = motion_event.getY() - first_point_.y;        				
        			}
        		}
			    		
    			if(motion_event.getEventTime() - last_touch_up_time_ > 1000){
    				last_touch_up_time_ = 0;
    			}

				first_point_.set((int) motion_event.getX(), (int) motion_event.getY());
            }else if(motion_event.getPointerCount() > 1 && preview_.is_streaming_){
            	final int idx0 = motion_event.findPointerIndex(0);
            	final int idx1 = motion_event.findPointerIndex(1);
                if(idx0 > motion_event.getPointerCount() || idx1 > motion_event.getPointerCount() 
                   || idx0 < 0 || idx1 < 0){
                	return;
                }
            	
            	float x0 = motion_event.getX(idx0);
            	float x1 = motion_event.getX(idx1);
            	float y0 = motion_event.getY(idx0);
            	float y1 = motion_event.getY(idx1);
            	
            	if(!multi_touch_)
            		multi_touch_ = true;
            	else{
            		// scale_ becomes the ratio of the current finger distance to the one at the
            		// previous event, and acts only when the distance changed by more than 1 px.
            		double last_diff = Math.sqrt(Math.pow((first_point_.x - second_point_.x), 2) + Math.pow((first_point_.y - second_point_.y), 2));
            		double diff = Math.sqrt(Math.pow((x0 - x1), 2) + Math.pow((y0 - y1), 2));
            		if(Math.abs(diff - last_diff) > 1d){
            			int [] padding = preview_.getPreviewPadding();            			
	            		scale_ = (float) (diff/last_diff);

	            		// Clamps so the preview scale times this step stays between 1 and 16. With
	            		// preview scale 4 and a ratio of 5, the product 20 gives scale_ = 4; with
	            		// scale 2 and a ratio of 0.2, the product 0.4 gives scale_ = 0.5.
	            		if(scale_*scale < 1.0){
	            			scale_ = 1.0f/scale;	            					            				
	            		}		
		            	if(scale_*scale >= 16.0f){
		            		scale_ = 16.0f/scale;		            	  		       
		            	}
		            	// Shifts by half the growth of the padded size to keep the zoom centred. A
		            	// 1000 px width with no padding and a ratio of 1.2 gives delta_x = 0.1 ×
		            	// -1000 = -100.
		            	delta_x = ((scale_ - 1)/2)*(-canvas_width - padding[1] - padding[3]);
	            		delta_y = ((scale_ - 1)/2)*(-canvas_height - padding[0] - padding[2]);
	                	
	                	up_event_from_move_action_ = true;
	                    last_touch_up_time_ = 0;                	
	                    // Records the latest pinch ratio in the shared Toolkit.scale.
	                    Toolkit.scale = scale_;
            		}
            	}
            	// Stored on every two-finger move, so the next step's ratio is relative to this
            	// event and not to the start of the pinch.
            	first_point_.set((int) x0, (int) y0);
				second_point_.set((int) x1, (int) y1);
            }
			
			float translate_x = preview_.getTranslateX();
			float translate_y = preview_.getTranslateY();
			
			// The first clamp keeps translation at or below 0, so the left or top edge never comes
			// inside the view. The second keeps the scaled size plus translation at least the
			// canvas size. With width 1000, total scale 2, translate -900 and delta -200: 2000 -
			// 900 - 200 = 900 < 1000, so delta becomes -100 and translation ends at -1000.
			if(delta_x + translate_x > 0) delta_x = 0 - translate_x;
			if(canvas_width*scale*scale_ + translate_x + delta_x < canvas_width) delta_x = canvas_width - canvas_width*scale*scale_ - translate_x;
			if(delta_y + translate_y > 0) delta_y = 0 - translate_y;				
			if(canvas_height*scale*scale_ + translate_y + delta_y < canvas_height) delta_y = canvas_height - canvas_height*scale*scale_ - translate_y;
			
			preview_.translate(delta_x, delta_y);            
        }
	}

	private void EnableOpenglUiThread() {
		new Thread() {
			@Override
			public void run() {
				// Button listeners are wired from this worker thread. It then checks once a second
				// until the handle's stop flag, set by InitActivityLayout, is false, and then
				// hides the preview view on the UI thread.
				InitButtonCallbackFunc();
				// wait until the GL surface view leaves its stopped state
				while (streaming_handle_.gL_surface_view_in_stop_state_) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						preview_.setVisibility(View.GONE);
					}
				});
			}
		}.start();
	}
	
	private final void InitActivityLayout() {
		// Runs again on every camera switch. setContentView inflates a fresh view tree, so
		// preview_, the GL view and all buttons are new objects each time and need their listeners
		// set again.
		Toolkit.currentActivity = this;
		context_ = this;

		// With auto-rotate off the screen is locked to portrait; the size-based thresholds are
		// taken either way.
		if(Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Point point= new Point();    		
		getWindowManager().getDefaultDisplay().getSize(point);
		Toolkit.isPortrait  = point.y > point.x;
		touch_sensitive_unit_ = point.x/50;
		page_sensitive_ = point.x/10;    		

		setContentView(R.layout.camera_dptz);

        preview_ = (DPTZPreviewView) findViewById(R.id.camera_dptz_view02);
        // Hands the new preview a connecting message for this handle before any stream listener is
        // attached.
        PacketEvent evt = new PacketEvent(null, 0, this.getResources().getString(R.string.msg_connecting));
        preview_.PacketReceive(streaming_handle_, evt);

        SingleCameraLayout scl = ((SingleCameraLayout) findViewById(R.id.single_camera_layout));
        scl.initComponents(R.id.camera_dptz_view02);
        preview_.setTouchEventListener(this);
        // Static fields on CameraStreamingHandle point at the current preview, renderer and GL
        // view, so they must be set again after each re-inflation.
        CameraStreamingHandle.preview_ = preview_;

		gl_surface_view_ = (GLSurfaceView) findViewById(R.id.camera_dptz_view01);
        // The GL version must be chosen before setRenderer, and the render mode can be set only
        // after it. Frames are drawn only when requested.
        gl_surface_view_.setEGLContextClientVersion(2);
		gl_renderer_ = new GLFrameRenderer(gl_surface_view_, context_, server_, streaming_handle_);

		CameraStreamingHandle.gl_frame_renderer_ = gl_renderer_;
		gl_surface_view_.setRenderer(gl_renderer_);
		CameraStreamingHandle.gl_surface_view_ = gl_surface_view_;
		gl_surface_view_.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// With no camera the screen finishes before the handle's stop flag is set.
		if (streaming_handle_ == null) { finish(); return; }
		// Marks the GL view as stopped and pauses it. EnableOpenglUiThread waits for this flag to
		// clear before hiding the preview.
		streaming_handle_.gL_surface_view_in_stop_state_ = true;
		gl_surface_view_.onPause(); // Let view become invisible to show the camera's background

		ImageButton Btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		int profile_image = 0;
		// Profile button image for streamType 0, 1 or 2. Any other value leaves the resource id at
		// 0.
		switch (Toolkit.streamType) {
		case 0:
			profile_image = R.drawable.profile_original;
			break;
		case 1:
			profile_image = R.drawable.profile_medium;
			break;
		case 2:
			profile_image = R.drawable.profile_low;	
			break;
		}
		Btn_profile.setBackgroundResource(profile_image);

		// Landscape gets rotated grid images; in portrait the images from the layout file are
		// kept.
		if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)  {
			ImageButton grid_layout01 = (ImageButton) findViewById(R.id.camear_grid_layout01);
	     	ImageButton grid_layout02 = (ImageButton) findViewById(R.id.camear_grid_layout02);
	     	ImageButton grid_layout03 = (ImageButton) findViewById(R.id.camear_grid_layout03);
	     	ImageButton grid_layout04 = (ImageButton) findViewById(R.id.camear_grid_layout04);
	     	ImageButton grid_layout05 = (ImageButton) findViewById(R.id.camear_grid_layout05);
	     	ImageButton grid_layout06 = (ImageButton) findViewById(R.id.camear_grid_layout06);

			grid_layout01.setBackgroundResource(R.drawable.layout_1x1_landscape_button);
			grid_layout02.setBackgroundResource(R.drawable.layout_2x1_button);
			grid_layout03.setBackgroundResource(R.drawable.layout_3x1_button);
			grid_layout04.setBackgroundResource(R.drawable.layout_2x2_rotate_button);
			grid_layout05.setBackgroundResource(R.drawable.layout_3x2_button);
			grid_layout06.setBackgroundResource(R.drawable.layout_5x3_nor);
		}

		if(Toolkit.deviceType != 1)
			findViewById(R.id.camear_grid_layout06).setVisibility(View.GONE);

		TextView cameracount_view = (TextView)findViewById(R.id.cameracount_textview);
		if(Toolkit.loginFromMyView) {
			// The counter is 1-based: index 2 of 8 cameras shows "3 / 8".
			cameracount_view.setText((camera_index_ + 1) + " / " + Toolkit.myViewLoginCameraCount);
		}else {
			cameracount_view.setText((camera_index_ + 1) +" / "+ server_.cameraSize());
		}
		
		if(NuApplication.packageType == NuApplication.SEAGATE_SURVEILLANCE)
			preview_.setBackgroundColor(Color.parseColor("#EEEEEE"));					
	}

	private final void UpdateUI() {
	
		ImageButton PTZ_button = (ImageButton) findViewById(R.id.tab_button_ptz);
		ImageButton Snapshot_button = (ImageButton) findViewById(R.id.tab_button_snapshot);
		ImageButton btn_profile = (ImageButton) findViewById(R.id.btn_profile);
		ImageButton Folder_button = (ImageButton) findViewById(R.id.playback_button_folder);

		// For server type 5, PTZ is enabled when the camera supports it and the capability query
		// does not return 12. The query is sent to the manager for this server in my-view mode, or
		// to the app's single manager otherwise; if no manager is found, the -1 default still
		// enables the button. Other types rely on isSupportPTZ alone.
		if (Toolkit.loginFromMyView || server_.getServerType() == 5) {
			if (server_.getServerType() == 5) {
				if( server_.isSupportPTZ(streaming_handle_.GetCameraNpIDExt()) ) {
					ServerManager ptz_server_manager = null;
					if (!Toolkit.loginFromMyView)
						ptz_server_manager = app_.serverManager;
					else {
						int server_manager_index = server_.getServerManagerIndex();
						ptz_server_manager = app_.serverManagerList.get(server_manager_index);
					}

					NpPTZCapability ptz = new NpPTZCapability();
					int error = -1;
					if (null != ptz_server_manager) {
						error = ptz_server_manager.GetPTZCapabilityExt(server_.getPtzID(streaming_handle_.GetCameraNpIDExt()), ptz);
					}

					if(error == 12) {
						PTZ_button.setBackgroundResource(R.drawable.ptz_disable);
						PTZ_button.setEnabled(false);
					}else{
						PTZ_button.setBackgroundResource(R.drawable.ptz_button);
						PTZ_button.setEnabled(true);
					}
				}else {
					PTZ_button.setBackgroundResource(R.drawable.ptz_disable);
					PTZ_button.setEnabled(false);
				}
			}
			else {
				if( server_.isSupportPTZ(streaming_handle_.GetCameraNpID()) ){
					PTZ_button.setBackgroundResource(R.drawable.ptz_button);
					PTZ_button.setEnabled(true);
				}else {
					PTZ_button.setBackgroundResource(R.drawable.ptz_disable);
					PTZ_button.setEnabled(false);
				}
			}
		}else {
			if( server_.isSupportPTZ(streaming_handle_.GetCameraNpID()) ){
				PTZ_button.setBackgroundResource(R.drawable.ptz_button);
				PTZ_button.setEnabled(true);
			}else {
				PTZ_button.setBackgroundResource(R.drawable.ptz_disable);
				PTZ_button.setEnabled(false);
			}
		}
	
		// A my-view login whose server is not itself logged in disables PTZ, snapshot, profile and
		// folder, overriding the PTZ result above.
		if (Toolkit.loginFromMyView && !server_.getServerLoginMyView()) {
			PTZ_button.setBackgroundResource(R.drawable.ptz_disable);
			Snapshot_button.setBackgroundResource(R.drawable.snapshot_disable);
			btn_profile.setBackgroundResource(R.drawable.profile_low_disable);	
			Folder_button.setBackgroundResource(R.drawable.profile_low_disable);
			Folder_button.setBackgroundResource(R.drawable.folder_disable);
			PTZ_button.setEnabled(false);
			Snapshot_button.setEnabled(false);
			btn_profile.setEnabled(false);
			Folder_button.setEnabled(false);
		}
	}

	private	void InitButtonCallbackFunc() {
		ImageButton PTZ_button = (ImageButton) findViewById(R.id.tab_button_ptz);
		ImageButton Snapshot_button = (ImageButton) findViewById(R.id.tab_button_snapshot);
		ImageButton btn_profile = (ImageButton) findViewById(R.id.btn_profile);       	
		ImageButton Folder_button = (ImageButton) findViewById(R.id.playback_button_folder);
		ImageButton audio_button = (ImageButton) findViewById(R.id.tab_button_audio);
		final ImageButton talk_button = (ImageButton) findViewById(R.id.tab_button_talk);

		// Same my-view rule as UpdateUI, applied to the enabled state only.
		if (!server_.getServerLoginMyView() && Toolkit.loginFromMyView) {
			PTZ_button.setEnabled(false);
			Snapshot_button.setEnabled(false);
			btn_profile.setEnabled(false);
			Folder_button.setEnabled(false);
		}	
				
		// Opens playback without history, so it is not kept on the back stack once left.
		Folder_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Toolkit.isInPlaybackSetting = true;
				Bundle bundle = new Bundle();
				bundle.putInt("ServerIndex", server_index_);
				bundle.putInt("CameraIndex", camera_index_);
				bundle.putInt("MyViewSeverIndex", my_view_sever_index_);
				Intent intent = new Intent(CameraDPTZActivity.this, PlaybackMenuActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_SNAPSHOT);
			}
		});
		
		// Passes the preview's current zoom and pan so the PTZ screen can start from the same
		// view.
		PTZ_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {	
				Bundle bundle = new Bundle();        	
				Intent intent = new Intent(CameraDPTZActivity.this, CameraPTZActivity.class);
				bundle.putFloat("Scale", preview_.getScale());
				bundle.putFloat("TranslateX", preview_.getTranslateX());
				bundle.putFloat("TranslateY", preview_.getTranslateY());
				bundle.putInt("ServerIndex", server_index_);
				bundle.putInt("CameraIndex", camera_index_);
				bundle.putInt("MyViewSeverIndex", my_view_sever_index_);
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUEST_PTZ);
			}
		});

		// The button image and the handle's audio flag change at once. SetAudioThread then makes
		// the player call, and audio_status_ flips only when that call succeeds. Clicks are
		// ignored while a switch is running or the camera has no audio.
		audio_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {	    		
				ImageButton audio_button = (ImageButton) findViewById(R.id.tab_button_audio);
				leave_set_audio_state_ = false;
	    		if(camera_audio_support_ && !set_audio_in_progress_){
	    			if(audio_status_ == AUDIO_OFF){
			    		audio_button.setBackgroundResource(R.drawable.audio_on_button);
			    		streaming_handle_.SetCameraAudioEnable(true);			    		
			    		SetAudioThread(500);
				    }else if(audio_status_ == AUDIO_ON){
				    	audio_button.setBackgroundResource(R.drawable.audio_off_button);
				    	streaming_handle_.SetCameraAudioEnable(false);
				    	SetAudioThread(500);
				    }
	    		}
			}
		});
		
		// When talk is off, it starts only if the record permission is already granted; otherwise
		// a request is made and onRequestPermissionsResult starts talk on grant. When talk is on,
		// clearing Toolkit.talkEnable ends RecordPlayThread's loop, and the recorder is stopped
		// and talk disabled here as well.
		talk_button.setOnClickListener(new View.OnClickListener() {		
			public void onClick(View v) {
				if (!Toolkit.talkEnable) {
					if (VerifyRecordAudioPermission()) {
						handleAudioOn();
					}
				} else {
					findViewById(R.id.tab_button_talk).setBackgroundResource(R.drawable.talk_off_button);
					Toolkit.talkEnable = false;
					if (recorder_ != null)
						recorder_.stop();
					app_.serverManager.DisableTalk();
				}		
	        }
		});   

		Snapshot_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {					
				Bundle bundle = new Bundle();
				Intent intent = new Intent(CameraDPTZActivity.this, SnapshotActivity.class);

				// 1228800 bytes is 640 × 480 × 4, the largest frame the 640 × 480 scaled snapshot
				// can fill. The buffer goes to the snapshot screen through
				// Toolkit.setMJPEGHDImage.
				byte[] jpeg_buffer = new byte[1228800];	
				int jpegWidth = 640, jpegHeight = 480;
				
				// Direct logins to servers other than type 5 address the camera by index; type 5
				// by extended id; my-view logins by NpID.
				if ((!Toolkit.loginFromMyView) && (server_.getServerType() != 5))
					server_.snapshotScaleImage(camera_index_, jpeg_buffer, jpegWidth, jpegHeight);
				else if (server_.getServerType() == 5)
					server_.snapshotScaleImage(streaming_handle_.GetCameraNpIDExt(), jpeg_buffer, jpegWidth, jpegHeight);
				else {
					server_.snapshotScaleImage(streaming_handle_.GetCameraNpID(), jpeg_buffer, jpegWidth, jpegHeight);
				}
				bundle.putInt("width", jpegWidth);
				bundle.putInt("height", jpegHeight);
				Toolkit.setMJPEGHDImage(jpeg_buffer);				
				bundle.putFloat("Scale", preview_.getScale());
				bundle.putFloat("TranslateX", preview_.getTranslateX());
				bundle.putFloat("TranslateY", preview_.getTranslateY());	
				bundle.putInt("ServerIndex", server_index_);
				bundle.putInt("CameraIndex", camera_index_);
				bundle.putInt("MyViewSeverIndex", my_view_sever_index_);
				intent.putExtras(bundle);
				streaming_handle_.SetCameraStatus(1);
				startActivityForResult(intent, REQUEST_SNAPSHOT);
			}
		});

		btn_profile.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageButton Btn_profile = (ImageButton) findViewById(R.id.btn_profile);
				int profile_image = R.drawable.profile_low;
				// Cycles the type downward with wrap-around: 1 becomes 0, 0 becomes 2, and 2
				// becomes 1.
				int stream_type = Toolkit.streamType - 1;
				if(stream_type < 0) stream_type = 2;
				Toolkit.streamType = stream_type;
				
				SaveStreamType();
				// SaveStreamType may reset the stream type from the camera profile
				stream_type = Toolkit.streamType;
				
				switch (stream_type) {
					case 0:
						profile_image = R.drawable.profile_original;
						break;
					case 1:
						profile_image = R.drawable.profile_medium;
						break;
					case 2:
						profile_image = R.drawable.profile_low;	
						break;
				}

				// Type 0 asks for ORIGINAL, except that a type 1 server without an original
				// profile for this camera gets NORMAL. Type 1 asks for LOW and type 2 for MINIMUM;
				// these two also turn camera audio off unless the server is type 1. My-view mode
				// looks the camera up by id, and direct login by index.
				if(Toolkit.loginFromMyView) {					
					if (stream_type == 0) {
						if(server_.getServerType() == 1) {

							if(server_.getOriginalProfileById(streaming_handle_.GetCameraNpID())) {																
								streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);									
								streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
							} else {								
									streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);																	
									streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);
							}
						} else {						
								streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);								
								streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
						}
					} else if (stream_type == 1) {
						streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.LOW);
						streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.LOW);
						if (server_.getServerType() != 1)
							streaming_handle_.SetCameraAudioEnable(false);
					} else {
						streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
						streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
						if (server_.getServerType() != 1)
							streaming_handle_.SetCameraAudioEnable(false);
					}	
				}else {
					if (stream_type == 0) {
						if(server_.getServerType() == 1) {
							if(server_.getOriginalProfile(Toolkit.cameraIndex)) {
								streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);																	
								streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
							}else {	
								streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);																	
								streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);
							}
						}else {																
							streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);								
							streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
						}
					} else if (stream_type == 1) {
						streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.LOW);		
						streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.LOW);
						if (server_.getServerType() != 1)
							streaming_handle_.SetCameraAudioEnable(false);
					} else {
						streaming_handle_.SetCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
						streaming_handle_.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
						if (server_.getServerType() != 1)
							streaming_handle_.SetCameraAudioEnable(false);
					}
				}
		
				try {
					// Blocks the UI thread for one second before the button image and states are
					// refreshed.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Btn_profile.setBackgroundResource(profile_image);
				Toolkit.changeProfile = true;	
				UpdateUI();
				// If audio is still enabled after the profile change, the audio thread is started
				// again from off to turn it back on.
				if( streaming_handle_.GetCameraAudioEnable() ) {   
					audio_status_ = AUDIO_OFF;
		    		SetAudioThread(500);
				}
			}
		});

		// Row 0 holds the grid button ids and row 1 the layout numbers 1 to 6 they select.
		int[][] information = {{ R.id.camear_grid_layout01, R.id.camear_grid_layout02, R.id.camear_grid_layout03, R.id.camear_grid_layout04, R.id.camear_grid_layout05, R.id.camear_grid_layout06},
							   { 1, 2, 3, 4, 5, 6 }
		};
		for ( int i = 0 ; i < information[0].length ; i++ ) {
			final int id = information[0][i];
			final int layout_number = information[1][i];
			ImageButton grid_layout_button =  (ImageButton) findViewById(id);
			grid_layout_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Layout 1 is this single view, so it does nothing. Any other number is saved
					// as the default layout for the server or the my view. The camera index is
					// reset to 0, and the screen leaves through onBackPressed, which also stops
					// audio, talk, I/O polling and the camera connections.
					if (layout_number != 1) {
						if (!Toolkit.loginFromMyView) {
							streaming_handle_.SetCameraStatus(1);	             			
							app_.serverDefaultLayoutList.set(server_index_, String.valueOf(layout_number));							
							app_.saveServerDefaultLayoutCfg();						
						} else{ 									
							streaming_handle_.SetCameraStatus(1);									
							app_.myViewDefaultLayoutList.set(my_view_sever_index_, String.valueOf(layout_number));							
							app_.saveMyViewDefaultLayoutCfg();									
						}
						Toolkit.cameraIndex = 0;
						Toolkit.gotoSingleCameraByLayout = false;
						onBackPressed();
					}
				}
			});
    	}
	}

	private void UpdateDeviceInfo() {
		// Only server types 1, 3 and 4 get their audio and PTZ info refreshed. In my-view mode
		// this happens only when that server is logged in, through its own manager.
		if(server_.getServerType() == 1  || server_.getServerType() == 3 || server_.getServerType() == 4) {
			if(Toolkit.loginFromMyView) {
				if(server_.getServerLoginMyView())	{
					app_.serverManagerList.get(server_.getServerManagerIndex()).UpdateAudioInfo(streaming_handle_.GetCameraNpID());
					app_.serverManagerList.get(server_.getServerManagerIndex()).UpdateDevicePTZInfo(streaming_handle_.GetCameraNpID());
					server_.updatePTZAudioInfo(app_);
				}		
			}else {
				app_.serverManager.UpdateAudioInfo(streaming_handle_.GetCameraNpID());	
				app_.serverManager.UpdateDevicePTZInfo(streaming_handle_.GetCameraNpID());
				server_.updatePTZAudioInfo(app_);
			}		
		}
	}

	private void PreviousCamera() {
		// Index 0 is the first camera, so a swipe past it does nothing.
		if (camera_index_ == 0) return;

		if (streaming_handle_ == null) return;

		// disable audio for changing camera to stop audio thread first
		streaming_handle_.SetCameraAudioEnable(false); 
		is_recording_ = false;
		Toolkit.talkEnable = false;
		querry_io_flag_ = false;  //stop timer thread

		streaming_handle_.SetCameraStatus(1);

		if( Toolkit.loginFromMyView) {
			if( server_.getServerType() == 5 ) {
				server_.removeMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
				server_.removeMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
			}
			else {
				server_.removeMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
				server_.removeMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
			}
		}
		else {
			server_.removePacketListener(camera_index_, preview_);
			server_.removeCameraListener(camera_index_, preview_);
		}

		// Clears the renderer's pan and frame so the old camera's picture is not shown under the
		// new one.
		gl_renderer_.setTranslation(0f, 0f, null);
		gl_renderer_.update(null);

		if (NuApplication.packageType == NuApplication.SEAGATE_SURVEILLANCE)
			preview_.setBackgroundColor(Color.parseColor("#EEEEEE"));		
		
		streaming_handle_.SetCameraStatus(1);
		camera_index_ = camera_index_ - 1;
		Toolkit.cameraIndex = camera_index_;

		if( Toolkit.loginFromMyView) {				
			Toolkit.getMyViewServerAndCamera(app_, my_view_sever_index_, camera_index_);
			server_ = Toolkit.server;
			streaming_handle_ = Toolkit.streamingHandle;
		}
		else
			streaming_handle_ = server_.getCameraInfo(camera_index_);
		
    	if (streaming_handle_ != null) {
    		// The stream type is loaded and the connecting message shown before the device info
    		// refresh and layout rebuild for the new camera.
    		LoadStreamType(streaming_handle_);
			preview_.PacketReceive(streaming_handle_,
								 new PacketEvent(null, 0, this.getResources().getString(R.string.msg_connecting)));

    		if(server_.getServerType() == 1 || server_.getServerType() == 3 || server_.getServerType() == 4) {
    			if(Toolkit.loginFromMyView) {
    				if(server_.getServerLoginMyView())	{
    					app_.serverManagerList.get(server_.getServerManagerIndex()).UpdateAudioInfo(streaming_handle_.GetCameraNpID());
    					app_.serverManagerList.get(server_.getServerManagerIndex()).UpdateDevicePTZInfo(streaming_handle_.GetCameraNpID());
    					server_.updatePTZAudioInfo(app_);
    				}		
    			}else {
    				app_.serverManager.UpdateAudioInfo(streaming_handle_.GetCameraNpID());	
    				app_.serverManager.UpdateDevicePTZInfo(streaming_handle_.GetCameraNpID());
    				server_.updatePTZAudioInfo(app_);
    			}		
    		}  
            
            // Rebuilds the view tree, so the listeners added below attach the new preview_
            // instance. EnableOpenglUiThread wires the new buttons again.
            InitActivityLayout();  
    		EnableOpenglUiThread();
            SetConnectingProfileType(streaming_handle_);
            
            streaming_handle_.SetCameraStatus(4);            
            
            CameraAudioSetting();	
            CameraTalkSetting();
			TextView camera_name_view = (TextView) findViewById(R.id.dptz_camera_name);		
			camera_name_view.setText(streaming_handle_.GetName());
			TextView cameracount_view = (TextView)findViewById(R.id.cameracount_textview);
			// The new camera's packet and camera listeners are added last, after the views that
			// receive them exist.
			if(Toolkit.loginFromMyView) {	
    			if( server_.getServerType() == 5 )
    			{
    				server_.addMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
    				server_.addMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
    			}
    			else
    			{
    				server_.addMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
    				server_.addMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
    			}
	            cameracount_view.setText((camera_index_ + 1) + " / " + Toolkit.myViewLoginCameraCount);
        	}else {
        		server_.addPacketListener(camera_index_, preview_);
        		server_.addCameraListener(camera_index_, preview_);
        		cameracount_view.setText((camera_index_ + 1) +" / "+ server_.cameraSize());
        	}		
    	}

    	invalidateOptionsMenu();		
    	Toolkit.audioCheck = false;
		UpdateUI();
	}

	private void NextCamera() {
		if (streaming_handle_ == null) return;

		if(Toolkit.loginFromMyView) {
			// Stops at the last camera. In my-view mode the count is the my view's camera list
			// size; otherwise it is the server's camera count. With 8 cameras, index 7 returns
			// here.
			if (camera_index_ == app_.myViewServerInfoList.get(my_view_sever_index_).getCameraList().size()-1) return;
		}else {
			if( camera_index_ == ( server_.cameraSize() - 1 ) ) return;
		}

		// disable audio for changing camera to stop audio thread first		
		streaming_handle_.SetCameraAudioEnable(false); 

		is_recording_ = false;
		Toolkit.talkEnable = false;
		querry_io_flag_ = false;  //stop timer thread

		streaming_handle_.SetCameraStatus(1);
		if( Toolkit.loginFromMyView) {
			if( server_.getServerType() == 5 ) {
				server_.removeMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
				server_.removeMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
			}
			else {
				server_.removeMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
				server_.removeMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
			}
		}
		else {
			server_.removePacketListener(camera_index_, preview_);
			server_.removeCameraListener(camera_index_, preview_);
		}

		gl_renderer_.setTranslation(0f, 0f, null);
		gl_renderer_.update(null);

		if (NuApplication.packageType == NuApplication.SEAGATE_SURVEILLANCE)
			preview_.setBackgroundColor(Color.parseColor("#EEEEEE"));		

		camera_index_ = camera_index_ + 1;
		Toolkit.cameraIndex = camera_index_;
		if( Toolkit.loginFromMyView) {
			Toolkit.getMyViewServerAndCamera(app_, my_view_sever_index_, camera_index_);
			server_ = Toolkit.server;
			streaming_handle_ = Toolkit.streamingHandle;
    	}else {
    		streaming_handle_ = server_.getCameraInfo(camera_index_);
    	}

		
		if (streaming_handle_ != null) {
			LoadStreamType(streaming_handle_);
			preview_.PacketReceive(streaming_handle_,
								 new PacketEvent(null, 0, this.getResources().getString(R.string.msg_connecting)));
			
			if(server_.getServerType() == 1 || server_.getServerType() == 3 || server_.getServerType() == 4) {
    			if(Toolkit.loginFromMyView) {
    				if(server_.getServerLoginMyView())	{
    					app_.serverManagerList.get(server_.getServerManagerIndex()).UpdateAudioInfo(streaming_handle_.GetCameraNpID());
    					app_.serverManagerList.get(server_.getServerManagerIndex()).UpdateDevicePTZInfo(streaming_handle_.GetCameraNpID());
    					server_.updatePTZAudioInfo(app_);
    				}		
    			}else {
    				app_.serverManager.UpdateAudioInfo(streaming_handle_.GetCameraNpID());	
    				app_.serverManager.UpdateDevicePTZInfo(streaming_handle_.GetCameraNpID());
    				server_.updatePTZAudioInfo(app_);	    				
    			}		
    		}  	
            InitActivityLayout();
            EnableOpenglUiThread();
            SetConnectingProfileType(streaming_handle_);
            
            streaming_handle_.SetCameraStatus(4);

            CameraAudioSetting();
            CameraTalkSetting();
			TextView cameracount_view = (TextView)findViewById(R.id.cameracount_textview);
			TextView camera_name_view = (TextView) findViewById(R.id.dptz_camera_name);		
			camera_name_view.setText(streaming_handle_.GetName());
			if(Toolkit.loginFromMyView) {
				if( server_.getServerType() == 5 )
    			{
    				server_.addMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
    				server_.addMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpIDExt());
    			}
    			else
    			{
    				server_.addMyViewPacketListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
    				server_.addMyViewCameraListener(camera_index_, preview_, streaming_handle_.GetCameraNpID());
    			}
	            cameracount_view.setText((camera_index_ + 1) + " / " + Toolkit.myViewLoginCameraCount);
        	}else {
        		server_.addPacketListener(camera_index_, preview_);
        		server_.addCameraListener(camera_index_, preview_);
        		cameracount_view.setText((camera_index_ + 1) +" / "+ server_.cameraSize());
        	}
        	
		}

		invalidateOptionsMenu();		
		UpdateUI();
		Toolkit.audioCheck = false;

	}

	/**
	 * Used by SelectCamera, which is reached only outside my-view mode, so only the single-server
	 * listener and manager calls appear here. The index comes straight from the picked list
	 * position.
	 */
	private void ChangeCamera(int new_index) {
		if (streaming_handle_ == null) return;
		// disable audio for changing camera to stop audio thread first
		streaming_handle_.SetCameraAudioEnable(false); 
		is_recording_ = false;
		Toolkit.talkEnable = false;
		querry_io_flag_ = false;  //stop timer thread
		streaming_handle_.SetCameraStatus(1);

		server_.removePacketListener(camera_index_, preview_);
		server_.removeCameraListener(camera_index_, preview_);

		streaming_handle_.SetCameraStatus(1);
		invalidateOptionsMenu();

		gl_renderer_.setTranslation(0f, 0f, null);
		gl_renderer_.update(null);

		camera_index_ = new_index;
		Toolkit.cameraIndex = camera_index_;

		// This connecting message goes to the preview with the handle held before the lookup on
		// the next line.
		preview_.PacketReceive(streaming_handle_,
							 new PacketEvent(null, 0, this.getResources().getString(R.string.msg_connecting)));

		streaming_handle_ = server_.getCameraInfo(camera_index_);
		if (streaming_handle_ != null) {
			LoadStreamType(streaming_handle_);
			if(server_.getServerType() == 1 || server_.getServerType() == 3 || server_.getServerType() == 4) {				
				app_.serverManager.UpdateAudioInfo(streaming_handle_.GetCameraNpID());	   				
				app_.serverManager.UpdateDevicePTZInfo(streaming_handle_.GetCameraNpID());
				server_.updatePTZAudioInfo(app_);	    				
    		}  
            InitActivityLayout();
    		EnableOpenglUiThread();
            SetConnectingProfileType(streaming_handle_);
            
			streaming_handle_.SetCameraStatus(4);

			CameraAudioSetting();
			CameraTalkSetting();
			TextView cameracount_view = (TextView)findViewById(R.id.cameracount_textview);
			TextView camera_name_view = (TextView) findViewById(R.id.dptz_camera_name);		
			camera_name_view.setText(streaming_handle_.GetName());
			server_.addPacketListener(camera_index_, preview_);
			server_.addCameraListener(camera_index_, preview_);
			cameracount_view.setText((camera_index_ + 1) +" / "+ server_.cameraSize());
		}
		invalidateOptionsMenu();
		UpdateUI();
		Toolkit.audioCheck = false;
	}

	private void CameraAudioSetting() {
		final ImageButton audio_button = (ImageButton) findViewById(R.id.tab_button_audio);
		// Setting the leave flag makes any running audio thread exit, since the audio state is
		// reset below.
		leave_set_audio_state_ = true;
		boolean audio_support = false;
		
		// Only server type 1 is checked for camera audio support, by id in my-view mode and by
		// index otherwise. Every other type is treated as supporting audio.
		if(Toolkit.loginFromMyView && server_.getServerType() == 1){	
			audio_support = server_.getCamSupporAudioById(streaming_handle_.GetCameraNpID());
		}else if(server_.getServerType() == 1){
				audio_support = server_.getCamSupporAudio(camera_index_);	
		}
		
		if(audio_support && server_.getServerType() == 1 || server_.getServerType() != 1){
			camera_audio_support_ = true;
			audio_button.setBackgroundResource(R.drawable.audio_off_button);
			audio_status_ = AUDIO_OFF;
			audio_button.setEnabled(true);
		}else{
			audio_button.setBackgroundResource(R.drawable.audio_disable_disable);
			audio_status_ = AUDIO_DISABLE;
			camera_audio_support_ = false;
			audio_button.setEnabled(false);
		}
	}
	
	private void CameraTalkSetting() {
		final ImageButton talk_button = (ImageButton) findViewById(R.id.tab_button_talk);

		// Talk is offered only for server types 1, 3 and 4, and only when the device capability
		// includes TALK. The button image follows the shared Toolkit.talkEnable.
		if (server_.getServerType() == 1
				|| server_.getServerType() == 4
				|| server_.getServerType() == 3) {

			NpDeviceCapability caps = new NpDeviceCapability();
 			if(Toolkit.loginFromMyView)
 				app_.serverManagerList.get(server_.getServerManagerIndex()).GetDeviceCapability(streaming_handle_.GetCameraNpID(), caps);
 			else
 				app_.serverManager.GetDeviceCapability(streaming_handle_.GetCameraNpID(), caps);
			boolean talk_enable = caps.IsSupported(NpDeviceCapability.TALK);
			if (talk_enable) {
				if (Toolkit.talkEnable)
					talk_button.setBackgroundResource(R.drawable.talk_on_button);
				else
					talk_button.setBackgroundResource(R.drawable.talk_off_button);
				talk_button.setEnabled(true);
			} else {
				talk_button.setBackgroundResource(R.drawable.talk_disable_button);
				talk_button.setEnabled(false);
			}
		} else {
			talk_button.setBackgroundResource(R.drawable.talk_disable_button);
			talk_button.setEnabled(false);
		}
	}

	private void SetConnectingProfileType(CameraStreamingHandle handle) {
		boolean support_profile = false;		
		if (server_.getServerType() == 5) {
			// Copies the id fields into a new id object of the type the server lookup takes.
			NpIDExtSerializable camID = new NpIDExtSerializable();
			camID.localID = handle.GetCameraNpIDExt().localID;
			camID.centralID = handle.GetCameraNpIDExt().centralID;
			support_profile = server_.getCamSupportProfileByIdExt(camID);
		}
		else 
		{
			NpID camID = new NpID();
			camID.localID = handle.GetCameraNpID().localID;
			camID.centralID = handle.GetCameraNpID().centralID;
			support_profile = server_.getCamSupportProfileById(camID);
		}
		// Without profile support the type is forced to 0 and saved, the button is disabled, and
		// the camera is set to ORIGINAL.
		if (!support_profile) {
			Toolkit.streamType = 0;	
			SaveStreamType();
			ImageButton Btn_profile = (ImageButton) findViewById(R.id.btn_profile);
			Btn_profile.setBackgroundResource(R.drawable.profile_original_disable);
			Btn_profile.setEnabled(false);
			handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
			handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
		}
		else {
			// Same mapping as the profile button: 0 gives ORIGINAL, or NORMAL on a type 1 server
			// without an original profile, 1 gives LOW and any other value MINIMUM.
			if(Toolkit.streamType == 0) {
				if(server_.getServerType() == 1) {
					if(Toolkit.loginFromMyView) {
						if(server_.getOriginalProfileById(handle.GetCameraNpID())) {									
							handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
							handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
						} else {
								handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);
								handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);
						}
					} else {
						if(server_.getOriginalProfile(Toolkit.cameraIndex)) {								
							handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
							handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
						} else {
								handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);
								handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.NORMAL);
						}
					}
				} else {
					handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
					handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.ORIGINAL);
				}				
			}
			else if(Toolkit.streamType == 1) {
				handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.LOW);
				handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.LOW);
			}
			else {
				handle.SetCameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
				handle.Set1x1CameraStreamProfile(NpDefine.NpStreamProfile.MINIMUM);
			}
			ImageButton Btn_profile = (ImageButton) findViewById(R.id.btn_profile);
			int profile_image = 0;
			switch (Toolkit.streamType) {
				case 0:
					profile_image = R.drawable.profile_original;
					break;
				case 1:
					profile_image = R.drawable.profile_medium;
					break;
				case 2:
					profile_image = R.drawable.profile_low;
					break;
			}
			Btn_profile.setBackgroundResource(profile_image);
			Btn_profile.setEnabled(true);
		}
	}

	private void SetAudioThread(final int sleepTime){
		set_audio_in_progress_ = true;
		new Thread(new Runnable(){
			public void run() {
				int error_code = -1;
				
		    	// Loops until one player call returns 0 or the leave flag is set. Each pass first
		    	// sleeps sleepTime ms (200 ms when it is 0) and then skips until the camera status
		    	// is 3. From AUDIO_OFF it calls SetAudioOn, and from AUDIO_ON SetAudioOff,
		    	// flipping audio_status_ on success. A camera stuck at another status keeps it
		    	// polling every 500 ms.
		    	while(error_code != 0){
		    		if(leave_set_audio_state_)
		    			break;
		    		if(sleepTime != 0){
		    			try {Thread.sleep(sleepTime);} catch (InterruptedException e) {e.printStackTrace();}
		    		}else if(error_code != 0){
		    			try {Thread.sleep(200);} catch (InterruptedException e) {e.printStackTrace();}
		    		}

    				if( streaming_handle_.GetCameraStatus() != 3 ) continue;

		    		if(audio_status_ == AUDIO_OFF){    			
		    			if (server_.getServerType() == 5)
			    			error_code = server_.getLiveViewPlayer().SetAudioOn(streaming_handle_.GetCameraNpIDExt());
			    		else
			    			error_code = server_.getLiveViewPlayer().SetAudioOn(streaming_handle_.GetCameraNpID());

		    			if(error_code == 0){
		    				audio_status_ = AUDIO_ON;		    				
		    			}
		    		}else if(audio_status_ == AUDIO_ON){
		    			error_code = server_.getLiveViewPlayer().SetAudioOff();
		    			if(error_code == 0){
		    				audio_status_ = AUDIO_OFF;
		    			}
		    		}
		    	}	
		    	
		    	// Waits 100 ms after the loop before the audio button accepts clicks again.
		    	try {Thread.sleep(100);} catch (InterruptedException e) {e.printStackTrace();}
		    	set_audio_in_progress_ = false;
		    	
			}}).start();
	}

	private void SelectCamera() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Change camera to");

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		CameraStreamingHandle camera_info_;
		// List positions match camera indices in the server's handle vector, so the picked
		// position is passed to ChangeCamera as the new index. Picking the current camera does
		// nothing.
		for (int i=0; i< server_.getCameraStreamingHandleVector().size(); i++) {
			camera_info_ = server_.getCameraStreamingHandleVector().get(i);
			arrayAdapter.add(camera_info_.GetName());
		}

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });

		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	if (which != Toolkit.cameraIndex) {
	    					ChangeCamera(which);
		                }
		            }
		        });
		builder.show();		
	}

	private void UpdateIO() {
		// Every 3 seconds, polls each pin that has a dialog button and redraws the button only
		// when the state differs from the map. Output states also need a 0 result. The device
		// lists are fetched once when the thread starts.
		querry_io_thread_ = new Thread(new Runnable() {
				@Override
				public void run() {
					// Its own status, so a DO click on the UI thread never reads one this thread wrote.
					NpDIOStatus io_status_ = new NpDIOStatus();
					NpSubDevice io_input_device = null;
					NpSubDevice io_output_device = null;
					NpSubDeviceExt io_input_ext_device = null;
					NpSubDeviceExt io_output_ext_device = null;
					Vector<NpSubDevice> io_input_devices = null;
					Vector<NpSubDevice> io_output_devices = null;
					Vector<NpSubDeviceExt> io_input_ext_devices = null;
					Vector<NpSubDeviceExt> io_output_ext_devices = null;

					if (server_.getServerType() == 5) {
						io_input_ext_devices = server_.getCameraIOInputDevice(streaming_handle_.GetCameraNpIDExt());
						io_output_ext_devices = server_.getCameraIOOutputDevice(streaming_handle_.GetCameraNpIDExt());
					}
					else {
						io_input_devices = server_.getCameraIOInputDevice(streaming_handle_.GetCameraNpID());
						io_output_devices = server_.getCameraIOOutputDevice(streaming_handle_.GetCameraNpID());
					}
					
					// The flag is checked in both loop conditions and after each pass, so clearing
					// it stops the thread after the call in progress.
					while(querry_io_flag_) {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						//Poll input status
						for (int i = 0; i < (server_.getServerType() == 5 ? io_input_ext_devices.size()
																		  : io_input_devices.size())
										&& querry_io_flag_; i++) {
							if (server_.getServerType() == 5)
								io_input_ext_device = io_input_ext_devices.get(i);
							else
								io_input_device = io_input_devices.get(i);

							// Index i matches the position AddDiView used, since both walk the
							// same device list in order.
							ImageButton inputbtn = input_pinid_btn_.get(i);
							if (inputbtn != null) {
								if (server_.getServerType() == 5)
									if (Toolkit.loginFromMyView)
										app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_input_ext_device.id, io_status_);
									else
										app_.serverManager.GetDIOStatus(io_input_ext_device.id, io_status_);
								else 
									if (Toolkit.loginFromMyView)
										app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_input_device.id, io_status_);
									else
										app_.serverManager.GetDIOStatus(io_input_device.id, io_status_);
								
								// SparseBooleanArray returns false for a key it does not hold.
								boolean input_status = input_pinid_status_.get(i);
								if (input_status != io_status_.m_is_on) {
									UpdateInputInfoToMap(i, io_status_.m_is_on);
									SetIoButtonResource(io_status_.m_is_on, inputbtn);
								}
							}
						}//for

						if (!querry_io_flag_) return;

						for (int i = 0; i < (server_.getServerType() == 5 ? io_output_ext_devices.size()
																		  : io_output_devices.size())
										&& querry_io_flag_; i++) {
							if (server_.getServerType() == 5)
								io_output_ext_device = io_output_ext_devices.get(i);
							else
								io_output_device = io_output_devices.get(i);

							ImageButton outputbtn = output_pinid_btn_.get(i);
							if (outputbtn != null) {
								boolean output_status = output_pinid_status_.get(i);
								int result = 0;
								if (server_.getServerType() == 5)
									if (Toolkit.loginFromMyView)
										result = app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_output_ext_device.id, io_status_);
									else
										result = app_.serverManager.GetDIOStatus(io_output_ext_device.id, io_status_);
								else
									if (Toolkit.loginFromMyView)
										result = app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_output_device.id, io_status_);
									else
										result = app_.serverManager.GetDIOStatus(io_output_device.id, io_status_);
								
								if ((result == 0) && (output_status != io_status_.m_is_on)) {
									UpdateOutputInfoToMap(i, io_status_.m_is_on);
									SetIoButtonResource(io_status_.m_is_on, outputbtn);
								}
							}
						}//for

						if (!querry_io_flag_) return;
					}//while
				}//run
			});
		querry_io_thread_.start();
	}

	private void AddDiView(Dialog dialog, NpSubDevice io_input_device, NpSubDeviceExt io_input_ext_device, int i) {
		ViewGroup linearlayout = (ViewGroup)dialog.findViewById(R.id.diLinearLayout01);
		linearlayout.setMinimumHeight(25);
		// Inflating with a root appends the row to it, so the last child is the new row.
		LayoutInflater.from(this).inflate(R.layout.dilayout, linearlayout);
		View row = linearlayout.getChildAt(linearlayout.getChildCount()-1);
		TextView textview = (TextView)row.findViewById(R.id.diontextView1);
		ImageButton inputbutton = (ImageButton)row.findViewById(R.id.dionimageView1);
		inputbutton.setBackgroundDrawable(null);
		Point point= new Point();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
		// The label takes the display width minus io_width_ and is cut to one line with an
		// ellipsis.
		textview.setWidth(point.x - io_width_);
		textview.setEllipsize(TextUtils.TruncateAt.END);
		textview.setSingleLine();

		if (server_.getServerType() == 5) {
			textview.setText(io_input_ext_device.name);
			if (Toolkit.loginFromMyView)
				app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_input_ext_device.id, io_status_);
			else
				app_.serverManager.GetDIOStatus(io_input_ext_device.id, io_status_);
		}
		else {
			textview.setText(io_input_device.name);
			if (Toolkit.loginFromMyView)
				app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_input_device.id, io_status_);
			else
				app_.serverManager.GetDIOStatus(io_input_device.id, io_status_);
		}
		// The button shows the state read just now, and that state is stored for the poller to
		// compare against.
		SetImgBtnResources(io_status_.m_is_on, inputbutton);

		AddLine(linearlayout);
		AddInputInfoToMap(i, inputbutton, io_status_.m_is_on);
	}

	private void AddDoView(Dialog dialog, final NpSubDevice io_output_device, final NpSubDeviceExt io_output_ext_device, final int i) {
		ViewGroup linearlayout = (ViewGroup)dialog.findViewById(R.id.doLinearLayout01);
		LayoutInflater.from(this).inflate(R.layout.dolayout, linearlayout);
		View row = linearlayout.getChildAt(linearlayout.getChildCount()-1);
		TextView textview = (TextView)row.findViewById(R.id.dotextView);
		final ImageButton ImgBtnDoStatus = (ImageButton)row.findViewById(R.id.doImageButton);
		ImgBtnDoStatus.setBackgroundDrawable(null);
		Point point= new Point();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(point);
		textview.setWidth(point.x - io_width_);
		textview.setEllipsize(TextUtils.TruncateAt.END);
		textview.setSingleLine();

		if (server_.getServerType() == 5) {
			textview.setText(io_output_ext_device.name);
			if (Toolkit.loginFromMyView)
				app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_output_ext_device.id, io_status_);
			else
				app_.serverManager.GetDIOStatus(io_output_ext_device.id, io_status_);
		}
		else {
			textview.setText(io_output_device.name);
			if (Toolkit.loginFromMyView)
				app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_output_device.id, io_status_);
			else
				app_.serverManager.GetDIOStatus(io_output_device.id, io_status_);
		}
		AddLine(linearlayout);

		SetImgBtnResources(io_status_.m_is_on, ImgBtnDoStatus);
		AddOutputInfoToMap(i, ImgBtnDoStatus, io_status_.m_is_on);

		// Requires I/O privilege for this pin. It re-reads the pin's state, shows the opposite
		// image at once, then sends 0 to turn an on pin off or 1 to turn an off pin on. The
		// expected new state is recorded so the poller does not redraw the old one.
		ImgBtnDoStatus.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				boolean has_iopri = false;

				if (server_.getServerType() == 5) {
					has_iopri = server_.getIOPrivilege(io_output_ext_device.id);
				}
				else {
					has_iopri = server_.getIOPrivilege(io_output_device.id);
				}

				if(!has_iopri) return;
				server_.isDoClicked = true;

				if (server_.getServerType() == 5) {
					if (Toolkit.loginFromMyView) {
						app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_output_ext_device.id, io_status_);
					}
					else {
						app_.serverManager.GetDIOStatus(io_output_ext_device.id, io_status_);
					}
				}
				else {
					if (Toolkit.loginFromMyView) {
						app_.serverManagerList.get(server_.getServerManagerIndex()).GetDIOStatus(io_output_device.id, io_status_);
					}
					else {
						app_.serverManager.GetDIOStatus(io_output_device.id, io_status_);
					}
				}
				SetImgBtnResources(!io_status_.m_is_on, ImgBtnDoStatus);
				
				if (server_.getServerType() == 5) {
					if(io_status_.m_is_on) {
						if(Toolkit.loginFromMyView) {
							app_.serverManagerList.get(server_.getServerManagerIndex()).ControlDigitalOutput(io_output_ext_device.id, 0);
						}
						else {
							app_.serverManager.ControlDigitalOutput(io_output_ext_device.id, 0);
						}
						UpdateOutputInfoToMap(i, false);
					} else {
						if (Toolkit.loginFromMyView) {
							app_.serverManagerList.get(server_.getServerManagerIndex()).ControlDigitalOutput(io_output_ext_device.id, 1);
						}
						else {
							app_.serverManager.ControlDigitalOutput(io_output_ext_device.id, 1);
						}
						UpdateOutputInfoToMap(i, true);
					}
				}
				else
				{
					if(io_status_.m_is_on) {
						if(Toolkit.loginFromMyView) {
							app_.serverManagerList.get(server_.getServerManagerIndex()).ControlDigitalOutput(io_output_device.id, 0);
						}
						else {
							app_.serverManager.ControlDigitalOutput(io_output_device.id, 0);
						}
						UpdateOutputInfoToMap(i, false);
					} else {
						if (Toolkit.loginFromMyView) {
							app_.serverManagerList.get(server_.getServerManagerIndex()).ControlDigitalOutput(io_output_device.id, 1);
						}
						else {
							app_.serverManager.ControlDigitalOutput(io_output_device.id, 1);
						}
						UpdateOutputInfoToMap(i, true);
					}
				}
			}
		});
	}

	public static class MyAlertDialogFragment extends DialogFragment {
    	/**
    	 * Set only by newInstance; the fragment calls back into this activity to build rows and
    	 * start polling.
    	 */
    	private CameraDPTZActivity camera_dptz_activity_;

        public static MyAlertDialogFragment newInstance(int id, CameraDPTZActivity camera_dptz_activity) {
            MyAlertDialogFragment frag = new MyAlertDialogFragment();
            frag.camera_dptz_activity_ = camera_dptz_activity;
            Bundle args = new Bundle();
            args.putInt("id", id);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(camera_dptz_activity_);
            int id = getArguments().getInt("id");

            switch (id) {
            // The input dialog has a button to the output dialog and a Cancel (destination 3),
            // then one row per input pin. If the poller is not running it sets the flag and starts
            // it; otherwise the running poller picks up the new buttons through the maps.
            case DIALOG_DI: {
            	dialog.setContentView(R.layout.didialog);
            	dialog.setTitle(R.string.msg_di_title);
            	ViewGroup linearlayout = (ViewGroup)dialog.findViewById(R.id.diLinearLayout01);
            	camera_dptz_activity_.AddButton(dialog, linearlayout, getResources().getString(R.string.msg_to_do), DIALOG_DO);
            	camera_dptz_activity_.AddButton(dialog, linearlayout, getResources().getString(R.string.msg_cancel), 3);

            	if (camera_dptz_activity_.server_.getServerType() == 5) {
					Vector<NpSubDeviceExt> io_input_ext_devices = camera_dptz_activity_.server_.getCameraIOInputDevice(camera_dptz_activity_.streaming_handle_.GetCameraNpIDExt());
					for (int i=0; i< io_input_ext_devices.size(); i++) {
						NpSubDeviceExt io_input_ext_device = io_input_ext_devices.get(i);
						camera_dptz_activity_.AddDiView(dialog, null, io_input_ext_device, i);
					}
				}
				else
				{
					Vector<NpSubDevice> io_input_devices = camera_dptz_activity_.server_.getCameraIOInputDevice(camera_dptz_activity_.streaming_handle_.GetCameraNpID());
					for (int i=0; i< io_input_devices.size(); i++) {
						NpSubDevice io_input_device = io_input_devices.get(i);
						camera_dptz_activity_.AddDiView(dialog, io_input_device, null, i);
					}
				}

				if (!querry_io_flag_) {
					querry_io_flag_ = true;
					camera_dptz_activity_.UpdateIO();
				}
            }
            		break;
            // Mirrors the input dialog for output pins, with a button back to the input dialog.
            case DIALOG_DO: {
            	dialog.setContentView(R.layout.dodialog);
            	dialog.setTitle(R.string.msg_do_title);
            	ViewGroup linearlayout = (ViewGroup)dialog.findViewById(R.id.doLinearLayout01);
            	camera_dptz_activity_.AddButton(dialog, linearlayout, getResources().getString(R.string.msg_to_di), DIALOG_DI);
            	camera_dptz_activity_.AddButton(dialog, linearlayout, getResources().getString(R.string.msg_cancel), 3);

            	if (camera_dptz_activity_.server_.getServerType() == 5) {
					Vector<NpSubDeviceExt> io_output_ext_devices = camera_dptz_activity_.server_.getCameraIOOutputDevice(camera_dptz_activity_.streaming_handle_.GetCameraNpIDExt());
					for (int i=0; i< io_output_ext_devices.size(); i++) {
						NpSubDeviceExt io_output_ext_device = io_output_ext_devices.get(i);
						camera_dptz_activity_.AddDoView(dialog, null, io_output_ext_device, i);
					}
            	}
				else
				{
					Vector<NpSubDevice> io_output_devices = camera_dptz_activity_.server_.getCameraIOOutputDevice(camera_dptz_activity_.streaming_handle_.GetCameraNpID());
					for (int i=0; i< io_output_devices.size(); i++) {
	            		NpSubDevice io_output_device = io_output_devices.get(i);
	            		camera_dptz_activity_.AddDoView(dialog, io_output_device, null, i);
	            	}
				}

				if (!querry_io_flag_) {
					querry_io_flag_ = true;
					camera_dptz_activity_.UpdateIO();
				}
            }
            	    break;
            default:
            	    break;
            }
            return dialog;
        }
    }

	private void UpdateInputInfoToMap(int key, boolean value) {
		// Records the state now shown for the pin at key, so the poller redraws only on a change.
		input_pinid_status_.delete(key);
		input_pinid_status_.put(key, value);
	}

	private void UpdateOutputInfoToMap(int key, boolean value) {
		output_pinid_status_.delete(key);
		output_pinid_status_.put(key, value);
	}

	private void AddInputInfoToMap(int i, ImageButton imgBtn, boolean is_open) {
		// Registering a pin replaces the button from any earlier dialog at the same index, so the
		// poller updates the newest dialog.
		input_pinid_btn_.put(i, imgBtn);
		input_pinid_status_.put(i, is_open);
	}

	private void AddOutputInfoToMap(int i, ImageButton imgBtn, boolean is_open) {
		output_pinid_btn_.put(i, imgBtn);
		output_pinid_status_.put(i, is_open);
	}

	private void AddButton(final Dialog dialog, ViewGroup linear, String label, final int Destination) {
		Button button_ = new Button(this);
		button_.setText(label);
		button_.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View v) {
				// A DI or DO destination opens that dialog as a new fragment. Any destination
				// dismisses the current dialog.
				if (Destination == DIALOG_DI || Destination == DIALOG_DO) {
		        	final MyAlertDialogFragment newFragment = MyAlertDialogFragment.newInstance(Destination, CameraDPTZActivity.this);
			        newFragment.show(getFragmentManager(), "dialog");
			    } 
				dialog.dismiss();
			}
    	});
		linear.addView(button_);		
	}

	private void AddLine(ViewGroup linear) {
   	// Adds a 1 px black separator after a pin row.
   	final int size_ = 1;
   	View horizential_line = new View(this);
   		horizential_line.setBackgroundColor(Color.BLACK);
   		horizential_line.setMinimumHeight(size_);
   	linear.addView(horizential_line);		
	}

	/**
	 * Sets the image directly, so it is for UI-thread callers. The poller uses
	 * SetIoButtonResource, which posts to the UI thread.
	 */
	private void SetImgBtnResources(boolean result, ImageButton imgBtn) {
		if(result) imgBtn.setImageResource(R.drawable.deviceon);			
		else imgBtn.setImageResource(R.drawable.deviceoff);
	}

	private void SetIoButtonResource(boolean result, final ImageButton ioButton) {
		if (result) {
			runOnUiThread(new Runnable() {
				public void run() {
					ioButton.setImageResource(R.drawable.deviceon);					
				}
			});
		}
		 else {
			runOnUiThread(new Runnable() {
				public void run() {
					ioButton.setImageResource(R.drawable.deviceoff);					
				}
			});
		 }
	}	

	private void ShowTalkFailDialog (int samplerate) {
	String alert_message = getResources().getString(R.string.msg_talk_init_fail_alert);
	// A rate of 0 shows the generic message; otherwise the rate is appended, for example " -
	// 48000Hz".
	if (samplerate != 0) alert_message = alert_message + " - " + samplerate + "Hz";

	AlertDialog.Builder builder = new AlertDialog.Builder(this);    		
	builder.setTitle(R.string.msg_warning);
	builder.setIcon(0);     
	builder.setMessage(alert_message);   
	builder.setPositiveButton(R.string.msg_ok,       new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		}
		});   
	builder.show();    		
	}

	private void ResetHideTimer() {
		findViewById(R.id.dptz_textview).setVisibility(View.VISIBLE);
		findViewById(R.id.dptz_camera_name).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_dptz_toolbar_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_dptz_scroll_view).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_layout).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_dptz_toolbar_left).setVisibility(View.VISIBLE);
		findViewById(R.id.camera_dptz_toolbar_right).setVisibility(View.VISIBLE);
		findViewById(R.id.cameracount_textview).setVisibility(View.VISIBLE);

		getSupportActionBar().show();
				
		// Removing any pending hide first keeps only one countdown queued, so the controls hide
		// two seconds after the last interaction.
		handler_.removeCallbacks(hide_ui_timer_);
		handler_.postDelayed(hide_ui_timer_, 2000);
	}

	private void handleAudioOn() {											
		// The button shows talk as on before the attempt. On failure it is set back to off at the
		// end.
		findViewById(R.id.tab_button_talk).setBackgroundResource(R.drawable.talk_on_button);
		
		// EnableTalk fills this format with the camera's rate, sample size, channels and samples
		// per packet.
		NpTalkAudioFormat audio_format = new NpTalkAudioFormat();
		if(Toolkit.loginFromMyView)
			app_.serverManagerList.get(server_.getServerManagerIndex()).EnableTalk(streaming_handle_.GetCameraNpID(), audio_format);  
		else
			app_.serverManager.EnableTalk(streaming_handle_.GetCameraNpID(), audio_format);
		
		int audioSrc = 0, audioDeviceChannel = 0, audioCamFormat = 0;
		// audioDeviceChannel holds bytes per sample: 2 for 16-bit PCM, 1 otherwise.
		if (audio_format.m_bitsPerSample == 16) {
			audioDeviceChannel = 2;
			audioCamFormat = AudioFormat.ENCODING_PCM_16BIT;				
		} else {
			audioDeviceChannel = 1;
			audioCamFormat = AudioFormat.ENCODING_PCM_8BIT;	
		}

		// One and two channels use input masks. Four channels use the quad mask, and any other
		// count the surround mask with channelCount 1.
		int channel_config = 0, channelCount;				
		if (audio_format.m_channels == 1) {
			channel_config = AudioFormat.CHANNEL_IN_MONO;
			channelCount = 1;
		} else if (audio_format.m_channels == 2) {
			channel_config = AudioFormat.CHANNEL_IN_STEREO;
			channelCount = 2;
		} else if (audio_format.m_channels == 4) {
			channel_config = AudioFormat.CHANNEL_OUT_QUAD;
			channelCount = 4;
		} else {
			channel_config = AudioFormat.CHANNEL_OUT_SURROUND;
			channelCount = 1;
		}
		
		// The packet size is samples × channels × bytes. 320 samples, mono, 16-bit gives 640
		// bytes, and the recorder buffer is the larger of this and the device minimum.
		device_min_buffer_size_ = AudioRecord.getMinBufferSize(audio_format.m_sampleRate,
														   channel_config, audioCamFormat);
		audioSrc = MediaRecorder.AudioSource.MIC;
		camera_rec_buf_size_ = audio_format.m_sampleRequest * channelCount * audioDeviceChannel;						

		try {
			recorder_ = new AudioRecord(audioSrc, audio_format.m_sampleRate, channel_config,
					audioCamFormat, device_min_buffer_size_ > camera_rec_buf_size_ ?
					 				device_min_buffer_size_ : camera_rec_buf_size_);
		}catch(Exception e) {e.printStackTrace();}

		// A recorder that was built and initialized turns talk on and starts the record thread.
		// Otherwise the user is told why, the recorder is released, and the button goes back to
		// off.
		if (recorder_ != null && recorder_.getState() == AudioRecord.STATE_INITIALIZED) { 
			is_recording_ = true;
			Toolkit.talkEnable = true; 
			(new RecordPlayThread()).start();
		} else {
			int talk_result = 0;
			for (int i = 0; i < talk_support_samplerate_.length; i++)
				if (talk_support_samplerate_[i] == audio_format.m_sampleRate) talk_result = 1;
			if (talk_result == 0) {
				ShowTalkFailDialog(audio_format.m_sampleRate);	
			}
			else ShowTalkFailDialog(0);
			if (recorder_ != null)
				recorder_.release();
			findViewById(R.id.tab_button_talk).setBackgroundResource(R.drawable.talk_off_button); 
		}					
	}

	private static String[] PERMISSIONS_RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};		
	private static final int REQUEST_PERMISSION = 1;

	/**
	 * Returns true only when recording is already permitted. Otherwise it asks for permission and
	 * returns false, and the result arrives in onRequestPermissionsResult.
	 */
	public  boolean VerifyRecordAudioPermission() {
		try {				
			if (ActivityCompat.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {					
				ActivityCompat.requestPermissions(this, PERMISSIONS_RECORD_AUDIO, REQUEST_PERMISSION);					
				return false;
			}else {
				return true;
			}
		}catch (Exception e) {					
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
			
		switch (requestCode) {
			case REQUEST_PERMISSION:
				// Finds the RECORD_AUDIO result among those returned and starts talk only if it
				// was granted. Results whose array lengths differ are ignored.
				if (permissions.length == grantResults.length) {
					int rc = -1;
					for (int i = 0; i < permissions.length; ++i) {
						String per = permissions[i];
						if (per.equals(Manifest.permission.RECORD_AUDIO)) {
							rc = grantResults[i];
							break;
						}
					}
					if (rc != PackageManager.PERMISSION_GRANTED) {					
						return;
					}else {						
						handleAudioOn();
					}
				}				
				break;
			default:	
				break;
		}
	}	
		
	/**
	 * Reads camera_rec_buf_size_ bytes per pass and sends them. It stops on a send error, or when
	 * is_recording_ or Toolkit.talkEnable is cleared by a camera switch, back press or the talk
	 * button. It then stops and releases the recorder, disables talk on the server and clears
	 * Toolkit.talkEnable.
	 */
	private class RecordPlayThread extends Thread {
		@Override
		public void run() {
			try {
				byte[] buffer = new byte[camera_rec_buf_size_];

				recorder_.startRecording(); // recording								
				while (is_recording_&& Toolkit.talkEnable) {
					// Each pass reads one packet of camera_rec_buf_size_ bytes from the microphone
					// and sends it. A non-zero send result clears is_recording_, so the loop ends
					// after this pass.
					recorder_.read(buffer, 0, camera_rec_buf_size_);

					int error_code = 0;
					if(Toolkit.loginFromMyView)
		    			error_code = app_.serverManagerList.get(server_.getServerManagerIndex()).SendAudioPacket(buffer, camera_rec_buf_size_);   
		    		else
		    			error_code = app_.serverManager.SendAudioPacket(buffer, camera_rec_buf_size_);
					if(error_code != 0) {
						is_recording_ = false;
					}
				}

				recorder_.stop();
				// Keeps this session's recorder, so the release posted below targets it even if
				// recorder_ has been replaced by a new talk session.
				final AudioRecord recorder = recorder_;
				if(Toolkit.loginFromMyView)
	    			app_.serverManagerList.get(server_.getServerManagerIndex()).DisableTalk();   
	    		else
	    			app_.serverManager.DisableTalk();
				is_recording_ = false;
				Toolkit.talkEnable = false;
				// Released on the UI thread, so the talk button's own stop never meets a released
				// recorder.
				runOnUiThread(new Runnable() {
					public void run() {
						recorder.release();
						findViewById(R.id.tab_button_talk).setBackgroundResource(R.drawable.talk_off_button);
					}
				});
			} catch (Throwable t) { }
		}
	}

	/**
	 * Stream packets go to the preview through the listeners attached on camera switches; this
	 * listener callback does nothing.
	 */
	@Override
	public void PacketReceive(CameraStreamingHandle handle, PacketEvent event) {}

	private void SaveStreamType(){
		// Reloads the saved list, then looks for this camera's entry. Direct connections match
		// host and port, P2P connections match the server's P2P id, and the camera must also match
		// by central and local id. Server types other than 1, 3 and 4 take those ids from the
		// extended id.
		app_.LoadCameraStreamTypeConfig();	
		CameraStreamInfo info = null;
		if (server_.getConnectionType() == 0) {
			for (CameraStreamInfo _info : app_.camera_stream_info_list) {
				if ( (_info.ip_ != null) && _info.ip_.equals(server_.getHost()) && _info.port_ == server_.getPort() ){
					String central_id = "";
					String local_id = "";

					if ( (server_.getServerType() != 1)
							&& (server_.getServerType() != 3)
							&& (server_.getServerType() != 4)) {
							central_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().centralID);
							local_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().localID);
					}
					else{
						central_id = String.valueOf(streaming_handle_.GetCameraNpID().centralID);
						local_id = String.valueOf(streaming_handle_.GetCameraNpID().localID);					
					}

					if (_info.central_id_ != null && _info.local_id_ != null 
							&&	_info.central_id_.equals(central_id) && _info.local_id_.equals(local_id) ) {
						info = _info;
						break;
					}
				}
			}//for
		}else {
			for (CameraStreamInfo _info : app_.camera_stream_info_list) {
				if (_info.p2p_id_ != null && server_.getP2pServerId().equals(_info.p2p_id_)) {
					String central_id = "";
					String local_id = "";
					if ( (server_.getServerType() != 1)
							&& (server_.getServerType() != 3)
							&& (server_.getServerType() != 4)) {
						central_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().centralID);
						local_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().localID);
					}
					else{
						central_id = String.valueOf(streaming_handle_.GetCameraNpID().centralID);
						local_id = String.valueOf(streaming_handle_.GetCameraNpID().localID);
					}
					if (_info.central_id_ != null && _info.local_id_ != null
							&& _info.central_id_.equals(central_id) && _info.local_id_.equals(local_id)) {
						info = _info;
						break;
					}
				}
			}//for
		}
		// A found entry takes the current Toolkit.streamType and is saved.
		if ( info != null ) {
			info.stream_type_ = Toolkit.streamType;
			app_.SaveCameraStreamTypeConfig();
		}
		else {
			// With no entry, Toolkit.streamType is rewritten from the handle's 1x1 profile,
			// replacing the caller's value. A LOW profile, for example, gives 1. A new entry with
			// that type is then added and saved.
			switch (streaming_handle_.Get1x1CameraStreamProfile()) {
			case NORMAL:
			case ORIGINAL:
				Toolkit.streamType = 0;
				break;
			case LOW:
				Toolkit.streamType = 1;
				break;
			case MINIMUM:
				Toolkit.streamType = 2;
				break;
			}
			info = new CameraStreamInfo();
			// Connection type 0 is stored by host and port, and any other type by P2P id.
			info.is_p2p_ = (server_.getConnectionType() != 0);
			if (!info.is_p2p_) {
				info.ip_ = server_.getHost();
				info.port_ = server_.getPort();
			}
			else {
				info.p2p_id_ = server_.getP2pServerId();
			}

			if ( (server_.getServerType() != 1)
					&& (server_.getServerType() != 3)
					&& (server_.getServerType() != 4)) {
				info.central_id_ = String.valueOf(streaming_handle_.GetCameraNpIDExt().centralID);
				info.local_id_ = String.valueOf(streaming_handle_.GetCameraNpIDExt().localID);
			}
			else{
				info.central_id_ = String.valueOf(streaming_handle_.GetCameraNpID().centralID);
				info.local_id_ = String.valueOf(streaming_handle_.GetCameraNpID().localID);
			}

			info.stream_type_ = Toolkit.streamType;
			app_.camera_stream_info_list.add(info);
			app_.SaveCameraStreamTypeConfig();
		}
	}	

	private void LoadStreamType(CameraStreamingHandle handle){
		// Same lookup as SaveStreamType, with the ids taken from streaming_handle_, so callers
		// pass that same handle. A found entry sets Toolkit.streamType.
		app_.LoadCameraStreamTypeConfig();	
		CameraStreamInfo info = null;
		if (server_.getConnectionType() == 0) {
			for (CameraStreamInfo _info : app_.camera_stream_info_list) {
				if ( _info.ip_ != null && _info.ip_.equals(server_.getHost()) && _info.port_ == server_.getPort() ){						
					String central_id = "";
					String local_id = "";
					if ( (server_.getServerType() != 1)
							&& (server_.getServerType() != 3)
							&& (server_.getServerType() != 4)) {
							central_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().centralID);
							local_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().localID);
					}
					else {
						central_id = String.valueOf(streaming_handle_.GetCameraNpID().centralID);
						local_id = String.valueOf(streaming_handle_.GetCameraNpID().localID);
					}
					if (_info.central_id_ != null && _info.local_id_ != null
							&&	_info.central_id_.equals(central_id) && _info.local_id_.equals(local_id) ) {
						info = _info;
						break;
					}
				}
			}//for
		}else {
			for (CameraStreamInfo _info : app_.camera_stream_info_list) {
				if (_info.p2p_id_ != null && server_.getP2pServerId().equals(_info.p2p_id_)) {						
					String central_id = "";
					String local_id = "";
					if ( (server_.getServerType() != 1)
							&& (server_.getServerType() != 3)
							&& (server_.getServerType() != 4)) {
							central_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().centralID);
							local_id = String.valueOf(streaming_handle_.GetCameraNpIDExt().localID);
					}
					else{
						central_id = String.valueOf(streaming_handle_.GetCameraNpID().centralID);
						local_id = String.valueOf(streaming_handle_.GetCameraNpID().localID);									
					}
					if (_info.central_id_ != null && _info.local_id_ != null
							&& _info.central_id_.equals(central_id) && _info.local_id_.equals(local_id)) {
						info = _info;
						break;
					}
				}
			}//for
		}
		
		if ( info != null ) {
			Toolkit.streamType = info.stream_type_;			
		}
		else {
			// With no entry, the type comes from the handle's 1x1 profile: NORMAL and ORIGINAL
			// give 0, LOW gives 1 and MINIMUM gives 2. An entry is then stored so the next lookup
			// for this camera finds it.
			switch (handle.Get1x1CameraStreamProfile()) {
				case NORMAL:
				case ORIGINAL:
					Toolkit.streamType = 0;
					break;
				case LOW:
					Toolkit.streamType = 1;
					break;
				case MINIMUM:
					Toolkit.streamType = 2;
					break;
			}
			info = new CameraStreamInfo();
			info.is_p2p_ = (server_.getConnectionType() != 0);
			if (!info.is_p2p_) {
				info.ip_ = server_.getHost();
				info.port_ = server_.getPort();
			}
			else {
				info.p2p_id_ = server_.getP2pServerId();
			}

			if ( (server_.getServerType() != 1)
					&& (server_.getServerType() != 3)
					&& (server_.getServerType() != 4)) {
				info.central_id_ = String.valueOf(streaming_handle_.GetCameraNpIDExt().centralID);
				info.local_id_ = String.valueOf(streaming_handle_.GetCameraNpIDExt().localID);
			}
			else{
				info.central_id_ = String.valueOf(streaming_handle_.GetCameraNpID().centralID);
				info.local_id_ = String.valueOf(streaming_handle_.GetCameraNpID().localID);
			}

			info.stream_type_ = Toolkit.streamType;
				
			app_.camera_stream_info_list.add(info);
			app_.SaveCameraStreamTypeConfig();
		}

	}
}
