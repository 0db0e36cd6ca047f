/*
 * Drives the admin help chat from start to finish. An attendee's message is enqueued through the
 * cityConn MessageService, and a help push to the signed-in admin brings it into MessageDAO for
 * event 101. MessageActivity then lists the senders, opens a conversation and sends a reply. The
 * test checks the rows shown, the new-message flag that opening a conversation clears, and the
 * reply row on the server. A second push and a fresh screen check that the reply is not stored
 * twice and that the admin never appears as a sender.
 */
package velvinia.lordelorAdmin.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.DAO.MessageDAO;

public class MessageActivityTest extends AdminTest {

    /** Ana writes to the event's help chat from the user app. */
    void anaAsksForHelp(String text) throws Exception {
        signIn("ana@example.com", "Ana Attendee");
        // The current event is set only for the enqueue and cleared at the end, so no attendee
        // preference carries into the admin session that follows.
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().putString("LordeLor_CurrentEvent", "101").commit();
        // receiverSecondaryUserId is built from the help id, event "101" and subgroup "0", so the
        // message goes to the event's help channel and not to a single user.
        velvinia.cityConn.Services.MessageService.enqueueWork(context, velvinia.cityConn.Services.MessageService.class, 250,
                new Intent(context, velvinia.cityConn.Services.MessageService.class).putExtra("actionId", 2).putExtra("message", text)
                        .putExtra("messageId", "m1").putExtra("senderSecondaryUserId", "U2").putExtra("subgroupId", 0)
                        .putExtra("receiverSecondaryUserId", velvinia.cityConn.Services.MessageService.getSpecificSecondaryUserId(
                                velvinia.cityConn.Services.MessageService.secondaryUserId_help, "101", "0")));
        // The clear below comes after settle, so the queued work still sees event 101 as current.
        settle();
        context.getSharedPreferences("LordeLor_PREF_DATA_PERM", 0).edit().clear().commit();
    }

    void helpPush() throws Exception {
        // The sender U2 is the id Ana's message was sent with in anaAsksForHelp, so this sync
        // targets her conversation.
        push("isAdminNotification", "true", "isHelpMessages", "true", "eventId", "101", "senderSecondaryUserId", "U2");
    }

    @Test
    public void helpMessagePushListsTheSenderAndTheAdminReplies() throws Exception {
        anaAsksForHelp("Where is the Keynote?");
        signInAdmin();
        helpPush();
        assertTrue(new MessageDAO("101", context).isAnyNewMessage());

        MessageActivity screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.messages_recyclerView);
        // Before a conversation is opened, the list has one row per sender and the typing area is
        // hidden.
        assertEquals("[Ana Attendee]", rows(list).toString());
        assertEquals(View.GONE, screen.findViewById(R.id.typeMessageLayout).getVisibility());

        // Tapping the sender row switches the same RecyclerView to that conversation, and reading
        // it clears the new-message flag for the event.
        list.getChildAt(0).performClick();
        assertEquals("[Ana Attendee Where is the Keynote?]", rows(list).toString());
        assertFalse(new MessageDAO("101", context).isAnyNewMessage());

        ((EditText) screen.findViewById(R.id.newMessage)).setText("Main Hall, ground floor");
        screen.findViewById(R.id.newMessageSend).performClick();
        settle();
        // The reply is listed under the admin's name after settle, and the server's second
        // messages row is addressed back to U2.
        assertEquals("[Ana Attendee Where is the Keynote?, Olivia Organizer Main Hall, ground floor]", rows(list).toString());
        JSONObject reply = server.rows("messages").get(1);
        assertEquals("U2", reply.getString("receiverSecondaryUserId"));
        assertEquals("Main Hall, ground floor", reply.getString("message"));

        // The stored reply takes the server's id, so a later fetch does not list it twice, and the admin is no sender.
        helpPush();
        // Two messages for U2 after another sync means Ana's question and one copy of the reply.
        assertEquals(2, new MessageDAO("101", context).getUserMessages("U2").size());
        screen.finish();
        screen = Robolectric.buildActivity(MessageActivity.class).setup().get();
        // A fresh screen still lists Ana alone, so the admin's reply adds no sender row.
        assertEquals("[Ana Attendee]", rows((RecyclerView) screen.findViewById(R.id.messages_recyclerView)).toString());
    }
}
