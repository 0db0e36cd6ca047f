/*
 * Stores and reads the chat messages of one event in MainDAO's messages table, scoping every query
 * by the eventId given at construction. addMessages upserts server messages by id, getMessages
 * reads one chat and can mark it read in the same transaction, and getNewMessageSenders groups
 * unread messages by the chat they belong to. Each method runs in its own transaction and reports
 * failures to ErrorService instead of throwing. On failure the transaction is rolled back, and
 * callers get whatever result was built so far.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Message;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.HelperUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and writes the chat messages of one event. A broadcast chat is every message sent to the
 * broadcast id; any other chat (a user, help) is the messages between the two ids.
 */
public class MessagesDAO {
    /**
     * Shared database helper obtained from MainDAO.getDAOObj.
     */
    MainDAO DAOObj;
    Context context;
    String eventId;

    public MessagesDAO(Context context, String eventId) {
        this.DAOObj = MainDAO.getDAOObj(context);
        this.context = context;
        this.eventId = eventId;
    }

    /**
     * Stores objects of the Message.getJSON form; a message already stored under its id is
     * updated and keeps its read state.
     */
    public void addMessages(JSONArray messages) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        try {
            db.beginTransaction();
            // A null array stores nothing but still commits an empty transaction.
            for (int i = 0; messages != null && i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                ContentValues values = new ContentValues();
                // getString throws when a required key is missing, which aborts the whole batch;
                // the name fields use optString, so a missing name is stored as "".
                values.put("id", message.getString("messageId"));
                values.put("eventId", this.eventId);
                values.put("message", message.getString("message"));
                values.put("senderId", message.getString("senderSecondaryUserId"));
                values.put("senderName", message.optString("senderUserName"));
                values.put("receiverId", message.getString("receiverSecondaryUserId"));
                values.put("receiverName", message.optString("receiverUserName"));
                values.put("timestamp", message.getString("timestamp"));
                // Update first and insert only when no row matched. isNew is written only on
                // insert (false when absent from the JSON), so a message that is received again
                // keeps the read state it already has.
                if (db.update(MainDAO.tableName_messages, values, "id=? AND eventId=?", new String[]{message.getString("messageId"), this.eventId}) == 0) {
                    values.put("isNew", message.optBoolean("isNew"));
                    db.insert(MainDAO.tableName_messages, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // A failure skips setTransactionSuccessful, so endTransaction rolls back every message
            // of the batch, including those before the failing entry.
            ErrorService.reportError("Exception", ex.getStackTrace(), "MessagesDAO :: addMessages()", this.context);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Oldest first; null when there are none. isOnlyNew keeps the unread ones, isMarkRead marks
     * the returned ones read.
     */
    public ArrayList<Message> getMessages(String selfId, String otherId, boolean isBroadcast, boolean isHelp, boolean isOnlyNew, boolean isMarkRead) {
        ArrayList<Message> messages = null;
        // Broadcast gives "eventId=? AND receiverId=?" with args [eventId, otherId], so selfId is
        // unused. Otherwise both directions match with args [eventId, selfId, otherId, otherId,
        // selfId]. isOnlyNew appends " AND isNew=1".
        String selection = "eventId=? AND " + (isBroadcast ? "receiverId=?" : "((senderId=? AND receiverId=?) OR (senderId=? AND receiverId=?))")
                + (isOnlyNew ? " AND isNew=1" : "");
        String[] selectionArgs = isBroadcast ? new String[]{this.eventId, otherId} : new String[]{this.eventId, selfId, otherId, otherId, selfId};
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        try {
            db.beginTransaction();
            Cursor c = db.query(MainDAO.tableName_messages, new String[]{"id", "receiverId", "receiverName", "senderId", "senderName", "message", "timestamp", "isNew"},
                    selection, selectionArgs, null, null, "timestamp");
            while (c.moveToNext()) {
                // The list is created on the first row, so a chat with no matching rows returns
                // null rather than an empty list.
                if (messages == null) messages = new ArrayList<>();
                messages.add(new Message(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getInt(7) != 0));
            }
            c.close();
            // Reuses the same selection and args, so only the rows just returned are marked read;
            // with isOnlyNew that is exactly the unread ones.
            if (isMarkRead) {
                ContentValues values = new ContentValues();
                values.put("isNew", false);
                db.update(MainDAO.tableName_messages, values, selection, selectionArgs);
            }
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            // A failure rolls back the read marking but still returns the messages collected
            // before it.
            ErrorService.reportError("Exception", ex.getStackTrace(), "MessagesDAO :: getMessages()", this.context);
        } finally {
            db.endTransaction();
        }
        return messages;
    }

    /**
     * The chats with unread messages, keyed by the id the chat is with (the sender, or the
     * broadcast id a message went to), with that name as value. Never null.
     */
    public HashMap<String, String> getNewMessageSenders() {
        HashMap<String, String> senders = new HashMap<>();
        // If no user id is stored, equals is false for every row, so every message is keyed by its
        // receiver.
        String selfId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", this.context);
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        try {
            db.beginTransaction();
            Cursor c = db.query(MainDAO.tableName_messages, new String[]{"senderId", "senderName", "receiverId", "receiverName"},
                    "eventId=? AND isNew=1", new String[]{this.eventId}, null, null, null);
            while (c.moveToNext()) {
                // A message to the user is keyed by its sender, and any other message (a
                // broadcast, or one the user sent) by its receiver. For example, sender A to self
                // gives A mapped to A's name, and any sender to broadcast id B gives B mapped to
                // B's name. Repeated keys overwrite, so each chat appears once.
                boolean isToSelf = c.getString(2).equals(selfId);
                senders.put(isToSelf ? c.getString(0) : c.getString(2), isToSelf ? c.getString(1) : c.getString(3));
            }
            c.close();
            db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "MessagesDAO :: getNewMessageSenders()", this.context);
        } finally {
            db.endTransaction();
        }
        return senders;
    }
}
