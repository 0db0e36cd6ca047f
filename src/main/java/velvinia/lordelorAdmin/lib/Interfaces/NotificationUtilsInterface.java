/*
 * A parcelable notification helper, set up with a Context and asked to show notifications by
 * action code 1, 2 or 3.
 */
package velvinia.lordelorAdmin.lib.Interfaces;

import android.content.Context;
import android.os.Parcelable;

public interface NotificationUtilsInterface extends Parcelable {
    public static int ACTION_MESSAGE=1;
    public static int ACTION_MULTIMEDIA=2;
    public static int ACTION_GIFT=3;

    void initialize(Context c);

    void showNotification(int actionType);
}
