/*
 * Stores and reads RSVP prompts and RSVP leaders for one event in the local SQLite database,
 * scoping most queries by the eventId given at construction. An RSVP row whose numAttendees is -1
 * is a prompt not yet answered: insertRSVPRequest creates rows that way, insertRSVPResponse
 * overwrites the count, and getRSVP and isRSVPDone filter on it. Leaders live in a second table
 * whose isFollow flag marks the leader the user follows, set by updateFollower and read by
 * getFollowedLeaderId. Every method runs its work in its own transaction on the shared MainDAO
 * helper and, except insertLeaderList for non-JSON errors, reports exceptions through ErrorService
 * instead of throwing, so callers see null, false or no change on failure.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.RSVP;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.HelperUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

public class RSVPDAO {

	/**
	 * Shared database helper obtained from MainDAO.getDAOObj; every method opens its database
	 * through it.
	 */
	MainDAO DAOObj;
	Context context;
	/**
	 * Event whose rows these methods read and write; insertRSVPResponse and the insert branch of
	 * insertLeaderList take their event id from elsewhere.
	 */
	String eventId;
	
	public RSVPDAO(String eventId, Context context) {
		this.DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
		this.eventId = eventId;
		
	}
	
	/**
	 * Returns this event's RSVP rows, each built from id, session id, session name and attendee
	 * count; getRSVPDone true includes answered rows, false keeps only rows still at -1, and a
	 * non-empty rsvpId narrows to that row. Returns null, not an empty list, when nothing matches
	 * or the query fails.
	 */
	public ArrayList<RSVP> getRSVP(boolean getRSVPDone, String rsvpId){
		String whereClause, selectionArgs[];
		SQLiteDatabase db = null;
		Cursor c;
		ArrayList<RSVP> arrListRSVP = null;
		
		db = DAOObj.getWritableDatabase();
		// Placeholders must line up with selectionArgs below: for getRSVPDone false and rsvpId
		// "r1" the clause is "eventId=? AND numAttendees=-1 AND id=?" with args {eventId, "r1"};
		// the -1 is written inline so it adds no argument.
		whereClause = "eventId=?" + (getRSVPDone ? "" : " AND numAttendees=-1")
					+ ((rsvpId == null || rsvpId.length() <= 0) ? "" : " AND id=?");
		try{
			db.beginTransaction();
			
			if(rsvpId == null || rsvpId.length() <= 0){
				selectionArgs = new String[]{eventId};
			}else{
				selectionArgs = new String[]{eventId, rsvpId};
			}
			
			c = db.query(MainDAO.tableName_rsvp, new String[]{"id", "itinerarySessionId", 
					"itinerarySessionName", "numAttendees"}, 
					whereClause, selectionArgs, null, null, null);
			
			while(c.moveToNext()){
				if(arrListRSVP == null){
					arrListRSVP = new ArrayList<RSVP>();
				}
				arrListRSVP.add(new RSVP(c.getString(0), c.getString(1), c.getString(2), c.getInt(3)));
			}
			c.close();
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "RSVPDAO :: getRSVP()"
									, context);
		}finally{
			// Ending without setTransactionSuccessful rolls the transaction back; for this read it
			// only releases the transaction.
			db.endTransaction();
		}	
		return arrListRSVP;
	}
	
	/**
	 * Records the user's answer for one session by replacing the -1 placeholder count; it matches
	 * on itinerarySessionId, not on RSVP id, so every row of that session in the event is updated.
	 */
	public void insertRSVPResponse(String itinerarySessionId, int numAttendees){
		SQLiteDatabase db; 
		ContentValues cv ;
		// The event comes from stored preferences rather than the eventId field, so the row
		// changed depends on which event is saved as current.
		String currentEventId = HelperUtils.getSharedPreferencesString
									("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
		
		db = this.DAOObj.getWritableDatabase();
		cv = new ContentValues();
		try{
			db.beginTransaction();
			cv.put("numAttendees", numAttendees);
			db.update(MainDAO.tableName_rsvp, cv, "eventId=? AND itinerarySessionId=?"
					, new String[]{currentEventId, itinerarySessionId});
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "RSVPDAO :: insertRSVPResponse()"
									, context);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Merges RSVP prompts from a JSON array into this event: known ids keep their numAttendees and
	 * only get a new session id and name, while unknown ids are inserted at -1 so they count as
	 * unanswered.
	 */
	public void insertRSVPRequest(JSONArray rsvpList){
		SQLiteDatabase db; 
		ContentValues cv;
		// Existing rows are read first, in a separate transaction, and keyed by id so each JSON
		// entry can choose update or insert.
		ArrayList<RSVP> arrRSVPList = getRSVP(true, null);
		HashMap<String, RSVP> rsvpMap = new HashMap<String, RSVP>();
		
		db = this.DAOObj.getWritableDatabase();
		for(int i=0;arrRSVPList!=null && i<arrRSVPList.size(); i++){
			rsvpMap.put(arrRSVPList.get(i).getRsvpId(), arrRSVPList.get(i));
		}
		try{
			db.beginTransaction();
			// A null array leaves the table unchanged. A missing key in any entry throws
			// JSONException, which skips setTransactionSuccessful, so the whole batch rolls back,
			// rows already written in this loop included.
			for(int i=0;rsvpList!=null && i<rsvpList.length(); i++){
				cv = new ContentValues();

				cv.put("itinerarySessionId", rsvpList.getJSONObject(i).getString("itinerarySessionId"));
				cv.put("itinerarySessionName", rsvpList.getJSONObject(i).getString("itinerarySessionName"));

				if(rsvpMap.get(rsvpList.getJSONObject(i).getString("id")) != null){
					db.update(MainDAO.tableName_rsvp, cv, "eventId=? AND id=?",
							new String[]{eventId, rsvpList.getJSONObject(i).getString("id")});
				}else{
					cv.put("eventId", eventId);
					cv.put("numAttendees", -1);
					cv.put("id", rsvpList.getJSONObject(i).getString("id"));
					db.insert(MainDAO.tableName_rsvp, null, cv);
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "RSVPDAO :: insertRSVPRequest()"
					, context);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns the id of a followed leader in this event, taking the first matching row if several
	 * are flagged, or null when none is followed or the query fails.
	 */
	public String getFollowedLeaderId(){
		SQLiteDatabase db; 
		Cursor c;
		String followId = null;
		
		db = this.DAOObj.getWritableDatabase();
		try{
			db.beginTransaction();
			c = db.query(MainDAO.tableName_rsvpLeaders, new String[]{"id"}, 
					"eventId=? AND isFollow=?", 
					new String[]{eventId, "1"}, null, null, null);
			if(c.moveToNext()){
				followId = c.getString(0);
			}
			c.close();
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "RSVPDAO :: isFollowe()"
					, context);
		}finally{
			db.endTransaction();
		}
		return followId;
	}
	
	/**
	 * Lists this event's leaders sorted by name, each built from id, name and isFollow read as
	 * true when non-zero; a non-empty leaderId limits it to that leader. Returns null when nothing
	 * matches.
	 */
	public ArrayList<RSVP> getLeaderList(String leaderId){	
		SQLiteDatabase db = null;
		Cursor c;
		ArrayList<RSVP> arrListLeaders = null;
		
		db = DAOObj.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			if(leaderId != null && leaderId.length() > 0){
				c = db.query(MainDAO.tableName_rsvpLeaders, new String[]{"id", "eventId", 
						"name", "isFollow"}, 
						"eventId=? AND id=?", 
						new String[]{eventId, leaderId}, null, null, "name");
			}else{
				c = db.query(MainDAO.tableName_rsvpLeaders, new String[]{"id", "eventId", 
						"name", "isFollow"}, 
						"eventId=?", 
						new String[]{eventId}, null, null, "name");
			}
			
			while(c.moveToNext()){
				if(arrListLeaders == null){
					arrListLeaders = new ArrayList<RSVP>();
				}
				arrListLeaders.add(new RSVP(c.getString(0), c.getString(2), (c.getInt(3) != 0) ? true : false));
			}
			c.close();
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "RSVPDAO :: getLeaderList()"
									, context);
		}finally{
			db.endTransaction();
		}	
		return arrListLeaders;
	}
	
	public void updateFollower(String leaderId){
		SQLiteDatabase db; 
		ContentValues cv;
		
		db = this.DAOObj.getWritableDatabase();
		cv = new ContentValues();
				
		try{
			db.beginTransaction();
			
			// Clearing every flag of the event first keeps an earlier choice from staying
			// followed; the same ContentValues is reused and the second put replaces isFollow with
			// 1. If leaderId matches no row, the event ends with no followed leader.
			cv.put("isFollow", 0);
			db.update(MainDAO.tableName_rsvpLeaders, cv, "eventId=?", new String[]{eventId});
			
			cv.put("isFollow", 1);
			db.update(MainDAO.tableName_rsvpLeaders, cv, "eventId=? AND id=?"
					, new String[]{eventId, leaderId});
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "RSVPDAO :: updateFollower()"
					, context);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * True when this event has no row still at -1, which includes having no RSVP rows at all;
	 * stays false if the query throws.
	 */
	public boolean isRSVPDone(){
		SQLiteDatabase db; 
		Cursor c;
		boolean isDone = false;
		
		db = this.DAOObj.getWritableDatabase();
		try{
			db.beginTransaction();
			c = db.query(MainDAO.tableName_rsvp, new String[]{"id"}, 
					"eventId=? AND numAttendees=?", 
					new String[]{eventId, Integer.toString(-1)}, null, null, null);
			if(!c.moveToNext()){
				isDone = true;
			}
			c.close();
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "RSVPDAO :: isRSVPDone()"
					, context);
		}finally{
			db.endTransaction();
		}
		return isDone;
	}
	
	/**
	 * Merges leaders from JSON (leaderId, leaderName) into the table: known ids get a new name
	 * only, new ids are inserted unfollowed under leaderEventId, so an existing isFollow choice
	 * survives a refresh.
	 */
	public void insertLeaderList(JSONArray leaderList, String leaderEventId){
		SQLiteDatabase db; 
		ContentValues cv;
		
		// Known ids come only from this object's eventId, while the update below matches on id
		// alone and inserts use leaderEventId.
		ArrayList<RSVP> arrLeaderList = getLeaderList(null);
		HashMap<String, RSVP> rsvpLeaderMap = new HashMap<String, RSVP>();
		
		db = this.DAOObj.getWritableDatabase();
		
		for(int i=0;arrLeaderList!=null && i<arrLeaderList.size(); i++){
			rsvpLeaderMap.put(arrLeaderList.get(i).getLeaderId(), arrLeaderList.get(i));
		}
		
		try{
			db.beginTransaction();
			
			for(int i=0;leaderList!=null && i<leaderList.length(); i++){
				cv = new ContentValues();
				cv.put("name", leaderList.getJSONObject(i).getString("leaderName"));
				
				if(rsvpLeaderMap.get(leaderList.getJSONObject(i).getString("leaderId")) != null){
					db.update(MainDAO.tableName_rsvpLeaders, cv, "id=?", 
							new String[]{leaderList.getJSONObject(i).getString("leaderId")});
				}else{
					cv.put("id", leaderList.getJSONObject(i).getString("leaderId"));
					cv.put("eventId", leaderEventId);
					cv.put("isFollow", 0);
					db.insert(MainDAO.tableName_rsvpLeaders, null, cv);
				}
			}
			db.setTransactionSuccessful();
		}catch(JSONException e){
			ErrorService.reportError("JSONException", e.getStackTrace(), "RSVPDAO :: insertLeaderList()",context);
		}finally{
				db.endTransaction();
		}
	}
}
