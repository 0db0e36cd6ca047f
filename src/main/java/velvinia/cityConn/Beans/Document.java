/*
 * Describes one downloadable document and works out where its local copy lives. The constructor
 * sets the shared static localPath_generic to a "documents" folder under the app files directory,
 * or to empty text when that directory is null, and creates the folder when absent.
 */
package velvinia.cityConn.Beans;

import android.content.Context;

import java.io.File;

public class Document {
    String id;
    String comment;
    String serverPath;
    String localPath;
    boolean isDownloaded;
    public static String localPath_generic;

    public Document(String id, String comment, String serverPath, boolean isDownloaded, Context context) {
        this.id=id;
        this.comment=comment;
        this.serverPath=serverPath;
        this.isDownloaded=isDownloaded;
        localPath_generic = context.getFilesDir() != null ? context.getFilesDir().toString()+"/documents/" : "";

        if(!new File(localPath_generic).isDirectory())
            new File(localPath_generic).mkdir();
    }

    public String getId() { return id; }
    public String getComment() { return comment; }
    /**
     * Example: server path "x/y/a.pdf" gives localPath_generic + "a.pdf"; a path without '/' is
     * used whole, because lastIndexOf returns -1.
     */
    public String getLocalPath() {
        localPath=localPath_generic+serverPath.substring(serverPath.lastIndexOf("/")+1);
        return localPath;
    }
    public String getServerPath() { return serverPath; }
    public boolean isDownloaded(){return isDownloaded;}
}
