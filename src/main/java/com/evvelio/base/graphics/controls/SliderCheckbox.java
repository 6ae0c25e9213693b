/*
 * Draws an ON/OFF toggle switch on a canvas out of two overlaid sets of shapes, each a rounded
 * background, a label and a thumb, whose opacities are cross-faded. selectionIndex, from 0 for off
 * to 100 for on, sets both the thumb position inside thumbRange and the alpha split between the
 * sets. A press calls animate, and draw then moves the index by step each frame until it reaches
 * an end; the final state is then committed through setChecked. setChecked updates the checked
 * Var, which raises CheckedChanged with a veto option, snaps the visuals to the new end and
 * notifies SWT selection listeners.
 */
package com.evvelio.base.graphics.controls;

import com.evvelio.base.Tracer;
import com.evvelio.base.Ui;
import com.evvelio.base.events.EventDelegate;
import com.evvelio.base.events.Var;
import com.evvelio.base.graphics.CanvasComposite;
import com.evvelio.base.graphics.EaseIterator;
import com.evvelio.base.graphics.IGraphics;
import com.evvelio.base.graphics.shapes.CircleShape;
import com.evvelio.base.graphics.shapes.LabelShape;
import com.evvelio.base.graphics.shapes.RectangleShape;
import com.evvelio.base.graphics.shapes.RoundRectangleShape;
import com.evvelio.base.sharp.Delegates;

import java.util.Vector;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;

public class SliderCheckbox extends BaseCanvasWidget {

	/**
	 * Adapter that exposes the widget through ICheckboxWidget; each method casts the wrapped
	 * baseCanvasWidget to SliderCheckbox and forwards the call.
	 */
	public static class CompositeClazz extends BaseCanvasWidgetComposite implements ICheckboxWidget {

		public CompositeClazz(Composite parent, int style) {
			super(SliderCheckbox.class, parent, style);
		}

		@Override
		public void setChecked(boolean checked) {
			((SliderCheckbox) baseCanvasWidget).setChecked(checked);
		}

		@Override
		public boolean getChecked() {
			return ((SliderCheckbox) baseCanvasWidget).getChecked();
		}

		@Override
		public void addCheckedChangedListener(ICheckboxWidget.CheckedChangedNotifier listener) {
			((SliderCheckbox) baseCanvasWidget).CheckedChanged.addDelegate(listener);
		}

		@Override
		public void removeCheckedChangedListener(ICheckboxWidget.CheckedChangedNotifier listener) {
			((SliderCheckbox) baseCanvasWidget).CheckedChanged.removeDelegate(listener);
		}
	}

	/**
	 * Starts true, matching selectionIndex 100 and a negative step, so the first press animates
	 * toward off.
	 */
	public Var<Boolean> checked = new Var<>(true);
	public EventDelegate<ICheckboxWidget.CheckedChangedNotifier> CheckedChanged = new EventDelegate<>();

	public static CompositeClazz newComposite(Composite parent, int style) {
		return new CompositeClazz(parent, style);
	}

	Vector<SelectionListener> selectionListeners = new Vector<>();
	volatile boolean handlingSelectionChange = false;

	RoundRectangleShape roundBackEnabled;
	RoundRectangleShape roundBackDisabled;
	LabelShape labelEnabled;
	LabelShape labelDisabled;
	CircleShape thumbEnabled;
	CircleShape thumbDisabled;
	RectangleShape thumbRange;

	/**
	 * Runs from 0 (off) to 100 (on) and drives both the thumb x and the alpha split between the
	 * two shape sets.
	 */
	int selectionIndex = 100;
	/**
	 * Signed change per animation frame; its sign is flipped at the end of each run and reset from
	 * the checked value in setChecked.
	 */
	int step = -5;

	/**
	 * Setting the font pushes it straight to both labels, so it relies on init having created
	 * them.
	 */
	public Var<Font> Font = new Var<Font>() {
		@Override
		public Font get() {
			return (Font) value;
		}

		@Override
		public void set(Font value) {
			this.value = value;
			labelEnabled.Font = value;
			labelDisabled.Font = value;
		}
	};

	EaseIterator<Object> animateIterator = null;

	/**
	 * With renderer rect (0,6,100,36), thumbRange becomes (25,15,50,18) and the rounded
	 * backgrounds take radius 36. The ON label starts at x 25 and the OFF label at x 50, both 50
	 * wide.
	 */
	final Delegates.Action1<Rectangle> resizer = rect -> {
		thumbRange.rect.set(new Rectangle( //
				rect.x + rect.width / 4, //
				rect.y + rect.height / 4, //
				rect.width / 2, //
				rect.height / 2));

		roundBackEnabled.rect.set(rect);
		roundBackDisabled.rect.set(rect);
		roundBackEnabled.radius.set(rect.height);
		roundBackDisabled.radius.set(rect.height);

		labelEnabled.rect.set(new Rectangle( //
				thumbRange.rect.get().x, //
				thumbRange.rect.get().y, //
				rect.width / 2, //
				rect.height));

		labelDisabled.rect.set(new Rectangle( //
				thumbRange.rect.get().x + thumbRange.rect.get().width / 2, //
				thumbRange.rect.get().y, //
				rect.width / 2, //
				rect.height));

		// Integer division comes first: a range height of 18 gives 18/4 = 4, times 3 = 12.
		thumbEnabled.setRadius(thumbRange.rect.get().height / 4 * 3);
		thumbDisabled.setRadius(thumbRange.rect.get().height / 4 * 3);

		int enableAlpha = selectionIndex;
		double enableRatio = ((double) enableAlpha) / 100.0;

		// At index 100 the thumb centre is 50 + 25 = 75, and at 0 it is 25: the right and left
		// ends of thumbRange.
		thumbEnabled.setCircleCenter((int) (thumbRange.rect.get().width * enableRatio) + thumbRange.rect.get().x,
				thumbRange.center.get().y);
		thumbDisabled.setCircleCenter((int) (thumbRange.rect.get().width * enableRatio) + thumbRange.rect.get().x,
				thumbRange.center.get().y);
	};

	@Override
	public boolean mouseMoved(boolean on, int x, int y) {
		return super.mouseMoved(on, x, y);
	}

	/**
	 * Moves nothing itself; it installs an iterator that draw advances once per frame, and
	 * invalidates the parent to start the first frame.
	 */
	private void animate() {
		animateIterator = new EaseIterator<Object>() {

			@Override
			public boolean hasNext() {
				// Has side effects: when the index reaches the end in the current direction, it
				// flips step and schedules setChecked with the final state. Starting checked with
				// step -5, twenty frames take the index from 100 to 0; then step becomes 5 and
				// setChecked(false) runs.
				boolean ret = false;
				if (SliderCheckbox.this.step > 0) ret = SliderCheckbox.this.selectionIndex < 100;
				else ret = SliderCheckbox.this.selectionIndex > 0;
				if (!ret) {
					// reverse direction for the next run and commit the final state
					SliderCheckbox.this.step = -SliderCheckbox.this.step;

					// Deferred by a 2 ms timer, so the state change runs outside the draw call
					// that is asking hasNext.
					Display.getCurrent().timerExec(2, () -> {
						try {
							SliderCheckbox.this.setChecked(SliderCheckbox.this.selectionIndex > 0);
						}
						catch (Exception ee) {
							Ui.showException(ee);
						}
					});
				}
				return ret;
			}

			@Override
			public Object next() {
				SliderCheckbox.this.selectionIndex += SliderCheckbox.this.step;
				return null;
			}
		};

		parentComposite.invalidate();
	}

	@Override
	public boolean mouseAction(boolean on, int x, int y) {
		if (!getEnabled() || !getVisible()) return false;

		super.mouseAction(on, x, y);
		// Only a press starts the animation; the checked value is committed when the animation
		// finishes.
		if (on) {
			animate();
		}
		return false;
	}

	public SliderCheckbox(CanvasComposite parent, int style) {
		super(parent, style);
		init();
	}

	public SliderCheckbox() {
		init();
	}

	int thumbBackDisabledColor = 0xCCCCCC;
	int thumbBackEnabledColor = 0xCCCCCC;

	int labelEnabledColor = 0xFFFFFF;
	int labelDisabledColor = 0xFFFFFF;

	int roundBackEnabledColor = 0x008800;
	int roundBackDisabledColor = 0x606060;

	private void init() {

		roundBackEnabled = new RoundRectangleShape(new Rectangle(0, 0, 100, 10));
		roundBackDisabled = new RoundRectangleShape(new Rectangle(0, 0, 100, 10));
		thumbRange = new RectangleShape(new Rectangle(0, 0, 100, 10));
		labelDisabled = new LabelShape("OFF");
		labelEnabled = new LabelShape("ON");
		thumbEnabled = new CircleShape();
		thumbDisabled = new CircleShape();

		setColor(255, 255);

		// The rendered area keeps the full width but takes three quarters of the height, centred:
		// (0,0,100,50) gives (0,6,100,36).
		compositeBlock.rect.onValueChanged.addDelegate((sender, e) -> {
			Rectangle value = e.getValue();
			Rectangle rendererRect = new Rectangle(value.x, //
					value.y + value.height / 8, //
					value.width, //
					value.height / 4 * 3);
			resizer.Invoke(rendererRect);
		});

		compositeBlock.rect.set(new Rectangle(0, 0, 100, 50));

		// Forwards each change to CheckedChanged listeners and copies their cancel flag back, so a
		// listener can veto the new value.
		checked.onValueChanged.addDelegate((s, e) -> {
			ICheckboxWidget.CheckChangedEventArgs args = //
					new ICheckboxWidget.CheckChangedEventArgs((Boolean) e.newValue, (Boolean) e.originValue);
			CheckedChanged.invoke(s, args);
			e.cancel = args.cancel;
		});

		// When a change is vetoed, the slider animates again from its current position.
		checked.onValueChangeRejected().addDelegate((s, e) -> {
			animate();
		});
	}

	/**
	 * Alpha values from 0 to 255 go into the top byte; the shift binds tighter than the OR.
	 * Passing 255 and 0 shows the enabled set fully and hides the disabled set.
	 */
	private void setColor(int enableAlpha, int disableAlpha) {
		thumbEnabled.BackColor.set(thumbBackEnabledColor | enableAlpha << 24);
		thumbDisabled.BackColor.set(thumbBackDisabledColor | disableAlpha << 24);

		labelEnabled.ForeColor.set(labelEnabledColor | enableAlpha << 24);
		labelDisabled.ForeColor.set(labelDisabledColor | disableAlpha << 24);

		roundBackEnabled.BackColor.set(roundBackEnabledColor | enableAlpha << 24);
		roundBackDisabled.BackColor.set(roundBackDisabledColor | disableAlpha << 24);
	}

	public void setChecked(boolean checked) {
		this.checked.set(checked);

		// The visuals snap to an end, and step is set to point away from it, so the next animation
		// moves toward the opposite state.
		if (checked) selectionIndex = 100;
		else selectionIndex = 0;
		step = checked ? -Math.abs(step) : Math.abs(step);

		int enableAlpha = selectionIndex;
		int disableAlpha = 100 - selectionIndex;
		double enableRatio = ((double) enableAlpha) / 100.0;

		// At index 100 this gives alphas 255 and 0; at index 50 both come out as (int) 127.5 =
		// 127.
		setColor((int) (255 * enableRatio), (int) (255 * (((double) disableAlpha) / 100.0)));

		thumbEnabled.setCircleCenter((int) (thumbRange.rect.get().width * enableRatio) + thumbRange.rect.get().x,
				thumbRange.center.get().y);
		thumbDisabled.setCircleCenter((int) (thumbRange.rect.get().width * enableRatio) + thumbRange.rect.get().x,
				thumbRange.center.get().y);

		// Guard so that a selection listener that calls setChecked does not trigger a nested
		// notification round.
		if (!handlingSelectionChange) {
			handlingSelectionChange = true;

			Boolean intSel = getChecked();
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

			handlingSelectionChange = false;

			parentComposite.invalidate();
		}
	}

	public boolean getChecked() {
		return this.checked.get();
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
	public void draw(IGraphics gc) {
		if (!getVisible()) return;

		// While animating, each frame advances the index, recomputes the alphas and thumb
		// position, draws both sets so they cross-fade, and schedules another invalidate 2 ms
		// later.
		if (animateIterator != null && animateIterator.hasNext()) {
			animateIterator.next();

			int enableAlpha = selectionIndex;
			int disableAlpha = 100 - selectionIndex;
			double enableRatio = ((double) enableAlpha) / 100.0;

			setColor((int) (255 * enableRatio), (int) (255 * (((double) disableAlpha) / 100.0)));

			thumbEnabled.setCircleCenter((int) (thumbRange.rect.get().width * enableRatio) + thumbRange.rect.get().x,
					thumbRange.center.get().y);
			thumbDisabled.setCircleCenter((int) (thumbRange.rect.get().width * enableRatio) + thumbRange.rect.get().x,
					thumbRange.center.get().y);

			gc.setAntialias(true);

			roundBackEnabled.draw(gc);
			labelEnabled.draw(gc);
			roundBackDisabled.draw(gc);
			labelDisabled.draw(gc);
			thumbEnabled.draw(gc);
			thumbDisabled.draw(gc);

			gc.setAntialias(false);
			Display.getCurrent().timerExec(2, () -> {
				parentComposite.invalidate();
			});
			return;
		}
		else {
			// Dropping the iterator on the first false result keeps the end-of-run side effects in
			// hasNext from running twice.
			animateIterator = null;
		}

		gc.setAntialias(true);

		// At rest, only the background and label for the current state are drawn; both thumbs are
		// drawn, and their alpha decides which one shows.
		if (getChecked()) {
			roundBackEnabled.draw(gc);
			labelEnabled.draw(gc);
		}
		else {
			roundBackDisabled.draw(gc);
			labelDisabled.draw(gc);
		}

		thumbEnabled.draw(gc);
		thumbDisabled.draw(gc);

		gc.setAntialias(false);
	}

	@Override
	public boolean isHit(int x, int y) {
		// Hit testing covers the whole composite block.
		return compositeBlock.isHit(x, y);
	}
}
