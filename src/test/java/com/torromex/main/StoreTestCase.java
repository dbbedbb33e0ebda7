package com.torromex.main;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivilor.main.Config;
import com.mivilor.util.CacheMgr;
import com.mivilor.util.Cart;
import com.mivilor.util.User;
import com.prinevo.mobile.vo.user.LoginResult;
import com.torromex.store.StoreServer;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Base of the screen tests: a fresh store stand-in on 127.0.0.1 for each test, the app pointed at
 * it, and no user signed in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoreTestCase {
	protected StoreServer store;

	@Before
	public void startStore() throws Exception {
		store = StoreServer.start(0);
		String address = "127.0.0.1:" + store.getPort();
		Config.THE_MALL_SERVLET_IP = address;
		Config.THE_STORE_SERVLET_IP = address;
		Config.THE_MALL_WAPSERVLET_IP = address;
		Config.THE_STORE_WAPSERVLET_IP = address;
		User.token = null;
		User.username = null;
		User.password = null;
		User.provinceId = 1;
		User.aeraId = 0;
		Cart.cartTotal = 0;
		Cart.mall_order_count = 0;
		Cart.order_count = 0;
		CacheMgr.removeAllCache();
	}

	/** Logs the seed user in at the store only, the app staying signed out; returns the token. */
	protected String seedUserToken() {
		return ((LoginResult) store.api().loginV3(new Object[] { null, 1L, "test@example.com", "123456", 1, "", "", "" })).getToken();
	}

	/** Signs the seed user in at the store, as the login screen leaves it; returns the token. */
	protected String signInSeedUser() {
		User.token = seedUserToken();
		User.username = "test@example.com";
		User.password = "123456";
		return User.token;
	}

	@After
	public void stopStore() {
		try {
			waitForCalls();
		} finally {
			store.stop();
		}
	}

	protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	protected static <T extends Activity> T launch(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	/** Runs the main looper until the condition holds (AsyncTasks answer on real threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				fail("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until no store call is in flight and the answers have reached the screens. */
	protected static void waitForCalls() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor("the calls in flight", () -> pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	/** Waits for the next activity the screen starts. */
	protected static Intent waitForStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor("an activity to start", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** All text the screen shows, joined by newlines. */
	protected static String texts(Activity activity) {
		StringBuilder sb = new StringBuilder();
		collect(activity.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
