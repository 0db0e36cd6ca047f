/*
 * Lists either the events or the itinerary sessions that still lack feedback, chosen by the
 * isEventOrItinerarySession extra, in a vertical RecyclerView through a FeedbackAdapter, and
 * finishes the activity when the list is empty. Between onStart and onStop it listens for
 * FeedbackService's local broadcast. On each broadcast it toasts the response and reloads the list
 * kind named in that broadcast.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Adapters.FeedbackAdapter;
import velvinia.cityConn.Beans.Feedback;
import velvinia.cityConn.Beans.Itinerary;
import velvinia.cityConn.DAO.FeedbackDAO;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.FeedbackService;
import velvinia.cityConn.Utils.HelperUtils;

import java.util.ArrayList;

public class FeedbackActivity extends BaseActivity {
	
	Context context;
	RecyclerView feedback_recyclerView;
	/**
	 * Comes from the intent's eventId extra and scopes the DAOs and the itinerary query; it may be
	 * null if the extra is absent.
	 */
	String eventId;
	BroadcastReceiver feedback_broadcastReceiver;
	
	public FeedbackActivity() {
		super(11);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context														= this;
		
		setContentView(R.layout.feedback_container);
		
		// Whether feedback is for events or for itinerary sessions
		boolean isEvent												= getIntent().getBooleanExtra("isEventOrItinerarySession", true);
		eventId														= getIntent().getStringExtra("eventId");
		
		// Must run before either show method, because they set the adapter on the RecyclerView
		// that bindViews finds.
		bindViews();
		isCustomLook();
		
		if(isEvent) {
			showNonFeedbackedEvents();
		}
		else {
			showNonFeedbackedItinerarySessions(eventId);
		}
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Prepare broadcast receiver
	    feedback_broadcastReceiver									= new BroadcastReceiver() {
	        
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	String response												= intent.getStringExtra("response");
	        	// The branch follows the broadcast's own extra, not the one the activity was
	        	// opened with.
	        	boolean isEvent												= intent.getBooleanExtra("isEventOrItinerarySession", true);
	        	HelperUtils.showToastMessage(context, response, Toast.LENGTH_LONG);
	        	
	        	if(isEvent) {
	        		showNonFeedbackedEvents();
	        	}
	        	else {
	        		showNonFeedbackedItinerarySessions(eventId);
	        	}
	        }
	    };
	    // Registered in onStart and unregistered in onStop, so lists refresh from broadcasts only
	    // while the activity is visible.
	    LocalBroadcastManager.getInstance(context).registerReceiver(feedback_broadcastReceiver,
	    		new IntentFilter(FeedbackService.feedback_intentBroadcastName));
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Unregister feedback_broadcastReceiver
	    LocalBroadcastManager.getInstance(context).unregisterReceiver(feedback_broadcastReceiver);
	}

	@Override
	public void bindViews() {
		super.bindViews();
		feedback_recyclerView										= findViewById(R.id.feedback_recyclerView);
		LinearLayoutManager layoutManager							= new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		feedback_recyclerView.setLayoutManager(layoutManager);
	}
	
	public void showNonFeedbackedItinerarySessions(String eventId) {

			ItineraryDAO itineraryDAO									= new ItineraryDAO(eventId, context);
			ArrayList<Itinerary> itineraries							= itineraryDAO.getNonFeedbackedItinerarySessions(eventId);
			
			ArrayList<Feedback> feedbacks								= new ArrayList<>();
			
			for(int i=0;itineraries!=null&&i<itineraries.size();i++) {
				// The integer session id becomes the feedback's string id and the session name its
				// label, with null for the third argument.
				Feedback feedback										= new Feedback(Integer.toString(itineraries.get(i).getSessionId()), itineraries.get(i).getSessionName(), null, context);
				feedbacks.add(feedback);
			}
			
			// When no sessions remain, the activity closes instead of showing an empty list.
			if(feedbacks.size()>0) {
				showFeedbacks(feedbacks, false, eventId);
			}
			else {
				finish();
			}
	}
	
	public void showNonFeedbackedEvents() {
			
			FeedbackDAO feedbackDAO										= new FeedbackDAO(eventId, context);
			// For events, the adapter gets the current-event id from preferences rather than the
			// intent's eventId.
			ArrayList<Feedback> feedbacks								= feedbackDAO.getEvents(true);
			
			if(feedbacks!=null&&feedbacks.size()>0) {
				String eventId_current										= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
				showFeedbacks(feedbacks, true, eventId_current);
			}
			else {
				// A null or empty event list also closes the activity.
				finish();
			}
	}
	
	public void showFeedbacks(ArrayList<Feedback> feedbacks, boolean isEvent, String eventId) {
		// Each reload builds a new adapter carrying the list kind, the event id and the
		// custom-look settings, and replaces the old one.
		FeedbackAdapter feedbackAdapter									= new FeedbackAdapter(feedbacks, isEvent, eventId, isCustomLook, resources, context);
		feedback_recyclerView.setAdapter(feedbackAdapter);
		feedback_recyclerView.getAdapter().notifyDataSetChanged();
	}
	
	@Override
	public void isCustomLook() {
		// Check if the look is to be customised
		super.isCustomLook();
		if(isCustomLook) {
			updateLook();
		}
	}
	
	@Override
	public void updateLook() {
		super.updateLook();
	}
}
