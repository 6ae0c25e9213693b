/*
 * Records a mouse position and an activated flag with the wall-clock time in milliseconds when
 * they were last set; the no-argument form starts at (0, 0), not activated.
 */
package com.evvelio.base.graphics.engine;

import org.eclipse.swt.graphics.Point;

public class TimeStampTickMouseInfo {
	long time;
	Point position;
	boolean activated;

	public TimeStampTickMouseInfo() {
		this(new Point(0, 0), false);
	}

	public TimeStampTickMouseInfo(Point pt, boolean activated) {
		update(pt, activated);
	}

	public void update(Point pt, boolean activated) {
		this.time = System.currentTimeMillis();
		this.position = pt;
		this.activated = activated;
	}

	public Point getPoint() {
		return position;
	}

	public boolean isActivated() {
		return activated;
	}

	public long getTime() {
		return time;
	}
}
