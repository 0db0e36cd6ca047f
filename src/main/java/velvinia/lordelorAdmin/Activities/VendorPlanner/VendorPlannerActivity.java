/*
 * Shows the vendor planner entries of the current event in a vertical list, together with the
 * vendor categories and the event's itinerary sessions. The button opens VendorPlannerEditActivity
 * for adding a vendor. onCreate queues background work on VendorPlannerService. When that service
 * sends its vendor-planners local broadcast, the receiver registered in onStart rebuilds the list.
 * onResume rebuilds it from stored data too, which covers broadcasts sent while the screen was
 * stopped and the return from the edit screen. The current event id always comes from the
 * LordeLorAdmin_CurrentEvent shared preference.
 */
package velvinia.lordelorAdmin.Activities.VendorPlanner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Adapters.VendorPlannerAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Beans.VendorPlanner;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.DAO.VendorPlannerDAO;
import velvinia.lordelorAdmin.lib.Services.VendorPlannerService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

public class VendorPlannerActivity extends BaseActivity {

    /**
     * Holds this activity and is set first thing in onCreate, because every later step, the click
     * handler and onStop use it.
     */
    Context context;
    RecyclerView vendorPlanners_recyclerView;
    Button newVendorPlanner_button;
    /**
     * A new receiver is created in each onStart, and this field keeps that instance so onStop
     * unregisters the same object it registered.
     */
    BroadcastReceiver vendorPlannersEventGet_broadcastReceiver;

    public static final int GUEST_THRESHOLD   = 15;

    public VendorPlannerActivity() {
        super(30);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = VendorPlannerActivity.this;
        setContentView(R.layout.admin_vendorplanners);
        String vendorPlannerHintData = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_Hint_VendorPlanner",context);
        Integer.parseInt(vendorPlannerHintData);
        Toolbar toolbar = findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name);

        LinearLayoutManager vendorPlannerLayoutMan = new LinearLayoutManager(context);
        vendorPlannerLayoutMan.setOrientation(LinearLayoutManager.VERTICAL);
        vendorPlanners_recyclerView = findViewById(R.id.vendorPlanners_recyclerView);
        vendorPlanners_recyclerView.setLayoutManager(vendorPlannerLayoutMan);

        newVendorPlanner_button = findViewById(R.id.newVendorPlanner);
        newVendorPlanner_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context,VendorPlannerEditActivity.class));
            }
        });
        // Queues the job under Constants.SERVICE_VENDORPLANNER with an InternetConnectionReceiver
        // extra. The list is refreshed when the service's vendor-planners broadcast reaches the
        // receiver registered in onStart.
        VendorPlannerService.enqueueWork(context, VendorPlannerService.class, Constants.SERVICE_VENDORPLANNER,
                new Intent(context, VendorPlannerService.class).putExtra("internetConnectionReceiver", new InternetConnectionReceiver()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt on every resume, so data saved from the edit screen shows up when
        // the user comes back here.
        showVendorPlanners();
    }

    @Override
    public void onStart() {
        super.onStart();
        vendorPlannersEventGet_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showVendorPlanners();
            }
        };
        // Registered only between onStart and onStop, so a broadcast that arrives while the screen
        // is stopped is picked up by the next onResume instead.
        LocalBroadcastManager.getInstance(context).registerReceiver(vendorPlannersEventGet_broadcastReceiver, new IntentFilter(VendorPlannerService.vendorPlannersEventGet_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(vendorPlannersEventGet_broadcastReceiver);
    }

    /**
     * Reads the current event id, flattens the nested itinerary session lists into one list in
     * order, loads the vendor planners and categories, and installs a brand-new adapter. Each call
     * replaces whatever adapter was there before.
     */
    private void showVendorPlanners() {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        ItineraryDAO itineraryDAO = new ItineraryDAO(eventId, context);
        ArrayList<ArrayList<Itinerary>> itineraries = itineraryDAO.getSessionsInItinerary();
        ArrayList<Itinerary> itineraryList = new ArrayList<>();
        // Both loop conditions skip nulls: a null outer list gives an empty itineraryList, and a
        // null inner list is skipped. For example, [[a,b],null,[c]] becomes [a,b,c].
        for(int i=0; itineraries != null&& i<itineraries.size(); i++){
            for(int j=0; itineraries.get(i) != null && j<itineraries.get(i).size(); j++){
                itineraryList.add(itineraries.get(i).get(j));
            }
        }
        VendorPlannerDAO vendorPlannerDAO = new VendorPlannerDAO(eventId, context);
        ArrayList<VendorPlanner> vendorPlanners = vendorPlannerDAO.getVendorPlannerEvents();
        ArrayList<VendorPlanner> vendorPlannerCategories = vendorPlannerDAO.getCategories();
        VendorPlannerAdapter vendorPlannerAdapter = new VendorPlannerAdapter(vendorPlanners, vendorPlannerCategories, itineraryList, context);
        vendorPlanners_recyclerView.setAdapter(vendorPlannerAdapter);
    }

}
