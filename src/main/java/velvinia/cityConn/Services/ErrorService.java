/*
 * Keeps a local queue of error reports and uploads it. reportError, which the other services call
 * statically, turns a stack trace into a string and stores an Error row through ErrorDAO.
 * onHandleWork then sends the stored rows one at a time, and processResponse deletes each row the
 * server acknowledged.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.ErrorDAO;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorService extends JobIntentService {

    Context context;
    /**
     * Static, so one flag is shared by all instances in the process; it is set only while
     * sendErrorsToServer runs.
     */
    static boolean isRunning;

    public ErrorService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        // skip if a previous run is still sending errors
        if(!isRunning) {
            isRunning = true;
            sendErrorsToServer();
            isRunning = false;
        }
    }

    public void sendErrorsToServer(){
        ErrorDAO errorDao = new ErrorDAO(context);
        ArrayList<velvinia.cityConn.Beans.Error> allErrordsInDb = errorDao.getErrors();
        boolean isFirstErrorSent = true;

        // Stops at the first error the server answers without acknowledging, so later rows wait
        // for another run. A failed request leaves isFirstErrorSent unchanged, so the loop goes on
        // to the next row.
        for(int i=0; allErrordsInDb != null && isFirstErrorSent && i<allErrordsInDb.size(); i++){
            velvinia.cityConn.Beans.Error error = allErrordsInDb.get(i);
            HashMap<String, String> queryParams = new HashMap<>();
            queryParams.put("name", error.getName());
            queryParams.put("secondaryUserId", error.getSecondaryUserId());
            queryParams.put("eventId",error.getEventId());
            queryParams.put("stackTrace",error.getStackTrace());
            queryParams.put("comment",error.getComment());
            queryParams.put("timestamp",error.getTimestamp());
            queryParams.put("appVersion",error.getAppVersion());
            // errorId is sent to the server and read back from the map below to pick the row to
            // delete.
            queryParams.put("errorId", Integer.toString(error.getId()));

            String networkResponse = new NetworkUtils(context, queryParams, false, Urls.getUrl(Urls.error_sendToServer), 0, false, true).getResponse();
            Response resp = new Response(networkResponse, context);

            if(resp.isSuccess())
                isFirstErrorSent = processResponse(resp.getResponse_jsonStr(), Integer.parseInt(queryParams.get("errorId")), context);
        }
    }

    public static boolean processResponse(String jsonStr, int errorId, Context context){

        // Any body that contains "Success" counts as an acknowledgement: {"status":"Success"}
        // deletes the row, while null or any other text keeps it and returns false.
        if(jsonStr != null && jsonStr.contains("Success")) {
            new ErrorDAO(context).deleteError(errorId);
            return true;
        }
        else
            return false;

    }


    public static void reportError(String name, StackTraceElement[] stackTrace, String comment, Context context){
        String stackTraceString = "";
        // Frames are joined with " ;;; ", so frames A, B and C give "A ;;; B ;;; C"; a null array
        // gives an empty string.
        for(int i=0; stackTrace != null && i<stackTrace.length; i++)
            stackTraceString += (stackTraceString.length()>0?" ;;; ":"")+stackTrace[i].toString();

        velvinia.cityConn.Beans.Error error = new velvinia.cityConn.Beans.Error(name, stackTraceString, comment, context);
        new ErrorDAO(context).insertError(error);
    }


}
