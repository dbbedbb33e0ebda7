/*
 * Runs the Start test through JUnitCore from a main method, prints each failure's stack trace, and
 * exits with 0 on success or 1 otherwise. Start prints the local store's port and launches the
 * launcher activity. It then launches the home activity with the intent that activity started,
 * waits three seconds, and prints the home screen's visible text with runs of blank lines
 * collapsed.
 */
package com.torromex;

import android.content.Intent;

import com.torromex.main.HomeActivity;
import com.torromex.main.LoadingActivity;
import com.torromex.main.StoreTestCase;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The README's start command: the store stand-in on 127.0.0.1 and the app from its launcher
 * activity under Robolectric; prints what the home screen shows.
 */
public class AppRunner {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	public static class Start extends StoreTestCase {
		@Test
		public void start() throws Exception {
			System.out.println("store stand-in at http://127.0.0.1:" + store.getPort() + "/");
			Intent home = waitForStarted(launch(LoadingActivity.class));
			HomeActivity activity = launch(HomeActivity.class, home);
			long until = System.currentTimeMillis() + 3000;
			// The condition is only elapsed time, which gives the screen's background loads three
			// seconds to fill in.
			waitFor("the home screen", () -> System.currentTimeMillis() > until);
			System.out.println("== " + activity.getClass().getSimpleName() + " ==");
			System.out.println(texts(activity).replaceAll("\n+", "\n").trim());
		}
	}
}
