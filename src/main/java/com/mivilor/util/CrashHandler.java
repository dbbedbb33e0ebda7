/*
 * Installs itself as the default uncaught-exception handler, keeping the previous one. On a crash
 * it sends the stack trace, with newlines as "<br/>", through
 * DBHelper.callInterfaceObj("insertAppErrorLog") on a separate thread, waits at most five seconds,
 * then passes the exception to the previous handler.
 */
package com.mivilor.util;

import android.content.Context;

import com.mivilor.net.DBHelper;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches an uncaught exception, reports it to the store (insertAppErrorLog) and hands it on to the
 * handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler INSTANCE = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// The check stops a second init from saving this handler as its own predecessor, which
		// would make it call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		final StringWriter log = new StringWriter();
		ex.printStackTrace(new PrintWriter(log));
		Thread report = new Thread() {
			@Override
			public void run() {
				DBHelper.callInterfaceObj("insertAppErrorLog", true, DBHelper.getTrader(),
						log.toString().replace("\n", "<br/>"), "", User.token);
			}
		};
		report.start();
		try {
			report.join(5000);
		} catch (InterruptedException e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
