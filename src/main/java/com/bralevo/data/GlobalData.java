/*
 * A process-wide singleton whose context stays null until App.onCreate sets it. AppInfoUtil is an
 * inner class, so it reads the enclosing instance's context each time it is called.
 */
package com.bralevo.data;

import android.content.Context;

import com.bralevo.R;

/**
 * Holds the application context, which App hands in at start.
 */
public class GlobalData {

	private static final GlobalData instance = new GlobalData();

	private Context context;

	public final AppInfoUtil appInfoUtil = new AppInfoUtil();

	public static GlobalData getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public class AppInfoUtil {
		public String getPackageId() {
			return context.getString(R.string.package_id);
		}
	}
}
