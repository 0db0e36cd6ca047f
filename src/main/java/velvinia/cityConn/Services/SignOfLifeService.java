/*
 * Sends a periodic status report to the server and schedules the next one. The
 * "LordeLor_SignOfLifeTime" preference holds the next due time. isTimeToSendSignOfLife compares
 * the current time against it; sendSignOfLife moves it forward before sending, then sets the next
 * alarm through CustomAlarmManager. Nothing is sent until a secondary user id is stored.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Utils.CustomAlarmManager;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class SignOfLifeService
        extends JobIntentService {

    Context context = this;

    @Override
    protected void onHandleWork(Intent intent) {
        sendSignOfLife();
    }

    public void sendSignOfLife()
    {
        String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
        //---- return if secondary user id is not found
        if (secondaryUserId == null || secondaryUserId.length() <= 0 )
            return;

        // Re-checked here because the job can be queued by a caller that did not check first.
        if (isTimeToSendSignOfLife(context))
        {
            // The due time is written before the request, built from the first
            // TIMETHRESHOLDS_SIGNOFLIFE entry in Calendar.SECOND units. A second job arriving
            // meanwhile therefore finds it not yet due, and the request's outcome does not change
            // it.
            try {

                //----- update time in PREF_DATA
                HelperUtils.setSharedPreferencesString(
                        "LordeLor_PREF_DATA_PERM",
                        "LordeLor_SignOfLifeTime",
                        TimeUtils.getTimestamp(
                                TimeUtils.getCalendar(null, Calendar.SECOND, CustomAlarmManager.TIMETHRESHOLDS_SIGNOFLIFE[0], false),
                                false
                        ),
                        context
                );

                HashMap dataToSend = new HashMap();

                dataToSend.put("timestamp", TimeUtils.getTimestamp(null, false));
                dataToSend.put("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
                // getPackageInfo is the only call here that throws NameNotFoundException. If it
                // does, both the request and the next alarm are skipped, but the due time has
                // already been moved forward.
                dataToSend.put("appVersion", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
                // getDisplayName gives the zone's long name in the default locale, not its ID.
                dataToSend.put("timezone", TimeZone.getDefault().getDisplayName());
                // getRawOffset is in milliseconds and excludes daylight saving. Dividing by 1000
                // gives seconds; for example, 3600000 becomes "3600".
                dataToSend.put("timezoneOffset", Integer.toString(TimeZone.getDefault().getRawOffset() / 1000));

                new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.signOfLife_sendStatus), 11, false, true)
                    .getResponse();

                //---- SET NEXT SIGN OF LIFE ALARM
                new CustomAlarmManager(CustomAlarmManager.ALARMID_SIGNOFLIFE, null, context).setAlarm(0L, false);

            } catch (PackageManager.NameNotFoundException e) {
                ErrorService.reportError("PackageManager.NameNotFoundException", e.getStackTrace(), "SignOfLifeService:: sendSignOfLife()", context);
            }

        }
    }

    /**
     * Due when no time is stored, or when the current time is strictly after the stored one. An
     * equal time counts as not due.
     */
    public static boolean isTimeToSendSignOfLife(Context context)
    {
        String lastSignOfLifeTime = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SignOfLifeTime", context);

        //----- CHECK IF TIME TO SEND SIGN OF LIFE
        boolean isTimeToSend = (lastSignOfLifeTime == null);

        if (!isTimeToSend) {
            isTimeToSend = TimeUtils.getCalendar(false).after(
                    TimeUtils.getCalendar(lastSignOfLifeTime, Calendar.SECOND, 0, false)
            );
        }

        return isTimeToSend;
    }
}
