/*
 * For ACTION_GETITINERARY, stores the event's sessions, taken from a reply passed in the intent or
 * fetched from the server, and then always fetches its venues. Each successful store sends
 * itineraryChanges, so listeners may get two broadcasts per run. ACTION_SESSIONFEEDBACK notifies
 * about an ended session without feedback and re-arms an alarm. Network and JSON failures go to
 * ErrorService instead of being thrown.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.DAO.VenuesDAO;
import velvinia.cityConn.Utils.CustomAlarmManager;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps an event's itinerary and venues in step with the server, and reminds the user to rate
 * sessions that have ended.
 */
public class ItineraryService extends JobIntentService {

    Context context;
    public final static int ACTION_GETITINERARY = 1;
    public final static int ACTION_SESSIONFEEDBACK = 2;

    public static String itineraryChanges_intentBroadcastName = "velvinia.cityConn.broadcastIntent.ItineraryChanges";

    public ItineraryService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        switch(workIntent.getIntExtra("actionId", 0)){
            case ACTION_GETITINERARY:
                // Venues are fetched after the itinerary, even when the itinerary step failed or
                // used a passed-in reply.
                getItinerary(workIntent.getStringExtra("eventId"), workIntent.getStringExtra("response"));
                getVenues(workIntent.getStringExtra("eventId"));
                break;
            case ACTION_SESSIONFEEDBACK:
                checkSessionFeedback();
                break;
        }
    }

    public void getItinerary(String eventId, String response){
        // A reply passed in the intent skips the network call entirely.
        if(StringUtils.isValid(response))
            processResponse(response, eventId, context);
        else {
            HashMap<String, String> params = new HashMap<>();
            params.put("eventId", eventId);
            Response resp = new Response(new NetworkUtils(context, params, false, Urls.getUrl(Urls.itinerary_getItinerary), UnsentService.TYPE_ITINERARY, false, true).getResponse(), context);
            if(resp.isSuccess())
                processResponse(resp.getResponse_jsonStr(), eventId, context);
            else
                ErrorService.reportError("NetworkResponseError", null, "ItineraryService :: getItinerary() - " + resp.getStatusMsg(), context);
        }
    }

    /**
     * Static so UnsentService can hand in a replayed reply. A reply without "sessions" changes
     * nothing.
     */
    public static void processResponse(String response, String eventId, Context context){
        if(response != null && response.length() > 0){
            try {
                JSONObject responseObject = new JSONObject(response);
                if(responseObject.has("sessions")){
                    boolean isChanged = new ItineraryDAO(eventId, context).insertItineraryDetails(responseObject.getJSONArray("sessions"));
                    // The notification is shown whenever "sessions" is present, with isChanged
                    // telling it whether stored data changed; the broadcast is sent in either
                    // case.
                    new NotificationUtils(6, eventId, context).itineraryNotification(isChanged);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(itineraryChanges_intentBroadcastName));
                }
            } catch(JSONException e){
                ErrorService.reportError("JSONException", e.getStackTrace(), "ItineraryService :: processResponse()", context);
            }
        }
    }

    /**
     * The venues that sessions and travel info point at on the map.
     */
    public void getVenues(String eventId){
        // Unlike getItinerary, an invalid event id stops here before any network call.
        if(!StringUtils.isValid(eventId))
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        Response resp = new Response(new NetworkUtils(context, params, false, Urls.getUrl(Urls.venues_getEventVenues), UnsentService.TYPE_NOACTION, false, true).getResponse(), context);
        try {
            // A failed call or a reply without "venues" changes nothing and reports no error; only
            // a JSON parse failure is reported.
            if(resp.isSuccess() && StringUtils.isValid(resp.getResponse_jsonStr()) && new JSONObject(resp.getResponse_jsonStr()).has("venues")){
                new VenuesDAO(eventId, context).insertVenues(new JSONObject(resp.getResponse_jsonStr()).getJSONArray("venues"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(itineraryChanges_intentBroadcastName));
            }
        } catch(JSONException e){
            ErrorService.reportError("JSONException", e.getStackTrace(), "ItineraryService :: getVenues()", context);
        }
    }

    /**
     * Asks for feedback on the first ended session still without it, and checks again later while
     * any such session is left.
     */
    public void checkSessionFeedback(){
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        if(!StringUtils.isValid(eventId))
            return;
        ArrayList<Itinerary> sessions = new ItineraryDAO(eventId, context).getNonFeedbackedItinerarySessions(eventId);
        for(int i = 0; sessions != null && i < sessions.size(); i++){
            // Uses the list order the DAO returns; the first session whose calendar lies before
            // the current time is the one notified.
            if(sessions.get(i).getCalendarForSession(false).before(TimeUtils.getCalendar(false))){
                new NotificationUtils(5, eventId, context).feedbackItinerarySessionNotification(sessions.get(i).getSessionName());
                // At most one feedback notification per run.
                break;
            }
        }
        // The alarm is re-armed whenever the DAO returns a list, even if no session has ended yet;
        // a null result ends the chain of checks.
        if(sessions != null)
            new CustomAlarmManager(CustomAlarmManager.ALARMID_UPCOMINGITINERARYSESSIONFEEDBACK, null, context).setAlarm(0L, false);
    }
}
