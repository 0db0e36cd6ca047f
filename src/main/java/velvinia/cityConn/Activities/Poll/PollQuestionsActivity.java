/*
 * Lists every stored poll of the current event and refreshes the list whenever a poll broadcast
 * arrives. onResume first checks whether it was opened for a new poll from another event. If so,
 * it asks through switchEvent; otherwise onResume_impl calls showPolls. showPolls rebuilds the
 * adapter from PollDAO and cancels the poll notification. The receiver is registered in onStart
 * and removed in onStop, so broadcasts sent while stopped are missed, but the next onResume
 * reloads the list anyway.
 */
package velvinia.cityConn.Activities.Poll;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.PollListAdapter;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.PollDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;

public class PollQuestionsActivity extends BaseActivity {

    RecyclerView polls_recyclerView;

    Context context;

    BroadcastReceiver pollsFromServer_broadcastReceiver;

    public PollQuestionsActivity() {
        super(12);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        polls_recyclerView = findViewById(R.id.polls_recyclerView);

        LinearLayoutManager llm_horizontal = new LinearLayoutManager(context);
        llm_horizontal.setOrientation(LinearLayoutManager.VERTICAL);
        polls_recyclerView.setLayoutManager(llm_horizontal);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before bindViews, which passes it to the LinearLayoutManager.
        context = this;

        setContentView(R.layout.polls);

        bindViews();
        isCustomLook();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Register BR for poll broadcasts from the server
        pollsFromServer_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any matching local broadcast rebuilds the whole list from the store; the
                // intent's contents are not read.
                showPolls();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver((pollsFromServer_broadcastReceiver)
                , new IntentFilter("velvinia.cityConn.broadcastIntent.pollsFromServer"));
        // Broadcast receiver registered for events from server for polls
    }

    @Override
    public void onStop() {
        super.onStop();

        // Unregister BR for poll broadcasts from the server
        LocalBroadcastManager.getInstance(context).unregisterReceiver(pollsFromServer_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM"
                , "LordeLor_CurrentEvent", context);

        // Both extras are required; a new-poll intent without "newEventId" falls through and shows
        // the current event's polls.
        if (getIntent().getBooleanExtra("isNewPoll", false)
                && getIntent().getStringExtra("newEventId") != null) {
            String newEventId = getIntent().getStringExtra("newEventId");

            // A compareTo result other than 0 means the ids differ. For example, with current
            // event "A" and new event "B", the user is prompted with event B's name from
            // EventsDAO.
            if (newEventId.compareTo(currentEvent) != 0) {
                switchEvent("New poll from " + new EventsDAO(context).getEvent(newEventId).getName()
                                + ". Switch events?", currentEvent, newEventId);
            }
            else {
                // The new poll belongs to the event already selected, so the list is shown at
                // once.
                onResume_impl();
            }
        }
        else {
            onResume_impl();
        }
    }

    // Due to need to check if a new poll request is from the current event, and if not ask user if he wants to switch events
    // the activity may not always display the polls on resume but have to wait until the user opts for switching events
    @Override
    public void onResume_impl() {
        showPolls();
    }

    public void showPolls() {
        String currentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM"
                , "LordeLor_CurrentEvent", context);

        // A new adapter is built on every call from the current event's stored polls, so the list
        // always reflects the latest store contents.
        PollListAdapter adapter = new PollListAdapter(new PollDAO(currentEvent, context).getAllPolls(false)
                , isCustomLook, resources, context);
        polls_recyclerView.setAdapter(adapter);
        polls_recyclerView.getAdapter().notifyDataSetChanged();

        // close the poll notification.
        new NotificationUtils(10, null, context).cancelNotification();
    }

    @Override
    public void updateLook() {
        // Adds nothing beyond the base styling.
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();

        // Applies the look only when the inherited flag is set.
        if (isCustomLook) {
            updateLook();
        }
    }
}
