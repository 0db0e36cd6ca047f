/*
 * Provides debug logging switched by a flag, and string reads and writes against a named
 * SharedPreferences file, which the version-check thread uses for its cached state.
 */
package velvinia.appversionchecker.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class HelperUtils {
    public static final String TAG = "velvinia.appVersionChecker";

    public static void log(boolean isLog, String message) {
        if (isLog) {
            Log.d(TAG, message);
        }
    }


    public static void setSharedPreferencesString(String sharedPref, String key, String value, Context context) {
        // Mode 0 is private mode; commit writes synchronously and its boolean result is ignored.
        SharedPreferences.Editor edit = context.getSharedPreferences(sharedPref, 0).edit();
        edit.putString(key, value);
        edit.commit();
    }

    public static String getSharedPreferencesString(String sharedPref, String key, Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPref, 0);
        String value = sharedPreferences.getString(key, null);

        // Defaults for keys that have not been stored yet
        if (value == null) {
            // Only the ignored-version key gets a default, so readers comparing against it see ""
            // instead of null; every other missing key still returns null.
            switch (key) {
                case "AppVersionChecker_VersionUserIgnored":
                    value = "";
                    break;
            }
        }

        return value;
    }

}
