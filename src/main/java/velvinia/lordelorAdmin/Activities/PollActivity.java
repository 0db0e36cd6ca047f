/*
 * Lists the polls of the current event and lets the admin create a poll or send poll
 * notifications. Each onResume queues PollService with actionId 1 to fetch polls from the server.
 * It also shows at once the polls already stored locally through PollDAO. When PollService
 * broadcasts that polls arrived, showPolls runs again with the updated data. The notification
 * button queues PollService, and the server's reply comes back as a broadcast shown in a toast;
 * both receivers exist only between onStart and onStop.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Adapters.PollListAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.DAO.PollDAO;
import velvinia.lordelorAdmin.lib.Services.PollService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

public class PollActivity extends BaseActivity {

    // Declarations
    Context context;
    RecyclerView polls_recyclerView;
    /**
     * newPoll_button opens PollNewActivity; sendNotification_button asks PollService to send poll
     * notifications.
     */
    Button newPoll_button,sendNotification_button;

    /* From Broadcasts */
    BroadcastReceiver pollsFromServer_broadcastReceiver;
    /**
     * Receives the server's reply to a notification request and shows it as a toast.
     */
    BroadcastReceiver pollNotification_broadcastReceiver;

    public PollActivity() {
        super(17);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_polls);
        context=this;

        // Initialisation
        // Initialize Toolbar View of the content view.
        Toolbar toolbar=findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar); // Setting Toolbar as the ActionBar for the Activity.
        getSupportActionBar().setDisplayShowTitleEnabled(false); // Remove app title in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Show Toolbar Up button.
        toolbar.setLogo(R.drawable.logo);

        polls_recyclerView=findViewById(R.id.polls_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        polls_recyclerView.setLayoutManager(layoutManager);

        newPoll_button=findViewById(R.id.createNewPoll);
        newPoll_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When PollNewActivity closes, this activity's onResume fetches and redraws the
                // polls, so the new poll appears without extra code here.
                startActivity(new Intent(context, PollNewActivity.class));
            }
        });

        sendNotification_button=findViewById(R.id.sendPollNotifications);
        sendNotification_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No actionId extra is set on this request, unlike the fetch in onResume; the
                // reply arrives through the pollNotification broadcast registered in onStart.
                PollService.enqueueWork(
                        context,
                        PollService.class,
                        Constants.SERVICE_POLLS,
                        new Intent(context, PollService.class)
                                .putExtra("internetConnectionReceiver", new InternetConnectionReceiver())
                );
            }
        });
    }

    @Override
    public void onResume() {
        // onResume runs after onStart, so the pollsFromServer receiver is already registered when
        // this fetch is queued and its result is not missed.
        super.onResume();

        // Request the polls from the server.
        PollService.enqueueWork(
                context,
                PollService.class,
                Constants.SERVICE_POLLS,
                new Intent(context, PollService.class)
                        .putExtra("actionId",1)
                        .putExtra("internetConnectionReceiver", new InternetConnectionReceiver())
        );

        // Show previous polls at start of activity.
        showPolls();

    }

    public void showPolls() {

        // The event ID is read fresh on each call, so the list matches the event currently stored
        // in preferences.
        String eventId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        // A new adapter is built from PollDAO's local data on every call, so only polls already in
        // the local store are shown.
        PollListAdapter pollListAdapter=new PollListAdapter(new PollDAO(eventId,context).getPolls(),context);

        polls_recyclerView.setAdapter(pollListAdapter);
        polls_recyclerView.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refresh the polls once they are received from the server.
        pollsFromServer_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                showPolls();
            }
        };
        // These action strings must equal the ones PollService broadcasts with, or the list never
        // refreshes and no toast appears.
        LocalBroadcastManager.getInstance(context).registerReceiver(pollsFromServer_broadcastReceiver,new IntentFilter("velvinia.LordeLorAdmin.broadcastIntent.pollsFromServer"));

        // Show the server's response to the poll notification request.
        pollNotification_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent data) {
                // serverResponse carries the text of the server's reply to the notification
                // request.
                HelperUtils.showToastMessage(context,data.getStringExtra("serverResponse"),1);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(pollNotification_broadcastReceiver,new IntentFilter("velvinia.LordeLorAdmin.broadcastIntent.pollNotification"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Both receivers are removed here to match their registration in onStart.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pollsFromServer_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pollNotification_broadcastReceiver);
    }
}
