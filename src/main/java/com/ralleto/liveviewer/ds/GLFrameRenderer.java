package com.ralleto.liveviewer.ds;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import com.ralleto.liveviewer.RemoteServer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the current frame of one camera with GLES 2.0, zoomed by the scale and moved by the translation it is
 * given.
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {

	private static final String VERTEX_SHADER =
			"attribute vec2 a_pos;\n"
			+ "attribute vec2 a_tex;\n"
			+ "uniform float u_scale;\n"
			+ "uniform vec2 u_move;\n"
			+ "varying vec2 v_tex;\n"
			+ "void main() {\n"
			+ "  gl_Position = vec4(a_pos * u_scale + u_move, 0.0, 1.0);\n"
			+ "  v_tex = a_tex;\n"
			+ "}\n";
	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n"
			+ "uniform sampler2D u_texture;\n"
			+ "varying vec2 v_tex;\n"
			+ "void main() {\n"
			+ "  gl_FragColor = texture2D(u_texture, v_tex);\n"
			+ "}\n";
	/** A full-view triangle strip: x, y, then the texture's s, t (t = 0 is the bitmap's top row). */
	private static final float[] QUAD = {
			-1f, -1f, 0f, 1f,
			 1f, -1f, 1f, 1f,
			-1f,  1f, 0f, 0f,
			 1f,  1f, 1f, 0f };

	private final GLSurfaceView view_;
	private final CameraStreamingHandle handle_;
	private final FloatBuffer quad_;

	private volatile Bitmap frame_;
	private volatile boolean new_frame_;
	private volatile float scale_ = 1f, translate_x_, translate_y_;
	private volatile int width_, height_;

	// GL thread only.
	private int program_, texture_, a_pos_, a_tex_, u_scale_, u_move_;

	public GLFrameRenderer(GLSurfaceView view, Context context, RemoteServer server, CameraStreamingHandle handle) {
		view_ = view;
		handle_ = handle;
		quad_ = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad_.put(QUAD).position(0);
	}

	public CameraStreamingHandle getHandle() { return handle_; }

	/** The frame to draw next; null clears the picture. */
	public void update(Bitmap frame) {
		frame_ = frame;
		new_frame_ = true;
		view_.requestRender();
	}

	public void setScale(float scale) {
		scale_ = scale;
		view_.requestRender();
	}

	/** x and y are fractions of the view size; view is the view to redraw, null for this renderer's own. */
	public void setTranslation(float x, float y, GLSurfaceView view) {
		translate_x_ = x;
		translate_y_ = y;
		(view != null ? view : view_).requestRender();
	}

	public int getWidth() { return width_ != 0 ? width_ : view_.getWidth(); }

	public int getHeight() { return height_ != 0 ? height_ : view_.getHeight(); }

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		program_ = GLES20.glCreateProgram();
		GLES20.glAttachShader(program_, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program_, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program_);
		a_pos_ = GLES20.glGetAttribLocation(program_, "a_pos");
		a_tex_ = GLES20.glGetAttribLocation(program_, "a_tex");
		u_scale_ = GLES20.glGetUniformLocation(program_, "u_scale");
		u_move_ = GLES20.glGetUniformLocation(program_, "u_move");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		texture_ = textures[0];
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_);
		// Frames are not powers of two: no mipmaps, clamped edges.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		// A new context has an empty texture: upload the current frame again.
		new_frame_ = true;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		width_ = width;
		height_ = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		boolean upload = new_frame_;
		new_frame_ = false;
		Bitmap frame = frame_;
		if (frame == null)
			return;
		GLES20.glUseProgram(program_);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_);
		if (upload)
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
		// The translation is a fraction of the view, which spans 2 in clip space; clip space y points up.
		GLES20.glUniform1f(u_scale_, scale_);
		GLES20.glUniform2f(u_move_, translate_x_ * 2f, -translate_y_ * 2f);
		quad_.position(0);
		GLES20.glVertexAttribPointer(a_pos_, 2, GLES20.GL_FLOAT, false, 16, quad_);
		GLES20.glEnableVertexAttribArray(a_pos_);
		quad_.position(2);
		GLES20.glVertexAttribPointer(a_tex_, 2, GLES20.GL_FLOAT, false, 16, quad_);
		GLES20.glEnableVertexAttribArray(a_tex_);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}
}
