/*
 * Shows the leader list and, when a followed leader has RSVPs, the RSVP list for the event stored
 * as current. onResume first checks whether the launching intent points at a different event; if
 * so, it asks to switch through switchEvent instead of drawing the lists. Otherwise showRSVP reads
 * both lists from RSVPDAO and sets fresh adapters. While the activity is started, a local
 * broadcast from RSVPService reruns the same refresh, and onStop unregisters it and dismisses any
 * open dialogs.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Adapters.RSVPAdapter;
import velvinia.cityConn.Adapters.RSVPLeaderAdapter;
import velvinia.cityConn.Beans.RSVP;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.RSVPDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.RSVPService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;

import java.util.ArrayList;

public class RSVPActivity extends BaseActivity {
    public RSVPActivity() { super(27); }

    RecyclerView leaders_recyclerView, rsvp_recyclerView;
    RSVPAdapter rsvpAdapter = null;
    RSVPLeaderAdapter rsvpLeaderAdapter = null;
    TextView header_textView;

    Context context;  //Activity context
    BroadcastReceiver rsvp_broadcastReceiver;

    @Override
    public void bindViews() {
        super.bindViews();

        //RecyclerView used to display the Leaders (Leader List).
        leaders_recyclerView = this.findViewById(R.id.leaderlist_recyclerView);
        // Each list gets its own vertical layout manager, since a RecyclerView cannot share its
        // layout manager with another.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);  //Set layoutManager
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        leaders_recyclerView.setLayoutManager(layoutManager);

        //Header TextView used to display Header text.
        header_textView = this.findViewById(R.id.leaderListHeader_textView);

        //RecyclerView used to display the RSVPs.
        rsvp_recyclerView = this.findViewById(R.id.rsvp_recyclerView);
        layoutManager = new LinearLayoutManager(context);  //Set layoutManager
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rsvp_recyclerView.setLayoutManager(layoutManager);

        // Default header; showRSVP replaces it when RSVPs exist for a followed leader.
        header_textView.setText(getString(R.string.rsvp_leaderListHeaderText));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rsvp);
        context = this;

        bindViews();
        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Built anew on each start and paired with the unregister in onStop, so broadcasts refresh
        // the lists only while the activity is visible.
        rsvp_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Refreshes without repeating the event-switch check done in onResume.
                RSVPActivity.this.onResume_impl();
            }
        };

        LocalBroadcastManager.getInstance(context).registerReceiver(rsvp_broadcastReceiver, new IntentFilter(RSVPService.rsvp_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(rsvp_broadcastReceiver);

        //Dismiss any open dialogs
        if(rsvpAdapter != null) {
            rsvpAdapter.dismissAlertDialog();
        }
        if(rsvpLeaderAdapter != null) {
            rsvpLeaderAdapter.dismissAlertDialog();
        }
        if(alertUtils != null) {
            alertUtils.dismissAlertDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // Only an intent flagged isRSVP and carrying a newEventId can trigger a switch; a matching
        // id falls through to the normal refresh.
        if (getIntent().getBooleanExtra("isRSVP", false) && getIntent().getStringExtra("newEventId") != null) {
            String newEventId = getIntent().getStringExtra("newEventId");
            if(newEventId.compareTo(currentEventId) != 0) {
                EventsDAO eventsDAO = new EventsDAO(this.context);
                // For example, with A as the current event and B named in the intent, the prompt
                // names B and the lists for A are not drawn.
                String eventName = eventsDAO.getEvent(newEventId).getName();
                String switchMsg = "An RSVP from " + eventName + ". Switch events?";

                switchEvent(switchMsg, currentEventId, newEventId);
                return;
            }
        }
        onResume_impl();
    }

    @Override
    public void onResume_impl() {
        showRSVP();
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }
    @Override
    public void isCustomLook() {
        super.isCustomLook();
        // isCustomLook here is the inherited flag read after the super call; the look is applied
        // only when it is true.
        if(isCustomLook) {
            updateLook();
        }
    }

    AlertUtils alertUtils;
    public void showRSVP() {
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // All reads are scoped to the current event id from shared preferences.
        RSVPDAO rsvpTable = new RSVPDAO(currentEventId, context);

        // The followed leader's id decides both which leader list is built and whether RSVPs are
        // shown.
        String leaderName = rsvpTable.getFollowedLeaderId();
        ArrayList<RSVP> all_dbItems = rsvpTable.getLeaderList(leaderName);
        // New adapters replace the previous ones on every refresh; the fields keep the latest so
        // onStop can dismiss their dialogs.
        rsvpLeaderAdapter = new RSVPLeaderAdapter(all_dbItems, false, resources, leaderName, context);

        leaders_recyclerView.setAdapter(rsvpLeaderAdapter);
        leaders_recyclerView.getAdapter().notifyDataSetChanged(); // Notify the adapter

        // getRSVP(true, null) is called twice, once as a null check and once for the adapter; with
        // no leader or a null result, the RSVP list and header keep their earlier state.
        if(leaderName != null && leaderName.length() > 0 && rsvpTable.getRSVP(true, null) != null) {
            header_textView.setText(getString(R.string.rsvp_headerText));
            rsvpAdapter = new RSVPAdapter(rsvpTable.getRSVP(true, null), false, resources, context);

            rsvp_recyclerView.setAdapter(rsvpAdapter);
            rsvp_recyclerView.getAdapter().notifyDataSetChanged(); // Notify the adapter
        }
        // Clears the notification that NotificationUtils manages for these arguments once the
        // lists have been shown.
        NotificationUtils notificationUtils = new NotificationUtils(17, null, context);
        notificationUtils.cancelNotification();
    }

    public void confirmRSVP() {
        // Confirmation whose Ok closes this activity; alertUtils is kept so onStop can dismiss it.
        alertUtils = new AlertUtils(resources, false, context);
        alertUtils.getAlertDialog(getString(R.string.rsvp_confirmHeader), getString(R.string.rsvp_confirmText),
                "Ok", null, false,
                new View.OnClickListener() {
                    public void onClick(View prompt) {
                        alertUtils.dismissAlertDialog();
                        RSVPActivity.this.finish();
                    }
                },
                null).show();
    }
}
