/*
 * Background job that loads an event's feature definition and caches it. onHandleWork reads the
 * action, server base URL, access token and event id from the intent extras. For the get-features
 * action it either uses a response passed in the intent or requests one from the server. A
 * non-empty JSON payload with a name is saved as that event's feature row, and then the event's
 * images are downloaded.
 */
package velvinia.lordelor.facefeaturelib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.lordelor.facefeaturelib.Beans.Response;
import velvinia.lordelor.facefeaturelib.DAO.FeaturesDAO;
import velvinia.lordelor.facefeaturelib.fetch.ImageDownloader;
import velvinia.lordelor.facefeaturelib.fetch.RemoteFetcher;
import velvinia.lordelor.facefeaturelib.fetch.EventUrl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureService extends JobIntentService {
    public static final int ACTION_GETFEATURES = 01;
    Context context;
    String eventId;
    /**
     * Set at the start of each onHandleWork and read by loadFeatures, so it must be assigned
     * before the action is dispatched.
     */
    EventUrl serverConfig;

    // The system creates the service with this constructor; the service is its own context.
    public FeatureService(){
        this.context = this;
    }

    public FeatureService(Context context){
        this.context = context;
    }

    // Uses the given response if present, otherwise fetches the features from the server
    private void loadFeatures(String response, String accessToken, String eventId){
        HashMap<String,String> data = new HashMap<String, String>();
        // The fetch request sends eventId and accessToken. A failed or unparseable reply has a
        // status other than success, and then nothing is saved.
        if(response == null || response.length() == 0) {
            data.put("eventId", eventId);
            data.put("accessToken", accessToken);
            RemoteFetcher fetcher = new RemoteFetcher(context, data, false, serverConfig.buildUrl(EventUrl.eventFeaturesPath));
            Response fetchResponse = new Response(fetcher.fetch(), context);
            if (fetchResponse.isSuccess()) {
                response = fetchResponse.getResponse_jsonStr();
                saveFeatureResponse(response, eventId, serverConfig, context);
            }
        } else {
            saveFeatureResponse(response, eventId, serverConfig, context);
        }
    }

    private static void saveFeatureResponse(String response, String eventId, EventUrl urlConfig, Context context){
        if(response != null && response.length()> 0){
            try {
                JSONObject json = new JSONObject(response);
                // A missing or empty name skips both saving and image download. If any other key
                // is missing, getString throws before the insert runs, and the exception is
                // swallowed, so nothing is saved.
                if(json.has("name") && json.getString("name").length() > 0) {
                    // The row takes its eventId from the payload, while the image download below
                    // uses the eventId argument.
                    new FeaturesDAO(context).insertEventFeature(json.getString("name"), json.getString("details"),
                            json.getString("notificationMessage"), json.getString("introductionMessage"), json.getString("shareMessage"),
                            json.getString("eventId"));
                    ImageDownloader downloader = new ImageDownloader(context);
                    downloader.downloadEventImages(eventId, urlConfig.getBaseUrl());
                }
            } catch (JSONException e) {
            }
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Unknown or absent action ids fall through the switch and do nothing, though the fields
        // above are still set.
        int actionId = intent.getIntExtra("actionId", 0);
        String baseUrl = intent.getStringExtra("baseURL");
        String accessToken = intent.getStringExtra("accessToken");
        serverConfig = new EventUrl(baseUrl);
        eventId = intent.getStringExtra("eventId");

        switch(actionId){
            case ACTION_GETFEATURES:
                String response = intent.getStringExtra("response");
                loadFeatures(response, accessToken, eventId);
                break;

        }
    }

}
