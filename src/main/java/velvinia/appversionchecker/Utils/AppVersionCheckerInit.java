package velvinia.appversionchecker.Utils;

import android.content.Context;

/**
 * Starts the version check in the background: MainThread fetches the store page and the parser
 * rules when due, then broadcasts velvinia.appVersionChange.broadcastIntentName.
 */
public class AppVersionCheckerInit {
    /**
     * A newer minor/patch must differ by at least this much (minor*100 + patch) to be a small change.
     */
    public static final int SMALLVERSIONCHANGE_THRESHOLD = 1;

    public AppVersionCheckerInit(boolean isLog, boolean isShowMessage, String packageName, Context context) {
        new MainThread(isLog, isShowMessage, SMALLVERSIONCHANGE_THRESHOLD, packageName, context).start();
    }
}
