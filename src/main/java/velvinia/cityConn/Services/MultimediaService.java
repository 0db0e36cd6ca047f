/*
 * Background worker that keeps an event's photos and videos in sync between a server and a local
 * MultimediaDAO store. onHandleWork reads an actionId extra and routes to one of five jobs: store
 * a media list (passed in or fetched), download full files, upload a new file, send a like, or
 * store a followee's list. List jobs go through processResponse to write the DAO, then through
 * downloadMultimediaThumbnails to fetch missing thumbnails. New or changed lists are announced
 * with the newMultimedia local broadcast. Like, download and upload read the current event id from
 * the LordeLor_PREF_DATA_PERM preferences rather than from the intent.
 */
package velvinia.cityConn.Services;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Activities.BaseActivity;
import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.DAO.MultimediaDAO;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.ImageUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.NotificationUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.TimeUtils;
import velvinia.cityConn.Utils.Urls;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultimediaService extends JobIntentService {

    /**
     * Values of the actionId intent extra read by onHandleWork; an intent without that extra reads
     * as 0, which matches no case and does nothing.
     */
    public static final int ACTION_UPDATEDB = 1,
            ACTION_DOWNLOADMULTIMEDIA = 2,
            ACTION_UPLOAD = 3,
            ACTION_LIKE = 4,
            ACTION_FOLLOWEEMULTIMEDIA = 5;
    /**
     * Codes returned by getMultimediaType; 0 means the extension is in neither format table.
     */
    public static final int MULTIMEDIATYPE_IMG = 1;
    public static final int MULTIMEDIATYPE_VID = 2;
    /**
     * The service is its own Context; every DAO, network, preference and broadcast helper here
     * receives this field.
     */
    Context context = this;
    /**
     * SERVERPATH_GENERIC prefixes the file names built in uploadMultimedia;
     * UPLOADMULTIMEDIAID_GENERIC prefixes ids made by getUploadMultimediaId, and
     * downloadMultimediaThumbnails skips any id containing it.
     */
    public static final String SERVERPATH_GENERIC = "Multimedia_",
            UPLOADMULTIMEDIAID_GENERIC = "UploadMultimedia_";
    /**
     * Action of the local broadcast sent when the stored media list or downloaded files change;
     * receivers get no data except the scrollToMultimediaPosition extra added by
     * downloadMultimedia.
     */
    public static String newMultimedia_intentBroadcastName = "velvinia.cityConn.broadcastIntent.NewMultimedia";
    /**
     * Used as sets: only the keys matter and each value is an empty string. Both stay null until
     * the first getMultimediaType call fills them.
     */
    public static HashMap<String, String> MULTIMEDIAFILEFORMATS_IMG, MULTIMEDIAFILEFORMATS_VID;
    /**
     * Set around the call in the download case of onHandleWork, so a download request that arrives
     * while it is true is dropped.
     */
    boolean isDownloadingMultimedia = false;

    /**
     * Builds a client-side id as prefix + secondary user id + "_" + current time in ms, e.g. user
     * 42 at 123456 ms gives UploadMultimedia_42_123456. Two calls for the same user in the same
     * millisecond return the same id.
     */
    public static String getUploadMultimediaId(Context context) {
        String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context);
        long curTimeInMillis = TimeUtils.getCalendar(false).getTimeInMillis();
        String uploadMultimediaId = UPLOADMULTIMEDIAID_GENERIC + secondaryUserId + "_" + curTimeInMillis;

        return uploadMultimediaId;
    }

    /**
     * Maps a file extension, case-insensitively, to MULTIMEDIATYPE_IMG, MULTIMEDIATYPE_VID or 0.
     * For example "JPG" is lowercased to "jpg" and returns 1, "mp4" returns 2, "gif" returns 0.
     * The argument is lowercased without a null check, so null throws.
     */
    public static int getMultimediaType(String fileExtension) {
        // Lazily fills both tables on first use; both are rebuilt if either one is null.
        if (MULTIMEDIAFILEFORMATS_IMG == null || MULTIMEDIAFILEFORMATS_VID == null) {
            MULTIMEDIAFILEFORMATS_IMG = new HashMap<String, String>();
            MULTIMEDIAFILEFORMATS_VID = new HashMap<String, String>();

            MULTIMEDIAFILEFORMATS_IMG.put("jpg", "");
            MULTIMEDIAFILEFORMATS_IMG.put("jpeg", "");
            MULTIMEDIAFILEFORMATS_IMG.put("png", "");
            MULTIMEDIAFILEFORMATS_VID.put("mpg", "");
            MULTIMEDIAFILEFORMATS_VID.put("mp4", "");
        }

        fileExtension = fileExtension.toLowerCase();
        int multimediaType = 0;

        if (MULTIMEDIAFILEFORMATS_IMG.containsKey(fileExtension)) {
            multimediaType = MULTIMEDIATYPE_IMG;
        }

        // The video check runs last, so it would win if an extension were ever put in both tables.
        if (MULTIMEDIAFILEFORMATS_VID.containsKey(fileExtension)) {
            multimediaType = MULTIMEDIATYPE_VID;
        }

        return multimediaType;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        int actionId = intent.getIntExtra("actionId", 0);
        switch (actionId) {
            case ACTION_UPDATEDB:
                updateMultimediaDB(intent.getStringExtra("response"), intent.getStringExtra("eventId"));

                break;

            case ACTION_DOWNLOADMULTIMEDIA:
                if (!isDownloadingMultimedia) {
                    isDownloadingMultimedia = true;
                    downloadMultimedia(intent.getIntExtra("scrollToMultimediaPosition", 0));
                    isDownloadingMultimedia = false;
                }
                break;

            case ACTION_UPLOAD:
                String multimediaFilePath = intent.getStringExtra("multimediaFilePath");
                String caption = intent.getStringExtra("caption");
                uploadMultimedia(multimediaFilePath, caption);

                break;

            case ACTION_LIKE:
                String multimediaId = intent.getStringExtra("multimediaId");
                boolean isLikeOrUnlike = intent.getBooleanExtra("isLikeOrUnlike", false);
                likeMultimedia(multimediaId, isLikeOrUnlike);
                break;

            case ACTION_FOLLOWEEMULTIMEDIA:
                String followeeSecondaryUserId = intent.getStringExtra("followeeSecondaryUserId");
                boolean isShowNotification = intent.getBooleanExtra("isShowNotification", false);
                String response = intent.getStringExtra("response");
                String eventId = intent.getStringExtra("eventId");

                followeeMultimedia(followeeSecondaryUserId, isShowNotification, response, eventId);
                break;
        }
    }

    /**
     * Stores the followee's multimedia from the passed response, or fetches it when none is given,
     * then fetches missing thumbnails. The id returned by processResponse is passed on for the
     * notification's isNewThumbnailDownload flag.
     */
    public void followeeMultimedia(String followeeSecondaryUserId, boolean isShowNotification, String response, String eventId) {
        HashMap<String, String> paramsMap;
        NetworkUtils networkUtils;
        Response networkResponse;

        String newlyDownloadedMultimediaId = null;
        // A null or empty response triggers a fetch of the followee's media for the event; on a
        // failed request the error is reported and the id stays null, but the thumbnail pass below
        // still runs on whatever the DAO already holds.
        if (response == null || response.length() == 0) {
            paramsMap = new HashMap<String, String>();
            paramsMap.put("eventId", eventId);
            paramsMap.put("requestUserSecondaryUserId", followeeSecondaryUserId);

            networkUtils = new NetworkUtils(context, paramsMap, false,
                    Urls.getUrl(Urls.followeeMultimedia), 7, false,
                    true);
            response = networkUtils.getResponse();

            networkResponse = new Response(response, context);
            if (networkResponse.isSuccess()) {
                response = networkResponse.getResponse_jsonStr();
                newlyDownloadedMultimediaId = processResponse(response, eventId, context);
            } else {
                String errorMsg = "MultimediaService :: followeeMultimedia() - " + networkResponse.getStatusMsg();
                ErrorService.reportError("NetworkResponseError", null, errorMsg, context);
            }
        } else {
            newlyDownloadedMultimediaId = processResponse(response, eventId, context);
        }

        // Unlike updateMultimediaDB, the caller decides whether a notification may be shown.
        boolean generateNotification = isShowNotification;
        downloadMultimediaThumbnails(eventId, newlyDownloadedMultimediaId, generateNotification);


    }

    /**
     * Stores the event's media list from response or from a fetch, then downloads missing
     * thumbnails with notifications always allowed. A failed fetch is reported to ErrorService and
     * skips the DAO update, but the thumbnail pass still runs.
     */
    public void updateMultimediaDB(String response, String multimediaEventId) {
        HashMap<String, String> paramsMap;
        NetworkUtils networkUtils;
        Response networkResponse;

        String newlyDownloadedMultimediaId = null;
        // if no response was passed in, fetch the multimedia list from the network
        if (!StringUtils.isValid(response)) {
            paramsMap = new HashMap<String, String>();
            paramsMap.put("eventId", multimediaEventId);

            networkUtils = new NetworkUtils(context, paramsMap, false,
                    Urls.getUrl(Urls.multimedia_getMultimediaList), 7, false,
                    true);
            response = networkUtils.getResponse();

            networkResponse = new Response(response, context);
            if (networkResponse.isSuccess()) {
                response = networkResponse.getResponse_jsonStr();
                newlyDownloadedMultimediaId = processResponse(response, multimediaEventId, context);
            } else {
                String errorMsg = "MultimediaService :: updateMultimediaDB() - " + networkResponse.getStatusMsg();
                ErrorService.reportError("NetworkResponseError", null, errorMsg, context);
            }
        } else {
            newlyDownloadedMultimediaId = processResponse(response, multimediaEventId, context);
        }

        boolean generateNotification = true;
        downloadMultimediaThumbnails(multimediaEventId, newlyDownloadedMultimediaId, generateNotification);


    }

    /**
     * Parses response and, when it has an eventMultimedia array, hands it to the event's
     * MultimediaDAO and returns the id the DAO reports. Returns null for a null or empty response,
     * a missing key, or malformed JSON; a JSONException is reported, not rethrown.
     */
    public static String processResponse(String response, String multimediaEventId, Context context) {
        String tmpMultimediaId = null;
        if (response != null && response.length() > 0) {
            JSONObject responseJSON;
            try {
                responseJSON = new JSONObject(response);
                if (responseJSON.has("eventMultimedia")) {
                    MultimediaDAO multimediaDAO = new MultimediaDAO(multimediaEventId, context);
                    JSONArray multimediaArray = responseJSON.getJSONArray("eventMultimedia");
                    // The DAO is told not to broadcast, so the single broadcast below is the one
                    // sent per processed response.
                    boolean sendBroadcast = false;
                    tmpMultimediaId = multimediaDAO.updateMultimediaDetails(multimediaArray, sendBroadcast);

                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                    Intent broadcastIntent1 = new Intent(newMultimedia_intentBroadcastName);
                    localBroadcastManager.sendBroadcast(broadcastIntent1);
                }
            } catch (JSONException e) {
                ErrorService.reportError("JSONException", e.getStackTrace(), "MultimediaService :: processResponse()", context);
            }
        }

        return tmpMultimediaId;
    }

    /**
     * True only when the path names an existing regular file: isLocalMultimedia chooses the full
     * file path, otherwise the thumbnail path. A missing file or a directory gives false; a null
     * path makes the File constructor throw.
     */
    public static boolean isDownloaded(Multimedia multimedia, boolean isLocalMultimedia) {
        String multimediaPath;
        if (isLocalMultimedia) {
            multimediaPath = multimedia.getLocalPath();
        } else {
            multimediaPath = multimedia.getLocalThumbnailPath();
        }

        File multimediaFile = new File(multimediaPath);
        return multimediaFile.isFile();
    }

    /**
     * The DAO is keyed by the LordeLor_CurrentEvent preference, not by the multimediaEventId
     * argument.
     */
    private void downloadMultimediaThumbnails(String multimediaEventId, String newlyDownloadedMultimediaId, boolean isShowNotification) {
        String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        MultimediaDAO multimediaDAO = new MultimediaDAO(secondaryUserId, context);

        String tmpMultimediaId = null;
        // The loop guard also covers a null list from the DAO.
        ArrayList<Multimedia> multimediaList = multimediaDAO.getMultimedia(null);
        Multimedia multimedia;
        for (int ii = 0; multimediaList != null && ii < multimediaList.size(); ii++) {
            multimedia = multimediaList.get(ii);
            // Entries whose id was built by getUploadMultimediaId are skipped and never fetched
            // here.
            if (multimedia.getMultimediaId().contains(UPLOADMULTIMEDIAID_GENERIC)) {
                continue;
            }

            if (!isDownloaded(multimedia, false)) {
                new FileUtils(context).downloadMultimedia(multimedia, multimediaEventId, false, false);

                // multimediaEventId is replaced by each fetched item's event id, so the
                // notification uses the event of the last fetched item, while tmpMultimediaId
                // keeps the first one.
                multimediaEventId = multimedia.getEventId();
                if (tmpMultimediaId == null) {
                    tmpMultimediaId = multimedia.getMultimediaId();
                }
            }
        }

        // Broadcast and notification happen only when at least one thumbnail fetch was started in
        // the loop; isNewThumbnailDownload is true only if processResponse returned a non-null id
        // for this run.
        if (tmpMultimediaId != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent broadcastIntent1 = new Intent(newMultimedia_intentBroadcastName);
            localBroadcastManager.sendBroadcast(broadcastIntent1);

            boolean isNewThumbnailDownload = newlyDownloadedMultimediaId != null;
            if (isShowNotification) {
                NotificationUtils notificationUtils = new NotificationUtils(8, multimediaEventId, context);
                notificationUtils.multimediaNotification(tmpMultimediaId, isNewThumbnailDownload);
            }
        }


    }

    /**
     * Marks the item in the local DAO first and then sends the like; the server reply is read but
     * ignored, so a failed request leaves the local mark in place. Only the server receives
     * isLikeOrUnlike, as the string "true" or "false"; the local call gets the id alone. The event
     * id used for both is the LordeLor_CurrentEvent preference.
     */
    public void likeMultimedia(String multimediaId, boolean isLikeOrUnlike) {
        String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        String eventId = secondaryUserId;
        HashMap<String, String> paramsMap = new HashMap<String, String>();

        // update local DAO
        MultimediaDAO multimediaDAO = new MultimediaDAO(secondaryUserId, context);
        multimediaDAO.likeMultimedia(multimediaId);

        paramsMap.put("eventId", eventId);
        paramsMap.put("multimediaId", multimediaId);
        paramsMap.put("isLikeOrUnlike", Boolean.toString(isLikeOrUnlike));

        boolean isValidSession = true;
        NetworkUtils networkUtils = new NetworkUtils(context, paramsMap, false,
                Urls.getUrl(Urls.multimedia_like), 37, false,
                isValidSession);
        networkUtils.getResponse();
    }

    /**
     * Fetches full files for each item the DAO lists as not downloaded. Items whose file already
     * exists locally are only marked downloaded; the rest are fetched with thumbnail generation
     * on. Returns true if any fetch was started, which also triggers one broadcast carrying
     * scrollToPosition; onHandleWork discards the result.
     */
    public boolean downloadMultimedia(int scrollToPosition) {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        MultimediaDAO multimediaDAO = new MultimediaDAO(eventId, context);
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        boolean[] individualPermissionResults = {false};
        // The storage write permission is checked once, before the loop, and the same result is
        // passed to every download.
        boolean hasWritePermission = BaseActivity.getPermission(permissions, 1, individualPermissionResults, context)[0];

        ArrayList<Multimedia> multimediaList = multimediaDAO.getNotDownloadedMultimedia();
        boolean hasNewMedia = false;
        Multimedia multimedia;
        for (int ii = 0; multimediaList != null && ii < multimediaList.size(); ii++) {
            multimedia = multimediaList.get(ii);
            // if current multimedia is already downloaded, mark as downloaded in local DAO
            if (isDownloaded(multimedia, true)) {
                multimediaDAO.updateDownloaded(multimedia.getMultimediaId());
            } else {
                FileUtils fileUtils = new FileUtils(context);
                String secondaryUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
                boolean generateThumbnail = true;
                fileUtils.downloadMultimedia(multimedia, secondaryUserId, generateThumbnail, hasWritePermission);

                // Set as soon as a fetch is started; the fetch's outcome is not checked.
                hasNewMedia = true;
            }
        }

        if (hasNewMedia) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent broadcastIntent1 = new Intent(newMultimedia_intentBroadcastName);
            broadcastIntent1.putExtra("scrollToMultimediaPosition", scrollToPosition);
            localBroadcastManager.sendBroadcast(broadcastIntent1);
        }

        return hasNewMedia;
    }

    /**
     * Stores a picked file as a local item, announces it, then uploads it. Example: path /sd/a.JPG
     * in event E gives extension JPG and serverPath /Multimedia_E_<uploadId>.JPG, which also
     * serves as the local path. A path with no dot makes lastIndexOf return -1, so the whole path
     * becomes the extension and getMultimediaType returns 0.
     */
    public void uploadMultimedia(String multimediaFilePath, String caption) {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_CurrentEvent", context);
        String uploadMultimediaId = getUploadMultimediaId(context);
        // Starts as the picked file; the image branch replaces it with the rewritten copy, while
        // videos and unknown types upload the original path.
        String path_afterFragmentation = multimediaFilePath;
        String fileExtension = multimediaFilePath.substring(multimediaFilePath.lastIndexOf(".") + 1);

        String serverPath = "/" + SERVERPATH_GENERIC + eventId + "_" + uploadMultimediaId + "." + fileExtension;
        String localPath = serverPath;
        Multimedia multimedia = new Multimedia(uploadMultimediaId, 0, eventId, caption, serverPath, localPath, true, true,
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", context),
                HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_UserName", context),
                false, 0, context);

        try {
            FileUtils fileUtils = null;

            // Type 0 matches neither case: nothing is copied, but the item is still inserted and
            // the original file uploaded.
            int multimediaType = getMultimediaType(fileExtension);
            switch (multimediaType) {
                case MULTIMEDIATYPE_IMG:
                    File myFile = new File(multimediaFilePath);
                    Uri myImageUri = Uri.fromFile(myFile);

                    // Images are decoded, passed through ImageUtils.resize(748) and written back
                    // out, so the upload sends the rewritten file instead of the picked one.
                    Bitmap fullSizeBitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), myImageUri);
                    ImageUtils imageUtils = new ImageUtils(context, fullSizeBitmap);
                    fullSizeBitmap = imageUtils.resize(748);


                    path_afterFragmentation = FileUtils.writeBitmapToFile(fullSizeBitmap, multimedia, null, fileExtension, context).getPath();

                    break;
                case MULTIMEDIATYPE_VID:
                    fileUtils = new FileUtils(context);
                    fileUtils.copyVideo(multimediaFilePath, multimedia.getLocalPath());
                    break;
            }

            // The DAO insert and broadcast come before the network call, so the item is listed
            // locally even if the upload fails; an IOException in the decode or copy step skips
            // the insert, the broadcast and the upload.
            MultimediaDAO multimediaDAO = new MultimediaDAO(eventId, context);
            multimediaDAO.insertLocalMultimedia(multimedia);

            // notify listeners of the new multimedia
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent broadcastIntent1 = new Intent(newMultimedia_intentBroadcastName);
            localBroadcastManager.sendBroadcast(broadcastIntent1);


            // upload multimedia
            String[] attributes = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_AccessToken", context).split(" ;;; ");
            String accessToken = attributes[0];
            boolean isValidSession = true;


            HashMap<String, String> paramsMap = new HashMap<String, String>();
            NetworkUtils networkUtils = new NetworkUtils(context, paramsMap, false,
                    Urls.getUrl(Urls.multimedia_upload), 0,
                    false, isValidSession);
            networkUtils.uploadMultimedia(path_afterFragmentation, caption, eventId, accessToken, uploadMultimediaId, isValidSession);
        } catch (IOException e) {
            ErrorService.reportError("IOException", e.getStackTrace(), "MultimediaService :: uploadMultimedia()", context);
        }
    }
}
