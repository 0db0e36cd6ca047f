/*
 * Stores a given event's announcements and alerts the user about them, taking the data either from
 * a response already placed in the work intent or from the server. getAnnouncements calls the
 * server only when no usable response string is passed, and reports failed calls through
 * ErrorService. processResponse, which other code can also call statically, saves every
 * announcement through AnnouncementDAO, shows one notification with the first entry's text and
 * sends a local broadcast so listeners can refresh.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.AnnouncementDAO;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementService extends JobIntentService {

    Context context;
    public final static int ACTION_GET = 1;

    /**
     * Local broadcast action with no extras, sent after announcements have been stored.
     */
    public static String announcement_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Announcement";

    public AnnouncementService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        // A missing actionId defaults to 0, which no case matches, so the work is ignored.
        int actionId = workIntent.getIntExtra("actionId", 0);
        switch(actionId){
            case ACTION_GET:
                getAnnouncements(workIntent.getStringExtra("eventId"), workIntent.getStringExtra("response"));
                break;
        }
    }

    public void getAnnouncements(String eventId, String response){

        HashMap<String, String> queryParams = new HashMap<>();

        // When StringUtils.isValid accepts the passed response, the network call is skipped and
        // eventId is only used for storage and the notification.
        if( StringUtils.isValid(response))
            processResponse(response, eventId, context);
        else {
            queryParams.put("eventId", eventId);
            String networkResponse = new NetworkUtils(context, queryParams, false, Urls.getUrl(Urls.announcements_get), 26, false, true).getResponse();
            Response resp = new Response(networkResponse, context);
            if (resp.isSuccess())
                processResponse(resp.getResponse_jsonStr(), eventId, context);
            else
                ErrorService.reportError("NetworkResponseError", null, "AnnouncementService :: getAnnouncements() - " + resp.getStatusMsg(), context);
        }
    }

    /**
     * Null or empty input, or JSON without an announcements key, stores nothing and sends nothing.
     */
    public static void processResponse(String jsonStr, String eventId, Context context){

        if(jsonStr != null && jsonStr.length() > 0){
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                if( jsonObj.has("announcements") ){
                    JSONArray jsonArray = jsonObj.getJSONArray("announcements");
                    boolean displayAnnouncement = false;
                    String announcementText = null;
                    // A JSONException partway through ends the loop in the catch block: earlier
                    // entries stay inserted, but no notification or broadcast is sent.
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject announcementJson = jsonArray.getJSONObject(i);
                        AnnouncementDAO announcementDAO = new AnnouncementDAO(context, eventId);
                        announcementDAO.insertAnnouncement( announcementJson.getString("text"), announcementJson.getString("timestamp") );
                        // Only the first element supplies the notification text; an empty array
                        // leaves displayAnnouncement false, so no notification or broadcast
                        // follows.
                        if(i == 0){
                            displayAnnouncement = true;
                            announcementText = announcementJson.getString("text");
                        }
                    }

                    if(displayAnnouncement){
                        // One notification is shown even when several announcements arrived.
                        new NotificationUtils(1, eventId, context).announcementNotification(announcementText);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(announcement_intentBroadcastName));
                    }
                }

            }
            catch(JSONException e){
                ErrorService.reportError("JSONException", e.getStackTrace(), "AnnouncementService :: processResponse()", context);
            }
        }
    }
}
