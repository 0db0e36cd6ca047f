/*
 * Posts three kinds of local notification: new multimedia, new help messages and a new gift. Each
 * opens its own activity when tapped and uses a fixed id, so it replaces an earlier notification
 * of the same kind. An instance is created with a kind id and can be parceled into a service
 * intent; only the id and the purchaser name travel. initialize must be called with a Context
 * before showNotification or cancelNotification, because the manager and builder are set there.
 * showNotification picks the kind from its argument, while cancelNotification uses the stored id.
 */
package velvinia.lordelorAdmin.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import velvinia.lordelorAdmin.Activities.Gift.GiftlistActivity;
import velvinia.lordelorAdmin.Activities.MessageActivity;
import velvinia.lordelorAdmin.Activities.Multimedia.MultimediaActivity;
import velvinia.lordelorAdmin.R;
import velvinia.lordelorAdmin.lib.Interfaces.NotificationUtilsInterface;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

public class NotificationUtils implements NotificationUtilsInterface, Parcelable {

    Context context;

    /**
     * These constants serve both as kind selectors and as the ids passed to notify. 0 matches no
     * case, so showNotification shows nothing for it.
     */
    public static final int none_notificationId = 0;
    public static final int newMessage_notificationId = 1;
    public static final int newMultimediaUploaded_notificationId = 2;
    public static final int newGiftlist_notificationId = 3;

    int notificationId;
    String purchaseUserName; //only needed for notifying new gift received


    /**
     * The Context and these three fields are not parceled, so they are null after unparceling
     * until initialize runs.
     */
    NotificationCompat.Builder notificationBuilder;
    NotificationManager notificationManager;
    PendingIntent pendingIntent;

    public String getPurchaseUserName() {
        return purchaseUserName;
    }

    public void setPurchaseUserName(String purchaseUserName) {
        this.purchaseUserName = purchaseUserName;
    }

    public NotificationUtils(int notificationId) {
        this.notificationId = notificationId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(notificationId);
        // A null or invalid name is written as an empty string, so an unparceled instance holds ""
        // instead of null.
        dest.writeString(StringUtils.isValid(purchaseUserName) ? purchaseUserName : "");
    }

    @Override
    public void initialize(Context context) {

        this.context = context;

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // One builder per instance is reused by every show call, so values set by an earlier call
        // stay on it until overwritten.
        notificationBuilder = new NotificationCompat.Builder(context);
    }

    @Override
    public void showNotification(int notificationId) {
        // The argument chooses the kind; for example, showNotification(3) builds the gift
        // notification from the stored purchaser name. Unknown ids fall to default and post
        // nothing.
        switch (notificationId) {
            case newMultimediaUploaded_notificationId:
                createNewMultimediaUploadedNotification();
                break;
            case newGiftlist_notificationId:
                newGiftlistNotification(this.getPurchaseUserName());
                break;
            case newMessage_notificationId:
                createNewMessageNotification();
                break;

            default:
                break;
        }
    }

    private void createNewMultimediaUploadedNotification(){

        // Only the target activity is added, so the built task stack holds that single activity.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        String contentTitle = "New Multimedia";
        String contentText = "Multimedia Uploaded!";

        //Create a class to navigate to once notification is tapped
        Intent intent = new Intent(context, MultimediaActivity.class);
        // Each kind targets a different activity, so the three PendingIntents do not collide even
        // though all use request code 0. FLAG_UPDATE_CURRENT refreshes extras on an existing
        // matching one.
        stackBuilder.addNextIntent(intent);

        //Get PendingIntent containing entire stackBuilder
        pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // Auto-cancel removes the notification once it is tapped, and the system's default
        // notification sound plays when it is posted.
        notificationBuilder.setSmallIcon(R.drawable.messagenotification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        //Build and issue the notification
        notificationManager.notify(newMultimediaUploaded_notificationId, notificationBuilder.build());
    }

    private void createNewMessageNotification(){

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        String contentTitle = "New Messages";
        String contentText = "There are NEW HELP messages for you!";

        //Create a class to navigate to once notification is tapped
        Intent intent = new Intent(context, MessageActivity.class);
        stackBuilder.addNextIntent(intent);

        //Get PendingIntent containing entire stackBuilder
        pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);


        // Same builder chain as the multimedia notification; only the texts, the target activity
        // and the id differ.
        notificationBuilder.setSmallIcon(R.drawable.messagenotification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        //Build and issue the notification
        notificationManager.notify(newMessage_notificationId, notificationBuilder.build());
    }

    private void newGiftlistNotification(String purchaserUserName) {

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

        String contentTitle = "New Gift";
        // A purchaser "buyer1" gives "buyer1 got you a gift!"; an empty name leaves the text
        // starting with a space.
        String contentText = purchaserUserName + " got you a gift!";

        //Create a class to navigate to once notification is tapped
        Intent intent = new Intent(context, GiftlistActivity.class);
        stackBuilder.addNextIntent(intent);

        //Get PendingIntent containing entire stackBuilder
        pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);


        notificationBuilder.setSmallIcon(R.drawable.messagenotification)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        //Build and issue the notification
        notificationManager.notify(newGiftlist_notificationId, notificationBuilder.build());
    }

    public void cancelNotification() {

        // Cancels by the stored id, which can differ from the id last passed to showNotification.
        // It needs initialize to have set the manager.
        notificationManager.cancel(notificationId);
    }

    /**
     * Reads the id and then the name, in the same order writeToParcel writes them.
     */
    public NotificationUtils(Parcel in) {
        notificationId = in.readInt();
        purchaseUserName = in.readString();
    }

    /**
     * Rebuilds instances holding only the id and name; callers must still call initialize before
     * use.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public NotificationUtils createFromParcel(Parcel in) {
            return new NotificationUtils(in);
        }

        @Override
        public NotificationUtils[] newArray(int size) {
            return new NotificationUtils[size];
        }
    };
}
