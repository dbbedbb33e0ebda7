/*
 * Tests MainAsyncTask against the local test store. It covers renewing an expired token by logging
 * in again, reusing a token another task already renewed, the toast after a failed re-login, and
 * serving a fresh cached answer while the store is stopped. Each test starts signed in through
 * signIn, which sets the trader and puts the login token and credentials into User. call runs one
 * task, waits until either callback has run, and returns the last value callBack stored.
 */
package com.mivilor.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mivilor.main.Config;
import com.mivilor.util.User;
import com.mivilor.util.Util;
import com.prinevo.mobile.vo.core.Page;
import com.prinevo.mobile.vo.user.LoginResult;
import com.prinevo.mobile.vo.user.UserVO;
import com.prinevo.thelib.R;
import com.torromex.main.StoreTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The remote call task: re-login on an expired token, and the cache rules. */
public class MainAsyncTaskTest extends StoreTestCase {
	private final Object[] answer = new Object[1];
	/**
	 * Reset before each task; either callback sets it, so the wait ends even when the result is
	 * intercepted.
	 */
	private boolean answered;

	@Before
	public void signIn() {
		DBHelper.setTrader(Util.getAndroidSystemVersion(), Config.getUUid());
		// Logs in directly through DBHelper, not through a task, so each test begins with a valid
		// token.
		LoginResult login = (LoginResult) DBHelper.callInterfaceObj("loginV3", false, DBHelper.getTrader(), 1L,
				"test@example.com", "123456", 1, "", "", "");
		User.token = login.getToken();
		User.username = "test@example.com";
		User.password = "123456";
	}

	private Object call(String method, Object... params) {
		answered = false;
		new MainAsyncTask(method, new MainAsyncTask.AsyncTaskCallback() {
			@Override
			public void callBack(Object obj) {
				answer[0] = obj;
				answered = true;
			}

			@Override
			public boolean interceptCallBack() {
				// Returning false leaves the result to callBack; setting answered here still ends
				// the wait.
				answered = true;
				return false;
			}
		}).execute(params);
		waitFor(method, () -> answered);
		return answer[0];
	}

	@Test
	public void expiredTokenLogsInAgainAndRetriesOnce() {
		String old = User.token;
		// The store invalidates every issued token, so the task's first call fails and it has to
		// log in again with the saved username and password.
		store.api().expireTokens();
		Object user = call("getMyPrinevoSessionUser", User.token);
		assertTrue(user instanceof UserVO);
		// A changed token shows that the re-login happened and that the call was retried with the
		// new token.
		assertNotEquals(old, User.token);
		assertEquals(User.token, Config.app().getSharedPreferences("com.mivilor.version_preferences", 0)
				.getString("STORE_LOGIN_TOKEN", null));
	}

	@Test
	public void taskStillHoldingTheReplacedTokenRetriesWithTheNewOneWithoutALogin() {
		String old = User.token;
		store.api().expireTokens();
		call("getMyPrinevoSessionUser", old);
		// The second task still passes the old token; it must succeed while User.token stays as
		// renewed, which shows it did not log in a second time.
		String renewed = User.token;
		assertTrue(call("getMyPrinevoSessionUser", old) instanceof UserVO);
		assertEquals(renewed, User.token);
	}

	@Test
	public void failedReLoginShowsTheAutoLoginToast() {
		// A wrong saved password makes the automatic re-login fail.
		User.password = "wrong";
		store.api().expireTokens();
		call("getMyPrinevoSessionUser", User.token);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.auto_login_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void freshCachedAnswerIsServedWithoutACall() {
		Page<?> first = (Page<?>) call("getMallCategoryByRootCategoryId", DBHelper.getTrader(), "0", 1, 50);
		assertNotNull(first);
		// With the store stopped, only the cached page can answer the repeated category query.
		store.stop();
		Page<?> second = (Page<?>) call("getMallCategoryByRootCategoryId", DBHelper.getTrader(), "0", 1, 50);
		assertNotNull(second);
		assertEquals(first.getObjList().size(), second.getObjList().size());
		// A call that has no cache entry gets null while the store is down.
		assertTrue(call("getMyPrinevoSessionUser", User.token) == null);
	}
}
