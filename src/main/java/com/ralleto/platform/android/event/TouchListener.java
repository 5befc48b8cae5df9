package com.ralleto.platform.android.event;

import android.view.MotionEvent;

/**
 * Receives the touches of a view that hands them on, such as DPTZPreviewView.
 */
public interface TouchListener {
	void passTouchEvent(MotionEvent motion_event);
}
