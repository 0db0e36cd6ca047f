/*
 * Fetches feedback data for the current event on a job thread and hands the results to screens
 * through local broadcasts. onHandleWork picks the request from "actionId", and every request goes
 * through post(), which adds the current event id from shared preferences and reports failed
 * replies to ErrorService. The overview reply is unpacked into typed extras, detail replies are
 * passed on as raw JSON, and the notification request broadcasts only whether it succeeded.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event feedback for the admin screens. ACTION_GETEVENTFEEDBACK and ACTION_GETSESSIONFEEDBACK
 * match FeedbackResponseActivity's own actionIds; FeedbackActivity's refresh sends none (0).
 */
public class FeedbackService extends JobIntentService {

    public static final int ACTION_GETOVERVIEW = 0;
    public static final int ACTION_GETEVENTFEEDBACK = 1;
    public static final int ACTION_GETSESSIONFEEDBACK = 2;
    public static final int ACTION_SENDNOTIFICATION = 3;
    public static final String feedbackOverview_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.feedbackOverview";
    public static final String sendNotification_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.feedbackNotification";
    public static final String eventFeedbackDetails_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.eventFeedbackDetails";
    public static final String itinerarySessionFeedback_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.itinerarySessionFeedback";

    InternetConnectionReceiverInterface internetConnectionReceiver;
    /**
     * The field initialiser runs during construction, so context is always this service.
     */
    Context context = this;

    public FeedbackService() {
    }

    /**
     * Adds "eventId" to the caller's own map, so a map reused across calls keeps that key. Returns
     * the Response whatever the outcome and reports a failure itself, leaving callers only to
     * check isSuccess.
     */
    Response post(int urlId, int unsentType, HashMap<String, String> params) {
        params.put("eventId", HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context));
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(urlId, context).getUrl(), unsentType, false, internetConnectionReceiver, true).getResponse(), context);
        if (!resp.isSuccess())
            ErrorService.reportError("NetworkResponseError", null, "FeedbackService :: post(" + urlId + ") - " + resp.getStatusMsg(), context);
        return resp;
    }

    /**
     * The overview reply {avgRating, actualCount, totalCount} goes out as extras of the same names.
     */
    public void getOverview() {
        // Sends nothing but the event id.
        Response resp = post(Urls.URL_FEEDBACK_GETOVERVIEW, UnsentService.TYPE_FEEDBACK_GET, new HashMap<String, String>());
        if (resp.isSuccess()) {
            try {
                JSONObject overview = new JSONObject(resp.getResponse_jsonStr());
                // getDouble and getInt throw when a field is missing or not numeric, so a reply
                // lacking any of the three fields produces no broadcast at all.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(feedbackOverview_intentBroadcastName)
                        .putExtra("avgRating", overview.getDouble("avgRating"))
                        .putExtra("actualCount", overview.getInt("actualCount"))
                        .putExtra("totalCount", overview.getInt("totalCount")));
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "FeedbackService :: getOverview()", context);
            }
        }
    }

    /**
     * Hands the raw reply ("eventFeedback" or "itinerarySessionFeedback" ratings) to the screen as
     * extra "response".
     */
    public void getFeedback(int urlId, HashMap<String, String> params, Intent broadcast) {
        Response resp = post(urlId, UnsentService.TYPE_FEEDBACK_GET, params);
        if (resp.isSuccess())
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast.putExtra("response", resp.getResponse_jsonStr()));
    }

    @Override
    public void onHandleWork(Intent intent) {
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        HashMap<String, String> params = new HashMap<>();

        // Unknown action ids match no case and do nothing.
        switch (intent.getIntExtra("actionId", ACTION_GETOVERVIEW)) {
            case ACTION_GETOVERVIEW:
                getOverview();
                break;
            case ACTION_GETEVENTFEEDBACK:
                getFeedback(Urls.URL_FEEDBACK_GETDETAILS, params, new Intent(eventFeedbackDetails_intentBroadcastName));
                break;
            case ACTION_GETSESSIONFEEDBACK:
                // A missing "sessionId" extra is sent as "-1".
                params.put("sessionId", Integer.toString(intent.getIntExtra("sessionId", -1)));
                getFeedback(Urls.URL_ITINERARY_FEEDBACKRESPONSES, params, new Intent(itinerarySessionFeedback_intentBroadcastName).putExtra("sessionName", intent.getStringExtra("sessionName")));
                break;
            case ACTION_SENDNOTIFICATION:
                // Broadcast for both outcomes, unlike the fetches, which broadcast only on
                // success.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(sendNotification_intentBroadcastName)
                        .putExtra("isSuccess", post(Urls.URL_FEEDBACK_SENDNOTIFICATION, UnsentService.TYPE_FEEDBACK_SEND, params).isSuccess()));
                break;
        }
    }
}
