/*
 * Holds one order row decoded by Gson from the order list answer; the fields keep the server's
 * snake_case names, so they map by name, and they are only read.
 */
package com.bralavik.bean;

public class OderListBean {
	private String order_id;
	private String old_price;
	private String created;
	private String coupon_price;
	private String pic;

	public String getOrder_id() {
		return order_id;
	}

	public String getOld_price() {
		return old_price;
	}

	public String getCreated() {
		return created;
	}

	public String getCoupon_price() {
		return coupon_price;
	}

	public String getPic() {
		return pic;
	}
}
