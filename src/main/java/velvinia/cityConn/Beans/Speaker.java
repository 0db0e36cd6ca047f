package velvinia.cityConn.Beans;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This bean contains the speaker and a question asked to the speaker, along with the details of people voting on the question.
 *
 */
public class Speaker {

	String speakerId;
	String speakerName;
	String questionId;
	String question;
	String askerUserName;
	String askerSecondaryUserId;
	String voteDetails_jsonStr; // a jsonArray generated string containing the list of the voters
	int    status;

	public static final int VOTE_UP   =  1;
	public static final int VOTE_DOWN = -1;
	
	/**
	 * Constructor
	 * @param speakerId
	 * @param speakerName
	 * @param questionId
	 * @param question
	 * @param askerUserName
	 * @param askerSecondaryUserId
	 * @param voteDetails_jsonStr
	 * @param status
	 */
	public Speaker(String speakerId, String speakerName, String questionId, String question, String askerUserName, String askerSecondaryUserId, String voteDetails_jsonStr, int status) {
		this.speakerId             = speakerId;
		this.speakerName           = speakerName;
		this.questionId            = questionId;
		this.question              = question;
		this.askerSecondaryUserId  = askerSecondaryUserId;
		this.askerUserName         = askerUserName;
		this.voteDetails_jsonStr   = voteDetails_jsonStr;
		this.status                = status;

	}
	
	/**
	 * Returns a local id which can be used to store the object created locally.
	 * 
	 * @return generated id
	 */
	public static String generateLocalId() {
		// Ids look like "LOCAL_" plus the current epoch milliseconds, so two calls within the same
		// millisecond return the same id.
		Calendar cal = Calendar.getInstance();

		//Uses clock time
		return "LOCAL_" + cal.getTimeInMillis();
	}
	
    /**
     * 
     * @return SpeakerId
     */
    public String getSpeakerId() {
		return speakerId;
	}

    /**
     * 
     * @return SpeakerName
     */
	public String getSpeakerName() {
		return speakerName;
	}

    /**
     * 
     * @return QuestionId
     */
	public String getQuestionId() {
		return questionId;
	}

    /**
     * 
     * @return Question
     */
	public String getQuestion() {
		return question;
	}
	
    /**
     * 
     * @return UserName
     */
	public String getAskerUserName() {
		return this.askerUserName;
	}
	
	/**
	 * 
	 * @return secondary userId of asker
	 */
	public String getAskerSecondaryUserId() {
		return this.askerSecondaryUserId;
	}

	
    /**
     * Example: voteDetails_jsonStr = [{"secondaryUserId":"<secondaryUserId>",
     *                                  "name"          :"<userName>",
     *                                  "vote"          : 1 }]
     * @return vote details_jsonStr containing user-driven voting details
     */
    public String getVoteDetails_jsonStr() {
    	return voteDetails_jsonStr;
    }

	/**
	 * 
	 * @return status
	 */
	public int getStatus() {
		return status;
	}
	
	/**
	 * Add/Modify vote of the current user.
	 * 
	 * @param vote
	 * @param context
	 */
	public void addVote(int vote, Context context) {
		
		// The voter is identified by the secondary user id stored in the permanent preferences,
		// and the stored name is written alongside it.
		String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
		String userName        = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context);
		
		JSONArray  votes_jsonArr = null;
		JSONObject voter_jsObj   = new JSONObject();
		
		try {
			// An empty or invalid vote string starts a fresh array.
			if (StringUtils.isValid(this.voteDetails_jsonStr))
				votes_jsonArr = new JSONArray(this.voteDetails_jsonStr);
			else
				votes_jsonArr = new JSONArray();		

			// Check if the secondaryUserId already exists in the jsonArray
			boolean isNewVote = true; 
			// Stops at the first entry with the same secondaryUserId. voter_jsObj then points at
			// that entry inside the array, so the puts below change it in place.
			for(int i=0; isNewVote && i < votes_jsonArr.length(); i++) {
				voter_jsObj = votes_jsonArr.getJSONObject(i);
				
				if(voter_jsObj.getString("secondaryUserId").compareTo(secondaryUserId) == 0)
					isNewVote = false;
			}
			
			// If this is a new vote then create a new voter object
			if(isNewVote)
				voter_jsObj = new JSONObject();
			
			// The vote is stored as given; nothing limits it to VOTE_UP or VOTE_DOWN.
			voter_jsObj.put("secondaryUserId", secondaryUserId);
			voter_jsObj.put("name",            userName);
			voter_jsObj.put("vote",            vote);
			
			// An existing entry is already in the array and must not be added twice.
			if(isNewVote)
				votes_jsonArr.put(voter_jsObj);

			// Assigned last, so a JSONException leaves the previous vote string untouched.
			this.voteDetails_jsonStr = votes_jsonArr.toString();

		} catch (JSONException je) {
			// report the error
			ErrorService.reportError("JSONException", je.getStackTrace(), "Speaker :: addVote()", context);
		}
	}
	
	
	
	/**
	 * 
	 * @param context used for error reporting.
	 * 
	 * @return map containing 2 arraylists of names at the keys 1 and -1 indicating people who voted up (1) and people who voted down (-1).
	 */
	public HashMap<Integer, ArrayList<String>> getVoteDetails(Context context) {

		JSONArray  votes_jsonArr = null;
		
		HashMap<Integer, ArrayList<String>> voterNames = new HashMap<Integer, ArrayList<String>>();  
		ArrayList<String> voters_up   = new ArrayList<String>();
		ArrayList<String> voters_down = new ArrayList<String>();
				
		// A JSONException stops the scan; names gathered before it are still returned.
		try {
			if (StringUtils.isValid(this.voteDetails_jsonStr)) {
				votes_jsonArr = new JSONArray(this.voteDetails_jsonStr);
				
				for (int i = 0; i < votes_jsonArr.length(); i++) {
					// Entries whose vote is neither 1 nor -1 are skipped.
					switch(votes_jsonArr.getJSONObject(i).getInt("vote") ) {
					case Speaker.VOTE_UP:
						voters_up.add(votes_jsonArr.getJSONObject(i).getString("name"));
						break;
					case Speaker.VOTE_DOWN:
						voters_down.add(votes_jsonArr.getJSONObject(i).getString("name"));
						break;
					}
				}
			}		

		} catch (JSONException je) {
			// report the error
			ErrorService.reportError("JSONException", je.getStackTrace(), "Speaker :: getVoteDetails()", context);
		}
		
		// Both keys are always present, with empty lists when there are no votes or the string
		// cannot be parsed.
		voterNames.put(Speaker.VOTE_UP,   voters_up);
		voterNames.put(Speaker.VOTE_DOWN, voters_down);
		
		return voterNames;
		
	}
	
	@Override
	public String toString() {
		// Falls back to an empty string when the speaker name is not valid.
		return (StringUtils.isValid(this.speakerName)? this.speakerName: "");
	}
	
}
