/*
 * Tells the server to start a demo for the event id given in the work intent; ACTION_STARTDEMO is
 * the only action handled, and the server's response is ignored.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.Urls;

import java.util.HashMap;

public class DemoService extends JobIntentService {

    Context context;
    public final static int ACTION_STARTDEMO = 1;

    public DemoService(){
        context = this;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        // Any other actionId, including the default 0, does nothing.
        int actionId = workIntent.getIntExtra("actionId", 0);
        switch(actionId){
            case ACTION_STARTDEMO:
                startDemo(workIntent.getStringExtra("eventId"));
                break;
        }
    }

    public void startDemo(String eventId){
        HashMap<String, String> queryParams = new HashMap<>();
        queryParams.put("eventId", eventId);
        new NetworkUtils(context, queryParams, false, Urls.getUrl(Urls.demo_start), 41, false, true).getResponse();
    }


}
