/*
 * Keeps the event's check-in sessions and per-session attendee rows in local SQLite tables reached
 * through MainDAO, all scoped to the eventId given at construction.
 * insertCheckedinAndNonCheckedinUsers loads a session's attendee lists from JSON, and checkinUser
 * marks one attendee as checked in. getCheckedinOrNonCheckedinUsers with filterServerUpdated lists
 * rows whose isServerUpdated flag is still 0, and updateServerStatus sets that flag to 1 for one
 * row. Each method runs inside its own transaction, hands any exception to ErrorService and ends
 * the transaction in finally, so a failure rolls back its writes and the caller sees null or no
 * change rather than an exception.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Itinerary;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckinsDAO {

    /**
     * Database helper obtained from MainDAO.getDAOObj; each method opens its own writable database
     * from it.
     */
    MainDAO DAOObj;
    /**
     * Event id added as the first condition of every query, update and delete in this class.
     */
    String eventId;
    Context context;

    public CheckinsDAO( String eventId, Context context ) {
        this.eventId = eventId;
        this.DAOObj = MainDAO.getDAOObj( context );
        this.context = context;
    }

    /**
     * Sets isCheckin to 1 for the row matching this event, session checkinId and secondaryId.
     * isServerUpdated is left as is, so a row inserted as not checked in (flag 0) then shows up in
     * the pending list until updateServerStatus is called. If no row matches, nothing changes and
     * no error is raised.
     */
    public void checkinUser( int checkinId, String secondaryId ) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();

        try {
            db.beginTransaction();

            ContentValues cValues = new ContentValues();
            cValues.put( "isCheckin", "1" );

            db.update( MainDAO.tableName_checkinsUsers, cValues, "eventId=? AND checkinId=? AND secondaryUserId=?",
                    new String[] {  this.eventId, Integer.toString( checkinId ), secondaryId } );

            db.setTransactionSuccessful();
        } catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "CheckinDAO :: checkinUser()", this.context );
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Lists attendee rows with the given isCheckin state, sorted by userName, optionally limited
     * to one session and to rows whose isServerUpdated is 0. Returns null, not an empty list, when
     * nothing matches or the query fails.
     */
    public ArrayList<User> getCheckedinOrNonCheckedinUsers( boolean isCheckin, boolean filterServerUpdated, int checkinId ) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        ArrayList<String> tempList = new ArrayList<String>();
        tempList.add( this.eventId );
        tempList.add( ( isCheckin ? "1" : "0" ) );

        String whereClause = "eventId=? AND isCheckin=?";
        // A negative checkinId means all sessions of the event. Example: (true, true, -1) yields
        // "eventId=? AND isCheckin=? AND isServerUpdated=?" with arguments {eventId, "1", "0"}.
        if( checkinId >= 0 ) {
            whereClause = whereClause + " AND checkinId=?";
            tempList.add( Integer.toString( checkinId ) );
        }
        if( filterServerUpdated ) {
            whereClause = whereClause + " AND isServerUpdated=?";
            tempList.add( "0" );
        }

        ArrayList<User> usersList = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();

            // Parameters are collected in the same order as their placeholders are appended;
            // copyOf turns the Object[] from toArray into the String[] that query expects.
            String[] whereClauseParams = Arrays.copyOf( tempList.toArray(), tempList.size(), String[].class );

            cursor = db.query( MainDAO.tableName_checkinsUsers, new String[] { "checkinId", "secondaryUserId", "userName", "userEmail", "userPhone", "isCheckin" }, whereClause,
                    whereClauseParams, null, null, "userName" );

            while( cursor.moveToNext() ) {
                // Column indexes follow the projection above: 0 checkinId, 1 secondaryUserId, 2
                // userName, 3 userEmail, 4 userPhone.
                User user = new User( cursor.getString( 1 ), cursor.getString( 2 ), cursor.getString( 3 ), "", cursor.getString( 4 ), null, 0.0, 0.0, 0.0, this.context );
                // The flag comes from the isCheckin argument, which the where clause guarantees
                // matches the row.
                user.setCheckin( isCheckin );
                user.setCheckinId( cursor.getInt( 0 ) );

                if( usersList == null )
                    usersList = new ArrayList<User>();
                usersList.add( user );
            }

            db.setTransactionSuccessful();
        } catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "CheckinsDAO :: getCheckedinOrNonCheckedinUsers()", this.context );
        } finally {
            if( cursor != null )
                cursor.close();
            db.endTransaction();
        }

        return usersList;
    }

    /**
     * Sets isServerUpdated to 1 for one attendee row, taking it out of the set returned when
     * filterServerUpdated is true.
     */
    public void updateServerStatus( int checkinId, String secondaryId ) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        ContentValues updateValues = new ContentValues();

        try {
            db.beginTransaction();

            updateValues.put( "isServerUpdated", 1 );
            db.update( MainDAO.tableName_checkinsUsers, updateValues, "eventId=? and checkinId=? and secondaryUserId=?",
                    new String[] { this.eventId, Integer.toString( checkinId ), secondaryId } );

            db.setTransactionSuccessful();
        } catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "CheckinsDAO :: updateServerStatus()", this.context );
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Replaces a session's attendee rows with the given lists, but only while the event has no
     * checked-in rows still waiting to be sent (isServerUpdated 0). Otherwise the call does
     * nothing, so local check-ins not yet sent are kept.
     */
    public void insertCheckedinAndNonCheckedinUsers( JSONArray checkedinUsersArray, JSONArray nonCheckedinUsersArray, int checkinId ) {
        // Runs before the transaction below opens; this call opens and ends its own transaction.
        boolean isDBEmpty = ( getCheckedinOrNonCheckedinUsers( true, true, -1 ) == null );
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();

        if( isDBEmpty ) {
            try {
                db.beginTransaction();

                // Deleting and inserting in one transaction means a JSON error in any object, such
                // as a missing checkinId, userEmail or secondaryUserId that getInt or getString
                // rejects, rolls back the delete too and leaves the old rows in place.
                db.delete( MainDAO.tableName_checkinsUsers, "eventId=? AND checkinId=?", new String[] { this.eventId, Integer.toString( checkinId ) } );

                // Either array may be null and is then skipped.
                for( int i = 0; ( checkedinUsersArray != null ) && ( i < checkedinUsersArray.length() ); i++ ) {
                    ContentValues insertValues = new ContentValues();
                    JSONObject userJO = checkedinUsersArray.getJSONObject( i );
                    insertValues.put( "eventId", this.eventId );
                    // Each row takes the checkinId from its JSON object, not from the method
                    // argument that chose the rows to delete.
                    insertValues.put( "checkinId", userJO.getInt( "checkinId" ) );

                    insertValues.put( "userEmail", userJO.getString( "userEmail" ) );

                    insertValues.put( "isCheckin", "1" );
                    // Rows the server already reports as checked in are stored as already
                    // synchronised, so they never enter the pending list.
                    insertValues.put( "isServerUpdated", "1" );
                    insertValues.put( "secondaryUserId", userJO.getString( "secondaryUserId" ) );
                    insertValues.put( "userName", ( userJO.has( "userName" ) ) ? userJO.getString( "userName" ) : "" );
                    // The JSON key phoneNumber is stored in the userPhone column; userName and
                    // phone default to empty strings when absent.
                    insertValues.put( "userPhone", ( userJO.has( "phoneNumber" ) ) ? userJO.getString( "phoneNumber" ) : "" );

                    db.insert( MainDAO.tableName_checkinsUsers, null, insertValues );
                }

                for( int i = 0; ( nonCheckedinUsersArray != null ) && ( i < nonCheckedinUsersArray.length() ); i++ ) {
                    ContentValues insertValues = new ContentValues();
                    JSONObject userJO = nonCheckedinUsersArray.getJSONObject( i );

                    insertValues.put( "eventId", this.eventId );
                    insertValues.put( "checkinId", userJO.getInt( "checkinId" ) );

                    insertValues.put( "userEmail", userJO.getString( "userEmail" ) );

                    insertValues.put( "isCheckin", "0" );
                    // Not-checked-in rows start unsynchronised, so a later checkinUser makes them
                    // pending.
                    insertValues.put( "isServerUpdated", "0" );
                    insertValues.put( "secondaryUserId", userJO.getString( "secondaryUserId" ) );
                    insertValues.put( "userName", ( userJO.has( "userName" ) ) ? userJO.getString( "userName" ) : "" );
                    insertValues.put( "userPhone", ( userJO.has( "phoneNumber" ) ) ? userJO.getString( "phoneNumber" ) : "" );

                    db.insert( MainDAO.tableName_checkinsUsers, null, insertValues );
                }

                db.setTransactionSuccessful();
            } catch( Exception e ) {
                ErrorService.reportError( "Exception", e.getStackTrace(), "CheckinsDAO :: insertCheckedinAndNonCheckedinUsers()", this.context );
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Loads one session of this event by id, or null when no row matches or the query fails; only
     * the first row is read.
     */
    public Itinerary getCheckinSession( int sessionId ) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();

        Itinerary sessionObj = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();

            cursor = db.query( MainDAO.tableName_checkins, new String[] { "id", "name", "details", "isUnique" }, "eventId=? AND id=?",
                    new String[] { this.eventId, Integer.toString( sessionId ) }, null, null, null );

            if( cursor.moveToNext() ) {
                sessionObj = new Itinerary();
                sessionObj.setSessionId( cursor.getInt( 0 ) );
                sessionObj.setSessionName( cursor.getString( 1 ) );
                sessionObj.setSessionDetails( cursor.getString( 2 ) );
                // isUnique is stored as an integer; any nonzero value means true.
                sessionObj.setUniqueCheckin( ( cursor.getInt( 3 ) == 0 ) ? false : true );
            }

            db.setTransactionSuccessful();
        } catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "CheckinsDAO :: getCheckinSessions()", this.context );
        } finally {
            if( cursor != null )
                cursor.close();
            db.endTransaction();
        }

        return sessionObj;
    }

    /**
     * Loads all sessions of this event in database order; returns null rather than an empty list
     * when there are none.
     */
    public ArrayList<Itinerary> getCheckinSessions() {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();

        ArrayList<Itinerary> sessionsList = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();

            cursor = db.query( MainDAO.tableName_checkins, new String[] { "id", "name", "details", "isUnique" }, "eventId=?",
                    new String[] { this.eventId }, null, null, null );

            while( cursor.moveToNext() ) {
                Itinerary sessionObj = new Itinerary();
                sessionObj.setSessionId( cursor.getInt( 0 ) );
                sessionObj.setSessionName( cursor.getString( 1 ) );
                sessionObj.setSessionDetails( cursor.getString( 2 ) );
                sessionObj.setUniqueCheckin( ( cursor.getInt( 3 ) == 0 ) ? false : true );

                if( sessionsList == null )
                    sessionsList = new ArrayList<Itinerary>();
                sessionsList.add( sessionObj );
            }

            db.setTransactionSuccessful();
        } catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "CheckinsDAO :: getCheckinSessions()", this.context );
        } finally {
            if( cursor != null )
                cursor.close();
            db.endTransaction();
        }

        return sessionsList;
    }

    /**
     * Looks up one attendee in a session by secondaryUserId and builds a User from the passed id
     * plus the stored userName and userEmail; null when no row matches.
     */
    public User getCheckinUser( String userId, int checkinSessionId ) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();

        User checkinUser = null;
        Cursor cursor = null;
        try {
            db.beginTransaction();

            cursor = db.query( MainDAO.tableName_checkinsUsers, new String[] { "userName", "userEmail"  }, "eventId=? AND checkinId=? AND secondaryUserId=?",
                    new String[] { this.eventId, Integer.toString( checkinSessionId ), userId }, null, null, null );

            if( cursor.moveToNext() ) {
                checkinUser = new User( userId, cursor.getString( 0 ), cursor.getString( 1 ), null, null, null, 0.0, 0.0, 0.0, this.context );
            }

            db.setTransactionSuccessful();
        } catch( Exception e ) {
            ErrorService.reportError( "Exception", e.getStackTrace(), "CheckinsDAO :: getCheckinUser()", this.context );
        } finally {
            if( cursor != null )
                cursor.close();
            db.endTransaction();
        }

        return checkinUser;
    }
}
