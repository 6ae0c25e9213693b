/*
 * Routes SWT mouse events on a CanvasComposite first to its child widgets and then to the
 * composite's own event delegates. Each handler does nothing unless the default display's active
 * shell is the owner's shell. On down and double-click, the first widget that is hit and returns
 * true consumes the event and becomes the active control. mouseDown records a position and time
 * that mouseUp later uses to decide whether to raise MouseClicked.
 */
package com.evvelio.base.graphics;

import com.evvelio.base.graphics.controls.BaseCanvasWidget;

import java.util.Iterator;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

class CanvasMouseHandler implements MouseListener, MouseMoveListener {

	CanvasComposite owner;
	/**
	 * Set by mouseDown and cleared by mouseUp; mouseMove passes it to widgets and reports it
	 * through e.button.
	 */
	volatile boolean mouseIsDown = false;

	public CanvasMouseHandler(CanvasComposite owner) {
		this.owner = owner;
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {
		if (Display.getDefault().getActiveShell() != owner.getShell())
			return;
		for (BaseCanvasWidget widget : owner.Controls) {
			if (widget.isHit(e.x, e.y)) {
				if (widget.mouseDoubleClick(e.x, e.y)) {
					owner.ActiveControl.set(widget);
					return;
				}
			}
		}
		owner.MouseDoubleClicked.invoke(owner, e);
	}

	/**
	 * Stays -1 until the first mouseDown; clickPos is updated in place rather than replaced.
	 */
	long clickTime = -1;
	Point clickPos = new Point(0, 0);

	@Override
	public void mouseDown(MouseEvent e) {
		if (Display.getDefault().getActiveShell() != owner.getShell())
			return;
		mouseIsDown = true;
		clickPos.x = e.x;
		clickPos.y = e.y;
		clickTime = System.currentTimeMillis();
		for (BaseCanvasWidget widget : owner.Controls) {
			if (widget.isHit(e.x, e.y)) {
				if (widget.mouseAction(true, e.x, e.y)) {
					owner.ActiveControl.set(widget);
					return;
				}
			}
		}
		// Clearing the active control here means a following mouseUp skips widgets and goes to the
		// MouseUp delegate.
		owner.ActiveControl.set(null);
		owner.MouseDown.invoke(owner, e);
	}

	@Override
	public void mouseUp(MouseEvent e) {
		if (Display.getDefault().getActiveShell() != owner.getShell())
			return;
		mouseIsDown = false;
		BaseCanvasWidget actived = owner.ActiveControl.get();
		if (null != actived) {
			// A true result from the active widget suppresses both MouseUp and MouseClicked.
			if (actived.mouseAction(false, e.x, e.y))
				return;
		}
		owner.MouseUp.invoke(owner, e);
		if (!owner.MouseClicked.isEmpty()) {
			long tm = System.currentTimeMillis();
			int dx = e.x - clickPos.x;
			int dy = e.y - clickPos.y;
			// The squared distance is compared, so CLICK_DISTANCE_GAP is in squared pixels; for
			// example dx=3 and dy=4 give 25.
			if (dx * dx + dy * dy < CanvasComposite.CLICK_DISTANCE_GAP 
					&& tm - clickTime < CanvasComposite.CLICK_THRESHOLD_GAP) {
				owner.MouseClicked.invoke(owner, e);
			}
		}
	}

	@Override
	public void mouseMove(MouseEvent e) {
		if (Display.getDefault().getActiveShell() != owner.getShell())
			return;
		for (BaseCanvasWidget widget : owner.Controls) {
			if (widget.isHit(e.x, e.y)) {
				if (widget.mouseMoved(mouseIsDown, e.x, e.y)) {
					// A consuming widget only ends the widget scan; MouseMoved is still raised
					// below.
					break;
				}
			}
		}
		// The button is overwritten with 1 while pressed and 0 otherwise.
		if (mouseIsDown)
			e.button = 1;
		else
			e.button = 0;
		owner.MouseMoved.invoke(owner, e);
	}

}
