/*
 * Tests MainActivity and the screens in its tabs against a logged-in cache. It checks the tab
 * list, the bottom bar's colours, icons and labels, and the call keyboard toggle. It also checks
 * the goods lists, the call tone download, mobile data handling, ringing calls and the bar's
 * public state methods.
 */
package com.bralevo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.activity.DialActivity;
import com.bralevo.activity.MainActivity;
import com.bralevo.activity.SelectedActivity;
import com.bralevo.activity.TaoShopActivity;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.fragment.CallRecordFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class MainActivityTest extends ApiTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void login() throws Exception {
		// Runs before each test and fills UserDataCache from apisc/userinfo.
		loginCache("13800138000", "123456");
	}

	private static int color(int id) {
		return RuntimeEnvironment.getApplication().getColor(id);
	}

	private static int icon(MainActivity a, int id) {
		// Reads the resource id the ImageView's drawable was created from, so icons can be
		// compared as ids.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static TextView text(MainActivity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void opensOnShopTabWithAllItems() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// Each pair is a tab tag and the activity class its content intent must name; 品牌精选 and 发现
		// both use SelectedActivity.
		String[][] tabs = {{"电话", "DialActivity"}, {"淘商城", "TaoShopActivity"}, {"品牌精选", "SelectedActivity"}, {"发现", "SelectedActivity"}, {"个人中心", "PersonalCenterActivity"}};
		for (String[] tab : tabs) {
			Intent content = shadowOf(shadowOf(a.getTabHost()).getSpecByTag(tab[0])).getContentAsIntent();
			assertEquals("com.bralevo.activity." + tab[1], content.getComponent().getClassName());
		}
		for (int id : new int[]{R.id.id_tab_bottom_call, R.id.id_tab_bottom_record, R.id.id_tab_bottom_contact, R.id.id_tab_bottom_message, R.id.id_tab_bottom_main}) {
			assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
		}
		// At start the bottom_recent_call label has the main colour and the contact button shows
		// record_press.
		assertEquals(color(R.color.main_color), text(a, R.id.bottom_recent_call).getCurrentTextColor());
		assertEquals(R.drawable.record_press, icon(a, R.id.btn_tab_bottom_contact));
	}

	@Test
	public void bottomBarSwitchesTabsAndTogglesKeyboard() {
		// Created first so that DialActivity.dialActivity is already set when MainActivity starts.
		Robolectric.setupActivity(DialActivity.class);
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// Choosing 发现 highlights bottom_shop1 with its shopping_press icon and returns the item
		// that was highlighted before to gray_A6 and record.
		a.findViewById(R.id.id_tab_bottom_message).performClick();
		assertEquals("发现", a.getTabHost().getCurrentTabTag());
		assertEquals(color(R.color.main_color), text(a, R.id.bottom_shop1).getCurrentTextColor());
		assertEquals(R.drawable.shopping_press, icon(a, R.id.btn_tab_bottom_message));
		assertEquals(color(R.color.gray_A6), text(a, R.id.bottom_recent_call).getCurrentTextColor());
		assertEquals(R.drawable.record, icon(a, R.id.btn_tab_bottom_contact));
		a.findViewById(R.id.id_tab_bottom_main).performClick();
		assertEquals("个人中心", a.getTabHost().getCurrentTabTag());
		assertEquals(R.drawable.shopping, icon(a, R.id.btn_tab_bottom_message));
		// Taken from the static fragment instance before switching to the 电话 tab.
		View keyboard = CallRecordFragment.callRecordFragment.getView();
		// The first click shows the keyboard and labels the item 收起; a second click hides it,
		// labels it 展开 and shows call_press_up.
		a.findViewById(R.id.id_tab_bottom_call).performClick();
		assertEquals("电话", a.getTabHost().getCurrentTabTag());
		assertEquals("收起", text(a, R.id.bottom_call).getText().toString());
		assertEquals(View.VISIBLE, keyboard.getVisibility());
		a.findViewById(R.id.id_tab_bottom_call).performClick();
		assertEquals("展开", text(a, R.id.bottom_call).getText().toString());
		assertEquals(R.drawable.call_press_up, icon(a, R.id.btn_tab_bottom_call));
		assertEquals(View.GONE, keyboard.getVisibility());
	}

	@Test
	public void tabScreensShowBalanceAndGoods() throws Exception {
		DialActivity dial = Robolectric.setupActivity(DialActivity.class);
		// 0.00 is the balance the cache holds for this account after login.
		assertEquals("余额：0.00", ((TextView) dial.findViewById(R.id.dial_balance)).getText().toString());
		// Changed in memory only; refreshData re-reads the cache without a request.
		UserDataCache.getSingle().getUserInfo().balance = "30.00";
		dial.refreshData();
		assertEquals("余额：30.00", ((TextView) dial.findViewById(R.id.dial_balance)).getText().toString());

		// Each row holds the tag extra, the expected title, and then the two goods titles in
		// server order.
		String[][] tabs = {{"brand", "品牌精选", "品牌保温杯", "品牌运动鞋"}, {"9k9", "发现", "九块九数据线", "九块九收纳盒"}};
		for (String[] tab : tabs) {
			Intent intent = new Intent(app, SelectedActivity.class).putExtra("tag", tab[0]).putExtra("title", tab[1]);
			SelectedActivity selected = Robolectric.buildActivity(SelectedActivity.class, intent).setup().get();
			assertEquals(tab[1], ((TextView) selected.findViewById(R.id.center_text)).getText().toString());
			assertArrayEquals(new String[]{tab[2], tab[3]}, titles(selected));
		}
		TaoShopActivity shop = Robolectric.setupActivity(TaoShopActivity.class);
		// With no tag extra, all four goods come back.
		assertEquals(4, titles(shop).length);
		ListView list = shop.findViewById(R.id.list_view);
		// Clearing the adapter lets the wait in titles tell when the second fetch has set a new
		// one.
		list.setAdapter(null);
		TaoShopActivity.taoShopActivity.refreshData();
		assertEquals(4, titles(shop).length);
	}

	private static String[] titles(SelectedActivity activity) throws InterruptedException {
		ListView list = activity.findViewById(R.id.list_view);
		await(() -> list.getAdapter() != null);
		String[] titles = new String[list.getAdapter().getCount()];
		for (int i = 0; i < titles.length; i++) {
			// A null convertView makes CommonAdapter inflate a fresh row for each position.
			View row = list.getAdapter().getView(i, null, list);
			titles[i] = ((TextView) row.findViewById(R.id.title_product)).getText().toString();
		}
		return titles;
	}

	@Test
	public void callToneIsDownloadedOnce() throws Exception {
		File tone = new File(app.getCacheDir(), "callback.mp3");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits until callback.mp3 exists in the cache directory with content.
		await(() -> tone.length() > 0);
		// Overwriting it with one byte shows whether resuming fetches it again; the length must
		// stay 1.
		Files.write(tone.toPath(), new byte[]{1});
		controller.pause().resume();
		Thread.sleep(300);
		assertEquals(1, tone.length());
	}

	@Test
	public void mobileDataFollowsThePreference() {
		// With no active network, the preference alone decides.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// With cb_network unset, setup leaves mobile data off, and stop and destroy leave it as it
		// was set.
		assertFalse(tm.isDataEnabled());
		controller.pause().stop();
		tm.setDataEnabled(true);
		controller.destroy();
		assertTrue(tm.isDataEnabled());

		// With cb_network true, setup turns data on, stop turns it off, and destroy turns it off
		// again after it was switched back on.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("cb_network", true).commit();
		tm.setDataEnabled(false);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(tm.isDataEnabled());
		controller.pause().stop();
		assertFalse(tm.isDataEnabled());
		tm.setDataEnabled(true);
		controller.destroy();
		assertFalse(tm.isDataEnabled());
	}

	@Test
	public void ringingCallIsAnsweredOnce() {
		Robolectric.setupActivity(MainActivity.class);
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		// A ringing state gives four broadcasts, the second a media-button press; after idle and
		// ringing again, no more are sent.
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(4, broadcasts.size());
		assertEquals(Intent.ACTION_MEDIA_BUTTON, broadcasts.get(1).getAction());
		tm.setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
		tm.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		assertEquals(4, broadcasts.size());
	}

	@Test
	public void checkStateAndVisibilityChangeTheBar() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		// false gives the 展开 label with call_press and true the 电话 label with call; setVisibility
		// shows or hides popup_bttom.
		a.checkState(false);
		assertEquals("展开", text(a, R.id.bottom_call).getText().toString());
		assertEquals(R.drawable.call_press, icon(a, R.id.btn_tab_bottom_call));
		a.checkState(true);
		assertEquals("电话", text(a, R.id.bottom_call).getText().toString());
		assertEquals(R.drawable.call, icon(a, R.id.btn_tab_bottom_call));
		a.setVisibility(View.GONE);
		assertEquals(View.GONE, a.findViewById(R.id.popup_bttom).getVisibility());
		a.setVisibility(View.VISIBLE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.popup_bttom).getVisibility());
	}
}
