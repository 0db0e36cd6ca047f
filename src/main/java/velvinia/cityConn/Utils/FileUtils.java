/*
 * Moves files between the server, app-private storage and public external storage for events,
 * documents, multimedia and user profile images. Each download method opens a URL stream and
 * copies it 1024 bytes at a time into a local File. On failure it reports through ErrorService,
 * deletes the partial file and calls InternetConnectionReceiver.changeActiveState(true, context).
 * Some downloads then pass the local path to writeFileToExternal, which copies it into the public
 * Documents or Pictures folder and broadcasts a media scan. getFileType and getImageFileFormat map
 * extensions to categories or Bitmap formats, and the nested FilePath turns a file or content Uri
 * into a filesystem path. Instance methods share the context and the isSuccessfullyDownloaded
 * flag.
 */
package velvinia.cityConn.Utils;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Beans.Document;
import velvinia.cityConn.Beans.Event;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.Beans.User;
import velvinia.cityConn.DAO.DocumentDAO;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.Receivers.InternetConnectionReceiver;
import velvinia.cityConn.Services.ErrorService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 *      Utility class to perform various file operations like permission checking, download, media store operation etc
 */

public class FileUtils {
    /**
     * Used for DAOs, ErrorService reports, getFilesDir, shared preferences and the media-scan
     * broadcast, so it must be non-null for every instance method.
     */
    Context context;
    /**
     * Set to false only here and, per document, in downloadDocuments; the other download methods
     * set it true on success and return it, and their finally blocks read it to decide on cleanup.
     */
    boolean isSuccessfullyDownloaded;

    public FileUtils(Context c) {
        context = c;
        isSuccessfullyDownloaded = false;
    }

    /**
     * Compared against an extension already lowercased by getFileType and getImageFileFormat, so
     * these values must stay lowercase to match.
     */
    public final static String FILETYPE_MP4 = "mp4";
    public final static String FILETYPE_MPG = "mpg";
    public final static String FILETYPE_AVI = "avi";
    public final static String FILETYPE_JPG = "jpg";
    public final static String FILETYPE_JPEG = "jpeg";
    public final static String FILETYPE_PNG = "png";
    public final static String FILETYPE_DOC = "doc";
    public final static String FILETYPE_PDF = "pdf";
    public final static String FILETYPE_DOCX = "docx";
    /**
     * Category codes returned by getFileType; 0 (no constant) means any other extension, and
     * writeFileToExternal skips such files.
     */
    public final static int FILETYPE_MULTIMEDIA = 1;
    public final static int FILETYPE_DOCUMENT = 2;

    /**
     * Suffixes appended to an event name to form the folder that writeFileToExternal creates under
     * the public directory, e.g. an event "Gala" plus DOCUMENT gives the folder "Gala -
     * Documents".
     */
    public final static String ALBUM = " - LordeLor";
    public final static String DOCUMENT = " - Documents";
    public final static String VENDOR = " - Vendors";

    /**
     *      Method to get file type when file name is passed in parameter
     *      @param fileName : Name of the file whose type need to be found
     *      @return: Type of the file. 1 - multimedia, 2 - document, 0 - other
     */
    public int getFileType(String fileName) {
        // Stays null for an invalid name, which leaves fileType at 0.
        String extension = null;
        int fileType = 0;

        // lastIndexOf returns -1 when there is no dot, so the whole name becomes the "extension":
        // "Photo.JPG" gives "jpg" and category 1, while "report" gives "report" and category 0.
        if(StringUtils.isValid(fileName))
            extension = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();

        if(extension != null) {
            switch(extension) {
                case FILETYPE_MP4:
                case FILETYPE_MPG:
                case FILETYPE_AVI:
                case FILETYPE_JPG:
                case FILETYPE_JPEG:
                case FILETYPE_PNG:
                    fileType = FILETYPE_MULTIMEDIA;
                    break;

                case FILETYPE_PDF:
                case FILETYPE_DOC:
                case FILETYPE_DOCX:
                    fileType = FILETYPE_DOCUMENT;
                    break;
            }
        }

        return fileType;
    }

    /**
     *      Write the file to external sdcard
     *      @param inputFilePath : Path of the local file to be written externally
     *      @param fileName : Name of the file to be written
     */
    private void writeFileToExternal(String inputFilePath, String fileName) {
        // Copies a local file into a per-event folder in public storage and asks the media scanner
        // to index it, so gallery and file apps can list it.
        String outputPath = null;
        File file = null;
        FileOutputStream outputStream = null;
        FileInputStream inputStream = null;
        // Built first; its data Uri is only set once the destination path is known after the copy.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        byte temp[] = new byte[1024];

        try {
            int index;

            // The category of the source path picks the public directory; any other type leaves
            // file null and returns before anything is created.
            switch (getFileType(inputFilePath)) {
                case FILETYPE_DOCUMENT:
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), fileName);
                    break;

                case FILETYPE_MULTIMEDIA:
                    file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), fileName);
                    break;
            }

            if (file == null)
                return;

            // At this point file is the folder named by fileName, so mkdirs creates that per-event
            // folder and any missing parents.
            file.mkdirs();
            // The substring keeps the leading slash, so "/data/x/report.pdf" appends "/report.pdf"
            // to the folder path.
            file = new File(file.getAbsolutePath() + inputFilePath.substring(inputFilePath.lastIndexOf("/")));

            inputStream = new FileInputStream(new File(inputFilePath));
            outputStream = new FileOutputStream(file);

            while ((index = inputStream.read(temp)) != -1) {
                outputStream.write(temp, 0, index);
            }
        } catch(FileNotFoundException e) {
            // Errors are reported and not rethrown, so callers get no signal that the external
            // copy failed.
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(),
                    "FileUtils :: writeFileToExternal()", context);
        } catch(IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(),
                    "FileUtils :: writeFileToExternal()", context);
        } finally {
            // Both streams are closed in one try, output first.
            try {
                if(outputStream != null)
                    outputStream.close();

                if(inputStream != null)
                    inputStream.close();
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(),
                        "FileUtils :: writeFileToExternal() :: finally block", context);
            }
        }

        // Runs after the finally block, pointing the scan broadcast at the destination file.
        intent.setData(Uri.fromFile(new File(file.getAbsolutePath())));
        context.sendBroadcast(intent);
    }

    /**
     *      Method to get image file format
     *      @param extension : Extension of the image whose format need to be found
     *      @return: Matching bitmap compress format.
     */
    static Bitmap.CompressFormat getImageFileFormat(String extension) {
        // Lowercasing lets "JPG" or "Png" match; any other extension, such as "gif", returns null.
        extension = extension.toLowerCase();
        Bitmap.CompressFormat compressFormat = null;

        switch(extension) {
            case FILETYPE_JPG:
            case FILETYPE_JPEG:
                compressFormat = Bitmap.CompressFormat.JPEG;
                break;

            case FILETYPE_PNG:
                compressFormat = Bitmap.CompressFormat.PNG;
                break;
        }

        return compressFormat;
    }

    /**
     *      Method to download all the documents related to this event.
     *      Note: This should be called from background thread
     *      @param eventId : id of the event whose documents need to be downloaded
     *      @return: true if any document was downloaded, false otherwise
     */
    public boolean downloadDocuments(String eventId) {
        // Blocks on network and file I/O per document, hence the note about a background thread.
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // The DAO is bound to eventId; getDocuments(null) supplies the list that is walked below.
        DocumentDAO documentDAO = new DocumentDAO(eventId, context);
        ArrayList<Document> documents = documentDAO.getDocuments(null);
        boolean hasPermission, isAnyDocumentDownloaded = false;

        // Request code 3 is passed to BaseActivity.getPermission and element 0 of its result is
        // taken; when false, the loop condition stops before the first document and the method
        // returns false.
        hasPermission = BaseActivity.getPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                3, new boolean[]{false}, context)[0];
        byte temp[] = new byte[1024];
        int index;

        new Document(null, null, null, false, context);

        // The null check and the permission check are both part of the loop condition, so a null
        // list or missing permission simply yields false.
        for (int i = 0; documents != null && i < documents.size() && hasPermission; i++) {
            // A document is fetched again when it is not flagged as downloaded or when its local
            // file no longer exists, so a flagged document whose file was deleted is downloaded
            // again.
            if (!documents.get(i).isDownloaded() || !(new File(documents.get(i).getLocalPath())).isFile()) {
                // Reset for each document so the finally block judges only this document's
                // transfer.
                isSuccessfullyDownloaded = false;
                try {
                    if (!documents.get(i).isDownloaded() || !(new File(documents.get(i).getLocalPath())).isFile()) {
                        // The local file is opened before the network stream, so a URL failure
                        // still leaves an empty file, which the finally block deletes.
                        outputStream = new FileOutputStream(new File(documents.get(i).getLocalPath()));
                        // The stored server path is relative and is joined to Urls.baseDomain.
                        inputStream = new URL(Urls.baseDomain+documents.get(i).getServerPath()).openStream();

                        while ((index = inputStream.read(temp)) != -1)
                            outputStream.write(temp, 0, index);
                    }

                    // Reached only after the whole stream is copied, so a partial transfer never
                    // counts as downloaded.
                    isSuccessfullyDownloaded = true;
                    isAnyDocumentDownloaded = true;

                    // A fresh DAO records the downloaded flag by document id once the bytes are on
                    // disk.
                    DocumentDAO tempDAO = new DocumentDAO(eventId, context);
                    tempDAO.setDownloaded(documents.get(i).getId(), true);
                } catch(MalformedURLException e) {
                    ErrorService.reportError("MalformedURLException", e.getStackTrace(),
                            "FileUtils :: downloadDocument()", context);
                } catch(FileNotFoundException e) {
                    ErrorService.reportError("FileNotFoundException", e.getStackTrace(),
                            "FileUtils :: downloadDocument()"+documents.get(i).getServerPath(), context);
                } catch(IOException e) {
                    ErrorService.reportError("IOException", e.getStackTrace(),
                            "FileUtils :: downloadDocument()", context);
                } finally {
                    // On failure the partial file is removed, and the receiver is notified with
                    // true.
                    if (!isSuccessfullyDownloaded)
                        (new File(documents.get(i).getLocalPath())).delete();

                    if (!isSuccessfullyDownloaded)
                        InternetConnectionReceiver.changeActiveState(true, context);

                    // Streams are closed after the cleanup so each document's handles are released
                    // before the next iteration.
                    try {
                        if(outputStream != null)
                            outputStream.close();
                        if(inputStream != null)
                            inputStream.close();
                    } catch(IOException e) {
                        ErrorService.reportError("IOException", e.getStackTrace(),
                                "FileUtils :: downloadDocument() :: finally block", context);
                    }
                }

                // Now write the file to external source
                writeFileToExternal(documents.get(i).getLocalPath(), new EventsDAO(context).getEvent(eventId).getName() + DOCUMENT);
            }
        }
        // True when at least one document finished in this call, even if others failed.
        return isAnyDocumentDownloaded;
    }

    // Helper class to get actual file path from URI
    private static class FilePath {

        /**
         * Authority checks are case-insensitive equality, so compareToIgnoreCase must return 0.
         */
        public static boolean isMediaDocument(Uri uri) {
            return (uri.getAuthority().compareToIgnoreCase("com.android.providers.media.documents") == 0);
        }

        /**
         * @return is downloads path file download
         */
        public static boolean isDownloadsDocument(Uri uri) {
            return (uri.getAuthority().compareToIgnoreCase("com.android.providers.downloads.documents") == 0);
        }


        public static boolean isExternalStorageDocument(Uri uri) {
            return (uri.getAuthority().compareToIgnoreCase("com.android.externalstorage.documents") == 0);
        }

        /**
         * Resolves in two stages. A document Uri from the external-storage provider is turned
         * straight into a path; one from the downloads or media provider is rewritten to a plain
         * content Uri. Then, if no path was found yet, a file Uri gives its path and a content Uri
         * is queried for its DATA column.
         */
        public static String getFilePath(Uri uri, Context c) {
            String filePath = null;
            // DocumentProvider
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(c.getApplicationContext(), uri)) {
                // ExternalStorageProvider
                if (isExternalStorageDocument(uri)) {
                    // The document id has the form "volume:relative/path"; e.g.
                    // "primary:DCIM/a.jpg" yields the external storage directory plus
                    // "/DCIM/a.jpg", with the volume part dropped.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    filePath = Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                // DownloadsProvider
                else if (isDownloadsDocument(uri)) {

                    // The id is parsed as a long and appended to the public downloads content Uri,
                    // which the content query below resolves.
                    final String id = DocumentsContract.getDocumentId(uri);
                    final Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    uri = contentUri;
                }
                // MediaProvider
                else if (isMediaDocument(uri)) {
                    // Media ids look like "type:number"; e.g. "image:42" becomes the Images
                    // external content Uri with id 42 appended.
                    final String docId = DocumentsContract.getDocumentId(uri);
                    final String[] split = docId.split(":");
                    final String type = split[0];
                    final String id = DocumentsContract.getDocumentId(uri).split(":")[1];

                    // Only "image", "video" and "audio" are mapped; any other type leaves uri
                    // unchanged, and it is queried as is.
                    if (type.compareToIgnoreCase("image") == 0) {
                        uri = ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                    }

                    if (type.compareToIgnoreCase("video") == 0) {
                        uri = ContentUris.withAppendedId(android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                    }

                    if (type.compareToIgnoreCase("audio") == 0) {
                        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                    }
                }

            }
            // MediaStore (and general)
            if (filePath == null && uri.getScheme().compareToIgnoreCase("file") == 0) {
                // A file Uri already carries the filesystem path.
                filePath = uri.getPath();
            }
            // MediaStore (and general)
            else if (filePath == null && uri.getScheme().compareToIgnoreCase("content") == 0) {
                // Only the DATA column is requested; its value is the stored file path.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = c.getContentResolver().query(uri, projection, null, null, null);
                // An empty result leaves filePath null.
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    filePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }

            // Null when no branch resolves a path, e.g. for a scheme other than file or content.
            return filePath;
        }
    }

    /**
     * Public entry point that delegates to the private nested FilePath helper.
     */
    public static String getFilePath(Uri uri, Context c) {
        return FilePath.getFilePath(uri, c);
    }


    /**
     * When media is given its local path overrides the path argument. format is an extension such
     * as "jpg" or "png" and is mapped through getImageFileFormat. Quality 100 is the maximum for
     * JPEG; PNG is lossless. The file Uri is returned only after compress and flush complete,
     * otherwise null.
     */
    public static Uri writeBitmapToFile(Bitmap btm, Multimedia media, String path, String format, Context context) {
        FileOutputStream outputStream = null;
        Uri bitmapUri = null;

        if(media != null)
            path = media.getLocalPath();

        try {
            outputStream = new FileOutputStream(new File(path));
            btm.compress(getImageFileFormat(format), 100, outputStream);
            outputStream.flush();
            bitmapUri = Uri.fromFile(new File(path));
        } catch(FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(),
                    "FileUtils :: writeBitmapToFile()", context);
        } catch(IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(),
                    "FileUtils :: writeBitmapToFile()", context);
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(),
                        "FileUtils :: writeBitmapToFile()", context);
            }
        }

        return bitmapUri;
    }

    /**
     * Copies any file byte for byte from src to dest; errors are reported and not returned, so
     * callers cannot tell whether the copy worked.
     */
    public void copyVideo(String src, String dest) {
        byte temp[] = new byte[1024];
        int index;

        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            inputStream = new FileInputStream(src);
            outputStream = new FileOutputStream(dest);

            while ((index = inputStream.read(temp)) != -1)
                outputStream.write(temp, 0, index);
        } catch(FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: copyVideo()", context);
        } catch(IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: copyVideo()", context);
        } finally {
            try {
                if(outputStream != null)
                    outputStream.close();

                if(inputStream != null)
                    inputStream.close();
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: copyVideo() :: finally block", context);
            }
        }
    }

    /**
     * Saves provided multimedia to its local path
     *
     * @param isFullSize whether the downloaded multimedia is full size (true) or thumbnail sized (false)
     * @param writeExternal true to also write a full size file to external storage
     * @return: true if file was successfully downloaded, false otherwise
     */
    public boolean downloadMultimedia(Multimedia multimedia, String eventId, boolean isFullSize, boolean writeExternal) {
        // Downloads either the full-size file or the thumbnail into the matching local path,
        // marking only full-size downloads in the database.
        String fileUrl = null, localPath = null;
        URL host;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        byte temp[] = new byte[1024];
        int index;
        File file = null;

        try {
            // isFullSize selects the server URL and local path as a pair, so full-size and
            // thumbnail files never overwrite each other.
            fileUrl = isFullSize ? multimedia.getServerPath() : multimedia.getServerThumbnailPath();
            localPath = isFullSize ? multimedia.getLocalPath() : multimedia.getLocalThumbnailPath();

            // Unlike the other downloads, the stored server path is used as a complete URL with no
            // domain prefix.
            host = new URL(fileUrl);
            file = new File(localPath);
            // The connection is opened before the output file, so a connection failure creates no
            // new file.
            inputStream = host.openConnection().getInputStream();
            outputStream = new FileOutputStream(file);

            while ((index = inputStream.read(temp)) != -1)
                outputStream.write(temp, 0, index);

            // Only full-size downloads are recorded through MultimediaDAO; thumbnails leave the
            // downloaded state untouched.
            if (isFullSize) {
                MultimediaDAO mediaDAO = new MultimediaDAO(eventId, context);
                mediaDAO.updateDownloaded(multimedia.getMultimediaId());
            }

            // Set after the database update and before the external copy, so a later
            // writeFileToExternal problem does not mark the download as failed.
            isSuccessfullyDownloaded = true;

            // Only a full-size file goes to external storage, under the event's album folder.
            if (isFullSize && writeExternal) {
                // Send the file to external sdcard also
                writeFileToExternal(localPath, new EventsDAO(context).getEvent(eventId).getName() + ALBUM);
            }
        } catch(MalformedURLException e) {
            ErrorService.reportError("MalformedURLException", e.getStackTrace(), "FileUtils :: downloadMultimedia()", context);
        } catch(FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: downloadMultimedia()", context);
        }  catch(IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadMultimedia()", context);
        } finally {
            if (!isSuccessfullyDownloaded && (file != null))
                file.delete();

            if (!isSuccessfullyDownloaded)
                InternetConnectionReceiver.changeActiveState(true, context);

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(),
                        "FileUtils :: downloadMultimedia() :: finally block", context);
            }
        }

        return isSuccessfullyDownloaded;
    }

    /**
     *      Creates the feature image file inside application directory
     *      @param btm : The bitmap to be written
     *      @param fileUri : Path of the file to write, or null to generate one
     *      @return: Path of the written file
     */
    public String createFeatureImageFile(Bitmap btm, String fileUri, String eventId, boolean writeExternal) {
        // Feature images live in a "featureImages" folder inside the app's private files
        // directory.
        String featureBaseDirPath = context.getFilesDir() + "/featureImages/";
        FileOutputStream outputStream = null;

        if(fileUri == null) {
            // A generated name joins "CompleteFeature_", the current event value read from shared
            // preferences, an underscore and a timestamp, always with a ".jpg" extension.
            fileUri = featureBaseDirPath + "CompleteFeature_" +
                    HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                            "LordeLor_CurrentEvent", context) + "_" +
                    TimeUtils.getTimestamp(null, true) + ".jpg";
        }

        // mkdir creates a single level, relying on getFilesDir already existing.
        if(!(new File(featureBaseDirPath)).isDirectory()) {
            new File(featureBaseDirPath).mkdir();
        }

        // With a null bitmap nothing is written, but the path is still returned.
        if(btm != null) {
            try {
                outputStream = new FileOutputStream(new File(fileUri));

                // The format comes from the text after the last dot, so a generated ".jpg" name is
                // written as JPEG; another extension maps through getImageFileFormat.
                btm.compress(getImageFileFormat(fileUri.substring(fileUri.lastIndexOf(".") + 1)), 100, outputStream);
                outputStream.flush();

                // The external copy runs after flush, so it reads the complete image.
                if(writeExternal) {
                    writeFileToExternal(fileUri, new EventsDAO(context).getEvent(eventId).getName() +
                            ALBUM);
                }
            } catch(FileNotFoundException e) {
                ErrorService.reportError("FileNotFoundException", e.getStackTrace(),
                        "FileUtils :: createFeatureImageFile()", context);
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(),
                        "FileUtils :: createFeatureImageFile()", context);
            } finally {
                if(outputStream != null) {
                    try {
                        outputStream.close();
                    } catch(IOException e) {
                        ErrorService.reportError("IOException", e.getStackTrace(),
                                "FileUtils :: createFeatureImageFile() :: finally block", context);
                    }
                }
            }
        }

        // Returned whether or not the write succeeded; errors are only reported.
        return fileUri;
    }

    /**
     *      Method to download the file from server to local device
     *      @param serverPath : Path of the file present on the server (relative path excluding baseDomain)
     *      @param localPath : Path where to place the file locally (absolute path)
     *      @param writeExternal : true to also write the file to external storage, false otherwise
     *      @return: true if file downloaded successfully, false otherwise;
     */
    public boolean downloadFile(String serverPath, String localPath, boolean writeExternal, String eventName) {
        // serverPath is relative; Urls.getUrl(null) supplies the prefix that makes it absolute.
        serverPath = Urls.getUrl(null) + serverPath;
        URL host;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        byte temp[] = new byte[1024];
        int index;
        File file = null;

        try {
            host = new URL(serverPath);
            file = new File(localPath);
            inputStream = host.openConnection().getInputStream();
            outputStream = new FileOutputStream(file);

            while ((index = inputStream.read(temp)) != -1) {
                outputStream.write(temp, 0, index);
            }

            // Success is set before the external copy, which uses eventName directly as the folder
            // name.
            isSuccessfullyDownloaded = true;

            if (writeExternal) {
                writeFileToExternal(localPath, eventName);
            }

        } catch(MalformedURLException e) {
            ErrorService.reportError("MalformedURLException", e.getStackTrace(), "FileUtils :: downloadFile()", context);
        } catch(FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: downloadFile()", context);
        }  catch(IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadFile()", context);
        } finally {
            // A failed transfer deletes the local file and notifies the receiver with true, as the
            // other downloads do.
            if (!isSuccessfullyDownloaded && (file != null))
                file.delete();

            if (!isSuccessfullyDownloaded)
                InternetConnectionReceiver.changeActiveState(true, context);

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(),
                        "FileUtils :: downloadFile() :: finally block", context);
            }
        }

        return isSuccessfullyDownloaded;
    }

    /**
     *      Method to fetch and save event sized image locally for the given event
     *      @param event : Event whose image need to be saved locally
     *      @return: true if successfully saved, false otherwise
     */
    public boolean downloadEventImage(Event event) {
        byte buffer[] = new byte[1024];
        int bytesRead;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        URL imageURL = null;

        File file = null;

        try {

            // Event images live in an "eventImages" folder inside the app's private files
            // directory, created on first use.
            if (!(new File(context.getFilesDir() + "/eventImages/").isDirectory())) {
                (new File(context.getFilesDir() + "/eventImages/")).mkdir();
            }

            // Despite its name, fileName holds only the text after the last dot: "img/e1.png"
            // gives "png", and the file becomes "<event id>.png".
            String fileName = event.getImageRelativeURL()
                    .substring(event.getImageRelativeURL().lastIndexOf(".") + 1);
            file = new File(context.getFilesDir() + "/eventImages/" + event.getId() + "." + fileName);
            // The event's image path is relative and is joined to Urls.baseDomain.
            imageURL = new URL(Urls.baseDomain + event.getImageRelativeURL());
            // The output file is created before the network stream opens, so a network failure
            // leaves a file that the finally block deletes.
            outputStream = new FileOutputStream(file);
            inputStream = imageURL.openStream();

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            isSuccessfullyDownloaded = true;
        } catch(MalformedURLException e) {
            ErrorService.reportError("MalformedURLException", e.getStackTrace(), "FileUtils :: downloadEventImage()", context);
        } catch(FileNotFoundException e) {
            // imageURL is assigned before either stream opens, so it is available when a
            // FileNotFoundException is reported here.
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: downloadEventImage()"+imageURL.toString(), context);
        } catch(IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadEventImage()", context);
        } finally {
            if (!isSuccessfullyDownloaded && (file != null))
                file.delete();

            if (!isSuccessfullyDownloaded)
                InternetConnectionReceiver.changeActiveState(true, context);

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(),
                        "FileUtils :: downloadEventImage() :: finally block", context);
            }
        }

        return isSuccessfullyDownloaded;
    }

    /**
     * Method to download user profile image and store it to apps internal directory
     */
    public boolean downloadProfileImage(User user) {
        byte buffer[] = new byte[1024];
        int bytesRead;

        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File file = null;

        try {
            // The profile image is stored directly in the files directory, named by the user id
            // with no extension.
            file = new File(context.getFilesDir() + "/" + user.getUserId());
            outputStream = new FileOutputStream(file);
            // The server-side profile path is relative and is joined to Urls.baseDomain.
            inputStream = (new URL(Urls.baseDomain + user.
                    getProfileImagePath_server())).openStream();

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }

            // Reached only after the full stream is copied; the finally block deletes the file
            // otherwise.
            isSuccessfullyDownloaded = true;
        } catch(MalformedURLException e) {
            ErrorService.reportError("MalformedURLException", e.getStackTrace(), "FileUtils :: downloadProfileImage()", context);
        } catch(FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: downloadProfileImage()", context);
        } catch(IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadProfileImage()", context);
        } finally {
            if (!isSuccessfullyDownloaded && (file != null))
                file.delete();

            if (!isSuccessfullyDownloaded)
                InternetConnectionReceiver.changeActiveState(true, context);

            try {
                if (outputStream != null) {
                    outputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch(IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(),
                        "FileUtils :: downloadProfileImage() :: finally block", context);
            }
        }

        return isSuccessfullyDownloaded;
    }
}
