package velvinia.lordelorAdmin.lib.Services;

import android.content.Intent;

import androidx.core.app.JobIntentService;

public class SubgroupService extends JobIntentService {
    @Override
    public void onHandleWork(Intent intent) {

    }
}
