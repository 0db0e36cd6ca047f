/*
 * Tests the admin app's sign-in screen. A completed sign-in stores the admin's id and name and
 * moves on to her events, and a later start with an event already open goes straight to that
 * event. A cancelled account picker leaves no user stored, while its error is first kept locally
 * and then uploaded.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.DAO.ErrorDAO;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

public class AdminLoginActivityTest extends AdminTest {

    /**
     * Reads a value from the admin app's permanent preferences, where every key carries the
     * "LordeLorAdmin_" prefix.
     */
    String pref(String key) { return HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_" + key, context); }

    @Test
    public void signingInStoresTheAdminAndOpensHerEvents() throws Exception {
        LoginActivity login = signIn(LoginActivity.class, "organizer@example.com", "Olivia Organizer");
        assertEquals("U1", pref("SecondaryUserId"));
        assertEquals("Olivia Organizer", pref("UserName"));
        assertTrue(login.isFinishing());
        EventsActivity events = next(login, EventsActivity.class);
        settle();
        click("Later");

        // With an event open, the next start skips the sign-in and goes straight to that event.
        rowsClick(events, "Open Tech Meetup");
        next(events, EventActivity.class);
        // A fresh LoginActivity finishes at once and starts EventActivity, because an event was
        // opened above.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(again.isFinishing());
        next(again, EventActivity.class);
    }

    void rowsClick(EventsActivity events, String name) throws Exception {
        androidx.recyclerview.widget.RecyclerView list = events.findViewById(R.id.events_recyclerView);
        // Finds the row whose eventName text matches. If none does, indexOf gives -1, getChildAt
        // returns null and performClick throws NullPointerException.
        list.getChildAt(rows(list, R.id.eventName).indexOf(name)).performClick();
        settle();
    }

    @Test
    public void aCancelledSignInStoresNothingAndItsErrorIsUploaded() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.loginButton).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(login).getNextStartedActivityForResult();
        // Answering the picker request with RESULT_CANCELED and no data stands for the user
        // backing out of the account choice.
        shadowOf(login).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(pref("PrimaryUserId"));
        assertEquals("ApiException", new ErrorDAO(context).getErrors().get(0).getName());

        // The error upload the screen queued sends it and drops it once the server has it.
        settle();
        assertFalse(login.isFinishing());
        // Once the queued upload has reached the server, the local error list reads as null rather
        // than empty.
        assertNull(new ErrorDAO(context).getErrors());
        JSONObject sent = server.rows("errors").get(0);
        assertEquals("ApiException", sent.optString("name"));
        assertEquals("LoginActivity :: handleSignInResult()", sent.optString("comment"));
    }
}
