/*
 * Base activity that each screen extends, passing a fixed activity id through the constructor;
 * that id decides what the shared lifecycle code does. On creation it points both Urls helpers at
 * serverUrl, or null when it is not valid, queues the error service and, except on the login
 * screen, queues an FCM server update when a registration id is stored. onStart registers a local
 * receiver for the relogin broadcast and onStop unregisters it, so the two calls must stay paired.
 * The options menu wires a search view for three ids, and onBackPressed maps each id to a parent
 * screen.
 */
package velvinia.lordelorAdmin.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.Activities.Event.EventActivity;
import velvinia.lordelorAdmin.Activities.Event.EventEditActivity;
import velvinia.lordelorAdmin.Activities.Event.EventsActivity;
import velvinia.lordelorAdmin.Activities.Gift.WishlistActivity;
import velvinia.lordelorAdmin.Activities.Invite.ContactActivity;
import velvinia.lordelorAdmin.Activities.Itinerary.ItineraryActivity;
import velvinia.lordelorAdmin.Activities.Multimedia.MultimediaActivity;
import velvinia.lordelorAdmin.Activities.Multimedia.MultimediaUploadActivity;
import velvinia.lordelorAdmin.Activities.VendorPlanner.VendorPlannerActivity;
import velvinia.lordelorAdmin.Listeners.SearchListener;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Views.ArrayAdapterSearchView;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Services.FCM.FCMServerService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

/**
 * Activity class intending to provide base functions such as starting the shared services, permission requests, the search menu and back navigation.
 *
 * Globals
 * serverURL is the url where requests are sent to the server.
 * PERMISSION_LOCATION for permission to access location.
 * PERMISSION_EXTERNALWRITE for permission to write to external storage.
 * PERMISSION_EXTERNALREAD for permission to read from external storage.
 * PERMISSION_CAMERA for permission to access camera.
 * PERMISSION_CONTACT for permission to access contacts.
 * activityId is the unique identifier assigned to each activity.
 *
 */

public class BaseActivity extends AppCompatActivity {
    //End-point urls
    public static String serverUrl;
    // Globals - Permissions
    public static final int PERMISSION_LOCATION = 1;
    /**
     * Request codes handed to requestPermissions by getPermission; they only need to differ from
     * one another, not from the activity ids below.
     */
    public static final int PERMISSION_EXTERNALWRITE = 2;
    public static final int PERMISSION_EXTERNALREAD = 3;
    public static final int PERMISSION_CAMERA = 4;
    public static final int PERMISSION_CONTACT = 5;
    //ActivityIds
    public static final int CHECKIN_ACTIVITY = 3;
    public static final int CHECKINDETAILS_ACTIVITY = 4;
    public static final int CONTACT_ACTIVITY = 5;
    public static final int EVENT_ACTIVITY = 6;
    public static final int EVENTEDIT_ACTIVITY = 7;
    public static final int EVENTS_ACTIVITY = 8;
    public static final int FEEDBACK_ACTIVITY = 9;
    public static final int FEEDBACKRESPONSE_ACTIVITY = 10;
    public static final int ITINERARY_ACTIVITY = 11;
    public static final int ITINERARYEDIT_ACTIVITY = 12;
    public static final int LOGIN_ACTIVITY = 13;
    public static final int MESSAGE_ACTIVITY = 14;
    public static final int MULTIMEDIA_ACTIVITY = 15;
    public static final int MULTIMEDIAUPLOAD_ACTIVITY = 16;
    public static final int POLL_ACTIVITY = 17;
    public static final int POLLNEW_ACTIVITY = 18;
    public static final int SUBGROUP_ACTIVITY = 19;
    public static final int SUBGROUPEDIT_ACTIVITY = 20;
    public static final int SUBGROUPNEW_ACTIVITY = 21;
    public static final int USER_ACTIVITY = 22;
    public static final int VENUE_ACTIVITY = 23;
    public static final int VENUEEDIT_ACTIVITY = 24;
    public static final int CONTACTEDIT_ACTIVITY = 25;
    public static final int WISHLIST_ACTIVITY = 26;
    public static final int GIFTLIST_ACTIVITY = 27;
    public static final int ADDWISHLIST_ACTIVITY = 28;
    public static final int INVITE_ACTIVITY = 29;
    public static final int VENDORPLANNER_ACTIVITY = 30;
    public static final int VENDORPLANNEREDIT_ACTIVITY = 31;
    /**
     * With these two, the ids run from 1 to 31 with no repeats. Most of them are case labels in
     * onBackPressed, so giving two the same value would stop that switch from compiling.
     */
    public static final int ADMINS_ACTIVITY = 1;
    public static final int ANNOUNCEMENT_ACTIVITY = 2;
    public static final int NO_VIEWS = -1;

    static {
        // Shared by every activity because it is static; each onCreate reads it again, so a value
        // set later applies to screens created after that.
        serverUrl = null;
    }

    //Globals - Server Communications
    BroadcastReceiver relogin_broadcastReceiver;
    //Globals - View and View Management
    Menu menu;
    /**
     * Set only for the three ids that get search in onCreateOptionsMenu; for any other screen it
     * stays null.
     */
    SearchView searchView;
    ArrayAdapterSearchView arrayAdapterSearchView = null;
    //Globals - Preferences and Objects
    int activityId;

    /**
     * Fixed for the life of the instance; CheckinActivity, for example, passes CHECKIN_ACTIVITY
     * (3), which sends its back press to the event screens.
     */
    public BaseActivity(int activityId) {
        this.activityId = activityId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both Urls helpers are configured on every onCreate; an invalid serverUrl is passed on as
        // null rather than as the bad string.
        Urls urls_lib = new Urls(Urls.URL_NONE, this);
        urls_lib.setBaseDomain(StringUtils.isValid(serverUrl) ? serverUrl : null);
        // The gifting library gets the same server value with "/CityConnector/" appended, so it
        // works under a sub-path of the main domain.
        velvinia.lordelor.giftinglib.Utils.Urls urls_giftinglib = new velvinia.lordelor.giftinglib.Utils.Urls(0, this);
        urls_giftinglib.setBaseUrl(StringUtils.isValid(serverUrl) ? serverUrl + "/CityConnector/" : null);

        //Start the error service
        Intent errorRespintent = new Intent(this, ErrorService.class);
        // Each queued service gets its own new InternetConnectionReceiver through the intent
        // extras.
        errorRespintent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
        // Runs in every subclass's onCreate, so each new screen queues another error check under
        // the job id Constants.SERVICE_ERROR.
        ErrorService.enqueueWork(this, ErrorService.class, Constants.SERVICE_ERROR, errorRespintent); //Ask for errors

        //Start the FCM server service when a registration id is stored
        String regId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_FCMRegistrationID", this);
        // Both conditions must hold: the login screen never sends the update, even when a
        // registration id is already stored.
        if (StringUtils.isValid(regId) && activityId != LOGIN_ACTIVITY) {
            Intent fcmRegIntent = new Intent(this, FCMServerService.class);
            fcmRegIntent.putExtra("actionId", FCMServerService.ACTION_UPDATESERVER);
            fcmRegIntent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
            FCMServerService.enqueueWork(this, FCMServerService.class, Constants.SERVICE_FCM, fcmRegIntent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is stored as a string; Boolean.parseBoolean gives true only for "true" in any
        // case, so a missing or other value reads as false.
        boolean hasLib_bool = Boolean.parseBoolean(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_asLib", this));
        if (hasLib_bool) {
            // The null check lets layouts without appToolbar pass; when the flag is set, the
            // toolbar is hidden on every resume, after the subclass has set its content view.
            if (findViewById(R.id.appToolbar) != null)
                findViewById(R.id.appToolbar).setVisibility(View.GONE);
        }
    }

    //Shared methods - Permission
    public static boolean[] getPermission(String[] permissions, int permissionFlag, boolean[] permissionRequired, Context context) {
        // The flags are read before any request is made, so a permission requested here still
        // shows false in the returned array; the user's answer comes back later through the
        // permission result callback, with permissionFlag as the request code. permissions must be
        // non-null, because its length is read on this line, and permissionRequired must be at
        // least as long.
        boolean[] permissionFulfilled = new boolean[permissions.length];
        for (int counter = 0; permissions != null && counter < permissions.length; counter++)
            permissionFulfilled[counter] = ContextCompat.checkSelfPermission(context, permissions[counter]) == PackageManager.PERMISSION_GRANTED; //Check if this is permissions is fulfilled
        for (int counter = 0; permissions != null && counter < permissions.length; counter++) {
            // The first permission that is both missing and required triggers one request for the
            // whole array, granted and optional entries included. Example: required [false, true],
            // granted [true, false] gives a request for both at index 1 and a return of [true,
            // false].
            if (!permissionFulfilled[counter] && permissionRequired[counter]) {//At this point only permission requirement that are true may be requested
                // context must be an Activity for this cast to succeed.
                ActivityCompat.requestPermissions((Activity) context, permissions, permissionFlag);
                break;
            }
        }
        return permissionFulfilled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // Kept in a field so subclasses can reach the menu items later.
        this.menu = menu;

        // Only these three ids get a search view; for every other id the search item keeps
        // whatever visibility the menu resource gives it.
        switch (this.activityId) {
            case EVENTS_ACTIVITY:
                // The listener gets the activity id so it can tell which screen's list the typed
                // query should filter.
                searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
                searchView.setOnQueryTextListener(new SearchListener(this.activityId, this));
                // On collapse the name filter is cleared and the list is shown again unfiltered.
                // The cast holds because only EventsActivity uses this id.
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        ((EventsActivity) BaseActivity.this).setEventNameFilter_str(null);
                        ((EventsActivity) BaseActivity.this).showEvents();
                        // Returning false here would block the collapse and leave the filtered
                        // list on screen.
                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });
                menu.findItem(R.id.action_search).setVisible(true);
                break;
            case CONTACT_ACTIVITY:
                searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
                searchView.setOnQueryTextListener(new SearchListener(this.activityId, this));
                // Same pattern as the events case: collapsing clears the contact name filter and
                // shows all contacts again.
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        ((ContactActivity) BaseActivity.this).setContactNameFilter_str(null);
                        ((ContactActivity) BaseActivity.this).showContacts();
                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });
                menu.findItem(R.id.action_search).setVisible(true);
                break;
            case CHECKINDETAILS_ACTIVITY:
                searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
                searchView.setOnQueryTextListener(new SearchListener(this.activityId, this));
                // Collapsing clears the user name filter and rebuilds the user lists of the
                // check-in session.
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        ((CheckinSessionDetailsActivity) BaseActivity.this).setUserNameFilter_str(null);
                        ((CheckinSessionDetailsActivity) BaseActivity.this).showUserLists();
                        return true;  // Return true to collapse action view
                    }

                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;  // Return true to expand action view
                    }
                });
                menu.findItem(R.id.action_search).setVisible(true);
                break;
        }

        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver is built on each start, so onStop always unregisters the exact instance
        // registered by the matching onStart.
        relogin_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any broadcast with the relogin action name shows this toast while the screen is
                // between onStart and onStop.
                HelperUtils.showToastMessage(context, "Sorry! You will have to relogin and repeat your action again!", Toast.LENGTH_LONG);
            }
        };

        LocalBroadcastManager.getInstance(this).registerReceiver(relogin_broadcastReceiver, new IntentFilter(Response.relogin_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(relogin_broadcastReceiver);
    }

    /**
     * Empty hook that subclasses may override; it does nothing in the base class.
     */
    public void onSwipeLatitudinal(int latChange) {
    }

    @Override
    public void onBackPressed() {
        boolean alreadyProcessed = false;

        String currentEventId_str = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", this);
        // An empty stored event id counts as no current event.
        boolean hasCurrentEvent_bool = currentEventId_str.length() > 0;
        String hasLib_str = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_asLib", this);
        boolean hasLib_bool = Boolean.parseBoolean(hasLib_str);
        // Each id maps to a parent screen. Cases that handle the press start the parent with
        // NEW_TASK and CLEAR_TOP, so any copy of the parent already in the task is brought forward
        // with the screens above it cleared, and then finish this one.
        switch (activityId) {
            case CHECKIN_ACTIVITY:
            case CONTACT_ACTIVITY:
            case ITINERARY_ACTIVITY:
            case MESSAGE_ACTIVITY:
            case MULTIMEDIA_ACTIVITY:
            case POLL_ACTIVITY:
            case SUBGROUP_ACTIVITY:
            case EVENTEDIT_ACTIVITY:
            case ADMINS_ACTIVITY:
            case ANNOUNCEMENT_ACTIVITY:
            case USER_ACTIVITY:
            case VENUE_ACTIVITY:
            case WISHLIST_ACTIVITY:
            case FEEDBACK_ACTIVITY:
            case FEEDBACKRESPONSE_ACTIVITY:
            case INVITE_ACTIVITY:
            case VENDORPLANNER_ACTIVITY:
                // With a current event stored, back goes to that event's screen; otherwise it goes
                // to the event list.
                startActivity(new Intent(this, hasCurrentEvent_bool ? EventActivity.class : EventsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            case CHECKINDETAILS_ACTIVITY:
                startActivity(new Intent(this, CheckinActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            case VENDORPLANNEREDIT_ACTIVITY:
                startActivity(new Intent(this, VendorPlannerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            case GIFTLIST_ACTIVITY:
            case ADDWISHLIST_ACTIVITY:
                startActivity(new Intent(this, WishlistActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            case VENUEEDIT_ACTIVITY:
                startActivity(new Intent(this, VenueMapActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            // Outside library mode, back always goes to the event list. In library mode it goes
            // there only when more than one event is stored; with one event, or none, the screen
            // just finishes.
            case EVENT_ACTIVITY:
                if (!hasLib_bool) {
                    startActivity(new Intent(this, EventsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    ArrayList<Event> events = new EventsDAO(null, this).getEvents();
                    //As lib, go back to events activity only if more than one event is present in admin's list
                    if (events != null && events.size() > 1)
                        startActivity(new Intent(this, EventsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
                alreadyProcessed = true;
                finish();
                break;
            case MULTIMEDIAUPLOAD_ACTIVITY:
                // The upload screen reports where it came from: true returns to
                // MultimediaActivity, false to EventEditActivity.
                boolean isMultimediaActivity = ((MultimediaUploadActivity) this).isMultimediaOrEventImage();
                startActivity(new Intent(this, isMultimediaActivity ? MultimediaActivity.class : EventEditActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                alreadyProcessed = true;
                finish();
                break;
            case SUBGROUPEDIT_ACTIVITY:
            case SUBGROUPNEW_ACTIVITY:
                startActivity(new Intent(this, SubgroupActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            case ITINERARYEDIT_ACTIVITY:
                startActivity(new Intent(this, ItineraryActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            case POLLNEW_ACTIVITY:
                startActivity(new Intent(this, PollActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                alreadyProcessed = true;
                break;
            // Login and the event list fall through to the default back behavior, as does any id
            // without a case, such as CONTACTEDIT_ACTIVITY.
            case LOGIN_ACTIVITY:
                break;
            case EVENTS_ACTIVITY:
                break;
        }
        // Cases that started their own parent skip the default so the two navigations don't run
        // together.
        if (!alreadyProcessed)
            super.onBackPressed();
    }
}
