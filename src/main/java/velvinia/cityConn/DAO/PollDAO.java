package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Poll;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class outlining the database operations that would be needed by the Poll Module 
 */
public class PollDAO {
	/**
	 * Other methods split this on " WHERE " and splice extra conditions in front of "eventId=?",
	 * so it must keep exactly one " WHERE " and the eventId condition first. Readers take columns
	 * by index: 0 pollId, 1 pollQuery, 2 pollOptions, 3 pollResponseOption, 4 eventId.
	 */
	String getPolls_sql = "SELECT pollId, pollQuery, pollOptions, pollResponseOption, eventId "
		+ "FROM " + MainDAO.tableName_polls 
		+ " WHERE eventId=? ORDER BY pollId DESC";
	
	String getNewPolls_sql = "SELECT pollId, pollQuery, pollOptions, pollResponseOption, eventId "
		+ "FROM " + MainDAO.tableName_polls 
		+ " WHERE eventId=? AND isNew=1 ORDER BY pollId DESC";
	
	/**
	 * A pollResponseOption of 0 means the poll has no recorded answer. The pollId condition may be
	 * appended after eventId, so arguments bind as eventId, then pollId.
	 */
	String isPollUnanswered_sql = "SELECT * FROM " + MainDAO.tableName_polls 
		+ " WHERE PollResponseOption=0 AND eventId=?";
	
	MainDAO DAOObj;
	Context context;
	String eventId;
	
	public PollDAO(String eventId, Context context) {
		this.DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
		this.eventId = eventId;
	}
	
	/**
	 * To return a unique join of fields in a particular row
	 * @param pollId
	 * @param pollQuery
	 * @param pollOptions
	 * @param pollResponseOption
	 * @return
	 */
	private String getPollKey (String pollId, String pollQuery, String pollOptions, int pollResponseOption) {
		// If the id, query, options text or chosen option changes, the key changes too. For
		// example, a poll "7" with options "[...]" and response 0 gives "7 - Q - [...] - 0".
		String pollKey = pollId + " - " + pollQuery + " - " + pollOptions + " - " + pollResponseOption;
		
		return pollKey;
	}
	
	/**
	 * To mark a poll as seen by setting its isNew field to false in the DB
	 * @param pollId
	 */
	public void setPollAsSeen (String pollId) {
		ContentValues contentVals = new ContentValues();
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			contentVals.put("isNew", false);
			// This matches on pollId alone, so rows with that id in every event are marked.
			db.update(MainDAO.tableName_polls, contentVals, "pollId=?", new String[] {pollId});
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: setPollAsSeen()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * To delete a poll from the system
	 * @param pollId
	 */
	private void deletePoll (String pollId) {
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		
		try {
			db.beginTransaction();
			
			// When writeEventPollsToDB calls this, it runs nested inside that method's
			// transaction. The delete is therefore kept only if the outer transaction commits.
			db.delete(MainDAO.tableName_polls, "eventId=? AND pollId=?", new String[] {this.eventId, pollId});
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: deletePoll()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * to get a single POLL object
	 * @param pollId
	 * @return
	 */
	public Poll getPoll (String pollId) {
		Cursor cursor = null;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		Poll poll = null;
		
		try {
			db.beginTransaction();
			
			// The spliced SQL reads "... WHERE pollId=? AND eventId=? ORDER BY pollId DESC", so
			// the arguments are pollId, then eventId. If no row matches, null is returned.
			cursor = db.rawQuery((this.getPolls_sql.split(" WHERE ")[0] + " WHERE pollId=? AND " + this.getPolls_sql.split(" WHERE ")[1]), new String[] {pollId, this.eventId});
			
			if (cursor.moveToNext()) {
				poll = new Poll(cursor.getString(0), cursor.getString(1), cursor.getInt(3), cursor.getString(4));
				// If the stored options are not valid JSON, the error is reported and the poll is
				// still returned without its options.
				poll.setPollOptions_arr(new JSONArray(cursor.getString(2)), this.context);
			}
			
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			ErrorService.reportError("JSONException", e.getStackTrace(), "PollDAO :: getPoll()", this.context);
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: getPoll()", this.context);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		
		return poll;
	}
	
	/**
	 * To get all polls available in the DB for a particular event
	 * @param onlyUnanswered
	 * @return
	 */
	public ArrayList<Poll> getAllPolls (boolean onlyUnanswered) {
		Cursor cursor = null; 
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		// Stays null when no rows match, so callers get null rather than an empty list. A parse
		// error part way through returns the polls read before it.
		ArrayList<Poll> pollsArr = null;
		
		try {
			db.beginTransaction();
			
			if (onlyUnanswered == true) {
				// "0" selects polls with no recorded answer. The arguments bind in the spliced
				// order: response first, then eventId.
				cursor = db.rawQuery((this.getPolls_sql.split(" WHERE ")[0] + " WHERE pollResponseOption=? AND " + this.getPolls_sql.split(" WHERE ")[1]), new String[] {"0", this.eventId});
			} else {
				cursor = db.rawQuery(getPolls_sql, new String[] {this.eventId});
			}
			
			while (cursor.moveToNext()) {
				Poll poll = new Poll(cursor.getString(0), cursor.getString(1), cursor.getInt(3), cursor.getString(4));
				poll.setPollOptions_arr(new JSONArray(cursor.getString(2)), this.context);
				if (pollsArr == null) {
					pollsArr = new ArrayList<Poll> ();
				}
				pollsArr.add(poll);
			}
			
			db.setTransactionSuccessful();
		} catch (JSONException e) {
			ErrorService.reportError("JSONException", e.getStackTrace(), "PollDAO :: getAllPolls()", context);
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: getAllPolls()", context);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			db.endTransaction();
		}
		
		return pollsArr;
	}
	
	/**
	 * Whenever a user makes a poll response, this will record that response into the DB 
	 * @param pollId
	 * @param userOptionId
	 */
	public void updatePollResponse (String pollId, int userOptionId) {
		// The respondee count is changed on the in-memory copy. Rewriting it changes the options
		// text and so the poll key, and writeEventPollsToDB then deletes and reinserts that row
		// with isNew set again. If userOptionId matches no option, nothing is rewritten, but
		// pollResponseOption below is still set.
		ArrayList<Poll> pollsArr = this.getAllPolls(false);
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		boolean voteOptionFound = false;
		
		// traverses through all the polls in the array and finds the associated poll
		for (int i = 0; (voteOptionFound == false && pollsArr != null && i < pollsArr.size()); i++) {
			if (pollsArr.get(i).getPollId().compareTo(pollId) == 0) {
				// traverses through all the options available for that particular poll
				for (int j = 0; (voteOptionFound == false && j < pollsArr.get(i).getPollOptions_arr().size()); j++) {
					if (pollsArr.get(i).getPollOptions_arr().get(j).getOptionId() == userOptionId) {
						pollsArr.get(i).getPollOptions_arr().get(j).setNumRespondees(pollsArr.get(i).getPollOptions_arr().get(j).getNumRespondees() + 1);
						voteOptionFound = true;
					}
				}
			}
		}
		
		this.writeEventPollsToDB(pollsArr);
		
		try {
			db.beginTransaction();
			
			ContentValues cv = new ContentValues();
			cv.put("pollResponseOption", userOptionId);
			
			// This runs after the rewrite because the reinserted row still holds the old response
			// read by getAllPolls.
			db.update(MainDAO.tableName_polls, cv, "pollId=?", new String[] {pollId});
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: updatePollResponse()", this.context);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * To check if a poll is unanswered
	 * @param pollId
	 * @return
	 */
	public boolean isPollUnanswered (String pollId) {
		String sql = this.isPollUnanswered_sql;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		boolean pollUnanswered = false;
		
		// With a null pollId, the check covers any unanswered poll of the event.
		sql += (pollId != null) ? " AND PollId=?" : "";
		String[] args = (pollId != null) ? new String[] {this.eventId, pollId} : new String[] {this.eventId};
		
		try {
			db.beginTransaction();
			
			Cursor cursor = db.rawQuery(sql, args);
			
			if (cursor.moveToNext()) {
				pollUnanswered = true;
			}
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: isPollUnanswered()", this.context);
		} finally {
			db.endTransaction();
		}
		
		return pollUnanswered;
	}
	
	/**
	 * the poll coming in from the server will be in the form of a JSONArray, which will have to looped through and inserted into the DB for future reference
	 * @param polls_jsonArr
	 */
	public void insertEventPolls (JSONArray polls_jsonArr) {
		ArrayList<Poll> polls_arr = null;

		try {
			// A missing key in any entry throws. That aborts the whole batch, since nothing is
			// written until the loop has finished.
			for (int i = 0; (polls_jsonArr != null && i < polls_jsonArr.length()); i++) {
				JSONObject poll_obj = polls_jsonArr.getJSONObject(i);
				Poll poll = new Poll(
						poll_obj.getString("pollId") == null 
						? Integer.toString(poll_obj.getInt("pollId")) 
						: poll_obj.getString("pollId"), 
						poll_obj.getString("pollQuestion"), 
						poll_obj.getInt("userResponseOption"), 
						poll_obj.getString("eventId"));
				poll.setPollOptions_arr(poll_obj.getJSONArray("pollOptions"), this.context);
			
				if (polls_arr == null) {
					polls_arr = new ArrayList<Poll> ();
				}
				
				polls_arr.add(poll);
			}
			
			// A null or empty input leaves polls == null, and the write then changes nothing.
			// Polls absent from the server list are never removed.
			this.writeEventPollsToDB(polls_arr);
		} catch (JSONException e) {
			ErrorService.reportError("JSONException", e.getStackTrace(), "PollDAO :: insertEventPolls()", this.context);
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: insertEventPolls()", this.context);
		}
	}
	
	/**
	 * the backend handling of inserting the ArrayList into the DB 
	 * @param pollsArr
	 */
	private void writeEventPollsToDB (ArrayList<Poll> pollsArr) {
		ContentValues cv;
		SQLiteDatabase db = DAOObj.getWritableDatabase();
		int i, j;
		// This snapshot is read before the write transaction begins. Keys of existing rows are
		// compared against it.
		ArrayList<Poll> existingPollsArr = this.getAllPolls(false);
		HashMap<String, Boolean> existingPollsHash = new HashMap<String, Boolean> ();
		
		// get all the polls that are already in the DB (which cannot be updated) 
		for (i = 0; (existingPollsArr != null && i < existingPollsArr.size()); i++) {
			existingPollsHash.put(this.getPollKey(existingPollsArr.get(i).getPollId(), existingPollsArr.get(i).getPollQuery(), existingPollsArr.get(i).getPollOptions_str(), existingPollsArr.get(i).getPollResponseOption()), false);
		}
		
		try {
			db.beginTransaction();
		
			for (i = 0; (pollsArr != null && i < pollsArr.size()); i++) {
				Poll poll = pollsArr.get(i);
				
				// convert the array list to <JSONArray>toString(), so that for us to create the hash and for comparisons, etc.
				poll.setPollOptions_str(poll.getPollOptions_arr(), context);
				String pollKey = getPollKey(poll.getPollId(), poll.getPollQuery(), poll.getPollOptions_str(), poll.getPollResponseOption());
				
				// A poll that is new or changed in any keyed field is replaced by
				// delete-then-insert, keyed on pollId. It comes back with isNew true.
				if (existingPollsHash.get(pollKey) == null) {
					// such a poll is not already existing (can't update)
					deletePoll(poll.getPollId());
					
					cv = new ContentValues();
					cv.put("pollId", poll.getPollId());
					cv.put("eventId", poll.getEventId());
					cv.put("pollQuery", poll.getPollQuery());
					cv.put("pollOptions", poll.getPollOptions_str());
					cv.put("pollResponseOption", poll.getPollResponseOption());
					cv.put("isNew", true);
					
					db.insert(MainDAO.tableName_polls, null, cv);
				} else {
					// such a poll is already existing
					existingPollsHash.put(pollKey, true);
				}
			}
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ErrorService.reportError("Exception", e.getStackTrace(), "PollDAO :: writeEventPollsToDB()", this.context);
		} finally {
			db.endTransaction();
		}
	}
}
