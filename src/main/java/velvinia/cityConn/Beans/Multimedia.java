/*
 * Describes one multimedia item of an event, with its server and thumbnail paths, download flags,
 * uploader and like state, and maps both server paths to local files. The constructor sets the
 * shared static localPath_generic to a "multimediaImages" folder under the app files directory, or
 * to empty text when that directory is null, and creates the folder when absent. getLocalPath and
 * getLocalThumbnailPath then append the last segment of the matching server path.
 */
package velvinia.cityConn.Beans;

import android.content.Context;

import java.io.File;

public class Multimedia {
    int localMultimediaId;
    String multimediaId;
    String eventId;
    String uploadSecondaryUserId;
    String uploadUserName;
    String message;
    boolean isDownloaded;
    boolean isDownloadPermission;
    String serverPath;
    String thumbnailServerPath;
    String localPath;
    String thumbnailLocalPath;
    public static String localPath_generic;
    boolean isSelfLike;
    int likeCount;
    /**
     * Not set by the constructor, so it starts false until setIsLocal is called.
     */
    boolean isLocal;

    public Multimedia(String multimediaId, int localMultimediaId, String eventId, String message, String serverPath, String thumbnailServerPath, boolean isDownloaded, boolean isDownloadPermission, String uploadSecondaryUserId, String uploadUserName, boolean isSelfLike, int likeCount, Context context) {
        this.multimediaId=multimediaId;
        this.localMultimediaId=localMultimediaId;
        this.eventId=eventId;
        this.message=message;
        this.isDownloaded=isDownloaded;
        this.isDownloadPermission=isDownloadPermission;
        this.serverPath=serverPath;
        this.thumbnailServerPath=thumbnailServerPath;
        this.isSelfLike=isSelfLike;
        this.likeCount=likeCount;
        this.uploadSecondaryUserId=uploadSecondaryUserId;
        this.uploadUserName=uploadUserName;
        // localPath_generic is static, so every construction overwrites the value seen by all
        // Multimedia instances and by getLocalPath_generic.
        this.localPath_generic = context.getFilesDir() != null ? context.getFilesDir().toString()+"/multimediaImages/" : "";

        if(!new File(localPath_generic).isDirectory())
            new File(localPath_generic).mkdir();
    }

    public String getMultimediaId() { return multimediaId; }
    public String getEventId() { return eventId; }
    public void setEventId(String eventId){this.eventId=eventId;}
    public String getMessage() { return message; }
    public void setMessage(String message){ this.message=message;}
    public String getLocalPath_generic() { return localPath_generic; }
    /**
     * Example: "a/b/clip.mp4" gives localPath_generic + "clip.mp4"; with no '/' lastIndexOf
     * returns -1 and the whole path is kept. A null serverPath throws NullPointerException, and
     * getLocalThumbnailPath works the same way.
     */
    public String getLocalPath() {
        localPath=localPath_generic+serverPath.substring(serverPath.lastIndexOf("/")+1);
        return localPath;
    }
    public String getLocalThumbnailPath() {
        thumbnailLocalPath=localPath_generic+thumbnailServerPath.substring(thumbnailServerPath.lastIndexOf("/")+1);
        return thumbnailLocalPath;
    }
    public String getServerPath() { return serverPath; }
    public String getServerThumbnailPath(){ return thumbnailServerPath;}
    public boolean isDownloaded(){return isDownloaded;}
    public boolean isDownloadPermission(){return isDownloadPermission;}
    public boolean isLocal(){ return isLocal;}
    public void setIsLocal(boolean isLocal){this.isLocal=isLocal;}

    public String getUploadSecondaryUserId(){ return uploadSecondaryUserId; }
    public String getUploadUserName(){ return uploadUserName; }
    public boolean isSelfLike(){ return isSelfLike;}
    public void setSelfLike(boolean isSelfLike){this.isSelfLike=isSelfLike;}
    public int getLikeCount(){ return likeCount;}
}
