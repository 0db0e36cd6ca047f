/*
 * Shows the current event's announcements and lets the user send a new one. Sending asks for
 * confirmation and queues the typed text to AnnouncementService. When the service's broadcast
 * arrives, the input box is cleared and the list is read again from the database. A hint dialog
 * appears while a counter kept in shared preferences is below 25. The receiver lives from onStart
 * to onStop, and onStop dismisses whatever dialog alertUtils holds last.
 */
package velvinia.lordelorAdmin.Activities;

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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Adapters.AnnouncementsAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Announcement;
import velvinia.lordelorAdmin.lib.DAO.AnnouncementDAO;
import velvinia.lordelorAdmin.lib.Services.AnnouncementService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

/**
 * Activity to create and send announcements to Users
 */

public class AnnouncementActivity extends BaseActivity {

    Context context;

    // UI Elements
    Button send_button, cancel_button;
    RecyclerView announcements_recyclerView;
    EditText announcement_editText;

    // Receivers for this activity
    BroadcastReceiver announcement_broadcastReceiver;
    AlertUtils alertUtils = null;

    public AnnouncementActivity(){ super(2); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        setContentView(R.layout.admin_announcements);

        // Integer.parseInt throws NumberFormatException for null or non-numeric text, so the hint
        // counter must already be stored as a decimal string before this screen opens.
        int keyHintCnt = Integer.parseInt(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_Hint_Announcement", this.context));

        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        // Get UI Elements
        announcements_recyclerView = findViewById(R.id.announcements_recyclerView);
        announcement_editText = findViewById(R.id.announcementText);
        send_button = findViewById(R.id.sendAnnouncement);
        cancel_button = findViewById(R.id.cancelAnnouncement);

        send_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Announcement", "Are you sure you want to send this announcement?", "Yes", "No", true, new View.OnClickListener() {
                    @Override
                    public void onClick(View dialogView) {
                        // v is the send button captured as final from the outer listener. Its
                        // context builds the Intent and is passed to enqueueWork; dialogView is
                        // the dialog's own button.
                        Intent serviceIntent = new Intent(v.getContext(), AnnouncementService.class);
                        serviceIntent.putExtra("actionId", AnnouncementService.ACTION_SEND);
                        // The input is not cleared here. It is emptied only when the service
                        // broadcast arrives, so the text stays until then.
                        serviceIntent.putExtra("announcementText", announcement_editText.getText().toString());
                        serviceIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());

                        AnnouncementService.enqueueWork(v.getContext(), AnnouncementService.class, Constants.SERVICE_ANNOUNCEMENT, serviceIntent);

                        alertUtils.dismissAlertDialog();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View dialogView) {
                        // Do Nothing
                        alertUtils.dismissAlertDialog();
                    }
                }).show();
            }
        });

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything; onStop then unregisters the
                // receiver.
                finish();
            }
        });

        // Initialize Recycler view
        announcements_recyclerView = findViewById(R.id.announcements_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        announcements_recyclerView.setLayoutManager(linearLayoutManager);

        // Load all announcements
        showAnnouncements();

        // Display Hint
        if(keyHintCnt < 25) {
            // The counter is bumped before the hint shows. For example, a stored "24" becomes "25"
            // and the hint shows this time, and the next onCreate finds 25 and skips it.
            HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_Hint_Announcement", Integer.toString(keyHintCnt + 1), this.context);
            alertUtils = new AlertUtils(context);
            alertUtils.getAlertDialog(context.getString(R.string.hintTitle_announcement), context.getString(R.string.hintMsg_announcement), "Ok", null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Close the alert
                    alertUtils.dismissAlertDialog();
                }
            }, null).show();
        }

    }

    /**
     * Registers a new receiver on each start, paired with the unregister in onStop. The action
     * name comes from AnnouncementService, so sender and listener share the same string.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Register all receivers
        announcement_broadcastReceiver = new BroadcastReceiver() {
            // Any broadcast on that action clears the input and reloads the list; its extras are
            // not read.
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clear all inputs
                announcement_editText.setText("");

                // Load all announcements
                showAnnouncements();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(announcement_broadcastReceiver, new IntentFilter(AnnouncementService.announcement_intentBroadcastName));


    }

    /**
     * Only the latest AlertUtils is dismissed, because each dialog replaces the field.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Unregister all receivers
        LocalBroadcastManager.getInstance(context).unregisterReceiver(announcement_broadcastReceiver);

        if(alertUtils != null){
            alertUtils.dismissAlertDialog();
        }
    }

    /**
     * Reads the current event name from shared preferences and loads its announcements. On a null
     * result the adapter set earlier, if any, stays in place.
     */
    public void showAnnouncements(){

        String currentEventDbName = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        AnnouncementDAO announcementDAO = new AnnouncementDAO(currentEventDbName, context);
        ArrayList<Announcement> announcements = announcementDAO.getAnnouncements();

        if(announcements != null) {
            AnnouncementsAdapter adapter = new AnnouncementsAdapter(announcements, context);
            announcements_recyclerView.setAdapter(adapter);

            // Refresh the displayed list
            announcements_recyclerView.getAdapter().notifyDataSetChanged();
        }
    }
}
