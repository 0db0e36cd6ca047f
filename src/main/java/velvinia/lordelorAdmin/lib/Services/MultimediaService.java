/*
 * Runs multimedia work for the current event in the background, with onHandleWork picking the task
 * from the actionId extra. An upload first stores the record locally and broadcasts. It then sends
 * the file, saves the server's id and status 2, and calls postMultimedia, which reads that server
 * id back from the database, sets status 3 and tells the server. Deleting, fetching one full file
 * and syncing the list with its thumbnails each pair a database change with a local broadcast so
 * screens can refresh. The instance methods read the event id from shared preferences, and the
 * network calls use internetConnectionReceiver, which onHandleWork takes from the intent extras
 * along with notificationUtils.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Multimedia;
import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.MultimediaDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Interfaces.NotificationUtilsInterface;
import velvinia.lordelorAdmin.lib.Utils.FileUtils;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.MultimediaUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/* described in its key stages:
 * a) multimedia is taken by the user
 * b) multimedia is stored locally and uploaded
 * c) on response from the server, the server's multimediaId is stored
 * d) on receiving a success response, it further makes a call to postMultimedia() which will actually post the multimedia
 **/
public class MultimediaService extends JobIntentService {

    /**
     * Type codes returned by getMultimediaType; a result of 0 means the extension is in neither
     * set.
     */
    public final static int MULTIMEDIATYPE_IMG = 1;
    public final static int MULTIMEDIATYPE_VID = 2;

    /**
     * Longest accepted video in milliseconds, the unit of MediaMetadataRetriever's duration: 10 *
     * 1000 = 10000 ms, that is 10 seconds.
     */
    public final static long MULTIMEDIAVIDEO_MAX_DURATION = 10 * 1000;
    /**
     * Extension sets filled on first use by getMultimediaType; only their keys are looked up.
     */
    public static HashMap<String, String> MULTIMEDIAFILEFORMATS_IMG, MULTIMEDIAFILEFORMATS_VID;

    /**
     * Compares the extension in lower case, so "JPG" becomes "jpg" and gives 1, "mp4" gives 2 and
     * "gif" gives 0. Both sets are rebuilt whenever either is still null.
     */
    public static int getMultimediaType(String fileExtension){
        /* if the HashMap has not been initialised, then initialise it */
        if(MULTIMEDIAFILEFORMATS_IMG == null || MULTIMEDIAFILEFORMATS_VID == null){
            MULTIMEDIAFILEFORMATS_IMG = new HashMap<String, String>();
            MULTIMEDIAFILEFORMATS_VID = new HashMap<String, String>();
            MULTIMEDIAFILEFORMATS_IMG.put("jpg","");MULTIMEDIAFILEFORMATS_IMG.put("jpeg","");MULTIMEDIAFILEFORMATS_IMG.put("png","");
            MULTIMEDIAFILEFORMATS_VID.put("mpg","");MULTIMEDIAFILEFORMATS_VID.put("mp4","");
        }
        int type=0; fileExtension=fileExtension.toLowerCase();
        if(MULTIMEDIAFILEFORMATS_IMG.containsKey(fileExtension)){type=MULTIMEDIATYPE_IMG;}
        if(MULTIMEDIAFILEFORMATS_VID.containsKey(fileExtension)){type=MULTIMEDIATYPE_VID;}
        return type;
        /* returned value can now be checked against type_image or type_video */
    }

    /* ACTIONS */
    public static final int ACTION_UPDATEDB_DOWNLOADTHUMBNAILS = 1;
    /**
     * Together with ACTION_UPDATEDB_DOWNLOADTHUMBNAILS, these are the actionId values onHandleWork
     * dispatches on; any other value does nothing.
     */
    public static final int ACTION_POST = 2;
    public static final int ACTION_DELETE = 3;
    public static final int ACTION_UPLOAD = 4;
    public static final int ACTION_DOWNLOAD = 5;

    /* status: 2 - uploaded; 3 - posted */

    /* BROADCAST MESSAGES */
    public static String multimediaUploaded_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.multimediaUploaded";
    /**
     * multimediaPublished is sent after both a post and a delete; multimediaDownloaded is sent
     * after a single file download and after a list sync.
     */
    public static String multimediaPublished_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.multimediaPublished";
    public static String multimediaDownloaded_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.multimediaImageDownloaded";

    /**
     * Context for preferences, DAOs, URLs and broadcasts: the service itself, unless the second
     * constructor supplies one.
     */
    Context context;
    NotificationUtilsInterface notificationUtils;
    InternetConnectionReceiverInterface internetConnectionReceiver;
    boolean isDownloading=false;

    /**
     * Read by FFMPEGHelper, whose constructor waits while it is false.
     */
    static boolean isFFMPEGLoaded;

    public MultimediaService(){context=this;}
    /**
     * Lets code outside a job call these methods directly with its own context.
     */
    public MultimediaService(Context cont){context=cont;}




    /**
     * Prepares a local copy of a picked file under a freshly generated upload id. Images are
     * copied with 748 passed to FileUtils.copyMultimedia, and videos with 0, but only when their
     * duration is at most 10000 ms. A longer video or an unknown extension leaves the result null,
     * so callers must check it.
     */
    public Uri getResizedUri(String multimediaFilePath){
        Uri localMultimediaUri=null;
        // The extension is the text after the last dot. With no dot, lastIndexOf gives -1, so the
        // whole path is used and the type is 0.
        String multimedia_fileExtension=multimediaFilePath.substring(multimediaFilePath.lastIndexOf(".")+1);
        String multimediaId_upload=Multimedia.generateMultimediaId_upload(context);
        /* value for multimediaType is preset to image */
        String eventId= HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context);
        Multimedia multimedia=new Multimedia(multimediaId_upload,"",eventId,null,Multimedia.generateMultimediaServerPath(eventId,multimediaId_upload,multimedia_fileExtension),Multimedia.generateMultimediaServerPath(eventId,multimediaId_upload,multimedia_fileExtension),1,true,context);

        int multimedia_type=MultimediaService.getMultimediaType(multimediaFilePath.substring(multimediaFilePath.lastIndexOf(".")+1));

        switch (multimedia_type){
            case MULTIMEDIATYPE_IMG:
                /* resize an image */
                localMultimediaUri = FileUtils.copyMultimedia(multimediaFilePath, null, multimedia, 748, context);
                break;
            case MULTIMEDIATYPE_VID:
                /* copy a video only if it does not exceed the maximum duration */
                if(new MetadataHelper(multimediaFilePath).duration<=MULTIMEDIAVIDEO_MAX_DURATION) {
                    localMultimediaUri = FileUtils.copyMultimedia(multimediaFilePath, null, multimedia, 0, context);
                }
        }
        return localMultimediaUri;
    }

    /**
     * Sends the file found at the record's local path; multimediaFilePath only supplies the
     * extension used to build that record.
     */
    public void uploadMultimedia(String multimediaFilePath,String imageCaption,String multimediaId){
        String multimedia_fileExtension=multimediaFilePath.substring(multimediaFilePath.lastIndexOf(".")+1);
        String eventId=HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context);
        Multimedia multimedia=new Multimedia(multimediaId,"",eventId,imageCaption,Multimedia.generateMultimediaServerPath(eventId,multimediaId,multimedia_fileExtension),Multimedia.generateMultimediaServerPath(eventId,multimediaId,multimedia_fileExtension),1,true,context);
        // Storing and broadcasting before the upload lets screens show the item while it is sent.
        // If the upload fails, the record stays without a server id.
        Uri localFileUri = Uri.fromFile(new File(multimedia.getLocalPath()));

        /* add it to the DB */
        new MultimediaDAO(eventId,context).insertMultimedia(multimedia);
        /* broadcast a message to the receiver */
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(multimediaUploaded_intentBroadcastName));
        /* upload the file (image or video) to the server */
        String uploadMultimediaUrl=new Urls(Urls.URL_MULTIMEDIA_UPLOAD,context).getUrl();
        NetworkUtils networkUtils=new NetworkUtils(context, new HashMap<String, String>(), false, uploadMultimediaUrl, 0, false, internetConnectionReceiver, true);
        // The user id is the part of the stored access token before the first " ;;; ". Without
        // that separator, split returns the whole string.
        String userId= HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_AccessToken",context).split(" ;;; ")[0];
        Response uploadResponse=new Response(networkUtils.uploadMultimedia(localFileUri.getPath(),imageCaption,eventId,userId),context);
        // Only a success goes on; a failed upload returns with nothing else changed.
        if(uploadResponse.isSuccess()){
            try{
                JSONObject responseObject=new JSONObject(uploadResponse.getResponse_jsonStr());
                // getString throws JSONException if the reply has no multimediaId; that is
                // reported and skips the later steps.
                String multimediaId_server=responseObject.getString("multimediaId");
                /* update the database > abode by the most recent data */
                new MultimediaDAO(eventId,context).updateServerID(multimediaId,multimediaId_server);
                // The server id must be stored before postMultimedia, which reads it back from the
                // database to send it.
                new MultimediaDAO(eventId,context).updateStatus(2,multimediaId);
                /* broadcast a message to the receiver > abode by the most recent data */
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(multimediaUploaded_intentBroadcastName));

                /* Call postMultimedia to post the multimedia */
                postMultimedia(multimediaId);
            }catch(JSONException e){
                ErrorService.reportError("JSONException",e.getStackTrace(),"MultimediaService :: uploadMultimedia()",context);
            }
        }
    }

    /**
     * Marks the record posted (status 3) and broadcasts before telling the server, and never reads
     * the server's reply. The id must already be in the local table, since element 0 of the lookup
     * is used. The request carries the record's server id, not the local id.
     */
    public void postMultimedia(String multimediaId){
        String eventId= HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        Multimedia multimedia=new MultimediaDAO(eventId,context).getMultimedia(multimediaId).get(0);

        /* update the database */
        new MultimediaDAO(eventId,context).updateStatus(3,multimediaId);
        /* broadcast a message to the receiver */
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(multimediaPublished_intentBroadcastName));

        /* update the server */
        HashMap<String,String> postData=new HashMap<>();
        postData.put("eventId",eventId);postData.put("multimediaId",multimedia.getId_server());
        String requestUrl=new Urls(Urls.URL_MULTIMEDIA_POST,context).getUrl();
        NetworkUtils networkUtils=new NetworkUtils(context,postData,false,requestUrl,15,false,internetConnectionReceiver,true);
        networkUtils.getResponse();
    }

    /**
     * Removes the local unpublished record first and reuses the published broadcast so the same
     * screens refresh. It then sends the given id to the server as is.
     */
    public void deleteMultimedia(String multimediaId){
        /* update the database */
        HashMap<String,String> postData=new HashMap<>();
        String eventId= HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM","LordeLorAdmin_CurrentEvent",context);
        new MultimediaDAO(eventId,context).deleteUnpublishedMultimedia(multimediaId);

        /* broadcast a message to the receiver */
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(multimediaPublished_intentBroadcastName));

        /* update the server */
        postData.put("eventId",eventId);postData.put("multimediaId",multimediaId);
        String requestUrl=new Urls(Urls.URL_MULTIMEDIA_DELETE,context).getUrl();
        NetworkUtils networkUtils=new NetworkUtils(context,postData,false,requestUrl,15,false,internetConnectionReceiver,true);
        networkUtils.getResponse();
    }

    /**
     * Downloads the full file only when it is not on the device yet. Either way, the record is
     * marked downloaded and the broadcast goes out.
     */
    public void downloadMultimedia(String multimediaId){
        /* online sourced multimedia > The multimedia(files) should not already exist. If they do then ignore the request */
        String eventId= HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        Multimedia multimedia=new MultimediaDAO(eventId,context).getMultimedia(multimediaId).get(0);

        if(!new File(multimedia.getLocalPath()).isFile()){
            /* if this file does not exist on the phone, download it */
            FileUtils.downloadMultimedia(multimedia.getLocalPath(),multimedia.getServerPath(),context);
        }
        new MultimediaDAO(eventId,context).updateDownloadStatus(true,multimediaId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(multimediaDownloaded_intentBroadcastName));
    }

    /**
     * Fetches the event's unsent and sent multimedia, stores both, then downloads every missing
     * thumbnail for all rows now in the table, not just the new ones. A success with an empty body
     * falls into the error branch, and a reply without both arrays does nothing.
     */
    public void updateDBDownloadThumbnails(boolean isNewMultimedia){
        /* content used for pulling all the multimedia in the database */
        HashMap<String,String> postData=new HashMap<>();
        String eventId= HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        postData.put("eventId",eventId);
        String queryURL=new Urls(Urls.URL_MULTIMEDIA_GET,context).getUrl();
        NetworkUtils networkUtils=new NetworkUtils(context,postData,false,queryURL,0,false,internetConnectionReceiver,true);
        Response response=new Response(networkUtils.getResponse(),context);
        if(response.isSuccess()   && response.getResponse_jsonStr()!=null && response.getResponse_jsonStr().length()>0){
            /* insert the new data into the db */
            try{
                JSONObject responseObject=new JSONObject(response.getResponse_jsonStr());
                if(responseObject.has("unsentMultimedia") && responseObject.has("sentMultimedia")){
                    JSONArray unsentMultimedia=responseObject.getJSONArray("unsentMultimedia");
                    JSONArray sentMultimedia=responseObject.getJSONArray("sentMultimedia");
                    new MultimediaDAO(eventId,context).insertMultimedia(unsentMultimedia, sentMultimedia);

                    /* check to see if there are any thumbnails that have not been downloaded */
                    ArrayList<Multimedia> multimedia=new MultimediaDAO(eventId,context).getMultimedia(null);
                    // The null check ends the loop at once when the DAO returns null.
                    for(int a=0;multimedia!=null && a<multimedia.size();a++){
                        if(!new File(multimedia.get(a).getLocalThumbnailPath()).isFile()){
                            /* if this thumbnail file does not exist on the phone, download it */
                            FileUtils.downloadMultimedia(multimedia.get(a).getLocalThumbnailPath(),multimedia.get(a).getServerThumbnailPath(),context);
                        }
                    }
                    /* broadcast a message to the receiver */
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(multimediaDownloaded_intentBroadcastName));
                    // Notification 2 is shown only when the caller flagged new items.
                    if(isNewMultimedia){
                        notificationUtils.showNotification(2);
                    }
                }
            }catch(JSONException e){
                ErrorService.reportError("JSONException",e.getStackTrace(),"MultimediaService :: updateDBDownloadThumbnails()",context);
            }

        }else{
            ErrorService.reportError("NetworkResponseError",null,"MultimediaService :: updateDBDownloadThumbnails() - "+response.getStatusMsg(),context);
        }
    }

    /**
     * notificationUtils is used at once, so its extra must be present; internetConnectionReceiver
     * is handed to every NetworkUtils the methods create.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        notificationUtils = intent.getParcelableExtra("notificationUtils");
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        notificationUtils.initialize(context);

        int actionId=intent.getIntExtra("actionId", 0);
        switch(actionId){
            case ACTION_UPDATEDB_DOWNLOADTHUMBNAILS:
                /* Download all thumbnails available from the server */
                if(!isDownloading){
                    isDownloading=true;
                    updateDBDownloadThumbnails(intent.getBooleanExtra("isNewMultimedia",false));
                    isDownloading=false;
                }
                break;
            case ACTION_POST:
                postMultimedia(intent.getStringExtra("multimediaId"));
                break;
            case ACTION_DELETE:
                deleteMultimedia(intent.getStringExtra("multimediaId"));
                break;
            case ACTION_UPLOAD:
                uploadMultimedia(intent.getStringExtra("multimediaFilePath"),intent.getStringExtra("caption"),intent.getStringExtra("multimediaId"));
                break;
            case ACTION_DOWNLOAD:
                /* download a multimedia file */
                downloadMultimedia(intent.getStringExtra("multimediaId"));
                break;
        }
    }

    /**
     * Reads a file's duration in milliseconds and its video height and width. The retriever is
     * released in finally even when reading or parsing throws, and a failure to release is
     * ignored.
     */
    private class MetadataHelper{
        public long duration;
        public int width,height;
        public MetadataHelper(String multimediaFilePath){
            final MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
            try {
            metadataRetriever.setDataSource(multimediaFilePath);
            duration = Long.parseLong(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            height = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            width = Integer.parseInt(metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            } finally {
                try { metadataRetriever.release(); } catch (Exception e) { }
            }
        }
    }

    /**
     * Prepares an ffmpeg scale command for a video. The constructor reads the input's size, passes
     * 748 to MultimediaUtils.getDimensions, reads the result as height at index 0 and width at
     * index 1, and waits for the library to load.
     */
    private class FFMPEGHelper {
        /*  SCALE A VIDEO */
        /* '-i', '<input>', '-vf', 'scale=w:h', '<output>' */

         String[] scale_cmd = {"-i", "file_location_input", "-vf","scale=iw:ih","file_location_output"};
        String fileLocation_input;
        String fileLocation_output;
        int width,height;

        /* constructor */
        FFMPEGHelper(String multimediaFilePath_input, String multimediaFilePath_output){
            fileLocation_input=multimediaFilePath_input;
            fileLocation_output=multimediaFilePath_output;

            MetadataHelper metadataHelper=new MetadataHelper(fileLocation_input);
            int [] scaledSize=MultimediaUtils.getDimensions(metadataHelper.height,metadataHelper.width, 748);
            width=scaledSize[1];
            height=scaledSize[0];

            int count=0; int waitThreshold=10;
            /* wait for the FFMPEG library to be loaded */
            try {
                if(!isFFMPEGLoaded) {
                    // Waits at most 10 rounds of 3000 ms, about 30 seconds, and stops early once
                    // isFFMPEGLoaded turns true. After the limit it goes on either way.
                    while (!isFFMPEGLoaded && count++<waitThreshold) {
                        Thread.sleep(3000);
                    }
                }
            }catch(InterruptedException e){
                ErrorService.reportError("InterruptedException",e.getStackTrace(),"MultimediaService :: FFMPEGHelper :: load()",context);
            }
        }


        /**
         * Fills the template: input at index 1, filter at index 3 and output at index 4. For
         * example, width 748 and height 420 give "scale=748:420".
         */
        public Uri scale(){
            /* sets the value of the scale string - width and height */
            scale_cmd[1]=fileLocation_input;
            scale_cmd[4]=fileLocation_output;
            scale_cmd[3]="scale="+width+":"+height;

            return null;
        }
    }
}
