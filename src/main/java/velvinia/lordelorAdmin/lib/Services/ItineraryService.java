/*
 * Manages the current event's itinerary sessions on a job thread, updating both the local
 * ItineraryDAO store and the server. Add and edit share addItinerarySession, which writes the
 * session locally and broadcasts before posting it, then stores the sessions the server replies
 * with. Deletes remove the local row, broadcast, then post without reading the reply. Fetching
 * either parses a reply given in the intent or requests the itinerary, and processResponse stores
 * any "sessions" array and broadcasts itinerary_intentBroadcastName.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.Beans.Venue;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.DAO.VenuesDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryService extends JobIntentService {

    InternetConnectionReceiverInterface internetConnectionReceiver;
    Context context;

    /**
     * Sent after the local write in addItinerarySession and again by processResponse, so one add
     * or edit can produce two broadcasts.
     */
    public static String itinerary_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.Itinerary";
    /**
     * Sent only by deleteItinerarySession, right after the local delete.
     */
    public static String itineraryDelete_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.ItineraryDelete";

    public static final int ACTION_GETITINERARY = 1;
    public static final int ACTION_DELETESESSION = 2;
    /**
     * Add and edit run the same method and differ only in the isNewSession argument.
     */
    public static final int ACTION_ADDSESSION = 3;
    public static final int ACTION_EDITSESSION = 4;

    public ItineraryService()
    {
        context = this;
    }

    public ItineraryService(InternetConnectionReceiverInterface internetConnectionReceiver, Context context)
    {
        this.internetConnectionReceiver = internetConnectionReceiver;
        this.context = context;

    }

    /**
     * For a check-in session the venue name is looked up locally by checkInVenueId, taking the
     * first venue returned, so that venue must already be stored. sessionId names the local row in
     * both cases but is sent to the server only for edits.
     */
    public void addItinerarySession(int sessionId, String sessionName, String sessionDetails, int startDate, int endDate, int startTime, int endTime, boolean isCheckin, String checkInVenueId, boolean isNewSession, boolean isFeedback)
    {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        String checkInVenueName = "";

        if (isCheckin)
        {
            VenuesDAO venuesDAO = new VenuesDAO(eventId, context);
            checkInVenueName = ((Venue) venuesDAO.getVenues(checkInVenueId).get(0)).getName();
        }


        String url = isNewSession ? new Urls(Urls.URL_ITINERARY_ADDSESSION, context).getUrl() : new Urls(Urls.URL_ITINERARY_UPDATESESSION, context).getUrl();

        ItineraryDAO itineraryDAO = new ItineraryDAO(eventId, context);
        // The local write and broadcast come before the post, so listeners see the change even if
        // the post fails.
        itineraryDAO.updateSession(sessionId, sessionName, sessionDetails, startDate, endDate, startTime, endTime, "", isCheckin, checkInVenueId, checkInVenueName, isFeedback);

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(itinerary_intentBroadcastName));

        HashMap<String, String> params = new HashMap<String, String>();

        if (!isNewSession)
            params.put("sessionId", Integer.toString(sessionId));
        params.put("eventId", eventId);
        params.put("sessionName", sessionName);
        params.put("sessionDetails", sessionDetails);
        // Ints are sent as decimal strings and booleans as "true" or "false".
        params.put("sessionDate", Integer.toString(startDate));
        params.put("sessionEndDate", Integer.toString(endDate));
        params.put("startTime", Integer.toString(startTime));
        params.put("endTime", Integer.toString(endTime));
        params.put("isCheckin", Boolean.toString(isCheckin));
        // Put even when isCheckin is false; the value may then be null, which a HashMap accepts.
        params.put("checkinVenueId", checkInVenueId);
        params.put("isSessionFeedback", Boolean.toString(isFeedback));


        NetworkUtils networkUtils = new NetworkUtils(context, params, false, url, 13, false, internetConnectionReceiver, true);
        Response response = new Response(networkUtils.getResponse(),context);

        if (response.isSuccess())
        {
            // Passing the reply to processResponse stores the server's session list and broadcasts
            // again.
            processResponse(response.getResponse_jsonStr(), eventId, context);
        }
        else
        {
            ErrorService.reportError("NetworkResponseError", null, "ItineraryService :: addItinerarySession() - " + response.getStatusMsg(), context);
        }
    }

    /**
     * A missing "sessionId" extra arrives here as -1. The local row is deleted and broadcast
     * first; the server is told with "isDelete" set to "true" and its reply is ignored.
     */
    public void deleteItinerarySession(int sessionId)
    {
        HashMap<String, String> params = new HashMap<>();
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        ItineraryDAO itineraryDAO = new ItineraryDAO(eventId, context);

        itineraryDAO.deleteSession(sessionId, eventId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(itineraryDelete_intentBroadcastName));

        params.put("sessionId", Integer.toString(sessionId));
        params.put("eventId", eventId);
        params.put("isDelete", "true");

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_ITINERARY_DELETESESSION, context).getUrl(), 12, false, internetConnectionReceiver, true);
        networkUtils.getResponse();
    }


    /**
     * The event id comes from the caller here rather than from preferences, so any event's
     * itinerary can be loaded.
     */
    public void getEventItinerary(String eventId, String response)
    {
        HashMap<String, String> params = new HashMap<>();

        if (StringUtils.isValid(response))
        {
            processResponse(response, eventId, context);
        }
        else
        {
            params.put("eventId", eventId);

            NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_ITINERARY_GET, context).getUrl(), 14, false, internetConnectionReceiver, true);
            Response networkResponse = new Response(networkUtils.getResponse(), context);

            if (networkResponse.isSuccess()) {
                processResponse(networkResponse.getResponse_jsonStr(), eventId, context);
            } else {
                ErrorService.reportError("NetworkResponseError", null, "ItineraryService :: getEventItinerary() - " + networkResponse.getStatusMsg(), context);
            }
        }

    }

    /**
     * Checks for null and length directly rather than through StringUtils.isValid. A reply without
     * "sessions" changes nothing and sends no broadcast.
     */
    public static void processResponse(String response, String eventId, Context context) {
        if (response != null && response.length() > 0) {
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(response);

                if (responseObject.has("sessions"))
                {
                    ItineraryDAO itineraryDAO = new ItineraryDAO(eventId, context);
                    itineraryDAO.insertItineraryDetails(responseObject.getJSONArray("sessions"));

                    //Notify listeners that the itinerary has changed.

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(itinerary_intentBroadcastName));

                }

            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "ItineraryService :: processResponse()", context);
            }
        }
    }


    @Override
    protected void onHandleWork(Intent intent)
    {
        int actionId = intent.getIntExtra("actionId",0);
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");

        switch (actionId)
        {
            case ACTION_GETITINERARY: getEventItinerary(intent.getStringExtra("eventId"), intent.getStringExtra("response"));
                                      break;
            case ACTION_DELETESESSION: deleteItinerarySession(intent.getIntExtra("sessionId", -1));
                                       break;
            // Missing extras fall back to -1 for sessionId, 0 for dates and times, and false for
            // the booleans.
            case ACTION_ADDSESSION: addItinerarySession(intent.getIntExtra("sessionId", -1), intent.getStringExtra("sessionName"), intent.getStringExtra("sessionDetails"), intent.getIntExtra("sessionDate", 0), intent.getIntExtra("sessionEndDate", 0), intent.getIntExtra("startTime", 0), intent.getIntExtra("endTime", 0), intent.getBooleanExtra("isCheckin", false), intent.getStringExtra("checkinVenueId"), true, intent.getBooleanExtra("isFeedback", false));
                                    break;
            case ACTION_EDITSESSION: addItinerarySession(intent.getIntExtra("sessionId", -1), intent.getStringExtra("sessionName"), intent.getStringExtra("sessionDetails"), intent.getIntExtra("sessionDate", 0), intent.getIntExtra("sessionEndDate", 0), intent.getIntExtra("startTime", 0), intent.getIntExtra("endTime", 0), intent.getBooleanExtra("isCheckin", false), intent.getStringExtra("checkinVenueId"), false, intent.getBooleanExtra("isFeedback", false));
                                     break;
        }
    }

}
