/*
 * Background service for chat messages. onHandleWork sends ACTION_RECEIVE to receiveMessages and
 * ACTION_SEND to sendMessage, which posts one outgoing message. receiveMessages either stores
 * message JSON that came with the push or fetches one message or the event's whole history. Every
 * received batch passes through the static processResponse_get. It drops senders on the spam list,
 * sets the isNew flags, stores the rest through MessagesDAO, raises a notification and broadcasts.
 * For a subgroup broadcast message, subgroup membership is refreshed first and synchronously.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.MessagesDAO;
import velvinia.cityConn.DAO.SubgroupDAO;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends and receives chat messages. Broadcast and help chats use pseudo user ids of the form
 * "<base>_<eventId>_<subgroupId|null>", where the base holds four "_"-separated parts.
 */
public class MessageService extends JobIntentService {

    /**
     * Set by whichever constructor ran. The system uses the no-argument one when it creates the
     * service. The Context one lets processResponse_get use the instance methods from static code.
     */
    Context context;
    /**
     * Values of the "actionId" extra. Any other value, including the default 0, is ignored.
     */
    public final static int ACTION_RECEIVE = 1;
    public final static int ACTION_SEND = 2;

    /**
     * Each of these bases splits into exactly four parts on "_", which is what
     * getSpecificSecondaryUserId relies on to tell a base from a complete id.
     */
    public static String secondaryUserId_broadcast = "LORDELOR_BROADCAST_SECONDARY_USERID";
    public static String secondaryUserId_help = "LORDELOR_HELP_SECONDARY_USERID";
    public static String userName_broadcast = "Everybody";
    public static String userName_help = "Help";
    public static String userSelfName = "Me";
    /**
     * Action of the local broadcast sent after received messages are stored.
     */
    public static String newMessages_intentBroadcastName = "velvinia.cityConn.broadcastIntent.NewMessages";

    public MessageService(){
        context = this;
    }

    public MessageService(Context context){
        this.context = context;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        switch(workIntent.getIntExtra("actionId", 0)){
            case ACTION_RECEIVE:
                receiveMessages(workIntent.getStringExtra("eventId"), workIntent.getStringExtra("senderSecondaryUserId"), workIntent.getStringExtra("messageId"),
                        workIntent.getBooleanExtra("isBroadcastMessages", false), workIntent.getBooleanExtra("isHelpMessages", false),
                        workIntent.getStringExtra("subgroupId"), workIntent.getStringExtra("messageDetails"));
                break;
            case ACTION_SEND:
                // Here subgroupId is read as an int extra that defaults to 0, unlike the String
                // extra read for receiving.
                sendMessage(workIntent.getStringExtra("message"), workIntent.getStringExtra("messageId"), workIntent.getStringExtra("senderSecondaryUserId"),
                        workIntent.getStringExtra("receiverSecondaryUserId"), workIntent.getIntExtra("subgroupId", 0));
                break;
        }
    }

    /**
     * A complete id (six or more parts) is returned as it is; a base gets the event and subgroup
     * appended.
     */
    public static String getSpecificSecondaryUserId(String userIdOrBase, String eventId, String subgroupId){
        // Example: secondaryUserId_help has 4 parts, so with eventId "12" and subgroupId "null" it
        // becomes "LORDELOR_HELP_SECONDARY_USERID_12_null", which has 6 parts. Passing that back
        // returns it unchanged because 6 > 4. An eventId that contains "_" also adds parts.
        if(userIdOrBase.split("_").length > 4)
            return userIdOrBase;
        return userIdOrBase + "_" + eventId + "_" + subgroupId;
    }

    /**
     * The preference is a " ; "-separated list of ids, and each entry must equal the whole id
     * exactly. With "a ; b", "b" matches but "b " does not. An unset key reads through the
     * getSharedPreferencesString default, and the loop runs only while StringUtils.isValid accepts
     * the list.
     */
    public boolean isMessageSenderSpammer(String secondaryUserId){
        String spamList = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_MessageSenderSpam", context);
        for(int i = 0; StringUtils.isValid(spamList) && i < spamList.split(" ; ").length; i++){
            if(spamList.split(" ; ")[i].equals(secondaryUserId))
                return true;
        }
        return false;
    }

    /**
     * With details from the push they are stored directly; otherwise the one message, or with no
     * message id all of the event's messages, are fetched.
     */
    public void receiveMessages(String eventId, String senderSecondaryUserId, String messageId, boolean isBroadcastMessages, boolean isHelpMessages, String subgroupId, String messageDetails){
        // The string "null" is the subgroup part of pseudo ids that have no subgroup, so it is
        // excluded here. Subgroups are stored before the message, and this call blocks the job
        // until they are.
        if(isBroadcastMessages && StringUtils.isValid(subgroupId) && !subgroupId.equals("null"))
            getSubgroupUsers(eventId);

        // Details that came with the push are stored without a network call. The return keeps the
        // fetch below from also running.
        if(StringUtils.isValid(messageDetails)) {
            processResponse_get(messageDetails, eventId, context);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        // Without a messageId the whole history of the event is requested. A messageId switches to
        // the single-message endpoint and adds the filters below.
        String url = Urls.getUrl(Urls.message_getAllMessages);
        if(StringUtils.isValid(messageId)){
            url = Urls.getUrl(Urls.message_getMessage);
            params.put("messageId", messageId);
            if(StringUtils.isValid(senderSecondaryUserId))
                params.put("senderSecondaryUserId", senderSecondaryUserId);
            // Sent as "true" or "false".
            params.put("isBroadcastMessages", Boolean.toString(isBroadcastMessages));
            params.put("isHelpMessages", Boolean.toString(isHelpMessages));
            if(StringUtils.isValid(subgroupId))
                params.put("subgroupId", subgroupId);
        }
        // TYPE_MESSAGERECEIVE lets NetworkUtils keep a fetch that got no response, so it can be
        // replayed later.
        Response response = new Response(new NetworkUtils(context, params, false, url, UnsentService.TYPE_MESSAGERECEIVE, false, true).getResponse(), context);
        if(response.isSuccess())
            processResponse_get(response.getResponse_jsonStr(), eventId, context);
        else
            ErrorService.reportError("NetworkResponseError", null, "MessageService :: receiveMessages() - " + response.getStatusMsg(), context);
    }

    /**
     * Stores the "messages" array without those from blocked senders, then notifies and
     * broadcasts.
     */
    public static void processResponse_get(String response, String eventId, Context context){
        // A null or empty body is ignored. No notification or broadcast is sent.
        if(response != null && response.length() > 0){
            try {
                JSONObject responseObject = new JSONObject(response);
                // A body without a "messages" array stores nothing and sends neither a
                // notification nor a broadcast.
                if(responseObject.has("messages")){
                    JSONArray messages = responseObject.getJSONArray("messages");
                    JSONArray acceptedMessages = new JSONArray();
                    // Built on the given context only to reach isMessageSenderSpammer, which needs
                    // the preferences.
                    MessageService messageService = new MessageService(context);
                    // When no id was ever stored this is null. equals then returns false, so every
                    // message is treated as someone else's.
                    String selfId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
                    for(int i = 0; i < messages.length(); i++){
                        JSONObject message = messages.getJSONObject(i);
                        // getString throws when a message lacks senderSecondaryUserId. That aborts
                        // the whole batch before anything is stored.
                        if(messageService.isMessageSenderSpammer(message.getString("senderSecondaryUserId")))
                            continue;
                        // Own messages are never new, and keep the id the sending screen stored.
                        if(message.getString("senderSecondaryUserId").equals(selfId)){
                            message.put("isNew", false);
                            // isNull is true both when the key is absent and when it is JSON null,
                            // so only a real value replaces the server's id.
                            if(!message.isNull("clientMessageId"))
                                message.put("messageId", message.getString("clientMessageId"));
                        }
                        else if(!message.has("isNew"))
                            message.put("isNew", true);
                        // A server-supplied eventId is kept. Only a missing one is filled with the
                        // requested event, so every stored row belongs to an event.
                        if(!message.has("eventId"))
                            message.put("eventId", eventId);
                        acceptedMessages.put(message);
                    }
                    // Runs even when every message was filtered out, and the notification and
                    // broadcast still follow.
                    new MessagesDAO(context, eventId).addMessages(acceptedMessages);
                    new NotificationUtils(9, eventId, context).messageNotification();
                    // Sent after storage, so a receiver that reads MessagesDAO sees the new rows.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(newMessages_intentBroadcastName));
                }
            } catch(JSONException e){
                // One bad entry discards the whole batch, because storage happens only after the
                // loop.
                ErrorService.reportError("JSONException", e.getStackTrace(), "MessageService :: processResponse_get()", context);
            }
        }
    }

    /**
     * The message is already stored locally by the sender's screen.
     */
    public void sendMessage(String message, String messageId, String senderSecondaryUserId, String receiverSecondaryUserId, int subgroupId){
        HashMap<String, String> params = new HashMap<>();
        // The event comes from the current-event preference at send time, not from the intent.
        params.put("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        params.put("message", message);
        params.put("messageId", messageId);
        params.put("senderSecondaryUserId", senderSecondaryUserId);
        params.put("receiverSecondaryUserId", receiverSecondaryUserId);
        params.put("subgroupId", Integer.toString(subgroupId));
        // The response is discarded. With TYPE_MESSAGESEND, NetworkUtils keeps a send that got no
        // response so it can be replayed.
        new NetworkUtils(context, params, false, Urls.getUrl(Urls.message_sendMessage), UnsentService.TYPE_MESSAGESEND, false, true).getResponse();
    }

    /**
     * Stores the event's subgroups and their members, so a subgroup's broadcast chat can be listed.
     */
    public void getSubgroupUsers(String eventId){
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        // Blocks the calling thread; receiveMessages depends on this to have subgroups stored
        // before messages.
        Response response = new Response(new NetworkUtils(context, params, false, Urls.getUrl(Urls.subgroups_getSubgroupUsers), UnsentService.TYPE_NOACTION, false, true).getResponse(), context);
        try {
            if(response.isSuccess() && StringUtils.isValid(response.getResponse_jsonStr())){
                JSONObject responseObject = new JSONObject(response.getResponse_jsonStr());
                if(responseObject.has("subgroups")){
                    JSONArray subgroups = responseObject.getJSONArray("subgroups");
                    SubgroupDAO subgroupDAO = new SubgroupDAO(context, eventId);
                    // The whole array is stored first. Then each subgroup's "users" array is
                    // stored under its "id", converted to a String. A subgroup without an integer
                    // "id" throws and stops the rest of the loop.
                    subgroupDAO.insertSubgroups(subgroups);
                    for(int i = 0; i < subgroups.length(); i++){
                        if(subgroups.getJSONObject(i).has("users"))
                            subgroupDAO.insertSubgroupUsers(subgroups.getJSONObject(i).getJSONArray("users"), Integer.toString(subgroups.getJSONObject(i).getInt("id")));
                    }
                }
            }
        } catch(JSONException e){
            // Only parse errors are reported. An unsuccessful response leaves the subgroups
            // unchanged without a report.
            ErrorService.reportError("JSONException", e.getStackTrace(), "MessageService :: getSubgroupUsers()", context);
        }
    }
}
