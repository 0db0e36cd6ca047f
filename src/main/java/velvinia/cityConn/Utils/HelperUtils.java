/*
 * Static helpers built on the library HelperUtils. getSharedPreferencesString supplies per-key
 * defaults for the preferences the rest of the app reads. performOnBackgroundThread runs work on a
 * new thread and reports what it throws. The event methods form a chain. joinEvent checks access
 * and may ask for confirmation. joinEvent_confirmed marks the join and, when the event changes,
 * calls cleanCurrentEvent, stores the new id and runs startNewEvent in the background to queue the
 * per-event jobs. Then it opens the target screen. setAdminParams passes the stored identity to
 * startNewEvent_lib.
 */
package velvinia.cityConn.Utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Activities.FeedbackActivity;
import velvinia.cityConn.Activities.Gift.WishlistActivity;
import velvinia.cityConn.Activities.ItineraryActivity;
import velvinia.cityConn.Activities.Multimedia.MultimediaActivity;
import velvinia.cityConn.Activities.Poll.PollQuestionsActivity;
import velvinia.cityConn.Activities.RSVPActivity;
import velvinia.cityConn.Activities.SigninActivity;
import velvinia.cityConn.Activities.UsersActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Tags;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.AnnouncementService;
import velvinia.cityConn.Services.DocumentService;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.EventService;
import velvinia.cityConn.Services.FeedbackService;
import velvinia.cityConn.Services.ItineraryService;
import velvinia.cityConn.Services.MessageService;
import velvinia.cityConn.Services.MultimediaService;
import velvinia.cityConn.Services.PollService;
import velvinia.cityConn.Services.RSVPService;
import velvinia.cityConn.Services.SpeakerService;
import velvinia.cityConn.Services.TravelInfoService;
import velvinia.cityConn.Services.UserService;
import velvinia.cityConn.Services.VendorService;
import velvinia.cityConn.Services.WeddingService;

/**
 * Static helpers of the user app: the LordeLor_PREF_DATA_PERM preferences, toasts, background
 * threads and the current event. Toasts and setSharedPreferencesString come from the admin module's
 * HelperUtils.
 */
public class HelperUtils extends velvinia.lordelorAdmin.lib.Utils.HelperUtils {

    /**
     * Returns the stored value, else the default below; other keys return null when unset.
     */
    public static String getSharedPreferencesString(String file, String key, Context context) {
        // Mode 0 is Context.MODE_PRIVATE. The defaults below apply only to an absent key; a stored
        // empty string is returned as it is.
        String value = context.getSharedPreferences(file, 0).getString(key, null);
        if (value == null) {
            switch (key) {
                case "LordeLor_CurrentEvent":
                case "LordeLor_MessageSenderSpam":
                case "LordeLor_OpenedWishlistItem":
                case "LordeLor_SelfCheckins":
                    value = "";
                    break;
                case "LordeLor_Hint_MessageSpam":
                case "LordeLor_MultimediaScrollToPosition":
                    value = "0";
                    break;
                // "<page count> ; <last requested position>"
                case "LordeLor_EventPageNumAndPosition":
                    value = "1 ; 0";
                    break;
            }
        }
        return value;
    }

    /**
     * Returns the thread it has already started, so a caller may join it. An Exception from the
     * runnable is reported instead of ending the process. An Error is not caught.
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

    /**
     * Forgets the current event: its id, its notifications and its session-feedback alarm.
     */
    public static void cleanCurrentEvent(Context context) {
        // Runs before joinEvent_confirmed stores the new id, so this write cannot erase it.
        setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", null, context);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // startNewEvent arms this alarm again for the next event.
        new CustomAlarmManager(CustomAlarmManager.ALARMID_UPCOMINGITINERARYSESSIONFEEDBACK, null, context).cancelAlarm();
    }

    /**
     * Enqueues the per-event syncs (actionId 1 with eventId unless noted) and arms the
     * session-feedback alarm. Blocks only on the event lookup.
     */
    public static void startNewEvent(String eventId, Context context) {
        // Read on the calling thread, which is a background thread when joinEvent_confirmed calls
        // it. It is null for an unknown event, and the feedback check below allows for that.
        Event event = new EventsDAO(context).getEvent(eventId);
        // The intents carry "actionId" and "eventId", the extras each service's onHandleWork
        // reads. JobIntentService requires a job id to stay tied to one service class.
        enqueue(AnnouncementService.class, Constants.SERVICE_ANNOUNCEMENT, 1, eventId, context);
        enqueue(ItineraryService.class, Constants.SERVICE_ITINERARY, 1, eventId, context);
        enqueue(MultimediaService.class, Constants.SERVICE_MULTIMEDIA, 1, eventId, context);
        enqueue(PollService.class, Constants.SERVICE_POLLS, 1, eventId, context);
        enqueue(UserService.class, Constants.SERVICE_USER, UserService.ACTION_GETUSERS, eventId, context);
        enqueue(RSVPService.class, Constants.SERVICE_RSVP, RSVPService.ACTION_GETRSVP, eventId, context);
        enqueue(SpeakerService.class, Constants.SERVICE_SPEAKER, SpeakerService.ACTION_GETSPEAKERS, eventId, context);
        // Second job under the same SpeakerService job id, with a different action.
        enqueue(SpeakerService.class, Constants.SERVICE_SPEAKER, SpeakerService.ACTION_GETQUESTIONS, eventId, context);
        enqueue(TravelInfoService.class, Constants.SERVICE_TRAVELINFO, TravelInfoService.ACTION_GETTRAVELINFO, eventId, context);
        enqueue(VendorService.class, Constants.SERVICE_VENDOR, VendorService.ACTION_GETVENDORS, eventId, context);
        enqueue(DocumentService.class, Constants.SERVICE_DOCUMENT, 1, eventId, context);
        // actionId 1 is MessageService.ACTION_RECEIVE with no messageId, so the event's whole
        // message history is fetched.
        enqueue(MessageService.class, Constants.SERVICE_MESSAGE, 1, eventId, context);
        enqueue(EventService.class, Constants.SERVICE_EVENT, EventService.ACTION_DEFAULTUSERS, eventId, context);
        if (event != null && event.isCustomFeedback())
            enqueue(FeedbackService.class, Constants.SERVICE_FEEDBACK, FeedbackService.ACTION_GETCUSTOMFEEDBACK, eventId, context);
        // WeddingService uses the literal job id 410 rather than a value from Constants.
        if (Tags.isTagPresent(new String[]{"wedding"}, event))
            enqueue(WeddingService.class, 410, WeddingService.ACTION_DOWNLOADDETAILS, eventId, context);
        new CustomAlarmManager(CustomAlarmManager.ALARMID_UPCOMINGITINERARYSESSIONFEEDBACK, null, context).setAlarm(0, false);
    }

    /**
     * A private helper, so every job is queued with the same two extras.
     */
    private static void enqueue(Class service, int jobId, int actionId, String eventId, Context context) {
        JobIntentService.enqueueWork(context, service, jobId, new Intent(context, service).putExtra("actionId", actionId).putExtra("eventId", eventId));
    }

    /**
     * Joins the event and opens the section of targetFlag (1 attendees, 2 itinerary, 3 wishlist,
     * 4 gallery, 5 announcements, 6 RSVP, 7 feedback, 8 polls, else the event). A protected event
     * the user has no access to opens SigninActivity instead, unless isAsAdmin. Switching from
     * another event asks first, unless isConfirmed; the dialog's AlertUtils is returned, else null.
     */
    public static AlertUtils joinEvent(final int targetFlag, final String eventId, String unused, CustomResources resources, boolean isConfirmed, boolean isAsAdmin, final Context context) {
        // An event unknown to EventsDAO does nothing and returns null.
        Event event = new EventsDAO(context).getEvent(eventId);
        if (event == null)
            return null;
        // Open events, and events whose access flag was stored (for example by
        // LoginService.eventSignin), skip sign-in.
        if (!isAsAdmin && event.getAccessLevel() != Event.ACCESSLEVEL_OPEN && !new EventsDAO(context).isUserAccess(eventId)) {
            startActivity(new Intent(context, SigninActivity.class).putExtra("eventId", eventId), context);
            return null;
        }
        // Rejoining the current event skips the dialog. For example, with current event "5",
        // joinEvent(2, "5", ...) goes straight to the itinerary.
        if (isConfirmed || eventId.equals(getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context))) {
            joinEvent_confirmed(targetFlag, eventId, context);
            return null;
        }
        final AlertUtils alertUtils = new AlertUtils(resources, false, context);
        // The event name replaces REPLACE_WITH_EVENTNAME in the message.
        alertUtils.getAlertDialog(context.getString(R.string.event_join_title),
                context.getString(R.string.event_join_msg).replace("REPLACE_WITH_EVENTNAME", event.getName()), "Join NOW", "Later", false,
                new View.OnClickListener() {
                    public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                        // The join runs only from "Join NOW"; "Later" just closes the dialog.
                        joinEvent_confirmed(targetFlag, eventId, context);
                    }
                },
                new View.OnClickListener() {
                    public void onClick(View v) {
                        alertUtils.dismissAlertDialog();
                    }
                }).show();
        return alertUtils;
    }

    private static void joinEvent_confirmed(int targetFlag, final String eventId, final Context context) {
        // The join is recorded locally. EventService.ACTION_JOINEVENT then sends it to the server
        // as a background job.
        new EventsDAO(context).updateEventUserJoin(eventId, true);
        enqueue(EventService.class, Constants.SERVICE_EVENT, EventService.ACTION_JOINEVENT, eventId, context);

        // Only a change of event resets state. Rejoining keeps the notifications, the alarm and
        // the queued syncs.
        if (!eventId.equals(getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context))) {
            // Cleaning must come before storing the new id, because cleanCurrentEvent writes null
            // to the same key.
            cleanCurrentEvent(context);
            setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", eventId, context);
            // startNewEvent runs off the calling thread because of its DAO lookup. It uses the
            // captured eventId, not the preference.
            performOnBackgroundThread(new Runnable() {
                public void run() {
                    startNewEvent(eventId, context);
                }
            }, context);
        }

        Class target;
        switch (targetFlag) {
            case 1: target = UsersActivity.class; break;
            case 2: target = ItineraryActivity.class; break;
            case 3: target = WishlistActivity.class; break;
            case 4: target = MultimediaActivity.class; break;
            case 5: target = AnnouncementActivity.class; break;
            case 6: target = RSVPActivity.class; break;
            case 7: target = FeedbackActivity.class; break;
            case 8: target = PollQuestionsActivity.class; break;
            default: target = EventActivity.class;
        }
        // Started after the preference is written, so the target screen reads the new current
        // event. The sync jobs may still be queuing.
        startActivity(new Intent(context, target).putExtra("eventId", eventId), context);
    }

    private static void startActivity(Intent intent, Context context) {
        // A context that is not an Activity, such as a service or the application, needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Hands the signed-in user over to the admin module for eventIds (one id or "id1, id2"). With
     * startAdminActivity the admin screen opens and the hand-over runs off the calling thread, as
     * it may fetch the admin's events; otherwise only the admin preferences are written, at once.
     */
    public static void setAdminParams(final String eventIds, final boolean startAdminActivity, final Context context) {
        // The preferences are read when the runnable runs, not when it is built.
        Runnable handOver = new Runnable() {
            public void run() {
                // Only the part before " ;;; " of the stored token is passed. One event id selects
                // the library EventActivity; a ", "-separated list such as "3, 7" splits into 2
                // parts and selects EventsActivity.
                startNewEvent_lib(
                        getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_PrimaryUserId", context),
                        getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context),
                        getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0],
                        getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context),
                        getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EmailId", context),
                        eventIds,
                        getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context),
                        Urls.baseDomain,
                        startAdminActivity,
                        eventIds.split(", ").length == 1 ? velvinia.lordelorAdmin.Activities.Event.EventActivity.class : velvinia.lordelorAdmin.Activities.Event.EventsActivity.class,
                        new velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver(),
                        new velvinia.lordelorAdmin.Utils.NotificationUtils(0),
                        context);
            }
        };
        // Without the admin screen the hand-over runs synchronously, so the preferences are
        // written before this method returns.
        if (startAdminActivity)
            performOnBackgroundThread(handOver, context);
        else
            handOver.run();
    }
}
