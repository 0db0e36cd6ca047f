package velvinia.lordelorAdmin.lib.Interfaces;

import android.content.Context;
import android.os.Parcelable;

/*
 * Receives changes of the internet connection state.
 */
public interface InternetConnectionReceiverInterface extends Parcelable {

    /**
     * Implementations are Parcelable, so they can travel inside Bundles or Intents.
     */
    void changeActiveState(boolean isConnected,Context c);
}
