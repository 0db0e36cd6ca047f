package velvinia.cityConn.Beans;

import android.content.Context;

import velvinia.cityConn.BuildConfig;
import velvinia.cityConn.Utils.HelperUtils;

/**
 * One stored error, as the admin module's, but with the user app's user and current event. It
 * never reports through ErrorService, which builds these.
 */
public class Error extends velvinia.lordelorAdmin.lib.Beans.Error {
    public Error(String name, String stackTrace, String comment, Context context) {
        super(name, stackTrace, comment, context);
        String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
        // "" before sign-in, as the upload form takes no null value.
        setSecondaryUserId(secondaryUserId != null ? secondaryUserId : "");
        setEventId(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        setAppVersion(BuildConfig.VERSION_NAME);
    }
}
