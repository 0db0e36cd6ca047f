/*
 * Shows the current event's followers in a vertical list through a UserListAdapter built from
 * UserDAO. The list is rebuilt in onResume_impl, which runs on each resume and on each UserService
 * followers broadcast received between onStart and onStop. When opened with isFollower and a
 * newEventId that differs from the stored current event, it first asks through switchEvent whether
 * to switch.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Adapters.UserListAdapter;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.UserService;
import velvinia.cityConn.Utils.HelperUtils;

public class FollowerActivity extends BaseActivity {

	Context context;
	RecyclerView usersRecyclerView;
	BroadcastReceiver followers_broadcastReceiver;
	
	public FollowerActivity() {
		super(8);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.users);
		context														= this;
		
		bindViews();
		isCustomLook();
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    
	    // Prepare broadcast receiver
	    followers_broadcastReceiver									= new BroadcastReceiver() {
	        
	        @Override
	        public void onReceive(Context context, Intent intent) {
	        	// A followers broadcast rebuilds the list the same way a resume does.
	        	onResume_impl();
	        }
	    };
	    // The receiver is registered in onStart and removed in onStop, so broadcast updates arrive
	    // only while the activity is visible.
	    LocalBroadcastManager.getInstance(context).registerReceiver(followers_broadcastReceiver,
	    		new IntentFilter(UserService.followers_intentBroadcastName));
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    // Unregister followers_broadcastReceiver
	    LocalBroadcastManager.getInstance(context).unregisterReceiver(followers_broadcastReceiver);
	}
	
    @Override
    public void onResume() {
		super.onResume();
		String eventId_current										= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
    	
    	// Only an intent with isFollower set and a newEventId can lead to the switch prompt; any
    	// other intent goes straight to onResume_impl.
    	if(getIntent().getBooleanExtra("isFollower", false) && getIntent().getStringExtra("newEventId")!=null) {
    		String newEventId												= getIntent().getStringExtra("newEventId");
    		if(newEventId.compareTo(eventId_current)!=0) {
    			String eventName											= (new EventsDAO(context)).getEvent(newEventId).getName();
    			String alertMsg												= "New follower from " + eventName + ". Switch events?";
    			switchEvent(alertMsg, eventId_current, newEventId);
    		}
    		else {
    			onResume_impl();
    		}
    	}
    	else {
    		onResume_impl();
    	}
	}
    
    @Override
	public void onResume_impl() {
    	// The current event id is read again here, so after an event switch the list shows the new
    	// event's followers.
    	String eventId_current										= HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
    	
    	// A new adapter replaces the previous one on each call instead of updating it.
    	usersRecyclerView.setAdapter(new UserListAdapter(new UserDAO(eventId_current, context).getFollowers(), null, false, resources, true, context));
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
	
	@Override
	public void bindViews() {
		super.bindViews();
		usersRecyclerView											= findViewById(R.id.users_recyclerView);
    	LinearLayoutManager layoutManager							= new LinearLayoutManager(context);
    	layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    	usersRecyclerView.setLayoutManager(layoutManager);
    	
    	// Set regional strings
    	TextView toolbar_title_textView								= findViewById(R.id.toolbarTitle);
    	// The title is set from a string resource so it follows the device's language.
    	toolbar_title_textView.setText(R.string.title_follower_activity);
	}
}
