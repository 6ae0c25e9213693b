/*
 * Draws a horizontal slider on a canvas and keeps an integer selection between min and max. When
 * the composite block's rectangle changes, it sets an inset bound rectangle, and each bound change
 * runs resizer. Resizer places the back track, a filled track whose width follows the selection
 * ratio, and a round thumb at the filled end. Mouse presses, and moves with on set, turn the x
 * position into a selection and pass it to setSelection. That method notifies SWT selection
 * listeners with the value in the event data, calls resize and invalidates the parent composite.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.Tracer;
import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.shapes.CircleShape;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.sharp.Delegates;

import java.util.Vector;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

public class Scaler extends BaseCanvasWidget {

	int min;
	int max;
	int selection;

	/**
	 * Fraction of the range covered by the selection: min 0, max 200 and selection 50 give 50/200
	 * = 0.25. Both differences are held as double so the division is not truncated.
	 */
	public double getSelectionRatio() {
		double len = selection - min;
		double totalLength = max - min;
		return len / totalLength;
	}

	Vector<SelectionListener> selectionListeners = new Vector<>();
	/**
	 * Set while listeners are being notified, so a listener that calls setSelection only stores
	 * the value and does not start a second round of notification.
	 */
	volatile boolean handlingSelectionChange = false;

	RectangleShape bound;
	RectangleShape trackerFore;
	RectangleShape trackerBack;
	CircleShape thumb;

	public static Composite newComposite(Composite parent, int style) {
		return BaseCanvasWidget.newComposite(Scaler.class, parent, style);
	}

	/**
	 * Lays out the tracks and thumb inside the given bound. With rect (10,20,300,30) and track
	 * height 10, both tracks get y = 20 + 15 - 5 = 30; at ratio 0.25 the filled width is ceil(75)
	 * = 75 and the thumb centre sits at x 85.
	 */
	final Delegates.Action1<Rectangle> resizer = rect -> {
		trackerBack.rect.set(new Rectangle(rect.x, rect.y + rect.height / 2 - trackerBack.rect.get().height / 2,
				rect.width, trackerBack.rect.get().height));

		double ratio = getSelectionRatio();
		trackerFore.rect.set(new Rectangle(rect.x, rect.y + rect.height / 2 - trackerFore.rect.get().height / 2,
				(int) Math.ceil(rect.width * ratio), trackerFore.rect.get().height));
		// Thumb radius is half the bound height, capped at 11 but never below the track height; a
		// 30-high bound gives 15, capped to 11.
		int r = rect.height / 2;
		if (r > 11) r = 11;
		if (r < trackerBack.rect.get().height) r = trackerBack.rect.get().height;
		thumb.setRadius(r);
		thumb.setCircleCenter(trackerFore.rect.get().x + trackerFore.rect.get().width, trackerFore.center.get().y);
	};

	@Override
	public boolean mouseMoved(boolean on, int x, int y) {
		if (!getEnabled() || !getVisible()) return false;

		if (on) {
			int idx = getSelectionFromPosition(x);
			setSelection(idx);
			return true;
		}
		return false;
	}

	/**
	 * Inverse of the layout: x 160 over a track at x 10 and width 300 gives ratio 0.5, so with
	 * range 0..200 the result is 100. The cast truncates toward zero, and positions past either
	 * end are clamped to min or max.
	 */
	int getSelectionFromPosition(int x) {
		double offsetX = x - trackerBack.rect.get().x;
		double ratio = offsetX / trackerBack.rect.get().width;
		int offsetIndex = (int) (ratio * (max - min));
		int ret = offsetIndex + min;
		if (ret < min) ret = min;
		if (ret > max) ret = max;
		return ret;
	}

	@Override
	public boolean mouseAction(boolean on, int x, int y) {
		if (!getEnabled() || !getVisible()) return false;

		super.mouseAction(on, x, y);
		if (on) {
			int idx = getSelectionFromPosition(x);
			setSelection(idx);
		}
		return false;
	}

	public Scaler(CanvasComposite parent, int style) {
		super(parent, style);
		init();
	}

	public Scaler() {
		init();
	}

	/**
	 * The disabled colours keep the low three bytes but lower the top byte from 0xFF to 0x80, and
	 * the filled track takes the back track's colour.
	 */
	private void setColors(boolean enabled) {
		if (enabled) {
			trackerBack.BackColor.set(0xFFDADADA);
			trackerBack.ForeColor.set(0xFFC0C0C0);

			trackerFore.BackColor.set(0xFF4A90D9);

			thumb.ForeColor.set(0xFF202020);
			thumb.BackColor.set(0xFFE8E8E8);
		}
		else {
			trackerBack.BackColor.set(0x80DADADA);
			trackerBack.ForeColor.set(0x80C0C0C0);

			trackerFore.BackColor.set(0x80DADADA);

			thumb.ForeColor.set(0x80202020);
			thumb.BackColor.set(0x80E8E8E8);
		}
	}

	private void init() {
		bound = new RectangleShape();
		trackerFore = new RectangleShape(new Rectangle(0, 0, 100, 10));
		trackerBack = new RectangleShape(new Rectangle(0, 0, 100, 10));
		thumb = new CircleShape();
		trackerBack.StrokeWidth.set(1);
		thumb.StrokeWidth.set(1);

		setColors(true);

		// Insets the bound by a quarter of the width, split across both sides, and centres it at
		// half the height: (0,0,100,50) gives (12,12,75,25).
		compositeBlock.rect.onValueChanged.addDelegate((sender, e) -> {
			Rectangle r = e.getValue();
			int marginHorizon = r.width / 4;
			int height = r.height / 2;
			Rectangle newRectangle = new Rectangle(r.x + marginHorizon / 2, r.y + height / 2, r.width - marginHorizon,
					height);
			bound.rect.set(newRectangle);
		});

		bound.rect.onValueChanged.addDelegate((sender, e) -> {
			resizer.Invoke(e.getValue());
		});

		// Set after both delegates are registered, so the initial rectangle passes through the
		// whole layout chain.
		compositeBlock.rect.set(new Rectangle(0, 0, 100, 50));
	}

	public void setMaximum(int max) {
		this.max = max;
	}

	public void setMinimum(int min) {
		this.min = min;
	}

	public void setSelection(int selection) {
		// The value is stored even when the widget is disabled or hidden; only notification,
		// relayout and repaint are skipped.
		this.selection = selection;
		if (!getEnabled() || !getVisible()) return;

		if (!handlingSelectionChange) {
			handlingSelectionChange = true;

			Integer intSel = this.selection;
			try {
				Event evt = new Event();
				evt.widget = parentComposite.asWidget();
				SelectionEvent e = new SelectionEvent(evt);
				e.data = intSel;
				for (SelectionListener listener : selectionListeners) {
					listener.widgetSelected(e);
				}
			}
			catch (Exception ee) {
				Tracer.D(ee);
			}

			resize();

			handlingSelectionChange = false;

			parentComposite.invalidate();
		}
	}

	public int getSelection() {
		return this.selection;
	}

	@Override
	public void addSelectionListener(SelectionListener listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionListener listener) {
		selectionListeners.remove(listener);
	}

	@Override
	public void setEnabled(boolean bEnabled) {
		// Colours are switched before the base class records the new enabled state.
		setColors(bEnabled);
		super.setEnabled(bEnabled);
	}

	@Override
	public void draw(IGraphics gc) {
		// Shapes are painted back to front, so the thumb ends up over the filled track.
		if (!getVisible()) return;

		gc.setAntialias(true);

		bound.draw(gc);
		trackerBack.draw(gc);
		trackerFore.draw(gc);
		thumb.draw(gc);

		gc.setAntialias(false);
	}

	@Override
	public boolean isHit(int x, int y) {
		// Hit testing uses the inset bound rather than the whole composite block.
		return bound.isHit(x, y);
	}
}
