/*
 * Drives the events list screen after sign-in: the server's events follow a fixed demo row, rows
 * are added page by page as the last row comes into view, a search of three or more letters
 * narrows the list by name regardless of case, and event admins get a dialog offering the admin
 * module. Paging state is read back from the LordeLor_PREF_DATA_PERM preferences as a page number
 * and row position. The admin hand-off is checked through the LordeLorAdmin_PREF_DATA_PERM
 * preferences and the intent that gets started.
 */
package velvinia.cityConn.Activities.Event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class EventsActivityTest extends InEventTest {

    /**
     * Reads the name text of each child the RecyclerView currently holds, so it only sees rows
     * after the caller has laid the list out with laidOut.
     */
    static String names(RecyclerView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(s.length() > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText());
        return s.toString();
    }

    /**
     * Signs in, waits for EventsActivity to be started and settles so the tests can read the list
     * right away.
     */
    EventsActivity openAs(String email, String name) throws Exception {
        EventsActivity events = next(signIn(email, name), EventsActivity.class);
        settle();
        return events;
    }

    String pref(String key) {
        return HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", key, context);
    }


    @Test
    public void theListShowsTheServersEventsAfterTheDemoEvent() throws Exception {
        EventsActivity events = openAs("ana@example.com", "Ana Attendee");
        assertEquals("Demo Event, Open Tech Meetup, Private Gala, Asha and Ravi Wedding", names(laidOut(events, R.id.events_recyclerView)));
    }

    @Test
    public void reachingTheLastRowLoadsTheNextPage() throws Exception {
        // A page size of 2 with two added events gives five server events, so the list spans three
        // pages.
        server = reseed(server, context, seed -> {
            seed.getJSONObject("config").put("pageSize", 2);
            for (String[] e : new String[][]{{"104", "Book Club", "20991010"}, {"105", "Board Games Night", "20991001"}})
                seed.getJSONArray("events").put(new JSONObject().put("eventId", e[0]).put("eventName", e[1]).put("eventAccessLevel", 2).put("eventEndDate", Integer.parseInt(e[2]))
                        .put("eventImageRelativeURL", "/eventImages/" + e[0] + ".png"));
        });

        EventsActivity events = openAs("ana@example.com", "Ana Attendee");
        assertEquals("Demo Event, Open Tech Meetup, Private Gala", names(laidOut(events, R.id.events_recyclerView)));
        // The stored pair follows the rows: three rows, the last at index 2 counting the demo row,
        // give "2 ; 2", and five rows after the second page give "3 ; 4".
        assertEquals("2 ; 2", pref("LordeLor_EventPageNumAndPosition"));
        // Each settle after a layout that shows the last row lets the next page arrive.
        settle();
        assertEquals("Demo Event, Open Tech Meetup, Private Gala, Asha and Ravi Wedding, Book Club", names(laidOut(events, R.id.events_recyclerView)));
        assertEquals("3 ; 4", pref("LordeLor_EventPageNumAndPosition"));
        settle();
        assertEquals("Demo Event, Open Tech Meetup, Private Gala, Asha and Ravi Wedding, Book Club, Board Games Night", names(laidOut(events, R.id.events_recyclerView)));
    }

    @Test
    public void reachingTheLastRowOfASearchLoadsTheNextPage() throws Exception {
        server = reseed(server, context, seed -> {
            seed.getJSONObject("config").put("pageSize", 2);
            // Renaming the second seeded event gives the search two matches, exactly one page at a
            // page size of 2.
            seed.getJSONArray("events").getJSONObject(1).put("eventName", "Tech Gala");
        });
        EventsActivity events = openAs("ana@example.com", "Ana Attendee");
        ((SearchView) ((Toolbar) events.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("tech", false);
        settle();
        assertEquals("Open Tech Meetup, Tech Gala", names(laidOut(events, R.id.events_recyclerView)));
        // Search results carry no demo row: two matches, the last at index 1, give "2 ; 1".
        assertEquals("2 ; 1", pref("LordeLor_EventPageNumAndPosition"));
    }

    @Test
    public void searchingFromThreeLettersFiltersTheListByName() throws Exception {
        EventsActivity events = openAs("ana@example.com", "Ana Attendee");
        SearchView search = (SearchView) ((Toolbar) events.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();

        // Two letters do not filter, so all four rows stay.
        search.setQuery("ga", false);
        settle();
        assertEquals(4, laidOut(events, R.id.events_recyclerView).getChildCount());

        // Matching ignores case, so "GALA" finds Private Gala.
        search.setQuery("GALA", false);
        settle();
        assertEquals("Private Gala", names(laidOut(events, R.id.events_recyclerView)));
    }

    @Test
    public void anEventAdminIsOfferedTheAdminModuleAndYesOpensIt() throws Exception {
        EventsActivity events = openAs("organizer@example.com", "Olivia Organizer");
        // The organizer's admin events are stored as one comma-separated string.
        assertEquals("101, 102, 103", pref("LordeLor_AdminEventIds"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(events).clearNextStartedActivities();
        // The Ok click runs inside waitForThreads, and the clear above makes the next started
        // activity the admin screen.
        waitForThreads(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick());
        Intent admin = shadowOf(events).getNextStartedActivity();
        assertEquals(velvinia.lordelorAdmin.Activities.Event.EventsActivity.class.getName(), admin.getComponent().getClassName());
        // The admin module receives the same id string as its current event, and U1 as the user
        // id.
        assertEquals("101, 102, 103", context.getSharedPreferences("LordeLorAdmin_PREF_DATA_PERM", 0).getString("LordeLorAdmin_CurrentEvent", null));
        assertEquals("U1", context.getSharedPreferences("LordeLorAdmin_PREF_DATA_PERM", 0).getString("LordeLorAdmin_SecondaryUserId", null));
        Robolectric.buildActivity(velvinia.lordelorAdmin.Activities.Event.EventsActivity.class, admin).setup();
    }

    @Test
    public void onlyAdminsAreOfferedTheAdminModuleAndLaterOffersItAgain() throws Exception {
        openAs("ana@example.com", "Ana Attendee");
        assertNull(pref("LordeLor_AdminEventIds"));
        assertNull(ShadowDialog.getLatestDialog());

        openAs("organizer@example.com", "Olivia Organizer");
        // Declining closes the dialog for this screen only.
        answer(false);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        // Resetting the shadow's record makes the next check see only the dialog of the new
        // EventsActivity, which offers the module again.
        ShadowDialog.reset();
        Robolectric.buildActivity(EventsActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
