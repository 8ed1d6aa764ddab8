package com.lorvavo.kdt.util;

import android.content.Context;

import com.lorvavo.log.LogUtil;

/**
 * Logs every uncaught exception, then hands it on to the handler that was installed before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final ExceptionHandler INSTANCE = new ExceptionHandler();
	private Thread.UncaughtExceptionHandler previous;

	private ExceptionHandler() {
	}

	public static ExceptionHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context ctx) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not chain the handler to itself.
		if (current != this) {
			previous = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogUtil.e("uncaught exception in thread " + thread.getName());
		LogUtil.e(ex);
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}
}
