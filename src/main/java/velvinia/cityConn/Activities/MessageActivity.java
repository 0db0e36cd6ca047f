/*
 * Runs a one-to-one chat screen for the current event: it resolves the two participants from the
 * launching intent and stored preferences, then loads their stored history from MessagesDAO into a
 * bottom-anchored RecyclerView through MessageListAdapter. Sending a message shows it in the
 * adapter at once, saves it to MessagesDAO and queues it for MessageService. A local broadcast
 * from MessageService reloads the history while the screen is started. The call order matters:
 * bindViews, then getReceiverSenderDetails, then initialization, and only then
 * displayUserMessages, because the display step needs the users and event id that initialization
 * fills in.
 */
package velvinia.cityConn.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sdsmdg.harjot.vectormaster.VectorMasterView;

import velvinia.cityConn.Adapters.MessageListAdapter;
import velvinia.cityConn.Beans.Message;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.MessagesDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.MessageService;
import velvinia.cityConn.Utils.AlertUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;

public class MessageActivity extends BaseActivity {

    //attributes -------------------------------------------------------------------------------------------------------------------------------------------------------

    //utils
    Context context;
    AlertUtils alertUtils = null;
    /**
     * Set when initialization hits a NullPointerException; while it stays true, the retry loop in
     * onResume_impl keeps re-running initialization and the history load every 3000 ms.
     */
    boolean isNullPointerException = false;

    //ui components
    EditText newMessage_editText;
    VectorMasterView newMessageSendButton_vectorView;

    //activity data
    String eventId;
    User currentUser;
    User otherUser;
    /**
     * Read from the intent with a default of 0, and passed to MessageService both for sending and
     * for building broadcast or help chat ids.
     */
    int subgroupId;
    String senderSecondaryUserId;
    String receiverSecondaryUserId;

    //events
    MessageListAdapter messageAdapter = null;
    RecyclerView messagesRecyclerView;
    BroadcastReceiver newMessages_broadcastReceiver;

    /**
     * Retry loop used only after an event switch; onPause removes it so it stops polling while the
     * screen is not in front.
     */
    Runnable refreshNewEvent_runnable;
    Handler refreshNewEvent_handler;

    //init -------------------------------------------------------------------------------------------------------------------------------------------------------

    public MessageActivity() {
        super(7);
    }

    @Override
    public void bindViews() {
        super.bindViews();
        // Created once per bindViews call and shared by every send click, so each click puts its
        // message into this same array before it is handed to MessagesDAO.
        JSONArray messages = new JSONArray();

        //new message edittext
        newMessage_editText = (EditText) findViewById(R.id.newMessage);

        //new message send button
        newMessageSendButton_vectorView = (VectorMasterView) findViewById(R.id.newMessageSendButton);
        newMessageSendButton_vectorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field skips the send, but the field is still cleared and the keyboard
                // still hidden below.
                if (newMessage_editText.getText() != null && newMessage_editText.getText().length() > 0) {

                    // The other user's id and name come first and the current user's second,
                    // followed by the text, the current timestamp and a false flag.
                    Message message = new Message(Message.generateMessageId(),
                            otherUser.getUserId(), otherUser.getUserName(),
                            currentUser.getUserId(), currentUser.getUserName(),
                            newMessage_editText.getText().toString(), TimeUtils.getTimestamp(null, false), false);

                    // The message is shown locally before it is stored or sent, and the list
                    // scrolls so the new last item is visible.
                    messageAdapter.addMessage(message);
                    messagesRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);

                    //save message to dao
                    messages.put(message.getJSON(eventId, context));
                    // The DAO is bound to the current eventId, so the message is stored under the
                    // event that initialization resolved.
                    MessagesDAO messagesDAO = new MessagesDAO(context, eventId);
                    messagesDAO.addMessages(messages);

                    //send message via message service
                    Intent intent = new Intent(context, MessageService.class);
                    // The same text, message id and user ids go to the service, so it can match
                    // the locally stored copy; actionId 2 is the action used for sending.
                    intent.putExtra("message", newMessage_editText.getText().toString());
                    intent.putExtra("messageId", message.getMessageId());
                    intent.putExtra("senderSecondaryUserId", currentUser.getUserId());
                    intent.putExtra("receiverSecondaryUserId", otherUser.getUserId());
                    intent.putExtra("subgroupId", subgroupId);
                    intent.putExtra("actionId", 2);
                    MessageService.enqueueWork(context, MessageService.class, Constants.SERVICE_MESSAGE, intent);
                }

                // Clearing the text and hiding the soft keyboard run on every click, whether or
                // not a message was sent.
                newMessage_editText.setText("");

                InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        //messages recyclerview
        messagesRecyclerView = (RecyclerView) findViewById(R.id.messages_recyclerView);
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        // Stacking from the end keeps a short conversation pinned to the bottom of the list, next
        // to the input field.
        manager.setStackFromEnd(true);
        messagesRecyclerView.setLayoutManager(manager);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messages);
        context = MessageActivity.this;

        //pref - number of times spam hint has been viewed
        int spamCount = Integer.parseInt(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_Hint_MessageSpam", MessageActivity.this));

        //setup
        bindViews();
        // The views must be bound before the user details are read, because a later onNewIntent
        // relies on messagesRecyclerView and messageAdapter already existing.
        isCustomLook();
        getReceiverSenderDetails();
        initialization();

        //alert - spam
        if (spamCount < 3) {
            // The spam hint appears only while the stored count is below 3: counts 0, 1 and 2 each
            // show it and store 1, 2 and 3, so it appears three times in all.
            spamCount = spamCount + 1;
            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_Hint_MessageSpam", Integer.toString(spamCount), context);

            alertUtils = new AlertUtils(resources, false, context);
            alertUtils.getAlertDialog(getString(R.string.hintTitle_messageSpam), getString(R.string.hintMsg_messageSpam), "Ok", null, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertUtils.dismissAlertDialog();
                }
            }, null).show();
        }
    }

    //handle passed intent
    public void getReceiverSenderDetails() {
        //intent - receiver details
        if (getIntent().getStringExtra("receiverSecondaryUserId") != null
                && getIntent().getStringExtra("senderSecondaryUserId") != null) {
            // Both ids must be present or all fields are left as they were, including eventId and
            // subgroupId.
            receiverSecondaryUserId = getIntent().getStringExtra("receiverSecondaryUserId");
            senderSecondaryUserId = getIntent().getStringExtra("senderSecondaryUserId");
            // The extras are removed once read, so later calls, such as the one from onResume_impl
            // after an event switch, keep the fields already set instead of reading the same
            // intent again.
            getIntent().removeExtra("receiverSecondaryUserId");
            getIntent().removeExtra("senderSecondaryUserId");

            eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

            //intent - subgroup details
            subgroupId = getIntent().getIntExtra("subgroupId", 0);
            getIntent().removeExtra("subgroupId");
        }

        //menu
        if (menu != null) {
            // The spam menu item is labelled unblock or block depending on whether the receiver id
            // is already on the spam list; menu may still be null on the first call, and then this
            // step is skipped.
            MenuItem menuItem = menu.findItem(R.id.action_spam);
            menuItem.setTitle(getString(new MessageService(context).isMessageSenderSpammer(receiverSecondaryUserId) ? R.string.unblockUser : R.string.blockUser));
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        super.onNewIntent(intent);

        // Only an intent that names both users restarts the chat; any other new intent leaves the
        // current conversation alone.
        if (getIntent().getStringExtra("receiverSecondaryUserId") != null
                && getIntent().getStringExtra("senderSecondaryUserId") != null) {

            //clear the adapter
            messagesRecyclerView.setAdapter(null);
            // Removing the adapter makes the next displayUserMessages call build a new
            // MessageListAdapter for the new pair of users instead of reloading the old one.
            messageAdapter.notifyDataSetChanged();

            //get receiver sender ids
            getReceiverSenderDetails();

            //continue initialization
            initialization();
        }
    }

    public void initialization() {
        //get event data
        eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        //other user details
        try {
            // A missing preference or a null receiver id throws a NullPointerException inside this
            // block, which only sets isNullPointerException instead of crashing.
            UserDAO userDAO = new UserDAO(eventId, context);

            //current user details
            String currentUserSecondaryId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
            // The current user is built from the stored secondary id with
            // MessageService.userSelfName as its name and zero coordinates; its location
            // visibility is true only when that preference is present and reads true.
            currentUser = new User(currentUserSecondaryId, MessageService.userSelfName, "", null, 0.0, 0.0, 0.0, eventId, context);
            currentUser.setIsLocationVisible(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_IsLocationVisible", context) != null
                    && Boolean.parseBoolean(HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_IsLocationVisible", context)));

            //Get other user details
            String userId = (currentUserSecondaryId.compareTo(receiverSecondaryUserId) == 0) ? senderSecondaryUserId : receiverSecondaryUserId;
            // The other participant is whichever id is not the current user: with current user A,
            // receiver A and sender B, userId is B; when the receiver is not A, userId is the
            // receiver.
            otherUser = userDAO.getUser(userId);

            //not a regular user
            if (otherUser == null) {
                //broadcast messages
                if (userId.contains(MessageService.secondaryUserId_broadcast)) {
                    // Ids that are not in UserDAO but contain the broadcast or help marker get a
                    // synthetic user with a fixed display name, and their id is rebuilt from the
                    // event id and subgroup id. When neither marker matches, otherUser stays null.
                    otherUser = new User(MessageService.getSpecificSecondaryUserId(userId, eventId, Integer.toString(subgroupId)), MessageService.userName_broadcast, "", null, 0.0, 0.0, 0.0, eventId, context);
                }

                //help messages
                if (userId.contains(MessageService.secondaryUserId_help)) {
                    otherUser = new User(MessageService.getSpecificSecondaryUserId(userId, eventId, Integer.toString(subgroupId)), MessageService.userName_help, "", null, 0.0, 0.0, 0.0, eventId, context);
                }
            }

            // Reached only when every step above succeeded, which ends the retry loop in
            // onResume_impl.
            isNullPointerException = false;
        } catch (NullPointerException e) {
            isNullPointerException = true;
        }
    }

    //lifecycle methods -------------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onStart() {
        super.onStart();

        //local receiver - new messages
        newMessages_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //load new messages into UI
                displayUserMessages();
            }
        };
        // Registered in onStart and unregistered in onStop, so new-message broadcasts reload the
        // history only while the screen is visible.
        LocalBroadcastManager.getInstance(context).registerReceiver(newMessages_broadcastReceiver, new IntentFilter(MessageService.newMessages_intentBroadcastName));
    }

    @Override
    public void onStop() {
        super.onStop();

        //local receiver - new messages
        LocalBroadcastManager.getInstance(context).unregisterReceiver(newMessages_broadcastReceiver);

        //alert
        if (alertUtils != null) {
            // Closes any hint or block dialog still open when the screen stops.
            alertUtils.dismissAlertDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //stop waiting for new event data
        if (refreshNewEvent_handler != null && refreshNewEvent_runnable != null) {
            // Both must be set, because they are only created after an event switch in
            // onResume_impl.
            refreshNewEvent_handler.removeCallbacks(refreshNewEvent_runnable);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //redirected from shortcut
        boolean isShortcut = getIntent().getBooleanExtra("isShortcut", false);

        // Shortcut and new-message launches that name a different event than the current one go to
        // switchEvent with a prompt instead of loading the chat; every other case calls
        // onResume_impl directly.
        if (isShortcut) {
            if (getIntent().getStringExtra("newEventId") != null) {
                String newEventId = getIntent().getStringExtra("newEventId");
                // The event name for the prompt comes from EventsDAO using the new event id.
                if (newEventId.compareTo(eventId) != 0) {
                    switchEvent("Shortcut from " + new EventsDAO(context).getEvent(newEventId).getName() + ". Switch events?", eventId, newEventId);
                } else {
                    onResume_impl();
                }
            } else {
                onResume_impl();
            }
        }

        // For a non-shortcut launch the event check runs only when isNewMessages is set and
        // newEventId is present.
        if (!isShortcut) {
            //if new message was received
            boolean isNewMessages = getIntent().getBooleanExtra("isNewMessages", false);
            // The launching intent is compared against the stored event id that initialization
            // resolved.
            if (isNewMessages && getIntent().getStringExtra("newEventId") != null) {
                String newEventId = getIntent().getStringExtra("newEventId");
                if (newEventId.compareTo(eventId) != 0) {
                    switchEvent("New message from " + new EventsDAO(context).getEvent(newEventId).getName() + ". Switch events?", eventId, newEventId);
                } else {
                    onResume_impl();
                }
            } else {
                onResume_impl();
            }
        }
    }

    @Override
    public void onResume_impl() {
        // After an event switch the data for the new event may not be ready yet, so the chat is
        // loaded through a retry loop instead of directly.
        if (isEventSwitched) {
            // The flag is forced true first so the loop keeps rescheduling until initialization
            // clears it.
            isNullPointerException = true;
            eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
            getReceiverSenderDetails();

            //wait for new event data to be available
            refreshNewEvent_handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(android.os.Message msg) {
                    // Runs on the looper of the thread that created the handler, which here is the
                    // thread running onResume_impl, so the view updates in displayUserMessages run
                    // there even though the runnable is started elsewhere.
                    initialization();
                    displayUserMessages();
                    return true;
                }
            });
            refreshNewEvent_runnable = new Runnable() {
                @Override
                public void run() {
                    // Each pass asks the handler to re-run initialization and the history load,
                    // then reschedules itself every 3000 ms while the last initialization still
                    // reported a NullPointerException.
                    refreshNewEvent_handler.sendEmptyMessage(0);
                    if (isNullPointerException) {
                        refreshNewEvent_handler.postDelayed(this, 3000);
                    }
                }
            };
            // Clears any pass already queued from an earlier switch before a new loop is started.
            refreshNewEvent_handler.removeCallbacks(refreshNewEvent_runnable);
            // The first pass is handed to HelperUtils.performOnBackgroundThread rather than posted
            // to the handler directly.
            HelperUtils.performOnBackgroundThread(refreshNewEvent_runnable, context);
        } else {
            //load chat
            displayUserMessages();
        }
    }

    //load stored message history from messages dao into interface
    public void displayUserMessages() {
        try {
            //check if chat is a broadcast or help chat
            boolean isBroadcast = otherUser.getUserId().contains(MessageService.secondaryUserId_broadcast);
            boolean isHelp = otherUser.getUserId().contains(MessageService.secondaryUserId_help);

            //get stored messages
            MessagesDAO messagesDAO = new MessagesDAO(context, eventId);
            // If initialization failed, currentUser or otherUser may be null here; the resulting
            // NullPointerException is caught below and reported instead of crashing.
            ArrayList<Message> messages = messagesDAO.getMessages(currentUser.getUserId(), otherUser.getUserId(), isBroadcast, isHelp, false, true);

            //set the adapter (or) update it
            if (messagesRecyclerView.getAdapter() == null) {
                // The adapter is built only when none is attached, which covers the first load and
                // the load after onNewIntent clears it; later loads refresh the existing adapter
                // in place.
                messageAdapter = new MessageListAdapter(messages, otherUser, currentUser, isBroadcast, isHelp, isCustomLook, resources, context);
                messagesRecyclerView.setAdapter(messageAdapter);
            } else {
                messageAdapter.reinitialize(messages);
            }

            //scroll to the bottom
            messagesRecyclerView.scrollToPosition(messageAdapter.getItemCount() - 1);

            //cancel new message notifications
            NotificationUtils notificationUtils = new NotificationUtils(9, null, context);
            // Opening the chat clears the new-message notification that NotificationUtils holds
            // under id 9.
            notificationUtils.cancelNotification();
        } catch (NullPointerException e) {
            // The failure is reported through ErrorService and the list is left as it was.
            ErrorService.reportError("NullPointerException", e.getStackTrace(), "MessageActivity :: displayUserMessages()", context);
        }
    }

    //update the UI look
    @Override
    public void updateLook() {
        super.updateLook();

        //new message editText
        newMessage_editText.setTextColor(resources.getColor(R.color.colorPrimary));
    }

    @Override
    public void isCustomLook() {
        super.isCustomLook();

        //update the UI look
        if (isCustomLook) {
            // The custom colours are applied only when the base activity has turned on the custom
            // look.
            updateLook();
        }
    }

    //situation specific getters
    public User getOtherUser() {
        return otherUser;
    }

    //situation specific messages
    public void markMessageSenderSpam() {
        MessageService messageService = new MessageService(context);
        // Whether the dialog offers to block or unblock is decided once here, and the confirm
        // handler below acts on this captured value.
        boolean isBlocked = messageService.isMessageSenderSpammer(otherUser.getUserId());
        String message = getString(R.string.blockUser_body).replace("user_name", otherUser.getUserName());
        // The placeholder user_name becomes the other user's name, and for an already blocked user
        // the word BLOCK in the body becomes UNBLOCK.
        message = isBlocked ? message.replace("BLOCK", "UNBLOCK") : message;

        alertUtils = new AlertUtils(resources, false, context);
        alertUtils.getAlertDialog(getString(R.string.blockUser_title), message, "Yes", "No", true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                User otherUser = getOtherUser();

                // The spam list is kept as one preference string of user ids joined by " ; ".
                String spamList = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_MessageSenderSpam", context);
                String message = getString(R.string.blockUser_confirm).replace("user_name", otherUser.getUserName());

                if (!isBlocked) {
                    // Blocking appends the id, adding the separator only when the list is not
                    // empty: an empty list plus u1 gives "u1", and adding u2 then gives "u1 ; u2".
                    spamList = spamList + ((spamList.length() > 0) ? " ; " : "") + otherUser.getUserId();
                } else {
                    String splitter = " ; ";
                    String newList = "";
                    // Unblocking rebuilds the list without the other user's id, so "u1 ; u2 ; u3"
                    // without u2 becomes "u1 ; u3"; an invalid list runs no loop and ends up
                    // empty.
                    for (int i = 0; StringUtils.isValid(spamList) && i < spamList.split(splitter).length; i++) {
                        if (spamList.split(splitter)[i].compareTo(otherUser.getUserId()) != 0) {
                            newList = newList + ((newList.length() > 0) ? splitter : "") + spamList.split(splitter)[i];
                        }
                    }
                    spamList = newList;
                    message = message.replace("BLOCKED", "UNBLOCKED");
                }

                // The updated list is saved before the toast confirms the change and the dialog
                // closes.
                HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_MessageSenderSpam", spamList, context);
                HelperUtils.showToastMessage(context, message, Toast.LENGTH_LONG);
                alertUtils.dismissAlertDialog();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertUtils.dismissAlertDialog();
            }
        }).show();
    }

}
