/*
 * Loads the url extra inside the app; the plain WebViewClient keeps followed links in this WebView
 * instead of handing them to a browser.
 */
package com.bralevo.activity;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralevo.R;

/**
 * Shows the page of the "url" extra.
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		WebView webView = findView(R.id.webview);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	/** Clears the cookies and web storage of the last session. */
	public static void clearWebViewCache() {
		// Null means no completion callback is wanted; both calls act on the app-wide web state,
		// not on a single WebView.
		CookieManager.getInstance().removeAllCookies(null);
		WebStorage.getInstance().deleteAllData();
	}
}
