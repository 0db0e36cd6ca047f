/*
 * Parses a server's JSON reply into a status, a payload string and, on failure, a message and a
 * numeric fail code. The constructor does all the work and the getters only read what it set. When
 * the fail code equals FAILCODE_INVALIDEVENTADMIN, the constructor also sends a local relogin
 * broadcast and clears the stored primary and secondary user ids.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Response
{
    public static final int STATUS_SUCCESS = 1;
    public static final int STATUS_FAIL    = 2;

    public static final int FAILCODE_DEFAULT                  = 0;
    public static final int FAILCODE_INVALIDSECONDARYUSERID   = 1;
    public static final int FAILCODE_INVALIDPRIMARYUSERID     = 2;
    public static final int FAILCODE_INVALIDEVENTID           = 3;
    public static final int FAILCODE_INVALIDACCESSTOKEN       = 4;
    public static final int FAILCODE_INVALIDDEVICETOKEN       = 5;
    public static final int FAILCODE_INVALIDGCMID             = 6;
    public static final int FAILCODE_INVALIDEVENTADMIN        = 7;
    public static final int FAILCODE_INVALIDSUPERPADMIN       = 8;
    public static final int FAILCODE_INVALIDVOLUNTEEREMAIL    = 9;
    public static final int FAILCODE_INVALIDEVENTVOLUNTEER    = 10;
    public static final int FAILCODE_INVALIDCHECKINID         = 11;
    public static final int FAILCODE_INVALIDREGISTRATION      = 12;
    public static final int FAILCODE_INVALIDGOOGLERESPONSE    = 13;

    /**
     * Action name of the local broadcast sent on an invalid-event-admin failure; a receiver must
     * register for this same string to get it.
     */
    public static String relogin_intentBroadcastName;

    int status;
    String statusMsg;
    String response_jsonStr;
    int failCode;
    Context currentContext;

    static{
        relogin_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.relogin";
    }

    public Response(String responseJSONString, Context currentContext)
    {
        this.currentContext = currentContext;
        // These values stay when the input is null or fails to parse before "status" is read. A
        // status other than 1 or 2 is kept as given but leaves the other three fields at these
        // values.
        response_jsonStr = "";
        statusMsg = null;
        failCode = FAILCODE_DEFAULT;
        status = STATUS_FAIL;
        if(responseJSONString!=null) {
            try{
                JSONObject responseJSON = new JSONObject(responseJSONString);
                status = responseJSON.getInt("status");
                if(status == Response.STATUS_SUCCESS){
                    response_jsonStr = (responseJSON.has("response") ? responseJSON.getString("response") : null);
                    statusMsg = null;
                    // A fail code of -1 marks success and differs from every FAILCODE_ constant,
                    // which run from 0 to 13.
                    failCode = -1;
                }
                else if(status == Response.STATUS_FAIL) {
                    response_jsonStr = null;
                    // Example: "7 ;;; Event admin not found" gives failCode 7 and statusMsg "Event
                    // admin not found". With more than one separator, only the text between the
                    // first two becomes the message.
                    if(responseJSON.has("statusMsg") && responseJSON.getString("statusMsg").contains(" ;;; ")){
                        //special error message fail code of the format: <failCode> ;;; <ErrorMessage>
                        statusMsg = responseJSON.getString("statusMsg").split(" ;;; ")[1];
                        failCode = Integer.parseInt(responseJSON.getString("statusMsg").split(" ;;; ")[0]);
                    }
                    else{
                        statusMsg = (responseJSON.has("statusMsg") ? responseJSON.getString("statusMsg") : "");
                        failCode = FAILCODE_DEFAULT;
                    }
                }
                // Runs only for a failed status whose parsed code is 7. The relogin broadcast goes
                // out first, and then both stored user id preferences are set to null.
                if(status == Response.STATUS_FAIL && failCode == Response.FAILCODE_INVALIDEVENTADMIN){
                    //broadcast an intent for relogin
                    LocalBroadcastManager.getInstance(currentContext).sendBroadcast(
                            new Intent(relogin_intentBroadcastName)
                    );
                    HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_PrimaryUserId", null, currentContext);
                    HelperUtils.setSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_SecondaryUserId", null, currentContext);
                }
            }   catch(JSONException je) {
                ErrorService.reportError("JSONException", je.getStackTrace(), "Response() - "+responseJSONString, currentContext);
            }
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
        return status==Response.STATUS_SUCCESS;
    }
}
