/*
 * Runs profile-related background jobs for the app: each queued intent carries an integer actionId
 * that onHandleWork matches against the ACTION_ constants and hands to one method. Those methods
 * cover social accounts (Facebook and Twitter), the request, grant and cancel exchange for private
 * contact details, custom profile fields per event, profile image upload and reminders. Most of
 * them read or write values in the "LordeLor_PREF_DATA_PERM" shared preferences, update the local
 * database through ProfileDAO or EventsDAO, post to the server through NetworkUtils, and tell open
 * screens about changes with local broadcasts. The Twitter flow spans two jobs that share the
 * static twitter and requestToken fields, so loginWithTwitter must run before updateTwitterProfile
 * in the same process.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Activities.WebViews.ProfileWebView;
import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.ProfileDAO;
import velvinia.cityConn.R;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.ImageUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Work is queued through JobIntentService, and onHandleWork runs on a background thread, which is
 * why the methods below can make blocking network calls directly.
 */
public class ProfileService extends JobIntentService {

    /**
     * Android creates services through a public no-argument constructor, so this one must stay.
     */
    public ProfileService() {
    }

    /**
     * The service is itself a Context; every method passes this field to the helpers, DAOs and
     * broadcasts.
     */
    Context context = this;

    /**
     * Static, so it can be called with any Context, both from getCustomProfile here and by other
     * callers holding a raw server response. A null or empty response does nothing, and so does a
     * "fields" array that is missing or empty. Only a non-empty array is stored for the event,
     * announced on customProfile_intentBroadcastName, and then recorded in the event's metadata. A
     * JSON parse failure is reported, and nothing is stored.
     */
    public static void processResponse_getCustomProfile (String response, String eventId, Context context) {
        if(response != null && response.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if(jsonObject.has("fields") && jsonObject.getJSONArray("fields").length() > 0) {
                    new ProfileDAO(context).insertCustomProfileFields(jsonObject.getJSONArray("fields"), eventId);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(customProfile_intentBroadcastName));

                    //Update custom profile flag in event meta data
                    if(!new EventsDAO(context).getEvent(eventId).isCustomProfile()) {
                        new EventsDAO(context).updateCustomProfileFlag(eventId, true);
                    }
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "ProfileService :: procesResponse_getCustomProfile()", context);
            }
        }
    }

    /**
     * Values 1 to 15 are matched one by one in onHandleWork. An intent without an actionId extra
     * reads as 0, matches none of them and does nothing.
     */
    public static final int ACTION_UPDATEFB = 1;
    public static final int ACTION_LOGINTWITTER = 2;
    public static final int ACTION_TWITTERDETAILS = 3;
    public static final int ACTION_PRIVATEPROFILE_REQUESTSEND = 4;
    public static final int ACTION_PRIVATEPROFILE_REQUESTRECEIVE = 5;
    public static final int ACTION_PRIVATEPROFILE_REQUESTCANCEL = 6;
    public static final int ACTION_PRIVATEPROFILE_REQUESTGRANT = 7;
    public static final int ACTION_PRIVATEPROFILE_RESPONSERECEIVE = 8;
    public static final int ACTION_PRIVATEPROFILE_RESPONSECANCEL = 9;
    public static final int ACTION_PRIVATEPROFILESELF = 10;
    public static final int ACTION_PROFILEVIEWED = 11;
    public static final int ACTION_PROFILEINCOMPLETEREMINDER = 12;
    public static final int ACTION_PROFILEIMAGE_UPLOAD = 13;
    public static final int ACTION_GETCUSTOMPROFILE = 14;
    public static final int ACTION_SAVECUSTOMPROFILE = 15;
    /**
     * Receivers register for these action names with LocalBroadcastManager; the strings have to
     * match on both sides.
     */
    public static String profileConnected_intentBroadcastName = "velvinia.cityConn.broadcastIntent.ProfileConnected";
    public static String privateProfile_intentBroadcastName = "velvinia.cityConn.broadcastIntent.PrivateProfileCancel";
    public static String customProfile_intentBroadcastName = "velvinia.cityConn.broadcastIntent.CustomProfile";

    static String twitterURL_generic = "https://twitter.com/";
    /**
     * Set by loginWithTwitter and read back in updateTwitterProfile, a later job. These fields are
     * static so the client and request token outlive the first job.
     */
    static Twitter twitter;
    static RequestToken requestToken;

    /**
     * Returns false for every context; the argument is not read.
     */
    public static boolean isProfileNeeded(Context context) {
        return false;
    }

    public void uploadProfileImage (String imageFilePath_local) {
        // Takes the text after the last dot: "/sdcard/pic.photo.png" gives "png". With no dot,
        // lastIndexOf returns -1, so the whole path is taken.
        String imageFileExt = imageFilePath_local.substring(imageFilePath_local.lastIndexOf(".")+1);
        // Only the secondary user id taken from preferences is filled in here; it names the
        // resized file.
        User selfDetails = new User(
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context),
                null,
                null,
                null,
                0,
                0,
                0,
                null,
                context);
        try {
            File imgFile = new File(imageFilePath_local);
            Uri uri = Uri.fromFile(imgFile);
            // Decodes the picked file into a Bitmap through the content resolver; a read failure
            // lands in the IOException handler below.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

            //Resize the image and write to file
            ImageUtils imageUtils = new ImageUtils(context, bitmap);
            // The image is resized with 748 as the argument and written to
            // profileImagePath_local_generic + "/" + userId + "." + ext. The upload then sends
            // this file, not the one the caller passed in.
            File resizedFile = new File(FileUtils.writeBitmapToFile(imageUtils.resize(748), null, User.profileImagePath_local_generic + "/" + selfDetails.getUserId() + "." + imageFileExt, imageFileExt, context).getPath());
            // The resized file keeps the extension, e.g. ".../<userId>.jpg", which gives the upload its format.
            imageFilePath_local = resizedFile.getPath();

            //Write the resized file to Networkutils to push it to server
            new NetworkUtils(context, new HashMap<String, String>(), false,
                    velvinia.cityConn.Utils.Urls.getUrl(velvinia.cityConn.Utils.Urls.profile_uploadImage), 0, false, true)
                    .uploadMultimedia(imageFilePath_local, "", "",
                            HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ")[0],
                            "", false);

        } catch(IOException e) {
            // Reports decoding or writing failures. If those steps throw, no upload is attempted.
            ErrorService.reportError("IOException", e.getStackTrace(), "ProfileService :: uploadProfileImage()", context);
        }
    }

    public void profileIncompleteReminderNotification () {
        // The profile counts as incomplete only when neither social id is stored. updateFBProfile
        // and updateTwitterProfile are what write these two keys, so connecting either account
        // stops the reminder.
        boolean profileIncomplete = (HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileFB", context) == null) &&
                (HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileTwitter", context) == null);
        if(profileIncomplete) {
            //Show notification to profile incomplete
            new NotificationUtils(13, null, context).profileReminderNotification();
        }
    }

    /**
     * Tells the server that the current user opened another user's profile, tagged with the event
     * the user is currently in.
     */
    public void profileViewed (String viewedProfileSecondaryUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("viewedProfileSecondaryUserId", viewedProfileSecondaryUserId);
        params.put("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_profileViewed), 16, false, true).getResponse();
    }

    /**
     * The name, email and phone go to preferences before the request, so they are kept locally
     * even if the server call fails. grantPrivateProfileAccess later reads the email and phone
     * back from these keys. The status message is only sent and is not stored locally.
     */
    public void sendSelfPrivateProfileToServer(String telephoneNumber, String emailId, String userName, String statusMessage) {
        //Update self private profile details to shared preferences
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", userName, context);
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EmailId", emailId, context);
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_PhoneNumber", telephoneNumber, context);

        //Send details to server
        HashMap<String, String> params = new HashMap<>();
        params.put("userName", userName);
        params.put("statusMessage", statusMessage);
        params.put("telephoneNumber", telephoneNumber);
        params.put("emailId", emailId);
        new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_privateSelf), 23, false, true)
                .getResponse();
    }

    /**
     * Runs when another user's granted contact details arrive. They are stored first, and the
     * notification is shown only when the DAO reports the entry as new, so a repeat delivery stays
     * silent.
     */
    public void savePrivateProfileDetails (String sendingSecondaryUserId, String sendingUserName, String sendingEmailId, String sendingPhoneNumber, String eventId) {
        ProfileDAO profileDAO = new ProfileDAO(context);
        profileDAO.insertPrivateProfile(sendingSecondaryUserId, sendingUserName, sendingEmailId, sendingPhoneNumber, eventId);
        if(profileDAO.isNew(false)) {
            //Show notification to receiver
            new NotificationUtils(12, null, context).privateProfileResponseNotification();
        }
    }

    /**
     * Sends the current user's own email and phone, as last saved by
     * sendSelfPrivateProfileToServer, to the user who asked for them. The current event id comes
     * from preferences rather than the intent.
     */
    public void grantPrivateProfileAccess (String receivingSecondaryUserId) {
        //emailId and phoneNumber should be from shared preferences
        String selfEmailId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EmailId", context);
        String selfPhoneNumber = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_PhoneNumber", context);
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);

        //Update local state in event connections database table
        ProfileDAO profileDAO = new ProfileDAO(context);
        // The local status is updated before the server request, so the screen reflects the grant
        // even if that request fails.
        profileDAO.updateNewStatus(receivingSecondaryUserId, true);

        //Close previous notification which had granted or not granted the request
        Intent intent = new Intent(privateProfile_intentBroadcastName);
        // An actionId of 1 tells receivers which pending notification to close;
        // cancelPrivateProfileAccess sends the same value when the user is the initiator.
        intent.putExtra("actionId", 1);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        HashMap<String, String> params = new HashMap<>();
        params.put("requestingSecondaryUserId", receivingSecondaryUserId);
        params.put("eventId", eventId);
        params.put("emailId", selfEmailId);
        params.put("phoneNumber", selfPhoneNumber);
        new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_grantPrivateDetails), 14, false, true)
                .getResponse();
    }

    /**
     * Handles both cancel cases: onHandleWork passes isInitiator true for
     * ACTION_PRIVATEPROFILE_REQUESTCANCEL and false for ACTION_PRIVATEPROFILE_RESPONSECANCEL. The
     * flag sets both the stored status and which notification receivers close. Only local state
     * and the broadcast change; no server request is made here.
     */
    public void cancelPrivateProfileAccess (String requestingSecondaryUserId, String grantingSecondaryUserId, boolean isInitiator) {
        ProfileDAO profileDAO = new ProfileDAO(context);
        profileDAO.updateNewStatus(requestingSecondaryUserId, isInitiator);

        // Maps the flag to a broadcast code: an initiator gives 1, anyone else gives 2.
        int actionId = 2;
        if(isInitiator) {
            actionId = 1;
        }
        //Close previous notification which had granted or not granted the request
        Intent intent = new Intent(privateProfile_intentBroadcastName);
        intent.putExtra("actionId", actionId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Handles an incoming request for the current user's private details.
     */
    public void receivePrivateProfileRequest(String senderSecondaryUserId, String senderUserName, String senderProfileImagePath, String eventId) {

        //Save profile data to event connections database
        ProfileDAO profileDAO = new ProfileDAO(context);

        //Download the profile image
        Intent intent_image = new Intent(context, ImageService.class);
        // ImageService action 3 is queued with the sender's id and the server image path. It runs
        // as separate work, so the download is not finished when the notification below appears.
        intent_image.putExtra("actionId", 3);
        intent_image.putExtra("secondaryUserId", senderSecondaryUserId);
        intent_image.putExtra("userProfileImageServerPath", senderProfileImagePath);
        ImageService.enqueueWork(context, ImageService.class, Constants.SERVICE_IMAGE, intent_image);

        //Insert details to event connections database
        profileDAO.insertPrivateProfileRequest(senderSecondaryUserId, senderUserName, eventId);
        if(profileDAO.isNew(true)) {
            //Show notification to receiver
            new NotificationUtils(11, null, context).privateProfileRequestNotification();
        }
    }

    /**
     * Asks the server to forward a private-details request to another user within the current
     * event. Nothing is stored locally at this point.
     */
    public void sendPrivateProfileRequest(String receivingSecondaryUserId) {
        //Send the request to the server
        HashMap<String, String> params = new HashMap<>();
        params.put("receiverSecondaryUserId", receivingSecondaryUserId);
        params.put("eventId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context));
        new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_requestPrivateDetails), 15, false, true)
                .getResponse();
    }

    /**
     * Serves two flows with separate Twitter app credentials and callbacks: isLogin true connects
     * the profile, false posts a tweet. The web view gets actionId 1 for login and 4 for posting,
     * and uses the tweet only in the second case.
     */
    public void loginWithTwitter(boolean isLogin, String tweet) {

        // The key and secret come from string resources chosen by isLogin.
        ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
        int actionId = 0;
        if(isLogin) {
            actionId = 1;
            //Consumer key and secret for login
            configurationBuilder.setOAuthConsumerKey(getString(R.string.twitter_consumerkey));
            configurationBuilder.setOAuthConsumerSecret(getString(R.string.twitter_consumersecret));
        }
        else {
            actionId = 4;
            configurationBuilder.setOAuthConsumerKey(getString(R.string.twitterpost_consumerkey));
            configurationBuilder.setOAuthConsumerSecret(getString(R.string.twitterpost_consumersecret));
        }


        Configuration configuration = configurationBuilder.build();
        //instance of twitter
        TwitterFactory twitterFactory = new TwitterFactory(configuration);
        // Replaces the shared static client, so a later login or post job overwrites the state an
        // unfinished flow was using.
        twitter = twitterFactory.getInstance();

        try {
            //request token for the given callback url
            if(isLogin) {
                // The callback URL passed here has to match the one the web view watches for to
                // capture the oauth verifier.
                requestToken = twitter.getOAuthRequestToken(getString(R.string.twitter_callback));
            }
            else {
                requestToken = twitter.getOAuthRequestToken(getString(R.string.twitterpost_callback));
            }

            //Start web view for twitter authentication
            Intent intent = new Intent(context, ProfileWebView.class);
            intent.putExtra("twitterLoginURL", requestToken.getAuthenticationURL());
            intent.putExtra("actionId", actionId);
            // The tweet extra is added only when present; a login normally has none.
            if(tweet != null)
                intent.putExtra("tweet", tweet);
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (TwitterException e) {
            // Request-token failures are reported, and no web view opens.
            ErrorService.reportError("TwitterException", e.getStackTrace(), "ProfileService :: loginWithTwitter()", context);
        }
    }

    /**
     * Second half of the Twitter flow, started after the web view returns a verifier. It swaps the
     * saved request token and the verifier for an access token, then looks up the account by its
     * user id.
     */
    public void updateTwitterProfile(String oauth_verifier, String tweet) {

        try {
            AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, oauth_verifier);
            twitter4j.User user = twitter.showUser(accessToken.getUserId());

            //Backup twitter id in shared preferences
            HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileTwitter", Long.toString(user.getId()), context);

            //Show toast message for successful profile connection
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(profileConnected_intentBroadcastName));

            //Post tweet to twitter if needed
            if(tweet != null)
                twitter.updateStatus(tweet);

            //Send the profile details to the server
            HashMap<String, String> params = new HashMap<>();
            params.put("twitterUserId", Long.toString(user.getId()));
            // Builds the public profile link from the screen name, as shown at twitterURL_generic.
            params.put("twitterProfileURL", twitterURL_generic+user.getScreenName());
            params.put("twitterProfileImageURL", user.getProfileImageURL());
            new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_insertTwitterDetails), 17, false, true)
                    .getResponse();

        } catch (TwitterException e) {
            // Any Twitter failure in the token exchange, lookup or post ends the job here, with
            // whatever was already stored kept.
            ErrorService.reportError("TwitterException", e.getStackTrace(), "ProfileService :: getTwitterDetails() :: twitter", context);
        }
    }

    /**
     * Records a Facebook connection in three steps: store the id, broadcast, then send the details
     * to the server. The first two happen before any check, even when the server update is later
     * skipped.
     */
    public void updateFBProfile(String userId, String profileURL, String profileImageURL, String accessToken) {

        //Backup FB id in shared preferences
        HelperUtils.setSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_ProfileFB", userId, context);

        //Show toast message for successful profile connection
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(profileConnected_intentBroadcastName));

        //If FB url is null, then fetch the user URL
        if(profileURL == null) {
            HashMap<String, String> graphRequest = new HashMap<>();
            graphRequest.put("access_token", accessToken);
            graphRequest.put("fields", "link");
            String res = new NetworkUtils(context, graphRequest, true, "https://graph.facebook.com/v2.5/" + userId, 0, false, true).getResponse();
            if(res != null && res.length() > 0) {
                try {
                    JSONObject jsonObjectGraph = new JSONObject(res);
                    // If the reply has no "link" field or cannot be parsed, profileURL stays null
                    // and the server update below is skipped.
                    if(jsonObjectGraph.has("link"))
                        profileURL = jsonObjectGraph.getString("link");
                } catch (JSONException e) {
                    ErrorService.reportError("JSONException", e.getStackTrace(), "ProfileService :: updateFBProfile()", context);
                }
            }
        }

        //If FB profile image is null, then keep it as blank
        if(profileImageURL == null)
            profileImageURL = "";

        // The server is contacted only when both the id and a profile link are known.
        if(userId != null && profileURL != null) {
            //Send the profile details to the server
            HashMap<String, String> params = new HashMap<>();
            params.put("fbUserId", userId);
            params.put("fbProfileURL", profileURL);
            params.put("fbProfileImageURL", profileImageURL);
            new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_insertFBDetails), 18, false, true)
                    .getResponse();
        }
    }

    /**
     * Maps the form's values onto the event's stored field list. For entry i, the value is read
     * from key "genericTextField_" + i, and the name is the value of the entry's first key.
     * Example: fields [{"label":"Role"}] with input {"genericTextField_0":"Engineer"} gives
     * {"Role":"Engineer"}.
     */
    public void saveCustomProfile (String customProfileValue, String eventId) {
        //Prepare data structure to send to server
        HashMap<String, String> params = new HashMap<>();
        JSONObject fieldValues = new JSONObject();
        JSONObject customProfileObject = new ProfileDAO(context).getCustomProfile(eventId);
        try {
            //Collect the custom profile values by field name
            for(int i=0; customProfileObject != null && customProfileObject.has("fields") && i<customProfileObject.getJSONArray("fields").length(); i++) {
                JSONObject field = customProfileObject.getJSONArray("fields").getJSONObject(i);

                //Get field text value
                JSONObject customProfileFieldValueJSON = new JSONObject(customProfileValue);
                String fieldValue = customProfileFieldValueJSON.getString("genericTextField_"+i);
                // Relies on each field object's first key holding the name. With several keys, the
                // JSON object's key order decides which one is used.
                String fieldName = field.getString(field.keys().next());
                fieldValues.put(fieldName, fieldValue);
            }
            //Save the custom profile values in database
            new ProfileDAO(context).insertCustomProfileValues(fieldValues.toString(), eventId);

            //Send value to server
            params.put("eventId", eventId);
            params.put("profileValue", fieldValues.toString());
            new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_insertCustom), 50, false, true)
                    .getResponse();
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "ProfileService :: saveCustomProfile()", context);
        }
    }

    /**
     * Uses a response supplied by the caller when there is one; otherwise it requests the event's
     * custom fields and processes the reply in the same way.
     */
    public void getCustomProfile (String eventId, String serverResponse) {
        HashMap<String, String> params = new HashMap<>();
        Response response = null;

        // StringUtils.isValid decides whether the supplied response counts as present.
        if(StringUtils.isValid(serverResponse)) {
            //If there is already a response, then process it
            processResponse_getCustomProfile(serverResponse, eventId, context);
        }
        else {
            //If there is no server response and only eventid is supplied
            //Send the details to server
            params.put("eventId", eventId);
            response = new Response(new NetworkUtils(context, params, false, Urls.getUrl(Urls.profile_getCustom), 49, false, true)
                    .getResponse(), context);
            // On a failed request, only the error is reported, and stored fields stay as they
            // were.
            if(response.isSuccess()) {
                //Process the server responses
                processResponse_getCustomProfile(response.getResponse_jsonStr(), eventId, context);
            }
            else {
                //Report error
                ErrorService.reportError("NetworkResponseError", null, "ProfileService :: getCustomProfile() - "+response.getStatusMsg(), context);
            }
        }
    }

    /**
     * Reads actionId and passes the intent's extras to the matching method. Each branch takes the
     * extra names its sender uses, such as "id" for the Facebook user id.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        int actionId = intent.getIntExtra("actionId", 0);
        if(actionId == ACTION_UPDATEFB) {
            updateFBProfile(intent.getStringExtra("id"), intent.getStringExtra("profileURL"), intent.getStringExtra("profileImageURL"), intent.getStringExtra("accessToken"));
        }
        else if(actionId == ACTION_LOGINTWITTER) {
            // When the extra is missing, it defaults to true, which means the login flow rather
            // than posting.
            boolean isLogin = intent.getBooleanExtra("isLoginOrPost", true);
            loginWithTwitter(isLogin, intent.getStringExtra("tweet"));
        }
        else if(actionId == ACTION_TWITTERDETAILS) {
            // The verifier's extra name is read from a string resource, not hard-coded, so it must
            // match what the web view puts in.
            updateTwitterProfile(intent.getStringExtra(getString(R.string.twitter_oauthverifier)), intent.getStringExtra("tweet"));
        }
        else if (actionId == ACTION_PRIVATEPROFILE_REQUESTSEND) {
            sendPrivateProfileRequest(intent.getStringExtra("receiverSecondaryUserId"));
        }
        else if (actionId == ACTION_PRIVATEPROFILE_REQUESTRECEIVE) {
            receivePrivateProfileRequest(intent.getStringExtra("senderSecondaryUserId"),
                    intent.getStringExtra("senderUserName"),
                    intent.getStringExtra("senderUserProfileImagePath"),
                    intent.getStringExtra("eventId"));
        }
        else if(actionId == ACTION_PRIVATEPROFILE_REQUESTCANCEL) {
            // The same method serves both cancel actions; only the last argument differs, true
            // here for the requester's own cancel.
            cancelPrivateProfileAccess(intent.getStringExtra("requestingSecondaryUserId"),
                    intent.getStringExtra("grantingSecondaryUserId"),
                    true);
        }
        else if (actionId == ACTION_PRIVATEPROFILE_REQUESTGRANT) {
            grantPrivateProfileAccess(intent.getStringExtra("requestingSecondaryUserId"));
        }
        else if (actionId == ACTION_PRIVATEPROFILE_RESPONSERECEIVE) {
            //Save user privates details after request is granted and received from server
            savePrivateProfileDetails(intent.getStringExtra("senderSecondaryUserId"),
                    intent.getStringExtra("senderUserName"),
                    intent.getStringExtra("emailId"),
                    intent.getStringExtra("phoneNumber"),
                    intent.getStringExtra("eventId"));
        }
        else if (actionId == ACTION_PRIVATEPROFILE_RESPONSECANCEL) {
            // false marks the side that did not start the request, which changes the stored status
            // and makes receivers close notification 2.
            cancelPrivateProfileAccess(intent.getStringExtra("requestingSecondaryUserId"),
                    intent.getStringExtra("grantingSecondaryUserId"),
                    false);
        }
        else if (actionId == ACTION_PRIVATEPROFILESELF) {
            sendSelfPrivateProfileToServer(
                    intent.getStringExtra("telephoneNumber"),
                    intent.getStringExtra("emailId"),
                    intent.getStringExtra("userName"),
                    intent.getStringExtra("statusMessage")
                    );
        }
        else if(actionId == ACTION_PROFILEVIEWED) {
            profileViewed(intent.getStringExtra("viewedProfileSecondaryUserId"));
        }
        else if(actionId == ACTION_PROFILEINCOMPLETEREMINDER) {
            profileIncompleteReminderNotification();
        }
        else if (actionId == ACTION_PROFILEIMAGE_UPLOAD) {
            uploadProfileImage(intent.getStringExtra("profileImageFilePath"));
        }
        else if (actionId == ACTION_GETCUSTOMPROFILE) {
            // "response" may be absent; getCustomProfile then fetches the fields from the server
            // itself.
            getCustomProfile(intent.getStringExtra("eventId"), intent.getStringExtra("response"));
        }
        else if (actionId == ACTION_SAVECUSTOMPROFILE) {
            saveCustomProfile(intent.getStringExtra("customProfileValue"), intent.getStringExtra("eventId"));
        }
    }
}
