/*
 * Shows the current event's venues as markers on a Google map. onCreate reads the current event id
 * from shared preferences, requests the map asynchronously and enqueues an itinerary sync.
 * updateMap redraws when the map becomes ready, when the activity resumes and when
 * ItineraryService broadcasts a change. The map field is shared by these paths and by the search
 * listener, and each of them checks it for null before use.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.widget.SearchView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import velvinia.cityConn.Beans.User;
import velvinia.cityConn.Beans.Venue;
import velvinia.cityConn.DAO.VenuesDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ItineraryService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

/**
 * Map of the current event's venues. The camera starts on the venue named by the "centerOnVenue"
 * extra, else on the first venue; a search moves it to the first venue whose name matches.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    Context context;
    GoogleMap map = null;
    String eventId;
    /**
     * Venue id from the launching intent; when it is null or matches no venue, updateMap centres
     * on the first venue.
     */
    String centerOnVenue;
    BroadcastReceiver venues_broadcastReceiver;

    public MapActivity() {
        super(6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.map);
        context = this;
        bindViews();
        isCustomLook();

        // An invalid event id skips the sync below, but updateMap still queries VenuesDAO with it.
        eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        centerOnVenue = getIntent().getStringExtra("centerOnVenue");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady, so map is still null for the rest of
        // onCreate and may be null on the first onResume.
        mapFragment.getMapAsync(this);

        // Venues come with the itinerary sync, which broadcasts when it is done.
        if (StringUtils.isValid(eventId)) {
            Intent intent = new Intent(context, ItineraryService.class);
            intent.putExtra("actionId", 1);
            intent.putExtra("eventId", eventId);
            ItineraryService.enqueueWork(context, ItineraryService.class, Constants.SERVICE_ITINERARY, intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        venues_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateMap();
            }
        };
        // Registered only between onStart and onStop; changes broadcast while stopped are picked
        // up by the updateMap call in onResume.
        LocalBroadcastManager.getInstance(context).registerReceiver(venues_broadcastReceiver, new IntentFilter(ItineraryService.itineraryChanges_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(venues_broadcastReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateMap();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        arrayAdapterSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Only the first matching venue's location is used, at zoom 16; returning false
                // leaves the SearchView's default handling in place.
                ArrayList<User> venues = new VenuesDAO(eventId, context).getVenuesForMapSearch(query);
                if (map != null && venues.size() > 0)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(venues.get(0).getCurrentLocation_latVal(), venues.get(0).getCurrentLocation_lngVal()), 16));
                return false;
            }
        });
        return true;
    }

    /**
     * Redraws a marker per venue and marks the venues as seen.
     */
    public void updateMap() {
        if (map == null)
            return;

        VenuesDAO venuesDAO = new VenuesDAO(eventId, context);
        // The list may be null, in which case the loop guard draws no markers but the camera and
        // read marks are still handled.
        ArrayList<Venue> venues = venuesDAO.getAllVenuesForEvent();
        Venue centerVenue = null;

        // Clearing first keeps repeated calls from stacking duplicate markers.
        map.clear();
        for (int i = 0; venues != null && i < venues.size(); i++) {
            Venue venue = venues.get(i);
            map.addMarker(new MarkerOptions()
                    .position(new LatLng(venue.getLatVal(), venue.getLngVal()))
                    .title(venue.getName())
                    .snippet(venue.getComments()));
            // The first venue becomes the default centre, and a later venue replaces it only if
            // its id equals centerOnVenue. With venues A, B, C and centerOnVenue set to B's id the
            // camera ends on B; with no match it stays on A.
            if (centerVenue == null || venue.getVenueId().equals(centerOnVenue))
                centerVenue = venue;
        }
        if (centerVenue != null)
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(centerVenue.getLatVal(), centerVenue.getLngVal()), 16));

        // Runs after every redraw, including those triggered by broadcasts.
        venuesDAO.markVenuesAsRead();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // map stays null until this callback, and updateMap returns early until then.
        this.map = googleMap;
        // Set once here; map.clear in updateMap removes markers but leaves these settings.
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setZoomControlsEnabled(true);
        updateMap();
    }
}
