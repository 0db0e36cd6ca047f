/*
 * Runs an app-update check on a background thread and reports the result. run decides from stored
 * preferences whether the cached server version is missing or stale. If so, it fetches and parses
 * the store page, validates the version, stores the version, notes and a timestamp, and then
 * broadcasts. Otherwise it broadcasts the cached values directly. Broadcasting builds an
 * AppVersionChange from the installed and stored versions and sends it locally; when enabled and
 * the context is an Activity, it also shows an upgrade dialog on the UI thread.
 */
package velvinia.appversionchecker.Utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.appversionchecker.Beans.AppVersionChange;
import velvinia.appversionchecker.R;

import java.util.Calendar;
import java.util.HashMap;

public class MainThread extends Thread {
    /**
     * Interval passed to TimeUtils when computing when the cached version expires; the trailing
     * comment marks it as hours.
     */
    public static final int SERVERREFRESHRATE = 24;   // hours
    boolean isLog;
    boolean isShowMessage;
    /**
     * Forwarded unchanged to AppVersionChange on every broadcast.
     */
    int smallVersionChange_threshold;
    String packageName;
    Context context;

    public MainThread(boolean log, boolean showMessage, int smallVersionChangeThreshold, String pkg, Context ctx) {
        this.isLog = log;
        this.isShowMessage = showMessage;
        this.smallVersionChange_threshold = smallVersionChangeThreshold;
        this.packageName = pkg;
        this.context = ctx;
    }

    // Check server call needed or not
    private boolean isServerCall() {
        String serverVersion = HelperUtils.getSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_Version", context);
        String serverVersionDateTime = HelperUtils.getSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionDateTime", context);
        Calendar currCalendar = TimeUtils.getCalendar(true);

        boolean isservercall = !StringUtils.isValid(serverVersion);        // server will be called, if we don't have App Version from server (may be because of first run of app)
        if (!isservercall) {
            // server will be called, if it has been past threshold (24 hours by default) since last server call
            Calendar nextServerCallCalendar = TimeUtils.getCalendar(serverVersionDateTime, 10, SERVERREFRESHRATE, true);
            // A fetch happens only once the computed next-call time is strictly before now; a
            // failed fetch leaves the old timestamp in place, so the next run tries again.
            isservercall = nextServerCallCalendar.before(currCalendar);
        }
        return isservercall;
    }


    private void checkAppVersion() {
        if (isServerCall()) {
            getAppVersionFromServer();
        } else {
            broadcastAppVersion();
        }
    }

    private void showMessage(final AppVersionChange appVersionChange, final String pkg) {
        if (context != null && appVersionChange != null) {
            if ((appVersionChange.isBigVersionChange() || appVersionChange.isSmallVersionChange()) == false) {
                return;
            }

            String message = "A newer version of the app is now available. ";
            message += (appVersionChange.isBigVersionChange() ? "You NEED to upgrade to proceed!" : "Would you like to upgrade from " + appVersionChange.getClientVersion() + " to " + appVersionChange.getServerVersion() + "?");

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.appVersionChecker_AlertDialogStyle);
            builder.setTitle("Upgrade App")
                    .setCancelable(false)
                    .setMessage(message)
                    .setPositiveButton("Upgrade", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from any Context, not
                            // only an Activity.
                            Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(Urls.version_playstore + pkg)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                    });

            // A big change gets no "Later" button and the dialog is non-cancelable, so Upgrade is
            // the only way out; a small change can be postponed.
            if (!appVersionChange.isBigVersionChange()) {
                builder.setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Storing the server version suppresses the dialog for that exact version
                        // on later checks, until a different server version arrives.
                        HelperUtils.setSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionUserIgnored", appVersionChange.getServerVersion(), context);
                        dialogInterface.cancel();
                    }
                });
            }

            // Get User Ignore Version, Check against the server version
            String userIgnoreVersion = HelperUtils.getSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionUserIgnored", context);
            // This is an exact string match: if "2.0" was ignored, a server "2.0" stays silent but
            // "2.1" shows the dialog again.
            boolean isUSerIgnore = (userIgnoreVersion != null && userIgnoreVersion.compareTo(appVersionChange.getServerVersion()) == 0);

            if (appVersionChange.isBigVersionChange() || !isUSerIgnore) {
                builder.create().show();
            }
        }
    }


    private void broadcastAppVersion() {
        try {
            // Reads the installed version name of the target package; an unknown package throws,
            // and the method ends with no broadcast.
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            String clientVersion = pInfo.versionName;

            String serverVersion = HelperUtils.getSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_Version", context);
            String releaseNotes = HelperUtils.getSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionReleaseNotes", context);

            final AppVersionChange appVersionChange = new AppVersionChange(serverVersion, clientVersion, releaseNotes, smallVersionChange_threshold, isLog, context);

            // Broadcast the versions
            HelperUtils.log(isLog, "PackageName : " + packageName + " ClientVersion : " + clientVersion + " ServerVersion : " + serverVersion);
            // Receivers register on LocalBroadcastManager for this action and read the
            // "appVersionChange" extra; the broadcast is sent whether or not a dialog follows.
            Intent intent = new Intent("velvinia.appVersionChange.broadcastIntentName");
            intent.putExtra("appVersionChange", appVersionChange);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);


            // Show message on the UI thread, if asked for
            if (this.isShowMessage && context != null && context instanceof Activity) {
                Activity activity = ((Activity) context);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessage(appVersionChange, packageName);
                    }
                });
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void getAppVersionFromServer() {
        HashMap hashMap = null;
        String url = Urls.version_playstore + packageName;
        // The true flag selects GET; the result is "" when there is no connectivity or every
        // attempt fails.
        String response = new NetworkUtils(context, hashMap, true, url).getResponse();

        String serverVersion;
        String releaseNotes;
        // Constructing the Parser downloads its extraction rules in a second request; if those
        // fail to parse, both lookups below return null.
        Parser parser = new Parser(context);
        if (StringUtils.isValid(response)) {
            releaseNotes = parser.parseValueFromHTML(response, "releaseNotes");
            serverVersion = parser.parseValueFromHTML(response, "version");
            boolean isanumber = true;
            // Each dot-separated part must be an integer or contain "-debug": "1.2.3" and
            // "1.0-debug" pass, while "1.2b" fails and the loop stops at that part.
            for (int i = 0; serverVersion != null && isanumber && i < serverVersion.split("\\.").length; i++) {
                try {
                    Integer.parseInt(serverVersion.split("\\.")[i].trim());
                } catch (NumberFormatException e) {
                    isanumber = serverVersion.split("\\.")[i].contains("-debug");
                }
            }
            if (!isanumber) {
                // A malformed or missing version is discarded, so nothing is stored or broadcast
                // and the cache stays stale.
                serverVersion = null;
            }
        } else {
            serverVersion = null;
            releaseNotes = null;
        }

        HelperUtils.log(isLog, "App Version From Playstore : " + serverVersion);
        HelperUtils.log(isLog, "Release Notes From Playstore : " + releaseNotes);

        // If we get valid appversion from the response, update preferences and server call datetime
        if (StringUtils.isValid(serverVersion)) {
            HelperUtils.setSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_Version", serverVersion, context);
            HelperUtils.setSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionReleaseNotes", releaseNotes, context);
            // These writes come before broadcasting because broadcastAppVersion reads the version
            // and notes back from preferences.
            HelperUtils.setSharedPreferencesString("AppVersionChecker_PREF_DATA_PERM", "AppVersionChecker_VersionDateTime", TimeUtils.getTimestamp(null, false, true), context);

            broadcastAppVersion();
        }
    }

    @Override
    public void run() {
        // The whole check, including network waits and sleeps, runs on this thread rather than the
        // caller's.
        checkAppVersion();
    }
}
