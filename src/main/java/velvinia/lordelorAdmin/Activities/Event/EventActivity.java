/*
 * Shows the admin home screen for the event whose ID is kept under the
 * "LordeLorAdmin_CurrentEvent" preference, with buttons that each open another screen. onCreate
 * wires the buttons and, when the local EventsDAO holds no events, queues an EventService job to
 * fetch them. onStart registers two local broadcast receivers, and onStop removes them: one reruns
 * onResume when event data is broadcast, and the other relabels the messages button. onResume
 * fills in the first stored event and sends the admin to the edit screen while the event is not
 * fully configured. Otherwise it may ask the main user to join before showing the prompt from
 * encourageEventActions, and it shows the vendor planner button only when there is itinerary data
 * and more than 15 users. The alertUtils field is shared by all of these so that whichever dialog
 * was shown last can be dismissed.
 */
package velvinia.lordelorAdmin.Activities.Event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.Activities.AdminsActivity;
import velvinia.lordelorAdmin.Activities.AnnouncementActivity;
import velvinia.lordelorAdmin.Activities.BaseActivity;
import velvinia.lordelorAdmin.Activities.Gift.WishlistActivity;
import velvinia.lordelorAdmin.Activities.Invite.InviteActivity;
import velvinia.lordelorAdmin.Activities.Itinerary.ItineraryActivity;
import velvinia.lordelorAdmin.Activities.MessageActivity;
import velvinia.lordelorAdmin.Activities.Multimedia.MultimediaActivity;
import velvinia.lordelorAdmin.Activities.VendorPlanner.VendorPlannerActivity;
import velvinia.lordelorAdmin.Activities.VenueMapActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.AlertUtils;
import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.EventConfig;
import velvinia.lordelorAdmin.lib.DAO.EventsDAO;
import velvinia.lordelorAdmin.lib.DAO.ItineraryDAO;
import velvinia.lordelorAdmin.lib.DAO.MessageDAO;
import velvinia.lordelorAdmin.lib.DAO.UserDAO;
import velvinia.lordelorAdmin.lib.Services.EventService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;

/**
 * Event dashboard activity; every screen it opens is launched with a plain Intent carrying no
 * extras.
 */
public class EventActivity extends BaseActivity {

    /**
     * Holds this activity so the anonymous listeners and receivers can build Intents and reach
     * DAOs without qualifying the outer instance.
     */
    Context context;
    TextView eventName_textView;
    TextView eventDetails_textView;
    CardView cardView;
    Button sendAnnouncement_button;
    Button showItinerary_button;
    Button admins_button;
    Button contacts_button;
    BroadcastReceiver events_broadcastReceiver;
    BroadcastReceiver newMessage_broadcastReceiver;
    /**
     * Set each time a dialog is shown in onResume or encourageEventActions, so it refers only to
     * the latest dialog; the events receiver and onStop dismiss through it, and the null checks
     * cover the case where no dialog has been shown yet.
     */
    AlertUtils alertUtils = null;
    Button showMultimedia_button;
    Button wishlist_button;
    Button messages_button;
    Button updateDetails_button;
    Button venueMap_button;
    Button vendorPlanner_button;

    public EventActivity () {
        super(6);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_event_details);
        context = this;

        ArrayList<Event> events = new ArrayList<>();

        cardView = findViewById(R.id.event_cardView);
        eventName_textView = findViewById(R.id.eventName);
        eventDetails_textView = findViewById(R.id.eventDetails);

        sendAnnouncement_button = findViewById(R.id.sendAnnouncement);
        showItinerary_button = findViewById(R.id.showItineraryButton);
        messages_button = findViewById(R.id.showMessages);
        contacts_button = findViewById(R.id.contacts);
        showMultimedia_button = findViewById(R.id.showMultimediaButton);
        wishlist_button = findViewById(R.id.wishlist);
        admins_button = findViewById(R.id.admins);
        updateDetails_button = findViewById(R.id.details);
        venueMap_button = findViewById(R.id.venueMap);
        vendorPlanner_button = findViewById(R.id.vendorPlanner);

        //---- Buttons onCL ----
        admins_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, AdminsActivity.class);
                startActivity(itinerary_intent);
            }
        });

        sendAnnouncement_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, AnnouncementActivity.class);
                startActivity(itinerary_intent);
            }
        });

        showItinerary_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, ItineraryActivity.class);
                startActivity(itinerary_intent);
            }
        });

        messages_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, MessageActivity.class);
                startActivity(itinerary_intent);
            }
        });

        contacts_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, InviteActivity.class);
                startActivity(itinerary_intent);
            }
        });

        vendorPlanner_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, VendorPlannerActivity.class);
                startActivity(itinerary_intent);
            }
        });

        showMultimedia_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, MultimediaActivity.class);
                startActivity(itinerary_intent);
            }
        });

        wishlist_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itinerary_intent = new Intent(context, WishlistActivity.class);
                startActivity(itinerary_intent);
            }
        });

        updateDetails_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same effect as startActivity here, because context is this activity.
                context.startActivity(new Intent(context, EventEditActivity.class));
            }
        });

        // The button is hidden just below and nothing in this class makes it visible again, so
        // this listener is reachable only if the layout or later code shows the button.
        venueMap_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, VenueMapActivity.class));
            }
        });
        //----

        //---- ENABLE/DISABLE BUTTONS ----
        venueMap_button.setVisibility(View.GONE);
        //--------

        //---- Check if Event's Data is in DB ----
        String eventID = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        // Checks the local store first; a server fetch is queued only when getEvents returns null
        // or an empty list.
        EventsDAO eventsDB = new EventsDAO(eventID, context);
        events = eventsDB.getEvents();
        if ((events == null) || (events.size() == 0)) {
            // The job is queued on the SERVICE_EVENT id with ACTION_GETEVENTSFROMSERVER, and an
            // InternetConnectionReceiver instance is passed as an extra to the service.
            Intent registerAC_intent = new Intent(context, EventService.class);
            registerAC_intent.putExtra("actionId", EventService.ACTION_GETEVENTSFROMSERVER);
            registerAC_intent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
            EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, registerAC_intent);
        }
        //----
    }

    @Override
    public void onStart() {
        super.onStart();

        //---- Events Broadcast BroadcastReceiver ----
        events_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any open dialog is dismissed first because the onResume call below may show a
                // new join or action dialog, and the new one would otherwise appear on top of the
                // old one.
                if (alertUtils != null) {
                    alertUtils.dismissAlertDialog();
                }
                // Calls onResume directly to re-read the database and repaint the screen once
                // event data has been broadcast, which fills the screen after the fetch queued in
                // onCreate.
                onResume();
            }
        };

        LocalBroadcastManager.getInstance(context).
                registerReceiver(
                        events_broadcastReceiver,
                        new IntentFilter(EventService.allEvents_intentBroadcastName)
                );
        newMessage_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateMessageButton();
            }
        };
        // Registered only between onStart and onStop, so new-message broadcasts are ignored while
        // the screen is not visible.
        LocalBroadcastManager.getInstance(context).registerReceiver(newMessage_broadcastReceiver, new IntentFilter(velvinia.lordelorAdmin.lib.Services.MessageService.newMessage_intentBroadcastName));
        //----
    }

    @Override
    public void onStop() {
        super.onStop();

        //---- Events Broadcast BroadcastReceiver ----
        LocalBroadcastManager.getInstance(context).unregisterReceiver(events_broadcastReceiver);
        // Both receivers must be unregistered here to match the registrations in onStart.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(newMessage_broadcastReceiver);
        //----

        if (alertUtils != null) {
            // Dismisses any dialog still showing as the activity leaves the screen.
            alertUtils.dismissAlertDialog();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //---- Setting EVENT ----

        String eventID = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        // Built only for its isName, isDetails and isPassword checks below; encourageEventActions
        // gets its config separately through HelperUtils.
        EventConfig eventConfig = new EventConfig(
                eventID,
                getString(R.string.eventActionMsgMain),
                getString(R.string.eventActionMsgWishlist),
                getString(R.string.eventActionMsgItinerary),
                getString(R.string.eventActionMsgVenue),
                getString(R.string.eventActionMsgInvite),
                getString(R.string.eventActionMsgAnnouncement),
                getString(R.string.eventActionMsgMultimedia),
                context);

        EventsDAO eventDB = new EventsDAO(eventID, context);
        ArrayList<Event> events = eventDB.getEvents();

        // Boolean.parseBoolean returns true only for the string "true", ignoring case, so a
        // missing or any other stored value counts as false.
        boolean asLib = Boolean.parseBoolean(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_asLib", context));

        // Read only in lib mode; the null from the other branch is never compared, because the
        // comparison below first requires asLib to be true.
        String mainUserCurrentEvent = (asLib ?
                (HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_MainUser_CurrentEvent", context)) :
                null);

        // The title contains the placeholder REPLACE_EVENTNAME, which is swapped for the event
        // name when the join dialog is built.
        String eventJoinAlertMsg = getString(R.string.mainUserJoinEvent_title);

        Event eventBean = null;
        // Only the first stored event is shown, even when the DAO returns more than one.
        if ((events != null) && (events.size() > 0)) {
            eventBean = events.get(0);
        }

        if (eventBean == null) {
            // With no event stored, the method stops here, leaving the text, the messages label
            // and the vendor planner button unchanged until the events broadcast runs onResume
            // again.
            return;
        }

        eventName_textView.setText(eventBean.getName());
        eventDetails_textView.setText(eventBean.getDetails());

        //---- If event not config, redirect to create it ----
        if (
            !(eventConfig.isName() && eventConfig.isDetails() && eventConfig.isPassword())
        ) {
            // If name, details or password is missing, the edit screen opens on top; when it
            // closes, onResume runs again and repeats this check until all three are set.
            Intent intent = new Intent(context, EventEditActivity.class);
            context.startActivity(intent);
        } else {
            //---- Check if Main User has joined the Event ----
            if ((asLib && StringUtils.isValid(eventID)) &&
                    (mainUserCurrentEvent.compareTo(eventID) != 0)) {
                eventJoinAlertMsg = eventJoinAlertMsg.replace("REPLACE_EVENTNAME", eventBean.getName());
                alertUtils = new AlertUtils(context);
                alertUtils.getAlertDialog(
                        eventJoinAlertMsg,
                        getString(R.string.mainUserJoinEvent_msg),
                        "JOIN",
                        null,
                        false,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Choosing JOIN queues ACTION_NOTIFYADMINTOJOINMAINEVENT on the
                                // event service, closes this dialog and then shows the action
                                // prompt, so the two dialogs never overlap.
                                Intent registerAC_intent = new Intent(context, EventService.class);
                                registerAC_intent.putExtra("actionId", EventService.ACTION_NOTIFYADMINTOJOINMAINEVENT);
                                registerAC_intent.putExtra("internetConnectionReceiver", new InternetConnectionReceiver());
                                EventService.enqueueWork(context, EventService.class, Constants.SERVICE_EVENT, registerAC_intent);

                                alertUtils.dismissAlertDialog();
                                // encourageEventActions replaces alertUtils with its own dialog,
                                // which is why the dismiss call has to come first.
                                encourageEventActions();
                            }
                        },
                        null
                ).show();
            } else {
                encourageEventActions();
            }
        }

        // Runs even when the edit screen was just opened, so the label stays current whichever
        // branch was taken.
        updateMessageButton();

        ItineraryDAO itineraryDB = new ItineraryDAO(eventID, context);
        Object itineraryGridItemBeans = itineraryDB.getSessionsInItinerary();
        UserDAO userDB = new UserDAO(eventID, context);
        // The vendor planner needs itinerary data and more than 15 users: with 15 users the button
        // is hidden, with 16 it is shown; getUsers is called twice, reading the DAO each time.
        boolean enableVendorPlanner =
                (
                        (itineraryGridItemBeans != null) &&
                        (userDB.getUsers() != null) &&
                        (userDB.getUsers().size() > 15)
                );

        vendorPlanner_button.setVisibility(enableVendorPlanner ?
                View.VISIBLE :
                View.GONE);

        //----
    }

    /**
     * Called from onResume and from the new-message receiver; in lib mode the button and its
     * separator are hidden, otherwise the label gains " (NEW)" when MessageDAO reports any new
     * message.
     */
    public void updateMessageButton() {
        boolean asLib = Boolean.parseBoolean(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_asLib", context));
        String eventID = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        if (asLib) {
            messages_button.setVisibility(View.GONE);
            // The separator is hidden together with the button so no stray divider is left in the
            // layout.
            findViewById(R.id.showMessagesSeparator).setVisibility(View.GONE);
        } else {
            // The label is rebuilt from the base string each time, so " (NEW)" is never appended
            // twice and disappears once no new message remains.
            messages_button.setText(
                    getString(R.string.button_messages) +
                            ((new MessageDAO(eventID, context).isAnyNewMessage()) ? " (NEW)" : "")
            );
        }
    }

    /**
     * Shows one informational dialog built from the event's config and only when its alert message
     * is valid; the Ok button just dismisses it.
     */
    public void encourageEventActions() {
        String eventID = HelperUtils.getSharedPreferencesString(
                "LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_CurrentEvent",
                context);

        // Gets the config from HelperUtils instead of the constructor used in onResume, passing
        // the same ID and message strings.
        EventConfig eventConfig = HelperUtils.getEventConfig(
                eventID,
                getString(R.string.eventActionMsgMain),
                getString(R.string.eventActionMsgWishlist),
                getString(R.string.eventActionMsgItinerary),
                getString(R.string.eventActionMsgVenue),
                getString(R.string.eventActionMsgInvite),
                getString(R.string.eventActionMsgAnnouncement),
                getString(R.string.eventActionMsgMultimedia),
                context
        );

        // When StringUtils.isValid rejects the message, no dialog is shown and alertUtils keeps
        // its previous value.
        if (StringUtils.isValid(eventConfig.getAlertMsg())) {
            alertUtils = new AlertUtils(context);
            alertUtils.getAlertDialog(
                    getString(R.string.eventActionTitleMain),
                    eventConfig.getAlertMsg(),
                    "Ok",
                    null,
                    false,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertUtils.dismissAlertDialog();
                        }
                    },
                    null
            ).show();
        }
    }
}
