/*
 * Keeps the current event's admin list in the local store in step with the server and tells
 * screens when it has changed. onHandleWork reads the connection receiver and an actionId, then
 * calls getAdmins, deleteAdmin or addAdmin. Each path that gets data ends in processResponse,
 * which reads an "EventUsers" array, hands it to AdminDAO and sends the admins broadcast. Delete
 * and add pass the server's reply straight to getAdmins, so no second request is made. Failures
 * are not thrown; they are stored through ErrorService.reportError.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.AdminDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminService extends JobIntentService {

    /**
     * Values of the "actionId" extra that onHandleWork switches on; any other value, including the
     * default 0, does nothing.
     */
    public static final int ACTION_GETADMINS = 1;
    public static final int ACTION_DELETEADMIN = 2;
    public static final int ACTION_ADDADMIN = 3;
    /**
     * Sent once per addAdmin call with an "isSuccess" extra, plus "failMsg" when the server
     * refused.
     */
    public static final String newAdmin_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.newAdmin";
    /**
     * Sent with no extras each time the local admin list has been written.
     */
    public static final String admins_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.admins";


    /**
     * Set from the intent at the start of each onHandleWork and passed to every NetworkUtils call;
     * it is null before the first job.
     */
    InternetConnectionReceiverInterface internetConnectionReceiver;

    /**
     * The service itself is the Context for preferences, DAOs and broadcasts.
     */
    Context context = this;


    /**
     * Static so that other code can feed it a server reply without a job. Null or empty text, and
     * replies without "EventUsers", do nothing and send no broadcast; malformed JSON is reported,
     * not thrown. For example, {"EventUsers":[...]} with eventId "7" is stored under "7", and then
     * the admins broadcast goes out.
     */
    public static void processResponse(String response, String eventId, Context context){
        if (response != null && response.length() > 0) {
            try {
                JSONObject eventsObj = new JSONObject(response);
                if (eventsObj.has("EventUsers")) {

                    JSONArray usersJSONArray = eventsObj.getJSONArray("EventUsers");
                    AdminDAO admins = new AdminDAO(eventId, context);
                    admins.insertAdmins(usersJSONArray);

                    Intent intent = new Intent(AdminService.admins_intentBroadcastName);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }

            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "AdminService :: processResponse()", context);
            }
        }
    }





    /**
     * When event_Json is valid it is used in place of a request, which is how deleteAdmin and
     * addAdmin pass their replies on. An invalid eventId falls back to the current event kept in
     * shared preferences.
     */
    public void getAdmins(String eventId, String event_Json){
        HashMap<String, String> hashMap = new HashMap();

        if (!StringUtils.isValid(eventId)) {
            eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        }

        if (StringUtils.isValid(event_Json)) {

            processResponse(event_Json, eventId, context);

        } else {

            hashMap.put("eventId", eventId);
            // Only eventId is sent; the Response wrapper decides success and exposes the JSON
            // text.
            Response resp = new Response(new NetworkUtils(context, hashMap, false, new Urls(Urls.URL_ADMINS_GETALL, context).getUrl(), 1, false, internetConnectionReceiver, true).getResponse(), context);
            if (resp.isSuccess()) {
                processResponse(resp.getResponse_jsonStr(), eventId, context);
            } else {
                ErrorService.reportError("NetworkResponseError", null, "AdminService :: getEventAdmins() - " +  resp.getStatusMsg() , context);
            }
        }

    }


    /**
     * Deletes the admin locally and broadcasts before the server is asked, so the screen changes
     * at once. If the server call does not succeed, the local row stays deleted and this method
     * does nothing more. On success the reply goes through getAdmins as event_Json.
     */
    public void deleteAdmin(String emailId, String secondaryUserId)  {

        HashMap<String, String> hashMap = new HashMap();
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        AdminDAO admins = new AdminDAO(eventId, context);
        admins.deleteAdmin(emailId, secondaryUserId);

        Intent intent = new Intent(admins_intentBroadcastName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // The server expects the email and the secondary user id under these "delete" keys.
        hashMap.put("eventId", eventId);
        hashMap.put("deleteEmailId", emailId);
        hashMap.put("deleteSecondaryUserId", secondaryUserId);
        Response resp = new Response(new NetworkUtils(context, hashMap, false, new Urls(Urls.URL_ADMINS_DELETE, context).getUrl(), 2, false, internetConnectionReceiver, true).getResponse(), context);
        if (resp.isSuccess()) {
            getAdmins(eventId, resp.getResponse_jsonStr());
        }

    }



    /**
     * Nothing is stored locally before the server answers. On success getAdmins handles the reply
     * first, so any admins broadcast goes out before this method's newAdmin broadcast, which is
     * sent exactly once either way.
     */
    public void addAdmin(String emailId) {
        HashMap<String, String> hashMap = new HashMap();
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        Intent intent = new Intent(newAdmin_intentBroadcastName);

        hashMap.put("eventId", eventId);
        hashMap.put("newEventAdminEmailId", emailId);


        Response resp = new Response(new NetworkUtils(context, hashMap, false, new Urls(Urls.URL_ADMINS_ADD, context).getUrl(), 3, false, internetConnectionReceiver, true).getResponse(), context);
        if (resp.isSuccess()) {

            getAdmins(eventId, resp.getResponse_jsonStr());

            intent.putExtra("isSuccess", true);
        } else {
            intent.putExtra("isSuccess", false);
            intent.putExtra("failMsg", resp.getStatusMsg());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");

        // A missing actionId gives 0, which matches no case.
        int actionId = intent.getIntExtra("actionId", 0);

        switch (actionId) {

            case ACTION_GETADMINS:
                getAdmins(intent.getStringExtra("eventId"), intent.getStringExtra("response"));
                break;

            case ACTION_DELETEADMIN:
                deleteAdmin(intent.getStringExtra("deleteEventAdminEmailId"), intent.getStringExtra("deleteEventAdminSecondaryUserId"));
                break;

            case ACTION_ADDADMIN:
                addAdmin(intent.getStringExtra("newEventAdminEmailId"));
                break;

        }


    }
}
