package velvinia.lordelor.giftinglib.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Shared preference helpers of the gifting library.
 */
public class HelperUtils {

    /**
     * Uses commit, so the value is stored before this method returns.
     */
    public static void setSharedPreferencesString(String sharedPref, String key, String value, Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences(sharedPref, 0).edit();
        edit.putString(key, value);
        edit.commit();
    }

    /**
     * Returns null for a key that has not been stored.
     */
    public static String getSharedPreferencesString(String sharedPref, String key, Context context) {
        return context.getSharedPreferences(sharedPref, 0).getString(key, null);
    }

}
