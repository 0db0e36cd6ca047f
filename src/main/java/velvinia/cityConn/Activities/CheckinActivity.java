/*
 * Screen that lists check-ins for the current event stored in shared preferences. onStart
 * registers a receiver for CheckinService broadcasts and then queues CheckinService work with
 * actionId 2. Each broadcast and each resume rebuild the adapter from CheckinsDAO. onStop removes
 * the receiver.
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

import velvinia.cityConn.Adapters.CheckinsAdapter;
import velvinia.cityConn.DAO.CheckinsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.Constants;

public class CheckinActivity extends BaseActivity {

    Context context;

    BroadcastReceiver checkedIn_broadcastReceiver;
    RecyclerView checkins_recyclerView;

    public CheckinActivity() {
        super(16);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.checkin);
        // The list is bound here in onCreate, since this class has no bindViews override.
        checkins_recyclerView = (RecyclerView) findViewById(R.id.checkins_recyclerView);
        checkins_recyclerView.setLayoutManager(new LinearLayoutManager(context));

        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();

        checkedIn_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onResume_impl();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(checkedIn_broadcastReceiver, new IntentFilter(CheckinService.checkedin_intentBroadcastName));

        // The work is queued after the receiver is registered, so the broadcast it sends reaches
        // this screen and triggers a reload.
        Intent service = new Intent(context, CheckinService.class);
        service.putExtra("actionId", 2);
        CheckinService.enqueueWork(context, CheckinService.class, Constants.SERVICE_CHECKIN, service);
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(checkedIn_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        onResume_impl();
    }

    @Override
    public void onResume_impl() {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        CheckinsDAO checkinsDAO = new CheckinsDAO(eventId, context);
        // A new adapter is built on each reload from getCheckins(-1) and the current event id; its
        // result is not checked for null.
        checkins_recyclerView.setAdapter(new CheckinsAdapter(checkinsDAO.getCheckins(-1), eventId, isCustomLook, resources, context));
        checkins_recyclerView.getAdapter().notifyDataSetChanged();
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
