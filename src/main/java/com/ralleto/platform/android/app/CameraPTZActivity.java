package com.ralleto.platform.android.app;

import android.os.Bundle;

import com.ralleto.platform.BaseActivity;

/**
 * The PTZ screen: shows the camera it was opened for.
 */
public class CameraPTZActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showCameraName();
	}
}
