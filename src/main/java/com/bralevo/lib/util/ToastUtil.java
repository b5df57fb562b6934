/*
 * Shows a short toast with the application context, so it can be called from any screen.
 */
package com.bralevo.lib.util;

import android.widget.Toast;

import com.bralevo.data.GlobalData;

public class ToastUtil {
	public static void show(String text) {
		Toast.makeText(GlobalData.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
