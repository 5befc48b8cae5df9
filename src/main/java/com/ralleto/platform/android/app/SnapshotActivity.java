/*
 * Decodes the JPEG bytes the live view stored in Toolkit into an image that fills the screen,
 * titled with the camera name from the intent extras.
 */
package com.ralleto.platform.android.app;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.ralleto.platform.BaseActivity;
import com.ralleto.util.Toolkit;

/**
 * Shows the snapshot JPEG the live view left in Toolkit.
 */
public class SnapshotActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bytes must already be stored before this screen opens, since the whole array is
		// decoded.
		byte[] jpeg = Toolkit.getMJPEGHDImage();
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
		setTitle(getCameraName());
		setContentView(image);
	}
}
