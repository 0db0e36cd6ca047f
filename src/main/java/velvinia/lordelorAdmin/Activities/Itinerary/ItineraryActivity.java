/*
 * Shows the current event's itinerary one day at a time, as a list of sessions that the user can
 * page through by swiping. Resuming the screen, or a local broadcast from ItineraryService,
 * reloads the list through showItinerary(0), while onSwipeLatitudinal passes a swipe action code.
 * showItinerary reads the sessions grouped by day from ItineraryDAO and picks which day to show,
 * using displayedSessions to remember the day on screen. It then installs a new adapter and, for
 * today's list, scrolls to the current time. The broadcast receivers live from onStart to onStop,
 * and onStop also queues the service work.
 */
package velvinia.lordelorAdmin.Activities.Itinerary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Adapters.ItineraryListAdapter;
import velvinia.lordelorAdmin.Listeners.GestureListener;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.Services.ItineraryService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;

import java.util.ArrayList;

public class ItineraryActivity extends BaseActivity {

    Context context;

    //GUI
    RecyclerView itinerary_recyclerView;
    ItineraryListAdapter adapter;
    GestureDetector gestureDetector;
    Button addItinerary_button;
    AlertUtils alertUtils = null;
    /**
     * The day group on screen. It stays null until the first successful load, and while it is null
     * showItinerary picks the day by today's date rather than by the day already shown.
     */
    ArrayList<Itinerary> displayedSessions = null;

    //Broadcast Receivers
    BroadcastReceiver itinerary_broadcastReceiver;
    BroadcastReceiver itineraryDelete_broadcastReceiver;

    //State Checking
    boolean isGestureHintShown_swipe = false;
    boolean isGestureHintShown_empty = false;

    public ItineraryActivity(){
        super(11);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_itinerary);
        context = this;

        //GUI Preparation - Toolbar
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false); //Disable toolbar title
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); //Enable toolbar back button
        toolbar.setLogo(R.drawable.logo);


        //GUI Preparation - RecyclerView (Interactive ListView)
        itinerary_recyclerView = findViewById(R.id.sessions_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        itinerary_recyclerView.setLayoutManager(linearLayoutManager);

        //GUI Preparation - Button
        addItinerary_button = findViewById(R.id.sessionAdd);
        addItinerary_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ItineraryEditActivity.class);
                // The add button opens the edit screen with a sessionId extra of -1, not with the
                // id of any listed session.
                intent.putExtra("sessionId", -1);
                startActivity(intent);
            }
        });

        //Data Preparation - Initialize Gesture Detector
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        // Every touch on the list goes to the gesture detector, and its result is returned, so a
        // touch it consumes is not handled further by the list.
        itinerary_recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        //Hint Alert - Display only for first 25 use
        int count = Integer.parseInt(HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_Hint_Itinerary", context));
        // The counter is kept as a string and parsed, so a stored value that is not an integer
        // makes parseInt throw. It is increased before the hint is shown, so counts 0 to 24 give
        // the hint on 25 openings.
        if(count < 25) {

            //Preference Update
            HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_Hint_Itinerary", Integer.toString(count + 1), context);

            //Show Hint
            alertUtils = new AlertUtils(context);
            alertUtils.getAlertDialog(getString(R.string.hintTitle_itinerary), getString(R.string.hintMsg_itinerary),
                    "Ok", null, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog(); //Dismiss hintAlert
                        }
                    }, null).show();
        }
    } //End of onCreate()


    @Override
    public void onResume() {
        super.onResume();
        // Action 0 after the first load finds the day already shown and keeps it, so resuming
        // refreshes the same day instead of jumping to today.
        showItinerary(0);
    }

    @Override
    public void onStart() {
        super.onStart();

        //Prepare Itinerary Broadcast Receiver
        itinerary_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showItinerary(0);
            }
        };
        // A new receiver is made on each start and kept in the field, so onStop unregisters the
        // same object that was registered here.
        LocalBroadcastManager.getInstance(context).registerReceiver(itinerary_broadcastReceiver,
                new IntentFilter(ItineraryService.itinerary_intentBroadcastName));


        //Prepare Itinerary Delete Broadcast Receiver
        itineraryDelete_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The outer class's context is used because the onReceive parameter named context
                // hides the field.
                HelperUtils.showToastMessage(ItineraryActivity.this.context, "Successfully Deleted!", Toast.LENGTH_LONG);
                showItinerary(0);
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(itineraryDelete_broadcastReceiver,
                new IntentFilter(ItineraryService.itineraryDelete_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(context).unregisterReceiver(itinerary_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(itineraryDelete_broadcastReceiver);

        if (adapter != null)
            adapter.dismissAlert();

        if(alertUtils!= null)
            alertUtils.dismissAlertDialog();

        //Enqueue JobIntentService
        Intent jobService = new Intent(context, ItineraryService.class);
        jobService.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        int jobId = 900;
        // Each stop queues ItineraryService work under the fixed job id 900, with an
        // InternetConnectionReceiver put in the intent's extras.
        ItineraryService.enqueueWork(context, ItineraryService.class, jobId, jobService);

    }


    @Override
    public void onSwipeLatitudinal(int action) {
        showItinerary(action);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //
    //  APP LOGIC
    //
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void showItinerary(int action){
        int currentDate = 0;
        int currentTime = 0;

        // Today's date and the time are parsed to ints so they can be compared directly with
        // getSessionDate and getStartTime below, which means both sides must use the same numeric
        // form.
        currentDate = Integer.valueOf(TimeUtils.getDate_str(null, false));
        currentTime = Integer.valueOf(TimeUtils.getTime_str(false, null, false));

        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        //Retrieve Itinerary
        ItineraryDAO itineraryTB_manager = new ItineraryDAO(eventId, context);
        ArrayList<ArrayList<Itinerary>> itineraries = itineraryTB_manager.getSessionsInItinerary();

        // When the DAO returns null, the else branch shows an empty list.
        if(itineraries != null){

            int index = 0; //Index of ArrayList<Itinerary>

            //Show Gesture Hint
            if(isGestureHintShown_swipe == false){
                HelperUtils.showToastMessage(context, "Swipe Right For NEXT Day \nSwipe Left For PREVIOUS Day", Toast.LENGTH_LONG);
                isGestureHintShown_swipe = true;
            }


            //First Time Open Activity - Find the correct date to show today/NEXT day itinerary
            if(action <= 0 && displayedSessions == null){
                boolean isFound = false;
                // This picks the last day whose date is not after today, stopping at the first
                // later day. For example, with days 10, 12 and 14 and today 13, it ends on index
                // 1. If today is before every day, it stays at 0. Each day group must hold at
                // least one session for get(0).
                for(int i = 0 ; i < itineraries.size() && isFound == false; i ++){
                    if(currentDate >= itineraries.get(i).get(0).getSessionDate())
                        index = i;
                    else
                        isFound = true;
                }
            }

            //Gesture triggered - Find the CORRECT date to show
            else if(displayedSessions != null){
                int startIndex = 0;
                // This finds the group whose first date matches the day on screen, then moves one
                // day on for action 1 or back for action 2, held at the ends. For example, with
                // three days and index 2 shown, action 1 stays at 2. The break stops the loop once
                // index is set. If no group matches, index stays 0.
                for(int i = 0 ; i < itineraries.size(); i ++){
                    if(itineraries.get(i).get(0).getSessionDate() == displayedSessions.get(startIndex).getSessionDate()){
                        if(action > 0){
                            switch(action){
                                case 1 : //Next day
                                    i = (i >= itineraries.size()-1) ? i : (i + 1);
                                    break;
                                case 2 : //Previous day
                                    i = (i == 0 ) ? i : (i - 1);
                                    break;
                            }//End of switch
                        }//End of swipe gesture selection
                        index = i;
                        break;
                    }//End of date condition
                }//End of for loop
            }//End of arrayList<Itinerary> update

            //Display Itinerary according to days grouping
            displayedSessions = itineraries.get(index); //Maintain DAY grouping, to ensure index==itinerary result
            // A new adapter replaces the old one on each call, and onStop dismisses alerts only on
            // the latest one.
            adapter = new ItineraryListAdapter(displayedSessions, context);
            itinerary_recyclerView.setAdapter(adapter);

            if(displayedSessions != null && displayedSessions.size() > 0) {

                //When date == current date, scroll to current time on itinerary
                if (currentDate == displayedSessions.get(0).getSessionDate()) {
                    int i = 0;
                    // Each session that has already started moves the scroll position, and the
                    // loop stops at the first one that starts later. For example, with start times
                    // 900, 1030 and 1400 and a current time of 1100, it scrolls to 0 and then 1,
                    // and ends at position 1.
                    while ( i < displayedSessions.size() && displayedSessions.get(i).getStartTime() <= currentTime) {
                        itinerary_recyclerView.scrollToPosition(i);
                        i++;
                    }
                }
            }
        }

        //NULL - Unable to retrieve existing itinerary
        else{
            // An empty adapter clears the list, but displayedSessions keeps the last day that was
            // loaded.
            adapter = new ItineraryListAdapter (new ArrayList<Itinerary>(), context);
            itinerary_recyclerView.setAdapter(adapter);
        }
    }//End of showItinerary();

} //End of Class
