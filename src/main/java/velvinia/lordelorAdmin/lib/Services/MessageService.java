package velvinia.lordelorAdmin.lib.Services;

import android.content.Intent;

import androidx.core.app.JobIntentService;

//TODO: Need to implement this.
public class MessageService extends JobIntentService {

    /**
     * Has no handler logic, so queued work completes with no effect.
     */
    public MessageService() {
    }

    @Override
    public void onHandleWork(Intent intent) {

    }
}
