package com.ralleto.platform.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.ralleto.liveviewer.ds.CameraStreamingHandle;
import com.ralleto.liveviewer.event.CameraPacketListener;
import com.ralleto.liveviewer.event.PacketEvent;
import com.ralleto.platform.android.event.TouchListener;
import com.ralleto.util.Toolkit;

/**
 * Shows a camera's message or its latest frame, zoomed and moved by its own scale and translation, and hands its
 * touches to a TouchListener.
 */
public class DPTZPreviewView extends View implements CameraPacketListener {
	/** True once a frame shows. */
	public volatile boolean is_streaming_;

	private volatile Bitmap frame_;
	private volatile String message_;
	private float scale_ = 1f;
	private float translate_x_, translate_y_;
	private TouchListener touch_listener_;
	private final Matrix matrix_ = new Matrix();
	private final Paint frame_paint_ = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint text_paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DPTZPreviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		text_paint_.setColor(Color.WHITE);
		text_paint_.setTextAlign(Paint.Align.CENTER);
		text_paint_.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
		// A dark shadow keeps the white text readable on a light background too.
		text_paint_.setShadowLayer(2f, 1f, 1f, Color.BLACK);
	}

	/** A frame shows that frame; an event without one shows its message. Called from background threads too. */
	@Override
	public void PacketReceive(CameraStreamingHandle handle, PacketEvent event) {
		message_ = event.getMessage();
		frame_ = event.getFrame();
		is_streaming_ = (frame_ != null);
		postInvalidate();
	}

	public void setTouchEventListener(TouchListener listener) {
		touch_listener_ = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touch_listener_.passTouchEvent(event);
		return true;
	}

	public float getScale() { return scale_; }

	public float getTranslateX() { return translate_x_; }

	public float getTranslateY() { return translate_y_; }

	/** Applies the pinch factor pending in Toolkit.scale (and resets it to 1), then moves by delta_x, delta_y. */
	public void translate(float delta_x, float delta_y) {
		scale_ *= Toolkit.scale;
		Toolkit.scale = 1f;
		translate_x_ += delta_x;
		translate_y_ += delta_y;
		invalidate();
	}

	public void restoreScaleTranslate() {
		scale_ = 1f;
		translate_x_ = 0f;
		translate_y_ = 0f;
		invalidate();
	}

	public int getPreviewWidth() { return getWidth() - getPaddingLeft() - getPaddingRight(); }

	public int getPreviewHeight() { return getHeight() - getPaddingTop() - getPaddingBottom(); }

	/** {top, left, bottom, right} */
	public int[] getPreviewPadding() {
		return new int[] {getPaddingTop(), getPaddingLeft(), getPaddingBottom(), getPaddingRight()};
	}

	/**
	 * The frame is stretched over the padded area, scaled about the area's top-left and then moved by the
	 * translation, the same geometry CameraDPTZActivity.passTouchEvent clamps against.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float left = getPaddingLeft(), top = getPaddingTop();
		RectF area = new RectF(left, top, left + getPreviewWidth(), top + getPreviewHeight());
		Bitmap frame = frame_;
		String message = message_;
		if (frame != null) {
			matrix_.setRectToRect(new RectF(0, 0, frame.getWidth(), frame.getHeight()), area, Matrix.ScaleToFit.FILL);
			matrix_.postScale(scale_, scale_, left, top);
			matrix_.postTranslate(translate_x_, translate_y_);
			canvas.save();
			canvas.clipRect(area);
			canvas.drawBitmap(frame, matrix_, frame_paint_);
			canvas.restore();
		} else if (message != null) {
			canvas.drawText(message, area.centerX(), area.centerY() - (text_paint_.ascent() + text_paint_.descent()) / 2, text_paint_);
		}
	}
}
