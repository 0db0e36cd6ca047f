package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velvinia.cityConn.Services.SignOfLifeService;

public class SignOfLifeReceiver extends BroadcastReceiver {
    public SignOfLifeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //start Sign of Life Service
        SignOfLifeService.enqueueWork(context, SignOfLifeService.class, 310, new Intent(context, SignOfLifeService.class));
    }
}
