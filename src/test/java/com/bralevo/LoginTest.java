/*
 * Drives LoginActivity through its button against ApiServer and checks the three outcomes of a
 * login, plus the failure code HttpRequest gives.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.bralevo.activity.LoginActivity;
import com.bralevo.activity.MainActivity;
import com.bralevo.activity.RegisterActivity;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashMap;

public class LoginTest extends ApiTest {

	/**
	 * setupActivity runs the whole start-up, so the click listener is set before the click.
	 */
	private LoginActivity login(String account, String password) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		((EditText) activity.findViewById(R.id.login_account)).setText(account);
		((EditText) activity.findViewById(R.id.login_password)).setText(password);
		activity.findViewById(R.id.login_button).performClick();
		return activity;
	}

	@Test
	public void registeredNumberLogsInAndOpensMain() throws Exception {
		LoginActivity activity = login("13800138000", "123456");
		// finish() is only called after a successful answer, so isFinishing shows that the answer
		// has arrived.
		await(activity::isFinishing);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("13800138000", UserDataCache.getSingle().getAccount());
		assertEquals("123456", UserDataCache.getSingle().getPassword());
		// The user info saved at login comes from the login answer itself, not from a later
		// refresh.
		assertEquals("http://localhost:8089/tones/callback.mp3", UserDataCache.getSingle().getUserInfo().app.callback_tones);
	}

	@Test
	public void unknownNumberOpensRegistration() throws Exception {
		login("13700000000", "123456");
		awaitToast("该号码未注册");
		assertEquals(RegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void wrongPasswordOnlyToasts() throws Exception {
		LoginActivity activity = login("13800138000", "654321");
		awaitToast("密码错误");
		// Only errcodes 0 and 2 start an activity.
		assertNull(nextStarted());
		assertFalse(activity.isFinishing());
		// Empty because saveLogin only runs on success and preferences start empty in each test.
		assertEquals("", UserDataCache.getSingle().getAccount());
	}

	@Test
	public void unansweredRequestGivesMinusOne() throws Exception {
		HttpResult<?>[] result = new HttpResult<?>[1];
		// A path the server does not answer has to reach the listener with the catch branch's -1.
		HttpRequest.getSingle().post("apisc/none", new HashMap<>(), String.class, r -> result[0] = r);
		await(() -> result[0] != null);
		assertEquals(-1, result[0].errcode);
	}
}
