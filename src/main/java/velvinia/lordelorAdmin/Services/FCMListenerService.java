/*
 * Handles Firebase Cloud Messaging data messages by reading boolean flags from the data map. For
 * each flag set to true, it enqueues a job on the matching service. Each job intent carries an
 * action id, an event id or access token, any "response" payload, and a fresh
 * InternetConnectionReceiver. Flags are checked independently, so one message can start several
 * jobs. Gift list, help message, multimedia and wishlist flags are acted on only when the
 * message's eventId equals the stored current event. The gift list flag also posts a local
 * notification naming the purchaser read from the response.
 */
package velvinia.lordelorAdmin.Services;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import velvinia.lordelor.giftinglib.Services.GiftAdminService;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Services.AdminService;
import velvinia.lordelorAdmin.lib.Services.AnnouncementService;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Services.ItineraryService;
import velvinia.lordelorAdmin.lib.Services.MessageService;
import velvinia.lordelorAdmin.lib.Services.MultimediaService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FCMListenerService extends FirebaseMessagingService {

    /**
     * When the system creates the service through the no-argument constructor this is the service
     * itself; every preference read and enqueue goes through it.
     */
    Context context;

    public FCMListenerService() {
        this.context = this;
    }

    /**
     * Lets callers run onMessageReceived against a different Context than the service instance.
     */
    public FCMListenerService(Context context) {
        this.context = context;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {

        message.getFrom();
        // Keys absent from the payload read as null, which every flag check below treats as false.
        Map<String, String> data = message.getData();

        String accessToken = null;
        // The stored value is split on " ;;; " and only the first piece is kept, e.g. "abc ;;;
        // xyz" gives "abc". If the stored value is not valid, accessToken stays null, and the gift
        // jobs receive a null extra.
        if(StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context)))
            accessToken = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", context).split(" ;;; ")[0];

        /* Data service */
        //isEventAdmin
        boolean isEventAdmin = data.get("isEventAdmin") != null ? Boolean.parseBoolean(data.get("isEventAdmin")) : false;
        // Boolean.parseBoolean returns true only for "true" in any letter case, so "1" or "yes"
        // leave the flag off. The eventId here is forwarded without comparing it to the current
        // event.
        if(isEventAdmin){
            Intent serviceIntent = new Intent(context, AdminService.class);
            serviceIntent.putExtra("actionId", AdminService.ACTION_GETADMINS);
            serviceIntent.putExtra("eventId", data.get("eventId"));
            serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
            // The raw response string is passed through only when the message includes one.
            if(data.get("response") != null) serviceIntent.putExtra("response", data.get("response"));

            AdminService.enqueueWork(context, AdminService.class, Constants.SERVICE_ADMIN, serviceIntent);
        }

        //isNewAnnouncement
        boolean isNewAnnouncement = data.get("isNewAnnouncement") != null ? Boolean.parseBoolean(data.get("isNewAnnouncement")) : false;
        // Announcements, like admin lists and itineraries, are not filtered by the current event.
        if(isNewAnnouncement){
            Intent serviceIntent = new Intent(context, AnnouncementService.class);
            serviceIntent.putExtra("actionId", AnnouncementService.ACTION_GET);
            serviceIntent.putExtra("eventId", data.get("eventId"));
            serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
            if(data.get("response") != null) serviceIntent.putExtra("response", data.get("response"));

            AnnouncementService.enqueueWork(context, AnnouncementService.class, Constants.SERVICE_ANNOUNCEMENT, serviceIntent);
        }

        //isUpdateGiftingFormatter
        boolean isUpdateGiftingFormatter = data.get("isUpdateGiftingFormatter") != null ? Boolean.parseBoolean(data.get("isUpdateGiftingFormatter")) : false;
        // The formatter update is keyed by the access token rather than an event id.
        if(isUpdateGiftingFormatter){
            Intent serviceIntent = new Intent(context, GiftService.class);
            serviceIntent.putExtra("actionId", GiftService.ACTION_UPDATEFORMATTER);
            serviceIntent.putExtra("accessToken", accessToken);
            serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
            if(data.get("response") != null) serviceIntent.putExtra("response", data.get("response"));

            GiftService.enqueueWork(context, GiftService.class, Constants.SERVICE_GIFT, serviceIntent);
        }

        //isNewGiftlist
        boolean isNewGiftlist = data.get("isNewGiftlist") != null ? Boolean.parseBoolean(data.get("isNewGiftlist")) : false;
        if(isNewGiftlist){
            // The stored current event is compared with equals, so a message whose eventId is null
            // never matches.
            String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
            // Payloads without an "eventId", and payloads for any other event, are dropped.
            if(eventId != null && eventId.equals(data.get("eventId"))) { //If the data belongs to the current event
                Intent serviceIntent = new Intent(context, GiftAdminService.class);
                serviceIntent.putExtra("actionId", GiftAdminService.ACTION_GETGIFTLIST);
                serviceIntent.putExtra("accessToken", accessToken);
                // The stored event id is sent, which at this point equals the message's eventId.
                serviceIntent.putExtra("eventId", eventId);
                serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                // The empty default means the notification reads " got you a gift!" when the
                // response is absent or cannot be parsed.
                String purchaserUserName = "";
                if(data.get("response") != null) {
                    serviceIntent.putExtra("response", data.get("response"));
                    try{
                        JSONObject responseBody = new JSONObject(data.get("response"));
                        // The response is expected to have the shape {"giftlists": {"someKey": [
                        // {"purchaserUserName": ...}, ... ]}}. Only the first key returned by
                        // names() and the first gift under it are read.
                        JSONObject giftLists = responseBody.getJSONObject("giftlists");

                        // An empty giftlists object yields an empty array. getJSONObject(0) on it
                        // then throws JSONException, which is caught below and leaves the name
                        // empty.
                        JSONArray tempGifts = giftLists.length() > 0 ? giftLists.getJSONArray(giftLists.names().getString(0)) : new JSONArray();

                        purchaserUserName = tempGifts.getJSONObject(0).getString("purchaserUserName");

                    }catch (JSONException e){
                        // After a parse error is reported, the job is still enqueued and the
                        // notification still shown.
                        ErrorService.reportError("JSONException", e.getStackTrace(), "FCMListener :: onMessageReceived() :: isNewGiftlist", context);
                    }
                }

                // The job is enqueued before the notification is built, and this notification is
                // raised here rather than by the service.
                GiftAdminService.enqueueWork(context, GiftAdminService.class, Constants.SERVICE_GIFTADMIN, serviceIntent);


                //Create notification using NotificationUtils
                NotificationUtils notificationUtils = new NotificationUtils(NotificationUtils.newGiftlist_notificationId);
                // initialize must come first because it creates the manager and builder that
                // showNotification uses.
                notificationUtils.initialize(context);
                notificationUtils.setPurchaseUserName(purchaserUserName);
                notificationUtils.showNotification(NotificationUtils.newGiftlist_notificationId);
            }
        }

        /* Notification service */
        //isNewMessage
        boolean isNewMessage = data.get("isHelpMessages") != null ? Boolean.parseBoolean(data.get("isHelpMessages")) : false;
        // The payload key is "isHelpMessages". This job carries no actionId, unlike the other jobs
        // in this method.
        if(isNewMessage){
            String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
            if(eventId != null && eventId.equals(data.get("eventId"))) { //If the data belongs to the current event

                Intent serviceIntent = new Intent(context, MessageService.class);
                serviceIntent.putExtra("senderSecondaryUserId", data.get("senderSecondaryUserId"));
                serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                // The notification helper travels parceled, holding only its id, for
                // MessageService to initialize and use.
                serviceIntent.putExtra("notificationUtils", new NotificationUtils(NotificationUtils.newMessage_notificationId));
                if(data.get("response") != null) serviceIntent.putExtra("response", data.get("response"));

                MessageService.enqueueWork(context, MessageService.class, Constants.SERVICE_MESSAGE, serviceIntent);
            }
        }

        //isItinerary
        boolean isItinerary = data.get("isItinerary") != null ? Boolean.parseBoolean(data.get("isItinerary")) : false;
        // The itinerary is fetched for the message's eventId whatever the current event is.
        if(isItinerary){
            Intent serviceIntent = new Intent(context, ItineraryService.class);
            serviceIntent.putExtra("actionId", ItineraryService.ACTION_GETITINERARY);
            serviceIntent.putExtra("eventId", data.get("eventId"));
            serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
            if(data.get("response") != null) serviceIntent.putExtra("response", data.get("response"));

            ItineraryService.enqueueWork(context, ItineraryService.class, Constants.SERVICE_ITINERARY, serviceIntent);
        }

        //isNewMultimedia
        boolean isNewMultimedia = data.get("isNewMultimedia") != null ? Boolean.parseBoolean(data.get("isNewMultimedia")) : false;
        if(isNewMultimedia){
            String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
            if(eventId != null && eventId.equals(data.get("eventId"))) { //If the data belongs to the current event
                Intent serviceIntent = new Intent(context, MultimediaService.class);
                serviceIntent.putExtra("actionId", MultimediaService.ACTION_UPDATEDB_DOWNLOADTHUMBNAILS);
                // This extra marks the job as push-triggered; the connectivity-triggered
                // multimedia job in InternetConnectionReceiver omits it.
                serviceIntent.putExtra("isNewMultimedia", true);
                serviceIntent.putExtra("notificationUtils", new NotificationUtils(NotificationUtils.newMultimediaUploaded_notificationId));
                serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());

                MultimediaService.enqueueWork(context, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, serviceIntent);
            }
        }

        //isNewWishlist
        boolean isNewWishlist = data.get("isNewWishlist") != null ? Boolean.parseBoolean(data.get("isNewWishlist")) : false;
        // Built like the gift list branch, but with the wishlist action and no notification or
        // response parsing.
        if(isNewWishlist){
            String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
            if(eventId != null && eventId.equals(data.get("eventId"))) { //If the data belongs to the current event
                Intent serviceIntent = new Intent(context, GiftAdminService.class);
                serviceIntent.putExtra("actionId", GiftAdminService.ACTION_GETWISHLIST);
                serviceIntent.putExtra("accessToken", accessToken);
                serviceIntent.putExtra("eventId", eventId);
                serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                if(data.get("response") != null) serviceIntent.putExtra("response", data.get("response"));

                GiftAdminService.enqueueWork(context, GiftAdminService.class, Constants.SERVICE_GIFTADMIN, serviceIntent);
            }
        }

    }
}
