package com.evvelio.base.graphics.engine;

import com.evvelio.base.Tracer;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

/**
 * Timer task that runs body on the SWT UI thread at most once per mIdleTime ms (160 by default).
 */
public class BaseAutoTunedTimerDispatcher extends TimerTask {
	Runnable body;

	int mIdleTime = 160;
	int mBusyFreq = 60;
	/**
	 * Set at construction, so the first run waits a full idle interval.
	 */
	long previousRendererTime = System.currentTimeMillis();
	IBaseEngine engine;

	public BaseAutoTunedTimerDispatcher(IBaseEngine engine) {
		this.engine = engine;
	}

	public BaseAutoTunedTimerDispatcher job(Runnable r) {
		body = r;
		return this;
	}

	/**
	 * Milliseconds that must pass since the last run.
	 */
	public BaseAutoTunedTimerDispatcher setIdleFreq(int freq) {
		mIdleTime = freq;
		return this;
	}

	public BaseAutoTunedTimerDispatcher setBusyFreq(int freq) {
		mBusyFreq = freq;
		return this;
	}

	@Override
	public void run() {
		long now = System.currentTimeMillis();

		// first check if an idle repaint is needed
		if (now - previousRendererTime < mIdleTime) {
			return;
		}

		// Once cancelled, this task never runs again.
		if (engine.isDisposed() || engine.isDisposing()) {
			cancel();
			return;
		}

		if (engine.isBusy() && now - previousRendererTime < mBusyFreq)
			return;

		// fall through, we got here because a repaint is really necessary
		// no matter if the UI is busy or not
		previousRendererTime = now;

		// Exceptions are logged inside the UI call, so they never reach the timer thread.
		Display.getDefault().syncExec(() -> {
			try {
				body.run();
			} catch (Exception ee) {
				Tracer.D(ee);
			}

		});
	}
}
