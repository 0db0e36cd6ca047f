/*
 * Receiver whose onReceive creates an Intent aimed at FeatureService from the face feature
 * library, without reading the incoming intent.
 */
package velvinia.cityConn.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import velvinia.lordelor.facefeaturelib.Services.FeatureService;

public class FeatureReceiver extends BroadcastReceiver {
    public FeatureReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

         Intent featureService = new Intent(context, FeatureService.class);

    }
}
