package velvinia.lordelorAdmin.lib.Services;

import android.content.Intent;

import androidx.core.app.JobIntentService;

/**
 * onHandleWork is empty, so work enqueued here finishes with no effect.
 */
public class VendorPlannerService extends JobIntentService {
    @Override
    public void onHandleWork(Intent intent) {
    }
}
