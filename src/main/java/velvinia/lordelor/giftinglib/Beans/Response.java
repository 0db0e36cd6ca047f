/*
 * Parses a server reply of the form {"status": n, ...} into a status code plus either the response
 * payload or an error message.
 */
package velvinia.lordelor.giftinglib.Beans;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POJO class to store response from server
 */
public class Response {
    Context context;

    // Status
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;

    // Variables
    int status;
    String statusMsg;
    String response_jsonStr;

    /**
     * Constructor
     */
    public Response(String jsonStr, Context context) {
        this.context = context;

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A missing or non-integer status, or text that is not a JSON object, throws and is
            // caught below. Status then stays 0, so isSuccess is false and both strings stay null.
            status = jsonObj.getInt("status");

            // Any status other than 1 or 2 matches no case and leaves both strings null.
            switch (status){
                case STATUS_SUCCESS:
                    response_jsonStr = jsonObj.has("response")?jsonObj.getString("response"):null;
                    statusMsg = null;
                    break;
                case STATUS_FAIL:
                    response_jsonStr = null;
                    statusMsg = jsonObj.has("statusMsg")?jsonObj.getString("statusMsg"):null;
                    break;
            }

        } catch (JSONException e) {

        }
    }


    /**
     * Getters for variables
     */
    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getResponse_jsonStr() {
        return response_jsonStr;
    }


    /**
     * Return true if {@link #status} is {@link #STATUS_SUCCESS} , false otherwise
     */
    public boolean isSuccess(){
        return status==STATUS_SUCCESS ? true : false ;
    }
}
