/*
 * Robolectric tests of the personal centre screen and the screens it opens, run against ApiServer.
 * Each test calls loginCache where it needs an account, sets up an activity, clicks or drags its
 * views, then waits for a toast, a field or a started intent. Robolectric only records the intents
 * of started activities, so a test takes one with nextStarted and builds the target activity from
 * it to check that screen. Server state such as sign-ins and feedback lives in ApiServer's static
 * maps and lists, so checks on it look for one entry, not a whole list.
 */
package com.bralevo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavik.activity.OrderActivity;
import com.bralevo.activity.LoginActivity;
import com.bralevo.activity.PersonalCenterActivity;
import com.bralevo.activity.RechargeActivity;
import com.bralevo.activity.WebViewActivity;
import com.bralevo.activity.manager.FeedBackActivity;
import com.bralevo.activity.manager.ManagerStoreLoginActivity;
import com.bralevo.data.cache.UserDataCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.TimeZone;

import server.ApiServer;

public class PersonalCenterTest extends ApiTest {

	/** Opens the centre logged in, once its automatic refresh is over. */
	private PersonalCenterActivity open(String account, String password) throws Exception {
		// loginCache comes before setup, since the centre refreshes the account's data as it is
		// created and needs the account by then.
		loginCache(account, password);
		PersonalCenterActivity a = Robolectric.setupActivity(PersonalCenterActivity.class);
		await(() -> text(a, R.id.personal_center_user_name).length() > 3);
		return a;
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each call takes the next recorded intent, so it uses up one started activity per call.
	 */
	private static String startedClass() {
		return nextStarted().getComponent().getClassName();
	}

	@Test
	public void refreshFillsAccountAndBalance() throws Exception {
		loginCache("13800138000", "123456");
		PersonalCenterActivity a = Robolectric.setupActivity(PersonalCenterActivity.class);
		// The first child of the refresh layout is the pull header: hidden once the automatic
		// refresh is over, shown again by a pull.
		View header = ((android.view.ViewGroup) a.findViewById(R.id.personal_center_refresh)).getChildAt(0);
		// Filled once the answer is in, with the clock standing still.
		await(() -> text(a, R.id.personal_center_user_name).length() > 3);
		// 账号： is three characters, so the wait for a length above 3 ends on text such as
		// 账号：13800138000, fourteen characters.
		assertEquals("账号：13800138000", text(a, R.id.personal_center_user_name));
		// The balance is compared with what UserDataCache holds, so the test fixes no amount of
		// its own.
		assertEquals("余额：" + UserDataCache.getSingle().getUserInfo().balance, text(a, R.id.personal_center_balance));
		assertEquals(View.GONE, header.getVisibility());

		View refresh = a.findViewById(R.id.personal_center_refresh);
		long t = SystemClock.uptimeMillis();
		// A drag straight down from y 0 to y 400 at x 10, all three events stamped with the same
		// uptime t; the header must show right after the UP, with no clock advance.
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 400, 0));
		refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(View.VISIBLE, header.getVisibility());
	}

	@Test
	public void signInOncePerDay() throws Exception {
		// ApiServer gives a new User 0 points and adds 10 per sign-in, once per LocalDate, so one
		// sign-in reads 10 and a second click that day is refused.
		PersonalCenterActivity a = open(newAccount(), "");
		a.findViewById(R.id.personal_center_time).performClick();
		awaitToast("签到成功");
		await(() -> "10".equals(UserDataCache.getSingle().getUserInfo().point));
		a.findViewById(R.id.personal_center_time).performClick();
		awaitToast("今天已经签到");
	}

	@Test
	public void ordersListTheAccountsOrders() throws Exception {
		// created 1488340800 is 04:00 UTC on 2017-03-01, so the row time 12:00 holds only in a
		// UTC+8 zone such as Asia/Shanghai; setDefault changes the zone for the whole JVM.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		open("13800138000", "123456").findViewById(R.id.personal_center_exchange_order).performClick();
		// The order screen is built from the recorded intent, keeping whatever extras the click
		// put in it.
		OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, nextStarted()).setup().get();
		assertEquals("兑换订单", text(orders, R.id.center_text));
		ListView list = orders.findViewById(R.id.list_view);
		// ApiServer seeds two orders for 13800138000, so the count must reach 2; row 0 is the
		// first, 20170301001.
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("20170301001", ((TextView) row.findViewById(R.id.title_product)).getText().toString());
		// That order's old_price 89.00 and coupon_price 20 appear behind the labels 淘宝价： and 已折扣：.
		assertEquals("淘宝价：89.00", ((TextView) row.findViewById(R.id.taobao_price)).getText().toString());
		assertEquals("订单时间：2017-03-01 12:00", ((TextView) row.findViewById(R.id.taobao_xiaoliang)).getText().toString());
		assertEquals("已折扣：20", ((TextView) row.findViewById(R.id.dikou)).getText().toString());
	}

	@Test
	public void cardRechargeAndBalanceOpenRecharge() throws Exception {
		PersonalCenterActivity a = open("13800138000", "123456");
		a.findViewById(R.id.personal_center_single_query).performClick();
		RechargeActivity recharge = Robolectric.buildActivity(RechargeActivity.class, nextStarted()).setup().get();
		assertEquals("卡密充值", text(recharge, R.id.center_text));

		a.findViewById(R.id.personal_center_valid_query).performClick();
		Dialog balance = ShadowDialog.getLatestDialog();
		assertEquals("账户：13800138000", ((TextView) balance.findViewById(R.id.tvAccount)).getText().toString());
		// Only the 金币: prefix is fixed; the amount is left unchecked.
		assertTrue(((TextView) balance.findViewById(R.id.tvGold)).getText().toString().startsWith("金币:"));
		balance.findViewById(R.id.btnRecharge).performClick();
		// The recharge button must both start RechargeActivity and dismiss the balance dialog.
		assertEquals(RechargeActivity.class.getName(), startedClass());
		assertFalse(balance.isShowing());
	}

	@Test
	public void recommendCopiesMessageAndPrompts() throws Exception {
		PersonalCenterActivity a = open("13800138000", "123456");
		a.findViewById(R.id.personal_center_recommen).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copied text is recommend_msg, which the server builds with the account number in it.
		assertTrue(cm.getText().toString().contains("13800138000"));
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
		// nothing resolves, so the jump to WeChat fails and the app must show its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.prompt_confirm).performClick();
		awaitToast("无法跳转到微信，请检查您是否安装了微信！");
		// A second click opens a fresh prompt, taken as the latest dialog, to check that cancel
		// dismisses it.
		a.findViewById(R.id.personal_center_recommen).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.prompt_cancel).performClick();
		assertFalse(prompt.isShowing());
	}

	@Test
	public void feedbackIsSentAndKept() throws Exception {
		loginCache("13800138000", "123456");
		FeedBackActivity a = Robolectric.setupActivity(FeedBackActivity.class);
		// The empty submit is refused by the app, since the server has no such message; only the
		// filled one reaches ApiServer.feedback.
		a.findViewById(R.id.feedback_submit).performClick();
		awaitToast("请输入反馈内容");
		((EditText) a.findViewById(R.id.feedback_content)).setText("通话清晰");
		a.findViewById(R.id.feedback_submit).performClick();
		awaitToast("感谢您的反馈");
		assertTrue(a.isFinishing());
		// Feedback is kept as account: content in a static list, so contains is used and earlier
		// entries do no harm.
		assertTrue(ApiServer.feedback.contains("13800138000: 通话清晰"));
	}

	@Test
	public void storeLoginOpensStorePage() throws Exception {
		// No loginCache is needed; the server checks the store pair against its fixed map, where
		// store01 takes 888888.
		ManagerStoreLoginActivity a = Robolectric.setupActivity(ManagerStoreLoginActivity.class);
		((EditText) a.findViewById(R.id.store_account)).setText("store01");
		((EditText) a.findViewById(R.id.store_password)).setText("111111");
		a.findViewById(R.id.store_login).performClick();
		awaitToast("账号或密码错误");
		((EditText) a.findViewById(R.id.store_password)).setText("888888");
		a.findViewById(R.id.store_login).performClick();
		// peekNextStartedActivity looks without taking, so nextStarted still gets the WebView
		// intent after the wait.
		await(() -> shadowOf(a).peekNextStartedActivity() != null);
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, nextStarted()).setup().get();
		assertEquals("http://localhost:8089/store/store01", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void logoutStopsCallsClearsDataAndOpensLogin() throws Exception {
		PersonalCenterActivity a = open("13800138000", "123456");
		// A stored preference makes the emptiness check after logout show that preferences were
		// cleared, not just never written.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("cb_network", true).commit();
		a.findViewById(R.id.personal_center_login_out).performClick();
		// The last DialCall line must be the one exit logs, so logout stops the calling module and
		// nothing logs to that tag after it.
		assertEquals("exit: stopped", ShadowLog.getLogsForTag("DialCall").get(ShadowLog.getLogsForTag("DialCall").size() - 1).msg);
		assertEquals("", UserDataCache.getSingle().getAccount());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(a).getAll().isEmpty());
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Flags are compared exactly, so any extra flag on the login intent fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
		assertTrue(a.isFinishing());
	}
}
