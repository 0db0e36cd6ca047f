package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Message;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;

/*********************************************************************************
 * DAO
 *********************************************************************************
 * Name		:	MessageDAO
 * Purpose	:	To handle all messages local operations in an event
 *********************************************************************************/
public class MessageDAO
{
	/***
	 * Main submodule
	 */

	MainDAO		DAOObj;
	/**
	 * Every query, update and insert in this class is limited to this event. The same user id in
	 * another event is not seen.
	 */
	String		eventId;
	Context 	context;

	/***
	 * Main submodule
	 */

	/***
	 * Overridable submodule
	 */

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	MessageDAO
	 * Input	:	String eventId, Context context
	 * Output	:	None
	 * Purpose	:	To assign DAO and class objects
	 *********************************************************************************/
	public MessageDAO(String eventId, Context context)
	{
		// The context is used only for error reporting here.
		this.DAOObj = MainDAO.getDAOObj(context);
		this.eventId = eventId;
		this.context = context;
	}
	/*********************************************************************************/

	/***
	 * Overridable submodule
	 */

	/***
	 * Public objects submodule
	 */

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	getUserMessages
	 * Input	:	String secondaryUserId: The secondary user id of the user
	 * Output	: 	ArrayList<Message>: A list of all messages of a user
	 * Purpose	:	To retrieve all messages of a user
	 *********************************************************************************/
	public ArrayList<Message> getUserMessages(String secondaryUserId)
	{

		Cursor          cursor = null;
		ArrayList<Message> messageList = new ArrayList<Message>();

		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try
		{
			db.beginTransaction();

			String 		tableName= MainDAO.tableName_messages;
			String[] 	columns =
					{
							"id",
							"message",
							"senderId",
							"senderName",
							"receiverId",
							"receiverName"
					};
			// Matches both directions of a conversation: rows the user sent and rows the user
			// received. There is no ORDER BY, so the list comes in whatever order SQLite returns.
			String 		selection = "eventId=? AND (senderId=? OR receiverId=?)";
			String[]	selectionArgs = {eventId, secondaryUserId, secondaryUserId};

			cursor = db.query(tableName, columns, selection, selectionArgs, null, null, null);

			while (cursor.moveToNext())
			{
				// Column indexes follow the columns array: 0 id, 1 message, 2 senderId, 3
				// senderName, 4 receiverId, 5 receiverName. Message takes them as id, receiver id,
				// receiver name, sender id, sender name, text.
				Message message = new Message(cursor.getString(0), cursor.getString(4), cursor.getString(5),
											cursor.getString(2), cursor.getString(3), cursor.getString(1));
				messageList.add(message);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{ ErrorService.reportError("Exception", e.getStackTrace(), "MessageDAO :: getUserMessages()", context); }
		finally
		{ if (cursor != null) cursor.close(); db.endTransaction(); }

		// Never null. On an exception, the rows read before it are still returned.
		return messageList;
	}
	/*********************************************************************************/

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	getSenders
	 * Input	:	String adminId: The secondary user id of the admin, left out
	 * Output	: 	ArrayList<Message>: One message per sender, new if any of theirs is
	 * Purpose	:	To list the users who sent messages
	 *********************************************************************************/
	public ArrayList<Message> getSenders(String adminId)
	{
		ArrayList<Message> senderList = new ArrayList<Message>();
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		Cursor cursor = null;
		try
		{
			db.beginTransaction();
			cursor = db.query(MainDAO.tableName_messages, new String[]{"senderId", "senderName", "MAX(isNew)"},
					"eventId=? AND senderId<>?", new String[]{eventId, adminId}, "senderId", null, null);
			while (cursor.moveToNext())
			{
				Message message = new Message(null, null, null, cursor.getString(0), cursor.getString(1), null);
				message.setIsNew(cursor.getInt(2) == 1);
				senderList.add(message);
			}
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{ ErrorService.reportError("Exception", e.getStackTrace(), "MessageDAO :: getSenders()", context); }
		finally
		{ if (cursor != null) cursor.close(); db.endTransaction(); }
		return senderList;
	}
	/*********************************************************************************/

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	insertMessage_local
	 * Input	:	Message message: The message object
	 * Output	: 	None
	 * Purpose	:	To insert a message sent by a user in the database
	 *********************************************************************************/
	public void insertMessage_local(Message message)
	{
		ContentValues 	values = new ContentValues();
		SQLiteDatabase 	db = DAOObj.getWritableDatabase();

		try
		{
			db.beginTransaction();

			values.put("message", 		message.getMessage());
			values.put("senderId", 		message.getSenderSecondaryUserId());
			values.put("senderName", 	message.getSenderUserName());
			values.put("receiverId", 	message.getReceiverSecondaryUserId());
			values.put("receiverName", 	message.getReceiverUserName());
			// id and isNew are not set, so both are NULL. Such a row is not counted by
			// isAnyNewMessage until setNewMessageStatus sets isNew.
			values.put("eventId", 		eventId);

			db.insert(MainDAO.tableName_messages,"message", values);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{ ErrorService.reportError("Exception", e.getStackTrace(), "MessageDAO :: addNewMessageFromLocal()", context); }
		finally
		{ db.endTransaction(); }
	}
	/*********************************************************************************/

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	setNewMessageStatus
	 * Input	:	String userId: The secondary user id of the user
	 * 				boolean status: The new "is new" status
	 * Output	: 	None
	 * Purpose	:	To set the "is new" status of all messages exchanged with a user
	 *********************************************************************************/
	public void setNewMessageStatus(String userId, boolean status)
	{
		ContentValues values = new ContentValues();
		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try
		{
			db.beginTransaction();

			// Stored as 1 or 0; isAnyNewMessage looks for the 1.
			values.put("isNew", status?1:0);
			String 		table 		= MainDAO.tableName_messages;
			// Same conversation filter as getUserMessages, so sent and received rows change
			// together.
			String 		whereClause = "eventId=? AND (senderId=? OR receiverId=?)";
			String[] 	whereArgs 	= {eventId, userId, userId};

			db.update(table,values,whereClause,whereArgs);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{ ErrorService.reportError("Exception", e.getStackTrace(), "MessageDAO :: setNewMessageStatus()", context); }
		finally
		{ db.endTransaction(); }
	}
	/*********************************************************************************/
	
	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	isAnyNewMessage
	 * Input	:	
	 * 					None
	 * Output	: 	hasMessages: true-if there is a new message else false
	 * 
	 * Purpose	:	To retrieve from database if any new message has arrived
	 *********************************************************************************/
	public boolean isAnyNewMessage()
	{
		Cursor		cursor = null;
		boolean 	hasMessages = false;

		SQLiteDatabase 	db = DAOObj.getWritableDatabase();
		try
		{
			db.beginTransaction();

			String 		tableName 	= MainDAO.tableName_messages;
			String[] 	columns 	= {"isNew"};
			String 		selection 	= "isNew=? AND eventId=?";
			// The "1" is bound as text. isNew has numeric affinity, so SQLite converts the
			// argument and it matches rows stored as the integer 1.
			String[] 	selectionArgs = {"1", eventId};

			cursor=db.query(tableName, columns, selection, selectionArgs, null, null, null);
			// True if at least one row matched. Also false when the query throws.
			hasMessages = cursor.moveToNext();
			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{
			ErrorService.reportError("Exception", e.getStackTrace(), "MessageDAO ;: isAnyNewMessage()", context);
		}
		finally
		{
			if (cursor != null) cursor.close();
			db.endTransaction();
		}
		return hasMessages;
	}
	/*********************************************************************************/

	/***
	 * Public objects submodule
	 */

}
