package com.evvelio.base.graphics;

/**
 * Offset and zoom applied to the drawing coordinates of a canvas.
 */
public class ScaleOffsetMetrics {
	public int offsetX;
	public int offsetY;
	public double zoom = 1.0;
}
