/*
 * Stores error records in a local SQLite table and reads or removes them, each call in its own
 * transaction on the database obtained from MainDAO. insertError writes one Error, getErrors turns
 * every stored row into an Error and empties the table when it finds none, and deleteError removes
 * one row by id. Failures while reading or deleting go to ErrorService.reportError, while failures
 * while inserting are dropped.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Error;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;

public class ErrorDAO {

    MainDAO DAOObj;
	Context context;

	/**
	 * The select lists its columns in the order getErrors reads them by index: 0 id, 1 name, 2
	 * secondaryUserId, 3 eventId, 4 stackTrace, 5 comment, 6 timestamp, 7 appVersion.
	 */
	String  deleteError_sql = "DELETE FROM " + MainDAO.tableName_errors + " WHERE id=?",
			getErrors_sql   = "SELECT id, name, secondaryUserId, eventId, stackTrace, comment, timestamp, appVersion FROM " + MainDAO.tableName_errors;

	public ErrorDAO(Context context) {
        DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
	}

	public void insertError( Error error ) {

		SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues  cv = new ContentValues();
		// Any exception is swallowed here; setTransactionSuccessful is then skipped, so
		// endTransaction rolls the insert back and the caller is not told.
		try {
			db.beginTransaction();
			cv.put( "name", error.getName() );
			cv.put( "secondaryUserId", error.getSecondaryUserId() );
			cv.put( "eventId", error.getEventId() );
			cv.put( "stackTrace", error.getStackTrace() );
			cv.put( "comment", error.getComment() );
			cv.put( "timestamp", error.getTimestamp() );
			cv.put( "appVersion", error.getAppVersion() );
            db.insert(MainDAO.tableName_errors, null, cv);
            db.setTransactionSuccessful();
		}
		catch( Exception ex) {}
		finally { db.endTransaction(); }
	}

	/**
	 * Returns null, not an empty list, when the table has no rows or the first read fails; a
	 * failure after some rows returns the rows read so far, while the transaction is rolled back.
	 */
	public ArrayList<Error> getErrors() {

		SQLiteDatabase    db      = DAOObj.getWritableDatabase();
		ArrayList<Error>  errors  = null;
		Cursor            cursor  = null;

		try {
			db.beginTransaction();
			cursor = db.rawQuery( getErrors_sql, null );
			while( cursor.moveToNext() ) {
				// The constructor takes name, stack trace, comment and context; the remaining
				// columns are set afterwards through setters.
				Error error = new Error( cursor.getString( 1 ), cursor.getString( 4 ), cursor.getString( 5 ), this.context );
				error.setId( cursor.getInt( 0 ) );
				error.setSecondaryUserId( cursor.getString( 2 ) );
				error.setEventId( cursor.getString( 3 ) );
				error.setTimestamp( cursor.getString( 6 ) );
				error.setAppVersion( cursor.getString( 7 ) );
				if( errors == null ) {
					errors = new ArrayList<Error>();
                }
				errors.add( error );
			}
			if( errors == null ) { // No errors were read, so clear the table's contents.
				db.delete( MainDAO.tableName_errors, null, null );
			}
			db.setTransactionSuccessful();
		}
		catch( Exception ex) {
			ErrorService.reportError( "Exception", ex.getStackTrace(), "ErrorDAO :: getErrors()", this.context );
		}
		finally {
			if( cursor != null ) { cursor.close(); }
			db.endTransaction();
		}

		return errors;
	}

	public void deleteError( int id ) {

		SQLiteDatabase  db     = DAOObj.getWritableDatabase();
		Cursor            cursor = null;

		try {
			db.beginTransaction();
			cursor = db.rawQuery( deleteError_sql, new String[]{Integer.toString( id )} );
			// Moving the cursor executes the delete statement.
			cursor.moveToNext();
			db.setTransactionSuccessful();
		}
		catch( Exception ex) {
			ErrorService.reportError( "Exception", ex.getStackTrace(), "ErrorDAO :: deleteError()", this.context );
		}
		finally {
			if( cursor != null ) { cursor.close(); }
			db.endTransaction();
		}
	}
}
