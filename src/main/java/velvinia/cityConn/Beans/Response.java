package velvinia.cityConn.Beans;

import android.content.Context;

import velvinia.cityConn.Services.ErrorService;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAIL    = 2;

	int     status;
	String  statusMsg;
	String  response_jsonStr;
	Context context;
	
	/**
	 * Parses the json string and extracts the status. 
	 * If status is Success then it gives the response string.
	 * If status is Fail then it extracts the failure message.
	 *  
	 * @param responseFromServer - The json response from server.
	 * @param context
	 */
	public Response(String responseFromServer, Context context) {
		this.context = context;
		JSONObject response_jsonObj = null;
		// If the string is not valid JSON or lacks an integer "status", the error is reported and
		// status stays 0. isSuccess() is then false and both strings are null. No reply (null) is
		// not reported, as in the admin module's Response.
		if(responseFromServer != null)
		try {

			response_jsonObj = new JSONObject(responseFromServer);
			
			this.status = response_jsonObj.getInt("status");
			
			// A status other than 1 or 2 leaves both strings null.
			switch(status) {
			case STATUS_SUCCESS:
				this.response_jsonStr = (response_jsonObj.has("response")? response_jsonObj.getString("response"): null);
				this.statusMsg        = null;
				break;
			case STATUS_FAIL:
				this.response_jsonStr = null;
				// A failure without "statusMsg" yields an empty string, never null.
				this.statusMsg        = (response_jsonObj.has("statusMsg")? response_jsonObj.getString("statusMsg"): "");
				break;
			}
			
		} catch (JSONException je) {
			// report the error
			ErrorService.reportError("JSONException", je.getStackTrace(), "Response() - " + responseFromServer, context);
		}
	}
	
	public int getStatus() { return this.status; }
	
	public String getStatusMsg() { return this.statusMsg; }
	
	public String getResponse_jsonStr() { return this.response_jsonStr; }
	
	/**
	 * @return true if the status is success.
	 */
	public boolean isSuccess() { 
		boolean isSuccess = false;
		
		if(this.status == STATUS_SUCCESS)
			isSuccess = true;
		
		return isSuccess; 
	}
}
