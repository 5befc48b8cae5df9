package com.ralleto.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dlink.dviewcam2.R;
import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.MyViewServerInfo;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.platform.android.PushNotificationCommonUtilities;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * State shared between the screens, and the calls they share.
 */
public class Toolkit {
	public static Activity currentActivity;
	public static String p2pLicensePath;

	public static boolean loginFromMyView;
	public static boolean autoLoginMyView;
	public static Handler alertDialogHandler;
	public static int currentMyViewIndex;
	public static int myViewLoginCameraCount;
	public static RemoteServer server;
	public static CameraStreamingHandle streamingHandle;

	public static int cameraIndex;
	public static int myServerSelectedCameraIndex = -1;
	public static int pageIndex;
	public static int deviceType;
	public static int streamType;
	public static float scale = 1f;
	public static boolean isSingleView;
	public static boolean isPortrait;
	public static boolean inEventViewMode;
	public static boolean inPushNotificationPlay;
	public static boolean isInPlaybackSetting;
	public static boolean gotoSingleCameraByLayout;
	public static boolean audioCheck;
	public static boolean changeProfile;
	public static boolean talkEnable;
	/** A message waiting to be shown by showConfirmAlert; null when none. */
	public static String confirmAlertMessage;

	private static byte[] mjpegHDImage;

	public static boolean isSupportPushNotification() {
		return !TextUtils.isEmpty(PushNotificationCommonUtilities.SENDER_ID);
	}

	/** True once the app has its push token. */
	public static boolean isSupportGCM(Context context) {
		return !TextUtils.isEmpty(((NuApplication) context.getApplicationContext()).fcm_token_);
	}

	/** Takes the server (same host and port, or same P2P server id) out of the push unregister list and saves it. */
	public static void removePushBlackList(Context context, RemoteServer server, String reg_id) {
		NuApplication app = (NuApplication) context.getApplicationContext();
		for (Iterator<ServerInfo> it = app.pushNotifyUnRegServerList.iterator(); it.hasNext(); ) {
			ServerInfo s = it.next();
			if (server.getConnectionType() != 0 ? TextUtils.equals(s.getP2pServerId(), server.getP2pServerId())
					: TextUtils.equals(s.getHost(), server.getHost()) && s.getPort() == server.getPort())
				it.remove();
		}
		app.savePushNotifyUnRegCfg();
	}

	/** Bit 1: the finger moved right more than threshold (previous camera); bit 4: left (next camera). */
	public static int getDirection(float delta_x, float delta_y, int threshold) {
		if (delta_x > threshold)
			return 1;
		if (delta_x < -threshold)
			return 4;
		return 0;
	}

	/** Shows the pending confirmAlertMessage, if any, and clears it. */
	public static void showConfirmAlert(Activity activity) {
		if (confirmAlertMessage == null)
			return;
		new AlertDialog.Builder(activity).setTitle(R.string.msg_warning).setMessage(confirmAlertMessage)
				.setPositiveButton(R.string.msg_ok, null).show();
		confirmAlertMessage = null;
	}

	public static void setMJPEGHDImage(byte[] image) {
		mjpegHDImage = image;
	}

	public static byte[] getMJPEGHDImage() {
		return mjpegHDImage;
	}

	/** Sets server and streamingHandle to the server and camera of entry camera_index of MyView my_view_index. */
	public static void getMyViewServerAndCamera(NuApplication app, int my_view_index, int camera_index) {
		MyViewServerInfo my_view = app.myViewServerInfoList.get(my_view_index);
		String server_id = my_view.getServerIdList().get(camera_index);
		NpIDExtSerializable camera = my_view.getCameraList().get(camera_index);
		server = null;
		for (RemoteServer s : app.serverList) {
			if (server_id.equals(s.getServerId())) {
				server = s;
				break;
			}
		}
		String name = "";
		if (my_view_index < app.myViewCameraNameList.size()) {
			List<String> names = app.myViewCameraNameList.get(my_view_index);
			if (camera_index < names.size())
				name = names.get(camera_index);
		}
		streamingHandle = server.getMyViewCameraInfo(camera, name);
	}

	/** Logs out every server logged in for the MyView and leaves MyView mode. */
	public static void logoutMyView() throws IOException {
		NuApplication app = (NuApplication) currentActivity.getApplication();
		for (RemoteServer s : app.serverList)
			if (s.getServerLoginMyView())
				s.logout(app);
		app.serverManagerList.clear();
		app.setMyViewServerHelper(null);
		loginFromMyView = false;
	}
}
