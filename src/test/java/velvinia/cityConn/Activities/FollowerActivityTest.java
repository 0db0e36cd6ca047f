/*
 * Checks follower notifications: Ben joins event 101 and follows user U2 from the profile screen,
 * confirming the prompt that names her, and after Ana signs in, a new-follower push posts
 * notification 18 that opens a list holding only Ben.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.cityConn.Activities.Profile.ProfileActivity;
import velvinia.cityConn.R;

public class FollowerActivityTest extends InEventTest {

    @Test
    public void newFollowerIsNotifiedAndListed() throws Exception {
        join("ben@example.com", "Ben Guest", "101", 2, ItineraryActivity.class, null);
        // The profile is opened with user id U2, which the follow prompt shows to be Ana.
        ProfileActivity ana = Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class).putExtra("secondaryUserId", "U2")).setup().get();
        ana.findViewById(R.id.followUser).performClick();
        answer("Follow Ana Attendee?", true);

        signIn("ana@example.com", "Ana Attendee");
        push("isNewFollower", "true", "eventId", "101");
        RecyclerView list = laidOut(tapNotification(18, FollowerActivity.class), R.id.users_recyclerView);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Ben Guest", ((TextView) list.getChildAt(0).findViewById(R.id.userName)).getText().toString());
    }
}
