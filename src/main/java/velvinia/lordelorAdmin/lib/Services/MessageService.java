/*
 * Fetches and sends attendees' help messages for the current event on a job thread and mirrors
 * them into the local messages table. onHandleWork sets up the shared eventId, connection receiver
 * and optional notifier before choosing an action, so getMessages and sendReply rely on it running
 * first. Fetches and replies both end in processResponse, which writes the batch in one
 * transaction, broadcasts newMessage_intentBroadcastName and notifies only when an incoming
 * message was added.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.MainDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Interfaces.NotificationUtilsInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Attendees' help messages. A "message" extra (MessageActivity) is a reply to
 * senderSecondaryUserId; without it (the help-message push) the messages are fetched, those of
 * senderSecondaryUserId when given, else all of the event.
 */
public class MessageService extends JobIntentService {

    public static final int ACTION_GETMESSAGES = 1;
    public static final int ACTION_SENDREPLY = 2;
    public static final String newMessage_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.newMessage";

    InternetConnectionReceiverInterface internetConnectionReceiver;
    NotificationUtilsInterface notificationUtils;
    Context context = this;
    /**
     * Set from preferences at the start of each job and used in every request and query; it stays
     * null if a method runs before onHandleWork.
     */
    String eventId;

    public MessageService() {
    }

    /**
     * A valid server_Json is stored with no request. Otherwise, when senderSecondaryUserId fails
     * StringUtils.isValid, the sender key is left out and all messages of the event are requested.
     */
    public void getMessages(String senderSecondaryUserId, String server_Json) {
        if (StringUtils.isValid(server_Json)) {
            processResponse(server_Json);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        if (StringUtils.isValid(senderSecondaryUserId))
            params.put("senderSecondaryUserId", senderSecondaryUserId);
        int urlId = StringUtils.isValid(senderSecondaryUserId) ? Urls.URL_MESSAGES_GETHELPMESSAGESOFUSER : Urls.URL_MESSAGES_GETALLHELPMESSAGES;
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(urlId, context).getUrl(), UnsentService.TYPE_MESSAGE_GET, false, internetConnectionReceiver, true).getResponse(), context);
        if (resp.isSuccess())
            processResponse(resp.getResponse_jsonStr());
        else
            ErrorService.reportError("NetworkResponseError", null, "MessageService :: getMessages() - " + resp.getStatusMsg(), context);
    }

    /**
     * The reply comes back with the conversation, which is stored like a fetch.
     */
    public void sendReply(String message, String receiverSecondaryUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("receiverSecondaryUserId", receiverSecondaryUserId);
        params.put("message", message);
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(Urls.URL_MESSAGES_SENDHELPREPLY, context).getUrl(), UnsentService.TYPE_MESSAGE_GENERIC, false, internetConnectionReceiver, true).getResponse(), context);
        if (resp.isSuccess() && StringUtils.isValid(resp.getResponse_jsonStr()))
            processResponse(resp.getResponse_jsonStr());
        else if (!resp.isSuccess())
            ErrorService.reportError("NetworkResponseError", null, "MessageService :: sendReply() - " + resp.getStatusMsg(), context);
    }

    /**
     * Stores the "messages" array ({messageId, message, senderSecondaryUserId, senderUserName,
     * receiverSecondaryUserId, receiverUserName}) by id, or onto the unsent local copy of a reply. Messages not stored before and not sent by
     * this admin are marked new and notified.
     */
    public void processResponse(String server_Json) {
        String adminId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", context);
        boolean isNewMessage = false;
        // Both update and insert go through this one writable database, inside the transaction
        // opened below.
        SQLiteDatabase db = MainDAO.getDAOObj(context).getWritableDatabase();
        try {
            db.beginTransaction();
            JSONArray messages = new JSONObject(server_Json).getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject messageObj = messages.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put("id", messageObj.getString("messageId"));
                values.put("message", messageObj.getString("message"));
                values.put("senderId", messageObj.getString("senderSecondaryUserId"));
                values.put("senderName", messageObj.getString("senderUserName"));
                values.put("receiverId", messageObj.getString("receiverSecondaryUserId"));
                values.put("receiverName", messageObj.getString("receiverUserName"));
                values.put("eventId", eventId);
                // Matches the row by messageId, or an id-less row with the same sender and text;
                // for example, a row with null id from sender "A" saying "hi" takes the id when
                // the server returns it. 0 rows changed means the message is new. Updated rows
                // keep their isNew flag, since values has no "isNew" on this path.
                if (db.update(MainDAO.tableName_messages, values, "eventId=? AND (id=? OR (id IS NULL AND senderId=? AND message=?))",
                        new String[]{eventId, messageObj.getString("messageId"), messageObj.getString("senderSecondaryUserId"), messageObj.getString("message")}) == 0) {
                    // A null stored admin id is compared as an empty string.
                    boolean isIncoming = messageObj.getString("senderSecondaryUserId").compareTo(adminId != null ? adminId : "") != 0;
                    values.put("isNew", isIncoming ? 1 : 0);
                    db.insert(MainDAO.tableName_messages, null, values);
                    // Once any incoming message is inserted, the flag stays true for the rest of
                    // the batch.
                    isNewMessage |= isIncoming;
                }
            }
            // Marked only after every message is written; a JSONException part way skips it, so
            // endTransaction rolls back the rows already written in this batch.
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "MessageService :: processResponse()", context);
        } finally {
            db.endTransaction();
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(newMessage_intentBroadcastName));
        if (isNewMessage && notificationUtils != null)
            notificationUtils.showNotification(NotificationUtilsInterface.ACTION_MESSAGE);
    }

    @Override
    public void onHandleWork(Intent intent) {
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        // Optional; when present it is initialised with this service's context before
        // processResponse can use it.
        notificationUtils = intent.getParcelableExtra("notificationUtils");
        if (notificationUtils != null)
            notificationUtils.initialize(context);
        eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        // An explicit "actionId" wins; without one, a "message" extra selects a reply and its
        // absence selects a fetch. The reply goes to "senderSecondaryUserId", the sender of the
        // message being answered.
        switch (intent.getIntExtra("actionId", intent.hasExtra("message") ? ACTION_SENDREPLY : ACTION_GETMESSAGES)) {
            case ACTION_GETMESSAGES:
                getMessages(intent.getStringExtra("senderSecondaryUserId"), intent.getStringExtra("response"));
                break;
            case ACTION_SENDREPLY:
                sendReply(intent.getStringExtra("message"), intent.getStringExtra("senderSecondaryUserId"));
                break;
        }
    }
}
