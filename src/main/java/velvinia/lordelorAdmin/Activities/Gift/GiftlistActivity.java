/*
 * Shows the gift list of the event whose id is stored in shared preferences, rebuilding the list
 * adapter from GiftDAO on create and whenever GiftAdminService broadcasts that the gift list was
 * downloaded. The download receiver is registered only between onStart and onStop, so downloads
 * finishing while the screen is stopped do not redraw it. Opening the screen also cancels a
 * notification through NotificationUtils.
 */
package velvinia.lordelorAdmin.Activities.Gift;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.lordelor.giftinglib.Services.GiftAdminService;
import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Adapters.Gift.GiftlistAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

public class GiftlistActivity extends BaseActivity {

    RecyclerView giftlist_recyclerView;
    BroadcastReceiver giftlistDownloaded_broadcastReceiver;
    Context context;

    public GiftlistActivity() {
        super(27);
    }//End constructor

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_giftlist);

        context = this;

        /////////////////////////////////////
        //Initialize toolbar
        /////////////////////////////////////
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        giftlist_recyclerView = (RecyclerView) findViewById(R.id.giftlist_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        giftlist_recyclerView.setLayoutManager(layoutManager);

        // Shows the gifts already stored locally at once, before any download broadcast arrives;
        // the layout manager is set first.
        showGiftlist();

        //Remove notification if there is one
        NotificationUtils notificationUtils = new NotificationUtils(3);
        // The helper is initialized with this context before the cancel call uses it.
        notificationUtils.initialize(context);
        notificationUtils.cancelNotification();
    }//End onCreate

    @Override
    public void onStart() {
        super.onStart();

        giftlistDownloaded_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each download broadcast replaces the adapter with a new one built from the
                // stored gift list.
                showGiftlist();
            }//End onReceive
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(giftlistDownloaded_broadcastReceiver, new IntentFilter(GiftAdminService.giftlistDownloaded_intentBroadcastName));
    }//End onStart

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(giftlistDownloaded_broadcastReceiver);
    }//End onStop

    public void showGiftlist() {
        // The current event id is reread on every call, so a change to the stored event is picked
        // up by the next refresh.
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        //Initialize giftlist
        giftlist_recyclerView.setAdapter(new GiftlistAdapter(new GiftDAO(eventId, context).getGiftlist(), context));
    }//End showGiftlist
}//End GiftlistActivity
