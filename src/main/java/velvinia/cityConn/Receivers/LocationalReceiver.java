package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver with an empty onReceive, so any broadcast delivered to it has no effect.
 */
public class LocationalReceiver extends BroadcastReceiver {
    public LocationalReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
