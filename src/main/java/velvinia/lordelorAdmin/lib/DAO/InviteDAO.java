package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.InviteMessage;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

/**
 * Stores the invite message for one event, keyed by eventId.
 */
public class InviteDAO {

	MainDAO DAOObj;
	Context context;
	String eventId;

	public InviteDAO(final String eventId, final Context cont) {
		DAOObj = MainDAO.getDAOObj(cont);
		this.eventId = eventId;
		context = cont;

	} // End of constructor.

	/**
	 * Returns null both when no row exists for this event and when the query fails.
	 */
	public InviteMessage getMessage() {

		Cursor cursor = null;
		InviteMessage invite = null;

		SQLiteDatabase db = DAOObj.getWritableDatabase();

		try {

			db.beginTransaction();

			cursor = db.query(MainDAO.tableName_invite,
					new String[] { "inviteMessage", "inviteMessageDefault" },
					"eventId=?", new String[] { eventId }, null, null, null);

			if (cursor.moveToNext()) {
				invite = new InviteMessage(cursor.getString(0),
						cursor.getString(1));
			} // End of if block.

			db.setTransactionSuccessful();

		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(),
					"InviteDAO :: getMessage()", context);
		} // End of catch block.
		finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		} // End of finally block.

		return invite;
	} // End of getMessage method.

	public void insertMessage(final String message,
			final String customMessageFlag) {

		// The existence check runs in its own transaction before this one starts. If that lookup
		// fails it returns null, so this method takes the insert path.
		boolean insertFlag = (getMessage() == null ? true : false);
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ContentValues values = new ContentValues();

		try {

			db.beginTransaction();

			values.put("inviteMessage", message);
			values.put("inviteMessageDefault", customMessageFlag);

			if (insertFlag) {
				values.put("eventId", eventId);
				db.insert(MainDAO.tableName_invite, null, values);
			} // End of if block.
			else {
				db.update(MainDAO.tableName_invite, values, "eventId=?",
						new String[] { eventId });
			} // End of else block.

			db.setTransactionSuccessful();

		} // End of try block.
		catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(),
					"InviteDAO :: insertMessage()", context);
		} // End of catch block.
		finally {
			db.endTransaction();
		} // End of finally block.

	} // End of insertMessage method.

} // End of InviteDAO class.
