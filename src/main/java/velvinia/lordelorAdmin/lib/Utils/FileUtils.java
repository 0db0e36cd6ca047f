/*
 * Turns Android content and document URIs into file system paths, copies or recompresses local
 * media files, and downloads remote files to local paths. Path lookup goes through the nested
 * helper class: document URIs are first mapped to an external storage path or rewritten to a
 * downloads or MediaStore content URI, and then any remaining file or content URI is resolved.
 * Copying chooses between resizing with MultimediaUtils and a raw byte copy, based on the type
 * MultimediaService returns for the file extension. Each download method streams 1024-byte chunks
 * from a URL into a FileOutputStream. On URL or I/O errors it reports through ErrorService, and on
 * any failure it deletes the partly written file.
 */
package velvinia.lordelorAdmin.lib.Utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import velvinia.lordelorAdmin.lib.Beans.Event;
import velvinia.lordelorAdmin.lib.Beans.Multimedia;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Services.MultimediaService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class FileUtils {
    static boolean isLog;
    public static String errorFileName="errors.txt";
    public static String logFileName="log.txt";

    /**
     * Returns whatever the nested resolver finds, which is null when no branch matches or the
     * content lookup has no rows.
     */
    public static String getMultimediaFilePath(Uri uri, Context context){
        return FilePath.getFilePath(uri, context);
    }

    /**
     * Matches the extension case-insensitively, so "JPG" gives JPEG and "png" gives PNG. Any other
     * extension, such as "gif", leaves the format null.
     */
    private static Bitmap.CompressFormat getImageCompressionFormat(String extension){
        Bitmap.CompressFormat format=null;
        switch (extension.toLowerCase()){
            case "jpg":
            case "jpeg":
                format= Bitmap.CompressFormat.JPEG;
                break;
            case "png":
                format= Bitmap.CompressFormat.PNG;
                break;
        }
        return format;
    }

    private static class FilePath{
        /**
         * Each authority check compares the URI authority with a fixed provider name and counts a
         * case-insensitive match, where compareToIgnoreCase returns 0, as true.
         */
        public static boolean isMediaDocument(Uri uri) {
            if(uri.getAuthority().compareToIgnoreCase("com.android.providers.media.documents")==0){
                return true;
            }
            else{
                return false;
            }
        }
        public static boolean isDownloadsDocument(Uri uri) {
            if(uri.getAuthority().compareToIgnoreCase("com.android.providers.downloads.documents")==0){
                return true;
            }
            else {
                return false;
            }
        }
        public static boolean isExternalStorageDocument(Uri uri){
            if(uri.getAuthority().compareToIgnoreCase("com.android.externalstorage.documents")==0){
                return true;
            }
            else{
                return false;
            }
        }
        public static String getFilePath(Uri uri, Context context) {
            // DocumentsContract is only available from API 19, so on older versions this flag
            // short-circuits the check and the document branch is never entered.
            boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
            boolean isFromExternalStorage=false;
            String path=null;
            // Uri is different in versions after KITKAT (Android 4.4), we need to deal with different Uris.
            if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri))
            {
                if (isExternalStorageDocument(uri)) {
                    // The document id is expected to hold a colon, for example
                    // "primary:DCIM/a.jpg". The part after the colon, "DCIM/a.jpg", is appended to
                    // the external storage directory, and the volume prefix is dropped.
                    String docId = DocumentsContract.getDocumentId(uri);
                    String[] split = docId.split(":");
                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    // Setting this flag keeps the file and content branches below from overwriting
                    // the path just built.
                    isFromExternalStorage = true;
                }
                // These checks are separate ifs, not an else chain, so the media check below sees
                // the uri after any downloads rewrite. A rewritten downloads uri no longer has the
                // media authority, so it skips that branch.
                if (isDownloadsDocument(uri)) {
                    String id = DocumentsContract.getDocumentId(uri);
                    // When the downloads id is not numeric, the document uri is kept as it is.
                    // Either uri then goes through the content lookup below.
                    try {
                        uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));;
                    } catch (NumberFormatException e) {
                        // keep the document uri
                    }
                }
                if (isMediaDocument(uri)) {
                    // An id such as "image:1234" splits into type "image" and id "1234", which
                    // gives the images MediaStore uri ending in 1234. An id without a colon cannot
                    // supply split[1].
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type=split[0];
                    String id=split[1];
                    // Only "image", "video" and "audio" replace the uri with the item's MediaStore
                    // uri. Any other type leaves the document uri unchanged.
                    if(type.compareToIgnoreCase("image")==0){
                        uri= ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                    }
                    if(type.compareToIgnoreCase("video")==0){
                        uri= ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                    }
                    if(type.compareToIgnoreCase("audio")==0){
                        uri= ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Long.valueOf(id));
                    }
                }
            }
            // A file-scheme uri already carries its path, so no provider query is needed.
            if(!isFromExternalStorage && uri.getScheme().compareToIgnoreCase("file")==0){
                path=uri.getPath();
                isFromExternalStorage=true;
            }
            // Only content uris that were not resolved to external storage reach this query, which
            // asks for the single DATA column.
            if (!isFromExternalStorage && uri.getScheme().compareToIgnoreCase("content")==0)
            {
                // Look up the file path through the content provider
                    Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                    // When the cursor has no rows, path keeps its earlier value, which is null
                    // unless a branch above set it.
                    if(cursor.moveToFirst()){
                        path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    }
                    cursor.close();

            }
            // The result is null when the scheme is neither file nor content and no external
            // storage path was built.
            return path;
        }
    }

    /**
     * Blank or invalid paths, as judged by StringUtils.isValid, are ignored, and the result of
     * delete is not checked.
     */
    public static void deleteFile(String filePath){
        if(StringUtils.isValid(filePath)) {
            File file = new File(filePath);
            file.delete();
        }
    }

    /**
     * Copies the file at inputPath to outputPath, or to the Multimedia object's local path when
     * one is given. Type 1 files are resized and recompressed, type 2 files are copied byte by
     * byte, and any other type writes nothing. The returned file uri is built before copying, so
     * it is returned even when the copy fails.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static Uri copyMultimedia(String inputPath, String outputPath, Multimedia multimedia, int resizePixels, Context context){
        InputStream inputStream=null;
        OutputStream outputStream=null;
        // The extension is the text after the last dot, for example "a/b.JPG" gives "JPG". With no
        // dot, lastIndexOf returns -1 and the whole path is used.
        String extension=inputPath.substring(inputPath.lastIndexOf(".")+1);
        if(multimedia!=null){
            outputPath=multimedia.getLocalPath();
        }
        // Building the uri up front lets every exit path return the same value.
        Uri uri=Uri.fromFile(new File(outputPath));

        try{
            byte[] buffer=new byte[1024];
            int length;

            // type 1 is resized and recompressed, type 2 is copied byte by byte
            int type= MultimediaService.getMultimediaType(extension);
            if(type== 1)
            {
                outputStream=new FileOutputStream(outputPath);
                MultimediaUtils multimediaUtils=new MultimediaUtils(context, inputPath);
                // The image is scaled by resizePixels and compressed at quality 90 in the format
                // chosen from the extension.
                multimediaUtils.resizeImage(resizePixels).compress(getImageCompressionFormat(extension), 90, outputStream);
                outputStream.flush();
                // The early return still runs the finally block, which closes outputStream.
                return uri;
            }
            else if(type== 2){
                outputStream = new FileOutputStream(outputPath);
                inputStream = new FileInputStream(inputPath);
                // read returns -1 at end of stream, and only the bytes actually read are written,
                // so the last, partial chunk is not padded.
                while ((length = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, length);
                }
            }
        }  catch (FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: copyMultimedia()", context);
        } catch (IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: copyMultimedia()", context);
        } finally{
            try{
                if(outputStream!=null){
                    outputStream.close();
                }
                if(inputStream!=null){
                    inputStream.close();
                }
            }  catch (IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: copyMultimedia() :: finally block", context);
            }
        }
        return uri;
    }

    /**
     * Downloads urlStr into filePath. The method returns nothing, so the only sign of failure for
     * a caller is the missing file after the cleanup in the catch blocks.
     */
    public static void downloadMultimedia(String filePath, String urlStr, Context context){
        OutputStream outStream = null;
        URL url = null;
        byte[] buf;
        int byteRead;
        InputStream is = null;
        File file = null;
        try{
            url = new URL(urlStr);
            // The File is created before the connection is opened so that every catch block has a
            // reference for deleting a partial download.
            file = new File(filePath);
            is = url.openConnection().getInputStream();
            // The output file is opened only after the connection's input stream is obtained.
            outStream = new FileOutputStream(file);
            buf = new byte[1024];
            //copy downloaded content to output stream
            while ((byteRead = is.read(buf))!= -1) {
                outStream.write(buf, 0, byteRead);
            }
        } catch (FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: downloadMultimedia()", context);
            if(file!=null){
                file.delete();
            }
        } catch (MalformedURLException e) {
            ErrorService.reportError("MalformedURLException", e.getStackTrace(), "FileUtils :: downloadMultimedia()", context);
            if(file!=null){
                file.delete();
            }
        } catch (IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadMultimedia()", context);
            if(file!=null){
                file.delete();
            }
        } catch (Throwable e) {
            // Any error that is not one of the handled exceptions still removes the partial file
            // and is then rethrown without being reported.
            if(file!=null){
                file.delete();
            }
            throw e;
        } finally{
            try{
                if(outStream!=null){
                    outStream.close();
                }
                if(is!=null){
                    is.close();
                }
            }  catch (IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadMultimedia() :: finally block", context);
            }
        }
    }

    /**
     * Saves the event's QR code to the path from getEventQRCodePath(false), reading from the URL
     * given by getEventQRCodePath(true). Returns true after a complete copy, and false after a URL
     * or I/O error, which is reported and whose partial file is deleted.
     */
    public static boolean downloadEventQRCode(Event event, Context context){
        OutputStream outStream = null;
        URL url;
        byte[] buf;
        int byteRead;
        InputStream is = null;
        File file = null;
        File parentDirectory;
        try{
            // The parent directory is the local path up to and including the last slash, for
            // example "/x/y/q.png" gives "/x/y/". mkdir creates only that last level, and its
            // result is not checked.
            parentDirectory=new File(event.getEventQRCodePath(false).substring(0,event.getEventQRCodePath(false).lastIndexOf("/")+1));
            if(!parentDirectory.exists()){
                parentDirectory.mkdir();
            }

            file = new File(event.getEventQRCodePath(false));
            url = new URL(event.getEventQRCodePath(true));
            // Here the output file is opened before the URL stream, so a failed connection leaves
            // an empty file that the matching catch deletes.
            outStream = new FileOutputStream(file);
            is = url.openStream();
            buf = new byte[1024];
            //copy downloaded content to output stream
            while ((byteRead = is.read(buf))!= -1) {
                outStream.write(buf, 0, byteRead);
            }
        } catch (MalformedURLException e) {
            ErrorService.reportError("MalformedURLException", e.getStackTrace(), "FileUtils :: downloadEventQRCode()", context);
            if(file!=null){
                file.delete();
            }
            return false;
        } catch (FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: downloadEventQRCode()", context);
            if(file!=null){
                file.delete();
            }
            return false;
        } catch (IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadEventQRCode()", context);
            if(file!=null){
                file.delete();
            }
            return false;
        } catch (Throwable e) {
            if(file!=null){
                file.delete();
            }
            throw e;
        } finally{
            try{
                if(outStream!=null){
                    outStream.close();
                }
                if(is!=null){
                    is.close();
                }
            }  catch (IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(), "DownloadProfileImagesService :: downloadEventQRCode() :: finally block", context);
            }
        }
        // Reached only when the copy loop finished without an exception.
        return true;
    }

    /**
     * Saves the event image from the URL given by getImageURL(true, true) to the local path given
     * by getImageURL(false, true). Unlike the QR code download, it does not create the parent
     * directory, so a missing directory ends in FileNotFoundException and a false result.
     */
    public static boolean downloadEventImage(Event event, Context context){
        OutputStream outStream = null;
        URL url = null;
        byte[] buf;
        int byteRead;
        InputStream is = null;
        File file = null;
        try{
            file = new File(event.getImageURL(false, true));
            url = new URL(event.getImageURL(true, true));
            outStream = new FileOutputStream(file);
            is = url.openStream();
            buf = new byte[1024];
            //copy downloaded content to output stream
            while ((byteRead = is.read(buf))!= -1) {
                outStream.write(buf, 0, byteRead);
            }
        } catch (MalformedURLException e) {
            ErrorService.reportError("MalformedURLException", e.getStackTrace(), "FileUtils :: downloadEventImage()", context);
            if(file!=null){
                file.delete();
            }
            return false;
        } catch (FileNotFoundException e) {
            ErrorService.reportError("FileNotFoundException", e.getStackTrace(), "FileUtils :: downloadEventImage()", context);
            if(file!=null){
                file.delete();
            }
            return false;
        } catch (IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "FileUtils :: downloadEventImage()", context);
            if(file!=null){
                file.delete();
            }
            return false;
        } catch (Throwable e) {
            if(file!=null){
                file.delete();
            }
            throw e;
        } finally{
            try{
                if(outStream!=null){
                    outStream.close();
                }
                if(is!=null){
                    is.close();
                }
            }  catch (IOException e) {
                ErrorService.reportError("IOException", e.getStackTrace(), "DownloadProfileImagesService :: downloadProfileImageFromServer() :: finally block", context);
            }
        }
        // True means the whole stream was written and both streams were closed or reported in the
        // finally block.
        return true;
    }
}
