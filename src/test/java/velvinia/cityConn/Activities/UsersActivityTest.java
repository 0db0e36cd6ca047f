/*
 * Exercises the attendee list screen. laidOut lays out its RecyclerView, and names joins the
 * visible rows' userName texts with commas, so a test can assert the whole list as one string. The
 * tests cover the order of channels, groups and attendees, search, drilling into a subgroup and
 * its channel, renamed subgroups, attendee pushes updating stored users, paging by the server's
 * page size, and the dialog offered when messages arrive for another event. Every test joins event
 * 101, and most act as other users through otherUser and call before sending pushes.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import support.ShadowJobIntentService;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class UsersActivityTest extends InEventTest {

    static RecyclerView laidOut(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.users_recyclerView);
        list.measure(0, 0);
        // Only rows that fit the 1000 by 5000 area become children, so names and getChildAt see
        // only those rows.
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    static String names(Activity activity) {
        RecyclerView list = laidOut(activity);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            s.append(s.length() > 0 ? ", " : "").append(((TextView) list.getChildAt(i).findViewById(R.id.userName)).getText());
        return s.toString();
    }


    @Test
    public void theAttendeesListShowsTheChannelsThenTheAttendeesAndSearchesFromThreeLetters() throws Exception {
        // Gives a second user access to event 101 before joining, so the list built on join
        // already includes them.
        call(otherUser("guest@example.com"), "UpdateEventAccess", "eventId", "101");
        UsersActivity users = join("101", 1, UsersActivity.class);
        assertEquals("Everybody, Help, Ben Guest, Gala Guest", names(users));

        SearchView search = (SearchView) ((Toolbar) users.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // A two-letter query leaves the full list in place, in line with the three-letter minimum
        // the test name gives.
        search.setQuery("be", false);
        assertEquals("Everybody, Help, Ben Guest, Gala Guest", names(users));
        // With three letters the filter applies. The upper-case query still matches and leaves a
        // single row, with the channels filtered out as well.
        search.setQuery("BEN", false);
        assertEquals("Ben Guest", names(users));
    }

    @Test
    public void aSubgroupDrillsDownToItsMembersAndItsOwnChannel() throws Exception {
        join("101", 1, UsersActivity.class);
        String ben = otherUser("ben@example.com");
        // The receiver id ends with the event id 101 and subgroup 301, matching the subgroupId
        // extra. getString reads the new message's id from the reply.
        String id = call(ben, "SendMessage", "eventId", "101", "message", "Volunteers meet at 8", "receiverSecondaryUserId",
                "LORDELOR_BROADCAST_SECONDARY_USERID_101_301", "subgroupId", "301").getString("messageId");
        // The push carries that message id. After it, the subgroup is listed as a row with a
        // (Group) suffix, as the check below shows.
        push("isNewMessages", "true", "isBroadcastMessages", "true", "subgroupId", "301", "eventId", "101", "messageId", id, "senderSecondaryUserId", "U3");
        // Reopened from the drawer, as its attendees item does.
        UsersActivity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        assertEquals("Everybody, Help, Volunteers (Group), Ben Guest", names(users));

        // Row 2 is the subgroup, after the two channel rows.
        laidOut(users).getChildAt(2).performClick();
        settle();
        // Inside the group the list holds exactly two rows, and row 1, clicked next, is the
        // group's own channel.
        assertEquals("All Users (Group), Everybody In Volunteers", names(users));
        // A group view asks the server for no more pages, so its work settles.
        assertTrue(ShadowJobIntentService.isIdle());

        laidOut(users).getChildAt(1).performClick();
        Intent chat = shadowOf(users).getNextStartedActivity();
        // The chat intent carries subgroup 301, and the channel opened from it holds exactly the
        // one message sent above.
        assertEquals(301, chat.getIntExtra("subgroupId", 0));
        MessageActivity channel = Robolectric.buildActivity(MessageActivity.class, chat).setup().get();
        RecyclerView messages = channel.findViewById(R.id.messages_recyclerView);
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 5000);
        assertEquals(1, messages.getAdapter().getItemCount());
    }

    @Test
    public void aRenamedSubgroupStaysListedUnderItsNewName() throws Exception {
        join("101", 1, UsersActivity.class);
        String ben = otherUser("ben@example.com");
        // Each pass renames subgroup 301 and then pushes a new message into it, so the second
        // rename reaches a subgroup the app already lists.
        for (String name : new String[]{"Volunteers", "Crew"}) {
            call(otherUser("organizer@example.com"), "UpdateSubgroupName", "eventId", "101", "subgroupId", "301", "subgroupName", name);
            String id = call(ben, "SendMessage", "eventId", "101", "message", "Meet at 8", "receiverSecondaryUserId",
                    "LORDELOR_BROADCAST_SECONDARY_USERID_101_301", "subgroupId", "301").getString("messageId");
            push("isNewMessages", "true", "isBroadcastMessages", "true", "subgroupId", "301", "eventId", "101", "messageId", id, "senderSecondaryUserId", "U3");
        }
        // Only the latest name is listed, and no row remains under the earlier name.
        assertEquals("Everybody, Help, Crew (Group), Ben Guest", names(Robolectric.buildActivity(UsersActivity.class).setup().get()));
    }

    @Test
    public void anAttendeeListNamingTheSignedInUserAgainUpdatesTheirStoredRow() throws Exception {
        join("101", 1, UsersActivity.class);
        String gala = otherUser("guest@example.com");
        call(gala, "UpdateEventAccess", "eventId", "101");
        // The signed-in user's id, used after the pushes to look up their stored row.
        String me = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
        String list = call(gala, "GetEventUsers_app", "eventId", "101").toString();
        // The first push stores the list as returned. The second carries the same list with the
        // signed-in user's name changed, so the existing row must be overwritten rather than kept.
        push("isNewAttendee", "true", "eventId", "101", "response", list);
        push("isNewAttendee", "true", "eventId", "101", "response", list.replace("Ana Attendee", "Ana Renamed"));
        assertEquals("Ana Renamed", new UserDAO("101", context).getUser(me).getUserName());
    }

    @Test
    public void aNewAttendeeAppearsAfterThePushThatAnnouncesThem() throws Exception {
        UsersActivity users = join("101", 1, UsersActivity.class);
        String gala = otherUser("guest@example.com");
        call(gala, "UpdateEventAccess", "eventId", "101");

        // The response in this push is the server's reply filtered to one attendee, yet both other
        // attendees show, so the pushed attendee is added beside the rows already listed.
        push("isNewAttendee", "true", "eventId", "101", "response", call(gala, "GetEventUsers_app", "eventId", "101", "filterStr", "gala").toString());
        assertEquals("Everybody, Help, Ben Guest, Gala Guest", names(users));
    }

    @Test
    public void reachingTheLastAttendeeLoadsTheNextPage() throws Exception {
        // A page size of 1 makes each server reply hold one attendee, so the rest must come in
        // further pages.
        server = reseed(server, context, seed -> seed.getJSONObject("config").put("pageSize", 1));
        call(otherUser("guest@example.com"), "UpdateEventAccess", "eventId", "101");

        UsersActivity users = join("101", 1, UsersActivity.class);
        // Right after joining, only the first page is shown.
        assertEquals("Everybody, Help, Ben Guest", names(users));
        settle();
        // After settling, the next page has been added once the last row was reached.
        assertEquals("Everybody, Help, Ben Guest, Gala Guest", names(users));
        settle();
        // A further settle adds nothing: no row is repeated once the attendees run out.
        assertEquals("Everybody, Help, Ben Guest, Gala Guest", names(users));
    }

    @Test
    public void newMessagesOfAnotherEventOfferToSwitchToIt() throws Exception {
        join("101", 1, UsersActivity.class);
        // Opens the screen with extras reporting new messages for event 103 while 101 is current.
        Robolectric.buildActivity(UsersActivity.class, new Intent().putExtra("isNewMessages", true).putExtra("newEventId", "103")).setup();
        assertEquals("New messages from Asha and Ravi Wedding. Switch events?", dialogText());

        // The dialog's OK button is clicked inside waitForThreads, and afterwards the stored
        // current event is 103.
        waitForThreads(() -> ShadowDialog.getLatestDialog().findViewById(R.id.buttonOk).performClick());
        assertEquals("103", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
    }
}
