/*
 * Shows the admin's events in a vertical list, asks EventService to fetch events from the server,
 * and reacts to local broadcasts from EventService and EventImageService. The list is filled from
 * locally stored events in onCreate, then rebuilt when the all-events broadcast arrives. That
 * broadcast also queues a QR-code image refresh and may raise one setup dialog. Receivers live
 * only between onStart and onStop, so updates reach the screen only while it is started. Choosing
 * an event in a dialog stores its id in shared preferences and opens EventActivity.
 */
package velvinia.lordelorAdmin.Activities.Event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Adapters.EventListAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.EventConfig;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Services.EventImageService;
import velvinia.lordelorAdmin.lib.Services.EventService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class EventsActivity extends BaseActivity {

    /**
     * The adapter on this view is replaced each time the all-events broadcast arrives, so
     * showEvents filters whichever EventListAdapter is current at the time.
     */
    RecyclerView eventsRecyclerView;
    BroadcastReceiver getAllEvents_broadcastReceiver, eventImageDownloaded_broadcastReceiver, refreshEvents_broadcastReceiver;
    /**
     * Name filter handed to the adapter by showEvents; it is null until setEventNameFilter_str is
     * called, and onCreate resets it to null.
     */
    String eventNameFilter_str;
    Context context;
    /**
     * Holds the most recently shown dialog helper so onStop can dismiss a dialog still on screen;
     * each new dialog replaces the previous reference.
     */
    AlertUtils alertUtils=null;

    public EventsActivity() {
        super(8);
    }//End constructor

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Kept as a field so the anonymous receivers and click listeners below can reach this
        // activity's context.
        context = this;

        setContentView(R.layout.admin_events);

        /////////////////////////////////////
        //Initialize toolbar
        /////////////////////////////////////
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        eventNameFilter_str=null;
        eventsRecyclerView = (RecyclerView)findViewById(R.id.events_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        eventsRecyclerView.setLayoutManager(layoutManager);
        // Fills the list at once from events already stored through EventsDAO, so stored events
        // are visible while the server request below is still running.
        eventsRecyclerView.setAdapter(new EventListAdapter(context,new EventsDAO(null,context).getEvents()));

        Intent intent = new Intent(context, EventService.class);
        intent.putExtra("actionId", EventService.ACTION_GETEVENTSFROMSERVER);
        intent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        // Queues a server fetch on EventService; its result is handled by the all-events receiver
        // registered in onStart, not here.
        EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, intent);

    }//End onCreate

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the current name filter each time the activity comes back to the foreground.
        showEvents();
    }//End onResume

    @Override
    public void onStart() {
        super.onStart();

        // A downloaded image only changes what rows display, so the existing adapter is asked to
        // redraw instead of being rebuilt from EventsDAO.
        eventImageDownloaded_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                EventsActivity.this.eventsRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(eventImageDownloaded_broadcastReceiver,new IntentFilter(EventImageService.eventImageDownloaded_intentBroadcastName));

        // A refresh broadcast only reapplies the filter to the existing adapter; it does not
        // reload events from EventsDAO.
        refreshEvents_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showEvents();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(refreshEvents_broadcastReceiver,new IntentFilter(EventService.refreshEvents_intentBroadcastName));

        // Runs when EventService reports that the server fetch finished: it refreshes images,
        // rebuilds the list and then checks each event for pending setup.
        getAllEvents_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                boolean eventConfigModalDisplayed = false;
                // Events read here drive both alert loops below; a null result skips both loops.
                ArrayList<Event> eventsList = new EventsDAO(null,EventsActivity.this.context).getEvents();

                //Refresh event images
                Intent refreshImagesIntent = new Intent(EventsActivity.this.context, EventImageService.class);
                refreshImagesIntent.putExtra("actionId", EventImageService.ACTION_EVENTQRCODES);
                refreshImagesIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                // Queues QR-code image downloads; each finished image arrives later through the
                // image-downloaded receiver above.
                EventImageService.enqueueWork(EventsActivity.this.context, EventImageService.class, Constants.SERVICE_EVENTIMAGE, refreshImagesIntent);

                //Refresh event list
                eventsRecyclerView.setAdapter(new EventListAdapter(EventsActivity.this.context, new EventsDAO(null, EventsActivity.this.context).getEvents()));
                // The new adapter starts unfiltered, so showEvents applies the stored name filter
                // to it.
                showEvents();

                //Alert user if event is NOT setup
                for (int i = 0; eventConfigModalDisplayed==false && eventsList!=null && i < eventsList.size(); i++) {
                    // The loop condition stops at the first event that needs a dialog, so at most
                    // one dialog is shown per broadcast even when several events are incomplete.
                    EventConfig eventConfig = new EventConfig(eventsList.get(i).getId(), getString(R.string.eventActionMsgMain), getString(R.string.eventActionMsgWishlist), getString(R.string.eventActionMsgItinerary), getString(R.string.eventActionMsgVenue), getString(R.string.eventActionMsgInvite), getString(R.string.eventActionMsgAnnouncement), getString(R.string.eventActionMsgMultimedia), EventsActivity.this.context);
                    // An event counts as not set up when its config reports either no name or no
                    // details.
                    if(eventConfig.isName()==false || eventConfig.isDetails()==false) {
                        final String eventId = eventsList.get(i).getId();
                        // Setting this flag ends this loop and also keeps the second loop from
                        // running at all.
                        eventConfigModalDisplayed = true;
                        alertUtils = new AlertUtils(EventsActivity.this.context);
                        alertUtils.getAlertDialog("New Event Setup", "You have a new event that needs to be setup", "Setup Now", "Later",false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {  //Positive Button
                                //Set the current event stored in shared preferences
                                EventsActivity.this.gotoEvent(eventId);
                                alertUtils.dismissAlertDialog();
                                // Finishing here removes this list from the back stack after
                                // EventActivity is started.
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {  //Negative Button
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();
                    }
                }//End for

                //Alert other configurations
                for (int i = 0; eventConfigModalDisplayed==false && eventsList!=null && i < eventsList.size(); i++) {
                    EventConfig eventConfig = new EventConfig(eventsList.get(i).getId(), getString(R.string.eventActionMsgMain), getString(R.string.eventActionMsgWishlist), getString(R.string.eventActionMsgItinerary), getString(R.string.eventActionMsgVenue), getString(R.string.eventActionMsgInvite), getString(R.string.eventActionMsgAnnouncement), getString(R.string.eventActionMsgMultimedia), EventsActivity.this.context);
                    // Reached only when no event lacked a name or details; the first event whose
                    // alert message passes StringUtils.isValid gets a dialog that uses that
                    // message as its text.
                    if(StringUtils.isValid(eventConfig.getAlertMsg())) {

                        //Alert user about the pending event action
                        final String eventId = eventsList.get(i).getId();
                        eventConfigModalDisplayed = true;
                        alertUtils = new AlertUtils(EventsActivity.this.context);
                        alertUtils.getAlertDialog(getString(R.string.eventActionTitleMain), eventConfig.getAlertMsg(), "Do Now", "Later",false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {  //Positive Button
                                //Set the current event stored in shared preferences
                                EventsActivity.this.gotoEvent(eventId);
                                alertUtils.dismissAlertDialog();
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {  //Negative Button
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();

                    }
                }//End for

            }//End onReceive
        };
        // Registered last, after the two receivers it relies on for image redraws and refreshes.
        LocalBroadcastManager.getInstance(context).registerReceiver(getAllEvents_broadcastReceiver,new IntentFilter(EventService.allEvents_intentBroadcastName));

    }//End onStart

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters all three receivers created in onStart, so each start registers fresh ones
        // and none runs after the activity stops.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(getAllEvents_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventImageDownloaded_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(refreshEvents_broadcastReceiver);
        // A setup or action dialog left open is dismissed with the activity stopping.
        if(alertUtils!=null) {
            alertUtils.dismissAlertDialog();
        }
    }//End onStop

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }//End onCreateOptionsMenu

    /**
     * Casts the current adapter to EventListAdapter, so it relies on onCreate having set one; a
     * null filter is passed through unchanged.
     */
    public void showEvents() {
        //Perform event filter in recyclerview adapter
        ((EventListAdapter) eventsRecyclerView.getAdapter()).filterEvents(eventNameFilter_str);
    }//End showEvents

    /**
     * Stores the chosen id under the current-event preference key that AddWishlistActivity and
     * GiftlistActivity read back, calls HelperUtils.startNewEvent, then opens EventActivity.
     */
    private void gotoEvent(String eventId) {
        //Send user to event page
        HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", eventId, EventsActivity.this.context);
        HelperUtils.startNewEvent(new InternetConnectionReceiver(), new NotificationUtils(0), EventsActivity.this.context);
        Intent i= new Intent(EventsActivity.this.context, EventActivity.class);
        context.startActivity(i);
    }//End gotoEvent

    /**
     * Setting the filter does not redraw the list; the value takes effect on the next showEvents
     * call, such as on resume or after a broadcast.
     */
    public void setEventNameFilter_str(String eventNameFilter_str) {
        this.eventNameFilter_str = eventNameFilter_str;
    }//End setEventNameFilter_str

}//End EventsActivity
