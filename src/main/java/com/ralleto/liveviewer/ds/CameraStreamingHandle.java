package com.ralleto.liveviewer.ds;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.view.DPTZPreviewView;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpDeviceCapability;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One camera of a logged-in server. Its status tells the server's helper thread what to do: 4 asks for the stream,
 * 3 means it streams, 1 asks to stop it, 0 is idle.
 */
public class CameraStreamingHandle {
	public static DPTZPreviewView preview_;
	public static GLFrameRenderer gl_frame_renderer_;
	public static GLSurfaceView gl_surface_view_;

	/**
	 * True while the GL view waits for this camera's first frame.
	 */
	public volatile boolean gL_surface_view_in_stop_state_;

	/**
	 * What the server reports the camera supports (NpDeviceCapability constants).
	 */
	public NpDeviceCapability capability = new NpDeviceCapability();

	private final String name;
	private final NpID id;
	private final NpIDExt id_ext;
	private volatile int status;
	private volatile boolean audio_enable;
	private volatile NpDefine.NpStreamProfile profile = NpDefine.NpStreamProfile.ORIGINAL;
	private volatile NpDefine.NpStreamProfile profile_1x1 = NpDefine.NpStreamProfile.ORIGINAL;
	private final List<CameraPacketListener> packet_listeners = new CopyOnWriteArrayList<CameraPacketListener>();
	private final List<CameraPacketListener> camera_listeners = new CopyOnWriteArrayList<CameraPacketListener>();

	public CameraStreamingHandle(String name, NpID id, NpIDExt id_ext) {
		this.name = name;
		this.id = id;
		this.id_ext = id_ext;
	}

	public String GetName() {
		return name;
	}

	public NpID GetCameraNpID() {
		return id;
	}

	public NpIDExt GetCameraNpIDExt() {
		return id_ext;
	}

	public int GetCameraStatus() {
		return status;
	}

	public void SetCameraStatus(int status) {
		this.status = status;
	}

	public boolean GetCameraAudioEnable() {
		return audio_enable;
	}

	public void SetCameraAudioEnable(boolean enable) {
		audio_enable = enable;
	}

	public NpDefine.NpStreamProfile GetCameraStreamProfile() {
		return profile;
	}

	public void SetCameraStreamProfile(NpDefine.NpStreamProfile profile) {
		this.profile = profile;
	}

	public NpDefine.NpStreamProfile Get1x1CameraStreamProfile() {
		return profile_1x1;
	}

	public void Set1x1CameraStreamProfile(NpDefine.NpStreamProfile profile) {
		profile_1x1 = profile;
	}

	public void addPacketListener(CameraPacketListener listener) {
		packet_listeners.add(listener);
	}

	public void removePacketListener(CameraPacketListener listener) {
		packet_listeners.remove(listener);
	}

	public void addCameraListener(CameraPacketListener listener) {
		camera_listeners.add(listener);
	}

	public void removeCameraListener(CameraPacketListener listener) {
		camera_listeners.remove(listener);
	}

	/**
	 * Hands a frame to the packet listeners and to the GL renderer made for this camera, and then to the current
	 * preview too unless it is already one of the listeners. The first frame after the GL view was stopped resumes it.
	 */
	public void onFrame(Bitmap frame) {
		PacketEvent event = new PacketEvent(frame, 0, null);
		for (CameraPacketListener listener : packet_listeners)
			listener.PacketReceive(this, event);
		GLFrameRenderer renderer = gl_frame_renderer_;
		if (renderer == null || renderer.getHandle() != this)
			return;
		renderer.update(frame);
		DPTZPreviewView preview = preview_;
		if (preview != null && !packet_listeners.contains(preview))
			preview.PacketReceive(this, event);
		if (gL_surface_view_in_stop_state_) {
			final GLSurfaceView view = gl_surface_view_;
			gL_surface_view_in_stop_state_ = false;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					view.onResume();
				}
			});
		}
	}

	/**
	 * Tells the camera listeners of a message about the camera, such as a stream that could not start.
	 */
	public void onCameraEvent(PacketEvent event) {
		for (CameraPacketListener listener : camera_listeners)
			listener.PacketReceive(this, event);
	}
}
