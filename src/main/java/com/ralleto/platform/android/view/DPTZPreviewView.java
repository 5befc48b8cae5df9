package com.ralleto.platform.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.event.TouchListener;

/**
 * Shows a camera's message or its latest frame, zoomed and moved by its own scale and translation, and hands its
 * touches to a TouchListener.
 */
public class DPTZPreviewView extends View implements CameraPacketListener {
	/** True once a frame shows. */
	public volatile boolean is_streaming_;

	public DPTZPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void PacketReceive(CameraStreamingHandle handle, PacketEvent event) { }

	public void setTouchEventListener(TouchListener listener) { }

	public float getScale() { return 1f; }

	public float getTranslateX() { return 0f; }

	public float getTranslateY() { return 0f; }

	public void translate(float delta_x, float delta_y) { }

	public void restoreScaleTranslate() { }

	public int getPreviewWidth() { return 0; }

	public int getPreviewHeight() { return 0; }

	/** {top, left, bottom, right} */
	public int[] getPreviewPadding() { return new int[4]; }
}
