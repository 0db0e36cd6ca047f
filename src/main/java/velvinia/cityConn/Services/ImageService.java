/*
 * Downloads images through FileUtils and announces the results with local broadcasts. onHandleWork
 * dispatches on the "actionId" extra. It can fetch all missing profile images of the current
 * event, one given profile image, or the images of listed events. downloadUserProfileImages hands
 * its missing users to downloadSpecificProfileImage, so both profile paths share one download loop
 * and one broadcast. downloadWeddingImages is not reached from onHandleWork and sends no
 * broadcast.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.Beans.Wedding;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.UserDAO;
import velvinia.cityConn.DAO.WeddingDAO;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Downloads user profile images, event images and wedding images, and tells listeners.
 */
public class ImageService extends JobIntentService {

    Context context;
    /**
     * Values of the "actionId" extra; any other value, including the 0 of a missing extra, is
     * ignored.
     */
    public final static int ACTION_USERPROFILEIMAGES = 2;
    public final static int ACTION_SPECIFICPROFILEIMAGE = 3;
    public final static int ACTION_EVENTIMAGES = 4;

    /**
     * Listeners register for these names with LocalBroadcastManager; the intents carry no extras.
     */
    public static String eventImageDownloaded_intentBroadcastName = "velvinia.cityConn.broadcastIntent.EventImageDownloaded";
    public static String eventImageSpecificDownloaded_intentBroadcastName = "velvinia.cityConn.broadcastIntent.EventImageSpecificDownloaded";
    public static String userProfileImagesDownloaded_intentBroadcastName = "velvinia.cityConn.broadcastIntent.UserProfileImagesDownloaded";

    /**
     * Framework-created instances use the service itself as context; the second constructor lets
     * other code call the download methods with its own context.
     */
    public ImageService(){
        context = this;
    }

    public ImageService(Context context){
        this.context = context;
    }

    @Override
    protected void onHandleWork(Intent workIntent) {
        switch(workIntent.getIntExtra("actionId", 0)){
            case ACTION_USERPROFILEIMAGES:
                downloadUserProfileImages();
                break;
            case ACTION_SPECIFICPROFILEIMAGE:
                downloadSpecificProfileImage(workIntent.getStringExtra("secondaryUserId"), workIntent.getStringExtra("userProfileImageServerPath"), null);
                break;
            case ACTION_EVENTIMAGES:
                // The caller must put the ids as a serializable ArrayList of String for this cast
                // to hold.
                downloadEventImages((ArrayList<String>) workIntent.getSerializableExtra("eventIds"));
                break;
        }
    }

    /**
     * True when the event's image is stored as filesDir/eventImages/<eventId>.<extension>.
     */
    public static boolean isDownloaded(String eventId, String imageRelativeURL, String extension, Context context){
        // Both conditions must hold. For example, eventId "e1" with extension "jpg" checks
        // filesDir/eventImages/e1.jpg, and a null or invalid relative URL gives false without
        // touching the disk.
        return StringUtils.isValid(imageRelativeURL) && new File(context.getFilesDir() + "/eventImages/" + eventId + "." + extension).isFile();
    }

    /**
     * Fetches the images of the current event's users that are not stored yet.
     */
    public void downloadUserProfileImages(){
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        ArrayList<User> users = new UserDAO(eventId, context).getUsers(false, 0, 0, 0, 0, 0, UserDAO.USERS_PERPAGE_ALL, null, false);
        ArrayList<User> missingUsers = new ArrayList<>();
        for(int i = 0; users != null && i < users.size(); i++){
            // Only users with no local path are fetched; a user with any local path is skipped
            // whether or not the file exists.
            if(users.get(i).getProfileImagePath_local() == null)
                missingUsers.add(users.get(i));
        }
        // Passing null id and path makes downloadSpecificProfileImage take the list branch.
        downloadSpecificProfileImage(null, null, missingUsers);
    }

    /**
     * Downloads the one given image, or else every user in the list with a server path; one
     * broadcast follows when any image was stored.
     */
    public void downloadSpecificProfileImage(String secondaryUserId, String serverPath, ArrayList<User> users){
        boolean isDownloaded = false;
        // A one-user list is built from id and path only when no list is given; with a list, id
        // and path are ignored.
        if(users == null && StringUtils.isValid(secondaryUserId)){
            User user = new User(secondaryUserId, "", "", "", 0, 0, 0, "", context);
            user.setProfileImagePath_server(serverPath);
            users = new ArrayList<>();
            users.add(user);
        }
        for(int i = 0; users != null && i < users.size(); i++){
            if(StringUtils.isValid(users.get(i).getProfileImagePath_server()))
                isDownloaded = new FileUtils(context).downloadProfileImage(users.get(i)) || isDownloaded;
        }
        if(isDownloaded)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(userProfileImagesDownloaded_intentBroadcastName));
    }

    public void downloadEventImages(ArrayList<String> eventIds){
        boolean isDownloaded = false;
        for(int i = 0; eventIds != null && i < eventIds.size(); i++){
            Event event = new EventsDAO(context).getEvent(eventIds.get(i));
            // Each stored event image sends its own broadcast at once, and one summary broadcast
            // follows the loop when any image was stored.
            if(event != null && StringUtils.isValid(event.getImageRelativeURL()) && new FileUtils(context).downloadEventImage(event)){
                isDownloaded = true;
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(eventImageSpecificDownloaded_intentBroadcastName));
            }
        }
        if(isDownloaded)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(eventImageDownloaded_intentBroadcastName));
    }

    public void downloadWeddingImages(String eventId){
        Wedding wedding = new WeddingDAO(eventId, context).getDetails();
        if(wedding != null){
            if(StringUtils.isValid(wedding.getImageLeft_serverPath()))
                new FileUtils(context).downloadFile(wedding.getImageLeft_serverPath(), wedding.getImageFileName(true), false, null);
            if(StringUtils.isValid(wedding.getImageRight_serverPath()))
                new FileUtils(context).downloadFile(wedding.getImageRight_serverPath(), wedding.getImageFileName(false), false, null);
        }
    }
}
