/*
 * Base class for the app's screens: each subclass passes one of the activity id constants to the
 * constructor, and the lifecycle, toolbar, menu and back-button code switches on that id. onCreate
 * sets the server base URLs and, on every screen except login, checks the access-token age, queues
 * background work, and may show the demo-limit, rating and version dialogs. bindViews must run
 * after the subclass has set its layout, because it looks up the toolbar and drawer by view id
 * before building the sidebar. onStart registers two local broadcast receivers, for app-version
 * changes and gift notifications, and onStop unregisters them and dismisses any open dialogs.
 * State is shared through the "LordeLor_PREF_DATA_PERM" shared preferences, above all the current
 * event id under "LordeLor_CurrentEvent".
 */
package velvinia.cityConn.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mindorks.placeholderview.PlaceHolderView;

import velvinia.appversionchecker.Beans.AppVersionChange;
import velvinia.appversionchecker.Utils.AppVersionCheckerInit;
import velvinia.cityConn.Activities.Event.EventActivity;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Activities.Gift.WishlistActivity;
import velvinia.cityConn.Activities.Multimedia.MultimediaActivity;
import velvinia.cityConn.Activities.Poll.PollQuestionsActivity;
import velvinia.cityConn.Activities.Profile.ProfileActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Sidebar.DrawerHeader;
import velvinia.cityConn.Beans.Sidebar.DrawerMenuItem;
import velvinia.cityConn.Beans.Tags;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.Listeners.SearchListener;
import velvinia.cityConn.R;
import velvinia.cityConn.Receivers.GiftingReceiver;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.FCM.FCMServerService;
import velvinia.cityConn.Services.MessageService;
import velvinia.cityConn.Services.SignOfLifeService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.CustomResources;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Views.ArrayAdapterSearchView;
import velvinia.lordelor.giftinglib.Services.GiftService;
import velvinia.lordelorAdmin.lib.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnRequestPermissionsResultCallback so the request codes used with getPermission come
 * back to the subclass. Android creates activities through a no-argument constructor, so every
 * concrete subclass needs one that calls super with its own id. This class has no such
 * constructor, so it cannot be launched by itself.
 */
public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Screen ids that subclasses pass to the constructor. They are used as case labels in several
     * switch statements, so each value must stay unique, or those switches stop compiling. An id
     * with no case in a given switch simply gets that method's default behaviour.
     */
    public static final int EVENT_ACTIVITY = 0;
    public static final int EVENTS_ACTIVITY = 1;
    public static final int EVENTLEADS_ACTIVITY = 2;
    public static final int ITINERARY_ACTIVITY = 3;
    public static final int MULTIMEDIAUPLOAD_ACTIVITY = 4;
    public static final int MULTIMEDIA_ACTIVITY = 5;
    public static final int MAP_ACTIVITY = 6;
    public static final int MESSAGE_ACTIVITY = 7;
    public static final int USERS_ACTIVITY = 8;
    public static final int SIGNIN_ACTIVITY = 9;
    public static final int ANNOUNCEMENT_ACTIVITY = 10;
    public static final int FEEDBACK_ACTIVITY = 11;
    public static final int POLLQUESTIONS_ACTIVITY = 12;
    public static final int POLLQUESTION_ACTIVITY = 13;
    public static final int POLLRESULTS_ACTIVITY = 14;
    public static final int PROFILE_ACTIVITY = 15;
    public static final int CHECKIN_ACTIVITY = 16;
    public static final int NOTIFICATIONCENTER_ACTIVITY = 17;
    public static final int EVENT_DETAILS = 18;
    public static final int LOGIN_ACTIVITY = 19;
    public static final int PROFILEPRIVATE_ACTIVITY = 20;
    public static final int FEATURE_ACTIVITY = 21;
    public static final int WISHLIST_ACTIVITY = 22;
    public static final int GIFTLIST_ACTIVITY = 23;
    public static final int PROFILEEDIT_ACTIVITY = 24;
    public static final int DOCUMENT_ACTIVITY = 25;
    public static final int TRAVELINFO_ACTIVITY = 26;
    public static final int RSVP_ACTIVITY = 27;
    public static final int REGISTRATIONCHECKIN_ACTIVITY = 28;
    public static final int SPEAKER_ACTIVITY = 29;
    public static final int VENDOR_ACTIVITY = 30;
    public static final int INVITEOTHERS_ACTIVITY = 31;

    /**
     * Request codes for getPermission. They share numbers with the screen ids above, but the two
     * sets are never compared with each other.
     */
    public static final int PERMISSION_MULTIMEDIA = 1;
    public static final int PERMISSION_VENDOR = 2;
    public static final int PERMISSION_DOCUMENT = 3;
    public static final int PERMISSION_LOCATION = 4;
    public static final int PERMISSION_REGISTRATION = 5;
    public static final int PERMISSION_PROFILE = 6;
    public static final int PERMISSION_FEATURE = 7;
    public static final int PERMISSION_CHECKIN = 8;

    /**
     * Id for screens without the standard views. bindViews skips the toolbar and sidebar for it,
     * onCreate skips the demo, feedback and version checks, and onBackPressed falls through to the
     * platform default.
     */
    public static final int NO_VIEWS = -1;

    /**
     * isCustomLook is written only by the isCustomLook() method. resources stays null until
     * getResources first runs. After that it holds the cached CustomResources wrapper, which
     * AlertUtils and updateLook read directly.
     */
    protected boolean isCustomLook = false;
    protected CustomResources resources = null;
    /**
     * drawerLayout and drawerView are filled by instantiateSideBar, and toolbar by bindViews. All
     * three stay null on screens that bindViews skips, which is why updateLook checks drawerView
     * for null. menu and searchView are set in onCreateOptionsMenu.
     */
    DrawerLayout drawerLayout;
    PlaceHolderView drawerView;
    Menu menu;
    SearchView searchView;
    Toolbar toolbar;

    /**
     * isEventSwitched starts false for each new instance. Only the confirm path of switchEvent
     * sets it to true, and nothing in this class sets it back.
     */
    public BaseActivity(int activityId)
    {
        this.activityId = activityId;
        isEventSwitched = false;
    }

    /**
     * Builds the navigation drawer: a header with the stored user name and secondary id, followed
     * by the menu items. Items are then removed according to the current screen and the current
     * event's tags and feature switches. It needs toolbar to be assigned first, because the drawer
     * toggle is tied to it, so bindViews calls it only after the toolbar lookup.
     */
    private void instantiateSideBar()
    {
        // The stored event id may be missing, and getEvent may then return null. The RSVP and
        // feedback checks below test currentEvent for null before asking for a feature switch.
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_CurrentEvent", this);
        EventsDAO eventsDAO = new EventsDAO(this);
        Event currentEvent = eventsDAO.getEvent(currentEventId);

        // Each item is kept in its own variable so that the removeView calls below can drop that
        // exact instance later.
        DrawerMenuItem drawerMenuItem_users = new DrawerMenuItem(2, this);
        DrawerMenuItem drawerMenuItem_events = new DrawerMenuItem(16, this);
        DrawerMenuItem drawerMenuItem_gifts = new DrawerMenuItem(4, this);
        DrawerMenuItem drawerMenuItem_map = new DrawerMenuItem(7, this);
        DrawerMenuItem drawerMenuItem_multimedia = new DrawerMenuItem(9, this);
        DrawerMenuItem drawerMenuItem_message = new DrawerMenuItem(10, this);
        DrawerMenuItem drawerMenuItem_announcement = new DrawerMenuItem(11, this);
        DrawerMenuItem drawerMenuItem_polls = new DrawerMenuItem(13, this);
        DrawerMenuItem drawerMenuItem_eventDetails = new DrawerMenuItem(18, this);
        DrawerMenuItem drawerMenuItem_feedback = new DrawerMenuItem(23, this);
        DrawerMenuItem drawerMenuItem_signOut = new DrawerMenuItem(19, this);

        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_Drawerlayout);
        drawerView = (PlaceHolderView) findViewById(R.id.drawerView);

        // The anonymous subclass overrides the open and close callbacks only to call super, so the
        // toggle behaves like a plain ActionBarDrawerToggle linking the toolbar to the drawer.
        final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.sidebar_openDrawer,
                R.string.sidebar_closeDrawer
        ){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };


        /* setup views */
        int defaultColor = -1;
        // Header built with defaultColor. updateLook later swaps it for one that uses the theme's
        // primary colour.
        DrawerHeader drawerHeader = new DrawerHeader(
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                        "LordeLor_UserName", this),
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                        "LordeLor_SecondaryUserId", this),
                defaultColor,
                this
        );
        // The header is added first so that it sits at index 0. updateLook relies on that position
        // when it replaces the header.
        drawerView.addView(drawerHeader)
                .addView(drawerMenuItem_users)
                .addView(drawerMenuItem_events)
                .addView(drawerMenuItem_gifts)
                .addView(drawerMenuItem_map)
                .addView(drawerMenuItem_multimedia)
                .addView(drawerMenuItem_message)
                .addView(drawerMenuItem_announcement)
                .addView(drawerMenuItem_polls)
                .addView(drawerMenuItem_eventDetails)
                .addView(drawerMenuItem_feedback)
                .addView(drawerMenuItem_signOut);
        // On these five screens the whole list, header included, is replaced by a single new item.
        // The removeView calls below target the earlier instances, so they leave this lone item in
        // place. updateLook excludes the same five ids, because index 0 here is not a header.
        if(activityId == EVENT_ACTIVITY ||
                activityId == EVENTS_ACTIVITY ||
                activityId == SIGNIN_ACTIVITY ||
                activityId == PROFILE_ACTIVITY ||
                activityId == NOTIFICATIONCENTER_ACTIVITY)
        {
            drawerView.removeAllViews();
            drawerView.addView(new DrawerMenuItem(19, this));
        }

        /* if event doesn't contain the following tag(s) then removeView(s) */
        if(!Tags.isTagPresent(new String[]{"wedding", "gifting"}, currentEvent))
        {
            drawerView.removeView(drawerMenuItem_gifts);
        }
        // The null test comes first, so isFeatureSwitch is never asked about a missing event. The
        // event-details entry shows only when "isRSVP" is on.
        if(currentEvent == null ||
                !(Event.isFeatureSwitch("isRSVP", currentEvent, null, this)))
        {
            drawerView.removeView(drawerMenuItem_eventDetails);
        }
        // The same pattern as the RSVP check above, this time on the "isFeedback" switch, which
        // controls the feedback entry.
        if(currentEvent == null ||
                !(Event.isFeatureSwitch("isFeedback", currentEvent, null, this)))
        {
            drawerView.removeView(drawerMenuItem_feedback);
        }
        // The users entry is removed whenever the "userList" switch is off.
        if(!(Event.isFeatureSwitch("userList", currentEvent, null, this)))
        {
            drawerView.removeView(drawerMenuItem_users);
        }


        /* setup click listeners */
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState is called after the listener is added, so the toggle's icon matches the
        // drawer's current open or closed state.
        actionBarDrawerToggle.syncState();
    }


    /**
     * Set to true just before switchEvent calls onResume_impl, so an override can read it during
     * that call.
     */
    boolean isEventSwitched;

    /**
     * Hook that subclasses override. switchEvent calls it both after a confirmed switch and when
     * the two ids are equal.
     */
    public void onResume_impl() { }

    /**
     * Asks the user to confirm a move from currentEventId to newEventId. Equal ids skip the dialog
     * and only refresh through onResume_impl. currentEventId must be non-null, because compareTo
     * is called on it; a result of 0 means the two strings are equal.
     */
    public void switchEvent(String message, final String currentEventId, final String newEventId)
    {
        switchEventAlertUtils = new AlertUtils(resources, false, BaseActivity.this);
        if(!(currentEventId.compareTo(newEventId) == 0))
        {
            switchEventAlertUtils.getAlertDialog(
                    "Switch Events",
                    message,
                    "Yes",
                    "No",
                    false,
                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The order matters. First the old event's data is cleaned, then the
                            // new id is stored, so code that reads "LordeLor_CurrentEvent" sees
                            // the new event. Then startNewEvent is handed to a background thread.
                            // onResume_impl is called right after that hand-off, not from inside
                            // the Runnable.
                            HelperUtils.cleanCurrentEvent(BaseActivity.this);
                            HelperUtils.setSharedPreferencesString(
                                    "LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent",
                                    newEventId, BaseActivity.this);
                            HelperUtils.performOnBackgroundThread(new Runnable() {
                                @Override
                                public void run()
                                {
                                    HelperUtils.startNewEvent(newEventId, BaseActivity.this);
                                }
                            }, BaseActivity.this);
                            isEventSwitched = true;
                            onResume_impl();
                            switchEventAlertUtils.dismissAlertDialog();
                        }
                    },

                    new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            switchEventAlertUtils.dismissAlertDialog();
                        }
                    }
            ).show();
        } else {
            onResume_impl();
        }
    }

    /**
     * Gesture hooks that subclasses override; the defaults do nothing.
     */
    public void onSwipeLatitudinal(int swipeDirection) {}
    public void onDoubleClick() {}

    /**
     * Sets up the toolbar and drawer, then the toolbar title for this screen. The seven excluded
     * ids get no toolbar, so toolbarTitle stays null for them. Every setText case below uses an id
     * outside that list; PROFILE_ACTIVITY has an empty case for this reason. Any id added to the
     * exclusion list must not gain a setText case.
     */
    public void bindViews()
    {
        TextView toolbarTitle = null;
        if(!(activityId == LOGIN_ACTIVITY) &&
                !(activityId == SIGNIN_ACTIVITY) &&
                !(activityId == PROFILEEDIT_ACTIVITY) &&
                !(activityId == PROFILE_ACTIVITY) &&
                !(activityId == PROFILEPRIVATE_ACTIVITY) &&
                !(activityId == INVITEOTHERS_ACTIVITY) &&
                !(activityId == NO_VIEWS))
        {
            // The layout must contain R.id.toolbar and R.id.toolbarTitle for every screen that
            // reaches this branch.
            toolbar = (Toolbar)findViewById(R.id.toolbar);
            toolbarTitle = (TextView)findViewById(R.id.toolbarTitle);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            // The navigation button shows the menu icon, but its click listener calls
            // onBackPressed, so tapping it navigates back instead of opening the drawer.
            toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp); /* sets the resource for the drawer icon */
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            instantiateSideBar();
        }
        // Ids without a case, such as NOTIFICATIONCENTER_ACTIVITY or FEATURE_ACTIVITY, keep
        // whatever title text their layout provides.
        switch(activityId)
        {
            case EVENT_ACTIVITY:
                toolbarTitle.setText(R.string.title_event_activity); break;
            case EVENTS_ACTIVITY:
                toolbarTitle.setText(R.string.title_events_activity); break;
            case PROFILE_ACTIVITY:
                break;
            case ITINERARY_ACTIVITY:
                toolbarTitle.setText(R.string.title_itinerary_activity); break;
            case MULTIMEDIA_ACTIVITY:
                toolbarTitle.setText(R.string.title_multimedia_activity); break;
            case MAP_ACTIVITY:
                toolbarTitle.setText(R.string.title_map_activity); break;
            case MESSAGE_ACTIVITY:
                toolbarTitle.setText(R.string.title_message_activity); break;
            case USERS_ACTIVITY:
                toolbarTitle.setText(R.string.title_users_activity); break;
            // GIFTLIST_ACTIVITY and WISHLIST_ACTIVITY show the same title string.
            case GIFTLIST_ACTIVITY:
                toolbarTitle.setText(R.string.title_wishlist_activity); break;
            case WISHLIST_ACTIVITY:
                toolbarTitle.setText(R.string.title_wishlist_activity); break;
            case ANNOUNCEMENT_ACTIVITY:
                toolbarTitle.setText(R.string.title_announcement_activity); break;
            case FEEDBACK_ACTIVITY:
                toolbarTitle.setText(R.string.title_feedback_activity); break;
            case CHECKIN_ACTIVITY:
                toolbarTitle.setText(R.string.title_checkin_activity); break;
            // The three poll screens fall through to a single shared title.
            case POLLQUESTION_ACTIVITY:
            case POLLQUESTIONS_ACTIVITY:
            case POLLRESULTS_ACTIVITY:
                toolbarTitle.setText(R.string.title_poll_activity); break;
            case DOCUMENT_ACTIVITY:
                toolbarTitle.setText(R.string.title_document_activity); break;
            case TRAVELINFO_ACTIVITY:
                toolbarTitle.setText(R.string.title_travelinfo_activity); break;
            case RSVP_ACTIVITY:
                toolbarTitle.setText(R.string.title_rsvp_activity); break;
            case VENDOR_ACTIVITY:
                toolbarTitle.setText(R.string.title_vendor_activity); break;
            case REGISTRATIONCHECKIN_ACTIVITY:
                toolbarTitle.setText(R.string.title_registration_activity); break;
            case SPEAKER_ACTIVITY:
                toolbarTitle.setText(R.string.title_speaker_activity); break;
        }
    }

    /**
     * Static, so a value assigned once applies to every screen created afterwards. onCreate reads
     * it on each creation. While it stays null or invalid, both URL helpers are given null.
     */
    public static String serverUrl = null;   /* Hard Coded server url */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // When serverUrl is not valid, both URL helpers receive null here.
        Urls urls = new Urls(Urls.URL_NONE, BaseActivity.this);
        urls.setBaseDomain(StringUtils.isValid(serverUrl) ? serverUrl : null);
        velvinia.lordelor.giftinglib.Utils.Urls oAuth2_urls = new velvinia.lordelor.giftinglib.Utils.Urls(0, this);
        // The gifting library's base URL is serverUrl with "/CityConnector/" appended. For
        // example, "host" becomes "host/CityConnector/".
        oAuth2_urls.setBaseUrl(StringUtils.isValid(serverUrl) ? serverUrl + "/CityConnector/" : null);
        /* skip checks for only the following activities */
        if(!(activityId == LOGIN_ACTIVITY))
        {
            // Runs first on every non-login screen. It may start LoginActivity on top of this
            // screen when the stored token date is missing or too old.
            refreshAccessToken();

            String fcmId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_FCMRegistrationID", this);
            // The FCM update job is queued only when a registration id is already stored.
            if(StringUtils.isValid(fcmId))
            {
                Intent intent = new Intent(this, FCMServerService.class);
                intent.putExtra("actionId", FCMServerService.ACTION_UPDATESERVER);
                FCMServerService.enqueueWork(this, FCMServerService.class,
                        Constants.SERVICE_FCM, intent);
            }

            /* skip checks for only the following activities */
            if(!(activityId == FEEDBACK_ACTIVITY) &&
                    !(activityId == EVENT_ACTIVITY) &&
                    !(activityId == PROFILEEDIT_ACTIVITY) &&
                    !(activityId == NO_VIEWS)
            ) {
                // Both calls can open a dialog. Each keeps its own AlertUtils field, so onStop can
                // dismiss either one.
                checkIfDemoEventHasExceededUserLimit();
                appFeedback();
                // The constructed object is not kept. The version receiver registered in onStart
                // is what shows the dialog for a received "appVersionChange" extra.
                new AppVersionCheckerInit(
                        true, true, getPackageName(), this);
            }
            // These two jobs are queued on every creation of a non-login screen, each under its
            // own job id from Constants.
            ErrorService.enqueueWork(this, ErrorService.class,
                    Constants.SERVICE_ERROR, new Intent(this, ErrorService.class));
            SignOfLifeService.enqueueWork(this, SignOfLifeService.class,
                    Constants.SERVICE_SIGNOFLIFE, new Intent(this, SignOfLifeService.class));
            // The reminder is set with the current event id as stored, even when that id is
            // missing.
            GiftingReceiver.setGiftingReminder(HelperUtils.getSharedPreferencesString(
                    "LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", BaseActivity.this), this);
        }
    }

    /**
     * Checks each permission and returns the granted state of each, in the same order. If any
     * permission that is both missing and marked necessary is found, it requests the whole array
     * once, under the given request code. The returned array shows the state before that request.
     * isNecessary must be at least as long as permissions, and context must be an Activity because
     * of the cast. Example: permissions A and B, isNecessary {true, false}, A granted and B
     * denied. The method returns {true, false} and makes no request, since B is not necessary.
     */
    public static boolean[] getPermission(String permissions[], int REQUESTCODE_PERMISSION_ID, boolean[] isNecessary, Context context) {
        boolean[] isPermissible = new boolean[permissions.length];
        for (int index = 0; permissions != null && index < permissions.length; index++) {
            isPermissible[index] = (ContextCompat.checkSelfPermission(context, permissions[index]) == PackageManager.PERMISSION_GRANTED);
        }
        for (int index = 0; permissions != null && index < permissions.length; index++) {
            if (!(isPermissible[index]) && isNecessary[index]) {
                ActivityCompat.requestPermissions((Activity) context, permissions, REQUESTCODE_PERMISSION_ID);
                break;
            }
        }
        return isPermissible;
    }

    /**
     * Sets isCustomLook from the current event's custom-look setting, and makes it false when
     * there is no stored id or no matching event. getResources is then called only for its side
     * effect: it creates the CustomResources wrapper.
     */
    public void isCustomLook()
    {
        /* get required sharedPreferences */
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_CurrentEvent", this);
        Event currentEvent = null;
        if(eventId != null && eventId.length() > 0) {
            EventsDAO eventsDAO = new EventsDAO(this);
            currentEvent = eventsDAO.getEvent(eventId);
        }
        /* check if isCustomLook is true or false */
        if(currentEvent != null && currentEvent.isCustomLook())
        {
            isCustomLook = true;
        } else {
            isCustomLook = false;
        }
        /* if resources are not set then set it now */
        if(resources == null) {
            getResources();
        }
    }

    /**
     * Lazily wraps the platform resources in CustomResources and caches the wrapper. Every later
     * call returns the same instance.
     */
    @Override
    public Resources getResources()
    {
        if(resources == null) {
            resources = new CustomResources(super.getResources(), BaseActivity.this);
        }
        return resources;
    }

    /**
     * Repaints the status bar and toolbar with colorPrimary, and rebuilds the drawer header in
     * that colour. It reads the resources field directly, so getResources must have run before
     * this is called.
     */
    public void updateLook()
    {
        Window window = getWindow();
        DrawerHeader drawerHeader = new DrawerHeader(
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                        "LordeLor_UserName", this),
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                        "LordeLor_SecondaryUserId", this),
                resources.getColor(R.color.colorPrimary),
                this
        );

        /* update status bar color */
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the window to paint the status bar
            // colour given to setStatusBarColor.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(resources.getColor(R.color.colorPrimary));
        }
        if(findViewById(R.id.toolbar) != null)
        {
            findViewById(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.colorPrimary));
        }
        // The header is replaced only where the drawer exists and index 0 really holds a header.
        // The five excluded ids are the screens where instantiateSideBar cleared the list.
        if(drawerView != null &&
                !(activityId == EVENT_ACTIVITY ||
                activityId == EVENTS_ACTIVITY ||
                activityId == SIGNIN_ACTIVITY ||
                activityId == PROFILE_ACTIVITY ||
                activityId == NOTIFICATIONCENTER_ACTIVITY))
        {
            drawerView.removeView(0);
            drawerView.addView(0, drawerHeader);
        }
    }

    /*
    Checking if demo event has exceeded the limit of demo users
     */
    public static final int DEMO_MAX_USERS = 10;
    public static final String DEMO_TAGS[] = new String[]{
            "demo", "autodemo"
    };
    AlertUtils demoExceededAlertUtils;
    /**
     * For an event carrying a demo tag, loads its users and blocks the app once the count exceeds
     * DEMO_MAX_USERS. Pressing OK clears the stored current event, opens EventsActivity and
     * finishes this screen, so the user has to pick another event.
     */
    public void checkIfDemoEventHasExceededUserLimit()
    {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_CurrentEvent", this);
        EventsDAO eventsDAO = new EventsDAO(this);
        Event currentEvent = eventsDAO.getEvent(eventId);
        demoExceededAlertUtils = new AlertUtils(resources, false, BaseActivity.this);
        if(currentEvent != null && Tags.isTagPresent(DEMO_TAGS, currentEvent))
        {
            // A null result from getUsers is treated the same as being under the limit.
            ArrayList<User> users = new UserDAO(eventId, this).getUsers(false, 0, 0,
                    0, 0, 0, 1000000, null, false);
            if(users != null && users.size() > DEMO_MAX_USERS)
            {
                demoExceededAlertUtils.getAlertDialog(
                        "Demo Exceeded!",
                        new EventsDAO(this).getEvent(eventId).getName() + " is a DEMO event! It doesn't support over " + DEMO_MAX_USERS + " users!",
                        "Ok",
                        null,
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                demoExceededAlertUtils.dismissAlertDialog();
                                // The current event id is stored as null rather than being
                                // removed. Code that reads this key must handle null.
                                HelperUtils.setSharedPreferencesString(
                                        "LordeLor_PREF_DATA_PERM",
                                        "LordeLor_CurrentEvent",
                                        null, BaseActivity.this);
                                startActivity(new Intent(BaseActivity.this,
                                        EventsActivity.class));
                                finish();
                            }
                        },
                        null
                ).show();
            }
        }
    }

    /**
     * Dialog helpers are kept as fields rather than locals so that onStop can dismiss whichever
     * dialogs are open.
     */
    AlertUtils switchEventAlertUtils;
    AlertUtils appFeedbackAlertUtils;

    /*
    CUSTOM APP FEEDBACK
    If the App has been opened on 3 or more days and is opened again on the same day,
    show app feedback Alert Dialog asking the user to rate the App.
    On "Rate Us", the control is delegated to the phone's landing page for the App on
    Google Play.
    On "Later", the feedback alert dialog is dismissed.
     */

    public static final int FEEDBACK_APPCOUNT_THRESHOLD = 3;
    /**
     * Limits how often the rating prompt appears. After two answers, the else branch below keeps
     * the prompt suppressed.
     */
    public static final int FEEDBACK_REQUEST_THRESHOLD = 2;
    /**
     * Tracks launches as "date ;;; count" under "LordeLor_AppOpenCountAndDate". The count goes up
     * only on the first creation of a qualifying screen on a new day. The prompt shows when the
     * count is at least 3 and the app is opened again on that same day. Example: on day one "D1
     * ;;; 1" is stored, on day two "D2 ;;; 2", and on day three "D3 ;;; 3", with no prompt yet
     * because this is the first opening that day. A second opening on D3 finds the same date and a
     * count of 3, so the prompt shows.
     */
    public void appFeedback()
    {
        appFeedbackAlertUtils = new AlertUtils(resources, false, BaseActivity.this);
        int appOpenCount;
        boolean isAppOpenedToday = false;
        int feedbackCount = 0;
        // Days are compared as strings, so this format has to stay the same as the one already
        // stored, or every launch counts as a new day.
        String currentDay = TimeUtils.getDate_str(null, false);
        String previousDay = currentDay;

        /* get the last appOpenCount and appOpenDate */
        if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_AppOpenCountAndDate", this) != null)
        {
            // The stored value is split on " ;;; ": element 1 holds the open count and element 0
            // the date. A value without that separator would leave element 1 missing.
            String[] result = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_AppOpenCountAndDate", this)
                    .split(" ;;; ");
            appOpenCount = Integer.parseInt(result[1]);
        } else {
            appOpenCount = 0;
        }
        if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_AppOpenCountAndDate", this) != null)
        {
            String[] result = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_AppOpenCountAndDate", this)
                    .split(" ;;; ");
            previousDay = result[0];
        }

        /* if the app hasn't been opened today, then increase val and save sharedPref */
        if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                "LordeLor_AppOpenCountAndDate", this) != null &&
                currentDay.compareTo(previousDay) == 0)
        {
            isAppOpenedToday = true;
        } else {
            appOpenCount = appOpenCount + 1;
            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_AppOpenCountAndDate", currentDay +
                            " ;;; " + appOpenCount,
                    this);
        }

        if(appOpenCount >= FEEDBACK_APPCOUNT_THRESHOLD && isAppOpenedToday) /* open Alert Dialog only if app has been opened on 3 or more days and again today */
        {
            /* get feedbackCount here */
            if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_FeedbackRequestedCount", this) != null)
            {
                // A missing "LordeLor_FeedbackRequestedCount" counts as 0 requests so far.
                feedbackCount = Integer.parseInt(HelperUtils.getSharedPreferencesString(
                        "LordeLor_PREF_DATA_PERM", "LordeLor_FeedbackRequestedCount",
                        BaseActivity.this));
            }
            if(feedbackCount < FEEDBACK_REQUEST_THRESHOLD) {
                appFeedbackAlertUtils.getAlertDialog(
                        "Feedback",
                        "If you like us, take a couple of seconds to rate us on Google Playstore?",
                        "Rate Us",
                        "Later",
                        false,
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // The outer feedbackCount is reassigned, so it is not effectively
                                // final and cannot be used inside this anonymous class. The
                                // handler re-reads the value from preferences instead. currentDay
                                // is never reassigned, so it can be captured.
                                int feedbackCount = 0;
                                if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                                        "LordeLor_FeedbackRequestedCount", BaseActivity.this) != null)
                                {
                                    feedbackCount = Integer.parseInt(HelperUtils.getSharedPreferencesString(
                                            "LordeLor_PREF_DATA_PERM", "LordeLor_FeedbackRequestedCount",
                                            BaseActivity.this));
                                }
                                Intent playstoreIntent = new Intent(Intent.ACTION_VIEW);
                                String url = velvinia.cityConn.Utils.Urls.playstoreListing;
                                playstoreIntent.setData(Uri.parse(url));
                                playstoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(playstoreIntent);
                                // Resets the open count to 0 under today's date. A same-day
                                // reopening now sees a count of 0, so the prompt returns only
                                // after three more distinct days plus another opening on the third
                                // of them.
                                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                                        "LordeLor_AppOpenCountAndDate", currentDay + " ;;; 0",
                                        BaseActivity.this);
                                feedbackCount = feedbackCount + 1;
                                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                                       "LordeLor_FeedbackRequestedCount", Integer.toString(feedbackCount),
                                        BaseActivity.this);
                                appFeedbackAlertUtils.dismissAlertDialog();
                            }
                        },
                        new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                // "Later" does the same bookkeeping as "Rate Us". Both answers
                                // reset the open count and add one to the request count, so either
                                // answer uses up one of the FEEDBACK_REQUEST_THRESHOLD prompts.
                                int feedbackCount = 0;
                                if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                                        "LordeLor_FeedbackRequestedCount", BaseActivity.this) != null)
                                {
                                    feedbackCount = Integer.parseInt(HelperUtils.getSharedPreferencesString(
                                            "LordeLor_PREF_DATA_PERM", "LordeLor_FeedbackRequestedCount",
                                            BaseActivity.this));
                                }
                                appFeedbackAlertUtils.dismissAlertDialog();
                                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                                        "LordeLor_AppOpenCountAndDate", currentDay + " ;;; 0",
                                        BaseActivity.this);
                                feedbackCount = feedbackCount + 1;
                                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                                        "LordeLor_FeedbackRequestedCount", Integer.toString(feedbackCount),
                                        BaseActivity.this);
                            }
                        }
                ).show();
            } else { /* if the user has already been asked enough times, stop asking */
                // Once the limit is reached, the request count is pinned at the threshold and the
                // open count is reset. Later passes through this branch show no dialog and only
                // repeat these two writes.
                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                        "LordeLor_AppOpenCountAndDate", currentDay + " ;;; 0",
                        BaseActivity.this);
                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                        "LordeLor_FeedbackRequestedCount", Integer.toString(FEEDBACK_REQUEST_THRESHOLD),
                        BaseActivity.this);
            }
        }
    }

    /**
     * Age limit in days for the stored token date. A token dated D triggers a re-login once D plus
     * 36500 days falls before the current time.
     */
    public static final int ACCESSTOKENDATEREFRESH_THRESHOLD = 36500; /* 100 years */
    /**
     * Reads the date part of the "token ;;; date" value stored under "LordeLor_AccessToken". If
     * there is no value, no separator, or the date plus the threshold is already past, it starts
     * LoginActivity with "isSilentSignin" set. This screen is not finished, so it stays
     * underneath.
     */
    public void refreshAccessToken()
    {
        /* obtain the date of when the access key was refreshed the last time */
        String accessTokenDate_str = null;
        if(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", this) != null &&
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", this).split(" ;;; ").length > 1) {
             accessTokenDate_str = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                            "LordeLor_AccessToken", this).split(" ;;; ")[1];
        }
        /* re-login if no date is stored or the refresh threshold has passed */
        if(accessTokenDate_str == null || TimeUtils.getCalendar(accessTokenDate_str, Calendar.DATE, ACCESSTOKENDATEREFRESH_THRESHOLD, false).before(TimeUtils.getCalendar(false))) {
            /* create an intent to redirect user to re-login */
            Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
            intent.putExtra("isSilentSignin", true);
            startActivity(intent);
        }
    }

    /**
     * Both receivers are created fresh in each onStart and unregistered in the matching onStop, so
     * at most one registration of each is live at a time.
     */
    BroadcastReceiver appVersionChange_broadcastReceiver;
    AlertUtils appVersionChangeAlertUtils = null;
    BroadcastReceiver gifting_broadcastReceiver;

    @Override
    public void onStart()
    {
        super.onStart();

        // Handles an AppVersionChange broadcast. It acts only on a new change that is either big
        // or small. A big change shows a dialog with only "Upgrade". A small change shows
        // "Upgrade"/"Later", unless the user already ignored it. A new AlertUtils is assigned on
        // each broadcast, so onStop dismisses the latest one.
        appVersionChange_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                AppVersionChange newAppVersionChange = (AppVersionChange)intent.getSerializableExtra("appVersionChange");
                appVersionChangeAlertUtils = new AlertUtils(resources, true, BaseActivity.this);
                if(newAppVersionChange != null && newAppVersionChange.isNew() &&
                        (newAppVersionChange.isBigVersionChange() || newAppVersionChange.isSmallVersionChange())) {
                    /* prepare message */
                    String message = "A newer version of the app is now available. " + (
                            newAppVersionChange.isBigVersionChange() ? "You NEED to upgrade to proceed!" :
                                                                       "Would you like to upgrade from " + newAppVersionChange.getClientVersion() +
                                                                               " to " + newAppVersionChange.getServerVersion() + "?");
                    /* put Alert Dialog only if Big Version Change is observed or small version change is observed and ignore option has not been chosen yet */
                    if(newAppVersionChange.isBigVersionChange() || !newAppVersionChange.isUserIgnored()) {
                        /* insert Alert Dialog */
                        if(!newAppVersionChange.isBigVersionChange()) {
                            appVersionChangeAlertUtils.getAlertDialog(
                                    "Upgrade App",
                                    message,
                                    "Upgrade",
                                    "Later",
                                    false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The store page address is the version-checker base
                                            // URL followed by this app's package name.
                                            // FLAG_ACTIVITY_NEW_TASK opens it in a separate task.
                                            Intent playstoreIntent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(velvinia.appversionchecker.Utils.Urls.version_playstore + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(playstoreIntent);
                                            appVersionChangeAlertUtils.dismissAlertDialog();
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            /* mark this upgraded version as ignored and save it in shared preferences */
                                            velvinia.appversionchecker.Utils.HelperUtils.setSharedPreferencesString(
                                                    "AppVersionChecker_PREF_DATA_PERM",
                                                    "AppVersionChecker_VersionUserIgnored",
                                                    newAppVersionChange.getServerVersion(), BaseActivity.this);
                                            /* dismiss dialog */
                                            appVersionChangeAlertUtils.dismissAlertDialog();
                                        }
                                    }
                            ).show();
                        } else {
                            appVersionChangeAlertUtils.getAlertDialog(
                                    "Upgrade App",
                                    message,
                                    "Upgrade",
                                    null,
                                    false,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent playstoreIntent = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(velvinia.appversionchecker.Utils.Urls.version_playstore + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(playstoreIntent);
                                            appVersionChangeAlertUtils.dismissAlertDialog();
                                        }
                                    },
                                    null
                            ).show();
                        }
                    }
                }
            }
        };
        LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(appVersionChange_broadcastReceiver,
                new IntentFilter("velvinia.appVersionChange.broadcastIntentName"));

        // Posts a gift notification when both the "eventId" and "notificationMessage" extras are
        // valid, and ignores the broadcast otherwise.
        gifting_broadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String eventId = intent.getStringExtra("eventId");
                String notificationMsg = intent.getStringExtra("notificationMessage");
                if(StringUtils.isValid(eventId) && StringUtils.isValid(notificationMsg)) {
                    NotificationUtils notificationUtils = new NotificationUtils(14, eventId, context);
                    notificationUtils.giftNotification(notificationMsg);
                }
            }
        };
        LocalBroadcastManager.getInstance(BaseActivity.this).registerReceiver(gifting_broadcastReceiver,
                new IntentFilter(GiftService.gifting_intentBroadcastName));
    }

    @Override
    public void onStop()
    {
        // Every receiver registered in onStart is unregistered here, and every open dialog is
        // dismissed, so no dialog outlives the visible screen.
        super.onStop();

        /* unregister locally registered broadcastReceivers */
        LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(appVersionChange_broadcastReceiver);
        LocalBroadcastManager.getInstance(BaseActivity.this).unregisterReceiver(gifting_broadcastReceiver);
        if(appVersionChangeAlertUtils != null) appVersionChangeAlertUtils.dismissAlertDialog();
        if(demoExceededAlertUtils != null) demoExceededAlertUtils.dismissAlertDialog();
        if(switchEventAlertUtils != null) switchEventAlertUtils.dismissAlertDialog();
        if(appFeedbackAlertUtils != null) appFeedbackAlertUtils.dismissAlertDialog();
    }

    /**
     * Makes menu items visible for the current screen; it never hides them. It needs menu to be
     * set, so it runs at the end of onCreateOptionsMenu. The admin item shows only when the stored
     * admin id string contains the current event id as a substring.
     */
    protected void updateMenuVisibility()
    {
        String eventId, adminEventIds;
        adminEventIds = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AdminEventIds", this);
        eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", this);
        switch(activityId)
        {
            case EVENTS_ACTIVITY:
                menu.findItem(R.id.action_search).setVisible(true);
                break;
            case EVENT_ACTIVITY:
                if(StringUtils.isValid(eventId) && StringUtils.isValid(adminEventIds) && adminEventIds.contains(eventId)) {
                    menu.findItem(R.id.action_admin).setVisible(true);
                }
                break;
            case USERS_ACTIVITY:
                menu.findItem(R.id.action_search).setVisible(true);
                break;
            case MESSAGE_ACTIVITY:
                menu.findItem(R.id.action_spam).setVisible(true);
                break;
            case MAP_ACTIVITY:
                menu.findItem(R.id.action_search).setVisible(true);
                break;
        }
    }

    ArrayAdapterSearchView arrayAdapterSearchView = null;
    /**
     * Inflates the shared menu and wires the search or spam item per screen. The casts to
     * EventsActivity, UsersActivity and MessageActivity mean each of those ids may only be passed
     * by that class, or the cast throws at run time.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        this.menu = menu;
        switch(activityId)
        {
            case EVENTS_ACTIVITY:
                searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
                searchView.setOnQueryTextListener(new SearchListener(activityId, BaseActivity.this));
                // Collapsing the search view clears the name filter and reloads the list, so the
                // full set reappears.
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        ((EventsActivity)BaseActivity.this).setEventNameFilter_str(null);
                        ((EventsActivity)BaseActivity.this).showEvents();
                        return true;
                    }
                });
                break;
            case USERS_ACTIVITY:
                searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
                searchView.setOnQueryTextListener(new SearchListener(activityId, BaseActivity.this));
                MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.action_search), new MenuItemCompat.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        return true;
                    }
                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        ((UsersActivity)BaseActivity.this).setUserNameFilter_str(null);
                        ((UsersActivity)BaseActivity.this).showUsers();
                        return true;
                    }
                });
                break;
            case MESSAGE_ACTIVITY:
                User otherUser = ((MessageActivity)BaseActivity.this).getOtherUser();
                if(otherUser != null) {
                    MessageService messageService = (new MessageService(this));
                    // The spam item's title becomes "unblock" or "block" depending on whether this
                    // conversation's other user is marked as a spammer.
                    menu.findItem(R.id.action_spam).setTitle(getString((messageService.isMessageSenderSpammer(otherUser.getUserId())) ? R.string.unblockUser : R.string.blockUser));
                }
                break;
            case MAP_ACTIVITY:
                arrayAdapterSearchView = (ArrayAdapterSearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
                // Both callbacks return false, which leaves query handling to the search view's
                // default behaviour. The list behaviour comes from initialize.
                arrayAdapterSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return false;
                    }
                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        return false;
                    }
                });
                arrayAdapterSearchView.initialize(this);
                break;
        }
        updateMenuVisibility();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId())
        {
            case R.id.action_search:
                // Forces the soft keyboard to stay visible once search is opened.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            case R.id.action_admin:
                // Sets the admin parameters for the currently stored event.
                HelperUtils.setAdminParams(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", this), true, this);
                break;
            case R.id.action_spam:
                ((MessageActivity)BaseActivity.this).markMessageSenderSpam();
        }
        return true;
    }

    /**
     * Set once in the constructor and read by most methods to choose behaviour for the current
     * screen.
     */
    int activityId;

    @Override
    public void onBackPressed()
    {
        boolean isSet = false;

        // Any non-empty stored id counts as having a current event, even one that
        // StringUtils.isValid would reject.
        boolean isCurrentEvent = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", this).length() > 0;
        Intent intent;
        switch(activityId)
        {
            case EVENT_ACTIVITY:
                // With a valid event stored, the event screen just finishes. Without one, it falls
                // through to the platform's default back handling.
                if(StringUtils.isValid(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", this))) {
                    finish();
                    isSet = true;
                }
                break;
            case EVENTS_ACTIVITY:
                break;
            case PROFILE_ACTIVITY:
            case MAP_ACTIVITY:
            case USERS_ACTIVITY:
            case ANNOUNCEMENT_ACTIVITY:
            case MULTIMEDIA_ACTIVITY:
            case POLLQUESTIONS_ACTIVITY:
            case WISHLIST_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? EventActivity.class : EventsActivity.class);
                // CLEAR_TOP brings an existing instance of the target to the front and removes the
                // screens above it, so repeated back presses do not stack copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case MESSAGE_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? UsersActivity.class : EventActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case MULTIMEDIAUPLOAD_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? MultimediaActivity.class : EventActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case POLLQUESTION_ACTIVITY:
            case POLLRESULTS_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? PollQuestionsActivity.class : EventActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case PROFILEEDIT_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? ProfileActivity.class : EventActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case GIFTLIST_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? WishlistActivity.class : EventActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case DOCUMENT_ACTIVITY:
            case ITINERARY_ACTIVITY:
            case FEATURE_ACTIVITY:
            case TRAVELINFO_ACTIVITY:
            case RSVP_ACTIVITY:
            case REGISTRATIONCHECKIN_ACTIVITY:
            case SPEAKER_ACTIVITY:
            case VENDOR_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? EventActivity.class : EventsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case CHECKIN_ACTIVITY:
                intent = new Intent(this, isCurrentEvent ? EventActivity.class : EventsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                isSet = true;
                break;
            case NO_VIEWS:
                break;
        }
        // Reached only for ids that no case handled, or when the event screen had no valid event.
        // The platform's default back handling then applies.
        if(!(isSet)) {
            super.onBackPressed();
        }
    }
}
