/*
 * Robolectric tests of two ways into the admin screens. In the first, the organizer signs into the
 * user app and answers Yes. In the second, the organizer picks the admin item in an event's
 * toolbar menu. Both must open the admin screens with the module's preferences set. The first test
 * also opens event 101 from the admin list and answers JOIN, which must record the join on the
 * server and as the user app's current event. The second test checks that the dashboard shown
 * belongs to event 103, the event joined in the user app.
 */
package velvinia.lordelorAdmin.lib.Utils;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.R;

import java.util.List;

/** The hand-over from the user app to the admin module (cityConn HelperUtils.setAdminParams into startNewEvent_lib). */
public class HelperUtilsTest extends AdminTest {

    /**
     * Adds the LordeLorAdmin_ prefix, so pref("asLib") reads the key LordeLorAdmin_asLib from the
     * module's permanent preferences.
     */
    String pref(String key) { return HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_" + key, context); }

    <T extends Activity> T opened(Activity from, Class<T> type) throws Exception {
        T screen = next(from, type);
        settle();
        return screen;
    }

    @Test
    public void anEventAdminWhoSaysYesReachesTheAdminScreensAndJoinsTheEvent() throws Exception {
        velvinia.cityConn.Activities.Event.EventsActivity userEvents = next(signIn("organizer@example.com", "Olivia Organizer"), velvinia.cityConn.Activities.Event.EventsActivity.class);
        settle();
        waitForThreads(() -> button("Yes").performClick());
        EventsActivity events = opened(userEvents, EventsActivity.class);
        assertEquals("true", pref("asLib"));
        assertEquals("U1", pref("SecondaryUserId"));
        // The admin event list must come in this order; its third row is event 101, which is
        // clicked below.
        assertEquals(List.of("Asha and Ravi Wedding", "Private Gala", "Open Tech Meetup"), rows(events.findViewById(R.id.events_recyclerView), R.id.eventName));

        // The event opens as a library screen; the admin is asked to join it in the user app too.
        click("Later");
        androidx.recyclerview.widget.RecyclerView list = events.findViewById(R.id.events_recyclerView);
        // Index 2 is the third row; this relies on all three rows being laid out as children of
        // the list.
        list.getChildAt(2).performClick();
        EventActivity event = opened(events, EventActivity.class);
        assertEquals("Open Tech Meetup", ((TextView) event.findViewById(R.id.eventName)).getText().toString());
        // The messages button is expected hidden in this mode.
        assertEquals(android.view.View.GONE, event.findViewById(R.id.showMessages).getVisibility());
        assertTrue(dialogTitle().contains("Open Tech Meetup"));
        click("JOIN");
        // JOIN must store 101 as the user app's current event and add a joined row for U1 on the
        // server.
        assertEquals("101", pref("MainUser_CurrentEvent"));
        boolean joined = false;
        // The |= keeps joined true once any row matches both the event and the user.
        for (JSONObject j : server.rows("joined")) joined |= j.optString("eventId").equals("101") && j.optString("userId").equals("U1");
        assertTrue(joined);
    }

    @Test
    public void theAdminMenuOfAnEventOpensItsDashboard() throws Exception {
        velvinia.cityConn.Activities.Event.EventsActivity userEvents = next(signIn("organizer@example.com", "Olivia Organizer"), velvinia.cityConn.Activities.Event.EventsActivity.class);
        settle();
        click("Later");
        // Declines the admin dialog with Later and joins event 103 straight through the user app,
        // so the admin screens can only be reached through the menu.
        waitForThreads(() -> velvinia.cityConn.Utils.HelperUtils.joinEvent(0, "103", null, null, true, false, userEvents));
        velvinia.cityConn.Activities.Event.EventActivity userEvent = opened(userEvents, velvinia.cityConn.Activities.Event.EventActivity.class);

        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) userEvent.findViewById(R.id.toolbar)).getMenu();
        // The admin item must be visible for this organizer in event 103.
        assertTrue(menu.findItem(R.id.action_admin).isVisible());
        waitForThreads(() -> menu.performIdentifierAction(R.id.action_admin, 0));
        EventActivity event = opened(userEvent, EventActivity.class);
        assertEquals("Asha and Ravi Wedding", ((TextView) event.findViewById(R.id.eventName)).getText().toString());
        assertEquals("103", pref("MainUser_CurrentEvent"));
    }
}
