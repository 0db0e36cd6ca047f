/*
 * Lists phone contacts for the current event through ContactsAdapter once READ_CONTACTS is
 * granted. onCreate requests the permission and calls showContacts. onRequestPermissionsResult and
 * a user-service broadcast receiver both call showContacts again. showContacts builds a new
 * adapter each time, using the name filter set through setContactNameFilter_str. The receiver only
 * exists between onStart and onStop, and onStop also dismisses any dialog the adapter has open.
 */
package velvinia.lordelorAdmin.Activities.Invite;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Adapters.ContactsAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Beans.Contact;
import velvinia.lordelorAdmin.lib.DAO.ContactsDAO;
import velvinia.lordelorAdmin.lib.Services.UserService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

import java.util.ArrayList;

public class ContactActivity extends BaseActivity {

    Context context;

    /**
     * The contacts recyclerView
     */
    RecyclerView contacts_recyclerView;

    /**
     * Receiver for user broadcasts, unregistered on stop
     */
    BroadcastReceiver users_broadcastReceiver;

    /**
     * Read only when showContacts creates an adapter, so a new filter takes effect on the next
     * call.
     */
    String contactNameFilter_str;

    ContactsAdapter adapter = null;

    /**
     * Starts false and is updated from getPermission in onCreate and from the permission callback;
     * showContacts builds nothing while it is false.
     */
    boolean isContactPermission = false;

    public ContactActivity() {
        super(5);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.admin_contacts);

        // The toolbar
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        //RecyclerView
        contacts_recyclerView = findViewById(R.id.contacts_recyclerView);

        //use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        contacts_recyclerView.setLayoutManager(layoutManager);

        //Get permissions if not available
        isContactPermission = getPermission(
                new String[]{Manifest.permission.READ_CONTACTS},
                5,
                new boolean[]{true},
                context)[0];

        // If permission was already granted this fills the list at once; otherwise the permission
        // callback fills it later.
        showContacts();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A user-service broadcast rebuilds the list from the phone contacts.
        users_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showContacts();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(users_broadcastReceiver, new IntentFilter(UserService.users_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(users_broadcastReceiver);

        // The adapter is null until a first successful showContacts, for example while permission
        // is still denied.
        if (adapter != null) {

            adapter.dismissAlertDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Attempts to show the contacts.
     */
    public void showContacts() {

        // Contacts are always read through the DAO, but they reach the screen only when permission
        // is held.
        String userEventId = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        ContactsDAO contactsDAO = new ContactsDAO(userEventId, context);

        ArrayList<Contact> contacts = contactsDAO.getContactsFromPhone(null);

        if (isContactPermission) {

            // A fresh adapter replaces the old one, so the filter and contacts are both picked up
            // again.
            adapter = new ContactsAdapter(contacts, contactNameFilter_str, context);

            contacts_recyclerView.setAdapter(adapter);

            contacts_recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {

        // permissions and grantResults are parallel arrays, so the same index gives the result for
        // each permission; other permissions are ignored.
        for (int index = 0; index < permissions.length; index++) {

            String permission = permissions[index];

            switch (permission) {

                case Manifest.permission.READ_CONTACTS: {

                    // A denial sets the flag back to false and leaves the list as it was.
                    isContactPermission = (grantResults[index] == PackageManager.PERMISSION_GRANTED);

                    if (isContactPermission) {

                        showContacts();
                    }

                    break;
                }
            }
        }
    }

    /**
     * Does not refresh the list; call showContacts afterwards to apply the filter.
     */
    public void setContactNameFilter_str(String contactNameFilter_str) {
        this.contactNameFilter_str = contactNameFilter_str;
    }

    public boolean isContactPermission() {
        return isContactPermission;
    }
}
