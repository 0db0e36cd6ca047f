/*
 * Tests the screen listing private-detail requests and grants, reached by tapping the notification
 * a push creates. requestFromBen joins event 101, pushes a request from U3 and opens the screen
 * from notification 11. It checks that the first row shows the sender at full opacity, so each
 * test starts from an unseen request. Granting stores a privateGrants row with the user's email,
 * declining only dims the row, and a received grant starts a contact insert and shows the email on
 * that user's profile.
 */
package velvinia.cityConn.Activities.Profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.cityConn.Activities.ItineraryActivity;
import velvinia.cityConn.Activities.InEventTest;
import velvinia.cityConn.R;

public class ProfilePrivateActivityTest extends InEventTest {

    View requestFromBen() throws Exception {
        join("101", 2, ItineraryActivity.class);
        push("isPrivateProfileRequest", "true", "eventId", "101", "senderSecondaryUserId", "U3", "senderUserName", "Ben Guest",
                "senderUserProfileImagePath", "/CityConnector/profileImages/U3.png");
        View row = laidOut(tapNotification(11, ProfilePrivateActivity.class), R.id.privateprofiles_recyclerView).getChildAt(0);
        assertEquals("Ben Guest", ((TextView) row.findViewById(R.id.userName)).getText().toString());
        // Alpha 1 marks a request that has not been handled; the decline test expects 0.6
        // afterwards.
        assertEquals(1f, row.findViewById(R.id.userHolder).getAlpha(), 0);
        return row;
    }

    @Test
    public void grantingARequestSendsMyContactDetails() throws Exception {
        View row = requestFromBen();
        row.findViewById(R.id.grantPrivateProfile).performClick();
        answer("Your email ID and phone number will be sent to this user", true);

        JSONObject grant = server.rows("privateGrants").get(0);
        assertEquals("U3", grant.getString("requestingSecondaryUserId"));
        assertEquals("ana@example.com", grant.getString("emailId"));
    }

    @Test
    public void decliningARequestOnlyMarksItSeen() throws Exception {
        // A row's context is the activity that holds it, so the screen is recovered from the
        // returned row.
        ProfilePrivateActivity screen = (ProfilePrivateActivity) requestFromBen().getContext();
        View row = laidOut(screen, R.id.privateprofiles_recyclerView).getChildAt(0);
        row.findViewById(R.id.cancelPrivateProfile).performClick();
        settle();

        // Reads the first row again after settle, so the check sees the row as rebound after the
        // decline.
        row = laidOut(screen, R.id.privateprofiles_recyclerView).getChildAt(0);
        assertEquals(0.6f, row.findViewById(R.id.userHolder).getAlpha(), 0.001);
        // Declining must store no grant on the server.
        assertEquals(0, server.rows("privateGrants").size());
    }

    @Test
    public void grantedDetailsCanBeSavedAsAContactAndShowOnTheProfile() throws Exception {
        join("101", 2, ItineraryActivity.class);
        push("isPrivateProfileResponse", "true", "eventId", "101", "grantingSecondaryUserId", "U3", "grantingUserName", "Ben Guest",
                "emailId", "ben@example.com", "phoneNumber", "+10000000003");
        // A response push posts notification 12. On this screen the row's grant button offers to
        // save the contact instead.
        ProfilePrivateActivity screen = tapNotification(12, ProfilePrivateActivity.class);
        laidOut(screen, R.id.privateprofiles_recyclerView).getChildAt(0).findViewById(R.id.grantPrivateProfile).performClick();
        answer("Save contact details of this user?", true);

        // The insert intent carries the granted email and phone as extras.
        Intent contact = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("ben@example.com", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("+10000000003", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        // No settle follows this build, so the granted email must already be shown when setup
        // returns.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, new Intent(context, ProfileActivity.class).putExtra("secondaryUserId", "U3")).setup().get();
        assertEquals("ben@example.com", ((TextView) profile.findViewById(R.id.email)).getText().toString());
    }
}
