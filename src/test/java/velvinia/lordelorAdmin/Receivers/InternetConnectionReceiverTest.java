/*
 * Robolectric test of the offline queue, run on the admins screen of one event. With the active
 * network set to null, adding an admin by email fails and leaves one unsent HTTP call in
 * UnsentDAO. It also enables InternetConnectionReceiver, and the server still lists only U1.
 * Putting the saved network back and broadcasting CONNECTIVITY_ACTION must then deliver the call,
 * so U3 appears, empty the queue and disable the receiver again.
 */
package velvinia.lordelorAdmin.Receivers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.json.JSONObject;
import org.junit.Test;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.AdminsActivity;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.DAO.UnsentDAO;

import java.util.ArrayList;
import java.util.List;

/** The offline queue: a call that gets no answer is kept and sent again when the connection returns. */
public class InternetConnectionReceiverTest extends AdminTest {

    /**
     * Collects the userId of each server admin row for event 101, in row order, so the assertions
     * can compare against ordered lists such as [U1, U3].
     */
    List<String> serverAdmins() {
        List<String> l = new ArrayList<>();
        for (JSONObject a : server.rows("admins")) if (a.optString("eventId").equals("101")) l.add(a.optString("userId"));
        return l;
    }

    /**
     * Reads the receiver's enabled state from the package manager; the test expects it enabled
     * while a call is queued and disabled once the queue is empty.
     */
    int receiverState() {
        return context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, InternetConnectionReceiver.class));
    }

    @Test
    public void anAdminAddedOfflineIsAddedWhenTheConnectionReturns() throws Exception {
        EventActivity event = openEvent("Open Tech Meetup");
        event.findViewById(R.id.admins).performClick();
        AdminsActivity screen = next(event, AdminsActivity.class);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so that exactly the same network info can be restored later; setting null in its
        // place makes the device look offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.findViewById(R.id.addNewAdmin).performClick();
        ((android.widget.EditText) screen.findViewById(R.id.newAdminEmailId)).setText("ben@example.com");
        screen.findViewById(R.id.addNewAdminButton).performClick();
        click("Yes");
        assertEquals("Fail", dialogTitle());
        assertEquals(1, new UnsentDAO(context).getAllUnsentHTTP().size());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, receiverState());
        assertEquals(List.of("U1"), serverAdmins());

        shadowOf(cm).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        assertEquals(List.of("U1", "U3"), serverAdmins());
        // An emptied queue is expected to come back as null, not as an empty list.
        assertNull(new UnsentDAO(context).getAllUnsentHTTP());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, receiverState());
    }
}
