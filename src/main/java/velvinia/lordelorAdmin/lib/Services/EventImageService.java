/*
 * Moves event images and QR codes between the server and local files. onHandleWork reads the
 * connection receiver and an actionId and then downloads images for given event ids, uploads a new
 * image for the current event, or fetches QR codes missing on disk. Downloads go through
 * FileUtils. The upload first records the local path and broadcasts so that screens can show the
 * image, then uploads and reloads events through EventService.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.FileUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class EventImageService extends JobIntentService {

    public static final int ACTION_EVENTIMAGES = 1;
    public static final int ACTION_EVENTIMAGEUPLOAD = 2;
    public static final int ACTION_EVENTQRCODES = 3;
    /**
     * Sent once for each image FileUtils reports as downloaded, and once when an upload starts.
     */
    public static String eventImageDownloaded_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.eventImageDownloaded";

    InternetConnectionReceiverInterface internetConnectionReceiver;
    Context context = this;


    /**
     * A null list does nothing. Each id is looked up alone and the first event returned is used,
     * so an id with no stored event makes get(0) throw.
     */
    protected void downloadEventImageFromServer(ArrayList<String> eventIds){
        for (int eventNo = 0; eventIds != null && eventNo < eventIds.size(); eventNo++) {
            Event event = new EventsDAO(eventIds.get(eventNo), context).getEvents().get(0);
            if (FileUtils.downloadEventImage(event, context)) {

                Intent intent = new Intent(eventImageDownloaded_intentBroadcastName);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            }
        }
    }

    /**
     * The local path is saved and broadcast before the upload, so the screen shows the new image
     * whatever the upload's outcome.
     */
    public void uploadEventImage(String multimedia_Json, String eventImageFilePath) {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        ArrayList<String> uploadEventIds = new ArrayList<>();

        EventsDAO event = new EventsDAO(eventId, context);
        event.updateLocalImageFilePath(eventImageFilePath);

        Intent intent = new Intent(eventImageDownloaded_intentBroadcastName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        NetworkUtils uploadNW = new NetworkUtils(context, new HashMap<String, String>(), false, new Urls(Urls.URL_EVENTS_UPLOADIMAGE, context).getUrl(), 0, false, internetConnectionReceiver, true);
        // Only the part of the stored access token before the first " ;;; " is passed; a token
        // without that separator is passed whole.
        uploadNW.uploadMultimedia(multimedia_Json, "", eventId, HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context).split(" ;;; ")[0]);
        // Reloads events from the server after the upload, reusing this job's connection receiver.
        new EventService(internetConnectionReceiver, context).getAllEventsFromServer();
    }

    protected boolean isEventQRCodeDownloaded(Event event) {
        // A QR code counts as present whenever its file exists, regardless of its content.
        File file = new File(event.getEventQRCodePath(false));
        return file.exists();
    }





    public void downloadEventQRCodes() {
        // Passes null as the event id and walks whatever list comes back; a null list does
        // nothing.
        EventsDAO eventsDAO = new EventsDAO(null, context);
        ArrayList<Event> events = eventsDAO.getEvents();

        for (int eventNo = 0; events != null && eventNo < events.size(); eventNo++) {
            Event event = events.get(eventNo);

            // Only missing files are fetched, so repeated runs skip codes already saved.
            if (!isEventQRCodeDownloaded(event)) {
                FileUtils.downloadEventQRCode(event, context);
            }
        }
    }


    @Override
    protected void onHandleWork(@NonNull Intent intent) {

        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        // A missing actionId gives 0, which matches no case.
        int actionId = intent.getIntExtra("actionId", 0);
        switch (actionId) {
            case ACTION_EVENTIMAGES:
                downloadEventImageFromServer(intent.getStringArrayListExtra("eventIds"));
                break;
            case ACTION_EVENTIMAGEUPLOAD:
                uploadEventImage(intent.getStringExtra("multimediaFilePath"), intent.getStringExtra("localImageFilePath"));
                break;
            case ACTION_EVENTQRCODES:
                downloadEventQRCodes();
        }
    }
}
