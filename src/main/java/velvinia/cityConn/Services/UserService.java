/*
 * Loads an event's attendees and followers from the server and sends follow requests. onHandleWork
 * dispatches by actionId to followUser, getFollowers or getEventUsers. The two getters either use
 * a response string already carried by the intent or request one, then pass it to static
 * processResponse_ methods. UnsentService also calls those methods for resent TYPE_GETFOLLOWERS
 * and TYPE_GETEVENTUSERS records. The processors store users through UserDAO, start profile image
 * downloads and announce changes through local broadcasts. The current event id is read from
 * shared preferences where a caller supplies none.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserService extends JobIntentService {
    public static final int ACTION_GETUSERS = 1;
    public static final int ACTION_GETSUBGROUPS = 2;
    public static final int ACTION_GETSUBGROUPUSERS = 3;
    public static final int ACTION_GETFOLLOWERS = 4;
    public static final int ACTION_FOLLOWUSER = 5;

    /**
     * Local broadcast actions: the first is sent after event users are stored, the second after
     * followers are stored.
     */
    public static String userDetails_intentBroadcastName = "velvinia.cityConn.broadcastIntent.UserDetails";
    public static String followers_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Followers";

    /**
     * Defaults to the service itself. The second constructor lets code outside a running service
     * call the instance methods with its own context.
     */
    Context context = this;
    public UserService() {}
    public UserService(Context context) {
        this.context = context;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Only FOLLOWUSER, GETFOLLOWERS and GETUSERS have cases; any other value, including the 0
        // a missing extra reads as, is ignored.
        int actionId = intent.getIntExtra("actionId", 0);
        switch (actionId) {
            case ACTION_FOLLOWUSER:
                followUser(intent.getStringExtra("followSecondaryUserId"));
                break;
            case ACTION_GETFOLLOWERS:
                getFollowers(intent.getStringExtra("response"), intent.getStringExtra("eventId"));
                break;
            case ACTION_GETUSERS:
                // Without an eventId a request uses the current event.
                getEventUsers(intent.getStringExtra("response"),
                        intent.getIntExtra("pageNum", 0),
                        intent.getStringExtra("eventId"),
                        intent.getStringExtra("filterStr"),
                        intent.getStringExtra("filterSecondaryUserIds"),
                        intent.getBooleanExtra("isInitialization", false)
                );
                break;
        }
    }

    public void followUser(String followSecondaryUserId) {
        String url;
        HashMap<String, String> params = new HashMap<>();

        url = Urls.getUrl(Urls.followUser);
        // The event is always the current one from shared preferences; the intent carries no event
        // id for this action.
        params.put("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        params.put("followSecondaryUserId", followSecondaryUserId);

        // The response is discarded, and UnsentService has no case for TYPE_FOLLOWUSER, so a
        // resent follow request is sent without further processing.
        new NetworkUtils(context, params, false, url, UnsentService.TYPE_FOLLOWUSER, false, true).getResponse();
    }

    public void getFollowers(String response, String eventId) {
        Response url_response;
        HashMap<String, String> params = new HashMap<>();
        String url;

        // Same pattern as TravelInfoService: a supplied response skips the request, and a failed
        // request is only reported.
        if(response == null || response.length() == 0) {
            url = Urls.getUrl(Urls.followers_get);
            params.put("eventId", eventId);

            url_response = new Response(new NetworkUtils(context, params, false, url, UnsentService.TYPE_GETFOLLOWERS, false, true).getResponse(), context);
            if(url_response.isSuccess()) {
                response = url_response.getResponse_jsonStr();
                processResponse_getFollowers(response, eventId, context);
            } else {
                ErrorService.reportError("NetworkResponseError", null, "UserService :: getFollowers() - " + url_response.getStatusMsg(), context);
            }
        } else {
            processResponse_getFollowers(response, eventId, context);
        }
    }

    /**
     * Static so UnsentService can call it; a null or empty response, or one without a "users" key,
     * does nothing.
     */
    public static void processResponse_getFollowers(String response, String eventId, Context context) {
        if(response != null && response.length() > 0) {
            try {
                JSONArray user_list;
                JSONObject obj;
                obj = new JSONObject(response);

                if (obj.has("users")) {
                    user_list = obj.getJSONArray("users");
                    // Only the users that insertFollowers returns are passed on for profile image
                    // download.
                    ArrayList<User> insertedUsers = new UserDAO(eventId, context).insertFollowers(user_list);
                    new ImageService(context).downloadSpecificProfileImage(null, null, insertedUsers);

                    // The broadcast and the notification are sent once per response that has a
                    // "users" key, even when the array is empty.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(followers_intentBroadcastName));
                    new NotificationUtils(18, eventId, context).followerNofification();
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "UserService :: processResponse_getFollowers()", context);
            }
        }
    }

    /**
     * The filterSecondaryUserId parameter holds ids joined by " ; ", matching the
     * "filterSecondaryUserIds" extra read in onHandleWork.
     */
    public void getEventUsers(String response, int pageNum, String event_id, String filterStr, String filterSecondaryUserId, boolean initializing) {
        Response url_response;
        HashMap<String, String> params = new HashMap<>();
        String url;

        // The stored-response path passes event_id unchanged. The current-event fallback below
        // applies only before a request.
        if(StringUtils.isValid(response)) {
            processResponse_getEventUsers(response, event_id, context);
        } else {
            //if event_id is not present, the current event is used
            if(!StringUtils.isValid(event_id)) {
                // The fallback reassigns event_id, so the request and the later processing both
                // use the resolved current event.
                event_id = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
            }

            //a missing filter string is sent as an empty string
            filterStr = filterStr == null ? "" : filterStr;

            // Broadcast and help ids are removed before the request; a null or empty input becomes
            // "".
            filterSecondaryUserId = getValidSecondaryUserIds(filterSecondaryUserId);

            url = Urls.getUrl(Urls.users_getEventUsers);
            params.put("eventId", event_id);
            // The page number defaults to 0 when the intent has no "pageNum" extra.
            params.put("pageNum", Integer.toString(pageNum));
            params.put("filterStr", filterStr);
            params.put("filterSecondaryUserId", filterSecondaryUserId);

            url_response = new Response(new NetworkUtils(context, params, false, url, UnsentService.TYPE_GETEVENTUSERS, false, true).getResponse(), context);
            if (url_response.isSuccess()) {
                processResponse_getEventUsers(url_response.getResponse_jsonStr(), event_id, context);
            } else {
                ErrorService.reportError("NetworkResponseError", null, "UserService :: getEventUsers() - " + url_response.getStatusMsg(), context);
            }
        }
    }

    public static void processResponse_getEventUsers(String response, String event_id, Context context) {
        JSONObject obj;

        try {
            if (response != null && response.length() > 0) {
                obj = new JSONObject(response);

                if (obj.has("users")) {
                    // The users are stored under event_id before image loading starts and before
                    // any receiver is told about them.
                    new UserDAO(event_id, context).updateUserDetails(obj.getJSONArray("users"), false);

                    Intent userRequestIntent = new Intent(context, ImageService.class);
                    userRequestIntent.putExtra("actionId", 2);
                    // The ImageService work is enqueued with actionId 2 under job id
                    // Constants.SERVICE_IMAGE.
                    ImageService.enqueueWork(context, ImageService.class, Constants.SERVICE_IMAGE, userRequestIntent);

                    Intent intent = new Intent(userDetails_intentBroadcastName);
                    // False for an empty "users" array, so receivers can tell an empty page from a
                    // filled one.
                    intent.putExtra("isUsersPresentInPage", obj.getJSONArray("users").length() > 0);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "UserService :: processResponse_getEventUsers()", context);
        }
    }

    /**
     * Splits on " ; ", drops every part that contains either MessageService id as a substring, and
     * rejoins the rest with " ; ". For example, "a ; b ; c", where b contains the broadcast id,
     * gives "a ; c". If every part is dropped, the result is "".
     */
    private String getValidSecondaryUserIds(String filterSecondaryUserId) {
        String returnId = "";

        //adding ids one by one, leaving out the broadcast and help ids
        for(int i = 0; filterSecondaryUserId != null && filterSecondaryUserId.length() > 0 && i < filterSecondaryUserId.split(" ; ").length; i++) {
            String part = filterSecondaryUserId.split(" ; ")[i];
            if(!(part.contains(MessageService.secondaryUserId_broadcast) || part.contains(MessageService.secondaryUserId_help))) {
                returnId += (returnId.length() > 0 ? " ; " : "") + part;
            }
        }

        return returnId;
    }
}
