package com.evvelio.base;

/**
 * A point with floating coordinates, for sub-pixel scale and offset maths.
 */
public class PointF {
	public double x;
	public double y;

	public PointF(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
