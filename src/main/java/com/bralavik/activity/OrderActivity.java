/*
 * Shows the logged-in account's exchange orders. onCreate posts the cached account and password to
 * apisc/orderlist. When the answer comes back on the main thread, it either fills the list with
 * OderAdapter rows built from the returned array or toasts the server's message.
 */
package com.bralavik.activity;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.bralavik.adapter.OderAdapter;
import com.bralavik.bean.OderListBean;
import com.bralevo.R;
import com.bralevo.activity.BaseActivity;
import com.bralevo.data.cache.UserDataCache;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.util.ToastUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The account's exchange orders, in product rows.
 */
public class OrderActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		((TextView) findView(R.id.center_text)).setText("兑换订单");
		final ListView listView = findView(R.id.list_view);
		Map<String, String> ps = new HashMap<>();
		ps.put("username", UserDataCache.getSingle().getAccount());
		ps.put("password", UserDataCache.getSingle().getPassword());
		// The data is parsed as an array, so Arrays.asList keeps the server's order; it is only
		// read on errcode 0.
		HttpRequest.getSingle().post("apisc/orderlist", ps, OderListBean[].class, httpResult -> {
			if (httpResult.errcode == 0) {
				listView.setAdapter(new OderAdapter(context, Arrays.asList(httpResult.data), R.layout.item_product));
			} else {
				ToastUtil.show(httpResult.errmsg);
			}
		});
	}
}
