/*
 * Walks the admin through adding a vendor planner. From VendorPlannerActivity, the edit screen
 * offers itinerary sessions and vendor categories, and it refuses to save with a titled dialog
 * while any input is missing. The vendor is filled from a contact picked in the address book that
 * PhoneContacts supplies. The saved server row must carry that contact's phone, category 1 and
 * session 201, and after a pause and resume the list shows the session, category, name and phone.
 */
package velvinia.lordelorAdmin.Activities.VendorPlanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.PhoneContacts;
import velvinia.lordelorAdmin.R;

public class VendorPlannerActivityTest extends AdminTest {

    @Test
    public void adminPlansAVendorFromTheAddressBookForASession() throws Exception {
        PhoneContacts.install();
        signInAdmin();
        // The controller is kept so the list can be paused and resumed after the save.
        ActivityController<VendorPlannerActivity> controller = Robolectric.buildActivity(VendorPlannerActivity.class).setup();
        VendorPlannerActivity planners = controller.get();
        settle();
        planners.findViewById(R.id.newVendorPlanner).performClick();
        VendorPlannerEditActivity edit = next(planners, VendorPlannerEditActivity.class);
        Spinner sessions = edit.findViewById(R.id.itinerarySessionId), categories = edit.findViewById(R.id.vendorPlannerCategoryId);
        // Three session entries are offered; index 1, chosen below, is stored as session 201.
        assertEquals(3, sessions.getCount());
        assertEquals("Catering", categories.getAdapter().getItem(1).toString());

        // Each missing input is refused, session first, then category, then the contact.
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid Itinerary Session", dialogTitle());
        sessions.setSelection(1);
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid Vendor Category", dialogTitle());
        categories.setSelection(1);
        edit.findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid Vendor Contact", dialogTitle());

        edit.findViewById(R.id.addressBookButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        // The picker result carries the Uri of the first PhoneContacts row, whose name then fills
        // vendorPlannerName.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(PhoneContacts.row(0)));
        assertEquals("Bright Catering", shown(edit, R.id.vendorPlannerName));
        edit.findViewById(R.id.saveButton).performClick();
        answer(true);
        assertTrue(edit.isFinishing());
        // The planner is the first vendorPlanners row on the server.
        JSONObject stored = server.rows("vendorPlanners").get(0);
        assertEquals("+10000000100", stored.getString("vendorPhone"));
        assertEquals("1", stored.getString("categoryId"));
        assertEquals("201", stored.getString("itinerarySessionId"));

        // The pause and resume reload the list, which then shows the new planner as one row.
        controller.pause().resume();
        assertEquals("[Keynote Catering Bright Catering +10000000100]", rows((RecyclerView) planners.findViewById(R.id.vendorPlanners_recyclerView)).toString());
    }
}
