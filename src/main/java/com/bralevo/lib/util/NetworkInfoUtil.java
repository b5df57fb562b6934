/*
 * Network helpers that use GlobalData's application context. isAvailable is only true with an
 * active network that is connected. toggleMobileData asks TelephonyManager to switch mobile data,
 * and logs a SecurityException rather than throwing it.
 */
package com.bralevo.lib.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bralevo.data.GlobalData;

public class NetworkInfoUtil {

	public static boolean isAvailable() {
		ConnectivityManager cm = (ConnectivityManager) GlobalData.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Needs MODIFY_PHONE_STATE, which only system apps are granted. */
	public static void toggleMobileData(boolean enabled) {
		TelephonyManager tm = (TelephonyManager) GlobalData.getInstance().getContext().getSystemService(Context.TELEPHONY_SERVICE);
		try {
			tm.setDataEnabled(enabled);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}
}
