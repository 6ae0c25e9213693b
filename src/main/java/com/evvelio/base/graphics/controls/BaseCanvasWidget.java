/*
 * Draws and hit-tests a widget through its RectangleShape block, which the hosting CanvasComposite
 * lays out. mouseAction stores the press point in mouseDownPosition and compares it with the
 * release point. Enabled, font and layout data changes are passed on to the host so it repaints or
 * lays out again.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.Delegates;
import com.evvelio.base.sharp.Property;

import java.util.UUID;
import java.util.Vector;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * Base of the widgets drawn on a CanvasComposite. The widget owns its block in
 * the canvas (compositeBlock); the canvas hands it the mouse, and a press
 * followed by a release on the widget raises MouseClicked and the selection
 * listeners.
 */
public class BaseCanvasWidget implements IMouseHandler {

	public String Id = UUID.randomUUID().toString();
	public CanvasComposite parentComposite;
	public RectangleShape compositeBlock = new RectangleShape();
	/**
	 * The same Var object as compompositeBlock.rect, so setting either one moves the block.
	 */
	public Var<Rectangle> rect = compositeBlock.rect;
	public Property<Point> mouseDownPosition = new Property<>();
	/**
	 * Press point relative to the block's top-left corner; a press at (30,20) on a block at (10,5)
	 * gives (20,15).
	 */
	public Property<Point> mouseDownOffset = new Property<>();
	public EventDelegate<IMouseHandler.MouseEventHandler> MouseClicked = new EventDelegate<>();
	public Delegates.Func<Point> GetSizeDelegate;
	public Delegates.Func3<Integer, Integer, Boolean, Point> ComputeSizeDelegate;
	protected boolean visible = true;
	protected boolean enabled = true;
	GridData layoutData;
	Vector<SelectionListener> selectionListeners = new Vector<>();

	/**
	 * Makes a composite that builds a widget of clazz through its public (CanvasComposite, int)
	 * constructor and hosts it.
	 */
	public static Composite newComposite(Class<? extends BaseCanvasWidget> clazz, Composite parent, int style) {
		return new BaseCanvasWidgetComposite(clazz, parent, style);
	}

	public BaseCanvasWidget() {
	}

	/**
	 * parent must not be null, since the widget registers itself in parent's Controls.
	 */
	public BaseCanvasWidget(CanvasComposite parent, int style) {
		parentComposite = parent;
		parent.Controls.add(this);
	}

	public void draw(IGraphics gc) {
		if (visible)
			compositeBlock.draw(gc);
	}

	public boolean isHit(int x, int y) {
		return compositeBlock.isHit(x, y);
	}

	@Override
	public boolean mouseAction(boolean down, int x, int y) {
		if (down) {
			Rectangle r = compositeBlock.rect.get();
			mouseDownPosition.set(new Point(x, y));
			mouseDownOffset.set(new Point(x - r.x, y - r.y));
			// Claims the press only when enabled and visible, but the position is recorded either
			// way.
			return enabled && visible;
		}
		Point downAt = mouseDownPosition.get();
		// A release only counts as a click if the widget is enabled, a press was recorded and the
		// release point lies on the block.
		if (!enabled || downAt == null || !isHit(x, y))
			return false;
		int dx = x - downAt.x;
		int dy = y - downAt.y;
		// Squared distance against the gap: a press at (10,10) and a release at (12,13) give 4 + 9
		// = 13.
		if (dx * dx + dy * dy >= CanvasComposite.CLICK_DISTANCE_GAP)
			return false;
		MouseClicked.invoke(this, new IMouseHandler.CMouseEventArgs());
		// Selection listeners run only for a hosted widget, with the host composite as the event's
		// widget.
		if (parentComposite != null) {
			Event evt = new Event();
			evt.widget = parentComposite;
			SelectionEvent e = new SelectionEvent(evt);
			for (SelectionListener listener : selectionListeners)
				listener.widgetSelected(e);
		}
		return true;
	}

	@Override
	public boolean mouseMoved(boolean mousedown, int x, int y) {
		return false;
	}

	@Override
	public boolean mouseDoubleClick(int x, int y) {
		return false;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		// Repaints the host so the new state shows.
		if (parentComposite != null)
			parentComposite.invalidate();
	}

	public boolean getVisible() {
		return visible;
	}

	/**
	 * Lays the widget out again in its block: re-raises the block's rectangle
	 * change to everything that follows it.
	 */
	public void resize() {
		compositeBlock.rect.set(compositeBlock.rect.get());
	}

	public void setFont(Font font) {
		if (parentComposite != null)
			parentComposite.setFont(font);
	}

	public void setLayoutData(GridData data) {
		// Kept here as well, so getLayoutData works without a host.
		layoutData = data;
		if (parentComposite != null)
			parentComposite.setLayoutData(data);
	}

	public GridData getLayoutData() {
		return layoutData;
	}

	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	public void dispose() {
		MouseClicked.clear();
		selectionListeners.clear();
		compositeBlock.dispose();
	}
}
