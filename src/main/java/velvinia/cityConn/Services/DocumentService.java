/*
 * Fetches an event's document list, stores each entry and downloads the event's documents.
 * getDocuments uses a response passed in the intent or else asks the server. processResponse saves
 * every document through DocumentDAO, raises one notification and then calls downloadDocuments on
 * a DocumentService built on the caller's context. downloadDocuments ends with a local broadcast
 * that carries the position it was given.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Document;
import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.DocumentDAO;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentService extends JobIntentService {

    Context context;
    public final static int ACTION_GETDOCUMENTS = 1;
    public final static int ACTION_DOWNLOADDOCUMENTS = 2;

    /**
     * Local broadcast sent after every downloadDocuments call; its position extra is -1 when the
     * download followed processResponse.
     */
    public static String document_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Document";

    public DocumentService(){
        context = this;
    }

    /**
     * Lets the static processResponse call downloadDocuments directly with the caller's context,
     * without going through the job queue.
     */
    public DocumentService(Context context){
        this.context = context;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        int actionId = workIntent.getIntExtra("actionId", 0);
        // The same eventId extra is used by both actions.
        String eventIdServer = workIntent.getStringExtra("eventId");
        switch(actionId){
            case ACTION_GETDOCUMENTS:
                getDocuments(workIntent.getStringExtra("response"), eventIdServer);
                break;
            case ACTION_DOWNLOADDOCUMENTS:
                // position defaults to -1 when absent; it only goes back out in the broadcast.
                downloadDocuments(eventIdServer, workIntent.getIntExtra("position", -1));
                break;
        }
    }

    public void getDocuments(String documentsStr, String eventId){
        HashMap<String, String> queryParams = new HashMap<>();

        String networkResponse;
        // A null or empty documentsStr triggers the network fetch; a failed request is reported
        // through ErrorService and not thrown.
        if( documentsStr == null || documentsStr.length() == 0) {
            queryParams.put("eventId", eventId);
            networkResponse = new NetworkUtils(context, queryParams, false, Urls.getUrl(Urls.document_get), 39, false, true).getResponse();
            Response resp = new Response(networkResponse, context);
            if (resp.isSuccess())
                processResponse(resp.getResponse_jsonStr(), eventId, context);
            else
                ErrorService.reportError("NetworkResponseError", null, "DocumentService :: getDocuments() - " + resp.getStatusMsg(), context);
        }
        else
            processResponse(documentsStr, eventId, context);
    }


    public static void processResponse(String jsonStr, String eventId, Context context){
        Document document;
        DocumentDAO documentDAO = new DocumentDAO(eventId, context);

        if( jsonStr != null && jsonStr.length() > 0){
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                if(jsonObj.has("documents")) {
                    JSONArray jsonArray = jsonObj.getJSONArray("documents");
                    // An empty documents array stores nothing and skips both the notification and
                    // the download.
                    if( jsonArray.length() > 0 ) {
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject jsonDocument = jsonArray.getJSONObject(i);
                            // Each entry needs id, comment and path. A missing field throws
                            // JSONException, which ends the loop after earlier rows were inserted
                            // and skips the notification and the download.
                            document = new Document(jsonDocument.getString("id"), jsonDocument.getString("comment"), jsonDocument.getString("path"), false, context);
                            documentDAO.insertDocument(document.getId(), document.getComment(), document.getServerPath(), document.getLocalPath());
                        }

                        // notification that new document/s have been saved
                        new NotificationUtils(15, eventId, context).documentNotification();

                        // download all saved documents for this event
                        new DocumentService(context).downloadDocuments(eventId, -1);
                    }
                }
            }
            catch(JSONException e){
                ErrorService.reportError("JSONException", e.getStackTrace(), "DocumentService :: processResponse()", context);
            }
        }
    }

    public void downloadDocuments(String eventId, int position){

        Intent intent = new Intent(document_intentBroadcastName);

        // download the event's documents, then notify listeners
        FileUtils fileUtils = new FileUtils(context);
        // FileUtils gets only the event id, so position has no effect on what is downloaded.
        fileUtils.downloadDocuments(eventId);

        intent.putExtra("position", position);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }



}
