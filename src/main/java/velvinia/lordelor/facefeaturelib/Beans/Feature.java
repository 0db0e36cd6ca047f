/*
 * Holds one event's feature record as the database layer stores it, with its details kept as a
 * JSON array string. Each detail lookup parses that string again. getDetails_jsonArr parses it,
 * getDetails_jsonObj scans the array for an entry by id, and getImageFilePath maps that entry's
 * image name into a folder under the app's files directory. Parse failures come back as null
 * rather than as exceptions.
 */
package velvinia.lordelor.facefeaturelib.Beans;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Feature {
    /**
     * The octal literals 01, 02 and 03 equal 1, 2 and 3, so these compare as ordinary ints.
     */
    public static final int TYPE_IMAGE = 01;
    public static final int TYPE_VIDEO = 02;
    public static final int TYPE_AUDIO = 03;

    public static final int ATTRIBUTE_FACE = 01;

    public static final int IMAGE_ACTION_ADD = 01;
    public static final int IMAGE_ACTION_ENHANCE = 02;
    public static final int IMAGE_ACTION_ADDANDENHANCE = 03;

    String name;
    String details;
    String notificationMessage;
    String introductionMessage;
    String shareMessage;
    boolean isNotification;
    String eventId;
    Context context;

    /**
     * Static, so every Feature shares one folder path that each constructor call reassigns;
     * getImageFilePath reads it.
     */
    public static String imageFilePath_generic;

    public Feature(String featureName, String details, String notificationMessage, String introductionMessage,
                   String shareMessage, boolean isNotification, String eventId, Context context) {
        this.name = featureName;
        this.details = details;
        this.notificationMessage = notificationMessage;
        this.introductionMessage = introductionMessage;
        this.shareMessage = shareMessage;
        this.isNotification = isNotification;
        this.eventId = eventId;
        this.context = context;
        // Resolves to the files directory followed by /featureImages/, ending in a slash so a bare
        // file name can be appended.
        this.imageFilePath_generic = context.getFilesDir() + "/featureImages/";
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public String getIntroductionMessage() {
        return introductionMessage;
    }

    public String getShareMessage() {
        return shareMessage;
    }

    public boolean isNotification() { return isNotification; }

    public JSONArray getDetails_jsonArr(){
        JSONArray details_jsonArr = null;
        try{
            // A details string that is not a JSON array throws here; the exception is swallowed
            // and the method returns null.
            details_jsonArr = new JSONArray(details);
        } catch (JSONException ex){

        }
        return details_jsonArr;
    }

    public JSONObject getDetails_jsonObj(int id){
        JSONObject details_jsonObj = null;
        JSONArray details_jsonArr = getDetails_jsonArr();
        // The null check in the loop condition ends the scan at once when details did not parse.
        for(int i=0;details_jsonArr != null && i<details_jsonArr.length();i++){
            try {
                // Elements that are not objects or lack an int id throw here and are skipped, and
                // the scan continues with the next index.
                details_jsonObj = details_jsonArr.getJSONObject(i);
                if(details_jsonObj.getInt("id") == id){
                    break;
                }
            } catch (JSONException e) {

            }
        }
        return details_jsonObj;
    }

    /**
     * Keeps only the last segment of the entry's "image" path and joins it to the local folder,
     * e.g. "img/a/face.png" gives filesDir + "/featureImages/face.png". Returns null if the entry
     * has no "image" or there is no entry.
     */
    public String getImageFilePath(int id){
        String filePath = null;
        try {
            JSONObject details_jsonObj = getDetails_jsonObj(id);
            filePath = details_jsonObj.getString("image");
            // lastIndexOf returns -1 when there is no slash, so the substring starts at 0 and the
            // whole value is kept, e.g. face.png stays face.png.
            filePath = imageFilePath_generic + filePath.substring(filePath.lastIndexOf("/")+1);
        } catch (JSONException | NullPointerException e) {
        }
        return filePath;
    }
}
