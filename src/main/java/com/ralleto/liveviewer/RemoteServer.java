/*
 * Extends a saved server with its live session. login asks the given ServerManager to sign in with
 * the saved host, port and account, records the reported server type, and fills the camera lists
 * that the other methods read. handles is filled in the same order as groups, or as groups_ext on
 * server type 5, so indexOf turns a camera's central and local id into the position used by the
 * listener, capability, I/O and snapshot methods. Those methods reach the server only after a
 * successful login has set server_manager. logout stops every camera's live view and empties the
 * lists again.
 */
package com.ralleto.liveviewer;

import android.content.Context;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.ds.NpIDExtSerializable;
import com.ralleto.liveviewer.ds.ServerInfo;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDeviceCapability;
import com.ralleto.sdk.NpDeviceGroup;
import com.ralleto.sdk.NpDeviceGroupExt;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.NpIDExt;
import com.ralleto.sdk.NpSubDevice;
import com.ralleto.sdk.NpSubDeviceExt;
import com.ralleto.sdk.ServerManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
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

	/**
	 * Transient fields are left out when the server is serialized; app is set through
	 * setNuApplication and passed to updatePTZAudioInfo at login.
	 */
	private transient NuApplication app;
	/**
	 * Set only by a successful login and null on a server that has never logged in, so logout,
	 * updatePTZAudioInfo and snapshots depend on an earlier login.
	 */
	private transient ServerManager server_manager;
	private int server_manager_index;
	/**
	 * MyViewServerHelper serves only servers with this flag set; logout sets it back to false.
	 */
	private boolean server_login_my_view;
	/** One handle per camera; entry i is the camera of groups (or groups_ext on type 5) entry i. */
	private final transient Vector<CameraStreamingHandle> handles = new Vector<CameraStreamingHandle>();
	/**
	 * Filled by login on every server type but 5; the NpID forms of getCameraIOInputDevice and
	 * getCameraIOOutputDevice index it with handle positions.
	 */
	private final transient Vector<NpDeviceGroup> groups = new Vector<NpDeviceGroup>();
	/**
	 * Filled by login on server type 5 in place of groups, in the same order as handles.
	 */
	private final transient Vector<NpDeviceGroupExt> groups_ext = new Vector<NpDeviceGroupExt>();
	/** The I/O privilege of every pin, by key(centralID, localID). */
	private final transient HashMap<Long, Boolean> io_privileges = new HashMap<Long, Boolean>();

	public RemoteServer() { }

	public void setNuApplication(NuApplication app) {
		this.app = app;
	}

	/** Copies the asset into the app's files and returns the copy's path. */
	public static String writeAssetsFile(Context context, String name) throws IOException {
		// The copy goes to getFilesDir() under the asset's own name, and FileOutputStream replaces
		// any file already there.
		File file = new File(context.getFilesDir(), name);
		// try-with-resources closes both streams even when a read or write throws; that
		// IOException then reaches the caller.
		try (InputStream in = context.getAssets().open(name); OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// The asset is copied in 8192-byte chunks; read gives -1 at the end of the asset,
			// which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
		}
		return file.getAbsolutePath();
	}

	/** Logs in with this server's account through server_manager and lists its cameras; 0 on success. */
	public int login(ServerManager server_manager) {
		// A non-zero result is the ServerManager's error code, returned unchanged with the camera
		// lists and isLogout left as they were.
		int error = server_manager.Login(getHost(), getPort(), getUserName(), getPassword());
		if (error != 0)
			return error;
		// The type decides which device list call is used here and which capability call is used
		// in updatePTZAudioInfo.
		setServerType(server_manager.GetServerType());
		// handles is only appended to below, so clearing first keeps a repeated login from listing
		// cameras twice.
		clearCameras();
		if (getServerType() == 5) {
			// Each group is one camera, and its handle is added at the same position, so indexOf
			// results also index groups_ext.
			server_manager.GetDeviceListExt(groups_ext);
			for (NpDeviceGroupExt group : groups_ext) {
				handles.add(newHandle(group.name, group.id.centralID, group.id.localID));
				// Input and output pins of all cameras share io_privileges; a pin id seen twice
				// keeps the privilege put last.
				for (NpSubDeviceExt pin : group.inputs)
					io_privileges.put(key(pin.id.centralID, pin.id.localID), pin.privilege);
				for (NpSubDeviceExt pin : group.outputs)
					io_privileges.put(key(pin.id.centralID, pin.id.localID), pin.privilege);
			}
		} else {
			server_manager.GetDeviceList(groups);
			for (NpDeviceGroup group : groups) {
				handles.add(newHandle(group.name, group.id.centralID, group.id.localID));
				for (NpSubDevice pin : group.inputs)
					io_privileges.put(key(pin.id.centralID, pin.id.localID), pin.privilege);
				for (NpSubDevice pin : group.outputs)
					io_privileges.put(key(pin.id.centralID, pin.id.localID), pin.privilege);
			}
		}
		// Must be set before updatePTZAudioInfo, which calls the server through this field.
		this.server_manager = server_manager;
		updatePTZAudioInfo(app);
		// ServerHelper serves this server only once this is false.
		isLogout = false;
		return 0;
	}

	/**
	 * Both id forms are built from the same pair, so one handle answers both NpID and NpIDExt
	 * lookups.
	 */
	private static CameraStreamingHandle newHandle(String name, int central_id, int local_id) {
		NpID id = new NpID();
		id.centralID = central_id;
		id.localID = local_id;
		NpIDExt id_ext = new NpIDExt();
		id_ext.centralID = central_id;
		id_ext.localID = local_id;
		return new CameraStreamingHandle(name, id, id_ext);
	}

	/**
	 * Every listener registered on the old handles is dropped along with the handles.
	 */
	private void clearCameras() {
		handles.clear();
		groups.clear();
		groups_ext.clear();
		io_privileges.clear();
	}

	/** Logs out and stops every camera; throws when the server refuses the logout. */
	public void logout(NuApplication app) throws IOException {
		// Every camera is stopped and set idle (0) before the logout request, even if that request
		// then fails.
		for (CameraStreamingHandle handle : handles) {
			server_manager.StopLiveView(handle.GetCameraNpID());
			handle.SetCameraStatus(0);
		}
		int error = server_manager.Logout();
		// On failure, isLogout, the MyView flag and the camera lists stay as they were, but the
		// cameras are already stopped.
		if (error != 0)
			throw new IOException("Logout of " + getName() + " failed: " + error);
		isLogout = true;
		// Clearing the flag also takes the server out of the MyView helper's list.
		setServerLoginMyView(false);
		clearCameras();
	}

	/**
	 * Setting status 1 asks the helper thread to stop the stream, and it sets 0 afterwards; idle
	 * cameras are left at 0.
	 */
	public void disconnectAllCamera() {
		for (CameraStreamingHandle handle : handles)
			if (handle.GetCameraStatus() != 0)
				handle.SetCameraStatus(1);
	}

	public ServerManager getLiveViewPlayer() { return server_manager; }

	public void setServerManagerIndex(int index) { server_manager_index = index; }
	public int getServerManagerIndex() { return server_manager_index; }
	public void setServerLoginMyView(boolean login) { server_login_my_view = login; }
	public boolean getServerLoginMyView() { return server_login_my_view; }

	/**
	 * An out-of-range index, including the -1 from indexOf, gives null instead of throwing.
	 */
	public CameraStreamingHandle getCameraInfo(int index) {
		return (index < 0 || index >= handles.size()) ? null : handles.get(index);
	}

	/**
	 * The handle of the camera with id's ids, or, when this server has no such camera (it is not logged in), a new
	 * handle with those ids named name.
	 */
	public CameraStreamingHandle getMyViewCameraInfo(NpIDExtSerializable id, String name) {
		CameraStreamingHandle handle = getCameraInfo(indexOf(id.centralID, id.localID));
		// The fallback handle is not added to handles, so the helper thread never serves it and
		// its listeners receive nothing.
		return (handle != null) ? handle : newHandle(name, id.centralID, id.localID);
	}

	public int cameraSize() { return handles.size(); }
	/**
	 * Returns the live vector itself; ServerHelper copies it before iterating.
	 */
	public Vector<CameraStreamingHandle> getCameraStreamingHandleVector() { return handles; }

	/**
	 * This method and the three listener methods below ignore an index without a handle.
	 */
	public void addPacketListener(int index, CameraPacketListener listener) {
		CameraStreamingHandle handle = getCameraInfo(index);
		if (handle != null)
			handle.addPacketListener(listener);
	}

	public void removePacketListener(int index, CameraPacketListener listener) {
		CameraStreamingHandle handle = getCameraInfo(index);
		if (handle != null)
			handle.removePacketListener(listener);
	}

	public void addCameraListener(int index, CameraPacketListener listener) {
		CameraStreamingHandle handle = getCameraInfo(index);
		if (handle != null)
			handle.addCameraListener(listener);
	}

	public void removeCameraListener(int index, CameraPacketListener listener) {
		CameraStreamingHandle handle = getCameraInfo(index);
		if (handle != null)
			handle.removeCameraListener(listener);
	}

	// The MyView forms address the camera by its ids; index is its MyView position.
	public void addMyViewPacketListener(int index, CameraPacketListener listener, NpID id) { addPacketListener(indexOf(id.centralID, id.localID), listener); }
	/**
	 * The camera is found by id; an unknown id arrives as -1 and is ignored.
	 */
	public void addMyViewPacketListener(int index, CameraPacketListener listener, NpIDExt id) { addPacketListener(indexOf(id.centralID, id.localID), listener); }
	public void removeMyViewPacketListener(int index, CameraPacketListener listener, NpID id) { removePacketListener(indexOf(id.centralID, id.localID), listener); }
	public void removeMyViewPacketListener(int index, CameraPacketListener listener, NpIDExt id) { removePacketListener(indexOf(id.centralID, id.localID), listener); }
	public void addMyViewCameraListener(int index, CameraPacketListener listener, NpID id) { addCameraListener(indexOf(id.centralID, id.localID), listener); }
	public void addMyViewCameraListener(int index, CameraPacketListener listener, NpIDExt id) { addCameraListener(indexOf(id.centralID, id.localID), listener); }
	public void removeMyViewCameraListener(int index, CameraPacketListener listener, NpID id) { removeCameraListener(indexOf(id.centralID, id.localID), listener); }
	public void removeMyViewCameraListener(int index, CameraPacketListener listener, NpIDExt id) { removeCameraListener(indexOf(id.centralID, id.localID), listener); }

	/** Reads every camera's capability again from the server. */
	public void updatePTZAudioInfo(NuApplication app) {
		for (CameraStreamingHandle handle : handles) {
			NpDeviceCapability caps = new NpDeviceCapability();
			// Type 5 servers are queried with the extended id, matching the device list chosen at
			// login.
			if (getServerType() == 5)
				server_manager.GetDeviceCapabilityExt(handle.GetCameraNpIDExt(), caps);
			else
				server_manager.GetDeviceCapability(handle.GetCameraNpID(), caps);
			// The handle gets the new object only after the server has filled it.
			handle.capability = caps;
		}
	}

	/**
	 * Each check maps the id to a handle position and tests one NpDeviceCapability flag; an
	 * unknown id or index reads as unsupported.
	 */
	public boolean isSupportPTZ(NpID id) { return supports(indexOf(id.centralID, id.localID), NpDeviceCapability.PTZ); }
	public boolean isSupportPTZ(NpIDExt id) { return supports(indexOf(id.centralID, id.localID), NpDeviceCapability.PTZ); }
	public NpIDExt getPtzID(NpIDExt id) { return id; }
	public boolean getCamSupporAudio(int index) { return supports(index, NpDeviceCapability.AUDIO); }
	public boolean getCamSupporAudioById(NpID id) { return supports(indexOf(id.centralID, id.localID), NpDeviceCapability.AUDIO); }
	public boolean getCamSupportProfileById(NpID id) { return supports(indexOf(id.centralID, id.localID), NpDeviceCapability.PROFILE); }
	public boolean getCamSupportProfileByIdExt(NpIDExtSerializable id) { return supports(indexOf(id.centralID, id.localID), NpDeviceCapability.PROFILE); }
	public boolean getOriginalProfile(int index) { return supports(index, NpDeviceCapability.ORIGINAL_PROFILE); }
	public boolean getOriginalProfileById(NpID id) { return supports(indexOf(id.centralID, id.localID), NpDeviceCapability.ORIGINAL_PROFILE); }

	/**
	 * False when the index has no handle, so callers need no bounds check.
	 */
	private boolean supports(int index, int capability) {
		CameraStreamingHandle handle = getCameraInfo(index);
		return handle != null && handle.capability.IsSupported(capability);
	}

	/**
	 * An unknown id gives a new empty vector; otherwise the group's own input vector is returned.
	 */
	public Vector<NpSubDevice> getCameraIOInputDevice(NpID id) {
		int index = indexOf(id.centralID, id.localID);
		return index < 0 ? new Vector<NpSubDevice>() : groups.get(index).inputs;
	}

	/**
	 * The extended form reads groups_ext, which login fills on type 5 servers.
	 */
	public Vector<NpSubDeviceExt> getCameraIOInputDevice(NpIDExt id) {
		int index = indexOf(id.centralID, id.localID);
		return index < 0 ? new Vector<NpSubDeviceExt>() : groups_ext.get(index).inputs;
	}

	public Vector<NpSubDevice> getCameraIOOutputDevice(NpID id) {
		int index = indexOf(id.centralID, id.localID);
		return index < 0 ? new Vector<NpSubDevice>() : groups.get(index).outputs;
	}

	public Vector<NpSubDeviceExt> getCameraIOOutputDevice(NpIDExt id) {
		int index = indexOf(id.centralID, id.localID);
		return index < 0 ? new Vector<NpSubDeviceExt>() : groups_ext.get(index).outputs;
	}

	/**
	 * A pin not listed at the last login reads as false, because get gives null and
	 * Boolean.TRUE.equals(null) is false.
	 */
	public boolean getIOPrivilege(NpID pin) { return Boolean.TRUE.equals(io_privileges.get(key(pin.centralID, pin.localID))); }
	public boolean getIOPrivilege(NpIDExt pin) { return Boolean.TRUE.equals(io_privileges.get(key(pin.centralID, pin.localID))); }

	/** Fills jpeg_buffer with a JPEG of the camera at width x height; returns its length, or -1. */
	public int snapshotScaleImage(int index, byte[] jpeg_buffer, int width, int height) {
		CameraStreamingHandle handle = getCameraInfo(index);
		byte[] jpeg = (handle == null) ? null : server_manager.GetSnapshot(handle.GetCameraNpID(), width, height);
		// A snapshot larger than the buffer is dropped rather than truncated; for example, a
		// 70000-byte JPEG and a 65536-byte buffer give -1 and leave the buffer unchanged.
		if (jpeg == null || jpeg.length > jpeg_buffer.length)
			return -1;
		System.arraycopy(jpeg, 0, jpeg_buffer, 0, jpeg.length);
		return jpeg.length;
	}

	public int snapshotScaleImage(NpID id, byte[] jpeg_buffer, int width, int height) { return snapshotScaleImage(indexOf(id.centralID, id.localID), jpeg_buffer, width, height); }
	/**
	 * The extended id only selects the camera; the snapshot is requested with that handle's NpID.
	 */
	public int snapshotScaleImage(NpIDExt id, byte[] jpeg_buffer, int width, int height) { return snapshotScaleImage(indexOf(id.centralID, id.localID), jpeg_buffer, width, height); }

	/** The position of the camera with these ids in the handle vector, or -1. */
	private int indexOf(int central_id, int local_id) {
		// This is a linear search by NpID, and the first match wins when two handles share ids.
		for (int i = 0; i < handles.size(); i++) {
			NpID id = handles.get(i).GetCameraNpID();
			if (id.centralID == central_id && id.localID == local_id)
				return i;
		}
		return -1;
	}

	private static long key(int central_id, int local_id) {
		// central_id fills the high 32 bits and local_id the low 32; the mask stops sign
		// extension, without which (1, -1) and (0, -1) would both become all ones.
		return ((long) central_id << 32) | (local_id & 0xffffffffL);
	}
}
