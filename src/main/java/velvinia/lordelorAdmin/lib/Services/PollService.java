/*
 * Handles poll work for the current event, chosen by the actionId extra: creating a poll, fetching
 * all polls, and asking the server to send a poll notification. Each request posts the event id
 * through NetworkUtils with the internetConnectionReceiver taken from the intent, and results
 * reach the screens by local broadcast. processResponse is static and takes its context as an
 * argument, so it needs no service instance.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Poll;
import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.PollDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PollService extends JobIntentService {
    /* ACTIONS */
    public final static int ACTION_GETPOLLS = 1;
    public final static int ACTION_NEWPOLL = 2;

    /* BROADCAST MESSAGES */
    public static final String newPoll_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.newPoll";
    public static final String pollsFromServer_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.pollsFromServer";
    public static final String pollNotification_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.pollNotification";

    /**
     * The service itself, used for preferences, DAOs, URLs and broadcasts.
     */
    Context context;
    InternetConnectionReceiverInterface internetConnectionReceiver;

    /* IDs */
    static int notifyId=7;

    public PollService(){context=this;}

    /**
     * Sends both the question and the options, but only the question goes into the local Poll.
     */
    public void submitNewPoll(String pollQuery, String pollOptions){
        String eventId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context);
        // The poll is stored with an empty id and broadcast unless the server rejects it. A
        // request that gets no answer is queued for UnsentService, so its poll is still shown.
        HashMap<String,String> postData=new HashMap<>();
        postData.put("eventId",eventId);postData.put("pollQuestion",pollQuery);postData.put("pollOptions",pollOptions);

        /* submit it to the server */
        String submitNewPollUrl=new Urls(Urls.URL_POLLS_CREATE,context).getUrl();
        // The 16 here and in sendPollNotification, and the 17 in getEventPolls, sit where
        // SubgroupService.post passes its unsent type.
        NetworkUtils networkUtils=new NetworkUtils(context,postData,false,submitNewPollUrl,16,false,internetConnectionReceiver,true);
        Response response=new Response(networkUtils.getResponse(),context);
        if (networkUtils.isResponseReceived() && !response.isSuccess()){
            ErrorService.reportError("NetworkResponseError",null,"PollService :: submitNewPoll() - " +response.getStatusMsg(),context);
            return;
        }

        Poll poll=new Poll("",pollQuery);
        /* update the DB */
        new PollDAO(eventId,context).insertNewPoll(poll);
        /* broadcast it to the Polls Page */
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(newPoll_intentBroadcastName));
    }

    /**
     * Broadcasts the outcome in every case: "serverResponse" holds a fixed success text or the
     * server's status message, for the screen to show.
     */
    public void sendPollNotification(){
        HashMap<String,String> postData=new HashMap<>();
        postData.put("eventId",HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context));
        Response response=new Response(new NetworkUtils(context,postData,false,new Urls(Urls.URL_POLLS_SENDNOTIFICATION,context).getUrl(),16,false,internetConnectionReceiver,true).getResponse(),context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(pollNotification_intentBroadcastName)
                .putExtra("serverResponse",response.isSuccess()?"Poll notification sent!":response.getStatusMsg()));
    }

    /**
     * Asks for the event's polls with pollId "0". A successful reply goes to processResponse;
     * anything else is reported.
     */
    public void getEventPolls(){
        HashMap<String,String> postData=new HashMap<>();
        String eventId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context);
        postData.put("eventId",eventId);
        postData.put("pollId","0");

        String requestURL=new Urls(Urls.URL_POLLS_GET,context).getUrl();
        NetworkUtils networkUtils=new NetworkUtils(context,postData,false,requestURL,17,false,internetConnectionReceiver,true);
        Response response=new Response(networkUtils.getResponse(),context);
        if (response.isSuccess()){
            processResponse(response.getResponse_jsonStr(),context);
        }else{
            ErrorService.reportError("NetworkResponseError",null,"PollService :: getEventPolls() - " +response.getStatusMsg(),context);
        }
    }

    /**
     * Null or empty input, and a reply without "eventPolls", do nothing. When eventPolls is
     * present, allPollsOverview must be too, or getJSONObject throws and the error is reported
     * with no insert and no broadcast.
     */
    public static void processResponse(String response, Context context){
        String eventId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context);
        /* insert the new data into the db */
        if (response != null && response.length() > 0) {
            try {
                JSONObject responseObject = new JSONObject(response);
                if (responseObject.has("eventPolls")){
                    JSONObject data = responseObject;
                    new PollDAO(eventId, context).insertPolls(data.getJSONArray("eventPolls"),data.getJSONObject("allPollsOverview"));
                    /* broadcast it to the Polls Page */
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(pollsFromServer_intentBroadcastName));
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException",e.getStackTrace(),"PollService :: processResponse()",context);
            }
        }
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Stored before dispatch because every request method reads it from this field.
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        int actionId=intent.getIntExtra("actionId", 0);
        // A missing actionId (default 0) sends the poll notification; an unknown one does nothing.
        switch(actionId){
            case 0:
                sendPollNotification();
                break;
            case ACTION_GETPOLLS:
                getEventPolls();
                break;
            case ACTION_NEWPOLL:
                submitNewPoll(intent.getStringExtra("pollQuery"),intent.getStringExtra("pollOptions"));
                break;
        }
    }
}
