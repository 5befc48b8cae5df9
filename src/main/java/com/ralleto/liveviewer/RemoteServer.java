package com.ralleto.liveviewer;

import android.content.Context;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.NpSubDeviceExt;
import com.ralleto.sdk.ServerManager;

import java.io.IOException;
import java.util.Vector;

/**
 * A saved server once the app works with it: its login through a ServerManager, its cameras and what they support.
 */
public class RemoteServer extends ServerInfo {
	private static final long serialVersionUID = 1L;

	/** True until login succeeds, and again after logout. */
	public boolean isLogout = true;
	/** Set when a digital output row was clicked. */
	public boolean isDoClicked;

	public RemoteServer() { }

	public void setNuApplication(NuApplication app) { }

	/** Copies the asset into the app's files and returns the copy's path. */
	public static String writeAssetsFile(Context context, String name) throws IOException { throw new IOException(name); }

	/** Logs in with this server's account through server_manager and lists its cameras; 0 on success. */
	public int login(ServerManager server_manager) { return -1; }

	/** Logs out and stops every camera; throws when the server refuses the logout. */
	public void logout(NuApplication app) throws IOException { }

	public void disconnectAllCamera() { }

	public ServerManager getLiveViewPlayer() { return null; }

	public void setServerManagerIndex(int index) { }
	public int getServerManagerIndex() { return 0; }
	public void setServerLoginMyView(boolean login) { }
	public boolean getServerLoginMyView() { return false; }

	public CameraStreamingHandle getCameraInfo(int index) { return null; }
	public int cameraSize() { return 0; }
	public Vector<CameraStreamingHandle> getCameraStreamingHandleVector() { return null; }

	public void addPacketListener(int index, CameraPacketListener listener) { }
	public void removePacketListener(int index, CameraPacketListener listener) { }
	public void addCameraListener(int index, CameraPacketListener listener) { }
	public void removeCameraListener(int index, CameraPacketListener listener) { }
	public void addMyViewPacketListener(int index, CameraPacketListener listener, NpID id) { }
	public void addMyViewPacketListener(int index, CameraPacketListener listener, NpIDExt id) { }
	public void removeMyViewPacketListener(int index, CameraPacketListener listener, NpID id) { }
	public void removeMyViewPacketListener(int index, CameraPacketListener listener, NpIDExt id) { }
	public void addMyViewCameraListener(int index, CameraPacketListener listener, NpID id) { }
	public void addMyViewCameraListener(int index, CameraPacketListener listener, NpIDExt id) { }
	public void removeMyViewCameraListener(int index, CameraPacketListener listener, NpID id) { }
	public void removeMyViewCameraListener(int index, CameraPacketListener listener, NpIDExt id) { }

	public void updatePTZAudioInfo(NuApplication app) { }
	public boolean isSupportPTZ(NpID id) { return false; }
	public boolean isSupportPTZ(NpIDExt id) { return false; }
	public NpIDExt getPtzID(NpIDExt id) { return id; }
	public boolean getCamSupporAudio(int index) { return false; }
	public boolean getCamSupporAudioById(NpID id) { return false; }
	public boolean getCamSupportProfileById(NpID id) { return false; }
	public boolean getCamSupportProfileByIdExt(NpIDExtSerializable id) { return false; }
	public boolean getOriginalProfile(int index) { return false; }
	public boolean getOriginalProfileById(NpID id) { return false; }

	public Vector<NpSubDevice> getCameraIOInputDevice(NpID id) { return new Vector<NpSubDevice>(); }
	public Vector<NpSubDeviceExt> getCameraIOInputDevice(NpIDExt id) { return new Vector<NpSubDeviceExt>(); }
	public Vector<NpSubDevice> getCameraIOOutputDevice(NpID id) { return new Vector<NpSubDevice>(); }
	public Vector<NpSubDeviceExt> getCameraIOOutputDevice(NpIDExt id) { return new Vector<NpSubDeviceExt>(); }
	public boolean getIOPrivilege(NpID pin) { return false; }
	public boolean getIOPrivilege(NpIDExt pin) { return false; }

	/** Fills jpeg_buffer with a JPEG of the camera at width x height; returns its length, or -1. */
	public int snapshotScaleImage(int index, byte[] jpeg_buffer, int width, int height) { return -1; }
	public int snapshotScaleImage(NpID id, byte[] jpeg_buffer, int width, int height) { return -1; }
	public int snapshotScaleImage(NpIDExt id, byte[] jpeg_buffer, int width, int height) { return -1; }
}
