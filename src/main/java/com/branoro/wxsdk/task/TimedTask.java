/*
 * Runs a TaskBase body on a new thread and blocks the caller until the body calls finish or
 * timeoutMs passes. It then reports OK, Cancelled or Timeout together with the body's result.
 * execute links the body to this task through owner before starting it, so finish can wake the
 * waiting caller. Each TimedTask can be executed only once.
 */
package com.branoro.wxsdk.task;

import android.text.TextUtils;

public class TimedTask<Data> {
	
	public enum TaskState {
		OK,
		Cancelled,
		Timeout
	}
	
	public static class TaskStatus<Data> {
		public TaskState status;
		public Data data;
	}
	
	public static abstract class TaskBase<Data> implements Runnable {
		
		private TimedTask<Data> owner;
		
		public abstract Data getResult();
		
		/**
		 * The body must call this when done; without it execute waits the full timeout.
		 */
		public final void finish() {
			owner.wakeUp();
		}
	}
	
	private final Object lock = new Object();
	private TaskBase<Data> body;
	private String threadName;
	private Thread thread;
	private long timeoutMs;
	private boolean started = false;
	private boolean cancelled = false;
	private boolean finished = false;
	
	public TimedTask(TaskBase<Data> body, long timeoutMs) {
		this.body = body;
		this.timeoutMs = timeoutMs;
	}
	
	/**
	 * Try to notify the waiting thread.
	 * */
	private void wakeUp() {
		// finished is set under the lock so that a finish arriving before execute starts waiting
		// is not lost.
		synchronized (lock) {
			finished = true;
			lock.notify();
		}
	}
	
	public TaskStatus<Data> execute() {
		if (started) {
			throw new IllegalStateException("actor is already started.");
		}
		started = true;
		
		long t0 = System.currentTimeMillis();
		boolean done = false;
		body.owner = this;
		if (TextUtils.isEmpty(threadName)) {
			thread = new Thread(body);
		} else {
			thread = new Thread(body, threadName);
		}
		thread.start();

		try {
			synchronized (lock) {
				// the body may already have finished before we get here
				while (!finished) {
					long remaining = timeoutMs - (System.currentTimeMillis() - t0);
					if (timeoutMs != 0 && remaining <= 0) {
						break;
					}
					// A timeoutMs of 0 makes wait block until notified.
					lock.wait(timeoutMs == 0 ? 0 : remaining);
				}
				done = finished;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			cancelled = true;
			Thread.currentThread().interrupt();
		}
		long t1 = System.currentTimeMillis();

		/* Interrupt the worker thread in case it is still running */
		if (!thread.isInterrupted()) {
			thread.interrupt();
		}
		
		TaskState result;
		if (cancelled) {
			result = TaskState.Cancelled;
		} else if (!done) {
			result = TaskState.Timeout;
		} else {
			result = TaskState.OK;
		}
		
		TaskStatus<Data> status = new TaskStatus<Data>();
		status.status = result;
		// The result is read even on timeout, so it holds whatever the body had set by then.
		status.data = body.getResult();
		return status;
	}
	
	
}
