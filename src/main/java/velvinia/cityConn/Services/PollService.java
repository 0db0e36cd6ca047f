/*
 * Background worker for event polls: onHandleWork reads an actionId extra and either stores the
 * event's polls, passed in or fetched, or records the user's answer to one poll. Both paths end in
 * processResponse_getEventPolls, which writes PollDAO, sends the pollsFromServer local broadcast
 * and may raise a notification for an unanswered poll. Answers are saved locally and broadcast
 * before the network request, so they show even if the request fails.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.PollDAO;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollService extends JobIntentService {
    /**
     * Values of the actionId extra; a missing extra reads as 0 and does nothing.
     */
    public static final int ACTION_GETPOLLS = 1,
            ACTION_SENDPOLLRESPONSE = 2;
    /**
     * Local broadcast action sent after local poll data changes, carrying no extras.
     */
    public static final String pollsFromServer_intentBroadcastName = "velvinia.cityConn.broadcastIntent.pollsFromServer";
    /**
     * The service passes itself as the Context to every helper.
     */
    Context context = this;


    @Override
    protected void onHandleWork(Intent intent) {
        int actionId = intent.getIntExtra("actionId",0);
        switch(actionId){
            case ACTION_GETPOLLS:
                String response = intent.getStringExtra("response");
                String eventId = intent.getStringExtra("eventId");
                boolean isNotify = intent.getBooleanExtra("isNotify", false);
                getEventPolls(response, eventId, isNotify);
                break;

            case ACTION_SENDPOLLRESPONSE:
                String pollId = intent.getStringExtra("pollId");
                int pollResponse = intent.getIntExtra("pollResponse",0);
                sendPollResponse(pollId, pollResponse);
                break;
        }

    }

    /**
     * Saves the answer in the current event's PollDAO and broadcasts at once, then sends it with a
     * GET request. On success the server reply is stored with isNotify false, so answering never
     * raises the poll notification; on failure the error is reported and the local answer is kept.
     */
    public void sendPollResponse(String pollId, int pollResponse){
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        PollDAO pollDAO = new PollDAO(eventId, context);
        pollDAO.updatePollResponse(pollId, pollResponse);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent broadcastIntent = new Intent(pollsFromServer_intentBroadcastName);
        localBroadcastManager.sendBroadcast(broadcastIntent);

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("eventId", eventId);
        paramsMap.put("pollId", pollId);
        paramsMap.put("pollResponse", Integer.toString(pollResponse));

        boolean isPOST = false;
        boolean isValidSession = true;
        NetworkUtils networkUtils = new NetworkUtils(context, paramsMap, isPOST,
                Urls.getUrl(Urls.polls_sendPollResponse), 9,
                false, isValidSession);
        String response = networkUtils.getResponse();

        Response networkResponse = new Response(response, context);
        if (networkResponse.isSuccess()) {
            response = networkResponse.getResponse_jsonStr();
            boolean isNotify = false;
            PollService.processResponse_getEventPolls(response, eventId, isNotify, context);
        } else {
            String errorMsg = "PollService :: sendResponse() - " + networkResponse.getStatusMsg();
            ErrorService.reportError("NetworkResponseError", null, errorMsg, context);
        }
    }

    /**
     * A null or empty response triggers a fetch for eventId; isNotify is both sent to the server
     * as "true" or "false" and used locally to decide on the notification. A failed fetch is
     * reported and nothing is stored.
     */
    public void getEventPolls(String response, String eventId, boolean isNotify) {
        HashMap<String, String> paramsMap;
        NetworkUtils networkUtils;
        Response networkResponse;

        if (response == null || response.length() == 0) {
            paramsMap = new HashMap<String, String>();
            paramsMap.put("eventId", eventId);
            paramsMap.put("isNotify", Boolean.toString(isNotify));

            boolean isPOST = false;
            boolean isValidSession = true;
            networkUtils = new NetworkUtils(context, paramsMap, isPOST,
                    Urls.getUrl(Urls.polls_getPollsAndResponses), 8,
                    false, isValidSession);
            response = networkUtils.getResponse();

            networkResponse = new Response(response, context);
            if (networkResponse.isSuccess()) {
                response = networkResponse.getResponse_jsonStr();
                PollService.processResponse_getEventPolls(response, eventId, isNotify, context);
            } else {
                String errorMsg = "PollService :: getEventPolls() - " + networkResponse.getStatusMsg();
                ErrorService.reportError("NetworkResponseError", null, errorMsg, context);
            }
        } else {
            PollService.processResponse_getEventPolls(response, eventId, isNotify, context);
        }
    }

    public static void processResponse_getEventPolls(String response, String eventId, boolean isNotify, Context context) {
        // store polls in DB and create a notification if a poll is unanswered and isNotify
        if (response != null && response.length() > 0) {
            JSONObject responseJSON;
            try {
                responseJSON = new JSONObject(response);

                // A reply without an eventPolls key is ignored with no broadcast and no error
                // report.
                if (responseJSON.has("eventPolls")) {
                    PollDAO pollDAO = new PollDAO(eventId, context);
                    JSONArray eventPollsArray = responseJSON.getJSONArray("eventPolls");
                    pollDAO.insertEventPolls(eventPollsArray);

                    // The broadcast follows the insert so receivers that reload from PollDAO see
                    // the new polls.
                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent broadcastIntent = new Intent(pollsFromServer_intentBroadcastName);
                    localBroadcastManager.sendBroadcast(broadcastIntent);

                    // The notification needs both an unanswered poll in the DAO and isNotify; the
                    // DAO check runs first, even when isNotify is false.
                    if (pollDAO.isPollUnanswered(null) && isNotify) {
                        NotificationUtils notificationUtils = new NotificationUtils(10, eventId, context);
                        notificationUtils.pollNotification();
                    }
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "PollService :: processResponse()", context);
            }
        }
    }

}
