/*
 * Keeps the current event's venues in step between the local database and the server. onHandleWork
 * reads the connection receiver and an actionId, then fetches, adds, moves or deletes, and each
 * method reads the event id from shared preferences. Add, move and delete write locally and
 * broadcast first, then send the request and ignore its reply. The static processResponse stores a
 * reply's "venues" array and broadcasts. getVenues calls it here, and UnsentService calls it for
 * replayed venue fetches.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.VenuesDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VenueService extends JobIntentService {

    /**
     * onHandleWork defaults "actionId" to -1, so an intent without it, or with any value outside 1
     * to 4, does nothing.
     */
    public static final int ACTION_GET = 1;
    public static final int ACTION_ADD = 2;
    public static final int ACTION_MOVE = 3;
    public static final int ACTION_DELETE = 4;

    Context context;
    /**
     * onHandleWork sets this from each intent, and every request passes it to NetworkUtils.
     */
    InternetConnectionReceiverInterface internetConnectionReceiver;

    /**
     * This is the action name of the local broadcast sent after every local venue change;
     * receivers must register for this exact string.
     */
    static public String venues_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.venues";

    public VenueService() {
        context = this;
    }

    //1- get all venues
    public void getVenues() {
        HashMap<String, String> params = new HashMap<>();
        String eventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        params.put("eventId", eventId);

        String url = new Urls(Urls.URL_VENUES_GET, context).getUrl();

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, url,
                UnsentService.TYPE_VENUES, false, internetConnectionReceiver, true);
        Response response = new Response(networkUtils.getResponse(), context);

        // On success the same eventId that was sent is used to scope the stored venues; on failure
        // nothing local changes.
        if (response.isSuccess())
            processResponse(response.getResponse_jsonStr(), eventId, context);
        else
            ErrorService.reportError("NetworkResponseError", null,
                    "VenueService :: getVenues() - " + response.getStatusMsg(), context);
    }

    /**
     * Static, so UnsentService can route a replayed fetch here without a service instance. A null
     * or empty string, or a reply without "venues", stores nothing and sends no broadcast.
     */
    static public void processResponse(String response_jsonStr, String eventId, Context context) {
        try {
            if (response_jsonStr != null && response_jsonStr.length() > 0) {
                JSONObject jsonObject = new JSONObject(response_jsonStr);

                /*VENUES*/
                if (jsonObject.has("venues")) {
                    VenuesDAO venuesDAO = new VenuesDAO(eventId, context);
                    venuesDAO.insertVenues(jsonObject.getJSONArray("venues"));

                    //broadcast change to other activities
                    Intent resultIntent = new Intent(venues_intentBroadcastName);
                    // The broadcast follows the insert, so receivers that reload see the new
                    // venues.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);
                }
            }
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(),
                    "VenueService :: processResponse()", context);
        }
    }

    //2- add a venue
    public void addVenue(String venueName, String venueComments, String latVal, String lngVal) {
        HashMap<String, String> params = new HashMap<>();
        String eventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        //write to local db
        VenuesDAO venuesDAO = new VenuesDAO(eventId, context);
        // parseDouble throws on null or non-numeric text; "12.5" becomes 12.5. Nothing here
        // catches that, so neither the local write nor the request happens in that case.
        venuesDAO.insertVenue(venueName, venueComments,
                Double.parseDouble(latVal), Double.parseDouble(lngVal));

        //broadcast change to other activities
        Intent resultIntent = new Intent(venues_intentBroadcastName);
        // The broadcast comes before the network call, so screens show the venue without waiting
        // for the server.
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);

        /*Network Utils*/
        //prepare params for sending
        params.put("eventId", eventId);
        params.put("venueName", venueName);
        params.put("venueComments", venueComments);
        // The coordinates are sent as the caller's original strings, not re-formatted from the
        // parsed doubles.
        params.put("latVal", latVal);
        params.put("lngVal", lngVal);

        String url = new Urls(Urls.URL_VENUES_ADD, context).getUrl();

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, url,
                UnsentService.TYPE_VENUE_ADD, false, internetConnectionReceiver, true);
        // The reply is discarded. UnsentService's switch has no case for TYPE_VENUE_ADD either, so
        // a replayed add is just deleted once it succeeds.
        networkUtils.getResponse();
    }

    //3- move a venue
    public void moveVenue(String venueId, double newLatVal, double newLngVal) {
        HashMap<String, String> params = new HashMap<>();
        String eventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        //write to local db
        VenuesDAO venuesDAO = new VenuesDAO(eventId, context);
        // The local move comes first, so the change stays local even if the request fails.
        venuesDAO.moveVenue(venueId, newLatVal, newLngVal);

        //broadcast change to other activities
        Intent resultIntent = new Intent(venues_intentBroadcastName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);

        /*Network Utils*/
        //prepare params for sending
        params.put("eventId", eventId);
        params.put("venueId", venueId);
        // Double.toString writes 12.5 as "12.5" and 0.0 as "0.0".
        params.put("newLatVal", Double.toString(newLatVal));
        params.put("newLngVal", Double.toString(newLngVal));

        String url = new Urls(Urls.URL_VENUES_MOVE, context).getUrl();

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, url,
                UnsentService.TYPE_VENUE_MOVE, false, internetConnectionReceiver, true);
        // As with add, the reply is ignored, and the local move is kept even if the request fails.
        networkUtils.getResponse();
    }

    //4- delete a venue
    public void deleteVenue(String venueId) {
        HashMap<String, String> params = new HashMap<>();
        String eventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        //write to local db
        VenuesDAO venuesDAO = new VenuesDAO(eventId, context);
        // The local row goes first, then the broadcast, then the request, which matches add and
        // move.
        venuesDAO.deleteVenue(venueId);

        //broadcast change to other activities
        Intent resultIntent = new Intent(venues_intentBroadcastName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(resultIntent);

        /*Network Utils*/
        //prepare params for sending
        params.put("eventId", eventId);
        params.put("venueId", venueId);

        String url = new Urls(Urls.URL_VENUES_DELETE, context).getUrl();

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, url,
                UnsentService.TYPE_VENUE_DELETE, false, internetConnectionReceiver, true);
        // As with add and move, the reply is ignored.
        networkUtils.getResponse();
    }

    @Override
    protected void onHandleWork(Intent intent) {
        internetConnectionReceiver = (InternetConnectionReceiverInterface) intent.getParcelableExtra("internetConnectionReceiver");

        int actionId = intent.getIntExtra("actionId", -1);

        switch (actionId) {
            case ACTION_GET:
                getVenues();
                break;

            case ACTION_ADD:
                // Senders must use the key "venueComment"; it is sent to the server as
                // "venueComments".
                addVenue(intent.getStringExtra("venueName"),
                        intent.getStringExtra("venueComment"),
                        intent.getStringExtra("latVal"),
                        intent.getStringExtra("lngVal"));
                break;

            case ACTION_MOVE:
                // A missing coordinate extra falls back to 0.0, which is then written locally and
                // sent as the new position.
                moveVenue(intent.getStringExtra("venueId"),
                        intent.getDoubleExtra("newLatVal", 0.0),
                        intent.getDoubleExtra("newLngVal", 0.0));
                break;

            case ACTION_DELETE:
                deleteVenue(intent.getStringExtra("venueId"));
                break;
        }
    }
}
