/*
 * Lists private profile requests or responses, chosen by the actionId intent extra, sorted with
 * PrivateProfileComparator and shown in a vertical RecyclerView. A local broadcast from
 * ProfileService, listened for between onStart and onStop, reloads the list, and stopping also
 * dismisses any dialogs the adapter opened.
 */
package velvinia.cityConn.Activities.Profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Adapters.ProfilePrivateListAdapter;
import velvinia.cityConn.DAO.ProfileDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Utils.PrivateProfileComparator;

import java.util.ArrayList;
import java.util.Collections;

public class ProfilePrivateActivity extends BaseActivity
{
	/**
	 * Values of the actionId extra: 1 lists profile requests and 2 lists stored private profiles;
	 * any other value shows nothing.
	 */
	public static final int ACTION_PROFILE_REQUESTVIEW  = 1;
	public static final int ACTION_PROFILE_RESPONSEVIEW  = 2;

	Context context; /**<Context**/

	ProfilePrivateListAdapter adapter = null;
	RecyclerView privateProfiles_recyclerView; /**<Recycler view for showing private profiles**/

	BroadcastReceiver privateProfiles_broadcastReceiver; /**<Broadcast receiver to listen to private profile updates**/


	/**
	 * Read once in onCreate from the actionId extra, defaulting to 0.
	 */
	int profileActionId;

	public ProfilePrivateActivity()
	{
		super(20);
	}

	@Override
	public void bindViews()
	{
		super.bindViews();

		privateProfiles_recyclerView = findViewById(R.id.privateprofiles_recyclerView);

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		privateProfiles_recyclerView.setLayoutManager(linearLayoutManager);
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The layout is set before bindViews looks up the RecyclerView, and actionId is read
		// before the first showPrivateProfiles.
		setContentView(R.layout.profiles_private);

		context = this;

		bindViews();
		isCustomLook();
		profileActionId = getIntent().getIntExtra("actionId", 0);
		showPrivateProfiles();
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Each broadcast rebuilds the list from the database.
		privateProfiles_broadcastReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				showPrivateProfiles();
			}
		};

		LocalBroadcastManager.getInstance(context).registerReceiver(privateProfiles_broadcastReceiver, new IntentFilter(ProfileService.privateProfile_intentBroadcastName));
	}

	@Override
	public void onStop()
	{
		super.onStop();

		LocalBroadcastManager.getInstance(context).unregisterReceiver(privateProfiles_broadcastReceiver);

		// The adapter stays null until a list has first been loaded.
		if(adapter != null)
			adapter.dismissAlertDialogs();
	}



	/**
	 * Loads the chosen list, sorts it in place and sets a new adapter on each call; a null list
	 * leaves the current adapter in place.
	 */
	public void showPrivateProfiles()
	{
		ArrayList privateRequests = null;

		switch (profileActionId)
		{
			case ACTION_PROFILE_REQUESTVIEW:
			{
				ProfileDAO profileDAO = new ProfileDAO(context);
				privateRequests = profileDAO.getPrivateProfileRequests();
				break;
			}
			case ACTION_PROFILE_RESPONSEVIEW:
			{
				ProfileDAO profileDAO = new ProfileDAO(context);
				privateRequests = profileDAO.getPrivateProfiles(null);
				break;
			}
			default:
				break;
		}

		if(privateRequests != null)
		{
			Collections.sort(privateRequests, new PrivateProfileComparator());
			adapter = new ProfilePrivateListAdapter(privateRequests, profileActionId, isCustomLook, resources, context);
			privateProfiles_recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void updateLook() {
		super.updateLook();
	}

	@Override
	public void isCustomLook() {
		super.isCustomLook();
		if(isCustomLook)
			updateLook();
	}


}
