/*
 * Covers the admin user screens for event 101. UserActivity lists numbered users, fills an
 * 8-character password on request, adds a user by email once confirmed and deletes one from its
 * row. ContactEditActivity loads a user by secondaryUserId and saves phone and password changes
 * through two dialogs. A third test writes users for two events through UserDAO and checks that
 * the second write leaves the first event's users in place. Helpers read row names and find a
 * user's eventUsers row on the server.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import velvinia.lordelorAdmin.Activities.Invite.ContactEditActivity;
import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.DAO.UserDAO;

public class UserActivityTest extends AdminTest {

    /**
     * rows is called only for layout; the names come from each child's userName view, which
     * carries the row number.
     */
    static List<String> names(RecyclerView list) {
        rows(list);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(R.id.userName)).getText().toString());
        return l;
    }

    /**
     * Matches both eventId 101 and the user id, so the user's row for another event is not
     * returned; returns null when none matches.
     */
    JSONObject eventUser(String userId) throws Exception {
        for (JSONObject c : server.rows("eventUsers")) if (c.getString("eventId").equals("101") && c.getString("userId").equals(userId)) return c;
        return null;
    }

    @Test
    public void adminAddsAUserWithAGeneratedPasswordAndDeletesOne() throws Exception {
        signInAdmin();
        UserActivity screen = Robolectric.buildActivity(UserActivity.class).setup().get();
        settle();
        RecyclerView list = screen.findViewById(R.id.users_recyclerView);
        assertEquals("[1. Ana Attendee, 2. Ben Guest]", names(list).toString());

        screen.findViewById(R.id.generatePassword).performClick();
        settle();
        String password = ((EditText) screen.findViewById(R.id.userPassword)).getText().toString();
        // Only the length is checked because the password is generated.
        assertEquals(8, password.length());

        ((EditText) screen.findViewById(R.id.userEmailId)).setText("carl@example.com");
        screen.findViewById(R.id.addUser).performClick();
        answer(true);
        assertEquals("User added!", ShadowToast.getTextOfLatestToast());
        // The new user is listed by the part of the email before "@" and numbered after the
        // others.
        assertEquals("[1. Ana Attendee, 2. Ben Guest, 3. carl]", names(list).toString());
        // The last users row is taken as carl's, and his event row must hold the generated
        // password unchanged.
        String carl = server.rows("users").get(server.rows("users").size() - 1).getString("id");
        assertEquals(password, eventUser(carl).getString("password"));

        // Row index 1 is Ben Guest; after the delete, carl is renumbered 2 and no event-101 row
        // for U3 remains.
        list.getChildAt(1).findViewById(R.id.userDeleteButton).performClick();
        answer(true);
        assertEquals("[1. Ana Attendee, 2. carl]", names(list).toString());
        assertEquals(null, eventUser("U3"));
    }

    @Test
    public void adminEditsAnEventUsersDetails() throws Exception {
        signInAdmin();
        Robolectric.buildActivity(UserActivity.class).setup();
        settle();
        ContactEditActivity edit = Robolectric.buildActivity(ContactEditActivity.class, new Intent(context, ContactEditActivity.class).putExtra("secondaryUserId", "U2")).setup().get();
        assertEquals("Ana Attendee", shown(edit, R.id.name));
        assertEquals("+10000000002", shown(edit, R.id.phoneNumber));

        ((EditText) edit.findViewById(R.id.phoneNumber)).setText("+10000000022");
        ((EditText) edit.findViewById(R.id.password)).setText("ana-pass");
        edit.findViewById(R.id.saveContact).performClick();
        answer(true);
        // Saving needs two confirmations: the first dialog accepts the change and the second
        // reports it, and the form closes only after both.
        assertEquals("User Details Have Been Changed.", dialogText());
        answer(true);
        assertEquals(true, edit.isFinishing());
        // The phone change lands on the user row and the password on Ana's eventUsers row for 101.
        assertEquals("+10000000022", server.rows("users").get(1).getString("phone"));
        assertEquals("ana-pass", eventUser("U2").getString("password"));
    }

    @Test
    public void savingOneEventsUsersKeepsAnotherEventsUsers() throws Exception {
        // Each UserDAO is tied to an event id, and saving event 103's list below must not clear
        // event 101's.
        new UserDAO("101", context).updateUsers(new JSONArray("[{\"SecondaryUserId\": \"U2\", \"UserName\": \"Ana Attendee\", \"UserEmailId\": \"ana@example.com\"}]"));
        new UserDAO("103", context).updateUsers(new JSONArray("[{\"SecondaryUserId\": \"U3\", \"UserName\": \"Ben Guest\", \"UserEmailId\": \"ben@example.com\"}]"));
        assertEquals("Ana Attendee", new UserDAO("101", context).getUsers().get(0).getUserName());
    }
}
