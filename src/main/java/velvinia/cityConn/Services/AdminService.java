/*
 * Asks the server whether the current user is an event admin and records the answer. A work intent
 * with actionId ACTION_ISEVENTADMIN runs isEventAdmin, which fetches the admin events response,
 * reads adminStatus and the events array, and stores the event ids joined by commas in the
 * permanent shared preferences. For an admin it also sends a local broadcast with the status and
 * the ids.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminService extends JobIntentService {

    /**
     * Set to the service itself in the constructor; every network, preference and broadcast call
     * below uses it.
     */
    Context context;
    public static final int ACTION_ISEVENTADMIN = 1;

    /**
     * Local broadcast action sent only for admins; the intent carries the boolean isEventAdmin and
     * the string eventIds.
     */
    public static String isEventAdmin_intentBroadcastName = "velvinia.cityConn.broadcastIntent.IsEventAdmin";

    /**
     * Values the server may put in adminStatus; only ADMINSTATUS_ADMIN counts as an event admin
     * here, so a volunteer is handled like a regular user.
     */
    public static final int ADMINSTATUS_REGULARUSER = 0;
    public static final int ADMINSTATUS_ADMIN = 1;
    public static final int ADMINSTATUS_VOLUNTEER = 2;

    public AdminService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        // A missing actionId defaults to -1, which matches no action, so the work does nothing.
        int actionId = workIntent.getIntExtra("actionId", -1);
        if(actionId == ACTION_ISEVENTADMIN){
            isEventAdmin();
        }
    }

    public void isEventAdmin(){
        String response = new NetworkUtils(context, null, false, Urls.getUrl(Urls.admin_getEvents), 0, false, true).getResponse();
        Response resp = new Response(response, context);

        // On a failed or empty response nothing is stored or broadcast, so any previously saved
        // ids stay.
        if(resp.isSuccess() && StringUtils.isValid(resp.getResponse_jsonStr())){
            try {
                JSONObject jsonObj = new JSONObject(resp.getResponse_jsonStr());
                // A response without adminStatus counts as not an admin.
                boolean isEventAdmin = jsonObj.has("adminStatus") && jsonObj.getInt("adminStatus") == ADMINSTATUS_ADMIN;
                String eventIds = "";
                // Runs only for an admin whose response has an events array; each eventId is
                // appended after ", ", so ids 12 and 15 give "12, 15".
                for(int i=0; isEventAdmin && jsonObj.has("events") && jsonObj.getJSONArray("events") != null && i<jsonObj.getJSONArray("events").length(); i++)
                    eventIds += (eventIds.length()>0 ? ", " : "") + jsonObj.getJSONArray("events").getJSONObject(i).getString("eventId");

                if(isEventAdmin) {
                    HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AdminEventIds", eventIds, context);
                    Intent intent = new Intent(isEventAdmin_intentBroadcastName);
                    intent.putExtra("isEventAdmin", isEventAdmin);
                    intent.putExtra("eventIds", eventIds);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
                else{
                    // Non-admins get the stored id list cleared, and no broadcast is sent.
                    HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AdminEventIds", null, context);
                }
            }
            catch(JSONException e){
                ErrorService.reportError("JSONException", e.getStackTrace(), "LoginService :: isEventAdmin()", context);
            }
        }
    }

}
