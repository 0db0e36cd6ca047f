/*
 * Feeds Firebase-style pushes to FCMListenerService and checks the stored data, preferences,
 * notifications and server rows each push leaves. listener builds a fresh service for token
 * updates, while push, call and reseed come from InEventTest. Most tests sign in first, and
 * several push isEventImageDownload first so event 101 is stored locally before later pushes
 * change it. The largest test pushes each flag in a table of notifying flags, clearing
 * notifications between pushes, then goes through the data-only flags one by one and ends by
 * exiting the event.
 */
package velvinia.cityConn.Services.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.EventsLeadsDAO;
import velvinia.cityConn.DAO.FeedbackDAO;
import velvinia.cityConn.DAO.MessagesDAO;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.DAO.ProfileDAO;
import velvinia.cityConn.DAO.SpeakerDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.DAO.VendorDAO;
import velvinia.cityConn.DAO.LooksDAO;
import velvinia.cityConn.Receivers.FeedbackReceiver;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.lordelor.facefeaturelib.DAO.FeaturesDAO;

/** Pushes handed to the app's FCMListenerService as Firebase would, and the work each one starts. */
public class FCMListenerServiceTest extends InEventTest {

    FCMListenerService listener() {
        // create runs the service's onCreate without starting it, which is enough to call
        // onNewToken directly.
        return Robolectric.buildService(FCMListenerService.class).create().get();
    }

    String pref(String key) {
        return HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", key, context);
    }

    @Test
    public void aNewTokenIsUploadedOnceSignedIn() throws Exception {
        listener().onNewToken("token-2");
        settle();
        // Before sign-in the token is only kept in preferences.
        assertEquals("token-2", pref("LordeLor_FCMRegistrationID"));

        signIn("ann@example.org", "Ann");
        listener().onNewToken("token-3");
        settle();
        // Once signed in, the token reaches the server's users table and the kept copy is cleared,
        // read back as null.
        assertNull(pref("LordeLor_FCMRegistrationID"));
        assertTrue(server.rows("users").stream().anyMatch(u -> "token-3".equals(u.optString("fcmId"))));
    }

    @Test
    public void anEventImagePushFetchesTheEventAndItsImage() throws Exception {
        signIn("ann@example.org", "Ann");
        // Fetches event 101 and saves its image as eventImages/101.png in the files directory.
        push("isEventImageDownload", "true", "eventId", "101");
        assertEquals("Open Tech Meetup", new EventsDAO(context).getEvent("101").getName());
        assertTrue(new File(context.getFilesDir(), "eventImages/101.png").isFile());
    }

    @Test
    public void aJoinAsAdminPushJoinsThePrivateEventAndOpensIt() throws Exception {
        signIn("organizer@example.com", "Olivia Organizer");
        // The push for event 102 makes it current, starts EventActivity for it and records the
        // join on the server.
        push("isJoinEventAsAdmin", "true", "eventId", "102");
        // The feedback alarm existing marks that the join work has gone far enough to check.
        await(() -> alarm(context, FeedbackReceiver.class) != null);
        settle();
        assertEquals("102", pref("LordeLor_CurrentEvent"));
        Intent opened = shadowOf((Application) context).getNextStartedActivity();
        while (!opened.getComponent().getClassName().equals(EventActivity.class.getName())) opened = shadowOf((Application) context).getNextStartedActivity();
        assertEquals("102", opened.getStringExtra("eventId"));
        String me = pref("LordeLor_SecondaryUserId");
        assertTrue(server.rows("joined").stream().anyMatch(j -> "102".equals(j.optString("eventId")) && me.equals(j.optString("userId"))));
    }

    @Test
    public void featureSwitchLooksAndTagsPushesUpdateTheStoredEvent() throws Exception {
        signIn("ann@example.org", "Ann");
        push("isEventImageDownload", "true", "eventId", "101");
        Event event = new EventsDAO(context).getEvent("101");
        // Right after the image push, the vendor feature reads as on for the stored event.
        assertTrue(Event.isFeatureSwitch(Event.FEATURESWITCH_VENDOR, event, null, context));

        // A switch JSON with isVendor false turns the vendor feature off for the stored event.
        push("isFeatureSwitch", "true", "eventId", "101", "response", "{\"isVendor\":false}");
        assertFalse(Event.isFeatureSwitch(Event.FEATURESWITCH_VENDOR, new EventsDAO(context).getEvent("101"), null, context));

        push("isCustomLooks", "true", "eventId", "101");
        // The looks push stores the event's colours; colorPrimary is read back from the stored
        // looks JSON.
        assertEquals("#3F51B5", new LooksDAO("101", context).getEventLooks().getLooks_json().getString("colorPrimary"));

        push("isTagsUpdated", "true", "eventId", "101", "tags", "wedding");
        // The tags from the push replace the stored tags string.
        assertEquals("wedding", new EventsDAO(context).getEvent("101").getTags_str());
    }

    @Test
    public void aLeadPushBesideALooksPushRunsBoth() throws Exception {
        signIn("ann@example.org", "Ann");
        push("isEventImageDownload", "true", "eventId", "101");
        // One push that sets both isCustomLooks and isLeadNotification is handled for each flag,
        // not only the first.
        push("isCustomLooks", "true", "isLeadNotification", "true", "eventId", "101", "eventName", "Open Tech Meetup", "clientName", "Olivia");
        assertEquals("#3F51B5", new LooksDAO("101", context).getEventLooks().getLooks_json().getString("colorPrimary"));
        // The lead is stored as exactly one lead event.
        assertEquals(1, new EventsLeadsDAO(context).getAllLeadEvents().size());
    }

    @Test
    public void aFeatureSwitchPushWithoutSwitchesLeavesTheDefaults() throws Exception {
        signIn("ann@example.org", "Ann");
        push("isEventImageDownload", "true", "eventId", "101");
        // After a switch push with no response, RSVP reads as on and vendor as off, unlike the
        // vendor state right after the image push.
        push("isFeatureSwitch", "true", "eventId", "101");
        Event event = new EventsDAO(context).getEvent("101");
        assertTrue(Event.isFeatureSwitch(Event.FEATURESWITCH_RSVP, event, null, context));
        assertFalse(Event.isFeatureSwitch(Event.FEATURESWITCH_VENDOR, event, null, context));
    }

    @Test
    public void aFeedbackPushForAnEventTheServerDoesNotHoldIsDropped() throws Exception {
        signIn("ann@example.org", "Ann");
        push("isFeedback", "true", "eventId", "999");
        // The server holds no event 999, so nothing is stored for it.
        assertNull(new EventsDAO(context).getEvent("999"));
    }

    @Test
    public void aReminderPushSendsSignOfLifeOnlyWhenDue() throws Exception {
        signIn("ann@example.org", "Ann");
        // A sign-of-life time far in the future means the call is not yet due, so no row reaches
        // the server.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SignOfLifeTime", "20990101000000", context);
        push("isReminderNewNotification", "true");
        assertTrue(server.rows("signsOfLife").isEmpty());

        // A time long past makes the call due, and exactly one row reaches the server.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SignOfLifeTime", "20000101000000", context);
        push("isReminderNewNotification", "true");
        assertEquals(1, server.rows("signsOfLife").size());
        // The stored time is replaced by a value between the two set here. Values are in
        // yyyyMMddHHmmss form and are compared as strings.
        assertTrue(pref("LordeLor_SignOfLifeTime").compareTo("20990101000000") < 0 && pref("LordeLor_SignOfLifeTime").compareTo("2000") > 0);
    }

    @Test
    public void anAdminPushGoesToTheAdminModuleAndSkipsTheUserFlags() throws Exception {
        signIn("organizer@example.com", "Olivia Organizer");
        push("isEventImageDownload", "true", "eventId", "101");
        // The admin flag routes this push to the admin handling. That handling stores the admin's
        // event ids and their secondary user id under the admin preferences, while the
        // isTagsUpdated flag in the same push is not applied.
        push("isAdminNotification", "true", "isEventAdmin", "true", "isTagsUpdated", "true", "tags", "wedding", "eventId", "101");
        assertEquals("101, 102, 103", pref("LordeLor_AdminEventIds"));
        assertEquals(pref("LordeLor_SecondaryUserId"), HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context));
        // Tags keep their stored value, showing that the user flag was skipped.
        assertEquals("conference", new EventsDAO(context).getEvent("101").getTags_str());
    }

    List<String> titles(NotificationManager notifications) {
        List<String> titles = new ArrayList<>();
        // Collects each posted notification's title. String.valueOf turns a missing title into the
        // text null rather than throwing.
        for (Notification n : shadowOf(notifications).getAllNotifications()) titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        return titles;
    }

    @Test
    public void everyOtherUserFlagBringsItsNewsIntoTheApp() throws Exception {
        // Adds a direct message M1 from U3 to U2 and question Q1 for the data pushes below.
        // accumulate appends multimedia 502 of event 103 to the existing multimedia entries
        // instead of replacing them.
        server = reseed(server, context, seed -> seed
                .put("messages", new JSONArray("[{messageId:'M1', message:'Hi Ana', senderSecondaryUserId:'U3', senderUserName:'Ben Guest', receiverSecondaryUserId:'U2',"
                        + " receiverUserName:'Ana Attendee', timestamp:'20240101100000', eventId:'101', subgroupId:-1, isNew:true}]"))
                .put("questions", new JSONArray("[{id:'Q1', eventId:'101', speakerId:'S1', question:'Slides?', askerId:'U3', status:0}]"))
                .accumulate("multimedia", new JSONObject("{multimediaId:'502', eventId:'103', uploaderId:'U3', message:'Garden', path:'/CityConnector/multimedia/502.png',"
                        + " thumbPath:'/CityConnector/multimedia/502_thumb.png', published:true, timestamp:'20240101090000'}")));
        next(signIn("ana@example.com", "Ana Attendee"), EventsActivity.class);
        settle();
        // Makes 101 the current event before the pushes.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", "101", context);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each row holds the expected notification title, then the flag, then extra key-value
        // pairs for that push.
        String[][] notified = {
                {"Itinerary", "isItineraryChange"}, {"Checkin", "isCheckedinByAdmin", "response", "201"}, {"Documents", "isDocument"},
                {"Feedback", "isFeedback"}, {"New Follower", "isNewFollower"}, {"Invite Friends", "isInviteOthersToApp"},
                {"Suggestion", "isLeadNotification", "eventName", "Hack Night", "clientName", "Olivia"}, {"Multimedia", "isNewMultimedia"},
                {"Polls", "isNewPoll"}, {"Profile", "isIncompleteProfileNotification"},
                {"Profile Request", "isPrivateProfileRequest", "senderSecondaryUserId", "U3", "senderUserName", "Ben Guest"},
                {"Contact Details", "isPrivateProfileResponse", "grantingSecondaryUserId", "U3", "grantingUserName", "Ben Guest", "emailId", "ben@example.com"},
                {"Travel Information", "isTravelInfo"}, {"RSVP", "isRSVP", "eventId", "103"}};
        for (String[] p : notified) {
            // Clearing first means any matching title must come from this push.
            notifications.cancelAll();
            // Every push gets its flag set to true and eventId 101. Extra pairs follow, so the
            // RSVP row adds its own eventId 103 after the default one.
            List<String> data = new ArrayList<>(Arrays.asList(p[1], "true", "eventId", "101"));
            data.addAll(Arrays.asList(p).subList(2, p.length));
            push(data.toArray(new String[0]));
            // The flag is the assertion message, so a failure names the push that posted no
            // matching title.
            assertTrue(p[1], titles(notifications).contains(p[0]));
        }

        push("isNewSpeaker", "true", "eventId", "101");
        // After the new-speaker push two speakers are stored; deleting S2 then leaves one.
        assertEquals(2, new SpeakerDAO(context, "101").getSpeakers(null, false).size());
        push("isDeleteSpeaker", "true", "eventId", "101", "speakerId", "S2");
        assertEquals(1, new SpeakerDAO(context, "101").getSpeakers(null, false).size());
        push("isNewQuestion", "true", "eventId", "101");
        assertEquals("Slides?", new SpeakerDAO(context, "101").getQuestions(null, null).get(0).getQuestion());
        push("isDeleteQuestion", "true", "eventId", "101", "questionId", "Q1");
        // Deleting Q1 leaves no questions, read back as null.
        assertNull(new SpeakerDAO(context, "101").getQuestions(null, null));
        push("isNewAttendee", "true", "eventId", "101");
        // The new-attendee push stores user U3 for event 101.
        assertNotNull(new UserDAO("101", context).getUser("U3"));
        push("isNewMessages", "true", "eventId", "101", "senderSecondaryUserId", "U3", "messageId", "M1");
        // The message push with messageId M1 stores the reseeded message in the U2 and U3
        // conversation.
        assertEquals("Hi Ana", new MessagesDAO(context, "101").getMessages("U2", "U3", false, false, false, false).get(0).getMessage());
        push("isVendor", "true", "eventId", "101");
        assertEquals(1, new VendorDAO(context, "101").getVendors(null).size());
        push("isFolloweeMultimedia", "true", "eventId", "101", "followeeSecondaryUserId", "U1");
        // The followee push stores multimedia 501 under user U1.
        assertEquals("501", new MultimediaDAO("101", context).getUserMultimedia("U1").get(0).getMultimediaId());
        push("isMultimediaLike", "true", "eventId", "103");
        // The like push for event 103 stores the reseeded item 502.
        assertEquals("Garden", new MultimediaDAO("103", context).getMultimedia("502").get(0).getMessage());
        push("isCustomProfile", "true", "eventId", "101");
        assertNotNull(new ProfileDAO(context).getCustomProfile("101"));
        push("isCustomFeedback", "true", "eventId", "101");
        assertNotNull(new FeedbackDAO("101", context).getEvents(false).get(0).getCustomFeedback());
        push("isFeatureEvent", "true", "eventId", "101", "appVersion", "3.60");
        // The feature-event push stores the app version it carries and also fetches the event's
        // feature.
        assertEquals("3.60", new EventsDAO(context).getEvent("101").getAppVersion());
        assertEquals("Party Hats", new FeaturesDAO(context).getEventFeature("101").getName());
        push("isUpdateGiftingFormatter", "true");
        // The formatter push stores the text true in the gifting library's own preferences file.
        assertEquals("true", context.getSharedPreferences("LordeLorGiftingLib_PREF_DATA_PERM", 0).getString("LordeLorGiftingLib_GiftingFormatterJSON", null));

        push("isExitEvent", "true", "eventId", "101");
        // Exiting clears the current event to an empty string and removes U2's join row for 101 on
        // the server.
        assertEquals("", pref("LordeLor_CurrentEvent"));
        assertFalse(server.rows("joined").stream().anyMatch(j -> "101".equals(j.optString("eventId")) && "U2".equals(j.optString("userId"))));
    }
}
