/*
 * Robolectric test of the admin push token. A refresh that happens before any admin is known
 * stores the token in the admin preferences. After the admin signs in, the token must be on the
 * server as user U1's fcmIdAdmin and gone from the preferences.
 */
package velvinia.lordelorAdmin.lib.Services.FCM;

import static org.junit.Assert.*;

import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.Activities.LoginActivity;

public class FCMIDServiceTest extends AdminTest {

    String fcmIdOf(String userId) {
        // Returns fcmIdAdmin from the matching user row, or null when either the row or the field
        // is missing.
        for (JSONObject u : server.rows("users")) if (u.optString("id").equals(userId)) return u.optString("fcmIdAdmin", null);
        return null;
    }

    @Test
    public void aNewPushTokenReachesTheServerOnceTheAdminIsKnown() throws Exception {
        // The service is built and created directly, so onTokenRefresh runs while no one is signed
        // in.
        Robolectric.buildService(FCMIDService.class).create().get().onTokenRefresh();
        settle();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_FCMRegistrationID", context));

        // After sign-in, the first admin screen sends the waiting token.
        next(signIn(LoginActivity.class, "organizer@example.com", "Olivia Organizer"), EventsActivity.class);
        settle();
        assertEquals(token, fcmIdOf("U1"));
        assertNull(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_FCMRegistrationID", context));
    }
}
