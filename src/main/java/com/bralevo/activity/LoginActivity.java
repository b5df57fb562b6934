/*
 * The login button shows a progress dialog and posts the trimmed number and the untrimmed password
 * to apisc/login. Its callback closes the dialog before acting. On errcode 0 the credentials and
 * the returned user info go into UserDataCache, MainActivity starts and this screen finishes.
 * Otherwise the server's message is toasted, and errcode 2 also opens registration.
 */
package com.bralevo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bralevo.R;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.http.HttpResult;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The launcher: logs in with a phone number and password, or opens registration or recharge.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate to the latest instance.
	 */
	public static LoginActivity loginActivity;

	private EditText account;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loginActivity = this;
		setContentView(R.layout.activity_login);
		account = findView(R.id.login_account);
		password = findView(R.id.login_password);
		account.setText(UserDataCache.getSingle().getAccount());
		findView(R.id.login_button).setOnClickListener(this);
		findView(R.id.login_register).setOnClickListener(this);
		findView(R.id.login_recharge).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_button:
			showProgressDialog("正在登录中...");
			doLogin(context, account.getText().toString().trim(), password.getText().toString());
			break;
		case R.id.login_register:
			startActivity(new Intent(context, RegisterActivity.class));
			break;
		case R.id.login_recharge:
			startActivity(new Intent(context, RechargeActivity.class));
			break;
		}
	}

	public void doLogin(final Context context, final String account, final String password) {
		Map<String, String> ps = new HashMap<>();
		ps.put("username", account);
		ps.put("password", password);
		HttpRequest.getSingle().post("apisc/login", ps, UserDataCache.UserInfo.class, httpResult -> {
			cancelProgressDialog();
			if (httpResult.errcode == 0) {
				// Only saved after success, so a failed login leaves the stored account as it was.
				UserDataCache.getSingle().saveLogin(account, password, httpResult.data);
				// MainActivity is started through the passed context, while finish() always closes
				// this activity.
				context.startActivity(new Intent(context, MainActivity.class));
				finish();
			} else {
				ToastUtil.show(httpResult.errmsg);
				// Checked after the toast, so for errcode 2 the user gets both the message and the
				// registration screen.
				if (httpResult.errcode == 2) {
					doCheckCode(httpResult, context, account);
				}
			}
		});
	}

	/** errcode 2: the number is not registered, so registration opens. */
	public static void doCheckCode(HttpResult httpResult, Context context, String phone) {
		context.startActivity(new Intent(context, RegisterActivity.class));
	}
}
