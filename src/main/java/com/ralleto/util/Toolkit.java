package com.ralleto.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ralleto.liveviewer.RemoteServer;
import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.platform.android.NuApplication;

import java.io.IOException;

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

	public static boolean isSupportPushNotification() { return false; }

	public static boolean isSupportGCM(Context context) { return false; }

	public static void removePushBlackList(Context context, RemoteServer server, String reg_id) { }

	public static int getDirection(float delta_x, float delta_y, int threshold) { return 0; }

	public static void showConfirmAlert(Activity activity) { }

	public static void setMJPEGHDImage(byte[] image) { }

	public static byte[] getMJPEGHDImage() { return null; }

	public static void getMyViewServerAndCamera(NuApplication app, int my_view_index, int camera_index) { }

	public static void logoutMyView() throws IOException { }
}
