/*
 * Holds one error report for storage. The caller supplies the name, stack trace and comment. The
 * constructor fills in the secondary user id and current event from the admin module's permanent
 * shared preferences, a timestamp from TimeUtils, and the installed version name. The id starts at
 * 0 until setId is called, and setters let the user, event, time and version be replaced after
 * construction.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;
import android.content.pm.PackageManager;

import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;

/**
 * One stored error. The constructor takes the current user, event, UTC time and app version from
 * the context; it must not report through ErrorService, which builds these.
 */
public class Error {
    int id;
    String name;
    String secondaryUserId;
    String eventId;
    String stackTrace;
    String comment;
    String timestamp;
    String appVersion;

    public Error(String name, String stackTrace, String comment, Context context) {
        this.name = name;
        this.stackTrace = stackTrace;
        this.comment = comment;
        // Either preference read returns null when its key was never stored, so secondaryUserId
        // and eventId may be null.
        this.secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context);
        this.eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        this.timestamp = TimeUtils.getTimestamp(null, false);
        try {
            // If the package manager cannot find this package, the version falls back to an empty
            // string instead of failing the constructor.
            this.appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            this.appVersion = "";
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getSecondaryUserId() {
        return secondaryUserId;
    }

    public void setSecondaryUserId(String secondaryUserId) {
        this.secondaryUserId = secondaryUserId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    public String getComment() {
        return comment;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
