package velvinia.lordelorAdmin.lib.Services;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

/**
 * Accepts work but does nothing with it; enqueued jobs finish immediately.
 */
public class CheckinService extends JobIntentService {

    public CheckinService() {
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
    }

}
