/*
 * Tests the invite message editor and the contacts screen. The first test checks the starting
 * template, and a live preview that fills @ placeholders with the event's values. It also checks
 * saving to the server, sharing through a chooser, resetting to the template and the refusal of an
 * empty message. The second installs the test phone contacts and grants the contacts permission.
 * It then checks the messaging link and the mail intent built for one contact.
 */
package velvinia.lordelorAdmin.Activities.Invite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import velvinia.lordelorAdmin.AdminTest;
import velvinia.lordelorAdmin.PhoneContacts;
import velvinia.lordelorAdmin.R;

public class InviteActivityTest extends AdminTest {

    @Test
    public void adminEditsSavesResetsAndSharesTheInvite() throws Exception {
        signInAdmin();
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        EditText message = invite.findViewById(R.id.inviteMsgEdit);
        // The template holds six placeholders: @userName, @eventName, @eventURL, @userID, @userPwd
        // and @itinerary.
        String template = "Hi @userName, join @eventName at @eventURL. Your id: @userID, password: @userPwd. Itinerary: @itinerary";
        assertEquals(template, message.getText().toString());

        message.setText("Join @eventName, @userName!");
        // The preview fills @eventName and @userName from the signed-in event and admin as the
        // text is edited.
        assertEquals("Join Open Tech Meetup, Olivia Organizer!", shown(invite, R.id.inviteMsgPreview));
        invite.findViewById(R.id.saveInviteMsg).performClick();
        answer(true);
        assertEquals("Saved", dialogTitle());
        // The server keeps the raw text with its placeholders, not the filled preview.
        assertEquals("Join @eventName, @userName!", server.rows("events").get(0).getString("inviteMsg"));

        invite.findViewById(R.id.shareInviteMsg).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the filled preview, carried as EXTRA_TEXT of the intent wrapped in
        // the chooser's EXTRA_INTENT.
        assertEquals("Join Open Tech Meetup, Olivia Organizer!", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.resetInviteMsg).performClick();
        answer(true);
        // Reset, once confirmed, puts the template back. An empty message is then refused with the
        // Empty Invite Message dialog.
        assertEquals(template, message.getText().toString());
        message.setText("");
        invite.findViewById(R.id.saveInviteMsg).performClick();
        assertEquals("Empty Invite Message", dialogTitle());
    }

    @Test
    public void adminInvitesAPhoneContactByWhatsappOrMail() throws Exception {
        PhoneContacts.install();
        signInAdmin();
        // Granted before the activity is built, so the permission is already held when the screen
        // starts.
        shadowOf((Application) context).grantPermissions(Manifest.permission.READ_CONTACTS);
        ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class).setup().get();
        RecyclerView list = contacts.findViewById(R.id.contacts_recyclerView);
        rows(list);
        // Rows are numbered from 1, and the second row is the one used for both sends.
        assertEquals("1. Bright Catering", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());

        list.getChildAt(1).findViewById(R.id.sendWhatsapp).performClick();
        String link = shadowOf(contacts).getNextStartedActivity().getData().toString();
        // The link puts the contact's number in phone and the URL-encoded, unfilled template in
        // text, with %20 for a space, %40 for @ and %2C for a comma.
        assertTrue(link, link.startsWith("http://api.whatsapp.com/send?phone=+10000000200&text=Hi%20%40userName%2C%20join%20%40eventName"));
        list.getChildAt(1).findViewById(R.id.sendmail).performClick();
        Intent mail = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The mail intent carries the same unfilled template as its text.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi @userName"));
    }
}
