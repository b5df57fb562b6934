/*
 * Hands the application context to GlobalData when the process starts, before any activity runs,
 * so the static helpers that read it have a context.
 */
package com.bralevo;

import android.app.Application;

import com.bralevo.data.GlobalData;

public class App extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		GlobalData.getInstance().setContext(this);
	}
}
