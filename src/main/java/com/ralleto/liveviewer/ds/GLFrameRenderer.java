package com.ralleto.liveviewer.ds;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import com.ralleto.liveviewer.RemoteServer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the current frame of one camera with GLES 2.0, zoomed by the scale and moved by the translation it is
 * given.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

	public GLFrameRenderer(GLSurfaceView view, Context context, RemoteServer server, CameraStreamingHandle handle) {
	}

	public CameraStreamingHandle getHandle() { return null; }

	/** The frame to draw next; null clears the picture. */
	public void update(Bitmap frame) { }

	public void setScale(float scale) { }

	/** x and y are fractions of the view size; view is the view to redraw, null for this renderer's own. */
	public void setTranslation(float x, float y, GLSurfaceView view) { }

	public int getWidth() { return 0; }

	public int getHeight() { return 0; }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) { }

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) { }

	@Override
	public void onDrawFrame(GL10 gl) { }
}
