/*
 * Builds and posts system notifications for one event. Each notify method sets the newIntent
 * field, calls addBackStack to turn it into the pendingIntent field, then configures the shared
 * builder and posts under its own fixed ID. The ID given to the constructor, not the method that
 * is called, decides which parent activities addBackStack places under the target. It is also the
 * ID that cancelNotification removes. Announcement, poll, message and multimedia first query a DAO
 * and post nothing when it returns null or no senders; itinerary is gated by its hasChange
 * argument.
 */
package velvinia.cityConn.Utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import velvinia.cityConn.Activities.AnnouncementActivity;
import velvinia.cityConn.Activities.CheckinActivity;
import velvinia.cityConn.Activities.DocumentActivity;
import velvinia.cityConn.Activities.Event.EventsActivity;
import velvinia.cityConn.Activities.Event.EventsLeadActivity;
import velvinia.cityConn.Activities.FeatureActivity;
import velvinia.cityConn.Activities.FeedbackActivity;
import velvinia.cityConn.Activities.FollowerActivity;
import velvinia.cityConn.Activities.Gift.WishlistActivity;
import velvinia.cityConn.Activities.InviteOthersActivity;
import velvinia.cityConn.Activities.ItineraryActivity;
import velvinia.cityConn.Activities.MessageActivity;
import velvinia.cityConn.Activities.Multimedia.MultimediaActivity;
import velvinia.cityConn.Activities.Poll.PollQuestionsActivity;
import velvinia.cityConn.Activities.Profile.ProfileActivity;
import velvinia.cityConn.Activities.Profile.ProfilePrivateActivity;
import velvinia.cityConn.Activities.RSVPActivity;
import velvinia.cityConn.Activities.TravelInfoActivity;
import velvinia.cityConn.Activities.UsersActivity;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.AnnouncementDAO;
import velvinia.cityConn.DAO.MessagesDAO;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.DAO.PollDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Services.ErrorService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class NotificationUtils {
    /**
     * IDs 1 to 19 do two jobs: each is the value passed to notify for its kind, and the key
     * addBackStack switches on when it was given to the constructor. Posting again under the same
     * ID replaces the earlier notification of that kind rather than adding a second one.
     */
    public static final int ID_ANNOUNCEMENT = 1;
    public static final int ID_CHECKIN = 2;
    public static final int ID_FEATURE = 3;
    public static final int ID_FEEDBACKEVENT = 4;
    public static final int ID_FEEDBACKITINERARYSESSION = 5;
    public static final int ID_ITINERARY = 6;
    public static final int ID_LEADEVENT = 7;
    public static final int ID_MULTIMEDIA = 8;
    public static final int ID_NEWMESSAGE = 9;
    public static final int ID_POLL = 10;
    public static final int ID_PRIVATEPROFILEREQUEST = 11;
    public static final int ID_PRIVATEPROFILERESPONSE = 12;
    public static final int ID_REMINDERINCOMPLETEPROFILE = 13;
    public static final int ID_GIFT = 14;
    public static final int ID_DOCUMENT = 15;
    public static final int ID_TRAVELINFO = 16;
    public static final int ID_RSVP = 17;
    public static final int ID_FOLLOWER = 18;
    public static final int ID_INVITEOTHERS = 19;
    /**
     * Set once by the constructor. It picks the parent stack in addBackStack and the ID cleared by
     * cancelNotification, whichever notify method actually runs.
     */
    int notificationId;
    /**
     * Used for the DAO queries, and carried by many intents under the newEventId or eventId extra.
     */
    String eventId;
    Context context;
    NotificationManager notificationManager;
    /**
     * One builder serves every call on this instance, so a setting such as a large icon from an
     * earlier call stays unless a later call sets it again.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * These hold state between steps: a notify method must assign newIntent before calling
     * addBackStack, which reads it and writes pendingIntent for the builder's content intent.
     */
    Intent newIntent;
    PendingIntent pendingIntent;

    /**
     * Looks up the notification manager once; nothing is posted until a notify method runs.
     */
    public NotificationUtils(int notificationId, String eventId, Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.notificationBuilder = new NotificationCompat.Builder(context);
        this.notificationId = notificationId;
        this.eventId = eventId;
    }

    /**
     * Builds the task stack that Back walks after the notification is tapped. addParentStack adds
     * the manifest-declared parents of the given activity, not the activity itself, and newIntent
     * is then placed on top. Check-in, gift and any ID outside the switch add no parents, so the
     * stack is newIntent alone.
     */
    private void addBackStack() {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Example: an instance constructed with ID_FEATURE gives every method called on it
        // FeatureActivity's parents beneath that method's own target.
        switch (notificationId) {
            case ID_ANNOUNCEMENT:
                stackBuilder.addParentStack(AnnouncementActivity.class);
                break;
            case ID_CHECKIN:
                break;
            case ID_FEATURE:
                stackBuilder.addParentStack(FeatureActivity.class);
                break;
            case ID_FEEDBACKEVENT:
            // Event and session feedback both open FeedbackActivity, so they share its parent
            // stack.
            case ID_FEEDBACKITINERARYSESSION:
                stackBuilder.addParentStack(FeedbackActivity.class);
                break;
            case ID_ITINERARY:
                stackBuilder.addParentStack(ItineraryActivity.class);
                break;
            case ID_LEADEVENT:
                stackBuilder.addParentStack(EventsActivity.class);
                break;
            case ID_MULTIMEDIA:
                stackBuilder.addParentStack(MultimediaActivity.class);
                break;
            case ID_NEWMESSAGE:
                stackBuilder.addParentStack(MessageActivity.class);
                break;
            case ID_POLL:
                stackBuilder.addParentStack(PollQuestionsActivity.class);
                break;
            case ID_PRIVATEPROFILEREQUEST:
                stackBuilder.addParentStack(ProfilePrivateActivity.class);
                break;
            case ID_PRIVATEPROFILERESPONSE:
                stackBuilder.addParentStack(ProfilePrivateActivity.class);
                break;
            case ID_REMINDERINCOMPLETEPROFILE:
                stackBuilder.addParentStack(ProfileActivity.class);
                break;
            case ID_GIFT:
                break;
            case ID_DOCUMENT:
                stackBuilder.addParentStack(DocumentActivity.class);
                break;
            case ID_TRAVELINFO:
                stackBuilder.addParentStack(TravelInfoActivity.class);
                break;
            case ID_RSVP:
                stackBuilder.addParentStack(RSVPActivity.class);
                break;
            case ID_FOLLOWER:
                stackBuilder.addParentStack(FollowerActivity.class);
                break;
            case ID_INVITEOTHERS:
                stackBuilder.addParentStack(InviteOthersActivity.class);
                break;
        }
        // Runs after the switch so that newIntent ends up on top of the stack, as the screen
        // actually shown.
        stackBuilder.addNextIntent(newIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT: when an equivalent pending intent already
        // exists, its extras are replaced with newIntent's instead of a separate one being
        // created.
        pendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Opens AnnouncementActivity with the passed text and a flag marking the announcement as new.
     */
    public void announcementNotification(String announcementText) {
        newIntent = new Intent(context, AnnouncementActivity.class);
        newIntent.putExtra("announcementText", announcementText);
        newIntent.putExtra("isNewAnnouncement", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();

        // The pending intent and builder are set up even when the DAO check below ends up posting
        // nothing.
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Announcement")
                .setContentText("There is an announcement!")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        if (new AnnouncementDAO(context, eventId).getAllAnnouncements(true) != null) // don't show notification if there are no announcements
            notificationManager.notify(ID_ANNOUNCEMENT, notificationBuilder.build());
    }

    /**
     * Posts every time; the title and text come from string resources rather than literals.
     */
    public void documentNotification() {
        newIntent = new Intent(context, DocumentActivity.class);
        newIntent.putExtra("isDocument", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle(context.getString(R.string.document_notification_title))
                .setContentText(context.getString(R.string.document_notification_message))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_DOCUMENT, notificationBuilder.build());
    }

    /**
     * Session feedback sends false for isEventOrItinerarySession, while feedbackEventNotification
     * sends true. The event ID travels under the eventId key, not newEventId.
     */
    public void feedbackItinerarySessionNotification(String sessionName) {
        newIntent = new Intent(context, FeedbackActivity.class);
        newIntent.putExtra("isEventOrItinerarySession", false);
        newIntent.putExtra("eventId", eventId);
        addBackStack();

        // Example: sessionName "Keynote" gives "Keynote - Spare few seconds to give us some
        // feedback?". A null name concatenates as the text "null".
        notificationBuilder.setSmallIcon(getNotificationIcon()).
                setContentTitle("Feedback")
                .setContentText(sessionName + " - Spare few seconds to give us some feedback?")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_FEEDBACKITINERARYSESSION, notificationBuilder.build());
    }

    /**
     * Matches the session variant apart from the true flag, the name shown and ID_FEEDBACKEVENT,
     * so both notifications can be on screen at once.
     */
    public void feedbackEventNotification(String eventName) {
        newIntent = new Intent(context, FeedbackActivity.class);
        newIntent.putExtra("isEventOrItinerarySession", true);
        newIntent.putExtra("eventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon()).
                setContentTitle("Feedback")
                .setContentText(eventName + " - Spare few seconds to give us some feedback?")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_FEEDBACKEVENT, notificationBuilder.build());
    }

    /**
     * hasChange only gates posting. With false, the intent, pending intent and builder are still
     * prepared and left on the instance.
     */
    public void itineraryNotification(boolean hasChange) {
        newIntent = new Intent(context, ItineraryActivity.class);
        newIntent.putExtra("isNewItineraryChange", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Itinerary")
                .setContentText("There has been a change in the itinerary!")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        if (hasChange) // do not show notification unless there is a change in the itinerary
            notificationManager.notify(ID_ITINERARY, notificationBuilder.build());
    }

    /**
     * Carries no extras, so EventsLeadActivity receives no event ID from this intent.
     */
    public void leadEventNotification(String eventName, String organizerName) {
        newIntent = new Intent(context, EventsLeadActivity.class);
        addBackStack();
        // Example: event "Gala" by organizer "Club" reads "New Event - Gala, by Club".
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Suggestion")
                .setContentText("New Event - " + eventName + ", by " + organizerName)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_LEADEVENT, notificationBuilder.build());
    }

    /**
     * Counts distinct new-message senders and picks the target from that count. One sender opens
     * that conversation directly, several open a user list, and a null or empty map posts nothing.
     */
    public void messageNotification() {
        HashMap<String, String> newMessageSenderIdMap = new MessagesDAO(context, this.eventId).getNewMessageSenders();
        int mapSize = 0;
        String notificationContent = "";
        Bitmap largeImage = null;

        // A null map is treated like an empty one and leaves mapSize at 0.
        if (newMessageSenderIdMap != null) {
            mapSize = newMessageSenderIdMap.size();
        }

        if (mapSize != 0) {
            if (mapSize == 1) {
                // if the no. of senders = 1, go to a message window from the particular sender
                UserDAO userDAO = new UserDAO(this.eventId, this.context);
                // With exactly one key, the iterator's first key is the only sender.
                Iterator<String> it = newMessageSenderIdMap.keySet().iterator();
                String senderId = it.next();
                User newMessageSender = userDAO.getUser(senderId);

                // A missing user or missing local image path leaves largeImage null, and the
                // notification then goes out without a sender picture.
                if (newMessageSender != null) {
                    String sender_profileImagePath_local = newMessageSender.getProfileImagePath_local();
                    if (sender_profileImagePath_local != null) {
                        // decodeFile returns null for a file it cannot read or decode, which has
                        // the same effect.
                        largeImage = BitmapFactory.decodeFile(sender_profileImagePath_local);
                    }
                }

                this.newIntent = new Intent(this.context, MessageActivity.class);
                this.newIntent.putExtra("senderSecondaryUserId", senderId);
                // The current user's ID is read from shared preferences and sent as the receiver,
                // so MessageActivity gets both ends of the conversation.
                String myUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", this.context);
                this.newIntent.putExtra("receiverSecondaryUserId", myUserId);
                this.newIntent.putExtra("subgroupId", 0);
                this.newIntent.putExtra("isNewMessages", true);
                this.newIntent.putExtra("newEventId", this.eventId);
                notificationContent = "There is 1 NEW message for you!";
            }
            else { // if no. of senders > 1, go to a user list of the senders, so they can select individual senders
                // Several senders: UsersActivity receives only the new-messages flag and the event
                // ID, not the sender IDs.
                this.newIntent = new Intent(this.context, UsersActivity.class);
                this.newIntent.putExtra("isNewMessages", true);
                this.newIntent.putExtra("newEventId", this.eventId);
                // mapSize counts senders, not messages: three senders with several messages each
                // still read "There are 3 NEW messages for you!".
                notificationContent = "There are " + mapSize + " NEW messages for you!";
            }
        }

        // addBackStack runs only here, after one of the branches above has assigned newIntent.
        if (mapSize > 0) {
            addBackStack();
            notificationBuilder
                    .setSmallIcon(getNotificationIcon())
                    .setContentTitle("New Messages")
                    .setContentText(notificationContent)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true);
            // Set only when a sender image was decoded; otherwise the builder keeps any large icon
            // it already had.
            if (largeImage != null)
                notificationBuilder.setLargeIcon(largeImage);
        }


        if (mapSize > 0) // don't show notification if no messages
            notificationManager.notify(ID_NEWMESSAGE, notificationBuilder.build());
    }

    /**
     * Reports a new or newly published image; isPublished only changes the text. It posts only
     * when the event has new multimedia, and the large icon is the thumbnail of the first item
     * returned for mediaType.
     */
    public void multimediaNotification(String mediaType, boolean isPublished) {
        String contentText = "";
        MultimediaDAO multimediaDAO = new MultimediaDAO(this.eventId, this.context);
        // Fetched before the new-multimedia check; only its first element is used, for the
        // thumbnail.
        ArrayList<Multimedia> multimediaList = multimediaDAO.getMultimedia(mediaType);
        if (isPublished) {
            contentText = "YOUR image has been published!";
        } else {
            contentText = "There is a new image!";
        }

        if (new MultimediaDAO(this.eventId, this.context).getNewMultimediaInEvent() != null) { // don't show notification if there no new photos
            // The intent and builder are prepared only inside this branch, unlike the announcement
            // and poll paths.
            newIntent = new Intent(this.context, MultimediaActivity.class);
            newIntent.putExtra("isNewMultimedia", true);
            newIntent.putExtra("newEventId", this.eventId);
            addBackStack();

            notificationBuilder.setSmallIcon(getNotificationIcon())
                    .setContentTitle("Multimedia")
                    .setContentText(contentText)
                    .setContentIntent(pendingIntent)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setAutoCancel(true);

            Bitmap bitmap;
            try {
                // If the thumbnail cannot be read, the error is reported and the notification is
                // still posted, without a new large icon.
                bitmap = MediaStore.Images.Media.getBitmap(
                        this.context.getContentResolver(),
                        Uri.fromFile(new File(multimediaList.get(0).getLocalThumbnailPath())));
                // Thumbnail is scaled through ImageUtils with 100 before it becomes the large
                // icon.
                bitmap = new ImageUtils(this.context, bitmap).resize(100);
                notificationBuilder.setLargeIcon(bitmap);
            } catch (IOException e) {
                ErrorService.reportError(IOException.class.getSimpleName(), e.getStackTrace(), "NotificationUtils :: multimediaNotification()", this.context);
            }
            notificationManager.notify(ID_MULTIMEDIA, notificationBuilder.build());
        }
    }

    /**
     * Same pattern as announcements: the intent and builder are always prepared, and the PollDAO
     * result decides whether anything is posted.
     */
    public void pollNotification() {
        newIntent = new Intent(context, PollQuestionsActivity.class);
        newIntent.putExtra("isNewPoll", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Polls")
                .setContentText("There is a new poll!")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

        if (new PollDAO(eventId, context).getAllPolls(true) != null) // don't show notification if no polls
            notificationManager.notify(ID_POLL, notificationBuilder.build());
    }

    /**
     * This and the two private-profile methods carry no event ID extra.
     */
    public void profileReminderNotification() {
        newIntent = new Intent(context, ProfileActivity.class);
        newIntent.putExtra("isProfileReminder", true);
        addBackStack();
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Profile")
                .setContentText("Complete your social profile!")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_REMINDERINCOMPLETEPROFILE, notificationBuilder.build());
    }

    /**
     * Request and response both open ProfilePrivateActivity. They differ only in the actionId
     * extra, title and text, and post under separate IDs, so both can show together.
     */
    public void privateProfileRequestNotification() {
        newIntent = new Intent(context, ProfilePrivateActivity.class);
        newIntent.putExtra("actionId", ProfilePrivateActivity.ACTION_PROFILE_REQUESTVIEW);
        addBackStack();
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Profile Request")
                .setContentText("There are people requesting for your private profile!")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_PRIVATEPROFILEREQUEST, notificationBuilder.build());
    }

    public void privateProfileResponseNotification() {
        newIntent = new Intent(context, ProfilePrivateActivity.class);
        newIntent.putExtra("actionId", ProfilePrivateActivity.ACTION_PROFILE_RESPONSEVIEW);
        addBackStack();
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Contact Details")
                .setContentText("You have new contact details!")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_PRIVATEPROFILERESPONSE, notificationBuilder.build());
    }

    /**
     * The shout-out is shown as the text unchanged. When the instance was constructed with
     * ID_CHECKIN, the back stack holds CheckinActivity alone.
     */
    public void checkinNotification(String shoutout) {
        newIntent = new Intent(context, CheckinActivity.class);
        addBackStack();
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Checkin")
                .setContentText(shoutout)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_CHECKIN, notificationBuilder.build());
    }

    /**
     * Both the title and the text come from the caller; the intent flags the launch as a feature
     * and carries the event ID.
     */
    public void featureNotification(String title, String featureName) {
        newIntent = new Intent(context, FeatureActivity.class);
        newIntent.putExtra("isFeature", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();
        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle(title)
                .setContentText(featureName)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_FEATURE, notificationBuilder.build());
    }

    /**
     * Opens WishlistActivity. The title argument becomes the body text and the heading comes from
     * a string resource; ID_GIFT, like check-in, adds no parent activities.
     */
    public void giftNotification(String title) {
        newIntent = new Intent(context, WishlistActivity.class);
        newIntent.putExtra("isGift", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle(context.getString(R.string.gift_title))
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_GIFT, notificationBuilder.build());
    }
    /**
     * Fixed heading; the caller's title becomes the body text.
     */
    public void travelInfoNotification(String title) {
        newIntent = new Intent(context, TravelInfoActivity.class);
        newIntent.putExtra("isTravelInfo", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Travel Information")
                .setContentText(title)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_TRAVELINFO, notificationBuilder.build());
    }

    /**
     * Posts an RSVP prompt every time under ID_RSVP.
     */
    public void rsvpLeaderListNotification() {
        newIntent = new Intent(context, RSVPActivity.class);
        newIntent.putExtra("isRSVP", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("RSVP")
                .setContentText("Confirm your attendance!")
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_RSVP, notificationBuilder.build());
    }

    /**
     * Uses the eventId extra key, as the feedback methods do, rather than newEventId.
     */
    public void inviteOthersNotification() {
        newIntent = new Intent(context, InviteOthersActivity.class);
        newIntent.putExtra("eventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("Invite Friends")
                .setContentText(context.getString(R.string.inviteothers_hint))
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_INVITEOTHERS, notificationBuilder.build());
    }

    /**
     * The body counts the whole list that getFollowers returns, and the notification is posted
     * even when that count is 0.
     */
    public void followerNofification() {
        UserDAO userDAO = new UserDAO(this.eventId, this.context);
        ArrayList<User> users = userDAO.getFollowers();
        // Example: a null or empty list gives "You have 0 Followers!", one follower gives "You
        // have 1 Follower!", five give "You have 5 Followers!".
        int dbFollowerSize = users != null ? users.size() : 0;
        String notificationContent = "You have " + dbFollowerSize + (dbFollowerSize == 1 ? " Follower!" : " Followers!");

        newIntent = new Intent(context, FollowerActivity.class);
        newIntent.putExtra("isFollower", true);
        newIntent.putExtra("newEventId", eventId);
        addBackStack();

        notificationBuilder.setSmallIcon(getNotificationIcon())
                .setContentTitle("New Follower")
                .setContentText(notificationContent)
                .setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);
        notificationManager.notify(ID_FOLLOWER, notificationBuilder.build());
    }

    /**
     * Removes the notification whose ID equals the constructor's notificationId. Each notify
     * method posts under its own fixed constant, so the two must match for this to clear it.
     */
    public void cancelNotification() {
        notificationManager.cancel(this.notificationId);
    }

    /**
     * Every notification from this class uses this one small icon.
     */
    private int getNotificationIcon() {
        return R.drawable.ic_notification;
    }

}
