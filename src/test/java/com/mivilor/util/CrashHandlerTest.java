/*
 * Checks that an exception thrown on a plain thread reaches the app's crash handling and is sent
 * to the store's error log, with the entry starting with the exception class and message followed
 * by a <br/> break.
 */
package com.mivilor.util;

import com.torromex.main.StoreTestCase;

import org.junit.Test;

/** Crash handling: an uncaught exception reaches the store's error log. */
public class CrashHandlerTest extends StoreTestCase {
	@Test
	public void anUncaughtExceptionIsReportedToTheStore() throws InterruptedException {
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("购物车数据损坏");
		});
		crashing.start();
		crashing.join();
		waitFor("the error report", () -> store.api().errorLogs().stream()
				.anyMatch(log -> log.startsWith("java.lang.IllegalStateException: 购物车数据损坏<br/>")));
	}
}
