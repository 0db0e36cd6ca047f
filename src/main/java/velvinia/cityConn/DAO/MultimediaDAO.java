/*
 * Reads and writes the multimedia table of the local SQLite database for one event, whose id is
 * fixed at construction and scopes every query that filters on eventId. Single-row writes (seen
 * flag, download permission, downloaded flag, like toggle, copy) match on multimediaId alone, and
 * each runs in its own transaction that commits only if no exception reaches its catch. Server
 * data enters through updateMultimediaDetails, which inserts unknown records, refreshes the like
 * count of known ones, and swaps a stored local upload row for its server row through
 * getMultimedia and copyMultimediaDetails. insertLocalMultimedia feeds a single local upload
 * through that same path. Each fetch returns null rather than an empty list when no row matches.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Multimedia;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.ImageService;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;
import velvinia.cityConn.Utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles all database operations related to multimedia
 */
public class MultimediaDAO {
    /**
     * Source of the database handle; each method opens its transaction on the handle returned by
     * getWritableDatabase.
     */
    MainDAO DAOObj;
    /**
     * Used for error reporting, for building Multimedia objects from rows, for reading shared
     * preferences and for queuing the image service.
     */
    Context context;
    /**
     * Scopes the read queries and the update branch of updateMultimediaDetails. The single-row
     * setters, copyMultimediaDetails, likeMultimedia and the delete match on multimediaId only, so
     * they act on that row whatever its event.
     */
    String eventId;

    /**
     * Constructor
     * @param eventId is the primary key for the event. It is a unique id used to identify the event
     * @param context is the application context
     */
    public MultimediaDAO(String eventId, Context context){
        DAOObj = MainDAO.getDAOObj(context);
        this.context = context;
        this.eventId = eventId;
    }

    /**
     * Sets the multimedia state to seen
     * @param multimediaId is the unique id for the multimedia upload
     */
    public void setMultimediaAsSeen(String multimediaId){
        ContentValues contentValues = new ContentValues();
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        try{
            database.beginTransaction();
            // Android stores a Boolean ContentValues entry as integer 0 or 1, which is the form
            // getNewMultimediaInEvent compares isNew against.
            contentValues.put("isNew", false);
            database.update(MainDAO.tableName_multimedia, contentValues,
                    "multimediaId=?", new String[]{ multimediaId });
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            // Failures are reported and swallowed. Because setTransactionSuccessful was skipped,
            // endTransaction rolls the update back, and the caller gets no signal.
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: setMultimediaAsSeen()", context);
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Fetches all the multimedia uploads considered new for the given event
     * @return returns a list of type Multimedia
     */
    public ArrayList<Multimedia> getNewMultimediaInEvent(){
        // Stays null until the first row is read, so the caller sees null both when no row matches
        // and when an error occurs before the first row.
        ArrayList<Multimedia> multimediaArrayList = null;
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        Cursor cursor = null;
        try{
            database.beginTransaction();
            // Selects this event's rows whose isNew value is stored as 1, newest multimediaId
            // first. isLocal is selected at index 8 but is not read here.
            cursor = database.query(MainDAO.tableName_multimedia,
                    new String[]{"multimediaId", "localMultimediaId", "eventId", "message", "serverPath",
                            "thumbnailServerPath", "isDownloaded", "isDownloadPermission", "isLocal"},
                    "eventId=? AND isNew=?", new String[]{eventId, "1"},
                    null, null, "multimediaId DESC");
            while(cursor.moveToNext()){
                if(multimediaArrayList == null){
                    multimediaArrayList = new ArrayList<>();
                }
                // Only the first eight columns feed the object. The uploader id and name are null,
                // self-like is false and the like count is 0, so the result carries no like or
                // uploader data. Example: a row with isDownloaded 0 and isDownloadPermission 1
                // gives false and true.
                Multimedia multimediaObj = new Multimedia(cursor.getString(0),
                        cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), (cursor.getInt(6) != 0),
                        (cursor.getInt(7) != 0), null, null, false, 0,context);
                multimediaArrayList.add(multimediaObj);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            // If an exception is thrown partway through the loop, the rows added so far are still
            // returned as a partial list.
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: getNewMultimediaInEvent()", context);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
            database.endTransaction();
        }
        return multimediaArrayList;
    }

    /**
     * Updates the download permission
     * @param multimediaId is the unique id for the multimedia upload
     */
    public void updateDownloadPermission(String multimediaId){
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try{
            database.beginTransaction();
            // SQLite matches column names without regard to case, so this writes the
            // isDownloadPermission column that the queries below read.
            contentValues.put("IsDownloadPermission", 1);
            database.update(MainDAO.tableName_multimedia, contentValues,
                    "multimediaId=?", new String[]{ multimediaId });
            database.setTransactionSuccessful();
        }
        catch(Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO : updateDownloadPermission()", context);
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Updates the download state after the image is downloaded
     * @param multimediaId is the unique id for the multimedia upload
     */
    public void updateDownloaded(String multimediaId){
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        try{
            database.beginTransaction();
            // By the same case rule this sets isDownloaded. After this runs,
            // getNotDownloadedMultimedia no longer returns the row.
            contentValues.put("IsDownloaded", 1);
            database.update(MainDAO.tableName_multimedia, contentValues,
                    "multimediaId=?", new String[]{ multimediaId });
            database.setTransactionSuccessful();
        }
        catch(Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO : updateDownloaded()", context);
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Fetches all the multimedia uploads that are not downloaded but have download permission
     * @return returns a list of type Multimedia
     */
    public ArrayList<Multimedia> getNotDownloadedMultimedia(){
        ArrayList<Multimedia> multimediaArrayList = null;
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        Cursor cursor = null;
        try{
            database.beginTransaction();
            // A row qualifies only when isDownloaded is 0 and isDownloadPermission is 1. It
            // appears once updateDownloadPermission has run and drops out after updateDownloaded.
            // No ordering is requested, so rows come back in whatever order SQLite returns them.
            cursor = database.query(MainDAO.tableName_multimedia,
                    new String[]{"multimediaId", "localMultimediaId", "eventId", "message", "serverPath",
                            "thumbnailServerPath", "isDownloaded", "isDownloadPermission", "isLocal"},
                    "eventId=? AND isDownloaded=? AND isDownloadPermission=?",
                    new String[]{eventId, "0", "1"},
                    null, null, null);
            while(cursor.moveToNext()){
                // Built the same way as in getNewMultimediaInEvent, with no uploader or like data.
                Multimedia multimediaObj = new Multimedia(cursor.getString(0),
                        cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), (cursor.getInt(6) != 0),
                        (cursor.getInt(7) != 0), null, null, false, 0, context);
                if(multimediaArrayList == null){
                    multimediaArrayList = new ArrayList<>();
                }
                multimediaArrayList.add(multimediaObj);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: getNotDownloadedMultimedia()", context);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
            database.endTransaction();
        }
        return multimediaArrayList;
    }

    /**
     * Fetches all the multimedia details of a user on a given event
     * @param secondaryUserId is the id of the uploading user
     * @return a List of type Multimedia
     */
    public ArrayList<Multimedia> getUserMultimedia(String secondaryUserId){
        ArrayList<Multimedia> multimediaArrayList = null;
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        Cursor cursor = null;
        try{
            database.beginTransaction();
            // Filters by uploader as well as event, and orders by localMultimediaId, whereas
            // getMultimedia orders by multimediaId. Columns 9 to 12 carry the uploader and like
            // data passed to the constructor.
            cursor = database.query(MainDAO.tableName_multimedia,
                    new String[]{"multimediaId", "localMultimediaId", "eventId", "message", "serverPath",
                            "thumbnailServerPath", "isDownloaded", "isDownloadPermission", "isLocal",
                            "uploadSecondaryUserId", "uploadUserName", "isSelfLike", "likesCount"},
                    "eventId=? AND uploadSecondaryUserId=?", new String[]{eventId, secondaryUserId},
                    null, null, "localMultimediaId DESC");
            while(cursor.moveToNext()){
                Multimedia multimediaObj = new Multimedia(cursor.getString(0),
                        cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), (cursor.getInt(6) != 0),
                        (cursor.getInt(7) != 0), cursor.getString(9), cursor.getString(10),
                        (cursor.getInt(11) != 0), cursor.getInt(12), context);
                // isLocal is not a constructor argument, so it is set afterwards from column 8.
                multimediaObj.setIsLocal((cursor.getInt(8) != 0));
                if(multimediaArrayList == null){
                    multimediaArrayList = new ArrayList<>();
                }
                multimediaArrayList.add(multimediaObj);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: getUserMultimedia()", context);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
            database.endTransaction();
        }
        return multimediaArrayList;
    }

    /**
     * Fetches all the multimedia details of a given event
     * @param multimediaId is the unique id of the multimedia, null if contents are required for all multimedia uploads
     * @return a List of type Multimedia
     */
    public ArrayList<Multimedia> getMultimedia(String multimediaId){
        ArrayList<Multimedia> multimediaArrayList = null;
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        Cursor cursor = null;
        try{
            database.beginTransaction();
            // When StringUtils.isValid accepts multimediaId, the query narrows to that row.
            // Otherwise, for example with the null passed by updateMultimediaDetails, it returns
            // every row of the event. The selection and the argument array must change together so
            // the placeholders stay matched.
            cursor = database.query(MainDAO.tableName_multimedia,
                    new String[]{"multimediaId", "localMultimediaId", "eventId", "message", "serverPath",
                            "thumbnailServerPath", "isDownloaded", "isDownloadPermission", "isLocal",
                            "uploadSecondaryUserId", "uploadUserName", "isSelfLike", "likesCount"},
                    (StringUtils.isValid(multimediaId) ? "eventId=? AND multimediaId=?" : "eventId=?"),
                    (StringUtils.isValid(multimediaId) ? new String[]{eventId, multimediaId} : new String[]{eventId}),
                    null, null, "multimediaId DESC");
            while(cursor.moveToNext()){
                Multimedia multimediaObj = new Multimedia(cursor.getString(0),
                        cursor.getInt(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), (cursor.getInt(6) != 0),
                        (cursor.getInt(7) != 0), cursor.getString(9), cursor.getString(10),
                        (cursor.getInt(11) != 0), cursor.getInt(12), context);
                multimediaObj.setIsLocal((cursor.getInt(8) != 0));
                if(multimediaArrayList == null){
                    multimediaArrayList = new ArrayList<>();
                }
                multimediaArrayList.add(multimediaObj);
            }
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: getMultimedia()", context);
        }
        finally {
            if(cursor != null){
                cursor.close();
            }
            database.endTransaction();
        }
        return multimediaArrayList;
    }

    /**
     * Copies the multimedia details from one id to another
     * @param source is the id of the source multimedia
     * @param destination is the id of the destination multimedia
     */
    public void copyMultimediaDetails(String source, String destination){
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        // This runs before the transaction and outside the try, so source must be a row of this
        // event: getMultimedia returns null when nothing matches, and get(0) would then throw to
        // the caller. Inside updateMultimediaDetails, this read and the update below nest in the
        // outer transaction and see its uncommitted insert.
        Multimedia multimediaObj = getMultimedia(source).get(0);
        try{
            database.beginTransaction();
            ContentValues relationContentValues = new ContentValues();
            relationContentValues.put("isDownloaded", (multimediaObj.isDownloaded() ? 1 : 0));
            relationContentValues.put("isDownloadPermission", (multimediaObj.isDownloadPermission() ? 1 : 0));
            relationContentValues.put("serverPath", multimediaObj.getServerPath());
            relationContentValues.put("thumbnailServerPath", multimediaObj.getServerThumbnailPath());
            // Copies the download flags and both server paths from source onto destination and
            // marks the destination new, so it shows up in getNewMultimediaInEvent. The
            // destination's message, likes and uploader fields are left as they are.
            relationContentValues.put("isNew", 1);
            database.update(MainDAO.tableName_multimedia, relationContentValues,
                    "multimediaId=?", new String[]{destination});
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            // A reported exception here ends the nested transaction without marking it successful.
            // On Android that makes the whole enclosing transaction of updateMultimediaDetails
            // roll back when it ends, even after that method commits.
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: copyMultimediaDetails()", context);
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Likes a multimedia upload
     * @param multimediaId is the unique id for the multimedia upload
     */
    public void likeMultimedia(String multimediaId){
        // Reads the current state first. As with copyMultimediaDetails, the id must exist in this
        // event, or get(0) throws before the try.
        Multimedia multimediaObj = getMultimedia(multimediaId).get(0);
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        try{
            database.beginTransaction();
            ContentValues contentValues = new ContentValues();
            // Toggles the like. Example: isSelfLike false with likesCount 5 writes isSelfLike 1
            // and likesCount 6. Calling again with isSelfLike 1 writes 0 and 5.
            contentValues.put("isSelfLike", ((multimediaObj.isSelfLike()) ? 0 : 1));
            contentValues.put("likesCount", (multimediaObj.getLikeCount() + (multimediaObj.isSelfLike() ? -1 : 1)));
            database.update(MainDAO.tableName_multimedia, contentValues,
                    "multimediaId=?", new String[]{multimediaId});
            database.setTransactionSuccessful();
        }
        catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: likeMultimedia()", context);
        }
        finally {
            database.endTransaction();
        }
    }

    /**
     * Updates the multimedia information for a given event
     * @param multimediaArray is a JSONArray array of JSONObjects. Each JSONObject holds the details of one multimedia upload
     * @param userSync is not used
     * @return returns the multimedia id of the record that replaced a local upload, else returns null
     */
    public String updateMultimediaDetails(JSONArray multimediaArray, boolean userSync){
        // Snapshot of the ids already stored for this event, taken before the transaction. The map
        // only records presence, and ids inserted later in this loop are not added to it.
        ArrayList<Multimedia> multimediaArrayList = getMultimedia(null);
        HashMap<Object, Boolean> multimediaHashMap = new HashMap<>();
        SQLiteDatabase database = DAOObj.getWritableDatabase();
        String inserted_MultimediaId = null;
        for(int i = 0; (multimediaArrayList != null) && (i < multimediaArrayList.size()); i++){
            multimediaHashMap.put(multimediaArrayList.get(i).getMultimediaId(), false);
        }
        try{
            // One transaction spans the whole array, so the nested transactions opened by
            // copyMultimediaDetails and its getMultimedia call join it.
            database.beginTransaction();
            for(int i = 0; (multimediaArray != null) && (i < multimediaArray.length()); i++){
                JSONObject multimediaObj = multimediaArray.getJSONObject(i);
                // A missing flag defaults to false.
                boolean IsDownloaded = multimediaObj.has("isDownloaded") && multimediaObj.getBoolean("isDownloaded");
                boolean IsDownloadPermission = multimediaObj.has("isDownloadPermission") && multimediaObj.getBoolean("isDownloadPermission");
                ContentValues multimediaContentValues = new ContentValues();
                // getString throws JSONException when multimediaId is absent, which rolls back the
                // whole batch.
                String multimediaId = ((multimediaObj.getString("multimediaId") == null) ?
                        Integer.toString(multimediaObj.getInt("multimediaId")) : multimediaObj.getString("multimediaId"));
                multimediaContentValues.put("multimediaId", multimediaId);
                // Each record carries its id and like count. A missing multimediaLikes writes 0,
                // and that includes an existing row.
                multimediaContentValues.put("likesCount",
                        (multimediaObj.has("multimediaLikes") ? multimediaObj.getInt("multimediaLikes") : 0));
                // An id not yet stored for this event gets a full insert. A known id takes the
                // else branch, which rewrites only multimediaId and likesCount.
                if(multimediaHashMap.get(multimediaContentValues.getAsString("multimediaId")) == null){
                    multimediaContentValues.put("eventId", multimediaObj.getString("eventId"));
                    // Server paths are stored with Urls.getUrl(null) prepended, and this includes
                    // the paths of local uploads passed in by insertLocalMultimedia.
                    multimediaContentValues.put("serverPath", Urls.getUrl(null) + multimediaObj.getString("multimediaServerPath"));
                    multimediaContentValues.put("thumbnailServerPath", Urls.getUrl(null) + multimediaObj.getString("multimediaThumbnailServerPath"));
                    multimediaContentValues.put("message", multimediaObj.getString("multimediaMessage"));
                    multimediaContentValues.put("isDownloaded", IsDownloaded);
                    multimediaContentValues.put("isDownloadPermission", IsDownloadPermission);
                    // A new row starts unseen and not liked by the current user.
                    multimediaContentValues.put("isNew", true);
                    // Writes the false default for isLocal into the JSON itself, so the getBoolean
                    // below does not throw on server records that lack it.
                    if(!multimediaObj.has("isLocal")){
                        multimediaObj.put("isLocal", false);
                    }
                    multimediaContentValues.put("isLocal", multimediaObj.getBoolean("isLocal"));
                    multimediaContentValues.put("isSelfLike", 0);
                    // A record without uploader fields gets the name "Admin" and a null uploader
                    // id.
                    multimediaContentValues.put("uploadUserName", (multimediaObj.has("uploadUserName") ?
                            multimediaObj.getString("uploadUserName") : "Admin"));
                    multimediaContentValues.put("uploadSecondaryUserId", (multimediaObj.has("uploadSecondaryUserId") ?
                            multimediaObj.getString("uploadSecondaryUserId") : null));
                    // insert reports failure by returning -1 instead of throwing, so a rejected
                    // row does not roll back the batch.
                    database.insert(MainDAO.tableName_multimedia, null, multimediaContentValues);
                    //Update User Profile Picture
                    if(multimediaObj.has("uploadUserProfileImage")){
                        // Hands the uploader id and image path to ImageService with actionId 3.
                        // uploadSecondaryUserId must be present here, because getString throws
                        // otherwise and the batch rolls back. The work is queued even if the
                        // transaction later rolls back.
                        Intent imageIntent = new Intent(context, ImageService.class);
                        imageIntent.putExtra("actionId", 3);
                        imageIntent.putExtra("secondaryUserId", multimediaObj.getString("uploadSecondaryUserId"));
                        imageIntent.putExtra("userProfileImageServerPath", multimediaObj.getString("uploadUserProfileImage"));
                        ImageService.enqueueWork(context, ImageService.class, Constants.SERVICE_IMAGE, imageIntent);
                    }
                }else{
                    // Also matches on eventId, so a known id is refreshed only within this event.
                    database.update(MainDAO.tableName_multimedia, multimediaContentValues,
                            "eventId=? AND multimediaId=?", new String[]{ eventId, multimediaId });
                }
                //Replace the local multimedia upload with the server record
                if(multimediaObj.has("uploadMultimediaId") && (multimediaObj.getString("uploadMultimediaId") != null)
                        && (multimediaHashMap.get(multimediaObj.getString("uploadMultimediaId")) != null)){
                    // A server record that names a stored row in uploadMultimediaId replaces that
                    // row. Example: server record 57 with uploadMultimediaId 12, where row 12
                    // exists. Row 57 is inserted or refreshed, row 12's paths and download flags
                    // are copied onto 57, row 12 is deleted, and "57" is returned.
                    copyMultimediaDetails(multimediaObj.getString("uploadMultimediaId"),
                            multimediaContentValues.getAsString("multimediaId"));
                    database.delete(MainDAO.tableName_multimedia, "multimediaId=?",
                            new String[]{multimediaObj.getString("uploadMultimediaId")});
                    // If one array holds several replacements, the id from the last one is
                    // returned.
                    inserted_MultimediaId = multimediaContentValues.getAsString("multimediaId");
                }
            }
            // All records are committed together. Any exception on any record rolls back every
            // insert, update and delete made in this call, and null is returned.
            database.setTransactionSuccessful();
        }
        catch (JSONException e) {
            inserted_MultimediaId = null;
            ErrorService.reportError("JSONException", e.getStackTrace(), "MultimediaDAO :: updateMultimediaDetails()", context);
        }
        catch (Exception e){
            inserted_MultimediaId = null;
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: updateMultimediaDetails()", context);
        }
        finally {
            database.endTransaction();
        }
        return inserted_MultimediaId;
    }

    /**
     * Inserts new local multimedia into the database
     * @param multimediaObj is the multimedia object which need to be added to the database
     */
    public void insertLocalMultimedia(Multimedia multimediaObj){
        JSONObject multimediaContentObj = new JSONObject();
        JSONArray multimediaContentArray = new JSONArray();
        try{
            // Builds one record using the server's JSON field names, so the local upload goes
            // through updateMultimediaDetails like a server record.
            multimediaContentObj.put("multimediaId", multimediaObj.getMultimediaId());
            multimediaContentObj.put("eventId", eventId);
            multimediaContentObj.put("multimediaMessage", multimediaObj.getMessage());
            multimediaContentObj.put("multimediaServerPath", multimediaObj.getServerPath());
            multimediaContentObj.put("multimediaThumbnailServerPath", multimediaObj.getServerThumbnailPath());
            multimediaContentObj.put("isDownloaded", multimediaObj.isDownloaded());
            multimediaContentObj.put("isDownloadPermission", multimediaObj.isDownloadPermission());
            multimediaContentObj.put("isNew", true);
            multimediaContentObj.put("isLocal", true);
            // The uploader id and name are read from shared preferences rather than taken from
            // multimediaObj.
            multimediaContentObj.put("uploadSecondaryUserId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_SecondaryUserId", context));
            multimediaContentObj.put("uploadUserName", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM",
                    "LordeLor_UserName", context));
            multimediaContentArray.put(multimediaContentObj);
            // The returned id is dropped. If multimediaId already exists in this event, only
            // likesCount is rewritten, and it becomes 0 because no multimediaLikes key is set.
            // Errors inside that call are reported and swallowed there, so the catches below see
            // none of them.
            updateMultimediaDetails(multimediaContentArray, true);
        }
        catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "MultimediaDAO :: insertLocalMultimedia()", context);
        }
        catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: insertLocalMultimedia()", context);
        }
    }
}
