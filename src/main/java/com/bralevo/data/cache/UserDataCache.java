/*
 * saveLogin writes both parts at once. refreshData replaces UserInfo from apisc/userinfo using the
 * stored credentials. clearAll empties both. Preferences are looked up on every call, so they need
 * GlobalData's context to be set first.
 */
package com.bralevo.data.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralevo.data.GlobalData;
import com.bralevo.lib.http.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The logged-in account: number and password kept in preferences, user info in memory.
 */
public class UserDataCache {

	private static final UserDataCache single = new UserDataCache();

	private UserInfo userInfo;

	public static UserDataCache getSingle() {
		return single;
	}

	private SharedPreferences prefs() {
		return GlobalData.getInstance().getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
	}

	public String getAccount() {
		return prefs().getString("account", "");
	}

	public String getPassword() {
		return prefs().getString("password", "");
	}

	/**
	 * Never returns null and never returns a null app, so callers can read fields without checks;
	 * until data arrives, the defaults below show.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		if (userInfo.app == null) {
			userInfo.app = new UserInfo.App();
		}
		return userInfo;
	}

	public void saveLogin(String account, String password, UserInfo info) {
		prefs().edit().putString("account", account).putString("password", password).apply();
		userInfo = info;
	}

	public void refreshData(Context context) {
		refreshData(context, null);
	}

	/** done, when given, runs on the main thread once the answer or the failure is in. */
	public void refreshData(Context context, Runnable done) {
		Map<String, String> ps = new HashMap<>();
		ps.put("username", getAccount());
		ps.put("password", getPassword());
		HttpRequest.getSingle().post("apisc/userinfo", ps, UserInfo.class, httpResult -> {
			// On failure the previous UserInfo stays, but done still runs, so callers waiting on
			// it can go on.
			if (httpResult.errcode == 0) {
				userInfo = httpResult.data;
			}
			if (done != null) {
				done.run();
			}
		});
	}

	public void clearAll() {
		prefs().edit().clear().apply();
		userInfo = null;
	}

	public static class UserInfo {
		/**
		 * Defaults shown before any server answer has replaced this object.
		 */
		public String balance = "0.00";
		public String point = "0";
		public String vip1 = "0";
		public String expdate = "";
		public App app;

		public static class App {
			public String callback_tones;
			public String recommend_msg;
		}
	}
}
