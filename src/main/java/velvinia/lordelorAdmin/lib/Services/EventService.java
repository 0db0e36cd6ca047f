/*
 * Runs event work on a background job thread, picking one of three actions from the intent's
 * "actionId" extra. Fetching all events parses the server reply and stores the events through
 * EventsDAO. It then saves the admin status to shared preferences, broadcasts
 * allEvents_intentBroadcastName and queues EventImageService to load images for the stored event
 * ids. Saving details writes all five values to the local DB first, then posts three of them to
 * the server one at a time, storing the short URL the server returns for the name. The instance
 * methods read the current event id from shared preferences and pass the
 * internetConnectionReceiver from the intent or the second constructor to every network call.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EventService extends JobIntentService {

    //Strings for intents and extras
    public static String refreshEvents_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.RefreshEvents";
    /**
     * Sent by processResponse after the events in a reply have been stored in the local DB.
     */
    public static String allEvents_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.AllEvents";

    /**
     * Values of the "actionId" extra that onHandleWork switches on; any other value, including the
     * default 0 when the extra is absent, does nothing.
     */
    public static final int ACTION_GETEVENTSFROMSERVER = 1;
    public static final int ACTION_SAVEEVENTDETAILS = 2;
    public static final int ACTION_NOTIFYADMINTOJOINMAINEVENT = 3;


    /**
     * Context used for preferences, DAOs and network calls: the service itself when built with no
     * arguments, or the caller's context from the two-argument constructor.
     */
    Context context;

    /**
     * Constructor used when the service runs as a job; internetConnectionReceiver stays null until
     * onHandleWork reads it from the intent.
     */
    public EventService()
    {
        context = this;
    }

    /**
     * Lets callers run the methods directly, outside the job queue, with their own context and
     * connection receiver.
     */
    public EventService(InternetConnectionReceiverInterface internetConnectionReceiver, Context context)
    {
        this.internetConnectionReceiver = internetConnectionReceiver;
        this.context = context;

    }

    InternetConnectionReceiverInterface internetConnectionReceiver;

    /**
     * Expects five values in the order name, details, password, tags, URL, which is the order
     * onHandleWork builds. All five are stored locally before any post, so the local copy changes
     * even if every post fails.
     */
    public void updateEventDetails(String[] eventInfoDetails)
    {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        HashMap<String, String> params;
        params = new HashMap<>();

        // Only the first three values are sent: pass i pairs paramNames[i] with
        // eventInfoDetails[i], so these names must stay in the same order as the array's first
        // three entries. Tags and URL stay local.
        String[] paramNames = {"EventName", "EventDetails", "eventGenericPassword"};

        EventsDAO eventsDAO = new EventsDAO(eventId, context);
        eventsDAO.updateEventDetails(eventInfoDetails[0], eventInfoDetails[1], eventInfoDetails[2], eventInfoDetails[3], eventInfoDetails[4]);

        // One request per field. The map is reused, so each pass overwrites the same three keys;
        // the second pass, for example, sends paramName "EventDetails" with eventInfoDetails[1].
        for(int i=0; i < paramNames.length; i++)
        {
            params.put("eventId", eventId);
            params.put("paramName", paramNames[i]);
            params.put("paramValue", eventInfoDetails[i]);

            NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_EVENTS_UPDATEDETAILS, context).getUrl(), 8, false, internetConnectionReceiver, true);
            // The reply is read right after each call, so the three posts go out one after another
            // on the job thread.
            Response response_updateParam = new Response(networkUtils.getResponse(), context);

            //If EventName is updated, store the short URL returned by the server
            if (paramNames[i].compareTo("EventName") ==0)
            {
                if (response_updateParam.isSuccess())
                {
                    if (StringUtils.isValid(response_updateParam.getResponse_jsonStr()))
                    {
                        try {
                            JSONObject responseObject = new JSONObject(response_updateParam.getResponse_jsonStr());
                            String eventUrl = responseObject.getString("shortURL");

                            // Rewrites the local row with the same first four values and the
                            // server's shortURL in place of the URL given in the intent.
                            eventsDAO = new EventsDAO(eventId, context);
                            eventsDAO.updateEventDetails(eventInfoDetails[0], eventInfoDetails[1], eventInfoDetails[2], eventInfoDetails[3], eventUrl);


                        } catch (JSONException e) {
                            // Reached when the reply is not JSON or has no "shortURL"; the local
                            // row then keeps the URL from the intent.
                            ErrorService.reportError("JSONException", e.getStackTrace(), "EventService :: updateEventDetails()", context);
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts an empty parameter map and hands a successful reply to processResponse with null as
     * the event id.
     */
    public void getAllEventsFromServer()
    {
        HashMap<String, String> params = new HashMap<>();

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_EVENTS_GETALL, context).getUrl(), 7, false, internetConnectionReceiver, true);

        Response response = new Response(networkUtils.getResponse(),context);

        if (response.isSuccess())
        {
            processResponse(response.getResponse_jsonStr(), null, context);
        }
        else
        {
            ErrorService.reportError("NetworkResponseError", null, "EventService :: getAllEventsFromServer() - " + response.getStatusMsg(), context);
        }
    }

    /**
     * Static and given its own context, so it needs no service instance. Does nothing for a reply
     * that StringUtils.isValid rejects or that has no "events" key.
     */
    public static void processResponse(String response, String eventId, Context context)
    {
        if (StringUtils.isValid(response))
        {
            JSONObject responseObject = null;
            try {
                responseObject = new JSONObject(response);

                ArrayList<String> eventIds = null;

                if (responseObject.has("events"))
                {
                    EventsDAO eventsDAO = new EventsDAO(eventId, context);
                    eventIds = eventsDAO.insertEvents(responseObject.getJSONArray("events"));
                    // getInt throws JSONException if "adminStatus" is missing or not numeric,
                    // which skips the broadcast and the image job even though the events are
                    // already inserted.
                    HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AdminStatus", Integer.toString(responseObject.getInt("adminStatus")), context);

                    // Sent before the image job is queued, so listeners learn of the stored events
                    // without waiting for images.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(allEvents_intentBroadcastName));

                    //Fetch the images of the inserted events
                    Intent intent = new Intent(context, EventImageService.class);
                    intent.putExtra("actionId", EventImageService.ACTION_EVENTIMAGES);
                    // eventIds is the list returned by insertEvents; an ArrayList goes through the
                    // Serializable overload of putExtra.
                    intent.putExtra("eventIds", eventIds);
                    // JobIntentService expects one job id per service class, so
                    // Constants.SERVICE_EVENTIMAGE should be the id used whenever
                    // EventImageService work is enqueued.
                    EventImageService.enqueueWork(context, EventImageService.class, Constants.SERVICE_EVENTIMAGE, intent);
                }

            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "EventService :: processResponse()", context);
            }
        }
    }

    //Notifies server to mark that huddle admin has been joined to the main event.
    public void notifyAdminToJoinMainEvent()
    {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        HashMap<String, String> params;
        params = new HashMap<>();

        params.put("eventId", eventId);

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_EVENTS_NOTIFYADMINTOJOINEVENT, context).getUrl(), 0, false, internetConnectionReceiver, true);
        // The reply is not checked; the preference below is written once the call returns,
        // whatever the outcome.
        networkUtils.getResponse();

        //Remember the event the admin has joined as main user
        HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_MainUser_CurrentEvent", eventId, context);

    }

    @Override
    protected void onHandleWork(Intent intent)
    {
        // Read afresh for each job; if the extra is absent the field becomes null and null is
        // passed on to NetworkUtils.
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        int actionId = intent.getIntExtra("actionId",0);

        switch (actionId)
        {
            case ACTION_GETEVENTSFROMSERVER:
                getAllEventsFromServer();
                break;
            case ACTION_SAVEEVENTDETAILS:
                // Builds the array in the index order updateEventDetails expects; any missing
                // extra becomes null.
                String[] eventDetails = {intent.getStringExtra("eventName"), intent.getStringExtra("eventDetails"), intent.getStringExtra("eventPassword"), intent.getStringExtra("eventTags"), intent.getStringExtra("eventURL")};
                updateEventDetails(eventDetails);
                break;
            case ACTION_NOTIFYADMINTOJOINMAINEVENT:
                notifyAdminToJoinMainEvent();
                break;

        }
    }


}
