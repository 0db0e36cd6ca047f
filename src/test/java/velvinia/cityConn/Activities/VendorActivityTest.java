/*
 * Tests the vendor list screen. open joins event 101, builds VendorActivity from its intent,
 * answers its permission request through grantAsked and clears the starts recorded so far, so a
 * later getNextStartedActivity returns only what the test causes. scan clicks the scan button and
 * hands text back through scanned, and names reads the vendorName of each laid-out row. The tests
 * cover connecting to a scanned vendor, ignoring codes for another event or path, and refreshing
 * the list on a vendor push.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import velvinia.cityConn.R;

/** VendorActivity has no start in the app; it opens by its intent, as the manifest declares it. */
public class VendorActivityTest extends InEventTest {

    /**
     * Set by open, which every test calls first.
     */
    VendorActivity vendors;

    void open() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        vendors = Robolectric.buildActivity(VendorActivity.class, new Intent(context, VendorActivity.class)).setup().get();
        grantAsked(vendors);
        shadowOf(vendors).clearNextStartedActivities();
    }

    List<String> names() {
        RecyclerView list = vendors.findViewById(R.id.vendor_recyclerView);
        list.measure(0, 0);
        // Rows are created only by layout, so the list is laid out in a 1000 by 3000 area and only
        // rows fitting it are read.
        list.layout(0, 0, 1000, 3000);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) l.add(((TextView) list.getChildAt(i).findViewById(R.id.vendorName)).getText().toString());
        return l;
    }

    /** The user scans the text with the camera: the scanner screen returns it to the vendors screen. */
    void scan(String text) {
        vendors.findViewById(R.id.qrScanButton).performClick();
        scanned(vendors, text);
    }

    @Test
    public void scanningAVendorsCodeConnectsAndOpensTheBrochure() throws Exception {
        open();
        assertEquals(List.of("Bright Catering"), names());
        // A code with the VendorSync.do path and eventId 101 is accepted and names vendor V1.
        scan("http://127.0.0.1/CityConnector/VendorSync.do?eventId=101&vendorId=V1");
        assertEquals("Share your phone number with Bright Catering?", dialogText());
        // Agreeing to share the phone number starts a view intent for a JPEG behind a content URI.
        answer(true);
        Intent brochure = shadowOf(vendors).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, brochure.getAction());
        assertEquals("image/jpeg", brochure.getType());
        assertEquals("content", brochure.getData().getScheme());
    }

    @Test
    public void codesOfOtherEventsOrNotOfVendorsAreIgnored() throws Exception {
        open();
        // Neither the wrong event (103) nor the wrong path (Other.do) leads to any dialog.
        scan("http://127.0.0.1/CityConnector/VendorSync.do?eventId=103&vendorId=V1");
        scan("http://127.0.0.1/CityConnector/Other.do?eventId=101&vendorId=V1");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void vendorsPushRefreshesTheList() throws Exception {
        open();
        reseed("vendors", "{\"eventId\": \"101\", \"id\": \"V2\", \"name\": \"Snap Photos\", \"description\": \"Portraits\", \"emailId\": \"hi@snap.example\","
                + " \"phoneNumber\": \"+10000000200\", \"repoPath\": \"/CityConnector/vendors/menu_V2.pdf\", \"profilePicURL\": \"/CityConnector/vendors/V2.png\"}");
        push("isVendor", "true", "eventId", "101");
        // After the reseeded vendor V2 and the push, the list holds both vendors in this order.
        assertEquals(List.of("Bright Catering", "Snap Photos"), names());
    }
}
