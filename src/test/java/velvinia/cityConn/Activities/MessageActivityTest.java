/*
 * Exercises the chat screen from the signed-in attendee's side, as user U2. Each test joins event
 * 101 and opens a chat from an attendees list row or from a notification. It then checks the
 * server's messages rows, the local messages table and how many messages the list shows after a
 * new-messages push triggers a sync. The tests also cover the broadcast and help channels,
 * blocking and unblocking a sender through the spam menu item, and the block hint shown on the
 * first three chats.
 */
package velvinia.cityConn.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;

public class MessageActivityTest extends InEventTest {

    /** Ana joins the meetup and taps the row of the attendees list (0 everybody, 1 help, 2 Ben). */
    MessageActivity chatFromRow(int row) throws Exception {
        UsersActivity users = join("101", 1, UsersActivity.class);
        // Rows exist as child views only once laid out, so the row index counts displayed rows.
        RecyclerView list = laidOut(users, R.id.users_recyclerView);
        list.getChildAt(row).performClick();
        MessageActivity chat = next(users, MessageActivity.class);
        settle();
        return chat;
    }

    void send(MessageActivity chat, String text) throws Exception {
        ((TextView) chat.findViewById(R.id.newMessage)).setText(text);
        chat.findViewById(R.id.newMessageSendButton).performClick();
        settle();
    }

    JSONObject lastOnServer() throws Exception {
        // Takes the server's last messages row as the one just sent, so each check must follow its
        // send with no other write in between.
        return server.rows("messages").get(server.rows("messages").size() - 1);
    }

    int shown(MessageActivity chat) {
        // Counts the adapter's items rather than child views, so rows outside the laid-out area
        // still count.
        return laidOut(chat, R.id.messages_recyclerView).getAdapter().getItemCount();
    }

    String spamTitle(MessageActivity chat) {
        return ((Toolbar) chat.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_spam).getTitle().toString();
    }

    @Test
    public void aSentMessageReachesTheServerAndComesBackOnce() throws Exception {
        MessageActivity chat = chatFromRow(2);
        send(chat, "Hi Ben, see you at the keynote");
        assertEquals(1, shown(chat));
        JSONObject sent = lastOnServer();
        assertEquals("Hi Ben, see you at the keynote", sent.getString("message"));
        assertEquals("U2", sent.getString("senderSecondaryUserId"));
        assertEquals("U3", sent.getString("receiverSecondaryUserId"));
        assertEquals("Me", storedSenderName());

        // The push makes the app sync. The count staying at 1 shows that the server's copy
        // replaced the local row instead of adding a second one, and the stored sender name
        // changes from "Me" to the server's.
        push("isNewMessages", "true", "eventId", "101");
        assertEquals(1, shown(chat));
        assertEquals("Ana Attendee", storedSenderName());
    }

    /** The sender name of the one message stored on the device: "Me" as sent, the server's copy once it is back. */
    String storedSenderName() {
        android.database.Cursor c = velvinia.cityConn.DAO.MainDAO.getDAOObj(context).getReadableDatabase().rawQuery("SELECT senderName FROM messages", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        String name = c.getString(0);
        c.close();
        return name;
    }

    @Test
    public void theEverybodyAndHelpChannelsSendToTheirChannel() throws Exception {
        send(chatFromRow(0), "Is the wifi password on the badge?");
        // The everybody row sends to a channel id, not a user id; the expected id carries event
        // 101 and the text null, with subgroup 0.
        assertEquals("LORDELOR_BROADCAST_SECONDARY_USERID_101_null", lastOnServer().getString("receiverSecondaryUserId"));
        assertEquals(0, lastOnServer().getInt("subgroupId"));

        // Forgets the first chat's dialogs so the second chat's start is tracked on its own.
        ShadowDialog.reset();
        send(chatFromRow(1), "I lost my badge");
        assertEquals("LORDELOR_HELP_SECONDARY_USERID_101_null", lastOnServer().getString("receiverSecondaryUserId"));
    }

    @Test
    public void aMessageFromAnotherAttendeeIsNotifiedAndShown() throws Exception {
        join("101", 1, UsersActivity.class);
        // The other user's app sends to U2; the push then names the sender U3 and the returned
        // message id.
        String id = call(otherUser("ben@example.com"), "SendMessage", "eventId", "101", "message", "Lunch together?", "receiverSecondaryUserId", "U2").getString("messageId");
        push("isNewMessages", "true", "eventId", "101", "senderSecondaryUserId", "U3", "messageId", id);

        MessageActivity chat = tapNotification(9, MessageActivity.class);
        assertEquals(1, shown(chat));
        assertEquals("Ben Guest", chat.getOtherUser().getUserName());
    }

    @Test
    public void aBlockedSendersMessagesAreDroppedUntilUnblocked() throws Exception {
        MessageActivity chat = chatFromRow(2);
        // Opening the first chat counts one showing of the block hint; answering it leaves the
        // spam item titled with the block string.
        assertEquals("1", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_Hint_MessageSpam", context));
        answer(true);
        assertEquals(chat.getString(R.string.blockUser), spamTitle(chat));

        shadowOf(chat).clickMenuItem(R.id.action_spam);
        answer(true);
        assertEquals("U3", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_MessageSenderSpam", context));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Ben Guest"));

        String ben = otherUser("ben@example.com");
        call(ben, "SendMessage", "eventId", "101", "message", "Buy my course!", "receiverSecondaryUserId", "U2");
        push("isNewMessages", "true", "eventId", "101");
        // Confirming the block stored U3, so that sender's message is dropped by the sync and the
        // list stays empty.
        assertEquals(0, shown(chat));

        shadowOf(chat).clickMenuItem(R.id.action_spam);
        // With a sender blocked, the same item offers to unblock; confirming empties the stored
        // id, and the next sync lets the message through.
        assertTrue(dialogText().contains("UNBLOCK"));
        answer(true);
        assertEquals("", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_MessageSenderSpam", context));
        push("isNewMessages", "true", "eventId", "101");
        assertEquals(1, shown(chat));
    }

    @Test
    public void theBlockHintShowsOnTheFirstThreeChatsOnly() throws Exception {
        chatFromRow(2);
        // The helper opened chat one. Chats two and three must show the hint, chat four must show
        // no dialog, and the counter stops at 3.
        for (int open = 2; open <= 4; open++) {
            ShadowDialog.reset();
            Robolectric.buildActivity(MessageActivity.class, new Intent()
                    .putExtra("senderSecondaryUserId", "U2").putExtra("receiverSecondaryUserId", "U3")).setup();
            if (open <= 3) assertTrue(dialogText().length() > 0);
            else assertNull(ShadowDialog.getLatestDialog());
        }
        assertEquals("3", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_Hint_MessageSpam", context));
    }
}
