/*
 * Holds the preference keys, the preference file name and the numeric ids shared across the
 * library. Every String value starts with the LordeLorAdmin_ prefix. The SERVICE_ ints are spaced
 * 100 apart, and SERVICE_FCM is used as the JobIntentService job id when FCMServerService is
 * enqueued.
 */
package velvinia.lordelorAdmin.lib.Utils;

public class Constants {

    /**
     * Preferences file holding FCM_ID and USER_SECONDARYUSERID as the FCM services read and write
     * them. Renaming it leaves values already saved under the old name unreachable.
     */
    public static final String SHARED_PREF_FILENAME_PERMANENT = "LordeLorAdmin_PREF_DATA_PERM";
    public static final String ADMIN_LIB = "LordeLorAdmin_asLib";
    /**
     * Holds a token only until FCMServerService uploads it, after which it is set to null.
     */
    public static final String FCM_ID = "LordeLorAdmin_FCMRegistrationID";

    public static final String USER_ACCESSTOKEN = "LordeLorAdmin_AccessToken";
    public static final String USER_EDITDONE = "LordeLorAdmin_UserEditDone";
    public static final String USER_EMAIL = "LordeLorAdmin_UserEmailId";
    public static final String USER_PRIMARYUSERID = "LordeLorAdmin_PrimaryUserId";
    public static final String USER_SECONDARYUSERID = "LordeLorAdmin_SecondaryUserId";
    public static final String USER_NAME = "LordeLorAdmin_UserName";
    public static final String EVENT_CURRENTEVENT = "LordeLorAdmin_CurrentEvent";
    public static final String MAINUSER_CURRENTEVENT = "LordeLorAdmin_MainUser_CurrentEvent";
    public static final String URL_BASEDOMAIN = "LordeLorAdmin_BaseDomainURL";
    public static final String ADMIN_STATUS = "LordeLorAdmin_AdminStatus";
    public static final String GIFTING_OPENEDWISHLISTPOSITION = "LordeLorAdmin_OpenedWishlistItem";

    public static final String HINT_ITINERARY = "LordeLorAdmin_Hint_Itinerary";
    public static final String HINT_ANNOUNCEMENT = "LordeLorAdmin_Hint_Announcement";
    public static final String HINT_VENDORPLANNER = "LordeLorAdmin_Hint_VendorPlanner";
    public static final int HINT_THRESHOLD = 25;

    /**
     * JobIntentService expects one fixed job id per service class, so these values must stay
     * unique and unchanged. For example, FCMIDService enqueues FCMServerService under SERVICE_FCM.
     */
    public static final int SERVICE_ADMIN = 100;
    public static final int SERVICE_ANNOUNCEMENT = 200;
    public static final int SERVICE_CHECKIN = 300;
    public static final int SERVICE_ERROR = 400;
    public static final int SERVICE_EVENT = 500;
    public static final int SERVICE_FEEDBACK = 600;
    public static final int SERVICE_GCM = 700;
    public static final int SERVICE_EVENTIMAGE = 800;
    public static final int SERVICE_ITINERARY = 900;
    public static final int SERVICE_LOGIN = 1000;
    public static final int SERVICE_MESSAGE = 1100;
    public static final int SERVICE_MULTIMEDIA = 1200;
    public static final int SERVICE_POLLS = 1300;
    public static final int SERVICE_SUBGROUP = 1400;
    public static final int SERVICE_USER = 1500;
    public static final int SERVICE_UNSENT = 1600;
    public static final int SERVICE_VENUE = 1700;
    public static final int SERVICE_TMPSECONDARYUSERIDS = 1800;
    public static final int SERVICE_INVITE = 1900;
    public static final int SERVICE_FCM = 2000;
    public static final int SERVICE_GIFT = 2100;
    public static final int SERVICE_GIFTADMIN = 2200;
    public static final int SERVICE_VENDORPLANNER = 2300;
}
