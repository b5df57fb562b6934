/*
 * Forwards exit to the shared DialCall, creating that DialCall first if none exists yet.
 */
package com.bralevo.activity;

import com.bralevo.ModuleManager;

public class LinphoneHelper {
	public static void exit() {
		ModuleManager.getInstance().getDialCall().exit();
	}
}
