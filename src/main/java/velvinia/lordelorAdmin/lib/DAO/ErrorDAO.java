/*
 * Stores error records in MainDAO's errors table: insertError writes one Error bean, getErrors
 * reads every stored row back as Error beans, and deleteError removes one row by id. Each call
 * runs in its own transaction on a writable database.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Error;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;

public class ErrorDAO {

    MainDAO DAOObj;
    String getErrors_sql;
    String deleteError_sql;
    Context context;

    public ErrorDAO( Context context ) {
        // Column order here fixes the cursor indexes used in getErrors: 0 id, 1 name, 2
        // secondaryUserId, 3 eventId, 4 stackTrace, 5 comment, 6 timestamp, 7 appVersion.
        this.getErrors_sql   = "SELECT id, name, secondaryUserId, eventId, stackTrace, comment, timestamp, appVersion FROM " + MainDAO.tableName_errors;
        this.deleteError_sql = "DELETE FROM " + MainDAO.tableName_errors + " WHERE id=?";
        this.DAOObj          = MainDAO.getDAOObj( context );
    	this.context         = context;
    }

    /**
     * Inserts one error row; id is not set here. Any exception is dropped without reporting, and
     * the transaction then ends without being marked successful, so nothing is written.
     */
    public void insertError( Error errorObj ) {    	
    	SQLiteDatabase db = this.DAOObj.getWritableDatabase();
    	ContentValues InsertValues = new ContentValues();

    	try {
    		db.beginTransaction();

    		InsertValues.put( "name", errorObj.getName() );
    		InsertValues.put( "secondaryUserId", errorObj.getSecondaryUserId() );
    		InsertValues.put( "eventId", errorObj.getEventId() );
    		InsertValues.put( "stackTrace", errorObj.getStackTrace() );
    		InsertValues.put( "comment", errorObj.getComment() );
    		InsertValues.put( "timestamp", errorObj.getTimestamp() );
    		InsertValues.put( "appVersion", errorObj.getAppVersion() );

    		db.insert( MainDAO.tableName_errors, null, InsertValues );
    		db.setTransactionSuccessful();
    	} catch( Exception e ) {
    	} finally {
    		db.endTransaction();
    	} 	
    }

    /**
     * Returns every stored error, or null when the table has no rows or the read fails.
     */
    public ArrayList<Error> getErrors() {    	
    	SQLiteDatabase db = this.DAOObj.getWritableDatabase();
    	ArrayList<Error> beanObjsList = null;
    	Cursor cursor = null;
    	
    	try {
    		db.beginTransaction();

    		cursor = db.rawQuery( this.getErrors_sql, null );
    		
    		while( cursor.moveToNext() ) {
    			// The constructor takes name, stackTrace and comment; the other fields are set
    			// afterwards from their columns.
    			Error beanObj = new Error( cursor.getString( 1 ), cursor.getString( 4 ), cursor.getString( 5 ), this.context );
    			beanObj.setId( cursor.getInt( 0 ) );
    			beanObj.setSecondaryUserId( cursor.getString( 2 ) );
    			beanObj.setEventId( cursor.getString( 3 ) );
    			beanObj.setTimestamp( cursor.getString( 6 ) );
    			beanObj.setAppVersion( cursor.getString( 7 ) );
    			
    			if( beanObjsList == null )
    				beanObjsList = new ArrayList<Error>();
    			beanObjsList.add( beanObj );
    		}

            // When no rows were read, the table is also cleared inside the same transaction.
            if( beanObjsList == null )
                db.delete(MainDAO.tableName_errors, null, null);

    		db.setTransactionSuccessful();
    	} catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "ErrorDAO :: getErrors()", this.context );
    	} finally {
    		if( cursor != null )
    			cursor.close();
    		db.endTransaction();
    	}

        return beanObjsList;
    }

    /**
     * Removes the error with the given id; an id with no row changes nothing.
     */
    public void deleteError( int errorId ) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        
        try {
            db.beginTransaction();
            
            db.delete( MainDAO.tableName_errors, "id=?", new String[] { Integer.toString( errorId ) } );
            db.setTransactionSuccessful();
        } catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "ErrorDAO :: deleteError()", this.context );
        } finally {
            db.endTransaction();
        }
    }    
}
