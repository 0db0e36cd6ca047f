/*
 * Shows the current event's venues as markers on a Google map and lets the user add, inspect,
 * delete or move them. onCreate can read a maps.google.com link for a starting point, then starts
 * loading the map and enqueues a VenueService fetch. The map becomes usable in onMapReady, and
 * onMapReady, onResume and each venues broadcast redraw it through updateMap from the local
 * VenuesDAO store. Tapping the map or opening a link drops one green temporary marker whose info
 * window opens VenueEditActivity in add mode, while a stored venue's info window opens it in view
 * mode. Dragging a venue asks for confirmation and enqueues a move job.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.Adapters.InfoWindowAdapter_custom;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.Venue;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.DAO.VenuesDAO;
import velvinia.lordelorAdmin.lib.Services.VenueService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class VenueMapActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * Newest drag-confirmation dialog, dismissed in onStop if still open.
     */
    AlertUtils alertUtils = null;
    BroadcastReceiver venues_broadcastReceiver;
    Context context;
    /**
     * The single temporary marker for a new venue; createMarker removes the previous one before
     * adding another.
     */
    Marker newMapMarker = null;
    Location myLocation = null;
    /**
     * Null until onMapReady; updateMap, onResume and onPause check it before use.
     */
    GoogleMap map = null;
    ArrayList<Venue> venues = null;
    /**
     * Maps a marker id to its venue id; filled in updateMap as each marker is added.
     */
    HashMap<String, String> mapMarkerIdVenueId_hash = new HashMap<String, String>();

    /**
     * Set when the launch link held a "q=loc:" position. While it is true, every updateMap
     * re-centres on latVal/lngVal and re-creates the temporary marker; a confirmed move clears it.
     */
    boolean isCreateMarkerFromMapLocation = false;
    double latVal = 0.0;
    double lngVal = 0.0;
    public VenueMapActivity() {
        super(23);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_venue_map);
        this.context = this;

        String CurrentEvent = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", this);
        Toolbar appToolbar = findViewById(R.id.appToolbar);
        appToolbar.setTitle("Venues");
        setSupportActionBar(appToolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Only a link whose host is exactly maps.google.com is parsed; any other launch skips this
        // block.
        if(getIntent().getData() != null && getIntent().getData().getHost() != null && getIntent().getData().getHost().toString().compareTo("maps.google.com") == 0) {

            String queryString = getIntent().getData().getEncodedQuery();

            if(StringUtils.isValid(CurrentEvent)){

                if (queryString != null && queryString.contains("q=loc:")) {
                    // Example: the query "q=loc:10.5,-20.25&z=16" is cut to "10.5,-20.25&z=16".
                    // The text before the comma gives latVal 10.5, and the rest, "-20.25&z=16", is
                    // left for the loop below.
                    queryString = queryString.substring(queryString.indexOf("q=loc:") + 6);
                    latVal = Double.parseDouble(queryString.split(",")[0]);
                    String lngVal_String = queryString.split(",")[1];

                    // Keep the longest prefix of lngVal_String that still parses as a number
                    for(int i=1; i<=lngVal_String.length(); i++) {
                        try {
                            lngVal = Double.parseDouble(lngVal_String.substring(0, i));
                        }catch(NumberFormatException numberFormatException){
                            // A lone "-" only starts a western longitude.
                            if(i == 1 && lngVal_String.startsWith("-"))
                                continue;
                            // Tracing "-20.25&z=16": at i=1 the lone "-" is skipped, i=2 to 6
                            // parse up to -20.25, and at i=7 "-20.25&" fails, so the length-6
                            // prefix sets lngVal to -20.25 and the loop stops. If the whole text
                            // parses, the loop ends with the full value.
                            lngVal = Double.parseDouble(lngVal_String.substring(0, i-1));
                            break;
                        }
                    }
                    // The marker is placed later by updateMap, once the map exists.
                    isCreateMarkerFromMapLocation = true;
                }
            }
            else {
                context.startActivity(new Intent(context, EventsActivity.class));
                finish();
            }
        }

        // Checked separately from the link block: with no event it starts EventsActivity and
        // finishes, and the map is never requested. finish does not return early, so the venue
        // fetch below is enqueued in either case.
        if((CurrentEvent == null) || (CurrentEvent.length() == 0)) {
            context.startActivity(new Intent(context, EventsActivity.class));
            finish();
        }
        else {
            SupportMapFragment mapFragment = (SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.map);
            mapFragment.getMapAsync(this);
        }

        Intent eventVenueIntent = new Intent(context, VenueService.class);
        eventVenueIntent.putExtra("actionId", VenueService.ACTION_GET);
        eventVenueIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        // The result arrives as a broadcast on VenueService's venues channel, caught by the
        // receiver registered in onStart.
        VenueService.enqueueWork(context, VenueService.class, Constants.SERVICE_VENUE, eventVenueIntent);

    }


    @Override
    public void onStart() {
        super.onStart();

        // Registered per start and removed in onStop. A broadcast sent while stopped is missed,
        // but onResume's updateMap then redraws from the store.
        venues_broadcastReceiver =
                new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        updateMap();
                    }
                };
        LocalBroadcastManager.getInstance(context).registerReceiver(venues_broadcastReceiver,
                new IntentFilter(VenueService.venues_intentBroadcastName));

    }


    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(venues_broadcastReceiver);
        if(alertUtils != null)
            alertUtils.dismissAlertDialog();

    }


    @Override
    public void onResume() {
        super.onResume();
        // This is paired with onPause, so the my-location layer runs only while the activity is
        // resumed. Before onMapReady there is no map yet; onMapReady turns the layer on if the
        // activity is resumed by then.
        if(map != null)
            map.setMyLocationEnabled(true);

        updateMap();

    }



    @Override
    public void onPause() {
        super.onPause();
        if(map != null)
            map.setMyLocationEnabled(false);
    }


    public void createMarker(LatLng latlng, boolean isFromMapClick) {
        String CurrentEvent = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        String snippetText = "";

        if(isFromMapClick == true) {
            snippetText = "Tap here to enter details for this venue";
        }
        else {
            EventsDAO eventsDAO = new EventsDAO(CurrentEvent, context);
            ArrayList<Event> events = eventsDAO.getEvents();
            // The title uses the name of the first event the DAO returns for the current event.
            snippetText = "Tap here to enter details for this venue on " + events.get(0).getName();
        }


        if(newMapMarker != null)
            newMapMarker.remove();

        // The title has no " :::: " separator, so its info window opens VenueEditActivity in add
        // mode. MarkerOptions leaves draggable off by default, so the drag listener never sees
        // this marker.
        newMapMarker = map.addMarker(new MarkerOptions()
                .position(latlng)
                .title(snippetText)
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN))

        );
        // Opens the info window at once so the tap-to-edit prompt is visible.
        newMapMarker.showInfoWindow();

    }

    /**
     * Redraws from the local VenuesDAO rather than from any broadcast payload, so it shows
     * whatever the store holds at that moment; before onMapReady it returns at once.
     */
    public void updateMap(){
        if(map == null)
            return;

        String CurrentEvent = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        VenuesDAO venuesDAO = new VenuesDAO(CurrentEvent, context);
        venues = venuesDAO.getVenues(null);


        map.clear();
        map.setInfoWindowAdapter(new InfoWindowAdapter_custom(context));
        // clear has already removed the temporary marker, so the reference is dropped to keep
        // createMarker from removing a marker that is gone.
        newMapMarker = null;

        for (int i = 0; venues != null && i < venues.size(); i++) {

            Venue venue = venues.get(i);

            //Let's animate the location of the first Venue in the list
            if (i == 0)
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(venue.getLatVal(), venue.getLngVal()), 16));

            // The title packs the venue name and id around " :::: "; the info-window and drag
            // handlers split on that separator to get them back.
            Marker marker = map.addMarker(new MarkerOptions()
                    .position(new LatLng(venue.getLatVal(), venue.getLngVal()))
                    .title(venue.getName() + " :::: " + venue.getVenueId())
                    .snippet(venue.getComments())
                    .draggable(true)
            );
            mapMarkerIdVenueId_hash.put(marker.getId(), venue.getVenueId());

        }

        // Runs after the venue loop, so this camera move overrides the one toward the first venue.
        if(isCreateMarkerFromMapLocation) {
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(latVal, lngVal), 16));
            createMarker(new LatLng(latVal, lngVal), false);
        }
    }




    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;
        map.setMyLocationEnabled(getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        map.getUiSettings().setMyLocationButtonEnabled(true);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.setOnInfoWindowClickListener(
                new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(final Marker marker) {

                        // Always passes the marker position; name, id and comment are added only
                        // for stored-venue markers, and that is how VenueEditActivity chooses view
                        // mode over add mode.
                        Intent intent = new Intent(context, VenueEditActivity.class);

                        intent.putExtra("latVal", marker.getPosition().latitude);
                        intent.putExtra("lngVal", marker.getPosition().longitude);
                        if(marker.getTitle().contains(" :::: ")) {
                            intent.putExtra("venueName", marker.getTitle().split(" :::: ")[0]);
                            intent.putExtra("venueId", marker.getTitle().split(" :::: ")[1]);
                            intent.putExtra("venueComment", marker.getSnippet());
                        }

                        context.startActivity(intent);

                    }
                });

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Each tap replaces the previous temporary marker; the link flag is left as it is,
                // so a later updateMap can put the link marker back.
                createMarker(latLng, true);
            }
        });

        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(Marker marker) {
            }

            @Override
            public void onMarkerDrag(Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(final Marker marker) {

                // Only stored-venue markers are draggable, so this title has the " :::: " form.
                String alertText = "Move " + marker.getTitle().split(" :::: ")[0] + "?";

                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog("Move Venue?", alertText, "Yes", "No", false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent updateVenueIntent = new Intent(context, VenueService.class);
                                updateVenueIntent.putExtra("actionId", VenueService.ACTION_MOVE);
                                updateVenueIntent.putExtra("venueId", marker.getTitle().split(" :::: ")[1]);
                                // Sends the dropped position as doubles. The marker already sits
                                // there on screen, and the map is redrawn only by the next
                                // broadcast, resume or updateMap call.
                                updateVenueIntent.putExtra("newLatVal", marker.getPosition().latitude);
                                updateVenueIntent.putExtra("newLngVal", marker.getPosition().longitude);
                                updateVenueIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                VenueService.enqueueWork(context, VenueService.class, Constants.SERVICE_VENUE, updateVenueIntent);

                                // Stops later redraws from re-creating the link marker and moving
                                // the camera back to it.
                                isCreateMarkerFromMapLocation = false;
                                alertUtils.dismissAlertDialog();
                            }
                        },
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Reset the venue - we effectively cancelled the move of the position
                                updateMap();
                                alertUtils.dismissAlertDialog();
                            }
                        }).show();

            }
        });

        map.setOnMyLocationChangeListener(new GoogleMap.OnMyLocationChangeListener() {
            @Override
            public void onMyLocationChange(Location l) {
                myLocation = l;
            }
        });

        // Draws the locally stored venues as soon as the map exists, without waiting for the fetch
        // broadcast.
        updateMap();
    }
}
