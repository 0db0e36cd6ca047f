/*
 * Tests the admin subgroup screen for event 101. A spinner lists the subgroups after a " - "
 * entry, and the RecyclerView lists the members of the one selected. Saving a name from
 * SubgroupNewActivity renames the selected subgroup, or creates one while " - " is selected.
 * SubgroupEditActivity lists the event's users and adds users from a scanned badge link, and the
 * delete button removes the selected subgroup once confirmed. Helpers read spinner entries and
 * member names and find server subgroup rows by name.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;

public class SubgroupActivityTest extends AdminTest {

    /**
     * Reads every adapter item through toString, including the leading " - " entry.
     */
    static List<String> spinner(Spinner s) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getAdapter().getCount(); i++) l.add(s.getAdapter().getItem(i).toString());
        return l;
    }

    /**
     * rows is called only to lay the list out; the names come from each child's subgroupUserName
     * view.
     */
    static List<String> names(RecyclerView list) {
        rows(list);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(R.id.subgroupUserName)).getText().toString());
        return l;
    }

    /**
     * settle follows each selection because the member list for it is read right afterwards.
     */
    void select(Spinner s, int position) throws Exception {
        s.setSelection(position);
        settle();
    }

    JSONObject subgroup(String name) throws Exception {
        for (JSONObject g : server.rows("subgroups")) if (g.getString("name").equals(name)) return g;
        return null;
    }

    /**
     * Opens the new-subgroup form, enters the name, confirms and checks that the form closes.
     * Whatever is selected in the spinner decides whether the name replaces a subgroup's or adds a
     * new one.
     */
    void saveName(SubgroupActivity list, String name) throws Exception {
        list.findViewById(R.id.newSubgroup).performClick();
        SubgroupNewActivity edit = next(list, SubgroupNewActivity.class);
        ((EditText) edit.findViewById(R.id.newSubgroupName)).setText(name);
        edit.findViewById(R.id.submitSubgroup).performClick();
        answer(true);
        assertEquals(true, edit.isFinishing());
    }

    @Test
    public void adminRenamesCreatesFillsAndDeletesSubgroups() throws Exception {
        signInAdmin();
        SubgroupActivity screen = Robolectric.buildActivity(SubgroupActivity.class).setup().get();
        settle();
        Spinner subgroups = screen.findViewById(R.id.subgroups);
        assertEquals("[ - , Volunteers]", spinner(subgroups).toString());
        // Position 1 is Volunteers, whose only member is Ana.
        select(subgroups, 1);
        assertEquals("[Ana Attendee]", names(screen.findViewById(R.id.subgroups_recyclerView)).toString());

        // With Volunteers selected, the saved name replaces it and the spinner stays at two
        // entries.
        saveName(screen, "Helpers");
        assertEquals("[ - , Helpers]", spinner(subgroups).toString());
        select(subgroups, 0);
        saveName(screen, "Speakers");
        // The new subgroup is listed right after " - " and ahead of Helpers, so position 2 below
        // is Helpers.
        assertEquals("[ - , Speakers, Helpers]", spinner(subgroups).toString());

        // Fill Helpers: the event's users are listed, and a scanned badge adds Ben to Ana.
        select(subgroups, 2);
        screen.findViewById(R.id.addToSubgroup).performClick();
        SubgroupEditActivity fill = next(screen, SubgroupEditActivity.class);
        settle();
        // The fill screen lists all of the event's users, not only the subgroup's members.
        assertEquals("[Ana Attendee, Ben Guest]", names(fill.findViewById(R.id.subgroups_recyclerView)).toString());
        // On the fill screen, the view with id deleteSubgroup starts the QR scanner for result.
        fill.findViewById(R.id.deleteSubgroup).performClick();
        ShadowActivity.IntentForResult scanner = shadowOf(fill).getNextStartedActivityForResult();
        // The scan result's extra holds a link ending in secondaryUserId=U3, after which Helpers
        // holds U2 and U3.
        shadowOf(fill).receiveResult(scanner.intent, Activity.RESULT_OK,
                new Intent().putExtra("com.blikoon.qrcodescanner.got_qr_scan_relult", "https://events-admin.example/CityConnector/User.jsp?secondaryUserId=U3"));
        settle();
        assertEquals("Users added successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("[\"U2\",\"U3\"]", subgroup("Helpers").getJSONArray("users").toString());

        // Position 1 is Speakers at this point, so Speakers is the subgroup deleted.
        select(subgroups, 1);
        screen.findViewById(R.id.deleteSubgroup).performClick();
        answer(true);
        assertEquals("[ - , Helpers]", spinner(subgroups).toString());
        assertEquals(null, subgroup("Speakers"));
    }
}
