package com.evvelio.base.graphics.engine;

import com.evvelio.base.Tracer;

import org.eclipse.swt.widgets.Display;

/**
 * Repaint timer for one renderer. It cancels itself once the engine or its canvas is disposed.
 */
public class AutoTunedTimerDispatcher extends BaseAutoTunedTimerDispatcher {
	BaseEngineRenderer Parent;

	public AutoTunedTimerDispatcher(BaseEngineRenderer Parent) {
		super(Parent.Parent);
		this.Parent = Parent;
	}

	@Override
	public void run() {
		// check if ready to repaint, if not, just cancel the timer
		if (Parent.Parent.isDisposed()) {
			this.cancel();
			return;
		}
		if (Parent.Parent.getCanvas().isDisposed()) {
			this.cancel();
			return;
		}

		long now = System.currentTimeMillis();

		// While Ctrl is held, every tick counts as updated and repaints.
		if (Parent.Parent.isControlKeyHold())
			Parent.updated = true;

		// first check if an idle repaint is needed
		if (!Parent.isAnimating() && !Parent.updated && ((now - previousRendererTime) < mIdleTime)) {
			return;
		}

		// A ready engine repaints now. A missing, disposing or busy one waits mBusyFreq ms (60 by
		// default) since the last repaint.
		if (engine != null && !engine.isDisposing() && !engine.isBusy()) {
		} else if (now - previousRendererTime < mBusyFreq) {
			return;
		}
		// fall through, we got here because a repaint is really necessary
		// no matter if the UI is busy or not
		if (!Parent.isAnimating() && !Parent.Parent.getMouseHandler().mouseIsDown && !Parent.Parent.getMouseHandler().stencilDragging){
			Parent.updated = false;
		}

		previousRendererTime = now;

		// syncExec blocks this timer thread until the body finishes on the UI thread.
		Display.getDefault().syncExec(() -> {
			try {
				body.run();
			} catch (Exception ee) {
				Tracer.D(ee);
			}

		});
	}
}
