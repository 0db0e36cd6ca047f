/*
 * Background worker that fetches the two names and two images for a wedding event, stores them and
 * announces the update. Each job arrives as an intent, and an "actionId" of 1 runs
 * downloadDetails. downloadDetails posts the eventId to the server and passes a successful reply
 * to processResponse_downloadDetails. That method writes the four values through WeddingDAO,
 * broadcasts weddingDetails_intentBroadcastName and then asks ImageService to fetch the images.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.WeddingDAO;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WeddingService extends JobIntentService {
    /**
     * The service itself serves as the Context for the DAO, network call and broadcast.
     */
    Context context = this;

    public static String weddingDetails_intentBroadcastName = "velvinia.cityConn.broadcastIntent.WeddingDetails";

    public static final int ACTION_DOWNLOADDETAILS = 1;

    //=========== START - JOBINTENTSERVICE RELATED ================================================================

    @Override
    protected void onHandleWork(Intent intent) {

        // A missing "actionId" yields 0, which matches no case, so the job is ignored.
        int actionId = intent.getIntExtra("actionId", 0);

        switch (actionId) {
            case ACTION_DOWNLOADDETAILS :
                String eventId = intent.getStringExtra("eventId");
                downloadDetails(eventId);
                break;
        }
    }
    //=========== END - JOBINTENTSERVICE RELATED ================================================================

    //============= START - NETWORK RELATED ======================================================

    public void downloadDetails(String eventId) {
        // A null or empty eventId makes this a no-op, with no request and no broadcast.
        if (eventId != null && eventId.length() > 0) {

            HashMap<String, String> bodyParamsMap = new HashMap<String, String>();
            bodyParamsMap.put("eventId", eventId);

            Response responseObj = new Response(new NetworkUtils(context, bodyParamsMap, true, Urls.getUrl(Urls.wedding_getDetails), 38, false, true).getResponse(), context);
            if (responseObj.isSuccess()) {
                processResponse_downloadDetails(responseObj.getResponse_jsonStr(), eventId, context);
            } else {
                // Failed requests are only reported, so no broadcast reaches listeners.
                ErrorService.reportError("NetworkResponseError", null, "WeddingService :: downloadDetails() - " + responseObj.getStatusMsg(), context);
            }
        }
    }

    /**
     * Static so a reply fetched elsewhere can be stored without running the service.
     */
    public static void processResponse_downloadDetails(String responseStr, String eventId, Context context) {
        if (responseStr != null && responseStr.length() > 0) {
            try {
                JSONObject responseJSON = new JSONObject(responseStr);
                WeddingDAO weddingDAO = new WeddingDAO(eventId, context);
                // All four keys are required; if any is absent getString throws before anything is
                // stored.
                weddingDAO.insertDetails(responseJSON.getString("nameLeft"), responseJSON.getString("imageLeft"),
                                        responseJSON.getString("nameRight"), responseJSON.getString("imageRight"));
                // The broadcast is sent before the image download starts, so receivers may see the
                // names before the images exist locally.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(weddingDetails_intentBroadcastName));

                ImageService imageService = new ImageService(context);
                imageService.downloadWeddingImages(eventId);

            } catch (JSONException je) {
                // A malformed reply is reported, and in that case nothing is stored or broadcast.
                ErrorService.reportError("JSONException", je.getStackTrace(), "WeddingService :: processResponse_downloadDetails()", context);
            }
        }
    }
}
