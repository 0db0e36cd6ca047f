/*
 * Application subclass that creates the Google Analytics tracker on the first request and returns
 * that same tracker on later calls.
 */
package velvinia.cityConn.Utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class LordeLorApplication extends Application {

    private Tracker gaTracker = null;

    /**
     * Synchronized so that two first calls at the same moment cannot each build their own tracker.
     */
    synchronized public Tracker getGoogleAnalyticsTracker() {
        if (gaTracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            gaTracker = ga.newTracker("LordeLor Events");
        }
        return gaTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
