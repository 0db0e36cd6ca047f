/*
 * Lists event contacts, optionally narrowed once at construction by a name substring, with
 * WhatsApp, email, edit and save-to-phone buttons on each row. Both invite buttons read the
 * current event id from shared preferences and fetch the event's default invite message through
 * InviteDAO at tap time. Save asks for confirmation. If the hosting ContactActivity reports
 * contact permission, it finds this contact among the event's users by id and inserts that single
 * user into the phone address book through ContactsDAO. The latest confirmation dialog is kept so
 * the host can close it through dismissAlertDialog.
 */
package velvinia.lordelorAdmin.Adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.Invite.ContactActivity;
import velvinia.lordelorAdmin.Activities.Invite.ContactEditActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Contact;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.DAO.ContactsDAO;
import velvinia.lordelorAdmin.lib.DAO.InviteDAO;
import velvinia.lordelorAdmin.lib.DAO.UserDAO;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.ArrayList;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ViewHolder>
{
    Context context;
    ArrayList<Contact> contacts;
    /**
     * Holds the search text exactly as passed; only the contact names are lowercased when
     * matching.
     */
    String searchString_lowerCase = null;

    AlertUtils alertUtils = null;

    /**
     * With no valid search text, the given list itself is used; otherwise matches are copied into
     * a new list, which stays null, giving zero rows, when nothing matches.
     */
    public ContactsAdapter(ArrayList<Contact> contacts, String searchString, Context context)
    {
        this.searchString_lowerCase = searchString;
        this.context = context;

        // If youre not searching, show all the contacts.
        if (!StringUtils.isValid(searchString_lowerCase))
        {
            this.contacts = contacts;
        }
        else  // Else add only the contacts whose name contains the searchString.
        {
            for(int i = 0; contacts != null && i < contacts.size(); i++)
            {
                // Example: a search of "ra" keeps "Ravi" because the name is lowercased to "ravi"
                // first.
                if (contacts.get(i).getUserName().toLowerCase().contains(searchString_lowerCase))
                {
                    if (this.contacts == null)
                    {
                        this.contacts = new ArrayList<>();
                    }

                    this.contacts.add(contacts.get(i));
                }
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
    {
        View v = LayoutInflater.from(context).inflate(R.layout.admin_contact, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(v);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i)
    {
        // Captured by all four click listeners, which are reset on every bind so a recycled row
        // acts on its current contact.
        final Contact contact = contacts.get(i);

        // i+1 is evaluated as integer addition before string concatenation, so position 2 shows
        // "3. " before the name.
        viewHolder.name_textView.setText(i+1 +". " + contact.getUserName());
        viewHolder.phone_textView.setText(contact.getPhoneNumber());

        viewHolder.whatsapp_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The invite message is read anew on every tap, so edits to the event's default
                // message appear without rebuilding the adapter.
                String inviteMsg = new InviteDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context),context).getMessage().getInviteMsgDefault();
                Urls url = new Urls(Urls.URL_WHATSAPP, context);

                // Only the message is URI-encoded, so spaces and ampersands cannot break the query
                // string; for example "Hi & bye" becomes "Hi%20%26%20bye". The phone number is
                // appended as stored.
                String link = url.getUrl() + "phone="+ contact.getPhoneNumber() + "&text="+Uri.encode(inviteMsg);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(link));
                context.startActivity(intent);
            }
        });

        viewHolder.mail_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String inviteMsg = new InviteDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context),context).getMessage().getInviteMsgDefault();

                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipients, here holding just this contact's
                // address.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[] {contact.getEmailId()});
                intent.putExtra(Intent.EXTRA_SUBJECT, "");
                intent.putExtra(Intent.EXTRA_TEXT,inviteMsg);
                context.startActivity(intent);
            }
        });

        viewHolder.edit_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent intent = new Intent(context, ContactEditActivity.class);
                // The edit screen receives the contact's user id under the "secondaryUserId"
                // extra.
                intent.putExtra("secondaryUserId", contact.getUserId());
                context.startActivity(intent);
            }
        });

        viewHolder.saveContact_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Replaced on every save tap, so dismissAlertDialog can only close the latest
                // confirmation.
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Add Contact to Address Book", "Are you sure you want to add this contact to the phone address book?", "Yes", "No", true, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
                        ArrayList<User> users = (new UserDAO(eventId, context)).getUsers();
                        // Holds at most one user, because the loop stops right after the first id
                        // match.
                        ArrayList<User> usrs = new ArrayList<>();
                        // The cast requires the adapter's context to be a ContactActivity; without
                        // contact permission, nothing is inserted.
                        if (((ContactActivity)context).isContactPermission())
                        {
                            for (int x = 0; users!=null && x < users.size(); x++)
                            {
                                // compareTo returning 0 means the two user id strings are
                                // identical.
                                if (users.get(x).getUserId().compareTo(contact.getUserId()) == 0)
                                {
                                    usrs.add(users.get(x));

                                    ContactsDAO contactsDAO = new ContactsDAO(eventId, context);
                                    contactsDAO.insertContacts(usrs);
                                    break;
                                }
                            }
                        }

                        // The dialog closes whether or not a user was inserted, with no separate
                        // message to the user.
                        alertUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        alertUtils.dismissAlertDialog();
                    }
                }).show();
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return contacts != null ? contacts.size() : 0;
    }

    /**
     * Does nothing until a save dialog has been opened at least once.
     */
    public void dismissAlertDialog()
    {
        if (alertUtils != null)
        {
            alertUtils.dismissAlertDialog();
        }
    }

    /**
     * Caches the two text views and four buttons once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView name_textView;
        TextView phone_textView;
        Button whatsapp_button;
        Button mail_button;
        Button edit_button;
        Button saveContact_button;

        public ViewHolder(@NonNull View itemView)
        {
            super(itemView);
            name_textView = itemView.findViewById(R.id.name);
            phone_textView = itemView.findViewById(R.id.phoneNumber);
            whatsapp_button = itemView.findViewById(R.id.sendWhatsapp);
            mail_button = itemView.findViewById(R.id.sendmail);
            edit_button = itemView.findViewById(R.id.edit);
            saveContact_button = itemView.findViewById(R.id.saveContact);
        }
    }
}
