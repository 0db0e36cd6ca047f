/*
 * Tests another attendee's profile screen: its header, the server's record of the visit, the media
 * list, following, asking for private details, and the reminder push for an incomplete profile.
 * profileOf builds ProfileActivity with the "secondaryUserId" extra and settles pending work
 * before it returns, so server replies are already shown. The tests check both view state and the
 * rows the test server has stored.
 */
package velvinia.cityConn.Activities.Profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import velvinia.cityConn.Activities.ItineraryActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class ProfileActivityTest extends InEventTest {

    ProfileActivity profileOf(String userId) throws Exception {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class).putExtra("secondaryUserId", userId)).setup().get();
        settle();
        return screen;
    }

    static String text(ProfileActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void attendeesProfileShowsTheirDetailsAndMedia() throws Exception {
        // Every multimedia row on the server is given to U3 before joining, so U3's profile lists
        // it. The test expects exactly one item.
        for (JSONObject m : server.rows("multimedia")) m.put("uploaderId", "U3");
        join("101", 2, ItineraryActivity.class);
        ProfileActivity screen = profileOf("U3");

        assertEquals("Ben Guest", text(screen, R.id.userProfileUserName));
        // The event's downloaded image is the header's background.
        LayerDrawable header = (LayerDrawable) ((View) screen.findViewById(R.id.userProfileUserImg).getParent()).getBackground();
        assertTrue(header.findDrawableByLayerId(R.id.profileBackgroundImage) instanceof BitmapDrawable);
        // The server records the view; a look at one's own profile is none.
        assertEquals("U2 U3", server.rows("profileViews").get(0).getString("userId") + " " + server.rows("profileViews").get(0).getString("viewedId"));
        // Opening the viewer's own profile (U2) must add no profileViews row, so the count checked
        // next stays 1.
        profileOf("U2");
        assertEquals(1, server.rows("profileViews").size());
        // The email field shows the default text because no private details have been granted.
        assertEquals(screen.getString(R.string.profile_default_email), text(screen, R.id.email));
        RecyclerView media = laidOut(screen, R.id.userMultimediaRecyclerview);
        assertEquals(1, media.getAdapter().getItemCount());
        screen.findViewById(R.id.twitterLogin_button).performClick();
        assertEquals("User has not connected Twitter", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void followAndAskForPrivateDetails() throws Exception {
        join("101", 2, ItineraryActivity.class);
        ProfileActivity screen = profileOf("U3");

        screen.findViewById(R.id.followUser).performClick();
        // Confirms the dialog with this message. The stored follow row links follower U2 to U3.
        answer("Follow Ben Guest?", true);
        JSONObject follow = server.rows("follows").get(0);
        assertEquals("U2", follow.getString("userId"));
        assertEquals("U3", follow.getString("followId"));

        // On another user's profile, tapping the email field asks for private details. The request
        // row names U3 as receiver and U2 as sender.
        screen.findViewById(R.id.email).performClick();
        answer("Ask Ben Guest for private profile information?", true);
        assertEquals("U3", server.rows("privateRequests").get(0).getString("receiverSecondaryUserId"));
        assertTrue(server.rows("privateRequests").get(0).getString("userId").equals("U2"));
    }

    @Test
    public void incompleteProfileIsRemindedOnlyWithoutASocialConnection() throws Exception {
        join("101", 2, ItineraryActivity.class);
        push("isIncompleteProfileNotification", "true");
        // The reminder push posts notification 13, whose intent targets ProfileActivity.
        assertEquals(ProfileActivity.class.getName(), notification(13).getComponent().getClassName());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the first notification so the check for id 13 below can only see one posted by
        // the second push.
        manager.cancelAll();
        // Saves a linked-account id in the permanent preferences; with it present, the same push
        // must post nothing.
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileTwitter", "7000001", context);
        push("isIncompleteProfileNotification", "true");
        assertNull(shadowOf(manager).getNotification(13));
    }
}
