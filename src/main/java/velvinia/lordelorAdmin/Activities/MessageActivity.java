/*
 * Shows the admin's conversations for the current event, and lets the admin reply in the thread
 * view. The screen is either a list of senders or the message thread with one sender.
 * isSendersOrMessages selects the view and senderSecondaryUserId selects the thread; the setters
 * only store these values, so showMessages must run afterwards to rebuild the list. Sending writes
 * the message to the local database through MessageDAO, queues MessageService to deliver it, then
 * refreshes. MessageService's new-message broadcast, received between onStart and onStop,
 * refreshes the list, and onResume refreshes it on every return.
 */
package velvinia.lordelorAdmin.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import velvinia.lordelorAdmin.Adapters.MessageListAdapter;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.Receivers.InternetConnectionReceiver;
import velvinia.lordelorAdmin.Utils.NotificationUtils;
import velvinia.lordelorAdmin.lib.Beans.Message;
import velvinia.lordelorAdmin.lib.DAO.MessageDAO;
import velvinia.lordelorAdmin.lib.Services.MessageService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.MessageSenderComparator;
import velvinia.lordelorAdmin.lib.Utils.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class MessageActivity extends BaseActivity {

    // Declarations
    Context context;

    /**
     * Vertical list whose adapter is replaced on every showMessages call rather than updated in
     * place.
     */
    RecyclerView messages_recyclerView;
    EditText sendMessage_editText;
    Button sendMessage_button;

    /* Broadcast */
    BroadcastReceiver newMessage_broadcastReceiver;

    /**
     * true shows the senders list, false shows the thread with senderSecondaryUserId; onCreate
     * starts it at true.
     */
    boolean isSendersOrMessages;
    /**
     * Stays null until setSenderSecondaryUserId is called; it is both the thread filter in
     * showMessages and the recipient passed to MessageService.
     */
    String senderSecondaryUserId;
    String eventId;

    public MessageActivity() {
        super(14);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.admin_messages);

        // Initialize Toolbar View of the content view.
        Toolbar toolbar=findViewById(R.id.appToolbar);
        setSupportActionBar(toolbar); // Setting Toolbar as the ActionBar for the Activity.
        toolbar.setLogo(R.drawable.logo);
        toolbar.setTitle(R.string.app_name); // Display App Name.

        // Initialization
        messages_recyclerView = findViewById(R.id.messages_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messages_recyclerView.setLayoutManager(layoutManager);


        sendMessage_button = findViewById(R.id.newMessageSend);
        sendMessage_editText = findViewById(R.id.newMessage);
        sendMessage_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Empty input sends nothing but still clears the field and hides the keyboard
                // below. Non-empty text is stored locally first, so it shows up on the refresh
                // below before MessageService has delivered it. The stored Message holds the
                // selected sender's ID and the admin's stored secondary user ID and name.
                if (sendMessage_editText.getText().toString().length() > 0) {

                    // Insert the message into the local device DB.
                    new MessageDAO(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context), context).insertMessage_local(new Message(null, senderSecondaryUserId, null,
                            HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context),
                            HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_UserName", context), sendMessage_editText.getText().toString()));

                    // Send message to the Correct User/Sender.
                    MessageService.enqueueWork(context,
                            MessageService.class,
                            Constants.SERVICE_MESSAGE,
                            new Intent(context, MessageService.class)
                                    .putExtra("message", sendMessage_editText.getText().toString())
                                    .putExtra("senderSecondaryUserId",senderSecondaryUserId)
                                    .putExtra("internetConnectionReceiver", new InternetConnectionReceiver())
                                    .putExtra("notificationUtils", new NotificationUtils(NotificationUtils.newMessage_notificationId)));
                    // Reloads from the local database, which now holds the message just inserted.
                    showMessages();
                }
                sendMessage_editText.setText("");

                // Hide the soft keyboard after sending the message.
                InputMethodManager inputMethodManager=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The view passed to onClick is the send button, whose window token is enough to
                // close the soft keyboard.
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),0);
            }
        });

        // Initialization
        isSendersOrMessages=true;
        senderSecondaryUserId=null;
        eventId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
    }

    @Override
    public void onStart() {

        super.onStart();
        // Registered in onStart and removed in onStop, so new-message refreshes only happen while
        // the screen is visible; onResume refreshes anyway to pick up messages stored while
        // stopped.
        newMessage_broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showMessages();
            }
        };
        LocalBroadcastManager.getInstance(context).registerReceiver(newMessage_broadcastReceiver, new IntentFilter(MessageService.newMessage_intentBroadcastName));
    }
    @Override
    public void onStop()
    {
        super.onStop();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(newMessage_broadcastReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();

        showMessages();
    }

    /**
     * Only stores the flag; callers must call showMessages for the screen to change.
     */
    public void setIsSendersOrMessages(boolean isSendersOrMessages){
        this.isSendersOrMessages=isSendersOrMessages;
    }

    /**
     * Only stores the ID; showMessages reads it to load the thread, and the send button uses it as
     * the recipient.
     */
    public void setSenderSecondaryUserId(String senderSecondaryUserId)
    {
        this.senderSecondaryUserId=senderSecondaryUserId;
    }

    public void showMessages() {

        MessageListAdapter messageListAdapter;
        // The current event is re-read from preferences on each call, so the list follows any
        // change to the stored event.
        String eventId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        if(isSendersOrMessages){
            ArrayList<Message> senders=new MessageDAO(eventId,context).getSenders(HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context));
            // Senders come back from MessageDAO for the admin's own secondary user ID and are
            // re-sorted here with MessageSenderComparator before display.
            Collections.sort(senders, new MessageSenderComparator(true, context));
            messageListAdapter=new MessageListAdapter(senders,MessageListAdapter.STATE_SHOWSENDERS,this,context);

            // Hidden when viewing the Contacts/Senders.
            findViewById(R.id.typeMessageLayout).setVisibility(View.GONE);
        }
        else{
            // Thread view: the typing row is shown so the admin can reply to this sender.
            ArrayList<Message> messages=new MessageDAO(eventId,context).getUserMessages(senderSecondaryUserId);
            messageListAdapter=new MessageListAdapter(messages,MessageListAdapter.STATE_SHOWUSERMESSAGES,this,context);
            findViewById(R.id.typeMessageLayout).setVisibility(View.VISIBLE);

            // Cancel any pending notifications for viewed messages..
            NotificationUtils notificationUtils=new NotificationUtils(NotificationUtils.newMessage_notificationId);
            notificationUtils.initialize(context);
            // The thread is now on screen, so the pending new-message notification is cleared.
            notificationUtils.cancelNotification();

        }

        // A fresh adapter replaces the old one on each call, so the list is rebuilt from scratch
        // before the jump below.
        messages_recyclerView.setAdapter(messageListAdapter);
        messages_recyclerView.getAdapter().notifyDataSetChanged();
        // Scrolls to the last row, for example position 4 when the adapter holds 5 items, so the
        // end of the list is in view.
        messages_recyclerView.scrollToPosition(messageListAdapter.getItemCount()-1);

    }
}
