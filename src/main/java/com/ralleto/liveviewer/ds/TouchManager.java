package com.ralleto.liveviewer.ds;

import android.view.MotionEvent;

/**
 * Keeps the current and previous position of each pointer id below a maximum, updated from each MotionEvent.
 */
public class TouchManager {
	private final Vector2D[] points;
	private final Vector2D[] previous_points;

	public TouchManager(int max_pointers) {
		points = new Vector2D[max_pointers];
		previous_points = new Vector2D[max_pointers];
	}

	public void update(MotionEvent event) {
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
			int id = event.getPointerId(event.getActionIndex());
			if (id < points.length) {
				points[id] = null;
				previous_points[id] = null;
			}
			return;
		}
		for (int i = 0; i < event.getPointerCount(); i++) {
			int id = event.getPointerId(i);
			if (id >= points.length)
				continue;
			Vector2D point = new Vector2D(event.getX(i), event.getY(i));
			previous_points[id] = (points[id] == null) ? point : points[id];
			points[id] = point;
		}
	}

	/**
	 * How far pointer id moved with the last event; a zero vector when it is not down.
	 */
	public Vector2D moveDelta(int id) {
		if (points[id] == null)
			return new Vector2D();
		return points[id].subtract(previous_points[id]);
	}

	/**
	 * The vector from pointer a to pointer b, or null when either is not down.
	 */
	public Vector2D getVector(int a, int b) {
		return vector(points, a, b);
	}

	public Vector2D getPreviousVector(int a, int b) {
		return vector(previous_points, a, b);
	}

	private static Vector2D vector(Vector2D[] at, int a, int b) {
		if (at[a] == null || at[b] == null)
			return null;
		return at[b].subtract(at[a]);
	}
}
