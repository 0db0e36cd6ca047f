/*
 * Parses a server reply carrying a status plus either a response or a statusMsg. A success status
 * keeps the response payload as a JSON string, and a fail status keeps the message.
 */
package velvinia.lordelor.facefeaturelib.Beans;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL = 2;

    Context context;
    int status;
    String statusMsg;
    String response_jsonStr;

    public Response(String jsonStr, Context context){
        this.context = context;
        try {
            JSONObject json = new JSONObject(jsonStr);
            status = json.getInt("status");
            // Any other status value leaves both strings null. A parse error or a missing status
            // leaves status at 0, so isSuccess returns false.
            switch (status){
                case STATUS_SUCCESS:
                    response_jsonStr = json.getString("response");
                    statusMsg = null;
                    break;
                case STATUS_FAIL:
                    response_jsonStr = null;
                    statusMsg = json.getString("statusMsg");
                    break;
            }
        } catch (JSONException ex){

        }
    }

    public int getStatus() {
        return status;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public String getResponse_jsonStr() {
        return response_jsonStr;
    }

    public boolean isSuccess(){
        return status == STATUS_SUCCESS;
    }
}
