/*
 * Checks that signing in stores a user id on the device and starts EventsActivity with
 * isCheckForEventAdmin set. It also checks that signing in again with the same email, after the
 * stored preferences are wiped, brings back the same user id from the server.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

import support.AppTest;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Utils.HelperUtils;

public class LoginActivityTest extends AppTest {

    @Test
    public void signingInCreatesTheUserAndOpensTheEvents() throws Exception {
        LoginActivity login = signIn("ann@example.org", "Ann");

        String userId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
        assertTrue(userId.length() > 0);
        Intent events = shadowOf(login).getNextStartedActivity();
        assertEquals(EventsActivity.class.getName(), events.getComponent().getClassName());
        assertTrue(events.getBooleanExtra("isCheckForEventAdmin", false));

        // Signing in again with the same email finds the same user on the server.
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().clear().commit();
        signIn("ann@example.org", "Ann");
        // The clear emptied the store, so the id read here was written by the second sign-in and
        // must match the first one.
        assertEquals(userId, HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context));
    }
}
