/*
 * Defines abstract terminal operations: key and string input, reading console text, and clear,
 * disconnect and dispose. It also defines a per-terminal automation script. Fluent
 * TerminalAutomation calls queue actions, and run() hands the queue to a background task that runs
 * them in order. Each run() bumps a generation counter, and the action loop and text polling stop
 * once it differs from the value they captured. Terminal access from actions goes through
 * UtilSys.runOnUiSync.
 */
package com.evvelio.base.shortcut;

import com.evvelio.base.Util;
import com.evvelio.base.UtilSys;
import com.evvelio.base.sharp.BaseLinkedList;
import com.evvelio.base.sharp.Delegates;

import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.widgets.Control;

public abstract class AbstractTerminalControl {
	public static class TerminalAutomation {
		BaseLinkedList<Delegates.Action1<TerminalAutomation>> actions = new BaseLinkedList<>();
		protected AbstractTerminalControl terminal;
		CompletableFuture<Void> thread;
		/**
		 * Incremented by each run(); running loops compare it with their captured copy and stop
		 * when it changes.
		 */
		volatile int generation;

		public AbstractTerminalControl getTerminal() {
			return terminal;
		}

		public TerminalAutomation waitFor(int second) {
			actions.AddLast(p -> {
				try {
					Thread.sleep(1000 * second);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				;
			});
			return this;
		}

		/**
		 * Polls the console every 100 ms and sends a newline after each change. It tracks the text
		 * that appeared since the last snapshot, and once that text contains the target text, it
		 * runs task and returns. A negative timeout waits with no limit. Otherwise it returns
		 * after timeout seconds without running task.
		 */
		protected void doRunIfFindText(TerminalAutomation pthis, Delegates.Action1<AbstractTerminalControl> task,
				String text, int timeout) {
			try {
				long tm = System.currentTimeMillis();
				int gen = pthis.generation;
				String crc = "";
				String content = "";
				String addition = "";
				while (true) {
					// 如果需要计时的话
					if (timeout >= 0) {
						// 当前时间
						long now = System.currentTimeMillis();
						// 已过时间 ≥ 超时时间 --> 直接退出
						if ((now - tm) >= (1000 * timeout))
							return;

					}

					// 延迟100毫秒
					Thread.sleep(100);
					// A newer run() has started, so this wait is abandoned.
					if (gen != pthis.generation)
						return;

					// 取终端文本
					String currentStr = UtilSys.runOnUiSync(() -> {
						return pthis.getTerminal().getConsoleLines().stripTrailing();
					});

					// 跟上次一样，就不执行以下的查找文本逻辑
					if (currentStr.equals(content)) {
						continue;
					}

					// 如果内容为空 就直接赋值 不然的话就求两条内容的差值 作为追加内容
					if (Util.CString.IsNullOrEmpty(addition)) {
						// The first changed snapshot counts wholly as new text. Later ones remove
						// the previous snapshot's text when the new one starts with it, for
						// example "a$" then "a$ ls" gives " ls". Otherwise the previous addition
						// is kept.
						addition = currentStr;
					} else {
						// 以上次内容开头时才取差值
						if (currentStr.startsWith(content))
							addition = currentStr.replace(content, "");
					}

					// 发一个换行符
					doEmit(pthis, "\n");

					// 把控制台内容更新
					content = currentStr;

					// 如果看到了目标文本 就执行并退出
					if (addition.contains(text)) {
						// task runs on the automation's worker thread, not the UI thread.
						task.Invoke(pthis.getTerminal());
						break;
					}

				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		protected void doEmit(TerminalAutomation p, char key) {
			UtilSys.runOnUiSync(() -> {
				p.getTerminal().sendKey(key);
			});
		}

		protected void doEmit(TerminalAutomation p, String key) {
			UtilSys.runOnUiSync(() -> {
				p.getTerminal().sendString(key);
			});
		}

		public TerminalAutomation runIfFindText(Delegates.Action1<AbstractTerminalControl> task, String text,
				int timeout) {
			actions.AddLast(p -> doRunIfFindText(p, task, text, timeout));
			return this;
		}

		/**
		 * Queues a wait with an empty task, so later actions start only after text appears or the
		 * timeout passes.
		 */
		public TerminalAutomation waitFor(String text, int timeout) {
			actions.AddLast(p -> doRunIfFindText(p, terminal -> {
			}, text, timeout));
			return this;
		}

		public TerminalAutomation emit(char key) {
			actions.AddLast(p -> doEmit(this, key));
			return this;
		}

		/**
		 * Waits with no timeout, ending only when text appears or a newer run() begins.
		 */
		public TerminalAutomation emitIfFindText(String cmd, String text) {
			actions.AddLast(p -> doRunIfFindText(p, (t) -> doEmit(p, cmd), text, -1));
			return this;
		}

		public TerminalAutomation emitIfFindText(char key, String text) {
			actions.AddLast(p -> doRunIfFindText(p, (t) -> doEmit(p, key), text, -1));
			return this;
		}

		public TerminalAutomation emit(String str) {
			actions.AddLast(p -> {
				try {

					UtilSys.runOnUiSync(() -> {
						p.getTerminal().sendString(str);
					});

				} catch (Exception e) {
					e.printStackTrace();
				}
				;
			});
			return this;
		}

		/**
		 * Actions queued after this call go into the fresh list and wait for the next run(). An
		 * exception in one action is printed, and the next action still runs. Cancelling a
		 * CompletableFuture does not interrupt its thread, so stopping the old loop relies on the
		 * generation check.
		 */
		public void run() {
			final int gen = ++generation;
			if (thread != null) {
				thread.cancel(true);
			}
			
			var actions = this.actions;
			this.actions = new BaseLinkedList<>();
					

			this.thread = Util.runAsync(() -> {
				while (!actions.isEmpty() && gen == generation) {
					var action = actions.RemoveFirst().Value;
					try {
						action.Invoke(this);

					} catch (Exception ee) {
						ee.printStackTrace();
						;
					}
				}
			});


		}

	}

	public abstract void disconnectTerminal();

	public abstract void disposeTerminal();

	public abstract void clearTerminal();

	public abstract void sendKey(char key);

	public abstract void sendString(String str);

	public abstract Control getControl();

	public abstract String getConsoleLines();

	TerminalAutomation automation;

	/**
	 * Creates one automation per terminal on first use and binds it to this terminal.
	 */
	public TerminalAutomation getAutomation() {
		if (automation == null) {
			automation = new TerminalAutomation();
			automation.terminal = this;
		}
		return automation;
	}
}
