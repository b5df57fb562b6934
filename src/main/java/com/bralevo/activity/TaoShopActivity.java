/*
 * Puts the title extra into the intent before super.onCreate reads it, and records the instance;
 * with no tag extra the parent fetches every good.
 */
package com.bralevo.activity;

import android.os.Bundle;

/**
 * The 淘商城 tab: all goods.
 */
public class TaoShopActivity extends SelectedActivity {

	public static TaoShopActivity taoShopActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		taoShopActivity = this;
		getIntent().putExtra("title", "淘商城");
		super.onCreate(savedInstanceState);
	}
}
