/*
 * Stores and reads the polls of one event in a local SQLite table, with each row holding a poll
 * id, its question, its options and its responses as text. Polls arriving as JSON go through
 * insertPolls, which builds Poll objects and hands them to writeEventPollsToDB. That method
 * replaces the event's stored set in one transaction. Each method opens its own transaction,
 * reports any exception through ErrorService instead of throwing, and ends the transaction in
 * finally, so a failure rolls back that call's writes.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Poll;
import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollDAO {

	/**
	 * Database helper obtained from MainDAO.getDAOObj for the given context; every method opens
	 * its database from it.
	 */
	MainDAO DAOObj;
	/**
	 * Event whose rows this instance reads and writes; every query, delete and insert is filtered
	 * by or stamped with it.
	 */
	String eventId;
	Context context;
	
	public PollDAO(String eventId, Context context) {
		DAOObj = MainDAO.getDAOObj(context);
		this.eventId = eventId;
		this.context = context;
	}
	
	
	/**
	 * Returns the event's polls, newest pollId first, or null when the event has none. If a row's
	 * options text is not a valid JSON array, the exception is reported and the polls built before
	 * that row are returned.
	 */
	public ArrayList<Poll> getPolls() {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		ArrayList<Poll> polls = null;
		Cursor query = null;
	
		try {
		    db.beginTransaction();

		    query = db.query(
		    		MainDAO.tableName_polls, 
		    		new String[]{"pollId", "pollQuery", "pollOptions", "pollResponses"}, 
		    		"eventId=?", new String[]{eventId}, 
		    		null, null, "pollId DESC");
		    
		    // The list is created only on the first row, which is why an empty result comes back
		    // as null rather than an empty list.
		    while (query.moveToNext()) {
		    	Poll poll = new Poll(query.getString(0), query.getString(1));
		    	poll.setPollOptions_arr(new JSONArray(query.getString(2)), context);
		    	poll.setPollResponses_hash(query.getString(3), context);
		    	if (polls == null) {
		    		polls = new ArrayList<Poll>();
		    	}
		    	polls.add(poll);
		    }
		    
		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "PollDAO :: getPolls()", context);
		  } 
		finally {
		    if (query != null) {
		    	query.close();
		    }
		    // Ending a transaction without setTransactionSuccessful rolls it back; here that only
		    // matters for the read, but the call must still pair with beginTransaction.
		    db.endTransaction();
		  }
		return polls;
	}
	
	/**
	 * Builds one Poll per element of jsonPolls and stores the whole set for this event. A
	 * JSONException in any element stops the loop before anything is written, so the table keeps
	 * its previous polls.
	 */
	public void insertPolls(JSONArray jsonPolls, JSONObject jsonResponses) {
		ArrayList<Poll> polls = null;
		
		try {
			for (int i=0; jsonPolls != null && i < jsonPolls.length(); i++) {
				JSONObject pollObj = jsonPolls.getJSONObject(i);
				String pollId = pollObj.getString("pollId") != null ?
						pollObj.getString("pollId"): Integer.toString(pollObj.getInt("pollId"));
				Poll poll = new Poll(pollId, pollObj.getString("pollQuestion"));
				poll.setPollOptions_arr(pollObj.getJSONArray("pollOptions"), context);
				// The whole jsonResponses object is serialized and given to every poll in the
				// batch, not split per poll.
				if (jsonResponses != null) {
					poll.setPollResponses_hash(jsonResponses.toString(), context);
				}
				if (polls == null) {
					polls = new ArrayList<Poll>();
				}
				polls.add(poll);
			}
			
			// With a null or empty jsonPolls this passes null, and writeEventPollsToDB then leaves
			// the stored polls untouched.
			writeEventPollsToDB(polls);
		} 
		catch(JSONException jex) {
			ErrorService.reportError("JSONException", jex.getStackTrace(), "PollDAO :: insertEventPolls()", context);
		}
	}
	
	/**
	 * Adds a single poll row for this event without clearing existing ones. The text forms are
	 * refreshed from the poll's array and hash first, so the stored columns match its current
	 * in-memory state.
	 */
	public void insertNewPoll(Poll poll) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();
		    
		    poll.setPollOptions_str(poll.getPollOptions_arr(), context);
		    poll.setPollResponses_str(poll.getPollResponses_hash(), eventId, context);
		    
			ContentValues initialValues = new ContentValues();    			
			initialValues.put("pollId", poll.getPollId());
			initialValues.put("pollQuery", poll.getPollQuery());
			initialValues.put("pollOptions", poll.getPollOptions_str());
			initialValues.put("pollResponses", poll.getPollResponses_str());
			initialValues.put("eventId", eventId);
			db.insert(MainDAO.tableName_polls, null, initialValues);

		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "PollDAO :: insertNewEventPoll()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
	
	/**
	 * Replaces this event's polls with the given list inside one transaction, so a failed insert
	 * rolls back the delete as well.
	 */
	protected void writeEventPollsToDB(ArrayList<Poll> polls) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
		    db.beginTransaction();
		    
		    // Rows are cleared only when there is something to write, so a null or empty list
		    // keeps the event's current polls.
		    if (polls != null && polls.size() > 0) {
		    	db.delete(MainDAO.tableName_polls, "eventId=?", new String[]{eventId});
		    }


		    for (int i=0; polls != null && i < polls.size(); i++) {
		    	Poll poll = polls.get(i);
		    	poll.setPollOptions_str(poll.getPollOptions_arr(), context);
		    	poll.setPollResponses_str(poll.getPollResponses_hash(), eventId, context);
				ContentValues initialValues = new ContentValues();    			
				initialValues.put("pollId", poll.getPollId());
				initialValues.put("pollQuery", poll.getPollQuery());
				initialValues.put("pollOptions", poll.getPollOptions_str());
				initialValues.put("pollResponses", poll.getPollResponses_str());
				initialValues.put("eventId", eventId);
				db.insert(MainDAO.tableName_polls, null, initialValues);
		    }

		    db.setTransactionSuccessful();
		  } 
		catch(Exception ex) {
			ErrorService.reportError("Exception", ex.getStackTrace(), "PollDAO :: writeEventPollsToDB()", context);
		  } 
		finally {
		    db.endTransaction();
		  }
	}
}
