/*
 * Shows the home screen of one event: its name, details and image, plus a grid of feature icons
 * that are highlighted when they hold something new. setEventId picks the event id from the
 * intent, from its callback parameters or from the stored current event. When the event, its
 * custom look, its custom profile or its image is missing locally, it queues EventService,
 * ProfileService or ImageService work. Three local broadcast receivers, registered in onStart and
 * removed in onStop, run setEventId and showEventDetails again once that work finishes.
 * showEventDetails renders only after isEventAppVersionCompatible passes, then applies the look,
 * wires the icon clicks and refreshes each icon's highlight.
 */
package velvinia.cityConn.Activities.Event;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import velvinia.appversionchecker.Beans.AppVersionChange;
import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Activities.Profile.ProfileEditActivity;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Tags;
import velvinia.cityConn.DAO.AnnouncementDAO;
import velvinia.cityConn.DAO.DocumentDAO;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.ItineraryDAO;
import velvinia.cityConn.DAO.LooksDAO;
import velvinia.cityConn.DAO.MessagesDAO;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.DAO.PollDAO;
import velvinia.cityConn.DAO.ProfileDAO;
import velvinia.cityConn.DAO.RSVPDAO;
import velvinia.cityConn.DAO.VenuesDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.EventService;
import velvinia.cityConn.Services.FeedbackService;
import velvinia.cityConn.Services.ImageService;
import velvinia.cityConn.Services.ProfileService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.ImageUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.lordelor.giftinglib.DAO.GiftDAO;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * No Event object is kept in a field; each method reads it again from EventsDAO by eventId, so
 * every render reflects whatever the services last stored.
 */
public class EventActivity extends BaseActivity {

    /**
     * Set to this in onCreate before bindViews, and used afterwards by the listeners and receivers
     * created here.
     */
    Context context;
    ProgressDialog progressDialog;
    /**
     * Chosen by setEventId; every DAO lookup and service request in this class is keyed by it, and
     * it can be replaced each time a receiver calls setEventId again.
     */
    String eventId;
    TextView eventName_textView;
    TextView eventDetails_textView;
    ImageView eventImage_imageView;
    LinearLayout iconAnnouncements_linearLayout;
    LinearLayout iconItinerary_linearLayout;
    LinearLayout iconRSVP_linearLayout;
    LinearLayout iconFeedback_linearLayout;
    LinearLayout iconMap_linearLayout;
    LinearLayout iconGallery_linearLayout;
    LinearLayout iconPolls_linearLayout;
    LinearLayout iconAttendees_linearLayout;
    LinearLayout iconDocuments_linearLayout;
    LinearLayout iconWishlist_linearLayout;

    /**
     * Set by setEventId when the id came from callbackActivityParams while no current event is
     * stored; showEventDetails then offers the join prompt.
     */
    boolean isAutoJoinEvent = false;
    BroadcastReceiver eventImageDownloaded_broadcastReceiver;
    BroadcastReceiver eventsDownloaded_broadcastReceiver;
    BroadcastReceiver eventLooks_broadcastReceiver;
    /**
     * Holds the last dialog helper created here or returned by HelperUtils.joinEvent, so onStop
     * can dismiss it.
     */
    AlertUtils alertUtils = null;
    /**
     * True while an upgrade or join alert shown here is open, which keeps a second one from
     * stacking on top; each dialog button and onStop clear it.
     */
    boolean isShowingAlertUtils = false;
    /**
     * Guards showProgressDialog against showing the dialog twice; only hideProgressDialog clears
     * it.
     */
    boolean isShowProgressDialog = false;
    /**
     * Once true, setEventId no longer queues the event fetch, so at most one such request is made
     * per activity instance even though the receivers run setEventId again.
     */
    boolean isEventRequested = false;

    public EventActivity() {
        super(0);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        eventName_textView = findViewById(R.id.eventName);
        eventDetails_textView = findViewById(R.id.eventDetails);
        eventImage_imageView = findViewById(R.id.eventImage);

        iconAnnouncements_linearLayout = findViewById(R.id.icon_announcements);
        iconItinerary_linearLayout = findViewById(R.id.icon_itinerary);
        iconRSVP_linearLayout = findViewById(R.id.icon_rsvp);
        iconFeedback_linearLayout = findViewById(R.id.icon_feedback);
        iconMap_linearLayout = findViewById(R.id.icon_map);
        iconGallery_linearLayout = findViewById(R.id.icon_gallery);
        iconPolls_linearLayout = findViewById(R.id.icon_polls);
        iconAttendees_linearLayout = findViewById(R.id.icon_attendees);
        iconDocuments_linearLayout = findViewById(R.id.icon_documents);
        iconWishlist_linearLayout = findViewById(R.id.icon_wishlist);

        /** ProgressDialog to be shown while the Event or its looks are being downloaded */
        progressDialog = new ProgressDialog(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eventdetails);
        // context must be set before bindViews, because bindViews builds the ProgressDialog from
        // it.
        context = this;

        bindViews();
        // setEventId runs after bindViews because it can call showProgressDialog, which needs the
        // dialog created there.
        setEventId();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Renders straight from local data only when the event is stored and either needs no
        // custom look or already has its looks downloaded; otherwise rendering is left to the
        // broadcast receivers registered in onStart.
        Event event = (new EventsDAO(context)).getEvent(eventId);
        if (event != null) {
            if (!(event.isCustomLook()) || (new LooksDAO(eventId, context)).isLooksDownloaded())
                showEventDetails();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        /** Intent received after the event Image is downloaded */
        eventImageDownloaded_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setEventImage();
            }
        };
        // Receivers are registered through LocalBroadcastManager, so only broadcasts sent through
        // it within the app reach them.
        LocalBroadcastManager.getInstance(context).registerReceiver(eventImageDownloaded_broadcastReceiver, new IntentFilter(ImageService.eventImageSpecificDownloaded_intentBroadcastName));


        /** Intent received after the Events are downloaded */
        eventsDownloaded_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver's context parameter shadows the field here, so the DAO and service
                // calls below use the broadcast's context.
                Event event = null;
                boolean continueRenderEvent = true;
                if (eventId != null && eventId.length() > 0)
                    event = (new EventsDAO(context)).getEvent(eventId);

                if (event != null) {
                    if (event.isCustomLook()) {
                        boolean looksDownloaded = (new LooksDAO(eventId, context)).isLooksDownloaded();
                        continueRenderEvent = (looksDownloaded);
                        // A custom-look event is not rendered until its looks are local; instead a
                        // look download with actionId 4 is queued, and the eventLooks receiver
                        // renders once that arrives.
                        if (!continueRenderEvent) {
                            Intent i = new Intent(context, EventService.class);
                            i.putExtra("actionId", 4);
                            i.putExtra("eventId", eventId);
                            EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, i);
                        } else {
                            getResources();
                        }
                    }
                }

                // setEventId runs again before rendering because the event may have been missing
                // on the first call, which skipped the look and custom profile checks that can now
                // run.
                if (continueRenderEvent) {
                    hideProgressDialog();
                    setEventId();
                    showEventDetails();
                }
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(eventsDownloaded_broadcastReceiver, new IntentFilter(EventService.allEvents_intentBroadcastName));

        /** Intent received after the Event's looks are downloaded */
        eventLooks_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The looks are now local, so the progress dialog is closed and the event is
                // rendered with its custom colors.
                getResources();
                hideProgressDialog();
                setEventId();
                showEventDetails();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(eventLooks_broadcastReceiver, new IntentFilter(EventService.eventLooks_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Each receiver is created anew in onStart, so removing all three here keeps a single
        // registration of each per start.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventImageDownloaded_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventsDownloaded_broadcastReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(eventLooks_broadcastReceiver);

        if (alertUtils != null)
            alertUtils.dismissAlertDialog();
        // Reset so that the next showEventDetails after a restart can show its alert again.
        isShowingAlertUtils = false;

        // isShowProgressDialog is already false by now, since onPause ran hideProgressDialog
        // before onStop.
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears isShowProgressDialog as well, so a later showProgressDialog can display the
        // dialog again.
        hideProgressDialog();
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();

        Event event = (new EventsDAO(context)).getEvent(eventId);
        /* If this is not the current Event, the look follows this Event's own setting */
        if (eventId.compareTo(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context)) != 0) {
            // An event that is missing locally counts as having no custom look.
            isCustomLook = event != null && event.isCustomLook();
        }
        // Whether the flag came from super or from this event, a true value applies the event's
        // colors through updateLook.
        if (isCustomLook) {
            getResources();
            updateLook();
        }
    }

    @Override
    public void updateLook() {
        // resources is scoped to this event only between setEventId and clearEventId, so
        // super.updateLook and the color lookups below pick up this event's look.
        resources.setEventId(eventId);
        super.updateLook();

        ((TextView) (findViewById(R.id.eventDetails))).setTextColor(resources.getColor(R.color.textColorSecondary));
        findViewById(R.id.eventDetails).setBackgroundColor(resources.getColor(R.color.textColorBackground));

        ((TextView) (findViewById(R.id.eventName))).setTextColor(resources.getColor(R.color.colorAccent));
        findViewById(R.id.eventName).setBackgroundColor(resources.getColor(R.color.textColorBackground));

        resources.clearEventId();
    }


    /**
     * Returns true when the event names no minimum app version or the installed version is at
     * least that version; otherwise it shows an upgrade alert, at most one at a time, and returns
     * false.
     */
    private boolean isEventAppVersionCompatible() {

        boolean versionCompatible = true;

        // Local APP version
        int[] appVersion = new int[3];

        // Event APP version
        int[] eventVersion = new int[3];

        //Populate the AppVersion
        String appVersionString = "";

        //Verify Event appVersion
        Event event = (new EventsDAO(context)).getEvent(eventId);
        // versionCompatible turns false here only to signal that a minimum version exists and must
        // be compared below.
        if (event != null) {
            if (event.getAppVersion() != null && event.getAppVersion().length() != 0)
                versionCompatible = false;
        }

        if (!versionCompatible) {
            // Each dot-separated part of the event version fills one slot of eventVersion; for
            // example "2.4" gives 2, 4, 0, with the missing patch left at 0.
            for (int index = 0; index < event.getAppVersion().split("\\.").length; index++)
                eventVersion[index] = Integer.parseInt(event.getAppVersion().split("\\.")[index]);
            // Overwrites the third slot with the patch of a three-part version, or with 0.
            eventVersion[2] = (event.getAppVersion().split("\\.").length == 3) ? Integer.parseInt(event.getAppVersion().split("\\.")[2]) : 0;

            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                appVersionString = pInfo.versionName;
                appVersionString = AppVersionChange.cleanupAppVersion(appVersionString);

                // The loop parses only the first two parts of the cleaned installed version; the
                // next line supplies the third, or 0 when it is absent.
                for (int index = 0; index < 2; index++)
                    appVersion[index] = Integer.parseInt(appVersionString.split("\\.")[index]);
                appVersion[2] = (appVersionString.split("\\.").length == 3) ? Integer.parseInt(appVersionString.split("\\.")[2]) : 0;

            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, the error is reported and appVersion stays all
                // zeros, so the comparison below treats the installed version as 0.0.0.
                ErrorService.reportError("PackageManager.NameNotFoundException", e.getStackTrace(), "EventActivity :: isEventAppVersionCompatible()", context);
            }

            // Each version becomes major*10000 + minor*100 + patch. For example, installed 2.3.1
            // gives 20301 and event 2.4 gives 20400, so 20301 >= 20400 is false and the upgrade
            // alert follows.
            versionCompatible = ((appVersion[0] * 10000) + (appVersion[1] * 100) + appVersion[2]) >= ((eventVersion[0] * 10000) + (eventVersion[1] * 100) + eventVersion[2]);
        }


        if (!versionCompatible) {

            // Skipped while another alert from this class is open, though false is still returned.
            if (!isShowingAlertUtils) {
                alertUtils = new AlertUtils(resources, false, context);
                isShowingAlertUtils = true;
                alertUtils.getAlertDialog("Upgrade App", "You need to upgrade to " + event.getAppVersion() + " to access " + event.getName(), "Upgrade", "Cancel", false,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                // Upgrade opens the store listing through ACTION_VIEW in a new
                                // task.
                                Intent i = new Intent(android.content.Intent.ACTION_VIEW).setData(Uri.parse(Urls.playstoreListing)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(i);
                                alertUtils.dismissAlertDialog();
                                isShowingAlertUtils = false;
                            }
                        },
                        new View.OnClickListener() {
                            public void onClick(View view) {
                                alertUtils.dismissAlertDialog();
                                isShowingAlertUtils = false;
                                // Cancel sends the user to EventsActivity, since this event cannot
                                // be shown.
                                context.startActivity(new Intent(context, EventsActivity.class));
                            }
                        }).show();
            }
        }

        return versionCompatible;
    }

    /**
     * Renders the event only when it is stored locally and the app version is compatible.
     * isCustomLook runs first, so the colors are in place before the text, image and icons are
     * filled in.
     */
    public void showEventDetails() {
        Event event = (new EventsDAO(context)).getEvent(eventId);
        String alertMsg = getString(R.string.event_join_msg);

        if (event != null && isEventAppVersionCompatible()) {
            isCustomLook();

            eventName_textView.setText(event.getName());
            eventDetails_textView.setText(event.getDetails());

            setEventImage();
            setIconClicks();
            updateIconState();

            // The join prompt appears only for an id taken from callbackActivityParams while no
            // current event is stored, and not while another alert is open.
            if (isAutoJoinEvent && !isShowingAlertUtils) {
                alertUtils = new AlertUtils(resources, false, context);
                isShowingAlertUtils = true;
                // Any REPLACE_WITH_EVENTNAME in the join message is swapped for the event's name.
                alertMsg = alertMsg.replace("REPLACE_WITH_EVENTNAME", event.getName());
                alertUtils.getAlertDialog(getString(R.string.event_join_title), alertMsg, "Join NOW", "Later", false,
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                isShowingAlertUtils = false;
                                // Join NOW hands the event to HelperUtils.joinEvent with code 10.
                                HelperUtils.joinEvent(10, eventId, null, resources, true, false, context);
                            }
                        },
                        new View.OnClickListener() {
                            // Later only closes the prompt; isAutoJoinEvent stays set, so the
                            // prompt returns on the next render.
                            public void onClick(View v) {
                                alertUtils.dismissAlertDialog();
                                isShowingAlertUtils = false;
                            }
                        }).show();
            }
        }
    }

    /**
     * Checks whether the Event needs no custom profile or the custom profile is filled in.
     * Otherwise opens ProfileEditActivity, which forwards to forwardActivity afterwards.
     *
     * @param forwardActivity
     * @return
     */
    public boolean isCustomProfileDone(int forwardActivity) {
        boolean customProfileDone = false;

        boolean eventProfileCustom = false;
        // With no valid eventId the method returns false without opening anything.
        if (StringUtils.isValid(eventId)) {
            // eventProfileCustom holds true when the event needs no custom profile, which already
            // counts as done.
            eventProfileCustom = !(new EventsDAO(context)).getEvent(eventId).isCustomProfile();
            customProfileDone = eventProfileCustom;

            if (!customProfileDone) {
                try {
                    JSONObject retValue = (new ProfileDAO(context)).getCustomProfile(eventId);
                    // A stored custom profile counts as filled in only when its "response" string
                    // is non-empty.
                    if (retValue != null && retValue.has("response") && retValue.getString("response") != null && retValue.getString("response").length() > 0) {
                        customProfileDone = true;
                    }
                } catch (JSONException e) {
                    ErrorService.reportError("JSONException", e.getStackTrace(), "EventActivity :: isCustomProfileDone()", context);
                    // On a JSON error the result falls back to eventProfileCustom, which is false
                    // on this path, so the profile editor opens.
                    customProfileDone = eventProfileCustom;
                }
            }

            if (!customProfileDone) {
                Intent intent = new Intent(context, ProfileEditActivity.class);
                intent.putExtra("eventId", eventId);
                intent.putExtra("isJoinEvent", true);
                // forwardActivity travels with the intent, so ProfileEditActivity receives the
                // same code that the icon would have passed to HelperUtils.joinEvent.
                intent.putExtra("forwardActivity", forwardActivity);
                context.startActivity(intent);
            }
        }
        return customProfileDone;
    }

    /**
     * We get eventId from the "eventId" of the received intent, else from its "callbackActivityParams",
     * else from the current Event in the shared preferences.
     * <p>
     * We decide on the eventId from any of These which ever is set first..
     */
    protected void setEventId() {
        // callbackActivityParams is parsed as key=value pairs joined by " ;;; ".
        String callbackActivityParams = (getIntent().getStringExtra("callbackActivityParams"));
        String currentEventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        // eventId is reset on each call, so an id from an earlier call never survives.
        eventId = null;
        if (StringUtils.isValid(getIntent().getStringExtra("eventId"))) {
            eventId = getIntent().getStringExtra("eventId");
        }

        if (!StringUtils.isValid(eventId)) {
            if (StringUtils.isValid(callbackActivityParams)) {
                // The loop stops at the first pair whose key is eventId; for example "tab=2 ;;;
                // eventId=42" yields 42 on the second pair. The length check skips a pair without
                // "=".
                for (int index = 0; index < (callbackActivityParams.split(" ;;; ")).length && !StringUtils.isValid(eventId); index++) {
                    if ((((callbackActivityParams.split(" ;;; ")[index]).split("=").length) > 1) && (((callbackActivityParams.split(" ;;; ")[index]).split("=")[0]).compareTo("eventId") == 0)) {
                        eventId = (callbackActivityParams.split(" ;;; ")[index]).split("=")[1];
                        // An id from the callback parameters asks for the join prompt only when no
                        // current event is stored.
                        isAutoJoinEvent = !StringUtils.isValid(currentEventId);
                    }
                }
            }
        }

        // The last fallback is the current event id kept in shared preferences.
        if (!StringUtils.isValid(eventId))
            eventId = currentEventId;

        Event e = (new EventsDAO(context)).getEvent(eventId);
        // A missing event is fetched once with actionId 1 while the progress dialog covers the
        // wait; the eventsDownloaded receiver then enters setEventId again.
        if (e == null && !isEventRequested) {
            isEventRequested = true;
            Intent i = new Intent(context, EventService.class);
            i.putExtra("actionId", 1);
            i.putExtra("eventId", eventId);
            EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, i);
            showProgressDialog();
        }

        // A custom-look event without local looks queues the look download and shows the progress
        // dialog, which the eventLooks receiver hides.
        if (e != null && e.isCustomLook()) {
            boolean looksDownloaded = (new LooksDAO(eventId, context)).isLooksDownloaded();
            if (!looksDownloaded) {
                Intent i = new Intent(context, EventService.class);
                i.putExtra("actionId", 4);
                i.putExtra("eventId", eventId);
                EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, i);
                showProgressDialog();
            }
        }

        // A required custom profile that is not stored locally is fetched in the background
        // without a progress dialog; isCustomProfileDone later reads it from ProfileDAO.
        if (e != null && e.isCustomProfile() && (new ProfileDAO(context)).getCustomProfile(eventId) == null) {
            Intent i = new Intent(context, ProfileService.class);
            i.putExtra("actionId", ProfileService.ACTION_GETCUSTOMPROFILE);
            i.putExtra("eventId", eventId);
            ProfileService.enqueueWork(context, ProfileService.class, Constants.SERVICE_PROFILE, i);
        }
    }

    /**
     * Uses hide rather than dismiss, and clears isShowProgressDialog so showProgressDialog can
     * show the same dialog again.
     */
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            isShowProgressDialog = false;
        }
    }

    /**
     * Repeated calls while the dialog is up, for example from several setEventId calls, show it
     * only once.
     */
    public void showProgressDialog() {
        if (progressDialog != null && !isShowProgressDialog) {
            progressDialog.setMessage("Getting Event Details!");
            progressDialog.setCancelable(false); // disable dismiss by tapping outside of the dialog
            progressDialog.show();
            isShowProgressDialog = true;
        }
    }

    /**
     * Each icon except Map and Documents first checks isCustomProfileDone with its own destination
     * code. When that check fails, the profile editor has already been opened and a toast explains
     * why. Map and Documents only show a toast.
     */
    public void setIconClicks() {

        iconAnnouncements_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCustomProfileDone(5)) {
                    // joinEvent's result is kept in alertUtils so that onStop can dismiss any
                    // dialog it returned.
                    alertUtils = HelperUtils.joinEvent(5, eventId, null, resources, false, false, context);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });

        iconItinerary_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCustomProfileDone(2)) {
                    alertUtils = HelperUtils.joinEvent(2, eventId, null, resources, false, false, context);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });

        iconRSVP_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event e = ((new EventsDAO(context)).getEvent(eventId));
                // RSVP and Feedback still run the profile check, which can open the profile
                // editor, before showing their toast.
                if (isCustomProfileDone(6)) {
                    HelperUtils.showToastMessage(context, "Coming Soon!", Toast.LENGTH_LONG);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });

        iconFeedback_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event e = (new EventsDAO(context)).getEvent(eventId);
                if (isCustomProfileDone(7)) {
                    HelperUtils.showToastMessage(context, "Coming Soon!", Toast.LENGTH_LONG);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });

        iconMap_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperUtils.showToastMessage(context, "Coming Soon!", Toast.LENGTH_LONG);
            }
        });

        iconGallery_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCustomProfileDone(4)) {
                    alertUtils = HelperUtils.joinEvent(4, eventId, null, resources, false, false, context);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });

        iconPolls_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCustomProfileDone(8)) {
                    alertUtils = HelperUtils.joinEvent(8, eventId, null, resources, false, false, context);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });

        iconAttendees_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event e = ((new EventsDAO(context)).getEvent(eventId));
                if (isCustomProfileDone(1)) {
                    // Attendees also requires the event's userList feature switch.
                    if (Event.isFeatureSwitch("userList", e, null, context)) {
                        alertUtils = HelperUtils.joinEvent(1, eventId, null, resources, false, false, context);
                    } else
                        HelperUtils.showToastMessage(context, "Show Attendees is not available for your event!", Toast.LENGTH_LONG);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });

        iconDocuments_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HelperUtils.showToastMessage(context, "Coming Soon!", Toast.LENGTH_LONG);
            }
        });

        iconWishlist_linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Event e = ((new EventsDAO(context)).getEvent(eventId));
                if (isCustomProfileDone(3)) {
                    // The wishlist opens only for events tagged wedding or gifting, the same test
                    // updateIconState uses for its badge.
                    if (Tags.isTagPresent(new String[]{"wedding", "gifting"}, e))
                        alertUtils = HelperUtils.joinEvent(3, eventId, null, resources, false, false, context);
                    else
                        HelperUtils.showToastMessage(context, "Giftlist is not available for your event!", Toast.LENGTH_LONG);
                } else {
                    HelperUtils.showToastMessage(context, getString(R.string.profilecustom_join), Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Shows the locally saved event image or queues its download; the eventImageDownloaded
     * receiver calls this method again once the file is saved.
     */
    public void setEventImage() {
        Event event = (new EventsDAO(context)).getEvent(eventId);

        ArrayList<String> eventIds = new ArrayList<String>();
        // The extension is everything after the last dot of the image URL; for example
        // images/banner.png gives png, and a URL without a dot yields the whole string.
        String imageExtension = event.getImageRelativeURL().substring(event.getImageRelativeURL().lastIndexOf(".") + 1);
        boolean isImageDownloaded = ImageService.isDownloaded(eventId, event.getImageRelativeURL(), imageExtension, context);
        if (isImageDownloaded) {
            // The stored file is named after the event id, with that extension, under eventImages
            // in the app's files directory.
            Uri uri = Uri.parse(context.getFilesDir() + "/eventImages/" + eventId + "." + imageExtension);
            eventImage_imageView.setImageURI(uri);

            // ImageUtils supplies the view size, measured against the bundled eventimg placeholder
            // bitmap.
            ImageUtils imageUtils = new ImageUtils(context, BitmapFactory.decodeResource(getResources(), R.drawable.eventimg));
            int[] dimensions = imageUtils.getImageViewDimensions();
            eventImage_imageView.setLayoutParams(new LinearLayout.LayoutParams(dimensions[0], dimensions[1]));
        } else {
            // ImageService takes a list of ids, which here holds only this event's.
            eventIds.add(eventId);
            Intent intent = new Intent(context, ImageService.class);
            intent.putExtra("actionId", 4);
            intent.putExtra("eventIds", eventIds);
            ImageService.enqueueWork(context, ImageService.class, Constants.SERVICE_IMAGE, intent);
        }
    }

    /**
     * For each of the ten icons, pending content gives the icon the shared gradient background,
     * transparent icon paths and a blinking badge. Otherwise the icon gets no background,
     * colorPrimary paths and a hidden badge with its animation cleared.
     */
    public void updateIconState() {

        int counter;
        int iconColor;
        // resources stays scoped to this event until clearEventId at the end, so the gradient and
        // icon colors come from the event's look.
        resources.setEventId(eventId);
        int[] colors = {resources.getColor(R.color.gradientColor0), resources.getColor(R.color.gradientColor1)};
        // mutate gives this drawable its own state, so setColors does not alter other uses of
        // login_background; this one instance then serves as the background of every highlighted
        // icon.
        GradientDrawable gradientDrawable = (GradientDrawable) context.getDrawable(R.drawable.login_background).mutate();
        gradientDrawable.setColors(colors);

        VectorMasterView vectorMasterView;

        if (new AnnouncementDAO(context, eventId).getAllAnnouncements(true) != null) {
            iconAnnouncements_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_announcements).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_announcements).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconAnnouncements_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_announcements).setVisibility(View.GONE);
            findViewById(R.id.unread_announcements).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_announcements);
        // Each loop count must match the number of named paths in that vector, numbered from 0;
        // here they run from homeannouncementsicon_vector0 to homeannouncementsicon_vector4.
        counter = 0;
        while (counter < 5) {
            vectorMasterView.getPathModelByName("homeannouncementsicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        // The itinerary counts sessions instead of checking for null, so an empty list leaves the
        // icon plain.
        if (new ItineraryDAO(eventId, context).getItinerarySessions(true).size() > 0) {
            iconItinerary_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_itinerary).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_itinerary).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconItinerary_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_itinerary).setVisibility(View.GONE);
            findViewById(R.id.unread_itinerary).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_itinerary);
        counter = 0;
        while (counter < 10) {
            vectorMasterView.getPathModelByName("homeitineraryicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        // RSVP stays highlighted until RSVPDAO reports it done.
        boolean unreadRSVP = !(new RSVPDAO(eventId, context)).isRSVPDone();
        if (unreadRSVP) {
            iconRSVP_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_rsvp).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_rsvp).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconRSVP_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_rsvp).setVisibility(View.GONE);
            findViewById(R.id.unread_rsvp).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_rsvp);
        counter = 0;
        while (counter < 5) {
            vectorMasterView.getPathModelByName("homersvpicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }



        boolean unreadFeedback = (new FeedbackService(context)).isFeedbackActive(eventId);
        if (unreadFeedback) {
            iconFeedback_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_feedback).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_feedback).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconFeedback_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_feedback).setVisibility(View.GONE);
            findViewById(R.id.unread_feedback).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_feedback);
        counter = 0;
        while (counter < 7) {
            vectorMasterView.getPathModelByName("homefeedbackicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        // Map is highlighted when VenuesDAO reports a new venue.
        boolean unreadMap = (new VenuesDAO(eventId, context)).isNewVenue();
        if (unreadMap) {
            iconMap_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_map).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_map).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconMap_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_map).setVisibility(View.GONE);
            findViewById(R.id.unread_map).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_map);
        counter = 0;
        while (counter < 7) {
            vectorMasterView.getPathModelByName("homemapicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        if (new MultimediaDAO(eventId, context).getNewMultimediaInEvent() != null) {
            iconGallery_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_gallery).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_gallery).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconGallery_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_gallery).setVisibility(View.GONE);
            findViewById(R.id.unread_gallery).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_gallery);
        counter = 0;
        while (counter < 4) {
            vectorMasterView.getPathModelByName("homegalleryicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        boolean unreadPolls = (new PollDAO(eventId, context)).getAllPolls(true) != null;
        if (unreadPolls) {
            iconPolls_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_poll).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_poll).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconPolls_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_poll).setVisibility(View.GONE);
            findViewById(R.id.unread_poll).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_poll);
        counter = 0;
        while (counter < 9) {
            vectorMasterView.getPathModelByName("homepollicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        // The wishlist badge also needs the wedding or gifting tag, matching its click handler.
        boolean unreadWishList = ((new GiftDAO(eventId, context)).getWishlist(true) != null) && (Tags.isTagPresent(new String[]{"wedding", "gifting"}, (new EventsDAO(context)).getEvent(eventId)));
        if (unreadWishList) {
            iconWishlist_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_wishlist).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_wishlist).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconWishlist_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_wishlist).setVisibility(View.GONE);
            findViewById(R.id.unread_wishlist).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_wishlist);
        counter = 0;
        while (counter < 6) {
            vectorMasterView.getPathModelByName("homewishlisticon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        // Attendees is highlighted when at least one sender has new messages.
        if (new MessagesDAO(context, eventId).getNewMessageSenders().size() > 0) {
            iconAttendees_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_attendees).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_attendees).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconAttendees_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_attendees).setVisibility(View.GONE);
            findViewById(R.id.unread_attendees).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_attendee);
        counter = 0;
        while (counter < 17) {
            vectorMasterView.getPathModelByName("homeattendeesicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }


        // Documents is highlighted when DocumentDAO returns non-downloaded documents.
        boolean unreadDocuments = ((new DocumentDAO(eventId, context)).getDocumentsNonDownloaded() != null);
        if (unreadDocuments) {
            iconDocuments_linearLayout.setBackground(gradientDrawable);
            iconColor = resources.getColor(R.color.value_pureTransparent);
            findViewById(R.id.unread_document).setVisibility(View.VISIBLE);
            findViewById(R.id.unread_document).startAnimation(AnimationUtils.loadAnimation(context, R.anim.blink));
        } else {
            iconDocuments_linearLayout.setBackground(null);
            iconColor = resources.getColor(R.color.colorPrimary);
            findViewById(R.id.unread_document).setVisibility(View.GONE);
            findViewById(R.id.unread_document).clearAnimation();
        }
        vectorMasterView = findViewById(R.id.iconimg_documents);
        counter = 0;
        while (counter < 16) {
            vectorMasterView.getPathModelByName("homedocumentsicon_vector" + counter).setFillColor(iconColor);
            counter += 1;
        }

        // Ends the event scoping begun at the top of the method.
        resources.clearEventId();

    }
}
