/*
 * Drives the app's broadcast receivers through Robolectric. boot cancels the session feedback
 * alarm and then sends ACTION_BOOT_COMPLETED, so a boot test can see whether handling the boot set
 * that alarm again. The tests check three things: boot restarts the current event until its stored
 * timeline shows it has ended; a push handled offline is kept as an unsent call and replayed when
 * a connectivity broadcast arrives; and firing the feedback alarm notifies about an ended session.
 * pref and set read and write the app's permanent preferences file.
 */
package velvinia.cityConn.Receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.DAO.AnnouncementDAO;
import velvinia.cityConn.DAO.UnsentDAO;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.CustomAlarmManager;
import velvinia.cityConn.Utils.HelperUtils;

/** What the app does when Android reports a boot, a connection or one of the app's alarms. */
public class ReceiversTest extends InEventTest {

    String pref(String key) {
        return HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", key, context);
    }

    void set(String key, String value) {
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", key, value, context);
    }

    void boot() throws Exception {
        // Cancelling first means an alarm found after boot was set by the boot handling, not left
        // from earlier work.
        new CustomAlarmManager(CustomAlarmManager.ALARMID_UPCOMINGITINERARYSESSIONFEEDBACK, null, context).cancelAlarm();
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
    }

    @Test
    public void bootRestartsTheCurrentEventUntilItHasEnded() throws Exception {
        // Adds event 105 with an end date in the past, used below as an event that has ended.
        server = reseed(server, context, seed -> seed.getJSONArray("events")
                .put(new JSONObject("{eventId:'105', eventName:'Last Year', eventAccessLevel:2, eventEndDate:20200101}")));
        signIn("ann@example.org", "Ann");
        set("LordeLor_CurrentEvent", "101");
        // An error reported before boot is expected to reach the server's errors table once boot
        // runs.
        ErrorService.reportError("IllegalStateException", null, "before boot", context);
        boot();
        // Boot fetched the current event's announcements, so one is stored for event 101.
        assertEquals(1, new AnnouncementDAO(context, "101").getAllAnnouncements(false).size());
        // The stored timeline starts with the event id followed by the " ;;; " separator.
        assertTrue(pref("LordeLor_EventTimeline").startsWith("101 ;;; "));
        assertNotNull(alarm(context, FeedbackReceiver.class));
        assertEquals("before boot", server.rows("errors").get(0).optString("comment"));
        // Boot made exactly one sign-of-life call.
        assertEquals(1, server.rows("signsOfLife").size());

        // An event with no timeline stored yet still restarts; once its timeline shows it ended, it does not.
        set("LordeLor_CurrentEvent", "105");
        boot();
        assertNotNull(alarm(context, FeedbackReceiver.class));
        assertTrue(pref("LordeLor_EventTimeline").startsWith("105 ;;; "));
        // The timeline stored by the boot just above is for 105, which has ended, so this boot
        // sets no feedback alarm.
        boot();
        assertNull(alarm(context, FeedbackReceiver.class));
    }

    @Test
    public void aCallMadeOfflineIsReplayedWhenTheConnectionReturns() throws Exception {
        signIn("ann@example.org", "Ann");
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the app sees itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        push("isAnnouncement", "true", "eventId", "101");
        // The announcement fetch did not run: nothing is stored (read back as null), one HTTP call
        // waits in UnsentDAO, and the connection receiver has been enabled.
        assertNull(new AnnouncementDAO(context, "101").getAllAnnouncements(false));
        assertEquals(1, new UnsentDAO(context).getAllUnsentHTTP().size());
        ComponentName receiver = new ComponentName(context, InternetConnectionReceiver.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager().getComponentEnabledSetting(receiver));

        // Restoring the saved network info and broadcasting CONNECTIVITY_ACTION reaches the
        // now-enabled receiver.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals("Welcome to the Open Tech Meetup!", new AnnouncementDAO(context, "101").getAllAnnouncements(false).get(0).getAnnouncement());
        // After the replay the queue is empty (null, as for no rows) and the receiver is disabled
        // again.
        assertNull(new UnsentDAO(context).getAllUnsentHTTP());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, context.getPackageManager().getComponentEnabledSetting(receiver));
    }

    @Test
    public void theSessionFeedbackAlarmAsksAboutAnEndedSession() throws Exception {
        // Adds session 209, already ended, with session feedback switched on.
        server = reseed(server, context, seed -> seed.getJSONArray("sessions").put(new JSONObject("{eventId:'101', sessionId:209,"
                + " sessionName:'Warm-up', sessionDate:20200101, sessionEndDate:20200101, startTime:900, endTime:1000, sessionDetails:'', colorHexCode:'#000000', isSessionFeedback:true}")));
        signIn("ann@example.org", "Ann");
        set("LordeLor_CurrentEvent", "101");
        // Starting the event schedules the feedback alarm that the next lines fire by hand.
        HelperUtils.startNewEvent("101", context);
        settle();
        // alarm returns the scheduled alarm; sending its operation delivers it as the alarm
        // manager would.
        alarm(context, FeedbackReceiver.class).operation.send();
        settle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any notification whose text begins with the session name and " - " passes; the rest of
        // the text is not checked.
        assertTrue(shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> String.valueOf(n.extras.getCharSequence("android.text")).startsWith("Warm-up - ")));
    }
}
