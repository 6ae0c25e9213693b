package com.evvelio.base;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.concurrent.Future;

/**
 * ExecBase Lite is a Java-based helper class that is used to launch external
 * application and collect its output
 */
public class SsExec
{

	/**
	 * Callback for reading stdout and stderr
	 *
	 */
	public static interface IExecCallback
	{
		/**
		 * Called when one line is redirected
		 *
		 * @param line the line read
		 */
		void receive(String line);

		/**
		 * Default no-op. Runs after both readers are joined: from execute only in wait mode, and
		 * from asyncExec once the process has exited.
		 */
		default void onFinished(SsExec me)
		{
		}
	}

	/** to wait for execution until it's finished. */
	private boolean wait;

	/** process. */
	private Process process;

	/** The error log. */
	private StreamLog errorLog;

	/** The output log. */
	private StreamLog outputLog;

	/** The callback. */
	private IExecCallback callback = null;

	/** The command. */
	private String command;

	/** The command array. */
	private String[] commandArray;

	/** The input string. */
	private String inputString;

	/**
	 * Future of a process that also gives access to its process id.
	 */
	public static interface IProcessFuture<T> extends Future<T>
	{
		long getPid();
	}

	/**
	 * Future of a started process: its exit code, available once the process ended and onDone has run.
	 */
	static class ProcessFuture implements IProcessFuture<Integer>
	{
		private final Process process;
		private final java.util.concurrent.CompletableFuture<Integer> exit;

		ProcessFuture(Process process, Runnable onDone)
		{
			this.process = process;
			// onDone runs before the exit value is produced, so get() returns only after the
			// reader threads ended and onFinished ran.
			exit = process.onExit().thenApply(p -> { onDone.run(); return p.exitValue(); });
		}

		@Override
		public long getPid()
		{
			return process.pid();
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning)
		{
			// The process is destroyed before the future is cancelled; get() then throws
			// CancellationException.
			process.destroy();
			return exit.cancel(mayInterruptIfRunning);
		}

		@Override
		public boolean isCancelled()
		{
			return exit.isCancelled();
		}

		@Override
		public boolean isDone()
		{
			return exit.isDone();
		}

		@Override
		public Integer get() throws InterruptedException, java.util.concurrent.ExecutionException
		{
			return exit.get();
		}

		@Override
		public Integer get(long timeout, java.util.concurrent.TimeUnit unit)
			throws InterruptedException, java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException
		{
			return exit.get(timeout, unit);
		}
	}

	/**
	 * Instantiates a new exec base lite.
	 *
	 * @param command command
	 * @param wait whether to wait until process finish
	 */
	public SsExec(String command, boolean wait)
	{
		this.command = command;
		this.wait = wait;
		// Exactly one of command and commandArray is set after construction.
		commandArray = null;
		process = null;
	}

	/**
	 * Instantiates a new exec base lite.
	 *
	 * @param command String[] command
	 * @param wait whether to wait until process finish
	 */
	public SsExec(String[] command, boolean wait)
	{
		commandArray = command;
		this.wait = wait;
		this.command = null;
		process = null;
	}

	/**
	 * Instantiates a new exec base with callback for receiving stdout and stderr
	 *
	 * @param command command
	 * @param wait whether to wait until process finish
	 * @param callback callback
	 */
	public SsExec(String command, boolean wait, IExecCallback callback)
	{
		this(command, wait);
		this.callback = callback;
	}

	/**
	 * Instantiates a new exec base with callback for receiving stdout and stderr
	 *
	 * @param command String[] command
	 * @param wait whether to wait until process finish
	 * @param callback callback
	 */
	public SsExec(String[] command, boolean wait, IExecCallback callback)
	{
		this(command, wait);
		this.callback = callback;
	}

	/**
	 * Sets the command.
	 *
	 * @param command the new command
	 */
	public void setCommand(Object command)
	{
		// An array leaves the old string in place but still takes effect, since execute checks
		// commandArray first. A string clears the array. Any other type is reported and changes
		// nothing.
		if (command instanceof String[])
		{
			commandArray = (String[])command;
		}
		else if (command instanceof String)
		{
			this.command = (String)command;
			commandArray = null;
		}
		else
		{
			Ui.showInternalError(Message.SsExec_un_cmd + command);
		}
	}

	/**
	 * Execute the command
	 *
	 * @return the int
	 */
	public int execute()
	{
		return execute(null, null);
	}

	/**
	 * Execute the command
	 *
	 * @param envp the envp
	 * @param dir the dir
	 * @return the int
	 */
	public int execute(String[] envp, File dir)
	{
		int exitCode;
		try
		{
			Runtime runitem = Runtime.getRuntime();
			// The string form is split on whitespace by Runtime.exec, with no quoting.
			process = commandArray != null ? runitem.exec(commandArray, envp, dir) : runitem.exec(command, envp, dir);
			errorLog = new StreamLog("ErrorLog", process.getErrorStream(), callback);
			outputLog = new StreamLog("OutputLog", process.getInputStream(), callback);

			// Both readers start before input is written and before waitFor, so a process that
			// fills its stdout or stderr pipe does not block.
			errorLog.start();
			outputLog.start();

			if (inputString != null)
			{
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(process.getOutputStream()));

				writer.write(inputString);
				writer.flush();
				// Closing stdin gives the process end of input. Without inputString, stdin stays
				// open.
				writer.close();
			}
			// Without wait, 0 only means the process started; it is not its exit code.
			exitCode = 0;
			if (wait)
			{
				exitCode = process.waitFor();
				// Joining the readers after waitFor makes getOutput and getError complete once
				// this returns.
				errorLog.join();
				outputLog.join();
			}
		}
		catch(Exception e)
		{
			if (e instanceof InterruptedException)
			{
				exitCode = Def.CODE_ERROR_INT;
				// Interrupting the readers breaks them out of their per-line sleep.
				errorLog.interrupt();
				outputLog.interrupt();
			}
			else
			{
				// show the message on the UI thread
				UtilSwt.getWorkbenchDisplay().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						Ui.showMessage(Message.SsExec_fail_exec + Util.quote(command) + "\n\n" + e.getMessage());
					}
				});
				// A nonzero result makes asyncExec return a completed future instead of wrapping a
				// process.
				exitCode = -1;
			}
		}

		try
		{
			if (callback != null && wait)
				callback.onFinished(this);
		}
		catch(Exception ee)
		{
			Tracer.D(ee);
		}

		return exitCode;
	}

	/**
	 * Execute asynchronously
	 *
	 * @return the future
	 */
	public Future<Integer> asyncExec()
	{
		return asyncExec(null, null);
	}

	/**
	 * Execute asynchronously
	 *
	 * @param envp the envp
	 * @param dir the dir
	 * @return the future
	 */
	public Future<Integer> asyncExec(String[] envp, File dir)
	{
		// this functions execute the process in async style
		// here just disable the wait attribute to make the
		// execute() function run to the end in async, then
		// get the Future for sync or wait

		// use the wait to save status mode of execution
		boolean mwait = wait;

		// wait is switched off only for this call and is restored on both return paths.
		wait = false;
		// start the process in non-wait mode
		int code = execute(envp, dir);
		if (code != 0)
		{
			wait = mwait;
			// No process is wrapped; the future already holds the error code.
			return java.util.concurrent.CompletableFuture.completedFuture(code);
		}
		// turn a process to the future
		ProcessFuture ret = new ProcessFuture(process, () -> {
			try
			{
				errorLog.join();
				outputLog.join();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			try
			{
				if (callback != null)
					callback.onFinished(SsExec.this);
			}
			catch(Exception ee)
			{
				Tracer.D(ee);
			}
		});

		// restore the status mode
		wait = mwait;
		return ret;
	}

	/**
	 * Checks if is output completed.
	 *
	 * @return true, if is output completed
	 */
	public boolean isOutputCompleted()
	{
		return (outputLog != null) ? outputLog.isCompleted() : false;
	}

	/**
	 * Checks if is error completed.
	 *
	 * @return true, if is error completed
	 */
	public boolean isErrorCompleted()
	{
		return (errorLog != null) ? errorLog.isCompleted() : false;
	}

	/**
	 * Gets the output.
	 *
	 * @return the output
	 */
	public String getOutput()
	{
		return (outputLog != null) ? outputLog.getOutput() : null;
	}

	/**
	 * Sets the input stream in puts
	 *
	 */
	public void setInputStreamInput(String inputString)
	{
		this.inputString = inputString;
	}

	/**
	 * Gets the error.
	 *
	 * @return the error
	 */
	public String getError()
	{
		return (errorLog != null) ? errorLog.getOutput() : null;
	}

	/**
	 * Helper class that is used to read an InputStream (i.e. the output of the
	 * process we just executed) and collect it.
	 */
	private class StreamLog extends Thread
	{
		/** The is. */
		private InputStream is;

		/** The callback. */
		private IExecCallback callback;

		/** The output. */
		private StringBuilder output;

		/** The isr. */
		private InputStreamReader isr;

		/** The br. */
		private BufferedReader br;

		/**
		 * Written by the reader thread and read by other threads. Stays false if reading ended
		 * with an exception.
		 */
		private volatile boolean completed;

		/**
		 * Instantiates a new stream log.
		 *
		 * @param name thread name
		 * @param is InputStream
		 * @param callback the callback
		 */
		private StreamLog(String name, InputStream is, IExecCallback callback)
		{
			this.is = is;
			this.callback = callback;
			setName(name);
			output = new StringBuilder();
			// Daemon readers never keep the JVM alive.
			setDaemon(true);
		}

		/**
		 * Runs the task
		 *
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run()
		{
			completed = false;
			try
			{
				isr = new InputStreamReader(is);
				br = new BufferedReader(isr);

				String line;
				while ((line = br.readLine()) != null)
				{
					// Costs at least 1 ms per line, so 10,000 lines take over 10 s to read. It is
					// also where an interrupt ends the loop.
					Thread.sleep(1);
					output.append(line + Def.OS_LINEFEED);
					// The stdout and stderr readers call the same callback from two threads.
					// receive must therefore tolerate concurrent calls, and lines of the two
					// streams interleave in no fixed order.
					if (callback != null)
						callback.receive(line);
				}
				completed = true;
			}
			catch(Exception e)
			{
				if (isInterrupted())
				{
					Ui.showException(e);
				}
			}
			finally
			{
				// close stream
				closeStream();
			}
		}

		/**
		 * Gets the output string
		 *
		 * @return the output
		 */
		public String getOutput()
		{
			return (output != null) ? output.toString() : null;
		}

		public boolean isCompleted()
		{
			return completed;
		}

		/**
		 * Closes stream(s) that was/were created
		 *
		 */
		private void closeStream()
		{
			try
			{
				if (is != null)
					is.close();
				if (isr != null)
					isr.close();
				if (br != null)
					br.close();
			}
			catch(IOException e)
			{
				Ui.showException(e);
			}
		}
	}

}
