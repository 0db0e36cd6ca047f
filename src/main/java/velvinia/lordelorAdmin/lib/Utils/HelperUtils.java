/*
 * Keeps the app's state as strings in the LordeLorAdmin_PREF_DATA_PERM preferences and drives
 * event start-up from that state. startNewEvent_lib writes the user, token, domain and event id,
 * and may then call startNewEvent. startNewEvent reads the current event back, clears event
 * details through cleanEventDetails and enqueues the sync services when the stored admin status is
 * 1. getSharedPreferencesString supplies defaults for unset keys, so these callers can parse
 * values without null checks.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.widget.Toast;

import velvinia.lordelorAdmin.lib.Beans.EventConfig;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Interfaces.NotificationUtilsInterface;
import velvinia.lordelorAdmin.lib.Services.AdminService;
import velvinia.lordelorAdmin.lib.Services.AnnouncementService;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Services.EventService;
import velvinia.lordelorAdmin.lib.Services.InviteService;
import velvinia.lordelorAdmin.lib.Services.ItineraryService;
import velvinia.lordelorAdmin.lib.Services.MultimediaService;
import velvinia.lordelorAdmin.lib.Services.PollService;
import velvinia.lordelorAdmin.lib.Services.VenueService;

/**
 * Static helpers for toasts, the LordeLorAdmin_PREF_DATA_PERM preferences, background threads and
 * switching the current event.
 */
public class HelperUtils {
    public static final String TAG = "VELVINIA";
    public static final boolean isLog = true;

    /**
     * A duration of zero, which is the value of Toast.LENGTH_SHORT, is replaced by LENGTH_LONG;
     * any other value is passed to makeText unchanged.
     */
    public static void showToastMessage(Context context, String message, int duration) {
        if (duration == 0) {
            duration = Toast.LENGTH_LONG;
        }
        Toast toast = Toast.makeText(context, message, duration);
        // The toast is centred vertically with no offset.
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so a read right after this
     * call sees the new value. A null value removes the key, which is how cleanEventDetails clears
     * the current event.
     */
    public static void setSharedPreferencesString(String file, String key, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, 0).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns the stored string or, when the key is unset, the default from the switch; keys
     * outside the switch still return null. For example, an unset LordeLorAdmin_AdminStatus reads
     * as "0", so the Integer.parseInt in startNewEvent does not fail before any status was stored.
     */
    public static String getSharedPreferencesString(String file, String key, Context context) {
        String value = context.getSharedPreferences(file, 0).getString(key, null);
        if (value == null) {
            // Defaults for keys that have never been stored
            switch (key) {
                case "LordeLorAdmin_CurrentEvent":
                case "LordeLorAdmin_OpenedWishlistItem":
                    value = "";
                    break;
                case "LordeLorAdmin_UserEditDone":
                case "LordeLorAdmin_asLib":
                    value = "false";
                    break;
                case "LordeLorAdmin_AdminStatus":
                case "LordeLorAdmin_Hint_Announcement":
                case "LordeLorAdmin_Hint_Itinerary":
                case "LordeLorAdmin_Hint_VendorPlanner":
                    value = "0";
                    break;
            }
        }
        return value;
    }

    /**
     * Starts the thread before returning it, so the caller may join it but must not start it
     * again. An Exception from the runnable is passed with its stack trace to
     * ErrorService.reportError and the thread then ends; an Error is not caught.
     */
    public static Thread performOnBackgroundThread(final Runnable runnable, final Context context) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    runnable.run();
                } catch (Exception e) {
                    ErrorService.reportError("Exception", e.getStackTrace(), "HelperUtils :: performOnBackgroundThread()", context);
                }
            }
        };
        thread.start();
        return thread;
    }

    public static EventConfig getEventConfig(String primaryUserId, String secondaryUserId, String accessToken, String userName, String userEmailId, String eventId, String mainUserCurrentEvent, String baseDomainName, Context context) {
        return new EventConfig(primaryUserId, secondaryUserId, accessToken, userName, userEmailId, eventId, mainUserCurrentEvent, baseDomainName, context);
    }

    /**
     * Stores the signed-in user, token, base domain and event id, and marks admin and library
     * mode. It makes sure event data exists for a single event id, and runs startNewEvent only
     * when no event was current before this call. Switching from one event to another through this
     * method therefore stores the new id without re-running the services.
     */
    public static void startNewEvent_lib(String primaryUserId, String secondaryUserId, String accessToken, String userName, String userEmailId, String eventId, String mainUserCurrentEventId, String baseDomainName, boolean startMainActivityAndFinish, Class mainActivity, InternetConnectionReceiverInterface internetConnectionReceiver, NotificationUtilsInterface notificationUtils, Context context) {
        // Read before CurrentEvent is overwritten below: hadCurrentEvent records whether an event
        // was already current.
        boolean hadCurrentEvent = StringUtils.isValid(getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context));
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_PrimaryUserId", primaryUserId, context);
        // The token is stored as token + " ;;; " + date; NetworkUtils sends only the part before
        // that separator.
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AccessToken", accessToken+" ;;; "+TimeUtils.getDate_str(null, false), context);
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_UserName", userName, context);
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_UserEmailId", userEmailId, context);
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", secondaryUserId, context);
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_MainUser_CurrentEvent", mainUserCurrentEventId, context);
        new Urls(Urls.URL_NONE, context).setBaseDomain(baseDomainName);
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", eventId, context);
        // Admin status 1 is the value startNewEvent checks before enqueuing any service.
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AdminStatus", Integer.toString(1), context);
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_asLib", "true", context);
        if (StringUtils.isValid(eventId)) {
            // eventId may hold several ids joined by ", ". For example, "12, 15" splits into two
            // parts and skips the lookup. "12" checks the local events and fetches all events from
            // the server when none are stored.
            if (eventId.split(", ").length == 1) {
                if (new EventsDAO(eventId, context).getEvents() == null) {
                    new EventService(internetConnectionReceiver, context).getAllEventsFromServer();
                }
            }
        }
        if (!hadCurrentEvent && StringUtils.isValid(eventId)) {
            startNewEvent(internetConnectionReceiver, notificationUtils, context);
        }
        if (startMainActivityAndFinish) {
            Intent callingIntent = new Intent(context, mainActivity);
            // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that is not an
            // Activity, such as a service or the application context.
            callingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callingIntent);
        }
    }

    /**
     * Restarts syncing for the stored current event. It clears event state and notifications,
     * then, only for admin status 1, enqueues seven jobs: venue, itinerary, poll, announcement,
     * multimedia, invite and admin. Each job has its own job id from Constants.
     */
    public static void startNewEvent(InternetConnectionReceiverInterface internetConnectionReceiver, NotificationUtilsInterface notificationUtils, Context context) {
        Intent service;
        // The id must be read before cleanEventDetails removes it and written back afterwards; in
        // any other order the itinerary and announcement jobs would get an empty event id.
        String currentEventId = getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        cleanEventDetails(context);
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", currentEventId, context);
        int adminStatus = Integer.parseInt(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_AdminStatus", context));
        int actionId = 1;
        if (adminStatus == 1) {
            // A new Intent is built for each service, so extras set for one service do not carry
            // into the next. Every job except the announcement one gets actionId 1, and only the
            // itinerary and announcement jobs receive the event id.
            service = new Intent(context, VenueService.class);
            service.putExtra("actionId", actionId);
            service.putExtra("internetConnectionReceiver", internetConnectionReceiver);
            VenueService.enqueueWork(context, VenueService.class, Constants.SERVICE_VENUE, service);
            service = new Intent(context, ItineraryService.class);
            service.putExtra("actionId", actionId);
            service.putExtra("eventId", currentEventId);
            service.putExtra("internetConnectionReceiver", internetConnectionReceiver);
            ItineraryService.enqueueWork(context, ItineraryService.class, Constants.SERVICE_ITINERARY, service);
            service = new Intent(context, PollService.class);
            service.putExtra("actionId", actionId);
            service.putExtra("internetConnectionReceiver", internetConnectionReceiver);
            PollService.enqueueWork(context, PollService.class, Constants.SERVICE_POLLS, service);
            service = new Intent(context, AnnouncementService.class);
            service.putExtra("actionId", AnnouncementService.ACTION_GET);
            service.putExtra("eventId", currentEventId);
            service.putExtra("internetConnectionReceiver", internetConnectionReceiver);
            AnnouncementService.enqueueWork(context, AnnouncementService.class, Constants.SERVICE_ANNOUNCEMENT, service);
            service = new Intent(context, MultimediaService.class);
            service.putExtra("actionId", actionId);
            service.putExtra("internetConnectionReceiver", internetConnectionReceiver);
            // Only the multimedia job also receives the notificationUtils callback.
            service.putExtra("notificationUtils", notificationUtils);
            MultimediaService.enqueueWork(context, MultimediaService.class, Constants.SERVICE_MULTIMEDIA, service);
            service = new Intent(context, InviteService.class);
            service.putExtra("actionId", actionId);
            service.putExtra("internetConnectionReceiver", internetConnectionReceiver);
            InviteService.enqueueWork(context, InviteService.class, Constants.SERVICE_INVITE, service);
            service = new Intent(context, AdminService.class);
            service.putExtra("actionId", actionId);
            service.putExtra("internetConnectionReceiver", internetConnectionReceiver);
            AdminService.enqueueWork(context, AdminService.class, Constants.SERVICE_ADMIN, service);
        }
    }

    /**
     * Removes the current event id, so it then reads as the default "", and cancels every
     * notification this app has posted.
     */
    public static void cleanEventDetails(Context context) {
        setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", null, context);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
