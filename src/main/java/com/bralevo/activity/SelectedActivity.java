/*
 * Lists goods for a category. The header shows the title extra, and refreshData posts the tag
 * extra to apisc/goods. On success a new CommonAdapter binds each Goods to an item_product row,
 * and Picasso loads the picture. On failure the message is toasted and the list keeps its old
 * adapter. refreshData can be called again to fetch anew.
 */
package com.bralevo.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.R;
import com.bralevo.lib.adapter.CommonAdapter;
import com.bralevo.lib.adapter.ViewHolder;
import com.bralevo.lib.http.HttpRequest;
import com.bralevo.lib.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Goods of the "tag" extra (all goods without one) under the "title" extra.
 */
public class SelectedActivity extends BaseActivity {

	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list);
		((TextView) findView(R.id.center_text)).setText(getIntent().getStringExtra("title"));
		listView = findView(R.id.list_view);
		refreshData();
	}

	public void refreshData() {
		String tag = getIntent().getStringExtra("tag");
		Map<String, String> ps = new HashMap<>();
		// A missing tag is sent as an empty string rather than null, since URLEncoder in
		// HttpRequest cannot encode null.
		ps.put("tag", tag == null ? "" : tag);
		HttpRequest.getSingle().post("apisc/goods", ps, Goods[].class, httpResult -> {
			if (httpResult.errcode != 0) {
				ToastUtil.show(httpResult.errmsg);
				return;
			}
			listView.setAdapter(new CommonAdapter<Goods>(context, Arrays.asList(httpResult.data), R.layout.item_product) {
				@Override
				public void convert(ViewHolder helper, Goods item) {
					helper.setText(R.id.title_product, item.title);
					helper.setText(R.id.taobao_price, "淘宝价：" + item.price);
					helper.setText(R.id.taobao_xiaoliang, "销量：" + item.sales);
					helper.setText(R.id.dikou, "抵扣：" + item.coupon);
					ImageView img = helper.getView(R.id.product_img);
					Picasso.with(mContext).load(item.pic).into(img);
				}
			});
		});
	}

	/**
	 * Gson fills these public fields by their JSON names; all are strings and are shown as
	 * received, after a label.
	 */
	public static class Goods {
		public String title;
		public String price;
		public String sales;
		public String coupon;
		public String pic;
	}
}
