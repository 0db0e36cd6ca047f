/*
 * Handles RSVP work off the main thread. onHandleWork reads the "actionId" extra and routes to one
 * of three paths: following a leader, recording an attendee count for an itinerary session, or
 * loading the leader list. Each path writes to RSVPDAO, either before or after the server replies,
 * and then sends a local broadcast under rsvp_intentBroadcastName so listeners can refresh. Server
 * replies are wrapped in Response; on success the static processResponse_* methods parse and store
 * the JSON, and on failure the status message goes to ErrorService. Following a leader and loading
 * the leader list both end with getRSVP, but only once a followed leader id is stored.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.RSVPDAO;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RSVPService
        extends JobIntentService {

    /**
     * Values of the "actionId" extra. An intent without that extra yields 0, which matches no
     * case, so nothing runs.
     */
    public static final int ACTION_GETRSVP = 1;
    public static final int ACTION_INSERTRSVP = 2;
    public static final int ACTION_INSERTFOLLOWER = 3;

    /**
     * Action string of the local broadcast sent after RSVP, follower or leader-list data is
     * stored.
     */
    public static String rsvp_intentBroadcastName = "velvinia.cityConn.broadcastIntent.RSVP";

    /**
     * Holds this service as the Context passed to DAOs, preferences and network helpers. It is
     * only read inside handler methods, which run after the service is attached.
     */
    Context context = this;

    @Override
    public void onHandleWork(Intent intent) {
        switch (intent.getIntExtra("actionId", 0)) {
            case ACTION_INSERTFOLLOWER:
                insertFollower(intent.getStringExtra("leaderId"));
                break;
            case ACTION_INSERTRSVP:
                // A missing numAttendees extra becomes -1 and is passed on unchanged.
                insertRSVP(intent.getStringExtra("itinerarySessionId"), intent.getIntExtra("numAttendees", -1));
                break;
            case ACTION_GETRSVP:
                // The caller may supply a ready JSON reply in "response". getLeaderList_request
                // only contacts the server when that reply is null or empty.
                getLeaderList_request(intent.getStringExtra("response"), intent.getStringExtra("eventId"));
                break;
        }
    }

    /**
     * Stores the RSVP and broadcasts before contacting the server, so the local change shows even
     * if the request fails. The server's reply is discarded.
     */
    public void insertRSVP(String itinerarySessionId, int numAttendees) {
        String tripId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        HashMap dataToSend = new HashMap();
        RSVPDAO DAO = new RSVPDAO(tripId, context);

        DAO.insertRSVPResponse(itinerarySessionId, numAttendees);

        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(rsvp_intentBroadcastName));

        dataToSend.put("eventId", tripId);
        // Read after the local insert. It is null when no leader is followed, and is then put into
        // the map as null.
        dataToSend.put("leaderId", new RSVPDAO(tripId, context).getFollowedLeaderId());
        dataToSend.put("itinerarySessionId", itinerarySessionId);
        // Parameters go out as strings, so the count is converted; for example, 3 becomes "3".
        dataToSend.put("numAttendees", Integer.toString(numAttendees));

        new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.rsvp_insertRSVP), 45, false, true)
                .getResponse();
    }

    /**
     * Fetches RSVP requests for the followed leader. With no stored leader id it returns without
     * making any request.
     */
    public void getRSVP(String tripId) {
        String response; HashMap dataToSend = new HashMap();
        Response responseBean;

        String leaderId = new RSVPDAO(tripId, context).getFollowedLeaderId();

        if (leaderId != null)
        {
            dataToSend.put("eventId", tripId);
            dataToSend.put("leaderId", leaderId);

            response = new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.rsvp_getRSVP), 44, false, true).getResponse();

            responseBean = new Response(response, context);
            if (responseBean.isSuccess()) {
                processResponse_getRSVP(responseBean.getResponse_jsonStr(), tripId, context);
            } else
                ErrorService.reportError("NetworkResponseError", null, "RSVPService :: getRSVP() - " + responseBean.getStatusMsg(), context);
        }
    }

    /**
     * Storage is left untouched, and no notification or broadcast is raised, when the reply is
     * null, empty, or lacks a non-empty "rsvp" array. Malformed JSON is reported rather than
     * thrown.
     */
    public static void processResponse_getRSVP(String responseString, String tripId, Context context) {
        JSONObject jsonObject;

        if (responseString != null && responseString.length() > 0)
        {
            try
            {
                jsonObject = new JSONObject(responseString);

                if (jsonObject.has("rsvp") && jsonObject.getJSONArray("rsvp").length() > 0) {
                    new RSVPDAO(tripId, context).insertRSVPRequest(jsonObject.getJSONArray("rsvp"));

                    new NotificationUtils(17, tripId, context).rsvpLeaderListNotification();

                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(rsvp_intentBroadcastName));
                }
            }
            catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "RSVPService :: procesResponse_getRSVP()", context);
            }
        }
    }

    /**
     * Records the chosen leader locally and broadcasts, then registers the leader on the server.
     * If the reply carries a "leaderId", processResponse_insertFollower writes it over the local
     * value.
     */
    public void insertFollower(String leaderId)
    {
        String tripId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        HashMap dataToSend = new HashMap(); String response;
        Response responseBean;

        new RSVPDAO(tripId, context).updateFollower(leaderId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(rsvp_intentBroadcastName));

        dataToSend.put("eventId", tripId);
        dataToSend.put("leaderId", leaderId);

        response = new NetworkUtils(
                context, dataToSend, false, Urls.getUrl(Urls.rsvp_insertFollower),
                43, false, true
        ).getResponse();

        responseBean = new Response(response, context);
        if (responseBean.isSuccess())
            processResponse_insertFollower(responseBean.getResponse_jsonStr(), tripId, context);
        else
            ErrorService.reportError("NetworkResponseError", null, "RSVPService :: insertFollower() - " + responseBean.getStatusMsg(), context);

        // Checked after the server round trip because the leader may have just been replaced. When
        // a leader is stored, its RSVP list is fetched.
        if (new RSVPDAO(tripId, context).getFollowedLeaderId() != null)
            getRSVP(tripId);
    }

    /**
     * Only a reply containing "leaderId" changes storage; the broadcast is then sent again so
     * listeners see the server's value.
     */
    public static void processResponse_insertFollower(String responseString, String tripId, Context context)
    {
        JSONObject jsonObject;

        if (responseString != null && responseString.length() > 0)
        {
            try
            {
                jsonObject = new JSONObject(responseString);
                if (jsonObject.has("leaderId"))
                {
                    new RSVPDAO(tripId, context).updateFollower(jsonObject.getString("leaderId"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(rsvp_intentBroadcastName));
                }
            }
            catch (JSONException e)
            {
                ErrorService.reportError("JSONException", e.getStackTrace(), "RSVPService :: processResponse_insertFollower()", context);
            }
        }
    }

    /**
     * JSONString lets a caller pass a reply obtained elsewhere. A non-empty string is parsed
     * directly, and no leader-list request is made.
     */
    public void getLeaderList_request(String JSONString, String tripId)
    {
        HashMap dataToSend = new HashMap(); String response;
        Response responseBean;

        if (JSONString == null || JSONString.length() == 0)
        {
            dataToSend.put("eventId", tripId);
            response = new NetworkUtils(context, dataToSend, false, Urls.getUrl(Urls.rsvp_getLeaderList), 42, false, true)
                    .getResponse();
            responseBean = new Response(response, context);

            if (responseBean.isSuccess())
                processResponse_getLeaderList(responseBean.getResponse_jsonStr(), tripId, context);
            else
                ErrorService.reportError("NetworkResponseError", null, "RSVPService :: getLeaderList_request() - " + responseBean.getStatusMsg(), context);

        }
        else
            processResponse_getLeaderList(JSONString, tripId, context);

        // Runs whether or not the leader list loaded, so an existing follow still triggers an RSVP
        // fetch after a failed request.
        if (new RSVPDAO(tripId, context).getFollowedLeaderId() != null)
            getRSVP(tripId);
    }

    /**
     * The list is stored whenever it is non-empty. The notification and broadcast fire only when
     * no leader is followed yet; otherwise the list is stored silently.
     */
    public static void processResponse_getLeaderList(String responseString, String tripId, Context context)
    {
        JSONObject jsonObject;

        if (responseString != null && responseString.length() > 0)
        {
            try {
                jsonObject = new JSONObject(responseString);
                if (jsonObject.has("leaderList") && jsonObject.getJSONArray("leaderList").length() > 0)
                {
                    new RSVPDAO(tripId, context).insertLeaderList(jsonObject.getJSONArray("leaderList"), tripId);

                    if (new RSVPDAO(tripId, context).getFollowedLeaderId() == null) {
                        new NotificationUtils(17, tripId, context).rsvpLeaderListNotification();
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(rsvp_intentBroadcastName));
                    }
                }
            }
            catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "RSVPService :: processResponse_getLeaderList()", context);
            }
        }
    }
}
