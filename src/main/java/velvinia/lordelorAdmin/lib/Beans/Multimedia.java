/*
 * Describes one event media item and works out its local file paths from its server paths. Files
 * live in filesDir/multimedia under names made of a prefix, the event id, the item id and the
 * extension of the server file. The server getters prepend the base URL from Urls(URL_NONE). The
 * static helpers build upload ids, recover an upload id from a path and build server paths, so an
 * id from generateMultimediaId_upload can be read back from a path made by
 * generateMultimediaServerPath.
 */
package velvinia.lordelorAdmin.lib.Beans;

import android.content.Context;

import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.TimeUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.io.File;

public class Multimedia {
    public static final String GENERICFOLDER = "multimedia";
    public static final String GENERICFILENAME = "Multimedia_";
    public static final String GENERICTHUMBNAILFILENAME = "MultimediaThumbnail_";
    public static final String SERVERPATH_GENERIC = "Multimedia_";
    public static final String UPLOADMULTIMEDIAID_GENERIC = "UploadMultimedia_";
    /**
     * Status values stored in status.
     */
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_UNPUBLISHED = 2;
    public static final int STATUS_PUBLISHED = 3;

    String id;
    String id_server;
    String eventId;
    String message;

    String localPath;
    String localPath_generic;
    String serverPath;

    String localThumbnailPath;
    String serverThumbnailPath;

    int status;
    boolean isDownloaded;

    Context context;

    public Multimedia(String id, String id_server, String eventId, String message,
                      String serverPath, String serverThumbnailPath, int status,
                      boolean isDownloaded, Context context) {
        this.id = id;
        this.id_server = id_server;
        this.eventId = eventId;
        this.message = message;
        this.serverPath = serverPath;
        this.status = status;
        this.isDownloaded = isDownloaded;
        this.context = context;

        // Everything below relies on this folder path, which is why it is assigned first. A null
        // context throws here.
        localPath_generic = context.getFilesDir() + "/" + GENERICFOLDER;

        // For serverPath "/a/pic.jpg", eventId "E1" and id "5", the local path is
        // filesDir/multimedia/Multimedia_E1_5.jpg. The extension is taken from the last '.', so a
        // valid path with no '.' makes substring(-1) throw. An invalid serverPath leaves localPath
        // null.
        this.localPath = StringUtils.isValid(serverPath) ?
                this.localPath_generic + "/" + GENERICFILENAME + eventId + "_"
                        + id + this.serverPath.substring(this.serverPath.lastIndexOf(".")) : null;

        this.serverThumbnailPath = serverThumbnailPath;
        // Builds the thumbnail name the same way with the thumbnail prefix. It is null when the
        // server thumbnail path is invalid.
        this.localThumbnailPath = StringUtils.isValid(serverThumbnailPath) ?
                this.localPath_generic + "/" + GENERICTHUMBNAILFILENAME + eventId
                        + "_" + id + this.serverThumbnailPath.substring(this.serverThumbnailPath.lastIndexOf(".")) : null;

        //Create new directory for multimedia files
        File mDirectory;
        // mkdir creates only the last folder. That works because filesDir already exists.
        if (!new File(localPath_generic).isDirectory()) {
            mDirectory = new File(localPath_generic);
            mDirectory.mkdir();
        }
    }

    //Gets
    public String getId() {
        return id;
    }

    public String getId_server() {
        return id_server;
    }

    public String getEventId() {
        return eventId;
    }

    public String getMessage() {
        return message;
    }

    public String getServerPath() {
        return (new Urls(Urls.URL_NONE, context)).getUrl() + serverPath;
    }

    public String getLocalPath_generic() {
        return localPath_generic;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public String getLocalThumbnailPath() {
        return localThumbnailPath;
    }

    public String getServerThumbnailPath() {
        return (new Urls(Urls.URL_NONE, context)).getUrl() + serverThumbnailPath;
    }

    //Others
    public static String generateMultimediaId_upload(Context context) {
        // Joins the upload prefix, the secondary user id stored in shared preferences, "_" and the
        // current time in milliseconds, for example "UploadMultimedia_U7_1000".
        String multimediaId = UPLOADMULTIMEDIAID_GENERIC
                + HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM",
                "LordeLorAdmin_SecondaryUserId", context) + "_"
                + TimeUtils.getCalendar(false).getTimeInMillis();

        return multimediaId;
    }

    /**
     * Takes everything from the last "UploadMultimedia_" up to the last '.'. From
     * "/Multimedia_E1_UploadMultimedia_U7_1000.jpg" it returns "UploadMultimedia_U7_1000". A path
     * without that prefix gives index -1 and substring throws.
     */
    public static String getMultimediaIdFromUploadFilepath(String serverPath) {
        return serverPath.substring(serverPath.lastIndexOf(Multimedia.UPLOADMULTIMEDIAID_GENERIC),
                serverPath.lastIndexOf("."));
    }

    public static String generateMultimediaServerPath(String eventId, String multimediaId, String extension) {
        // For example, eventId "E1", multimediaId "M9" and extension "jpg" give
        // "/Multimedia_E1_M9.jpg". The extension is passed without its dot.
        return "/" + Multimedia.SERVERPATH_GENERIC + eventId + "_" + multimediaId + "." + extension;
    }
}
