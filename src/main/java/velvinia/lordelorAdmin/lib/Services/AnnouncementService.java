/*
 * Keeps the current event's announcements in the local store and posts new ones to the server.
 * onHandleWork reads the connection receiver and an actionId and calls sendAnnouncement or
 * getAnnouncements. Both paths write through AnnouncementDAO.insertAnnouncement and then send the
 * announcement broadcast, so a newly written announcement reaches listeners before the server is
 * told of it. JSON and network failures go to ErrorService.reportError instead of being thrown.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.AnnouncementDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnnouncementService extends JobIntentService {

    /**
     * Action of every broadcast this service sends; the broadcast carries no extras.
     */
    public static String announcement_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.Announcement";
    /**
     * Values of the "actionId" extra; 0 or any other value does nothing.
     */
    public static final int ACTION_SEND = 1;
    public static final int ACTION_GET = 2;

    /**
     * Set from each job's intent and handed to every NetworkUtils call.
     */
    InternetConnectionReceiverInterface internetConnectionReceiver;
    Context context = this;

    public AnnouncementService() {
    }

    /**
     * A valid server_Json is processed in place of a request. eventId is used as given, with no
     * fallback to the current event, for both the request and AnnouncementDAO.
     */
    public void getAnnouncements(String eventId, String server_Json) {
        HashMap<String, String> hashMap = new HashMap();

        if (StringUtils.isValid(server_Json)) {

            processResponse(server_Json, eventId, context);

        } else {

            hashMap.put("eventId", eventId);
            Response resp = new Response(new NetworkUtils(context, hashMap, false, new Urls(Urls.URL_ANNOUNCEMENTS_GET, context).getUrl(), 29, false, internetConnectionReceiver, true).getResponse(), context);
            if (resp.isSuccess()) {
                processResponse(resp.getResponse_jsonStr(), eventId, context);
            } else {
                ErrorService.reportError("NetworkResponseError", null, "AnnouncementService :: getAllAnnouncements() - " +  resp.getStatusMsg() , context);
            }
        }
    }

    /**
     * Static so that a reply can be stored without a job. Null or empty text, and objects without
     * "announcements", do nothing and send no broadcast; malformed JSON is reported.
     */
    public static void processResponse(String server_Json, String eventId, Context context){
        if (server_Json != null && server_Json.length() > 0) {
            try {
                JSONObject announcementsData = new JSONObject(server_Json);
                if (announcementsData.has("announcements")) {
                    JSONArray announcementsJSONArray = announcementsData.getJSONArray("announcements");
                    AnnouncementDAO announcements = new AnnouncementDAO(eventId, context);
                    announcements.insertAnnouncement(announcementsJSONArray);

                    Intent intent = new Intent(AnnouncementService.announcement_intentBroadcastName);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "AnnouncementService :: processResponse()", context);
            }
        }
    }


    /**
     * Stores the announcement locally first with id "-" and the current timestamp, broadcasts, and
     * only then posts eventId and text to the server. Because the local write comes first, the
     * screen shows the announcement even when the post does not get through.
     */
    public void sendAnnouncement(String text){

        HashMap<String, String> hashMap = new HashMap();
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        JSONObject announcementObj = new JSONObject();
        JSONArray announcementJSONArray = new JSONArray();
        try {
            announcementObj.put("id", "-");
            announcementObj.put("text", text);
            announcementObj.put("timestamp", TimeUtils.getTimestamp(null, false));

            // insertAnnouncement takes an array, so the single object is wrapped in one.
            announcementJSONArray.put(announcementObj);

            AnnouncementDAO announcements = new AnnouncementDAO(eventId, context);
            announcements.insertAnnouncement(announcementJSONArray);

            Intent intent = new Intent(AnnouncementService.announcement_intentBroadcastName);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            hashMap.put("eventId", eventId);
            hashMap.put("eventAnnouncement", text);
            // The reply is not read, so success or failure of the post does not change the stored
            // row or send a broadcast.
            new NetworkUtils(context, hashMap, false, new Urls(Urls.URL_ANNOUNCEMENTS_SEND, context).getUrl(), 4, false, internetConnectionReceiver, true).getResponse();

        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "AnnouncementService :: sendAnnouncement()", context);
        }

    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        // A missing actionId gives 0, which matches no case.
        int actionId = intent.getIntExtra("actionId", 0);

        switch (actionId) {

            case ACTION_SEND:
                sendAnnouncement(intent.getStringExtra("announcementText"));
                break;

            case ACTION_GET:
                getAnnouncements(intent.getStringExtra("eventId"), intent.getStringExtra("response"));
                break;

        }


    }
}
