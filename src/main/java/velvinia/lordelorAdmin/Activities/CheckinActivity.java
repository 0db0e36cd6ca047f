/*
 * Shows the check-in sessions of the current event in a vertical list. onCreate sets up the
 * toolbar and list, hides the user list and queues CheckinService to fetch check-ins. While the
 * screen is started, each broadcast from that service rebuilds the list from CheckinsDAO, using
 * the event id stored in preferences. onResume also rebuilds it, so stored sessions appear before
 * the service answers.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Adapters.CheckinsAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.DAO.CheckinsDAO;
import velvinia.lordelorAdmin.lib.Services.CheckinService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class CheckinActivity extends BaseActivity {
    RecyclerView checkins_recyclerView;
    BroadcastReceiver checkedIn_broadcastReceiver;
    Context context;

    public CheckinActivity() {
        // Registering as CHECKIN_ACTIVITY makes back go to the current event or to the event list.
        super(CHECKIN_ACTIVITY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_checkins);
        // Set before anything else here, because the receiver, onStop and showCheckins all use
        // this field.
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        checkins_recyclerView = (RecyclerView) findViewById(R.id.checkins_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        checkins_recyclerView.setLayoutManager(layoutManager);
        checkins_recyclerView.setVisibility(View.VISIBLE);
        // The user list area stays hidden here; only the session list is shown on this screen.
        findViewById(R.id.checkinUsers_linearLayout).setVisibility(View.GONE);

        Intent checkinIntent = new Intent(context, CheckinService.class);
        checkinIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        // The result arrives as a local broadcast that the receiver registered in onStart picks
        // up.
        CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, checkinIntent); //Ask for Checkins
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fresh receiver is created on each start and removed in onStop, so updates only redraw
        // the list while the screen is visible.
        checkedIn_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showCheckins();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(checkedIn_broadcastReceiver, new IntentFilter(CheckinService.checkins_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(checkedIn_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows whatever sessions are already stored, without waiting for the service's broadcast.
        showCheckins();
    }

    public void showCheckins() {
        String eventId_str = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        ArrayList<Itinerary> checinSessions = new CheckinsDAO(eventId_str, context).getCheckinSessions();
        // A new adapter replaces the old one on every call, so each refresh shows the full list
        // again.
        checkins_recyclerView.setAdapter(new CheckinsAdapter(checinSessions, context));
    }
}
