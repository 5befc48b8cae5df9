package com.ralleto.liveviewer.ds;

/**
 * A 2D vector for touch handling. Angles are in radians.
 */
public class Vector2D {
	private float x;
	private float y;

	public Vector2D() {
	}

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getLength() {
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * Adds other to this vector and returns this vector.
	 */
	public Vector2D add(Vector2D other) {
		x += other.x;
		y += other.y;
		return this;
	}

	/**
	 * Returns this vector minus other as a new vector.
	 */
	public Vector2D subtract(Vector2D other) {
		return new Vector2D(x - other.x, y - other.y);
	}

	/**
	 * Returns this vector turned by angle as a new vector.
	 */
	public Vector2D rotate(float angle) {
		double cos = Math.cos(angle), sin = Math.sin(angle);
		return new Vector2D((float) (x * cos - y * sin), (float) (x * sin + y * cos));
	}

	/**
	 * The angle that turns b onto a: the difference of their directions, in (-2 pi, 2 pi).
	 */
	public static float getSignedAngleBetween(Vector2D a, Vector2D b) {
		return (float) (Math.atan2(a.y, a.x) - Math.atan2(b.y, b.x));
	}
}
