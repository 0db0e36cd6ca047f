/*
 * Handles check-ins for an event: it sends the user's own check-in, registers attendees by code,
 * fetches every check-in for the current event, and raises notifications for check-ins made by an
 * admin and for check-ins about to start. onHandleWork dispatches on actionId. Most paths read the
 * current event id from the permanent shared preferences, while registration and admin check-in
 * take it from the intent. The static helpers build and parse self-check-in keys of the form
 * "checkinId - eventId", and isUserSelfCheckedIn expects a list of such keys joined by " ; ".
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Checkin;
import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.CheckinsDAO;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.Utils.CustomAlarmManager;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckinService extends JobIntentService {

    Context context;
    public final static int ACTION_CHECKIN = 1;
    public final static int ACTION_CHECKEDIN_USERS = 2;
    public final static int ACTION_PROBABLECHECKINS = 3;
    public final static int ACTION_CHECKINREGISTRATION = 4;
    public final static int ACTION_CHECKINBYADMIN = 5;

    /**
     * Local broadcast with no extras, sent both when a user checks in and after the event's
     * check-ins are saved.
     */
    public static String checkedin_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Checkedin";

    public CheckinService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        // A missing actionId defaults to 0, which no case matches, so the work is ignored.
        int actionId = workIntent.getIntExtra("actionId", 0);
        switch(actionId){
            case ACTION_CHECKIN:
                // A missing checkinId is passed on as -1.
                checkin(workIntent.getIntExtra("checkinId", -1));
                break;
            case ACTION_CHECKEDIN_USERS:
                getAllEventCheckins();
                break;
            case ACTION_PROBABLECHECKINS:
                upcomingCheckins(workIntent.getIntExtra("checkinId", -1));
                break;
            case ACTION_CHECKINREGISTRATION:
                checkinRegister(workIntent.getStringExtra("registrationCode"), workIntent.getIntExtra("numAttendees",0), workIntent.getStringExtra("eventId"));
                break;
            case ACTION_CHECKINBYADMIN:
                // Here checkinId comes as a string extra and is parsed later with
                // Integer.parseInt, unlike the int extras read above.
                checkinByAdmin(workIntent.getStringExtra("checkinId"), workIntent.getStringExtra("eventId"));
                break;
        }
    }

    public void checkin(int checkinId){
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // notify listeners before the check-in is sent to the server
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(checkedin_intentBroadcastName));

        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("eventId", eventId);
        queryParams.put("checkinId", Integer.toString(checkinId));
        // The server response is ignored.
        new NetworkUtils(context, queryParams, false, Urls.getUrl(Urls.checkin_insert), 24, false, true).getResponse();
    }

    public void checkinRegister(String registrationCode, int numAttendees, String eventId){
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("eventId", eventId);
        queryParams.put("registrationCode", registrationCode);
        queryParams.put("numAttendees", Integer.toString(numAttendees));

        String response = new NetworkUtils(context, queryParams, false, Urls.getUrl(Urls.qrcode_registration), 48, false, true).getResponse();
        // The response is wrapped in a Response and then dropped; no status is checked.
        new Response(response, context);
    }

    public void checkinByAdmin(String checkinId, String eventId){
        // check-in done by an admin - display notification
        ArrayList<Itinerary> sessionsArray = (ArrayList<Itinerary>) new ItineraryDAO(eventId, context).getSessionsInItinerary(Integer.parseInt(checkinId)).get(0);
        String message = "Checked in for : "+sessionsArray.get(0).getSessionName();
        new NotificationUtils(2, eventId, context).checkinNotification(message);
    }

    /**
     * Notifies about at most one upcoming check-in whose session starts soon, skipping the
     * check-in with id checkinId, and then sets the upcoming check-in alarm again.
     */
    public void upcomingCheckins(int checkinId) {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        ArrayList<Checkin> checkins = new CheckinsDAO(eventId, context).getUpcomingCheckins();
        for (int i = 0; checkins != null && i < checkins.size(); i++) {
            // Calendar of the first session linked to this check-in, which isAroundTime compares
            // with the current time.
            Calendar start = new ItineraryDAO(eventId, context).getSessionsInItinerary(checkins.get(i).getId()).get(0).get(0).getCalendarForSession(true);
            if (checkins.get(i).getId() != checkinId && isAroundTime(TimeUtils.getCalendar(false), start)) {
                new NotificationUtils(2, eventId, context).checkinNotification("Checkin for : " + checkins.get(i).getName());
                // The break keeps each run to a single notification.
                break;
            }
        }
        // The alarm is set again whenever the DAO returned a list, even an empty one; a null
        // result leaves it unset.
        if (checkins != null)
            new CustomAlarmManager(CustomAlarmManager.ALARMID_UPCOMINGCHECKIN, null, context).setAlarm(0, false);
    }

    /**
     * True when timeAfterCalendar falls at or after timeBeforeCalendar by no more than the first
     * threshold, read as seconds and converted to milliseconds. With a threshold of 900 and a
     * session 10 minutes away, the gap is 600000 ms, which is within 900000 ms, so the result is
     * true. A session that has already started gives a negative gap and false.
     */
    private boolean isAroundTime(Calendar timeBeforeCalendar, Calendar timeAfterCalendar){
        long gap = timeAfterCalendar.getTimeInMillis() - timeBeforeCalendar.getTimeInMillis();
        return gap >= 0 && gap <= CustomAlarmManager.TIMETHRESHOLDS_UPCOMINGCHECKIN[0] * 1000L;
    }

    public static boolean isUserSelfCheckedIn(int itineraryItemId, String selfCheckins, String eventId){
        // Needs an exact key match: "12 - ev1 ; 15 - ev1" matches item 15 of event "ev1" but not
        // item 15 of any other event.
        return Arrays.asList(selfCheckins.split(" ; ")).contains(getSelfCheckinKey(itineraryItemId, eventId));
    }

    public static String createCheckinName(String sessionName, String venueName) {
        return sessionName + " @ " + venueName;
    }

    public static int getSelfCheckinIdFromKey(String selfCheckKey){
        // Inverse of getSelfCheckinKey: "15 - ev1" gives 15. A first part that is not a number
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(selfCheckKey.split(" - ")[0]);
    }

    public static String getSelfCheckinEventIdFromKey(String selfCheckKey){
        // "15 - ev1" gives "ev1"; a key without " - " throws ArrayIndexOutOfBoundsException.
        return selfCheckKey.split(" - ")[1];
    }

    public static String getSelfCheckinKey(int checkinId, String eventId){
        return checkinId + " - " + eventId;
    }

    public static void processResponse(String jsonString, String eventId, Context context){
        try {
            // A missing checkins key or bad JSON goes to the catch, so nothing is saved and no
            // broadcast is sent.
            new CheckinsDAO(eventId, context).insertCheckinUsers(new JSONObject(jsonString).getJSONArray("checkins"));
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(checkedin_intentBroadcastName));
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "CheckinService :: processResponse()", context);
        }
    }

    public void getAllEventCheckins(){
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("eventId", eventId);
        Response response = new Response(new NetworkUtils(context, queryParams, false, Urls.getUrl(Urls.checkin_getAllForEvent), UnsentService.TYPE_CHECKIN_GET, false, true).getResponse(), context);
        // A failed request leaves stored check-ins unchanged, sends no broadcast and reports no
        // error.
        if (response.isSuccess())
            processResponse(response.getResponse_jsonStr(), eventId, context);
    }

}
