/*
 * Keeps speakers and the questions asked to them for one event in two local SQLite tables, with
 * the eventId given at construction in every query except the update in insertSpeakers, which
 * matches by id alone. The two insert methods first read the current rows through the matching
 * getter, collect their ids in a map, and then in one transaction update the rows whose id is
 * known and insert the rest. Getters return lists that stay null until a row is found, except the
 * speaker list when a default entry is requested. Each method works inside its own transaction and
 * reports exceptions through ErrorService rather than throwing them.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Speaker;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SpeakerDAO {
	
	/**
	 * Database helper shared through MainDAO.getDAOObj.
	 */
	MainDAO DAOObj;
	Context context;
	String eventId;
	
	public SpeakerDAO(Context context, String eventId) {
		this.DAOObj = MainDAO.getDAOObj(context);
		this.context = context;
		this.eventId = eventId;
	}
	
	/**
	 * Returns this event's questions, optionally limited to one speaker, one question id or both;
	 * each Speaker is built from speakerId, speakerName, id, question, askerUserName, null,
	 * voteDetails_jsonArr and status read as an int. Returns null when no row matches or the query
	 * fails.
	 */
	public ArrayList<Speaker> getQuestions(String speakerId, String questionId){
		String whereClause = null, selectionArgs[] = new String[]{eventId};
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<Speaker> arrListSpeakerDetails = null; 
		
		db = DAOObj.getWritableDatabase();
		
		// setting speakerId value
		if(StringUtils.isValid(speakerId)){
			// whereClause starts as null, so the prefix is always empty and the clause begins with
			// "eventId=?".
			whereClause = (whereClause==null ? "" : whereClause) + "eventId=?";
			whereClause = whereClause + " and speakerId=?";
			selectionArgs = new String[]{eventId, speakerId};
		}else{
			whereClause = (whereClause==null ? "" : whereClause) + "eventId=?";
		}
		
		// setting questionId value
		if(StringUtils.isValid(questionId)){
			whereClause = whereClause + " and id=?";
			// Args must follow the clause order: with speakerId "s1" and questionId "q9" the
			// clause is "eventId=? and speakerId=? and id=?" with {eventId, "s1", "q9"}; without
			// the speaker it is {eventId, "q9"}.
			selectionArgs = StringUtils.isValid(speakerId)
					? new String[]{eventId, speakerId, questionId}
					: new String[]{eventId, questionId};
		}
				
		try{
			db.beginTransaction();
			
			c = db.query(MainDAO.tableName_speakerQuestions, new String[]{"id", "question", 
					"speakerId", "speakerName", "askerUserName", "status", "voteDetails_jsonArr", "eventId"}, 
					whereClause, selectionArgs, null, null, null);
			
			while(c.moveToNext()){
				if(arrListSpeakerDetails == null){
					arrListSpeakerDetails = new ArrayList<Speaker>();
				}
				
				arrListSpeakerDetails.add(new Speaker(c.getString(2), c.getString(3), c.getString(0), 
								c.getString(1), c.getString(4), null, c.getString(6), c.getInt(5)));
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "SpeakerDAO :: getQuestions()"
										, context);
		}finally{
			// Closing in finally releases the cursor even when reading a row throws.
			if(c != null){
				c.close();
			}
			db.endTransaction();
		}
		
		return arrListSpeakerDetails;
	}
	
	/**
	 * Upserts the given questions into this event, writing the text fields, status and the vote
	 * JSON string on both paths.
	 */
	public void insertQuestions(ArrayList<Speaker> speakerQuestionDetail){		
		// Ids already stored for the event go into a map used only as a set; it is not updated in
		// the loop, so two entries with the same new id both take the insert path.
		ArrayList<Speaker> questionList = getQuestions(null, null);
		HashMap<String, String> tempQuestionDetailMap = new HashMap<String, String>();
		ContentValues cv = null;
		SQLiteDatabase db =null;
		
		db = this.DAOObj.getWritableDatabase();
		
		for(int i=0; questionList !=null && i<questionList.size(); i++){
			tempQuestionDetailMap.put(questionList.get(i).getQuestionId(), "");
		}
		
		try{
			db.beginTransaction();

			for(int i=0;speakerQuestionDetail!=null && i<speakerQuestionDetail.size();i++){
				
				cv = new ContentValues();
				
				cv.put("question", speakerQuestionDetail.get(i).getQuestion());
				cv.put("speakerId", speakerQuestionDetail.get(i).getSpeakerId());
				cv.put("speakerName", speakerQuestionDetail.get(i).getSpeakerName());
				cv.put("askerUserName", speakerQuestionDetail.get(i).getAskerUserName());
				cv.put("status", speakerQuestionDetail.get(i).getStatus());
								
				cv.put("voteDetails_jsonArr", speakerQuestionDetail.get(i).getVoteDetails_jsonStr());
				
				cv.put("eventId", eventId);
				// The id column is set only on insert; updates find the row by eventId and id and
				// leave its id as is.
				if(!tempQuestionDetailMap.containsKey(speakerQuestionDetail.get(i).getQuestionId())){
					cv.put("id", speakerQuestionDetail.get(i).getQuestionId());
					db.insert(MainDAO.tableName_speakerQuestions, null, cv);
				}else{
					db.update(MainDAO.tableName_speakerQuestions, cv, "eventId=? and id=?"
							, new String[]{eventId, speakerQuestionDetail.get(i).getQuestionId()});
				}
			}
			// Any exception skips this line, so the whole batch rolls back together.
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "SpeakerDAO :: insertQuestions()"
										, context);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Returns this event's speakers, id and name only, sorted by name, or just the one whose id is
	 * speakerId; returns null when nothing matches and no default was asked for.
	 */
	public ArrayList<Speaker> getSpeakers(String speakerId, boolean isDefault){
		String whereClause = null, selectionArgs[] = new String[]{eventId};
		SQLiteDatabase db = null;
		Cursor c = null;
		ArrayList<Speaker> arrListSpeaker = null; 
		
		db = DAOObj.getWritableDatabase();
		
		if(StringUtils.isValid(speakerId)){
			whereClause = (whereClause==null ? "" : whereClause) + "eventId=?";
			whereClause = whereClause + " and id=?";
			selectionArgs = new String[]{eventId, speakerId};
		}else{
			whereClause = (whereClause==null ? "" : whereClause) + "eventId=?";
		}
		
		// With isDefault the list exists before the query, so it is never null and its first entry
		// has a null id.
		if(isDefault){
			arrListSpeaker = new ArrayList<Speaker>();
			arrListSpeaker.add(new Speaker(null, "Select A Speaker", null, null, null, null, null, 0));
		}
		
		// if(isDefault) this list has an option prompted by string "Select A Speaker".
		try{
			db.beginTransaction();
			
			c = db.query(MainDAO.tableName_speakers, new String[]{"id", "name"}, 
					whereClause, selectionArgs, null, null, "name");
			
			while(c.moveToNext()){
				if(arrListSpeaker == null){
					arrListSpeaker = new ArrayList<Speaker>();
				}
				
				arrListSpeaker.add(new Speaker(c.getString(0), c.getString(1), null, null, null, null, null, 0));
			}
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "SpeakerDAO :: getSpeakers()"
										, context);
		}finally{
			if(c != null){
				c.close();
			}
			db.endTransaction();
		}
		
		return arrListSpeaker;
	}
	
	/**
	 * Renames a stored question's id within this event from prevQuestionId to newQuestionId; other
	 * columns are untouched, and nothing changes if prevQuestionId is not found.
	 */
	public void updateQuestionId(String prevQuestionId, String newQuestionId){
		
		SQLiteDatabase db = null;
		ContentValues cv = null;
		
		db = this.DAOObj.getWritableDatabase();
		cv = new ContentValues();
		
		try{
			db.beginTransaction();
			
			cv.put("id", newQuestionId);
			db.update(MainDAO.tableName_speakerQuestions, cv, "eventId=? and id=?"
					, new String[]{eventId, prevQuestionId});
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "SpeakerDAO :: updateQuestion()"
							, context);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Removes a speaker together with its questions in this event. Questions are deleted first and
	 * both deletes share one transaction, so a failure in either leaves both tables as they were.
	 */
	public void deleteSpeaker(String speakerId){	
		SQLiteDatabase db = null;
		
		db = this.DAOObj.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			db.delete(MainDAO.tableName_speakerQuestions, "eventId=? AND speakerId=?", 
					new String[]{eventId, speakerId});
			
			db.delete(MainDAO.tableName_speakers, "eventId=? AND id=?",
					new String[]{eventId, speakerId});
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "SpeakerDAO :: deleteSpeaker()"
									, context);
		}finally{
			db.endTransaction();
		}
	}
	
	public void deleteQuestion(String questionId){
		SQLiteDatabase db = null;
		
		db = this.DAOObj.getWritableDatabase();
		
		try{
			db.beginTransaction();
			
			db.delete(MainDAO.tableName_speakerQuestions, "eventId=? AND id=?", 
					new String[]{eventId, questionId});
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "SpeakerDAO :: deleteQuestion()"
									, context);
		}finally{
			db.endTransaction();
		}
	}
	
	/**
	 * Upserts speaker names for this event, keyed on the ids read by getSpeakers(null, false),
	 * which adds no default entry to the list.
	 */
	public void insertSpeakers(ArrayList<Speaker> speakerList){
		ArrayList<Speaker> arrTempSpeakList = getSpeakers(null, false);
		HashMap<String, String> tempSpeakList = new HashMap<String, String>();
		ContentValues cv = null;
		SQLiteDatabase db =null;
		
		db = this.DAOObj.getWritableDatabase();
		
		for(int i=0; arrTempSpeakList !=null && i<arrTempSpeakList.size(); i++){
			tempSpeakList.put(arrTempSpeakList.get(i).getSpeakerId(), "");
		}
		
		try{
			db.beginTransaction();

			for(int i=0;speakerList!=null && i<speakerList.size();i++){
				
				cv = new ContentValues();
				cv.put("name", speakerList.get(i).getSpeakerName());
				cv.put("eventId", eventId);
				// New ids are inserted with this event's id; known ids are updated by id alone,
				// and since cv carries eventId, every row with that id is rewritten to this event.
				if(!tempSpeakList.containsKey(speakerList.get(i).getSpeakerId())){
					cv.put("id", speakerList.get(i).getSpeakerId());
					db.insert(MainDAO.tableName_speakers, null, cv);
				}else{
					db.update(MainDAO.tableName_speakers, cv, "id=?", 
							new String[]{speakerList.get(i).getSpeakerId()});
				}
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "SpeakerDAO :: insertSpeakers()"
									, context);
		}finally{
			db.endTransaction();
		}
	}
}
