/*
 * Holds one message between two users and turns it into a JSONObject for a given event. Messages
 * created on the device can take their id from generateMessageId.
 */
package velvinia.cityConn.Beans;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {
    String messageId;
    String message;
    String senderSecondaryUserId;
    String senderUserName;
    String receiverSecondaryUserId;
    String receiverUserName;
    String timestamp;
    boolean isNew;

    /**
     * Receiver arguments come before sender arguments, and the message text after both, unlike the
     * field order, so callers must pass them in this sequence.
     */
    public Message(String messageId, String receiverSecondaryUserId, String receiverUserName, String senderSecondaryUserId, String senderUserName, String message, String timestamp, boolean isNew){
        this.messageId=messageId;
        this.receiverSecondaryUserId=receiverSecondaryUserId;
        this.receiverUserName=receiverUserName;
        this.senderSecondaryUserId=senderSecondaryUserId;
        this.senderUserName=senderUserName;
        this.message=message;
        this.timestamp=timestamp;
        this.isNew=isNew;
    }

    /**
     * Ids are "LOCAL_" followed by the current epoch milliseconds; two calls within the same
     * millisecond return the same id.
     */
    static public String generateMessageId(){
        long mililisecTime = Calendar.getInstance().getTimeInMillis();
        return "LOCAL_"+mililisecTime;
    }

    /**
     * eventId is not stored on the message, so each caller supplies it. Null fields are left out,
     * because org.json's put removes the key for a null value. On a JSONException the error is
     * reported and the partly filled object is returned.
     */
    public JSONObject getJSON(String eventId, Context context){
        JSONObject messageJSON = new JSONObject();
        try {
            messageJSON.put("messageId", messageId);
            messageJSON.put("message", message);
            messageJSON.put("senderSecondaryUserId", senderSecondaryUserId);
            messageJSON.put("senderUserName", senderUserName);
            messageJSON.put("receiverSecondaryUserId", receiverSecondaryUserId);
            messageJSON.put("receiverUserName", receiverUserName);
            messageJSON.put("timestamp", timestamp);
            messageJSON.put("eventId", eventId);
            messageJSON.put("isNew", isNew);
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "Message :: getJSON()", context);
        }
        return messageJSON;
    }

    public String getMessageId(){ return messageId;}
    public String getSenderSecondaryUserId(){ return senderSecondaryUserId;}
    public String getMessage(){ return message;}
    public String getTimestamp(){ return timestamp;}
}
