/*
 * Wipes every entry of the app's default shared preferences with one asynchronous apply.
 */
package baselibrary.karision.com.baselibrary.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferenceUtils {
	public static void clearPref(Context context) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply();
	}
}
