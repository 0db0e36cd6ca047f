/*
 * Robolectric tests of the admin list of an event: each test opens the event dashboard, taps into
 * the admin screen and drives its add and delete dialogs. The tests then check the dialog title,
 * the names in the list and, after a removal, the stored user id. admins gives every test the same
 * starting screen. addAdmin is the whole add sequence: open the form, type the email, submit and
 * confirm with Yes.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.*;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

public class AdminsActivityTest extends AdminTest {

    /**
     * Reaches the screen through the dashboard's admins button of the named event, so the list
     * holds that event's admins.
     */
    AdminsActivity admins() throws Exception {
        EventActivity event = openEvent("Open Tech Meetup");
        event.findViewById(R.id.admins).performClick();
        AdminsActivity admins = next(event, AdminsActivity.class);
        settle();
        return admins;
    }

    /**
     * Ends with the Yes confirmation, so callers read the result dialog title straight after this
     * returns.
     */
    void addAdmin(AdminsActivity admins, String email) throws Exception {
        admins.findViewById(R.id.addNewAdmin).performClick();
        ((EditText) admins.findViewById(R.id.newAdminEmailId)).setText(email);
        admins.findViewById(R.id.addNewAdminButton).performClick();
        click("Yes");
    }

    @Test
    public void anAddedAdminIsListedAndManagesTheEvent() throws Exception {
        AdminsActivity admins = admins();
        RecyclerView list = admins.findViewById(R.id.admins_recyclerView);
        assertEquals("Who Is An Admin", dialogTitle());
        // At start the event has exactly one admin, and the first dialog shown is the explanatory
        // one titled Who Is An Admin.
        assertEquals(java.util.List.of("Olivia Organizer"), rows(list, R.id.adminName));

        addAdmin(admins, "ben@example.com");
        assertEquals("Success", dialogTitle());
        // The added admin is listed first, ahead of the existing one.
        assertEquals(java.util.List.of("Ben Guest", "Olivia Organizer"), rows(list, R.id.adminName));
    }

    @Test
    public void aWrongOrRepeatedAdminIsRefused() throws Exception {
        AdminsActivity admins = admins();
        // Both an input with no email form and the email of the admin already listed get a Fail
        // title, and the list keeps its single row.
        addAdmin(admins, "not-an-email");
        assertEquals("Fail", dialogTitle());
        addAdmin(admins, "organizer@example.com");
        assertEquals("Fail", dialogTitle());
        assertEquals(1, rows(admins.findViewById(R.id.admins_recyclerView), R.id.adminName).size());
    }

    @Test
    public void aRemovedAdminMustSignInAgain() throws Exception {
        AdminsActivity admins = admins();
        RecyclerView list = admins.findViewById(R.id.admins_recyclerView);
        // Deletes the only row, the signed-in admin's own entry, once Yes confirms it.
        list.getChildAt(0).findViewById(R.id.deleteAdmin).performClick();
        click("Yes");
        assertEquals(0, rows(list, R.id.adminName).size());

        // Her next admin action is refused by the server: she is told to sign in again and her ids are dropped.
        addAdmin(admins, "ben@example.com");
        // The refusal shows up three ways: a Fail dialog, the relogin toast and a null secondary
        // user id in the admin preference file.
        assertEquals("Fail", dialogTitle());
        assertEquals("Sorry! You will have to relogin and repeat your action again!", ShadowToast.getTextOfLatestToast());
        assertNull(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context));
    }
}
