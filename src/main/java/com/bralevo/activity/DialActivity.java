/*
 * Shows the cached balance. refreshData only re-reads UserDataCache and sends no request, so
 * callers update the cache before calling it; getUserInfo never gives null, so the default 0.00
 * shows before any data arrives.
 */
package com.bralevo.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;

/**
 * The 电话 tab: the balance over the call keyboard (CallRecordFragment).
 */
public class DialActivity extends BaseActivity {

	/**
	 * Set in onCreate to the latest instance.
	 */
	public static DialActivity dialActivity;

	private TextView balance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dialActivity = this;
		setContentView(R.layout.activity_dial);
		balance = findView(R.id.dial_balance);
		refreshData();
	}

	public void refreshData() {
		balance.setText("余额：" + UserDataCache.getSingle().getUserInfo().balance);
	}
}
