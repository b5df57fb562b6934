/*
 * Stand-in for the SIP calling module (Linphone-based), which no registry here serves. It only
 * starts and stops, remembers the hosting screen and logs each call.
 */
package com.bralevo.dial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class DialCall {

	private static final String TAG = "DialCall";

	private boolean running;
	private Class<?> host;

	public void onCreate(Bundle savedInstanceState, Activity activity) {
		start("onCreate", activity.getClass());
	}

	public void onNewIntent(Intent intent, Class<?> cls) {
		start("onNewIntent", cls);
	}

	public void onResume(Class<?> cls) {
		start("onResume", cls);
	}

	public void exit() {
		running = false;
		Log.i(TAG, "exit: stopped");
	}

	private void start(String hook, Class<?> cls) {
		if (!running) {
			running = true;
			Log.i(TAG, hook + ": started");
		}
		host = cls;
		Log.i(TAG, hook + ": " + host.getSimpleName());
	}
}
