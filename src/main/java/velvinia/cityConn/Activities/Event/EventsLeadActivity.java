/*
 * Lists lead events from EventsLeadsDAO in a vertical RecyclerView backed by an EventListAdapter,
 * and keeps that list current. The adapter is installed once in onCreate. showLeadEvents then
 * re-reads the DAO and hands the list to the adapter; it runs on create, on every resume, and
 * whenever EventService broadcasts that all events have arrived. Between onStart and onStop two
 * local receivers are live: the event-list one reloads data, while the image one only redraws the
 * rows already shown.
 */
package velvinia.cityConn.Activities.Event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.EventListAdapter;
import velvinia.cityConn.DAO.EventsLeadsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.EventService;
import velvinia.cityConn.Services.ImageService;

public class EventsLeadActivity extends BaseActivity {
    Context context;
    RecyclerView eventsRecyclerView;
    BroadcastReceiver eventImageDownloaded_broadcastReceiver;
    BroadcastReceiver getAllEvents_broadcastReceiver;

    public EventsLeadActivity() {
        super(2);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because the layout manager, the adapter, the DAO and the broadcast
        // registrations all take it, including code inside the anonymous receivers.
        context = this;

        setContentView(R.layout.events);

        isCustomLook();

        eventsRecyclerView = findViewById(R.id.events_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        eventsRecyclerView.setLayoutManager(layoutManager);
        EventListAdapter adapter = new EventListAdapter(context, new EventsLeadsDAO(context).getAllLeadEvents(), 1, isCustomLook, resources);

        eventsRecyclerView.setAdapter(adapter);

        showLeadEvents();
    }

    @Override
    public void onStart() {
        super.onStart();

        eventImageDownloaded_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An image download changes no list data, so rebinding the visible rows is enough
                // to show the new picture.
                eventsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(eventImageDownloaded_broadcastReceiver, new IntentFilter(ImageService.eventImageDownloaded_intentBroadcastName));

        getAllEvents_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showLeadEvents();
            }
        };
        // Both receivers are created and registered on each onStart and removed in onStop, so a
        // stopped activity reacts to neither broadcast.
        LocalBroadcastManager.getInstance(context).registerReceiver(getAllEvents_broadcastReceiver, new IntentFilter(EventService.allEvents_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventImageDownloaded_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getAllEvents_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();

        showLeadEvents();
    }

    /**
     * Relies on the EventListAdapter set in onCreate; calling this before the adapter exists would
     * find getAdapter returning nothing to cast.
     */
    public void showLeadEvents() {
        ((EventListAdapter) eventsRecyclerView.getAdapter()).addEvents(new EventsLeadsDAO(context).getAllLeadEvents());
    }

    @Override
    public void updateLook() {
        super.updateLook();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();
        // The base check runs first, and the look is updated only when the isCustomLook field is
        // then true.
        if (isCustomLook)
            updateLook();
    }
}
