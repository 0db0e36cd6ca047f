/*
 * Keeps the current event's invite message in step between the server, the local InviteDAO store
 * and the admin screens. Getting the message either parses a reply passed in the intent or fetches
 * one, stores the custom and default texts, and broadcasts inviteMsg_intentBroadcastName. Saving
 * writes locally first, keeping the stored default, broadcasts inviteMsgSaved_intentBroadcastName,
 * then posts the new text to the server. replacePlaceHolders fills a message's @-tokens from the
 * stored event, user preferences and the first itinerary session.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.InviteMessage;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.DAO.InviteDAO;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteService extends JobIntentService {

    InternetConnectionReceiverInterface internetConnectionReceiver;
    /**
     * The service itself when built with no arguments, otherwise the caller's context.
     */
    Context context;

    public static String inviteMsg_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.InviteMsg";
    public static String inviteMsgSaved_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.InviteMsgSaved";

    public static final int ACTION_GETINVITEMSG = 1;
    public static final int ACTION_SAVEINVITEMSG = 2;

    public static final String PLACEHOLDER_EVENTNAME = "@eventName";
    public static final String PLACEHOLDER_URL = "@eventURL";
    public static final String PLACEHOLDER_PASSWORD = "@userPwd";
    public static final String PLACEHOLDER_NAME = "@userName";
    public static final String PLACEHOLDER_USERID = "@userID";
    public static final String PLACEHOLDER_ITINERARY = "@itinerary";

    public InviteService()
    {
        this.context = this;
    }

    public InviteService(InternetConnectionReceiverInterface internetConnectionReceiver, Context context)
    {
        this.internetConnectionReceiver = internetConnectionReceiver;
        this.context = context;

    }

    /**
     * Returns the message unchanged when StringUtils.isValid rejects it. Event fields are filled
     * only when EventsDAO returns a list, taking its first element; user name and id come from
     * preferences whether or not an event was found.
     */
    public String replacePlaceHolders(String inviteMsg)
    {

        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        Event event = null;

        if (new EventsDAO(eventId, context).getEvents() != null)
            event = (Event) new EventsDAO(eventId, context).getEvents().get(0);

        ArrayList<ArrayList<Itinerary>> eventItinerary = new ItineraryDAO(eventId, context).getSessionsInItinerary();

        if (StringUtils.isValid(inviteMsg))
        {
            if (event != null)
            {
                // The values are quoted before being passed to replaceAll, so a "$" or "\" in
                // them is inserted literally.
                inviteMsg = inviteMsg.replaceAll("(?i)" + PLACEHOLDER_EVENTNAME, Matcher.quoteReplacement(event.getName()));
                inviteMsg = inviteMsg.replaceAll("(?i)" + PLACEHOLDER_URL, Matcher.quoteReplacement(event.getEventURL()));
                inviteMsg = inviteMsg.replaceAll("(?i)" + PLACEHOLDER_PASSWORD, Matcher.quoteReplacement(event.getPassword()));
            }
            // "@userID" is filled with the stored email id.
            inviteMsg = inviteMsg.replaceAll("(?i)" + PLACEHOLDER_NAME, Matcher.quoteReplacement(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_UserName", context)));
            inviteMsg = inviteMsg.replaceAll("(?i)" + PLACEHOLDER_USERID, Matcher.quoteReplacement(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_UserEmailId", context)));

            if (eventItinerary != null)
            {
                // Only the first session of the first inner list fills "@itinerary".
                if (eventItinerary.get(0) != null)
                {
                    inviteMsg = inviteMsg.replaceAll("(?i)" + PLACEHOLDER_ITINERARY, eventItinerary.get(0).get(0).getSessionStr(context));
                }
            }

        }
        return inviteMsg;
    }

    /**
     * A valid "response" string is processed as is with no network call; otherwise the message is
     * fetched and the reply processed the same way. A failed fetch is reported, and no broadcast
     * is sent for it.
     */
    public void getInviteMessage(String response)
    {
        HashMap<String, String> params = new HashMap<>();
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        if (!StringUtils.isValid(response)) {
            params.put("eventId", eventId);

            NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_INVITE_GET, context).getUrl(), 35, false, internetConnectionReceiver, true);

            Response response_inviteMsg = new Response(networkUtils.getResponse(), context);

            if (response_inviteMsg.isSuccess()) {

                getInviteMessage_processResponse(response_inviteMsg.getResponse_jsonStr(), context);
            } else {
                ErrorService.reportError("NetworkResponseError", null, "InviteService :: getInviteMessage() - " + response_inviteMsg.getStatusMsg(), context);
            }
        }
        else
        {
            getInviteMessage_processResponse(response, context);
        }
    }

    /**
     * Static, so it can store a reply obtained elsewhere. A missing key leaves null for that
     * value. The broadcast at the end is sent on every call, even for an invalid or malformed
     * reply.
     */
    public static void getInviteMessage_processResponse(String response, Context context)
    {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        if (StringUtils.isValid(response)) {
            JSONObject responseObject = null;

            try {
                responseObject = new JSONObject(response);
                String inviteMsg = null;
                String inviteMsgDefault = null;

                if (responseObject.has("inviteMsg"))
                    inviteMsg = responseObject.getString("inviteMsg");
                if (responseObject.has("inviteMsgDefault"))
                    inviteMsgDefault = responseObject.getString("inviteMsgDefault");

                InviteDAO inviteDAO = new InviteDAO(eventId, context);
                inviteDAO.insertMessage(inviteMsg, inviteMsgDefault);
            } catch (JSONException e) {
                //A malformed response is ignored
            }

        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(inviteMsg_intentBroadcastName));
    }


    /**
     * Reads the stored message only to keep its default text, so a message must already be stored,
     * for example by getInviteMessage, because getInviteMsgDefault is called on the result.
     */
    public void saveInviteMessage(String inviteMsg)
    {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        InviteDAO inviteDAO = new InviteDAO(eventId, context);
        InviteMessage inviteMessage = inviteDAO.getMessage();

        HashMap<String, String> params = new HashMap<>();

        //Store the updated invite message in local DB
        inviteDAO = new InviteDAO(eventId, context);
        inviteDAO.insertMessage(inviteMsg, inviteMessage.getInviteMsgDefault());
        // Sent before the server post, so the screen hears of the local save whatever the post's
        // outcome; the post's reply is not read.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(inviteMsgSaved_intentBroadcastName));

        //Update invite message on the server
        params.put("eventId", eventId);
        params.put("inviteMessage", inviteMsg);

        NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_INVITE_SAVE, context).getUrl(), 37, false, internetConnectionReceiver, true);

        networkUtils.getResponse();


    }

    @Override
    public void onHandleWork(Intent intent) {

        // The default 0 matches no case, so an intent without "actionId" does nothing.
        int actionId = intent.getIntExtra("actionId", 0);
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");

        switch (actionId)
        {
            case ACTION_GETINVITEMSG: getInviteMessage(intent.getStringExtra("response"));
                                      break;
            case ACTION_SAVEINVITEMSG: saveInviteMessage(intent.getStringExtra("inviteMsg"));
                                       break;
        }


    }
}
