/*
 * Posts the typed store account, trimmed, and the password to apisc/storelogin. On success the
 * answer's data is a URL string, passed to WebViewActivity as its url extra; otherwise errmsg is
 * toasted. Nothing is stored and this screen stays open, so Back returns to the form.
 */
package com.bralevo.activity.manager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.bralevo.R;
import com.bralevo.activity.BaseActivity;
import com.bralevo.activity.WebViewActivity;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Store login: on success the store's page opens in WebViewActivity.
 */
public class ManagerStoreLoginActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store_login);
		final EditText account = findView(R.id.store_account);
		final EditText password = findView(R.id.store_password);
		findView(R.id.store_login).setOnClickListener(v -> {
			Map<String, String> ps = new HashMap<>();
			ps.put("username", account.getText().toString().trim());
			ps.put("password", password.getText().toString());
			HttpRequest.getSingle().post("apisc/storelogin", ps, String.class, httpResult -> {
				if (httpResult.errcode == 0) {
					// context is this activity, as set by BaseActivity.onCreate.
					startActivity(new Intent(context, WebViewActivity.class).putExtra("url", httpResult.data));
				} else {
					ToastUtil.show(httpResult.errmsg);
				}
			});
		});
	}
}
