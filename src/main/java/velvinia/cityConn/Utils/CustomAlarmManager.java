/*
 * Wraps AlarmManager to schedule a one-shot broadcast to one of several receivers. The constructor
 * chooses the receiver, the default delay and the request code from the alarm id and copies the
 * params into intent extras. initializeAlarmLocationalUpdates can then replace the delay based on
 * a distance, and setAlarm schedules the broadcast at the current time plus that delay in seconds.
 * cancelAlarm cancels the same PendingIntent, and because the request code equals the alarm id, an
 * instance built for the same id targets the same alarm.
 */
package velvinia.cityConn.Utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import velvinia.cityConn.Receivers.CheckinsReceiver;
import velvinia.cityConn.Receivers.FeatureReceiver;
import velvinia.cityConn.Receivers.FeedbackReceiver;
import velvinia.cityConn.Receivers.GiftingReceiver;
import velvinia.cityConn.Receivers.LocationalReceiver;
import velvinia.cityConn.Receivers.SignOfLifeReceiver;

import java.util.HashMap;

public class CustomAlarmManager {

    public static final int ALARMID_LOCATION = 1;
    public static final int ALARMID_SIGNOFLIFE = 2;
    public static final int ALARMID_UPCOMINGCHECKIN = 3;
    public static final int ALARMID_UPCOMINGITINERARYSESSIONFEEDBACK = 4;
    public static final int ALARMID_FEATURE = 6;
    public static final int ALARMID_GIFTING = 7;

    /**
     * The two location arrays are paired by index and hold six entries each, so index i links an
     * upper distance bound with a delay.
     */
    public static double[] DISTANCETHRESHOLDS_LOCATION = {1,2.5,5,8,12,15}; // Km
    public static int[] TIMETHRESHOLDS_LOCATION = {60,90,120, 5*60, 10*60, 15*60}; // seconds
    public static int[] TIMETHRESHOLDS_UPCOMINGCHECKIN = {60*60}; // seconds
    public static int[] TIMETHRESHOLDS_UPCOMINGITINERARYSESSIONFEEDBACK = {60*60}; // seconds
    public static int[] TIMETHRESHOLDS_DEEPLINKING = {30}; // seconds
    public static int[] TIMETHRESHOLDS_FEATURE = {15*60}; // seconds
    public static int[] TIMETHRESHOLDS_SIGNOFLIFE = {4*60*60}; // seconds

    Intent intent;
    Context context;
    AlarmManager alarmManager;
    PendingIntent alarmIntent;
    /**
     * Delay in seconds; setAlarm multiplies it by 1000.
     */
    long time;
    int alarmId;

    public CustomAlarmManager(int alarmId, HashMap<String,String> params, Context context){
        this.context = context; this.alarmId = alarmId;
        alarmManager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        setAlarmConfig(alarmId, params, context);
    }

    private void setAlarmConfig(int alarmId, HashMap<String,String> params, Context context){
        // An id not listed here leaves intent and alarmIntent null.
        switch (alarmId){
            case ALARMID_LOCATION:
                // Location alarms default to the last entry, 15*60 = 900 seconds.
                time = TIMETHRESHOLDS_LOCATION[TIMETHRESHOLDS_LOCATION.length-1];
                intent = new Intent(context, LocationalReceiver.class);
                addParamsToIntent(params);
                alarmIntent = PendingIntent.getBroadcast(context, ALARMID_LOCATION, intent, 0);
                break;

            case ALARMID_SIGNOFLIFE:
                time = TIMETHRESHOLDS_SIGNOFLIFE[0];
                intent = new Intent(context, SignOfLifeReceiver.class);
                addParamsToIntent(params);
                alarmIntent = PendingIntent.getBroadcast(context, ALARMID_SIGNOFLIFE, intent, 0);
                break;

            case ALARMID_UPCOMINGCHECKIN:
                time = TIMETHRESHOLDS_UPCOMINGCHECKIN[0];
                intent = new Intent(context, CheckinsReceiver.class);
                addParamsToIntent(params);
                alarmIntent = PendingIntent.getBroadcast(this.context, ALARMID_UPCOMINGCHECKIN, intent, 0);
                break;

            case ALARMID_UPCOMINGITINERARYSESSIONFEEDBACK:
                time = TIMETHRESHOLDS_UPCOMINGITINERARYSESSIONFEEDBACK[0];
                intent = new Intent(context, FeedbackReceiver.class);
                addParamsToIntent(params);
                alarmIntent = PendingIntent.getBroadcast(this.context, ALARMID_UPCOMINGITINERARYSESSIONFEEDBACK, intent, 0);
                break;

            case ALARMID_FEATURE:
                time = TIMETHRESHOLDS_FEATURE[0];
                intent = new Intent(context, FeatureReceiver.class);
                addParamsToIntent(params);
                alarmIntent = PendingIntent.getBroadcast(this.context, ALARMID_FEATURE, intent, 0);
                break;
                
            // No delay is set here, so time keeps its default of 0 and setAlarm(0, ...) would
            // schedule at the current time.
            case ALARMID_GIFTING:
                intent = new Intent(context, GiftingReceiver.class);
                addParamsToIntent(params);
                alarmIntent = PendingIntent.getBroadcast(this.context, ALARMID_GIFTING, intent, 0);
                break;
        }
    }

    /**
     * Writes into the intent field, so it must run after intent is assigned; a null map adds no
     * extras.
     */
    private void addParamsToIntent(HashMap<String,String> params){
        if (params != null){
            for (String key : params.keySet()) {
                intent.putExtra(key, params.get(key));
            }
        }
    }

    /**
     * Picks the bucket [previous bound, bound) holding the distance. Distances of 15 km or more,
     * and negative ones, match no bucket and leave time unchanged.
     */
    public void initializeAlarmLocationalUpdates(double distance){
        for (int i = 0; i < DISTANCETHRESHOLDS_LOCATION.length; i++){
            double basedistance = i == 0 ? 0 : DISTANCETHRESHOLDS_LOCATION[i-1];
            double highdistance = i == DISTANCETHRESHOLDS_LOCATION.length - 1 ? DISTANCETHRESHOLDS_LOCATION[DISTANCETHRESHOLDS_LOCATION.length-1] : DISTANCETHRESHOLDS_LOCATION[i];
            if (distance >= basedistance && distance < highdistance){
                int basetime = i == 0 ? TIMETHRESHOLDS_LOCATION[0] : TIMETHRESHOLDS_LOCATION[i-1];
                // linear interpolation of the interval between the neighbouring thresholds
                int hightime = i == 0 ? 0 : (int)((distance - DISTANCETHRESHOLDS_LOCATION[i-1]) * ((double)(TIMETHRESHOLDS_LOCATION[i] - TIMETHRESHOLDS_LOCATION[i-1]) / (DISTANCETHRESHOLDS_LOCATION[i] - DISTANCETHRESHOLDS_LOCATION[i-1])));

                // For 3 km: bucket i=2 covers [2.5, 5), basetime is 90, hightime is (3 - 2.5) *
                // (30 / 2.5) = 6, so time becomes 96 seconds; for 0.5 km, i=0 gives 60.
                time = basetime + hightime;
                break;
            }
        }
    }

    public void setAlarm(long time, boolean isWakeup){
        // Passing 0 reuses the stored delay, while a nonzero value replaces it and is kept for
        // later calls.
        if (time == 0){
            time = this.time;
        }else{
            this.time = time;
        }

        // The delay is converted from seconds to milliseconds and added to the calendar's time.
        long triggerTime = TimeUtils.getCalendar(true).getTimeInMillis() + (this.time * 1000);

        // RTC_WAKEUP wakes the device to deliver the broadcast, while RTC waits until the device
        // is next awake; on newer Android versions set may deliver inexactly.
        alarmManager.set(isWakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, triggerTime, alarmIntent);
    }

    public void cancelAlarm(){
        alarmManager.cancel(alarmIntent);
    }
}
