/*
 * Tests the work a screen starts while opening, with EventsActivity as the screen. Covered are:
 * silent sign-in when no dated token is stored, uploading a stored push token and logged errors,
 * the sign-of-life post with its repeating alarm, the rate-the-app prompt, the store version
 * check, leaving an overfull demo event, and the gift reminder alarm. Each test first prepares
 * preferences or reseeds the fake server, then opens the screen through openEvents. It then
 * inspects server rows, preferences, started intents, shown dialogs or scheduled alarms. Opening
 * twice in one test runs the start-up checks twice, which several tests rely on.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

import com.google.android.gms.auth.api.signin.GoogleSignInActivity;

import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.DAO.ErrorDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Receivers.FeedbackReceiver;
import velvinia.cityConn.Receivers.GiftingReceiver;
import velvinia.cityConn.Receivers.SignOfLifeReceiver;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;

/** The checks every screen but the sign-in runs when it opens (BaseActivity.onCreate). */
public class BaseActivityTest extends InEventTest {

    /**
     * Reads one key of the app's permanent preference file, where the token, push id, open counter
     * and feedback counter are kept.
     */
    String pref(String key) {
        return HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", key, context);
    }

    /**
     * Builds a fresh EventsActivity on each call, so each call runs onCreate's checks again.
     * settle() runs before returning so the asserts see the results of the background work that
     * start-up queued.
     */
    EventsActivity openEvents() throws Exception {
        EventsActivity events;
        // The store page waits until the screen is up, as a real network is slower than a screen's start.
        synchronized (server) {
            events = Robolectric.buildActivity(EventsActivity.class).setup().get();
        }
        settle();
        return events;
    }

    @Test
    public void aScreenOpenedWithoutATokenDateSignsInSilentlyAndReturns() throws Exception {
        EventsActivity events = openEvents();
        // With no dated token stored, the first intent the screen starts carries
        // isSilentSignin=true.
        Intent silent = shadowOf(events).getNextStartedActivity();
        assertTrue(silent.getBooleanExtra("isSilentSignin", false));

        // Replays the silent sign-in by hand. LoginActivity is built from that intent, the account
        // picker it starts for a result is filled in and confirmed, and the picker's result code
        // and intent are fed back to LoginActivity.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, silent).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        GoogleSignInActivity account = Robolectric.buildActivity(GoogleSignInActivity.class, picker.intent).setup().get();
        account.email.setText("ann@example.org");
        account.name.setText("Ann");
        account.ok.performClick();
        shadowOf(login).receiveResult(picker.intent, shadowOf(account).getResultCode(), shadowOf(account).getResultIntent());
        settle();
        // After the result arrives, the login screen finishes by itself. The loop then checks that
        // every other screen it started is an account picker, so no further screen was opened.
        assertTrue(login.isFinishing());
        for (Intent i; (i = shadowOf(login).getNextStartedActivity()) != null; )
            assertEquals(GoogleSignInActivity.class.getName(), i.getComponent().getClassName());
        // The stored token ends in " ;;; " plus today's date. The second open shows that this
        // dated suffix stops the screen from asking for a sign-in again.
        assertTrue(pref("LordeLor_AccessToken").endsWith(" ;;; " + TimeUtils.getDate_str(null, false)));

        // With a dated token the screen no longer asks.
        events = openEvents();
        assertNull(shadowOf(events).getNextStartedActivity());
    }

    @Test
    public void aScreenUploadsTheStoredPushToken() throws Exception {
        signIn("ann@example.org", "Ann");
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_FCMRegistrationID", "token-1", context);
        openEvents();
        // After the upload the key is cleared, and the value appears as fcmId on one of the
        // server's users rows.
        assertNull(pref("LordeLor_FCMRegistrationID"));
        assertTrue(server.rows("users").stream().anyMatch(u -> "token-1".equals(u.optString("fcmId"))));
    }

    @Test
    public void aScreenUploadsLoggedErrorsAndDeletesThem() throws Exception {
        signIn("ann@example.org", "Ann");
        // Logs one error with the current stack and the comment "test :: here". The count check
        // confirms exactly one error is stored before the screen opens.
        ErrorService.reportError("IllegalStateException", new Throwable().getStackTrace(), "test :: here", context);
        assertEquals(1, new ErrorDAO(context).getErrors().size());
        openEvents();
        List<velvinia.cityConn.Beans.Error> left = new ErrorDAO(context).getErrors();
        // The local store may return null when empty. So either null or a list without this
        // comment counts as deleted.
        assertTrue(left == null || left.stream().noneMatch(e -> "test :: here".equals(e.getComment())));
        List<JSONObject> errors = server.rows("errors");
        assertEquals("test :: here", errors.get(0).optString("comment"));
    }

    @Test
    public void aScreenSendsSignOfLifeAndItsAlarmSendsTheNext() throws Exception {
        signIn("ann@example.org", "Ann");
        openEvents();
        // The first sign-of-life row reports appVersion 3.50, the same installed version the
        // upgrade test expects in "from 3.50".
        assertEquals("3.50", server.rows("signsOfLife").get(0).optString("appVersion"));
        ShadowAlarmManager.ScheduledAlarm next = alarm(context, SignOfLifeReceiver.class);
        // The next alarm is about four hours ahead. The difference in milliseconds is divided by
        // 60000 and rounded, for example 14,400,000 ms gives 240 minutes.
        assertEquals(240, Math.round((next.getTriggerAtMs() - System.currentTimeMillis()) / 60000.0));

        // A current event and an old last-sent time are stored before firing the alarm. This shows
        // that the receiver's post carries event 101 and that it moves the stored time past the
        // present timestamp.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", "101", context);
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SignOfLifeTime", "20000101000000", context);
        // Sending the alarm's PendingIntent runs SignOfLifeReceiver at once instead of waiting for
        // its trigger time.
        next.operation.send();
        settle();
        assertEquals("101", server.rows("signsOfLife").get(0).optString("eventId"));
        assertTrue(pref("LordeLor_SignOfLifeTime").compareTo(TimeUtils.getTimestamp(null, false)) > 0);
    }

    @Test
    public void aSecondOpenOnTheThirdDayAsksToRateTheAppAtMostTwice() throws Exception {
        // The counter is stored as "date ;;; count". Starting from "20000101 ;;; 2", an open on a
        // new day raises it to today ;;; 3 with no prompt, and the next open on that same day
        // shows the Feedback dialog.
        String today = TimeUtils.getDate_str(null, false);
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AppOpenCountAndDate", "20000101 ;;; 2", context);
        openEvents();
        assertNull(alert("Feedback"));
        assertEquals(today + " ;;; 3", pref("LordeLor_AppOpenCountAndDate"));

        EventsActivity events = openEvents();
        Dialog rate = alert("Feedback");
        rate.findViewById(R.id.buttonOk).performClick();
        Intent store = shadowOf(events).getNextStartedActivity();
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(events).getNextStartedActivity();
        assertEquals(velvinia.cityConn.Utils.Urls.playstoreListing, store.getDataString());
        assertEquals("1", pref("LordeLor_FeedbackRequestedCount"));
        // Rating raises FeedbackRequestedCount to 1 and resets the open count to 0 for today.
        assertEquals(today + " ;;; 0", pref("LordeLor_AppOpenCountAndDate"));

        // After two requests the app stops asking.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_FeedbackRequestedCount", "2", context);
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AppOpenCountAndDate", today + " ;;; 5", context);
        // The earlier Feedback dialog is dismissed so it cannot make alert("Feedback") non-null.
        // With two requests already made, a count of 5 gets no prompt, and the open only resets
        // the count to 0.
        rate.dismiss();
        openEvents();
        assertNull(alert("Feedback"));
        assertEquals(today + " ;;; 0", pref("LordeLor_AppOpenCountAndDate"));
    }

    /**
     * Returns a seed change that rewrites the fake store page for this app, replacing the version
     * text ">1.0.0<" with the one given. For example, "3.60" turns ">1.0.0<" into ">3.60<", which
     * is the version the upgrade check then reads.
     */
    static Change storeVersion(String version) {
        return seed -> {
            JSONObject pages = seed.getJSONObject("config").getJSONObject("pages");
            String key = "/store/apps/details?id=velvinia.cityConn";
            pages.put(key, pages.getString(key).replace(">1.0.0<", ">" + version + "<"));
        };
    }

    @Test
    public void aNewerStoreVersionPromptsToUpgrade() throws Exception {
        server = reseed(server, context, storeVersion("3.60"));
        openEvents();
        // The upgrade dialog is awaited rather than expected directly after openEvents.
        await(() -> alert("Upgrade App") != null);
        Dialog prompt = alert("Upgrade App");
        // The body names both versions: the installed 3.50 and the store's 3.60.
        assertTrue(((TextView) prompt.findViewById(R.id.alertBody)).getText().toString().contains("from 3.50 to 3.60"));
        prompt.findViewById(R.id.buttonCancel).performClick();
        // "Later" (buttonCancel) records the offered version as ignored in the version checker's
        // own preference file, not the app's.
        assertEquals("3.60", context.getSharedPreferences("AppVersionChecker_PREF_DATA_PERM", 0).getString("AppVersionChecker_VersionUserIgnored", null));

        // A new major version must be taken: no "Later", even when that version was ignored before.
        server = reseed(server, context, storeVersion("4.0"));
        context.getSharedPreferences("AppVersionChecker_PREF_DATA_PERM", 0).edit().remove("AppVersionChecker_Version")
                .putString("AppVersionChecker_VersionUserIgnored", "4.0").commit();
        EventsActivity events = openEvents();
        // The await also rejects the earlier 3.60 prompt, so it only ends once the new 4.0 dialog
        // is shown.
        await(() -> alert("Upgrade App") != null && alert("Upgrade App") != prompt);
        Dialog mustUpgrade = alert("Upgrade App");
        assertEquals(View.GONE, mustUpgrade.findViewById(R.id.buttonCancel).getVisibility());
        mustUpgrade.findViewById(R.id.buttonOk).performClick();
        Intent store = shadowOf(events).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(events).getNextStartedActivity();
        // Unlike the rate prompt, the upgrade opens the store page on the fake server's URL.
        assertEquals(server.url() + "/store/apps/details?id=velvinia.cityConn", store.getDataString());
    }

    @Test
    public void aDemoEventWithMoreThanTenUsersIsLeft() throws Exception {
        // Seeds demo event 104 (tag 'demo', ending 2099-12-31) with eleven joined users, D0 to
        // D10, which is already more than ten before the signed-in user joins.
        server = reseed(server, context, seed -> {
            seed.getJSONArray("events").put(new JSONObject("{eventId:'104', eventName:'Try It', eventAccessLevel:2, eventEndDate:20991231, eventTags:'demo'}"));
            for (int i = 0; i < 11; i++) {
                seed.getJSONArray("users").put(new JSONObject().put("id", "D" + i).put("email", "d" + i + "@example.org").put("name", "Demo " + i));
                seed.getJSONArray("joined").put(new JSONObject().put("eventId", "104").put("userId", "D" + i));
            }
        });
        signIn("ann@example.org", "Ann");
        openEvents();
        // Joins 104 directly. The FeedbackReceiver alarm appearing is then awaited before the
        // screen is reopened.
        HelperUtils.joinEvent(0, "104", null, null, true, false, context);
        await(() -> alarm(context, FeedbackReceiver.class) != null);
        settle();

        // Reopening runs the check against event 104. Confirming "Demo Exceeded!" clears the
        // current event to "", starts EventsActivity again past any earlier intents, and finishes
        // this screen.
        EventsActivity events = openEvents();
        Dialog demo = alert("Demo Exceeded!");
        demo.findViewById(R.id.buttonOk).performClick();
        assertEquals("", pref("LordeLor_CurrentEvent"));
        Intent next = shadowOf(events).getNextStartedActivity();
        while (!next.getComponent().getClassName().equals(EventsActivity.class.getName())) next = shadowOf(events).getNextStartedActivity();
        assertTrue(events.isFinishing());
    }

    @Test
    public void aScreenSchedulesTheGiftReminderThatPostsANotification() throws Exception {
        // Seeds one wishlist for event 103 with a single item. Its links are paths on the fake
        // server.
        server = reseed(server, context, seed -> seed.put("wishlists", new JSONArray().put(new JSONObject("{id:1, eventId:'103', name:'baby-shower',"
                + " url:'/store/wishlist/baby-shower', provider:1, items:[{code:'B001', customCode:'B001', name:'Soft Blanket', price:'25.00',"
                + " url:'/store/item/B001', image:'/store/images/B001.png'}]}"))));
        signIn("ann@example.org", "Ann");
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", "103", context);
        HelperUtils.startNewEvent("103", context);
        // The isNewWishlist push for 103 arrives after 103 has been stored as the current event
        // and started with startNewEvent.
        push("isNewWishlist", "true", "eventId", "103");

        openEvents();
        ShadowAlarmManager.ScheduledAlarm reminder = alarm(context, GiftingReceiver.class);
        // The last interval (1 day) before the wishlist's session, 2099-10-20 10:00.
        Calendar day = TimeUtils.getCalendar(20991019, 1000, false);
        assertEquals(day.getTimeInMillis(), reminder.getTriggerAtMs(), 2000);
        // Once the 1-day reminder is scheduled, the wishlist records all three intervals, 7, 3 and
        // 1, as done.
        assertEquals("7, 3, 1", new GiftDAO("103", context).getWishlist(false).getNotificationIntervalDone());

        reminder.operation.send();
        settle();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing the reminder posts the gift text under NotificationUtils.ID_GIFT.
        assertEquals("Pick a gift for the couple!", shadowOf(notifications).getNotification(NotificationUtils.ID_GIFT).extras.getString("android.text"));
    }
}
