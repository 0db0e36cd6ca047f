/*
 * Screen that lists announcements for the event id stored in shared preferences and redraws them
 * whenever AnnouncementService broadcasts. The receiver is registered in onStart and removed in
 * onStop. onResume first checks whether the launching intent names a different event, and if so it
 * offers a switch instead of loading. Otherwise onResume_impl rebuilds the list, marks the
 * announcements read and clears notification 1.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Adapters.AnnouncementsAdapter;
import velvinia.cityConn.DAO.AnnouncementDAO;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.AnnouncementService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;

public class AnnouncementActivity extends BaseActivity {

    /**
     * bindViews uses this for the layout manager, which is why onCreate sets it before calling
     * bindViews.
     */
    Context context;

    BroadcastReceiver announcement_broadcastReceiver;
    RecyclerView announcements_recyclerView;

    @Override
    public void bindViews() {
        super.bindViews();

        announcements_recyclerView = findViewById(R.id.announcements_recyclerView);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(RecyclerView.VERTICAL);
        announcements_recyclerView.setLayoutManager(manager);
    }

    public AnnouncementActivity() {
        super(10);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.announcements);
        context = this;

        bindViews();

        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is made on each start, and each broadcast simply reloads the list.
        announcement_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResume_impl();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(announcement_broadcastReceiver, new IntentFilter(AnnouncementService.announcement_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removing it in onStop matches the registration in onStart, so no reloads arrive while
        // the screen is stopped.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(announcement_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // The switch prompt can only come from an intent marked as a new announcement that carries
        // a target event id.
        if (getIntent().getBooleanExtra("isNewAnnouncement", false) && getIntent().getStringExtra("newEventId") != null) {
            String newEventId = getIntent().getStringExtra("newEventId");
            if (newEventId.compareTo(eventId) != 0) {
                switchEvent("New announcement from " + new EventsDAO(context).getEvent(newEventId).getName() + ". Switch events?", eventId, newEventId);

                // Returning skips onResume_impl, so the old event's list is not loaded while the
                // prompt shows.
                return;
            }
        }
        onResume_impl();
    }

    @Override
    public void onResume_impl() {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        AnnouncementDAO announcementsDAO = new AnnouncementDAO(context, eventId);
        // A null result leaves the old adapter and the read flags as they were.
        // getAllAnnouncements is called a second time to build the adapter.
        if (announcementsDAO.getAllAnnouncements(false) != null) {
            announcements_recyclerView.setAdapter(new AnnouncementsAdapter(announcementsDAO.getAllAnnouncements(false), isCustomLook, resources, context));
            announcements_recyclerView.getAdapter().notifyDataSetChanged();
            // The announcements are marked read only after the adapter holds them.
            announcementsDAO.setAnnouncementsAsRead();
        }

        // Notification 1 is cancelled on every refresh, even when there are no announcements.
        new NotificationUtils(1, null, context).cancelNotification();
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();
        if (isCustomLook) {
            updateLook();
        }
    }
}
