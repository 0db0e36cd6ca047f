package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velvinia.cityConn.Services.SignOfLifeService;
import velvinia.cityConn.Utils.Constants;

/**
 * On any broadcast, queues SignOfLifeService work under the SERVICE_SIGNOFLIFE job id with an
 * intent that carries no extras. The work runs in the service, outside the receiver callback.
 */
public class SignOfLifeReceiver extends BroadcastReceiver {
    public SignOfLifeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        //start Sign of Life Service
        SignOfLifeService.enqueueWork(context, SignOfLifeService.class, Constants.SERVICE_SIGNOFLIFE, new Intent(context, SignOfLifeService.class));
    }
}
