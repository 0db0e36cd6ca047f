/*
 * Holds the name of the permanent shared-preferences file, the string keys stored in it, and
 * integer ids for services. Every key string begins with the same prefix, and each key is
 * distinct, so values kept under different keys in the one file do not overwrite one another.
 * CustomResources pairs this file name with EVENT_CURRENTEVENT to read the current event id, which
 * shows how a file name and a key work together in a lookup. Nothing in this class enforces that
 * the values stay unique, so a new key or id must be checked by hand against the existing ones.
 */
package velvinia.cityConn.Utils;

public class Constants {
    /**
     * Values stored under these keys persist in the file named here, so renaming a key string
     * leaves data saved under the old string unreachable.
     */
    public static final String SHARED_PREF_FILENAME_PERMANENT = "LordeLor_PREF_DATA_PERM";

    public static final String USER_NAME = "LordeLor_UserName";
    public static final String USER_PHONENUMBER = "LordeLor_PhoneNumber";
    public static final String USER_ACCESSTOKEN = "LordeLor_AccessToken";
    public static final String USER_PRIMARYUSERID = "LordeLor_PrimaryUserId";
    public static final String USER_SECONDARYUSERID = "LordeLor_SecondaryUserId";
    public static final String USER_EMAILID = "LordeLor_EmailId";

    public static final String LOCATION_ISVISIBLE = "LordeLor_IsLocationVisible";
    public static final String LOCATION_CURRENT = "LordeLor_CurrentLocation";
    public static final String LOCATION_TIMESTAMP = "LordeLor_Timestamp";

    public static final String SIGNOFLIFE_TIME = "LordeLor_SignOfLifeTime";

    public static final String FCM_ID = "LordeLor_FCMRegistrationID";

    public static final String CHECKINS_PROBABLE = "LordeLor_ProbableCheckinsTimestamp";
    public static final String CHECKINS_SELF = "LordeLor_SelfCheckins";

    public static final String EVENT_TIMELINES = "LordeLor_EventTimeline";
    /**
     * CustomResources.getColor reads this key when no event id has been set explicitly.
     */
    public static final String EVENT_CURRENTEVENT = "LordeLor_CurrentEvent";
    public static final String EVENT_PAGENUMANDPOSITION = "LordeLor_EventPageNumAndPosition";

    public static final String PROFILE_DONE = "LordeLor_ProfileDone";
    public static final String PROFILE_LATER = "LordeLor_ProfileLater";
    public static final String PROFILE_FB = "LordeLor_ProfileFB";
    public static final String PROFILE_TWITTER = "LordeLor_ProfileTwitter";
    public static final String PROFILE_IMAGE = "LordeLor_ProfileImage";

    public static final String GIFTING_OPENEDWISHLISTPOSITION = "LordeLor_OpenedWishlistItem";
    public static final String GIFTING_FORMATTERJSON = "LordeLor_GiftingFormatterJSON";

    public static final String FEEDBACK_APPOPENCOUNTANDDATE = "LordeLor_AppOpenCountAndDate";
    public static final String FEEDBACK_FEEDBACKREQUESTEDCOUNT = "LordeLor_FeedbackRequestedCount";

    public static final String MULTIMEDIA_SCROLLTOPOSITION = "LordeLor_MultimediaScrollToPosition";

    public static final String ADMIN_EVENTIDS = "LordeLor_AdminEventIds";
    public static final String INVITEOTHERS_FLAG = "LordeLor_InviteOthers_Flag";
    public static final String INVITEOTHERS_EVENTID = "LordeLor_InviteOthers_EventId";

    /**
     * Unlike its neighbours this is an int value, not a preference key string.
     */
    public static final int HINT_THRESHOLD = 3;
    public static final String HINT_MESSAGESPAM = "LordeLor_Hint_MessageSpam";
    public static final String MESSAGE_MESSAGESENDERSPAM = "LordeLor_MessageSenderSpam";

    public static final String WEDDING_HOMEPAGECOUNT = "LordeLor_WeddingHomePageCount";

    // Service Ids
    public static final int SERVICE_ANNOUNCEMENT = 100;
    /**
     * Service ids run from 100 to 410 in steps of ten. Each must stay distinct from all the
     * others.
     */
    public static final int SERVICE_CHECKIN = 110;
    public static final int SERVICE_DEMO = 120;
    /**
     * The ids from 100 up to 330 follow declaration order, and the next unused step above 410 in
     * the sequence is 420.
     */
    public static final int SERVICE_DEVICEBOOT = 130;
    public static final int SERVICE_DOCUMENT = 140;
    public static final int SERVICE_ERROR = 150;
    public static final int SERVICE_EVENT = 160;
    public static final int SERVICE_EVENTTIMELINE = 170;
    public static final int SERVICE_FEATURE = 180;
    public static final int SERVICE_FEEDBACK = 190;
    public static final int SERVICE_GCM = 200;
    public static final int SERVICE_IMAGE = 210;
    public static final int SERVICE_ITINERARY = 220;
    public static final int SERVICE_LOCATION = 230;
    public static final int SERVICE_LOGIN = 240;
    public static final int SERVICE_MESSAGE = 250;
    public static final int SERVICE_MULTIMEDIA = 260;
    public static final int SERVICE_POLLS = 270;
    public static final int SERVICE_PROFILE = 280;
    public static final int SERVICE_REMINDER = 290;
    public static final int SERVICE_RSVP = 300;
    public static final int SERVICE_SIGNOFLIFE = 310;
    public static final int SERVICE_TAG = 320;
    public static final int SERVICE_TRAVELINFO = 330;
    /**
     * The entries from here on are declared out of numeric order (360, 350, 340, 400, 390, 380,
     * 370, 410). Check a new value against the whole list, not just its neighbours.
     */
    public static final int SERVICE_FCM = 360;
    public static final int SERVICE_UNSENT = 350;
    public static final int SERVICE_USER = 340;
    public static final int SERVICE_INVITEOTHERS = 400;
    public static final int SERVICE_ADMIN = 390;
    public static final int SERVICE_VENDOR = 380;
    public static final int SERVICE_SPEAKER = 370;
    public static final int SERVICE_EVENTLEAD = 410;
    /**
     * This id sits well outside the 100 to 410 sequence used by the others.
     */
    public static final int SERVICE_GIFT = 2100;
}
