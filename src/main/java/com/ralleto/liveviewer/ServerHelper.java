package com.ralleto.liveviewer;

import android.graphics.Bitmap;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.NuApplication;
import com.ralleto.sdk.NpDefine;
import com.ralleto.sdk.NpID;
import com.ralleto.sdk.ServerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cameras of a logged-in server connected: starts the stream of each camera at status 4, passes its
 * frames on while it streams (status 3), and stops the ones at status 1. Ends when the server logs out, or when
 * interrupted.
 */
public class ServerHelper extends Thread {
	protected final NuApplication app;
	private final RemoteServer server;
	/** The profile each streaming camera was started with. */
	private final Map<CameraStreamingHandle, NpDefine.NpStreamProfile> started_profiles = new HashMap<CameraStreamingHandle, NpDefine.NpStreamProfile>();

	public ServerHelper(NuApplication app, RemoteServer server) {
		this.app = app;
		this.server = server;
	}

	/** The logged-in servers this thread serves; it ends when there are none. */
	protected List<RemoteServer> servedServers() {
		List<RemoteServer> servers = new ArrayList<RemoteServer>();
		if (!server.isLogout)
			servers.add(server);
		return servers;
	}

	@Override
	public void run() {
		List<RemoteServer> servers;
		while (!(servers = servedServers()).isEmpty()) {
			for (RemoteServer s : servers)
				for (CameraStreamingHandle handle : new ArrayList<CameraStreamingHandle>(s.getCameraStreamingHandleVector()))
					serve(s.getLiveViewPlayer(), handle);
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				break;
			}
		}
		// Atomic with a login that sets a new helper meanwhile.
		synchronized (app) {
			if (app.getServerHelper() == this)
				app.setServerHelper(null);
			if (app.getMyViewServerHelper() == this)
				app.setMyViewServerHelper(null);
		}
	}

	private void serve(ServerManager server_manager, CameraStreamingHandle handle) {
		NpID id = handle.GetCameraNpID();
		int status = handle.GetCameraStatus();
		NpDefine.NpStreamProfile profile = handle.GetCameraStreamProfile();
		if (status == 4 || (status == 3 && profile != started_profiles.get(handle))) {
			if (status == 3)
				server_manager.StopLiveView(id);
			int error = server_manager.StartLiveView(id, profile);
			if (error != 0) {
				handle.onCameraEvent(new PacketEvent(null, error, null));
				handle.SetCameraStatus(0);
				return;
			}
			started_profiles.put(handle, profile);
			// A stop asked while the stream started is left for the next pass.
			if (handle.GetCameraStatus() == 4)
				handle.SetCameraStatus(3);
		} else if (status == 3) {
			Bitmap frame = server_manager.GetLiveFrame(id);
			if (frame != null)
				handle.onFrame(frame);
		} else if (status == 1) {
			server_manager.StopLiveView(id);
			if (handle.GetCameraStatus() == 1)
				handle.SetCameraStatus(0);
		}
	}
}
