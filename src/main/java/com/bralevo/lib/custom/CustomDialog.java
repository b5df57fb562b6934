/*
 * An untitled dialog built from a layout resource; the gravity is set on its window, and click
 * listeners on views found in that layout.
 */
package com.bralevo.lib.custom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout) {
		super(context);
		// The window feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
	}

	public void setGravity(int gravity) {
		getWindow().setGravity(gravity);
	}

	public void setOnItemClickListener(int viewId, View.OnClickListener listener) {
		findViewById(viewId).setOnClickListener(listener);
	}
}
