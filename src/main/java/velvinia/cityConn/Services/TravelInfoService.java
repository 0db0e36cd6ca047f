/*
 * Fetches an event's travel information and stores it. onHandleWork dispatches on the "actionId"
 * extra to getTravelInfo. getTravelInfo either uses a response string already carried by the
 * intent or requests one from the server. It then hands the response to the static
 * processResponse_get, which UnsentService also calls when it resends a stored request of type
 * TYPE_TRAVELINFOGET. processResponse_get parses the "travelInfo" array, inserts each entry
 * through TravelInfoDAO, shows a notification and sends a local broadcast so listeners can
 * refresh.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.TravelInfoDAO;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelInfoService extends JobIntentService {
    public static final int ACTION_GETTRAVELINFO = 1;
    /**
     * Action of the local broadcast sent after each travel info entry is handed to the DAO;
     * receivers must register for this exact string.
     */
    public static String travelInfoDetails_intentBroadcastName = "velvinia.cityConn.broadcastIntent.TravelInfoDetails";
    Context context = this;

    @Override
    public void onHandleWork(Intent intent) {
        // A missing actionId reads as 0, which matches no case, so such an intent does nothing.
        int actionId = intent.getIntExtra("actionId", 0);
        switch (actionId) {
            case ACTION_GETTRAVELINFO:
                getTravelInfo(intent.getStringExtra("response"), intent.getStringExtra("eventId"));
                break;
        }
    }

    public void getTravelInfo(String response, String eventId) {
        Response url_response;
        HashMap<String, String> params = new HashMap<>();
        String url;

        // A non-empty response from the caller skips the request. The request is tagged with
        // TYPE_TRAVELINFOGET, the same constant that UnsentService's switch maps back to
        // processResponse_get.
        if(response == null || response.length() == 0) {
            url = Urls.getUrl(Urls.travelInfo_get);
            params.put("eventId", eventId);
            url_response = new Response(new NetworkUtils(context, params, false, url, UnsentService.TYPE_TRAVELINFOGET, false, true).getResponse(), context);

            if(url_response.isSuccess()) {
                response = url_response.getResponse_jsonStr();
                processResponse_get(response, eventId, context);
            } else {
                // On failure only the error is reported; nothing is stored, notified or broadcast.
                ErrorService.reportError("NetworkResponseError", null, "TravelInfoService :: getTravelInfo() - " + url_response.getStatusMsg(), context);
            }
        } else {
            processResponse_get(response, eventId, context);
        }
    }

    /**
     * Static so UnsentService can call it without an instance; a null or empty response, or one
     * without a "travelInfo" key, does nothing.
     */
    public static void processResponse_get(String response, String eventId, Context context) {
        if(response != null && response.length() > 0) {
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.has("travelInfo")) {
                    JSONArray travelInfoArray = obj.getJSONArray("travelInfo");

                    // Each entry gets its own DAO insert, notification and broadcast, so an array
                    // of three entries gives three notifications and three broadcasts, and an
                    // empty array gives none.
                    for (int i = 0; i < travelInfoArray.length(); i++) {
                        new TravelInfoDAO(eventId, context).insertTravelInfo(travelInfoArray.getJSONObject(i).getString("id"),
                                travelInfoArray.getJSONObject(i).getString("info"),
                                travelInfoArray.getJSONObject(i).getString("venueId")
                        );

                        new NotificationUtils(16, eventId, context).travelInfoNotification(travelInfoArray.getJSONObject(i).getString("info"));

                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(travelInfoDetails_intentBroadcastName));
                    }
                }
            } catch (JSONException e) {
                // A parse failure at entry i stops the loop; entries before i have already been
                // handed to the DAO.
                ErrorService.reportError("JSONException", e.getStackTrace(), "TravelInfoService :: processResponse_get()", context);
            }
        }
    }
}
