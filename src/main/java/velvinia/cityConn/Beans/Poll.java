/*
 * Holds a poll question, its options and the user's chosen option, and converts the options
 * between JSON and PollOption objects. setPollOptions_arr fills pollOptions_arr from a JSONArray,
 * setPollOptions_str serializes a given list into pollOptions_str with the same three keys, and
 * getOptionPercentage reads pollOptions_arr. pollOptions_arr is null until setPollOptions_arr
 * runs, so getOptionPercentage needs that call first.
 */
package velvinia.cityConn.Beans;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll {
    String pollId;
    String pollQuery;
    String pollOptions_str;
    ArrayList<PollOption> pollOptions_arr;
    int pollResponseOption;
    String eventId;

    public Poll(String pollId, String pollQuery, int pollResponseOption, String eventId) {
        this.pollId=pollId;
        this.pollQuery=pollQuery;
        this.pollResponseOption=pollResponseOption;
        this.eventId=eventId;
    }

    public String getPollId(){return pollId;}
    public void setPollId(String pollId){ this.pollId=pollId;}
    public String getEventId(){return eventId;}
    public void setEventId(String eventId){ this.eventId=eventId;}
    public String getPollQuery(){ return pollQuery;}
    public void setPollQuery(String pollQuery){this.pollQuery=pollQuery;}

    public ArrayList<PollOption> getPollOptions_arr(){ return pollOptions_arr;}
    /**
     * Each call replaces the list, and a null array yields an empty list. An entry missing "id",
     * "option" or "numRespondees", or holding the wrong type, is reported and skipped while later
     * entries are still read, so list positions may not match array positions.
     */
    public void setPollOptions_arr(JSONArray pollOptions_jsonArr, Context context) {
        pollOptions_arr=new ArrayList<>();
        for(int i=0; pollOptions_jsonArr!=null && i<pollOptions_jsonArr.length(); i++){
            try {
                JSONObject pollOption_json = pollOptions_jsonArr.getJSONObject(i);
                PollOption pollOption_obj = new PollOption();
                pollOption_obj.setOptionId(pollOption_json.getInt("id"));
                pollOption_obj.setOptionText(pollOption_json.getString("option"));
                pollOption_obj.setNumRespondees(pollOption_json.getInt("numRespondees"));
                pollOptions_arr.add(pollOption_obj);
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "Poll :: setPollOptions_arr()", context);
            }
        }
    }

    /**
     * Serializes the list passed in, not pollOptions_arr; a null list stores "[]". On a
     * JSONException pollOptions_str keeps its previous value.
     */
    public void setPollOptions_str(ArrayList<PollOption> pollOptions_arr, Context context){
        JSONArray pollOptions_jsonArr = new JSONArray();

        try {
            for (int i=0; pollOptions_arr!=null && i<pollOptions_arr.size(); i++) {
                PollOption pollOption_obj = pollOptions_arr.get(i);
                JSONObject pollOption_json = new JSONObject();

                pollOption_json.put("id", pollOption_obj.getOptionId());
                pollOption_json.put("option", pollOption_obj.getOptionText());
                pollOption_json.put("numRespondees", pollOption_obj.getNumRespondees());
                pollOptions_jsonArr.put(pollOption_json);
            }
            this.pollOptions_str=pollOptions_jsonArr.toString();
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "Poll :: setPollOptions_str()", context);
        }
    }

    public String getPollOptions_str() { return pollOptions_str; }
    public int getPollResponseOption(){ return pollResponseOption;}
    public void setPollResponseOption(int pollResponseOption){this.pollResponseOption=pollResponseOption;}

    /**
     * optionIdx indexes pollOptions_arr and must be in range. With zero respondees across all
     * options the result is "0.0".
     */
    public String getOptionPercentage(int optionIdx){
        int i, totalRespondees=0;
        String optionPercentage;
        for(i=0;i<pollOptions_arr.size();i++){
            PollOption pollOption_obj = pollOptions_arr.get(i);
            totalRespondees += pollOption_obj.getNumRespondees();
        }
        float percentage = totalRespondees == 0 ? 0f : (float) (((pollOptions_arr.get(optionIdx).getNumRespondees()) * 100.0) / totalRespondees);
        optionPercentage=Float.toString(percentage);
        // Text from Float.toString with more than two decimals is cut, not rounded, to one
        // decimal: counts 1 and 2 give option 0 about 33.33, returned as "33.3". Counts 49 and 351
        // give 12.25, which keeps both decimals.
        if(optionPercentage.contains(".") == true){
            if((optionPercentage.substring(optionPercentage.indexOf(".")+1)).length() > 2){
                optionPercentage = optionPercentage.substring( 0, optionPercentage.indexOf(".")+2 );
            }
        }
        return optionPercentage;
    }

    /**
     * Inner, non-static class, so each instance needs an enclosing Poll; code outside Poll must
     * write poll.new PollOption().
     */
    public class PollOption {
        int optionId;
        String optionText;
        int numRespondees;

        public int getOptionId() { return optionId; }
        public void setOptionId(int optionId) { this.optionId = optionId; }
        public String getOptionText() { return optionText; }
        public void setOptionText(String optionText) { this.optionText = optionText; }
        public int getNumRespondees() { return numRespondees; }
        public void setNumRespondees(int numRespondees) { this.numRespondees = numRespondees; }
    }
}
