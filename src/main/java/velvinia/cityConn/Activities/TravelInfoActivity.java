/*
 * Shows the travel info list for the event id stored in shared preferences, refreshing it on
 * resume and whenever TravelInfoService broadcasts new details. When the launching intent carries
 * a different event id, onResume asks through switchEvent whether to change events instead of
 * loading the list. Otherwise onResume_impl rebuilds the adapter and clears the related
 * notification. The receiver is registered in onStart and removed in onStop.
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

import velvinia.cityConn.Adapters.TravelInfoAdapter;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.TravelInfoDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.TravelInfoService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;

public class TravelInfoActivity extends BaseActivity {
    Context context;

    RecyclerView travelInfo_recyclerView;

    BroadcastReceiver travelInfo_broadcastReceiver;

    public TravelInfoActivity() {
        super(26);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        // Reuses the announcements layout and its list view for the travel entries, laid out
        // vertically.
        travelInfo_recyclerView = (RecyclerView) findViewById(R.id.announcements_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        travelInfo_recyclerView.setLayoutManager(llm);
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

        travelInfo_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResume_impl();
            }
        };
        // Each broadcast reruns onResume_impl, so the list is rebuilt from what the DAO now holds.
        // The registration lasts from onStart to onStop.
        LocalBroadcastManager.getInstance(context).registerReceiver(travelInfo_broadcastReceiver, new IntentFilter(TravelInfoService.travelInfoDetails_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(travelInfo_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        boolean isInCurrentEvent = true;

        // Needs both the isTravelInfo flag and a newEventId extra; an intent without them goes
        // straight to loading the list.
        if (getIntent().getBooleanExtra("isTravelInfo", false) && getIntent().getStringExtra("newEventId") != null) {
            String newEventId = getIntent().getStringExtra("newEventId");
            // Only a different event triggers the prompt. For example, current "e1" with
            // newEventId "e2" shows the switch question and skips loading, while "e1" with "e1"
            // loads normally. currentEventId must be non-null here, and getEvent must find the
            // event, since both are used without checks.
            if (newEventId.compareTo(currentEventId) != 0) {
                EventsDAO eventsDAO = new EventsDAO(context);
                Event event = eventsDAO.getEvent(newEventId);
                switchEvent("New travel info from " + event.getName() + ". Switch events?", currentEventId, newEventId);
                isInCurrentEvent = false;
            }
        }

        if (isInCurrentEvent) {
            onResume_impl();
        }
    }

    @Override
    public void onResume_impl() {
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        TravelInfoDAO travelInfoDAO = new TravelInfoDAO(currentEventId, context);

        // When the DAO returns null, the previous adapter, if any, is left in place.
        if (travelInfoDAO.getTravelInfo(null) != null) {
            TravelInfoAdapter travelInfoAdapter = new TravelInfoAdapter(travelInfoDAO.getTravelInfo(null), isCustomLook, resources, context);
            travelInfo_recyclerView.setAdapter(travelInfoAdapter);
            travelInfo_recyclerView.getAdapter().notifyDataSetChanged();
        }
        // The notification is cancelled on every refresh, including refreshes triggered by
        // broadcasts.
        NotificationUtils notificationUtils = new NotificationUtils(16, null, context);
        notificationUtils.cancelNotification();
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
