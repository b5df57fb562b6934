/*
 * Base for the API tests. It starts ApiServer once and pumps the main looper while waiting for
 * HttpRequest callbacks. It also offers helpers to create accounts and to log the cache in.
 */
package com.bralevo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.bralevo.data.cache.UserDataCache;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** Runs against the API stand-in, started once on the api_domain port. */
@RunWith(RobolectricTestRunner.class)
public abstract class ApiTest {

	/**
	 * Static, so later test classes in the same run don't start the server again.
	 */
	private static boolean started;
	/**
	 * A counter that keeps each new account number unique.
	 */
	private static int accounts;

	@BeforeClass
	public static void startServer() throws Exception {
		if (!started) {
			ApiServer.start(8089);
			started = true;
		}
	}

	/** Runs the main looper until done holds: the API answers on another thread. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		// At most 250 rounds of 20 ms, about five seconds; each idle runs the callbacks that
		// HttpRequest posted to the main looper.
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test when the condition never held.
		assertTrue(done.getAsBoolean());
	}

	protected static void awaitToast(String text) throws InterruptedException {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	protected static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A number registered at the stand-in with an empty password, as RegisterActivity does. */
	protected static String newAccount() {
		// The first call gives 13900001000, the next 13900001001.
		String phone = "1390000" + (1000 + accounts++);
		// Requests a code first, so ApiServer.codes holds one for the number when registering.
		ApiServer.api("needv2/newsendmsg", Map.of("username", phone));
		ApiServer.api("needv2/Newreg", Map.of("username", phone, "code", ApiServer.codes.get(phone)));
		return phone;
	}

	/** Logs the cache in as the app does after a login, and waits for the user info. */
	protected static void loginCache(String account, String password) throws InterruptedException {
		// Null info drops the in-memory UserInfo, so the wait below only ends once the fresh
		// answer has brought app data.
		UserDataCache.getSingle().saveLogin(account, password, null);
		UserDataCache.getSingle().refreshData(RuntimeEnvironment.getApplication());
		await(() -> UserDataCache.getSingle().getUserInfo().app.callback_tones != null);
	}
}
