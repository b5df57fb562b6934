/*
 * Robolectric tests of the register and card recharge forms against ApiServer. They check the
 * order in which each form refuses bad input, the messages the server sends back and which screen
 * a result opens, reading the SMS code straight from ApiServer.codes rather than from a phone.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.activity.LoginActivity;
import com.bralevo.activity.MainActivity;
import com.bralevo.activity.RechargeActivity;
import com.bralevo.activity.RegisterActivity;
import com.bralevo.data.cache.UserDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import server.ApiServer;

public class RechargeRegisterTest extends ApiTest {

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String startedClass() {
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void registerWithSmsCode() throws Exception {
		RegisterActivity a = Robolectric.setupActivity(RegisterActivity.class);
		TextView getCode = a.findViewById(R.id.register_getcode);
		getCode.performClick();
		// With no phone number the app refuses before any request, since the server's own message
		// for a bad number differs.
		awaitToast("请输入请输入手机号码");
		type(a, R.id.regist_editname, "13912345678");
		getCode.performClick();
		awaitToast("验证码已发送");
		// After sending, the button shows a 60 second count and stays disabled; the clock is not
		// advanced, so the count is still at its start.
		assertEquals("60秒", getCode.getText().toString());
		assertFalse(getCode.isEnabled());
		a.findViewById(R.id.bt_regist).performClick();
		// The agreement tick is checked first, as this click has no code typed yet.
		awaitToast("您需要阅读并同意用户注册协议");
		((CheckBox) a.findViewById(R.id.register_checkbox)).setChecked(true);
		type(a, R.id.register_code, "x");
		a.findViewById(R.id.bt_regist).performClick();
		awaitToast("验证码错误");
		// The server keeps one random six-digit code per phone, zero-padded by %06d, and removes
		// it on success.
		type(a, R.id.register_code, ApiServer.codes.get("13912345678"));
		a.findViewById(R.id.bt_regist).performClick();
		awaitToast("注册成功");
		assertTrue(a.isFinishing());
	}

	/**
	 * Submits with card password 123456, that of every seeded card, and returns without waiting,
	 * so callers await the answer.
	 */
	private static RechargeActivity recharge(String phone, String card) {
		RechargeActivity a = Robolectric.setupActivity(RechargeActivity.class);
		((CheckBox) a.findViewById(R.id.recharge_checkbox)).setChecked(true);
		type(a, R.id.card_phone, phone);
		type(a, R.id.card_number, card);
		type(a, R.id.card_password, "123456");
		a.findViewById(R.id.bt_card_pay).performClick();
		return a;
	}

	@Test
	public void rechargeFormIsCheckedBeforeSending() throws Exception {
		RechargeActivity a = Robolectric.setupActivity(RechargeActivity.class);
		a.findViewById(R.id.bt_card_pay).performClick();
		awaitToast("您需要阅读并同意充值协议");
		((CheckBox) a.findViewById(R.id.recharge_checkbox)).setChecked(true);
		a.findViewById(R.id.bt_card_pay).performClick();
		// Checks run in order: agreement, empty fields, an 11-digit phone (1380013800 has 10),
		// then a network; each case here fails only the next one.
		awaitToast("请先填写手机号码、充值卡卡号、充值卡密码。");
		recharge("1380013800", "8000000003");
		awaitToast("请输入正确的手机号码。");
		// With no active network the app stops before sending, so card 8000000003 is never used.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		recharge("13800138000", "8000000003");
		awaitToast("网络不可用，请检查网络。");
	}

	@Test
	public void firstRechargeOffersLoginAndCardIsUsedOnce() throws Exception {
		String phone = newAccount();
		// LoginActivity is set up first; the wait below expects LoginActivity.loginActivity to
		// finish once login is chosen.
		Robolectric.setupActivity(LoginActivity.class);
		recharge(phone, "8000000001");
		// The server sends extcode 1 only on an account's first recharge, the case that shows this
		// dialog.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("恭喜您充值成功，是否直接登入", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> LoginActivity.loginActivity.isFinishing());
		assertEquals(MainActivity.class.getName(), startedClass());
		// Card 8000000001 carries 30 and the server formats balances with %.2f, so one recharge
		// reads 30.00.
		assertEquals("30.00", UserDataCache.getSingle().getUserInfo().balance);

		// The server marks a card with the account that used it and refuses reuse before it looks
		// up the phone.
		recharge(phone, "8000000001");
		awaitToast("该卡已被使用");
		// An unused card with an unregistered phone gets errcode 2, and the app answers by opening
		// RegisterActivity.
		recharge("13900009999", "8000000002");
		awaitToast("该号码未注册");
		assertEquals(RegisterActivity.class.getName(), startedClass());
	}

	@Test
	public void agreementLinksToTheServedRulePage() throws Exception {
		TextView[] agreements = {Robolectric.setupActivity(RechargeActivity.class).findViewById(R.id.recharge_agreement),
				Robolectric.setupActivity(RegisterActivity.class).findViewById(R.id.register_agreement)};
		for (TextView agreement : agreements) {
			URLSpan[] spans = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), URLSpan.class);
			assertEquals("http://localhost:8089/wap/rule/aid/10001/type/login", spans[0].getURL());
			// The link is fetched too, and the server answers rule pages with status 200.
			assertEquals(200, ((HttpURLConnection) new URL(spans[0].getURL()).openConnection()).getResponseCode());
		}
	}
}
