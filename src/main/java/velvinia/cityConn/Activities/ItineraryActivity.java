/*
 * Shows the current event's itinerary one day at a time in a vertical list, and lets the user step
 * between days by swiping or by the previous and next buttons. Everything routes through
 * showItinerary, which loads every day of the current event, chooses which day to show from the
 * day shown before and a swipe code (0 stay, 1 next, 2 previous), rebuilds the adapter, marks that
 * day as read and writes its date header. onCreate assigns context before binding views. onStart
 * registers two local broadcast receivers, and onStop unregisters them. The displayedSessions
 * field carries the shown day from one call to the next.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Adapters.ItineraryListAdapter;
import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.Listeners.GestureListener;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.CheckinService;
import velvinia.cityConn.Services.ItineraryService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.TimeUtils;

import java.util.ArrayList;
import java.util.TimeZone;

public class ItineraryActivity extends BaseActivity 
{
    RecyclerView itinerary_recyclerView;
    TextView sessionDate_textView;
    /**
     * Day currently on screen, or null until the first load finds data; its first session's date
     * is what the next showItinerary call looks for to keep or step the day.
     */
    ArrayList<Itinerary> displayedSessions = null;
    ItineraryListAdapter adapter = null;
    BroadcastReceiver itineraryChangesBroadcastReceiver, checkedIn_broadcastReceiver;
    GestureDetector gestureDetector;
    Context context;
    ImageView previousSession_imageButton, nextSession_imageButton;
    /**
     * Device offset from UTC in seconds, computed once in onCreate and used to shift the header
     * date.
     */
    int timezoneOffset;
    /**
     * Set to true on each creation and cleared after the swipe hint has been shown, so the hint
     * appears at most once per activity instance.
     */
    boolean isShowHelpMessage;
        
    public ItineraryActivity()
    {
        super(3);
    }
    
    @Override
    public void bindViews() 
    {
        super.bindViews();
        
        itinerary_recyclerView = (RecyclerView) findViewById(R.id.sessions_recyclerView);
        
        // context is assigned in onCreate before bindViews runs, so it is already this activity
        // here.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        itinerary_recyclerView.setLayoutManager(layoutManager);
        
        sessionDate_textView = (TextView) findViewById(R.id.sessionDate);
        
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        
        itinerary_recyclerView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Every touch on the list goes to the gesture detector, and its result is returned
                // as whether the touch was consumed.
                return gestureDetector.onTouchEvent(event);
            }
        });
        
        previousSession_imageButton = (ImageView) findViewById(R.id.previousSession);
        previousSession_imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Code 2 makes showItinerary step back one day.
                showItinerary(2);
            }
        });
        
        nextSession_imageButton = (ImageView) findViewById(R.id.nextSession);
        nextSession_imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Code 1 makes showItinerary step forward one day.
                showItinerary(1);
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.itinerary);
        context = this;
        isShowHelpMessage = true;
        // Views are bound before isCustomLook, because updateLook writes to sessionDate_textView.
        bindViews();
        isCustomLook();
        
        // getOffset includes daylight saving. Dividing by 1000 gives seconds, e.g. UTC+5:30
        // gives 19800.
        timezoneOffset = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        
        // When launched for an itinerary change in a different event, the user is asked to switch
        // events, and returning here skips the normal reload.
        if(getIntent().getBooleanExtra("isNewItineraryChange", false) && getIntent().getStringExtra("newEventId") != null)
        {
            String newEventId = getIntent().getStringExtra("newEventId");
            
            if(newEventId.compareTo(currentEventId) != 0)
            {
                switchEvent("Itinerary change in " + (new EventsDAO(context)).getEvent(newEventId).getName() + ". Switch events?", currentEventId, newEventId);
                return;
            }
        }
        
        onResume_impl();
    }

    @Override
    public void onResume_impl() 
    {
        // Code 0 keeps the day already shown, or on the first load picks the first day not earlier
        // than today.
        showItinerary(0);
    }
    
    @Override
    public void onStart() 
    {
        super.onStart();
        
        //Broadcast Receiver for itinerary changes
        itineraryChangesBroadcastReceiver = new BroadcastReceiver() 
        {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
                // An itinerary change reruns the whole onResume path, including the event-switch
                // check on the launching intent, and then reloads the days.
                onResume();
            }
        };
        // Registered in onStart and unregistered in onStop, so both receivers only act while the
        // activity is started.
        LocalBroadcastManager.getInstance(context).registerReceiver(itineraryChangesBroadcastReceiver, new IntentFilter(ItineraryService.itineraryChanges_intentBroadcastName));
        
        checkedIn_broadcastReceiver = new BroadcastReceiver() 
        {
            @Override
            public void onReceive(Context context, Intent intent) 
            {
                if(adapter != null)
                {
                    // A check-in only redraws the current rows; the day list is not reloaded.
                    adapter.notifyDataSetChanged();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(checkedIn_broadcastReceiver, new IntentFilter(CheckinService.checkedin_intentBroadcastName));
    }
    
    @Override
    public void onStop() 
    {
        super.onStop();
        
        LocalBroadcastManager.getInstance(context).unregisterReceiver(itineraryChangesBroadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(checkedIn_broadcastReceiver);
        
        if(adapter != null)
        {
            // Any alert the adapter is showing is closed when the activity stops.
            adapter.dismissAlert();
        }
    }
    
    @Override
    public void onSwipeLatitudinal(int direction)
    {
        // The swipe direction is passed straight through as the swipe code (1 next, 2 previous).
        showItinerary(direction);
    }
    
    public void showItinerary(int swipeCase)
    {
        String eventIdString = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        
        // Date and time are parsed to ints so that later checks compare them numerically against
        // session dates and end times.
        int currentDate = Integer.parseInt(TimeUtils.getDate_str(null, false));
        int currentTime = Integer.parseInt(TimeUtils.getTime_str(false, null, false));
        
        // Each inner list is one day's sessions; the code reads get(0) of every day it checks, so
        // it relies on no day being empty.
        ArrayList<ArrayList<Itinerary>> daysItinerary = (new ItineraryDAO(eventIdString, context)).getSessionsInItinerary(-1);
        
        if(daysItinerary != null)
        {
            // The hint is only worth showing when there is more than one day to swipe between.
            if(daysItinerary.size() > 1 && isShowHelpMessage == true)
            {
                String helpMessage = "Swipe Left For NEXT Day " + "\n" + "Swipe Right For PREVIOUS Day";
                int displayTime = Toast.LENGTH_LONG;
                HelperUtils.showToastMessage(context, helpMessage, displayTime);
                
                isShowHelpMessage = false;
            }
            
            // Stays 0, the first day, when no rule below picks another index.
            int itineraryIndex = 0;
            
            if(displayedSessions != null)
            {
                for(int i = 0; i < daysItinerary.size(); i++)
                {
                    // The shown day is found by its date. If that date is no longer among the
                    // loaded days, the index stays 0.
                    if(daysItinerary.get(i).get(0).getSessionDate() == displayedSessions.get(0).getSessionDate())
                    {
                        itineraryIndex = i;
                        
                        // Trace with days A, B and C while B is shown (i = 1): code 0 keeps 1,
                        // code 1 gives 2, code 2 gives 0. At C, code 1 shows a toast and the index
                        // stays 2.
                        if(swipeCase == 0)
                        {
                            //Do Nothing
                            break;
                        }
                        else if(swipeCase == 1)
                        {
                            //Latitudinal Right to Left Swipe
                            if(i >= daysItinerary.size() - 1)
                            {
                                HelperUtils.showToastMessage(context, "You are already at the last day!", Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                itineraryIndex = i + 1;
                            }
                        }
                        else if(swipeCase == 2)
                        {
                            //Latitudinal Left to Right Swipe
                            if(i == 0)
                            {
                                HelperUtils.showToastMessage(context, "You are already at the first day!", Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                itineraryIndex = i - 1;
                            }
                        }
                        
                        break;
                    }
                }
            }
            else if(swipeCase <= 0)
            {
                for(int i = 0; i < daysItinerary.size(); i++)
                {
                    if(daysItinerary.get(i).get(0).getSessionDate() >= currentDate)
                    {
                        itineraryIndex = i;
                        
                        break;
                    }
                }
            } 
            
            // Replaced before the adapter is built, so later swipes are measured from this day.
            displayedSessions = daysItinerary.get(itineraryIndex);
            
            // A fresh adapter is built on every call, so the check-in receiver always refreshes
            // the one now attached.
            adapter = new ItineraryListAdapter(displayedSessions, isCustomLook, resources, context);
            
            itinerary_recyclerView.setAdapter(adapter);
            
            // Only when the shown day is today, the list is scrolled past sessions that have
            // already ended.
            if(displayedSessions != null && displayedSessions.size() > 0 && currentDate == displayedSessions.get(0).getSessionDate())
            {
                for(int i = 0; i < displayedSessions.size(); i++)
                {
                    if(displayedSessions.get(i).getEndTime() <= currentTime)
                    {
                        // Each match scrolls again, so the last match wins. With end times 1000,
                        // 1200 and 1500 and a current time of 1300, the list scrolls to 0 and then
                        // to 1.
                        itinerary_recyclerView.scrollToPosition(i);
                    }
                }
            }
        }
        else
        {
            // With no data, displayedSessions keeps its earlier value, so the mark-as-read and
            // header steps below still act on the previously shown day.
            HelperUtils.showToastMessage(context, "Sorry! There are no itinerary sessions to show!", Toast.LENGTH_LONG);
        }
        
        //Dismiss Itinerary Alert(s) from Notification Dashboard
        (new NotificationUtils(6, null, context)).cancelNotification();
        
        //Mark this itinerary day as read
        if(displayedSessions != null)
        {
            (new ItineraryDAO(eventIdString, context)).setItineraryAsRead(displayedSessions.get(0).getSessionDate());
        }
        
        //Display the shown day's date at the top
        if(displayedSessions != null)
        {
            // The header is built from the first session's date and start time.
            String date = Integer.toString(displayedSessions.get(0).getSessionDate());
            String time = Integer.toString(displayedSessions.get(0).getStartTime());
            
            // Pads the start time to four digits, for example 930 becomes "0930", so date plus
            // time always has the same length.
            while(time.length() < 4)
            {
                time = "0" + time;
            }
            
            String dateTime = date + time;
            // The combined value is shifted by timezoneOffset before getDateWord formats it, so
            // the heading shows the shifted date rather than the stored one.
            dateTime = TimeUtils.convertToTimezone(dateTime, timezoneOffset, false);
            
            date = TimeUtils.getDateWord(dateTime, false);
            
            sessionDate_textView.setText(date);
        }
    }
    
    @Override
    public void updateLook() 
    {
        super.updateLook();
        
        // Recolours the root layout and the date header using colours taken from the resources
        // field.
        findViewById(R.id.itineraryLinearLayout).setBackgroundColor(resources.getColor(R.color.colorPrimary));
        sessionDate_textView.setTextColor(resources.getColor(R.color.textColorPrimary));
    }
    
    @Override
    public void isCustomLook() 
    {
        super.isCustomLook();
        
        // The flag is read only after the base call has run.
        if(isCustomLook)
        {
            updateLook();
        }
    }
}
