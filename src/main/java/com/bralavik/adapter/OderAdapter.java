/*
 * Binds each order bean to a list row, putting its order id, old price, formatted creation time
 * and coupon price into text views with fixed label prefixes, and loading its picture into an
 * image view.
 */
package com.bralavik.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bralevo.R;
import com.bralevo.lib.adapter.CommonAdapter;
import com.bralevo.lib.adapter.ViewHolder;
import com.squareup.picasso.Picasso;
import com.bralavik.bean.OderListBean;
import com.bralavik.utils.DateUtils;

import java.util.List;

public class OderAdapter extends CommonAdapter<OderListBean> {

	public OderAdapter(Context context, List<OderListBean> mDatas,
					 int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
	}

	@Override
	public void convert(ViewHolder helper, OderListBean item) {

		helper.setText(R.id.title_product, item.getOrder_id());
		helper.setText(R.id.taobao_price,"淘宝价："+ item.getOld_price());
		// The raw created value is converted by DateUtils before display.
		helper.setText(R.id.taobao_xiaoliang,"订单时间："+ DateUtils.timedate(item.getCreated()));
		helper.setText(R.id.dikou,"已折扣："+ item.getCoupon_price());
		ImageView product_img = helper.getView(R.id.product_img);
		// Picasso loads the picture asynchronously into the recycled row's view.
		Picasso.with(mContext).load(item.getPic()).into(product_img);
	}
}
