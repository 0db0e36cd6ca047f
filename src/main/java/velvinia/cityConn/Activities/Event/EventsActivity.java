/*
 * Shows the locally stored events and keeps the list current through background work and local
 * broadcasts. onCreate binds the list from EventsDAO and queues an EventService job. It may also
 * queue an AdminService check, and it prompts for admin mode when admin event ids are already
 * stored. onStart registers three receivers that onStop removes: one redraws the list when an
 * image arrives, one reloads events, and one reacts to the admin check. onResume skips the list
 * entirely and opens EventActivity when a current event is already stored. Otherwise it reloads
 * the list and applies the name filter.
 */
package velvinia.cityConn.Activities.Event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.EventListAdapter;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.AdminService;
import velvinia.cityConn.Services.EventService;
import velvinia.cityConn.Services.ImageService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Constants;

public class EventsActivity extends BaseActivity {

    Context context;
    RecyclerView eventsRecyclerView;

    /**
     * The three receivers are created and registered in onStart and unregistered in onStop, so
     * broadcasts only reach a started activity.
     */
    BroadcastReceiver getAllEvents_broadcastReceiver;
    BroadcastReceiver eventImageDownloaded_broadcastReceiver;
    BroadcastReceiver isAdmin_broadcastReceiver;
    /**
     * Null until setEventNameFilter_str is called; the setter turns null into an empty string.
     */
    String eventNameFilter_str;
    /**
     * Holds the last admin dialog, so its buttons and onStop can dismiss it.
     */
    AlertUtils isAdminAlertUtils=null;

    public EventsActivity(){
        super(1);
    }

    @Override
    public void bindViews(){
        super.bindViews();

        eventsRecyclerView=findViewById(R.id.events_recyclerView);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        eventsRecyclerView.setLayoutManager(linearLayoutManager);

        // The list starts with the events already in the database. showEvents later refreshes it
        // with the same getEvents(1) query.
        EventListAdapter eventListAdapter=new EventListAdapter(context, new EventsDAO(context).getEvents(1), 1, isCustomLook, resources);
        eventsRecyclerView.setAdapter(eventListAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // context must be set before bindViews, because the layout manager and the adapter are
        // built with it.
        context=EventsActivity.this;
        setContentView(R.layout.events);
        // bindViews has to run before isCustomLook, which reads the adapter from
        // eventsRecyclerView.
        bindViews();
        isCustomLook();

        // The job's result does not come back here. The getAllEvents receiver registered in
        // onStart reloads the list when EventService broadcasts.
        Intent intent=new Intent(context, EventService.class);
        intent.putExtra("actionId", 1);

        EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, intent);

        // A non-empty stored list of admin event ids triggers the admin prompt each time the
        // activity is created.
        if(StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AdminEventIds", context))){
            showAdminOption(true, HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AdminEventIds", context));
        }

        if(getIntent().getBooleanExtra("isCheckForEventAdmin", false)) {
            Intent adminIntent = new Intent(context, AdminService.class);
            adminIntent.putExtra("actionId", AdminService.ACTION_ISEVENTADMIN);
            AdminService.enqueueWork(context, AdminService.class, Constants.SERVICE_ADMIN, adminIntent);
            // Removing the extra from this intent object means later reads of it return false.
            getIntent().removeExtra("isCheckForEventAdmin");
        }

    }

    @Override
    public void onStart(){
        super.onStart();

        eventImageDownloaded_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A downloaded image only needs a redraw of the current items, not a reload from
                // the database.
                eventsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(eventImageDownloaded_broadcastReceiver, new IntentFilter(ImageService.eventImageDownloaded_intentBroadcastName));


        getAllEvents_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showEvents();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(getAllEvents_broadcastReceiver, new IntentFilter(EventService.allEvents_intentBroadcastName));

        isAdmin_broadcastReceiver=new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // eventIds is read only for a positive result; a negative result passes null, and
                // showAdminOption then shows nothing.
                boolean isEventAdmin=intent.getBooleanExtra("isEventAdmin", false);
                String eventIds=null;
                if(isEventAdmin) {
                    eventIds=intent.getStringExtra("eventIds");
                }
                showAdminOption(isEventAdmin, eventIds);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(isAdmin_broadcastReceiver, new IntentFilter(AdminService.isEventAdmin_intentBroadcastName));
    }

    /**
     * Does nothing when isEventAdmin is false. Each call builds a new dialog. "Yes" stores the
     * admin parameters through HelperUtils.setAdminParams and then closes the dialog; "Later" only
     * closes it.
     */
    public void showAdminOption(boolean isEventAdmin, String eventIds){
        if(isEventAdmin) {
            isAdminAlertUtils=new AlertUtils(resources, false, context);
            isAdminAlertUtils.getAlertDialog(
                    getString(R.string.admin_alertTitle),
                    getString(R.string.admin_alertMsg),
                    "Yes",
                    "Later",
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HelperUtils.setAdminParams(eventIds, true, context);
                            isAdminAlertUtils.dismissAlertDialog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isAdminAlertUtils.dismissAlertDialog();
                        }
                    }
            ).show();
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getAllEvents_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventImageDownloaded_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(isAdmin_broadcastReceiver);

        // A dialog still showing when the activity stops is dismissed here.
        if(isAdminAlertUtils!=null)
            isAdminAlertUtils.dismissAlertDialog();
    }

    @Override
    public void onResume(){
        super.onResume();

        // With a current event stored, this screen opens EventActivity with NEW_TASK and CLEAR_TOP
        // and finishes itself, so the event list is not shown.
        String currentEventId= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        if(StringUtils.isValid(currentEventId)){
            Intent intent=new Intent(context, EventActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            finish();
        }
        else
            showEvents();
    }

    /**
     * Expects the EventListAdapter installed by bindViews. It pushes the latest stored events into
     * the adapter and then reapplies the current name filter.
     */
    public void showEvents(){
        EventsDAO eventsDAO=new EventsDAO(context);
        EventListAdapter eventListAdapter=((EventListAdapter)eventsRecyclerView.getAdapter());
        eventListAdapter.addEvents(eventsDAO.getEvents(1));

        eventListAdapter.filterEvents(getEventNameFilter_str());
    }

    @Override
    public void updateLook(){
        super.updateLook();
    }

    @Override
    public void isCustomLook(){
        super.isCustomLook();
        if(isCustomLook) {
            updateLook();

            // The adapter is told about the custom look so its rows match the screen.
            EventListAdapter adapter=((EventListAdapter)eventsRecyclerView.getAdapter());
            adapter.setCustomLook(isCustomLook);
        }
    }

    public void setEventNameFilter_str(String eventNameFilter){
        this.eventNameFilter_str=eventNameFilter==null?"":eventNameFilter;
    }

    public String getEventNameFilter_str(){
        return this.eventNameFilter_str;
    }
}
