/*
 * Holds one poll's id and question plus its options and response tallies, each kept both as Java
 * collections and as JSON text. setPollOptions_arr turns a JSON array into a list of PollOption,
 * and setPollOptions_str turns such a list back into a JSON array string. setPollResponses_str
 * turns a count map into a JSON object string, and setPollResponses_hash parses that text back
 * into a map. The string and collection forms are separate fields, so setting one never refreshes
 * the other, and JSON errors are reported through ErrorService instead of being thrown.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

import velvinia.lordelorAdmin.lib.Services.ErrorService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Poll
{
    String pollQuery;
    String pollId;
    String pollResponses_str;
    String pollOptions_str;
    ArrayList<PollOption> pollOptions_arr;
    HashMap<String, Integer> pollResponses_hash;


    public Poll(String pollId, String pollQuery)
    {
        this.pollId = pollId;
        this.pollQuery = pollQuery;
    }

    public String getPollId()
    {
        return pollId;
    }

    public String getPollQuery() {
        return pollQuery;
    }

    public void setPollQuery(String query) {
        this.pollQuery = query;
    }


    public ArrayList<PollOption> getPollOptions_arr() {
        return pollOptions_arr;
    }

    /**
     * Always starts a fresh list, so a null array yields an empty list. Each entry needs an int
     * "id" and a string "option". An entry that fails is reported and skipped while the rest still
     * load: three entries with the second missing "option" give a two-item list.
     */
    public void setPollOptions_arr(JSONArray pollOptions_jsonArr, Context currentContext) {
        pollOptions_arr = new ArrayList<>();
        for(int i = 0; pollOptions_jsonArr!=null && i < pollOptions_jsonArr.length(); i++)
        {
            try
            {
                JSONObject pollOption_jsonObj = pollOptions_jsonArr.getJSONObject(i);
                PollOption pollOption_temp = new PollOption();
                pollOption_temp.setOptionId(pollOption_jsonObj.getInt("id"));
                pollOption_temp.setOptionText(pollOption_jsonObj.getString("option"));
                pollOptions_arr.add(pollOption_temp);
            }
            catch(JSONException je)
            {
                ErrorService.reportError("JSONException", je.getStackTrace(), "Poll :: setPollOptions_arr()", currentContext);
            }
        }
    }

    /**
     * Writes each option as {"id": ..., "option": ...} in list order, and a null list stores "[]".
     * The whole loop shares one try, so on a JSONException the stored string keeps its previous
     * value rather than a partial array.
     */
    public void setPollOptions_str(ArrayList<PollOption> pollOptions_arr, Context currentContext) {
        JSONArray pollOptions_jsonArr = new JSONArray();
        try {
            for(int i = 0; pollOptions_arr!=null && i < pollOptions_arr.size(); i++)
            {
                PollOption pollOption_temp = pollOptions_arr.get(i);
                JSONObject pollOption_jsonObj = new JSONObject();
                pollOption_jsonObj.put("id", pollOption_temp.getOptionId());
                pollOption_jsonObj.put("option", pollOption_temp.getOptionText());
                pollOptions_jsonArr.put(pollOption_jsonObj);
            }
            this.pollOptions_str = pollOptions_jsonArr.toString();
        } catch (JSONException je) {
            ErrorService.reportError("JSONException", je.getStackTrace(), "Poll :: setPollOptions_str()", currentContext);
        }
    }

    public String getPollOptions_str() {
        return pollOptions_str;
    }


    /**
     * Copies every map entry into a JSON object under the same key, so key "4" with count 2 gives
     * {"4":2}, and a null map stores "{}". An entry that fails is reported and left out while the
     * others are still written.
     */
    public void setPollResponses_str(HashMap<String, Integer> pollResponses_hash, String userId, Context currentContext)
    {
        JSONObject pollResponses_jsonObj = new JSONObject();
        Object[] hashKeys_objs;
        if(pollResponses_hash!=null)
        {
            hashKeys_objs = pollResponses_hash.keySet().toArray();
            for(int i = 0; i < hashKeys_objs.length; i++)
            {
                try
                {
                    pollResponses_jsonObj.put((String)hashKeys_objs[i], pollResponses_hash.get(hashKeys_objs[i]));
                } catch (JSONException je) {
                    ErrorService.reportError("JSONException", je.getStackTrace(), "Poll :: setPollResponses_str()", currentContext);
                }
            }
        }
        this.pollResponses_str = pollResponses_jsonObj.toString();
    }

    /**
     * The map is created only after the text parses, so unparsable text leaves the previous map in
     * place. A non-integer value stops the loop midway, leaving the new map with only the entries
     * read before it.
     */
    public void setPollResponses_hash(String pollResponses_str, Context currentContext)
    {
        try
        {
            JSONObject pollResponses_jsonObj = new JSONObject(pollResponses_str);
            Iterator<String> pollOptionIds_jsonObjIterator = pollResponses_jsonObj.keys();
            this.pollResponses_hash = new HashMap<>();
            while(pollOptionIds_jsonObjIterator.hasNext())
            {
                String key = pollOptionIds_jsonObjIterator.next();
                int value = pollResponses_jsonObj.getInt(key);
                pollResponses_hash.put(key, value);
            }
        }   catch(JSONException je) {
                ErrorService.reportError("JSONException", je.getStackTrace(), "Poll :: setPollResponses_str()", currentContext);
        }
    }
    public HashMap<String, Integer> getPollResponses_hash() {
        return pollResponses_hash;
    }
    public String getPollResponses_str() {
        return pollResponses_str;
    }


    /**
     * Inner, non-static class, so each instance is created through an enclosing Poll, as
     * setPollOptions_arr does.
     */
    public class PollOption
    {
        int optionId;
        String optionText;

        public int getOptionId() {
            return optionId;
        }

        public void setOptionId(int optionId) {
            this.optionId = optionId;
        }

        public String getOptionText() {
            return optionText;
        }

        public void setOptionText(String optionText) {
            this.optionText = optionText;
        }
    }
}
