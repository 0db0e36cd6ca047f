/*
 * Robolectric tests of admin pushes that arrive through the user app. Each test first signs the
 * organizer into the user app and joins an event, then sends push key/value pairs whose response
 * field carries JSON. The first test checks that itinerary, announcement and event-admin pushes
 * for event 101 are stored in the admin module's DAOs and set its current-event and asLib
 * preferences. The other tests check gift pushes: notification 3 appears only when the eventId
 * matches the joined event, and never when eventId is missing.
 */
package velvinia.lordelorAdmin.Services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Gift.GiftlistActivity;
import velvinia.lordelorAdmin.lib.Beans.Admin;
import velvinia.lordelorAdmin.lib.Beans.Announcement;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.DAO.AdminDAO;
import velvinia.lordelorAdmin.lib.DAO.AnnouncementDAO;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

import java.util.ArrayList;
import java.util.List;

/** Admin pushes: the user app's FCMListenerService hands them to the admin module's listener. */
public class FCMListenerServiceTest extends AdminTest {

    /** Olivia uses the user app inside the event; admin pushes for it then reach her admin module. */
    void inEvent(String eventId) throws Exception {
        velvinia.cityConn.Activities.Event.EventsActivity events = next(signIn("organizer@example.com", "Olivia Organizer"), velvinia.cityConn.Activities.Event.EventsActivity.class);
        settle();
        // Answers the post-sign-in dialog with Later, so the user app stays on its events list
        // rather than opening the admin screens; joinEvent then runs inside waitForThreads before
        // any push is sent.
        click("Later");
        waitForThreads(() -> velvinia.cityConn.Utils.HelperUtils.joinEvent(0, eventId, null, null, true, false, events));
    }

    @Test
    public void adminPushesUpdateTheAdminModule() throws Exception {
        inEvent("101");
        push("isAdminNotification", "true", "eventId", "101", "isItinerary", "true",
                "response", "{\"sessions\":[{\"eventId\":\"101\",\"sessionId\":301,\"sessionName\":\"Lightning Talks\",\"sessionDetails\":\"Five minutes each\",\"sessionDate\":20991202,"
                        + "\"sessionEndDate\":20991202,\"startTime\":1500,\"endTime\":1600,\"colorHexCode\":\"#FF9800\",\"isCheckin\":false}]}");
        // The itinerary push alone is expected to make 101 the admin module's current event and
        // set asLib to true, even though no admin screen was opened.
        assertEquals("101", HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context));
        assertEquals("true", HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_asLib", context));
        List<String> sessions = new ArrayList<>();
        // Sessions come grouped by day, so flattening the groups gives one name per session across
        // all days.
        for (List<Itinerary> day : new ItineraryDAO("101", context).getSessionsInItinerary()) for (Itinerary s : day) sessions.add(s.getSessionName());
        assertEquals(List.of("Lightning Talks"), sessions);

        push("isAdminNotification", "true", "eventId", "101", "isNewAnnouncement", "true",
                "response", "{\"announcements\":[{\"id\":\"9\",\"text\":\"Doors open at 8\",\"timestamp\":\"20991201070000\"}]}");
        List<String> texts = new ArrayList<>();
        for (Announcement a : new AnnouncementDAO("101", context).getAnnouncements()) texts.add(a.getAnnouncement());
        // The pushed announcement is expected first, ahead of the event's existing welcome
        // announcement.
        assertEquals(List.of("Doors open at 8", "Welcome to the Open Tech Meetup!"), texts);

        push("isAdminNotification", "true", "eventId", "101", "isEventAdmin", "true",
                "response", "{\"EventUsers\":[{\"UserEmailId\":\"ben@example.com\",\"UserName\":\"Ben Guest\",\"SecondaryUserId\":\"U3\"}]}");
        List<String> admins = new ArrayList<>();
        for (Admin a : new AdminDAO("101", context).getAdmins(true)) admins.add(a.getName());
        // The pushed user is expected to join the organizer in the admin list, and to be listed
        // first.
        assertEquals(List.of("Ben Guest", "Olivia Organizer"), admins);
    }

    @Test
    public void aGiftForTheCurrentEventNotifiesTheAdmin() throws Exception {
        inEvent("101");
        String gift = "{\"wishlists\":[],\"giftlists\":{\"Gifts\":[{\"code\":\"G1\",\"name\":\"Mug\",\"purchaserSecondaryUserId\":\"U2\",\"purchaserUserName\":\"Ana Attendee\"}]}}";
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The gift is for event 102, not the joined 101, so no notification with id 3 may exist
        // yet; the same payload for 101 must then raise one.
        push("isAdminNotification", "true", "eventId", "102", "isNewGiftlist", "true", "response", gift);
        assertNull(shadowOf(manager).getNotification(3));

        push("isAdminNotification", "true", "eventId", "101", "isNewGiftlist", "true", "response", gift);
        Notification n = shadowOf(manager).getNotification(3);
        assertEquals("Ana Attendee got you a gift!", n.extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification must open the gift list screen, which the test checks through
        // the class in the PendingIntent's saved intent.
        assertEquals(GiftlistActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aGiftPushWithoutAnEventIdIsDropped() throws Exception {
        inEvent("101");
        String gift = "{\"wishlists\":[],\"giftlists\":{\"Gifts\":[{\"code\":\"G1\",\"name\":\"Mug\",\"purchaserSecondaryUserId\":\"U2\",\"purchaserUserName\":\"Ana Attendee\"}]}}";
        // The same gift payload without an eventId key is expected to be dropped, not matched to
        // the current event.
        push("isAdminNotification", "true", "isNewGiftlist", "true", "response", gift);
        assertNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3));
    }
}
