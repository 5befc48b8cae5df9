package com.ralleto.liveviewer.event;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;

/**
 * Receives a camera's frames and messages.
 */
public interface CameraPacketListener {
	void PacketReceive(CameraStreamingHandle handle, PacketEvent event);
}
