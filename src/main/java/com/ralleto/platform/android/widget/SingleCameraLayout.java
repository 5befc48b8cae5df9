package com.ralleto.platform.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds one camera's views: the GL view with the video and the preview above it.
 */
public class SingleCameraLayout extends FrameLayout {

	public SingleCameraLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Puts the preview with the given id above the other camera views.
	 */
	public void initComponents(int preview_id) {
		findViewById(preview_id).bringToFront();
	}
}
