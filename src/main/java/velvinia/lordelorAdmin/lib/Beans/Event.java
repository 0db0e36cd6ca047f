/*
 * Describes one event: its details, access level, password, tags and image and QR-code locations.
 * The constructor stores every value and makes sure the local eventImages folder exists. The path
 * getters choose between a server URL, built from the base address that Urls returns for URL_NONE,
 * and a file under the app's files directory. isShortURL compares the event URL against the
 * event-details URL from Urls.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.io.File;

public class Event {
    /**
     * Access levels compared against accessLevel. EventConfig requires a password only for the
     * semi-protected level.
     */
    public static final int EVENTACCESS_PROTECTED = 0;
    public static final int EVENTACCESS_SEMIPROTECTED = 1;
    public static final int EVENTACCESS_OPEN = 2;

    /**
     * Folder suffixes that are appended either to context.getFilesDir() or to the server base URL.
     */
    static final String IMAGEFOLDER = "/eventImages/";

    static final String EVENTQRCODEURL_GENERIC = "/eventQRImages/";

    String id;
    String name;
    String details;
    int accessLevel;
    String password;
    int endDate;

    boolean isUserAccess;

    String imageRelativeURL;
    String localImageLocation;
    String imageUpdateDate;

    String eventTags;
    String itineraryFeedback;

    String eventURL;

    Context context;

    /**
     * The constructor has a side effect: it creates filesDir/eventImages/ if it is not already a
     * directory. context must be non-null, or getFilesDir throws a NullPointerException. The int
     * date argument is stored as endDate.
     */
    public Event(String id, String name, String details, String password, int accessLevel, int date, boolean isUserAccess,
                 String tags, String itineraryFeedback, String imageRelativeURL, String imageUpdateDate, String eventURL,
                 String localImageLocation, Context context) {
        this.id = id;
        this.name = name;
        this.details = details;
        this.password = password;
        this.accessLevel = accessLevel;
        this.endDate = date;
        this.isUserAccess = isUserAccess;
        this.eventTags = tags;
        this.itineraryFeedback = itineraryFeedback;
        this.imageRelativeURL = imageRelativeURL;
        this.localImageLocation = localImageLocation;
        this.imageUpdateDate = imageUpdateDate;
        this.eventURL = eventURL;
        this.context = context;

        //Create new directory for event images
        String mediaFolderPath = context.getFilesDir() + IMAGEFOLDER;
        File mDirectory;
        if (!new File(mediaFolderPath).isDirectory()) {
            mDirectory = new File(mediaFolderPath);
            mDirectory.mkdir();
        }
    }

    //Gets
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDetails() {
        return details;
    }

    public int getAccessLevel() {
        return accessLevel;
    }

    public String getEventURL() {
        return eventURL;
    }

    public String getImageUpdateDate() {
        return imageUpdateDate;
    }

    /**
     * Both branches end in the same suffix. For id "42" the server form is base URL +
     * "/eventQRImages/42.png", and the local form is filesDir + "/eventQRImages/42.png".
     */
    public String getEventQRCodePath(boolean isCredentialsForCheck) {
        String qrPath = "";

        if (isCredentialsForCheck) {
            qrPath = (new Urls(Urls.URL_NONE, context)).getUrl()
                    + EVENTQRCODEURL_GENERIC + id + ".png";
        } else {
            qrPath = context.getFilesDir().toString() + EVENTQRCODEURL_GENERIC + id + ".png";
        }

        return qrPath;
    }

    public String getPassword() {
        return password;
    }

    /**
     * There are three outcomes. The server URL is returned when isCredentialsForCheck is set.
     * Otherwise a valid localImageLocation is returned unless isDownloadCheck forces the
     * files-directory path built from imageRelativeURL.
     */
    public String getImageURL(boolean isCredentialsForCheck, boolean isDownloadCheck) {
        if (isCredentialsForCheck) {
            return (new Urls(Urls.URL_NONE, context)).getUrl() + imageRelativeURL;
        } else {
            if (StringUtils.isValid(localImageLocation) && !isDownloadCheck) {
                return localImageLocation;
            } else {
                return context.getFilesDir().toString() + imageRelativeURL;
            }
        }
    }

    /**
     * Returns true only for a valid eventURL that does not contain the event-details URL. A null
     * or invalid eventURL gives false.
     */
    public boolean isShortURL() {
        if (StringUtils.isValid(eventURL)
                && !eventURL.contains((new Urls(Urls.URL_EVENTDETAILS, context))
                .getUrl())) {
            return true;
        } else {
            return false;
        }
    }
}
