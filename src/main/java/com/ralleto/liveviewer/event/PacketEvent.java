package com.ralleto.liveviewer.event;

import android.graphics.Bitmap;

/**
 * One packet of a camera: a frame, or a message (with its code) when there is no frame.
 */
public class PacketEvent {
	private final Bitmap frame;
	private final int code;
	private final String message;

	public PacketEvent(Bitmap frame, int code, String message) {
		this.frame = frame;
		this.code = code;
		this.message = message;
	}

	public Bitmap getFrame() {
		return frame;
	}

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
