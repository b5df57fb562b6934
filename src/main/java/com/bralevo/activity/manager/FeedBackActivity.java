/*
 * Sends feedback text for the stored account to apisc/feedback. Blank or whitespace-only input is
 * rejected locally with a toast and no request. Otherwise the server's errmsg is toasted whatever
 * the result. The screen only closes on errcode 0, so the text stays for another try after a
 * failure.
 */
package com.bralevo.activity.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.bralevo.R;
import com.bralevo.activity.BaseActivity;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		final EditText content = findView(R.id.feedback_content);
		findView(R.id.feedback_submit).setOnClickListener(v -> {
			String text = content.getText().toString().trim();
			if (TextUtils.isEmpty(text)) {
				ToastUtil.show("请输入反馈内容");
				return;
			}
			Map<String, String> ps = new HashMap<>();
			ps.put("username", UserDataCache.getSingle().getAccount());
			ps.put("content", text);
			HttpRequest.getSingle().post("apisc/feedback", ps, String.class, httpResult -> {
				ToastUtil.show(httpResult.errmsg);
				if (httpResult.errcode == 0) {
					finish();
				}
			});
		});
	}
}
