/*
 * Tests an event's home screen, mostly with wedding event 103, which needs the password
 * "wedding2099". Covered are: opening the event from the list, refusing a wrong password, joining
 * when a section icon is tapped, "Coming Soon!" sections, a link that offers to join, the
 * organizer's path into the admin module, and leaving an event on an exit push. openWedding and
 * signInToWedding chain screens by building each next started activity, with settle or
 * waitForThreads letting background calls finish between steps. Results are checked in the
 * current-event preference, the local events store and the server's joined rows.
 */
package velvinia.cityConn.Activities.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.Activities.SigninActivity;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class EventActivityTest extends InEventTest {

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * An empty string means no current event.
     */
    String currentEvent() {
        return HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
    }

    /**
     * Searches the events returned by getEvents(2), treating a null result as an empty list. The
     * query runs a second time when it is not null.
     */
    boolean joinedHere(String eventId) {
        boolean joined = false;
        for (velvinia.cityConn.Beans.Event e : new EventsDAO(context).getEvents(2) == null ? new java.util.ArrayList<velvinia.cityConn.Beans.Event>() : new EventsDAO(context).getEvents(2))
            joined |= e.getId().equals(eventId);
        return joined;
    }

    /** Signs in, lists the events and taps the wedding's row (the list's 4th). */
    EventActivity openWedding(String email, String name) throws Exception {
        EventsActivity events = next(signIn(email, name), EventsActivity.class);
        settle();
        // Lays the list out at 1000 by 5000 pixels so that its fourth child, the wedding, exists
        // before the click.
        RecyclerView list = events.findViewById(R.id.events_recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        list.getChildAt(3).performClick();
        EventActivity event = next(events, EventActivity.class);
        settle();
        return event;
    }

    /** Ana opens the wedding, taps a section and signs in with the wedding's password; returns the event's home. */
    EventActivity signInToWedding() throws Exception {
        EventActivity event = openWedding("ana@example.com", "Ana Attendee");
        // Tapping a section without access to the event opens SigninActivity first.
        event.findViewById(R.id.icon_announcements).performClick();
        SigninActivity signin = next(event, SigninActivity.class);
        ((TextView) signin.findViewById(R.id.eventPassword)).setText("wedding2099");
        // waitForThreads wraps the click so the password check's background work finishes before
        // the next screen is taken.
        waitForThreads(() -> signin.findViewById(R.id.signinButton).performClick());
        return next(signin, EventActivity.class);
    }

    @Test
    public void tappingAnEventInTheListOpensItsHome() throws Exception {
        EventActivity event = openWedding("ana@example.com", "Ana Attendee");
        assertEquals("Asha and Ravi Wedding", text(event, R.id.eventName));
        assertEquals("Ceremony and reception.", text(event, R.id.eventDetails));
    }

    @Test
    public void aPasswordedEventRefusesAWrongPasswordAndOpensWithTheRightOne() throws Exception {
        EventActivity event = openWedding("ana@example.com", "Ana Attendee");
        event.findViewById(R.id.icon_announcements).performClick();
        SigninActivity signin = next(event, SigninActivity.class);
        // The email field is prefilled with the signed-in account's address and cannot be edited.
        assertEquals("ana@example.com", text(signin, R.id.eventEmailId));
        assertFalse(signin.findViewById(R.id.eventEmailId).isEnabled());

        ((TextView) signin.findViewById(R.id.eventPassword)).setText("wedding1999");
        signin.findViewById(R.id.signinButton).performClick();
        settle();
        assertEquals("Credentials Mismatch!", ShadowToast.getTextOfLatestToast());
        // A mismatch clears the password, re-enables the button, grants no access to 103 and
        // leaves the current event empty.
        assertEquals("", text(signin, R.id.eventPassword));
        assertTrue(signin.findViewById(R.id.signinButton).isEnabled());
        assertFalse(new EventsDAO(context).isUserAccess("103"));
        assertEquals("", currentEvent());

        ((TextView) signin.findViewById(R.id.eventPassword)).setText("wedding2099");
        waitForThreads(() -> signin.findViewById(R.id.signinButton).performClick());
        assertTrue(new EventsDAO(context).isUserAccess("103"));
        assertEquals("103", currentEvent());
        assertEquals("Asha and Ravi Wedding", text(next(signin, EventActivity.class), R.id.eventName));
        // After the right password the sign-in screen finishes and the event's home opens again.
        assertTrue(signin.isFinishing());
    }

    @Test
    public void aSectionIconJoinsTheEventAndOpensTheSection() throws Exception {
        EventActivity event = signInToWedding();
        // Now that access is granted, the same icon joins the event: 103 appears in the local
        // store and as a joined row for U2 on the server.
        waitForThreads(() -> event.findViewById(R.id.icon_announcements).performClick());
        next(event, AnnouncementActivity.class);
        assertTrue(joinedHere("103"));
        boolean joined = false;
        for (JSONObject j : server.rows("joined")) joined |= j.optString("eventId").equals("103") && j.optString("userId").equals("U2");
        assertTrue(joined);
    }

    @Test
    public void sectionsNotYetOfferedSayComingSoon() throws Exception {
        EventActivity event = signInToWedding();
        // Clearing earlier intents first lets the final null check show that neither icon started
        // a screen.
        shadowOf(event).clearNextStartedActivities();
        event.findViewById(R.id.icon_map).performClick();
        assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
        event.findViewById(R.id.icon_rsvp).performClick();
        assertEquals("Coming Soon!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(event).getNextStartedActivity());
    }

    @Test
    public void aLinkToAnEventOffersToJoinIt() throws Exception {
        next(signIn("ana@example.com", "Ana Attendee"), EventsActivity.class);
        settle();
        // Passes eventId=103 in callbackActivityParams, as an incoming link would. The dialog
        // names the event, and accepting opens SigninActivity for 103.
        EventActivity event = Robolectric.buildActivity(EventActivity.class,
                new Intent(context, EventActivity.class).putExtra("callbackActivityParams", "eventId=103")).setup().get();
        settle();
        assertEquals("Asha and Ravi Wedding", text(event, R.id.eventName));
        assertTrue(dialogText().contains("Asha and Ravi Wedding"));
        answer(true);
        assertEquals("103", next(event, SigninActivity.class).getIntent().getStringExtra("eventId"));
    }

    @Test
    public void anAdminJoinsAfterConfirmingAndOpensTheEventInTheAdminModule() throws Exception {
        EventActivity event = openWedding("organizer@example.com", "Olivia Organizer");
        // For the organizer account, a confirmation dialog comes before joining. Answering yes
        // joins 103, opens announcements and stores 103 as the current event.
        waitForThreads(() -> event.findViewById(R.id.icon_announcements).performClick());
        assertTrue(dialogText().contains("Asha and Ravi Wedding"));
        waitForThreads(() -> answer(true));
        next(event, AnnouncementActivity.class);
        assertEquals("103", currentEvent());

        // A home built with no intent reads the current event. Its admin menu item is visible, and
        // clicking it starts the admin module's EventActivity and stores 103 as that module's
        // current event.
        EventActivity home = Robolectric.buildActivity(EventActivity.class).setup().get();
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_admin).isVisible());
        waitForThreads(() -> shadowOf(home).clickMenuItem(R.id.action_admin));
        Intent admin = shadowOf(home).getNextStartedActivity();
        assertEquals(velvinia.lordelorAdmin.Activities.Event.EventActivity.class.getName(), admin.getComponent().getClassName());
        assertEquals("103", context.getSharedPreferences("LordeLorAdmin_PREF_DATA_PERM", 0).getString("LordeLorAdmin_CurrentEvent", null));
        velvinia.lordelorAdmin.Activities.Event.EventActivity adminEvent =
                Robolectric.buildActivity(velvinia.lordelorAdmin.Activities.Event.EventActivity.class, admin).setup().get();
        settle();
        assertEquals("Asha and Ravi Wedding", text(adminEvent, R.id.eventName));
    }

    @Test
    public void anExitPushLeavesTheEvent() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        // The exit push clears the current event, removes 101 from the local store and leaves no
        // joined row for U2 and 101 on the server.
        push("isExitEvent", "true", "eventId", "101");
        assertEquals("", currentEvent());
        assertFalse(joinedHere("101"));
        for (JSONObject j : server.rows("joined")) assertFalse(j.optString("eventId").equals("101") && j.optString("userId").equals("U2"));
    }
}
