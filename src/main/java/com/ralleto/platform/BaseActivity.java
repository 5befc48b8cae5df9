package com.ralleto.platform;

import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.ralleto.platform.android.NuApplication;
import com.ralleto.util.Toolkit;

public class BaseActivity extends AppCompatActivity {

	/**
	 * The name of the camera this screen was opened for, from the "ServerIndex", "CameraIndex"
	 * and "MyViewSeverIndex" extras.
	 */
	protected String getCameraName() {
		NuApplication app = (NuApplication) getApplication();
		int camera_index = getIntent().getIntExtra("CameraIndex", 0);
		if (Toolkit.loginFromMyView) {
			Toolkit.getMyViewServerAndCamera(app, getIntent().getIntExtra("MyViewSeverIndex", 0), camera_index);
			return Toolkit.streamingHandle.GetName();
		}
		return app.serverList.get(getIntent().getIntExtra("ServerIndex", 0)).getCameraInfo(camera_index).GetName();
	}

	/** Shows the name of the camera this screen was opened for as its content. */
	protected void showCameraName() {
		TextView name = new TextView(this);
		name.setText(getCameraName());
		setContentView(name);
	}
}
