/*
 * Stores errors reported by the other services in ErrorDAO and, when run as a job, posts each
 * stored error to the server. reportError is the static entry point the services use, and it only
 * writes locally. sendErrorsToServer sends the stored errors one request at a time.
 * processResponse deletes an error only when the reply text contains "Success".
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import velvinia.lordelorAdmin.lib.Beans.Error;
import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.ErrorDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

public class ErrorService extends JobIntentService {

    /**
     * Static so that a later job sees a run still in progress; onHandleWork skips sending while it
     * is true. It is set before the loop and cleared after it.
     */
    static boolean isRunning = false;

    InternetConnectionReceiverInterface internetConnectionReceiver;
    Context context = this;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");

        if (!isRunning)
            sendErrorsToServer();
    }

    public void sendErrorsToServer() {

        isRunning = true;

        ErrorDAO errorDAO = new ErrorDAO(context);
        ArrayList<Error> errors = errorDAO.getErrors();

        // A null list from getErrors skips the loop.
        for (int errorNo = 0; errors != null && errorNo < errors.size(); errorNo++) {
            Error error = errors.get(errorNo);

            HashMap<String, String> hashMap = new HashMap();
            hashMap.put("id", Integer.toString(error.getId()));
            hashMap.put("name", error.getName());
            hashMap.put("eventId", error.getEventId());
            hashMap.put("stackTrace", error.getStackTrace());
            hashMap.put("comment", error.getComment());
            hashMap.put("timestamp", error.getTimestamp());
            hashMap.put("appVersion", error.getAppVersion());


            Response resp = new Response(new NetworkUtils(context, hashMap, false, new Urls(Urls.URL_ERROR, context).getUrl(), 6, false, internetConnectionReceiver, true).getResponse(), context);
            if (resp.isSuccess()) {
                processResponse(resp.getResponse_jsonStr(), context, error.getId(), errorDAO);
            } else {
                // A failed send is itself stored as a new error for a later run, and the error
                // that failed stays stored.
                reportError("NetworkResponseError", null, "ErrorService :: sendErrorsToServer() - " + resp.getStatusMsg(), context);
            }
        }
        isRunning = false;
    }



    /**
     * A null errorDAO is replaced with a new one, so callers outside the loop may pass null. The
     * test is a substring match on the raw reply, so any reply containing "Success" deletes the
     * error.
     */
    public static void processResponse(String response_Json, Context context, int errorId, ErrorDAO errorDAO){
        if (errorDAO == null)
            errorDAO = new ErrorDAO(context);
        if (response_Json.contains("Success")) {
            errorDAO.deleteError(errorId);
        }
    }




    /**
     * Joins the stack frames with " ;;; "; for example, frames A and B give "A ;;; B", and a null
     * array gives an empty string. Nothing is sent here; sending waits for an ErrorService job.
     */
    public static void reportError(String errorTitle, StackTraceElement[] stackTraceElements, String errorMessage, Context context) {
        String stackTrace = "";
        for (int stackTraceNo = 0; stackTraceElements != null && stackTraceNo < stackTraceElements.length; stackTraceNo++) {
            stackTrace = stackTrace + (stackTrace.length() > 0 ? " ;;; " : "") + stackTraceElements[stackTraceNo].toString();
        }
        Error error = new Error(errorTitle, stackTrace, errorMessage, context);

        ErrorDAO errorDAO = new ErrorDAO(context);
        errorDAO.insertError(error);
    }

}
