package velvinia.lordelorAdmin.lib.Services;

import android.content.Intent;

import androidx.core.app.JobIntentService;

//TODO: Need to implement this.
public class FeedbackService extends JobIntentService {

    public FeedbackService() {
    }

    /**
     * Returns at once, so queued work finishes with no effect.
     */
    @Override
    public void onHandleWork(Intent intent) {

    }
}
