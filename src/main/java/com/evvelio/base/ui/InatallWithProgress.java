/*
 * Runs a supplied work callback as a progress runnable. The work runs on a daemon thread while two
 * watcher threads check once a second for a user cancel or a lost network and interrupt the worker
 * if either occurs. run blocks until the worker ends and stores the callback's result, possibly
 * remapped, for getErrorCode.
 */
package com.evvelio.base.ui;

import com.evvelio.base.Tracer;
import com.evvelio.base.net.SsNet;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class InatallWithProgress implements IRunnableWithProgress{

	private String error_message = null;
	private WorkListener listener = null;
	private int code = 0;

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

		//Run tasks
		DaemonThread proc_thread = new DaemonThread("Install Package", () -> {
			// With no listener the worker does nothing and the error code keeps its current value,
			// 0 at first.
			if (listener != null) {
				int code = listener.doWork(monitor);
				Tracer.D("DEB file return code: " + code);
				if (code == 130 && monitor.isCanceled() == false) {
					// Code 130 without a user cancel is reported as code 4
					code = 4;
				}
				Tracer.D("Final return code: " + code);
				this.setErrorCode(code);
			}
		});

		proc_thread.start();

		//Monitor cancel
		new DaemonThread("MonitorCancel", () -> {
			// Each watcher stops when the worker ends or right after interrupting it; if the
			// watcher's own sleep is interrupted, the stack trace is printed and polling goes on.
			while (proc_thread.isAlive()) {
				try {
					if (monitor.isCanceled()) {
						Tracer.D("[ERROR] Press cancel button!");
						proc_thread.interrupt();
						break;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		//Monitor network
		new DaemonThread("MonitorNetwork", () -> {
			while (proc_thread.isAlive()) {
				try {
					if (!SsNet.isNetworkAvailable()){
						monitor.setCanceled(false);
						Tracer.D("[ERROR] Failed to connect to network!");
						proc_thread.interrupt();
						break;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

		// Waiting here keeps run from returning before the worker has stored its code.
		proc_thread.join();
	}

	public void setWorkListener(WorkListener listener){
		this.listener = listener;
	}

	public void setErrorMessage(String message){
		this.error_message = message;
	}

	public String getErrorMessage(){
		return this.error_message;
	}

	public void setErrorCode(int code){
		this.code = code;
	}

	public int getErrorCode(){
		return this.code;
	}

	interface WorkListener{
		int doWork(IProgressMonitor monitor);
	}
}
