/*
 * Queues DeviceBootService work under the SERVICE_DEVICEBOOT job id with an intent that carries no
 * extras, whichever broadcast arrives.
 */
package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velvinia.cityConn.Services.DeviceBootService;
import velvinia.cityConn.Utils.Constants;

public class DeviceBootReceiver extends BroadcastReceiver {

    public DeviceBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        DeviceBootService.enqueueWork(context, DeviceBootService.class, Constants.SERVICE_DEVICEBOOT, new Intent(context, DeviceBootService.class));
    }

}
