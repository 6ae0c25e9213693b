/*
 * Tests UtilSys from two sides: running code from a worker thread on the UI thread, and the
 * system-command bus whose handlers are swapped in and then restored. The first test gathers what
 * a worker sees into a list while the UI thread pumps events until seven results arrive. The
 * second registers handlers, checks what each command returns, then puts the previous handlers
 * back so that nothing stays registered afterwards.
 */
package com.evvelio.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.evvelio.base.sharp.Delegates.Func2;
import com.evvelio.base.ui.UiKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Event;
import org.junit.BeforeClass;
import org.junit.Test;

/** Code run on the UI thread from other threads, and the system-command bus. */
public class UtilSysTest {
	@BeforeClass
	public static void start() {
		// The UI is started once for the whole class, before any test runs.
		UiTest.startUi();
	}

	@Test
	public void workerRunsCodeOnTheUiThread() throws Exception {
		// The test itself runs on the UI thread, as the final asserts confirm, so this is the
		// thread every marshalled call must report.
		Thread ui = Thread.currentThread();
		// Synchronized because the worker adds while the UI thread reads the size inside
		// pumpUntil.
		List<Object> got = Collections.synchronizedList(new ArrayList<>());
		Thread worker = new Thread(() -> {
			got.add(UtilSys.isInvokeRequired());
			got.add(UtilSys.runOnUiSync(() -> Thread.currentThread()));
			UtilSys.runOnUiSync(() -> {
				got.add(Thread.currentThread());
			});
			// The handler's exception does not escape; uiSafeInvoke returns null, which is
			// recorded as the string "null" because List.of cannot hold null.
			Object failed = UtilSys.uiSafeInvoke(() -> {
				throw new IllegalStateException("in the handler");
			});
			got.add(failed == null ? "null" : failed);
			// Calls reverse by name on the UI thread, so "ab" comes back as "ba".
			got.add(UtilSys.runOnUiSyncCallMethod(new StringBuilder("ab"), "reverse").toString());
			UtilSys.asUiRunnable(() -> {
				got.add(Thread.currentThread());
			}).Invoke();
			// runOnUi does not wait, so this seventh entry only arrives when the pumping UI loop
			// runs it.
			UtilSys.runOnUi(() -> got.add(Thread.currentThread()));
		});
		worker.start();
		// The UI thread must keep dispatching events here, or the worker's synchronous calls would
		// never complete; 60 seconds bounds the wait.
		assertTrue(UiKit.pumpUntil(() -> got.size() == 7, 60000));
		assertEquals(List.of(true, ui, ui, "null", "ba", ui, ui), got);
		assertFalse(UtilSys.isInvokeRequired());
		assertSame(ui, UtilSys.runOnUiSync(() -> Thread.currentThread()));
	}

	@Test
	public void systemCommandBusReachesTheRegisteredHandlers() {
		List<String> seen = new ArrayList<>();
		// Registration returns the handler it replaces, kept so the finally block can restore it.
		Func2<String, Event, Boolean> old = UtilSys.registerSystemCommandDelegate((id, e) -> {
			if (id.equals("boom"))
				throw new IllegalStateException();
			// Records the event's index, or "-" without an event, so ("y", index 3) becomes "y:3".
			seen.add(id + ":" + (e == null ? "-" : e.index));
			// An empty id returns false, but it is still recorded in seen as ":-".
			return !id.isEmpty();
		});
		Func2<String, Map<String, Object>, Object> oldForResult = UtilSys
				.registerSystemCommandForResultDelegate((id, params) -> id + params);
		try {
			assertTrue(UtilSys.executeSystemCommand("x"));
			Event ev = new Event();
			ev.index = 3;
			assertTrue(UtilSys.executeSystemCommandWithEvent("y", ev));
			assertFalse(UtilSys.executeSystemCommand(""));
			// The handler throws, so the command reports false and "boom" never reaches seen.
			assertFalse(UtilSys.executeSystemCommand("boom"));
			assertEquals("[x:-, y:3, :-]", seen.toString());
			// Both entries use key "a"; the later value wins, giving params {a=2} and the result
			// "t{a=2}".
			assertEquals("t{a=2}", UtilSys.executeSystemCommandForResult("t", Map.<String, Object>entry("a", 1),
					Map.<String, Object>entry("a", 2)));
		} finally {
			// Restoring in finally keeps a failed assertion from leaving these handlers registered
			// for later tests.
			UtilSys.registerSystemCommandDelegate(old);
			UtilSys.registerSystemCommandForResultDelegate(oldForResult);
		}
		// nothing registered: the command is not handled
		assertFalse(UtilSys.executeSystemCommand("x"));
		// With no result handler registered, the result is null.
		assertNull(UtilSys.executeSystemCommandForResult("t", new HashMap<>()));
	}
}
