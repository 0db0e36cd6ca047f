/*
 * Checks the invite push end to end. It sets the stored invite flag and raises notification 19.
 * Tapping the notification opens InviteOthersActivity with the event's default message and clears
 * the flag. The edited message is then shared through a chooser that wraps an ACTION_SEND intent.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

import static org.robolectric.Shadows.shadowOf;

public class InviteOthersActivityTest extends InEventTest {

    @Test
    public void invitePushOpensTheMessageToShare() throws Exception {
        join("101", 5, AnnouncementActivity.class);
        push("isInviteOthersToApp", "true", "eventId", "101");
        assertEquals("true", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_InviteOthers_Flag", context));

        InviteOthersActivity invite = tapNotification(19, InviteOthersActivity.class);
        EditText message = invite.findViewById(R.id.inviteothers_message);
        assertEquals("Join me at Open Tech Meetup!", message.getText().toString());
        assertEquals("false", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_InviteOthers_Flag", context));

        message.setText("Come to the meetup with me!");
        // Clearing first makes getNextStartedActivity return what the share button starts, not an
        // activity started earlier by this screen.
        shadowOf(invite).clearNextStartedActivities();
        invite.findViewById(R.id.inviteothers_shareButton).performClick();
        // The started intent is a chooser, so the ACTION_SEND intent travels in its EXTRA_INTENT
        // extra.
        Intent send = shadowOf(invite).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Come to the meetup with me!", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
