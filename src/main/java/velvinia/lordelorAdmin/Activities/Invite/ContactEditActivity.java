/*
 * Edits one event user's name, phone number and password. onCreate loads the contact with the id
 * taken from the launching intent and fills the fields. Save asks for confirmation, then enqueues
 * the update on UserService. A users broadcast received between onStart and onStop shows a
 * confirmation dialog. Its Ok button records a done flag in shared preferences and closes the
 * activity.
 */
package velvinia.lordelorAdmin.Activities.Invite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Contact;
import velvinia.lordelorAdmin.lib.DAO.ContactsDAO;
import velvinia.lordelorAdmin.lib.Services.UserService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class ContactEditActivity
        extends BaseActivity {

    /**
     * Holds the activity so the anonymous click listeners and the receiver can build intents and
     * dialogs.
     */
    Context context;

    /**
     * The broadcast receiver to saving user updates
     */
    BroadcastReceiver userEdited_broadcastReceiver;

    /**
     * User details
     */
    EditText userName_editText;
    EditText userPhoneNumber_editText;
    EditText userPassword_editText;

    /**
     * The id of the user in the database
     */
    String secondaryUserId;

    /**
     * Button to commit changes to the database
     */
    Button save_button;

    /**
     * Allowing for display of alerts on contacts edit
     */
    AlertUtils alertUtils = null;

    public ContactEditActivity() {
        super(25);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.admin_contact_edit);

        // The toolbar
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        userName_editText = findViewById(R.id.name);
        userPhoneNumber_editText = findViewById(R.id.phoneNumber);
        userPassword_editText = findViewById(R.id.password);

        save_button = findViewById(R.id.saveContact);

        // The listener is set before secondaryUserId is assigned below, but it reads the field at
        // click time, so the id from the intent is the one sent.
        save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each dialog gets a new AlertUtils stored in the field, so onStop and the button
                // handlers always dismiss the latest one.
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog(
                        "Save Changes",
                        "Are you sure you want to save the changes to the user?",
                        "Save",
                        "Cancel",
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // Field values are read when Save is confirmed, not when the
                                // dialog opens.
                                Intent intent = new Intent(context, UserService.class);

                                intent.putExtra("name", userName_editText.getText().toString());
                                intent.putExtra("phoneNumber", userPhoneNumber_editText.getText().toString());
                                intent.putExtra("password", userPassword_editText.getText().toString());
                                intent.putExtra("secondaryUserId", secondaryUserId);
                                // A new InternetConnectionReceiver is sent with the request, so
                                // the intent extra needs a Parcelable or Serializable receiver.
                                intent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());

                                UserService.enqueueWork(
                                        context,
                                        UserService.class,
                                        Constants.SERVICE_USER,
                                        intent);

                                // The dialog closes as soon as the work is enqueued; the result
                                // comes back later through the users broadcast.
                                alertUtils.dismissAlertDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                alertUtils.dismissAlertDialog();
                            }
                        }).show();

            }
        });

        //Get the secondaryUserId
        secondaryUserId = getIntent().getStringExtra("secondaryUserId");

        //Get the contact
        String eventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        // The contact is looked up among the current event's users.
        ContactsDAO contactsDAO = new ContactsDAO(eventId, context);

        // Relies on the DAO returning at least one contact for this id, because get(0) on an empty
        // list throws.
        Contact contact = contactsDAO.getContactsFromEventUsers(secondaryUserId).get(0);

        //Show user
        userName_editText.setText(contact.getUserName());
        userPhoneNumber_editText.setText(contact.getPhoneNumber());
        userPassword_editText.setText(contact.getPassword());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any users broadcast counts as the end of the edit, so the confirmation appears whatever
        // triggered it.
        userEdited_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                confirmUserEditOver();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(userEdited_broadcastReceiver, new IntentFilter(UserService.users_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        //Unregister the broadcast on stop
        LocalBroadcastManager.getInstance(context).unregisterReceiver(userEdited_broadcastReceiver);

        // Dismisses whichever dialog is current, whether the save prompt or the confirmation.
        if (alertUtils != null) {

            alertUtils.dismissAlertDialog();
        }
    }

    /**
     * Confirms that the user edits are done
     */
    private void confirmUserEditOver() {

        // The save dialog was already dismissed when Save was confirmed, so this one does not
        // stack on it.
        alertUtils = new AlertUtils(context);
        alertUtils.getAlertDialog(
                "User Edited!",
                "User Details Have Been Changed.",
                "Ok",
                null,
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        alertUtils.dismissAlertDialog();

                        // The flag is stored as the string "true" because the preference helper
                        // stores strings.
                        HelperUtils.setSharedPreferencesString(
                                "LordeLorAdmin_PREF_DATA_PERM",
                                "LordeLorAdmin_UserEditDone",
                                true + "",
                                context);

                        // Finishes only after the flag is written, so any screen that reads it
                        // when this one closes sees the update.
                        finish();
                    }
                },
                null).show();
    }
}
