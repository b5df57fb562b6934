/*
 * Wraps one row view and tags that view with itself, so CommonAdapter can recover the holder from
 * a recycled view; setText returns this for chaining.
 */
package com.bralevo.lib.adapter;

import android.view.View;
import android.widget.TextView;

public class ViewHolder {

	final View convertView;

	ViewHolder(View convertView) {
		this.convertView = convertView;
		convertView.setTag(this);
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		return (T) convertView.findViewById(viewId);
	}

	public ViewHolder setText(int viewId, String text) {
		TextView view = getView(viewId);
		view.setText(text);
		return this;
	}
}
