/*
 * Stores and syncs the multimedia rows of one event in the multimedia table of the shared SQLite
 * helper. Each instance is bound to one eventId and reaches the database through
 * MainDAO.getDAOObj. Every method opens a transaction on the writable database, marks it
 * successful only after all its statements pass, and reports exceptions to ErrorService instead of
 * throwing them. The two-list insertMultimedia first reads the event's rows through getMultimedia,
 * then inserts, re-marks with status 3 or deletes rows inside one transaction. updateServerID,
 * updateStatus and updateDownloadStatus change single columns of a row found by its local
 * multimediaId.
 */
package velvinia.lordelorAdmin.lib.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.lordelorAdmin.lib.Beans.Multimedia;
import velvinia.lordelorAdmin.lib.Services.ErrorService;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no cached rows; every call goes straight to the database, so instances are cheap to create
 * per event.
 */
public class MultimediaDAO {

    /***
     * Main submodule
     */

    MainDAO	DAOObj;
    /**
     * Filters every read, update and unpublished delete; rows inserted from server JSON instead
     * take the eventId carried in that JSON.
     */
    String	eventId;
    Context context;

    /***
     * Main submodule
     */

    /***
     * Overridable submodule
     */

    /*********************************************************************************
     * DAO
     *********************************************************************************
     * Name		:	MultimediaDAO
     * Input	:	String eventId, Context context
     * Output	:	None
     * Purpose	:	To assign DAO and class objects
     *********************************************************************************/
    public MultimediaDAO(String eventId, Context context)
    {
        // getDAOObj hands back the one shared helper built on the application context, so this DAO
        // and the others use the same database file and connection.
        this.DAOObj = MainDAO.getDAOObj(context);
        this.eventId = eventId;
        this.context = context;
    }
    /*********************************************************************************/

    /***
     * Overridable submodule
     */

    /***
     * Public objects submodule
     */

    /*********************************************************************************
     * DAO
     *********************************************************************************
     * Name		:	getMultimedia
     * Input	:
     *              String serverID : Multimedia ID to look up; if null then get all
     * Output	: 	List: Multimedia of the event, or null if there is none
     * Purpose	:	To retrieve multimedia of the event from the database
     *********************************************************************************/
    public ArrayList<Multimedia> getMultimedia(String serverID)
    {
        SQLiteDatabase db = DAOObj.getWritableDatabase();

        // When StringUtils.isValid accepts serverID the query also matches the local multimediaId
        // column, e.g. "42" gives "eventId=? AND multimediaId=?" with {eventId, "42"}; otherwise
        // only the event filter is used.
        String selection = "eventId=?"+(StringUtils.isValid(serverID) ? " AND multimediaId=?" : "");
        String[] selectionArgs = StringUtils.isValid(serverID) ? new String[]{eventId, serverID} : new String[]{eventId};

        // Stays null until the first row is read, so callers get null, not an empty list, when the
        // event has no rows or the query fails before any row.
        ArrayList<Multimedia> allMultimedia = null;
        Cursor cursor = null;
        try
        {
            db.beginTransaction();
            // Sorted by status ascending, then multimediaId descending; multimediaId is a TEXT
            // column, so ids compare as text and "9" comes before "10".
            cursor = db.query(MainDAO.tableName_multimedia, new String []
                    {
                            "multimediaId",
                            "eventId",
                            "message",
                            "serverPath",
                            "status",
                            "isDownloaded",
                            "thumbnailPath",
                            "multimediaId_server"
                    },
                    selection, selectionArgs, null, null, "status ASC, multimediaId DESC");

            // The list is created lazily on the first row, so a later exception leaves a partial
            // list that is still returned.
            while (cursor.moveToNext())
            {
                if (allMultimedia == null)
                    allMultimedia = new ArrayList<Multimedia>();
                // Columns are passed out of query order: 0 local id, 7 server id, 1 eventId, 2
                // message, 3 serverPath, 6 thumbnailPath, 4 status, and isDownloaded converted to
                // true for any nonzero value.
                Multimedia multimedia = new Multimedia(cursor.getString(0), cursor.getString(7), cursor.getString(1), cursor.getString(2),
                                                        cursor.getString(3), cursor.getString(6), cursor.getInt(4), (cursor.getInt(5) != 0),
                                                        context);
                allMultimedia.add(multimedia);
            }

            // Only reads happen here; the transaction just groups them, and ending it without this
            // call changes nothing in the database.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: getAllMultimedia()", context);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
            db.endTransaction();
        }

        return allMultimedia;
    }
    /*********************************************************************************/

    /*********************************************************************************
     * DAO
     *********************************************************************************
     * Name		:	insertMultimedia
     * Input	:
     *              Multimedia multimedia : object containing all values
     * Output	: None
     * Purpose	:	To insert a multimedia file in the database
     *********************************************************************************/
    public void insertMultimedia(Multimedia multimedia)
    {
        ContentValues values = new ContentValues();
        SQLiteDatabase db = DAOObj.getWritableDatabase();

        try
        {
            db.beginTransaction();

            values.put("multimediaId"   , multimedia.getId());
            // A local insert starts with an empty server id; updateServerID fills it later once
            // the server answers.
            values.put("multimediaId_server" , "");
            values.put("eventId"        , eventId);
            values.put("message"        , multimedia.getMessage());
            values.put("thumbnailPath"        , multimedia.getServerThumbnailPath());
            values.put("serverPath"       , multimedia.getServerPath());
            values.put("status"         , multimedia.getStatus());
            // A locally added item is stored as already downloaded, unlike rows created from
            // server lists, which start at 0.
            values.put("isDownloaded"       , 1);

            // No null-column hack is needed because values always holds several columns.
            db.insert(MainDAO.tableName_multimedia,null,values);
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: insertMultimedia()", context);
        }
        finally
        {
            db.endTransaction();
        }
    }
    /*********************************************************************************/

    /*********************************************************************************
     * DAO
     *********************************************************************************
     * Name		:	insertMultimedia
     * Input	:
     *              JSONArray multimediaIdAddList: A JSON array of all multimedia to be inserted
     *              JSONArray multimediaIdDeleteList: A JSON array of all multimedia to be marked deleted
     * Output	: 	None
     * Purpose	:	To synchronise the local multimedia with the server lists; local entries
     *              missing from both lists are removed when either list is non-empty
     *********************************************************************************/
    public void insertMultimedia(JSONArray multimediaIdAddList, JSONArray multimediaIdDeleteList)
    {
        // Read before the transaction below opens; getMultimedia runs its own. The map keys are
        // the server ids of this event's rows, or the local multimediaId while a row has none.
        ArrayList<Multimedia> currentMultimediaList = getMultimedia(null);
        HashMap<String, Multimedia> currentMultimedia = new HashMap<String, Multimedia>();
        // Leftover local rows are pruned only when at least one server list has entries; two null
        // or empty lists leave the table untouched.
        boolean delete = (multimediaIdAddList != null && multimediaIdAddList.length() > 0) ||
                            (multimediaIdDeleteList != null && multimediaIdDeleteList.length() > 0);
        SQLiteDatabase db = DAOObj.getWritableDatabase();

        // The null check in the loop condition covers getMultimedia returning null; two rows with
        // the same key leave only the later one in the map.
        for (int j = 0 ; currentMultimediaList != null && j < currentMultimediaList.size() ; j++)
            currentMultimedia.put(StringUtils.isValid(currentMultimediaList.get(j).getId_server()) ? currentMultimediaList.get(j).getId_server() : currentMultimediaList.get(j).getId(), currentMultimediaList.get(j));
        try
        {
            db.beginTransaction();


            // Loop condition also guards a null add list, which simply skips this pass.
            for(int j = 0 ; multimediaIdAddList != null && j < multimediaIdAddList.length() ; j++)
            {
                JSONObject jsonObject = multimediaIdAddList.getJSONObject(j);
                // getString raises JSONException when the key is absent, which jumps to the catch
                // below and rolls back every change made so far in this call.
                String multimediaId = jsonObject.getString("multimediaId") != null ? jsonObject.getString("multimediaId") : Integer.toString(jsonObject.getInt("multimediaId"));
                // Unknown ids are inserted as new rows; known ones are taken out of the map so the
                // pruning pass at the end keeps them.
                if (currentMultimedia.get(multimediaId) == null)
                {
                    ContentValues values = new ContentValues();
                    values.put("multimediaId", multimediaId);
                    // Rows from the server get the same value as both local and server id, so
                    // later lookups by either key find them.
                    values.put("multimediaId_server", multimediaId);
                    values.put("eventId", jsonObject.getString("eventId"));
                    values.put("message", jsonObject.getString("multimediaMessage"));
                    // Server-added rows are written with status 2 and isDownloaded 0, the same
                    // status deleteUnpublishedMultimedia filters on.
                    values.put("status", 2);
                    values.put("thumbnailPath", jsonObject.getString("multimediaThumbnailPath"));
                    values.put("serverPath", jsonObject.getString("multimediaPath"));
                    values.put("isDownloaded", 0);
                    db.insert(MainDAO.tableName_multimedia, "multimediaId", values);
                }
                else
                {
                    currentMultimedia.remove(multimediaId);
                }
            }

            // Every id in the delete list ends up as a status 3 row, whether or not it existed
            // locally.
            for(int j = 0 ; multimediaIdDeleteList != null && j < multimediaIdDeleteList.length() ; j++)
            {
                JSONObject jsonObject = multimediaIdDeleteList.getJSONObject(j);
                String multimediaId = jsonObject.getString("multimediaId") != null ? jsonObject.getString("multimediaId") : Integer.toString(jsonObject.getInt("multimediaId"));

                // A known id is looked up in the map to get the row's local multimediaId, which
                // may differ from the server id used as key.
                if (currentMultimedia.get(multimediaId) != null)
                {
                    ContentValues values = new ContentValues();
                    values.put("status", 3);
                    // This update matches on multimediaId alone, without the eventId filter used
                    // by the single-row methods.
                    db.update(MainDAO.tableName_multimedia, values, "multimediaId=?", new String[]{currentMultimedia.get(multimediaId).getId()});
                    // Removing the key keeps the pruning pass from deleting the row that was just
                    // re-marked.
                    currentMultimedia.remove(multimediaId);
                }
                else
                {
                    // An id not held locally is inserted directly with status 3 so the row is
                    // present locally already carrying that status.
                    ContentValues values = new ContentValues();
                    values.put("multimediaId", multimediaId);
                    values.put("multimediaId_server", multimediaId);
                    values.put("eventId", jsonObject.getString("eventId"));
                    values.put("message", jsonObject.getString("multimediaMessage"));
                    values.put("thumbnailPath", jsonObject.getString("multimediaThumbnailPath"));
                    values.put("serverPath", jsonObject.getString("multimediaPath"));
                    values.put("status", 3);
                    values.put("isDownloaded", 0);
                    db.insert(MainDAO.tableName_multimedia, "multimediaId", values);
                }
            }

            // delete is tested in the loop condition, so nothing is removed unless a list had
            // entries. Example: map keys A, B, C, add list [A, D], delete list [B]: D inserted, A
            // kept, B set to 3, C deleted.
            for (Iterator<String> iterator = currentMultimedia.keySet().iterator() ; delete && iterator.hasNext() ; )
            {
                String multimediaId = iterator.next();
                // Deletes by the local id of the remaining map entry, since keys may be server
                // ids.
                db.delete(MainDAO.tableName_multimedia, "multimediaId=?", new String[]{currentMultimedia.get(multimediaId).getId()});
            }
            // Reached only when every JSON read and statement passed; otherwise endTransaction
            // rolls back all inserts, updates and deletes of this sync together.
            db.setTransactionSuccessful();
        }
        catch (JSONException e)
        {
            // JSONException must be caught before Exception, its supertype, or the compiler
            // rejects the second handler as unreachable.
            ErrorService.reportError("JSONException", e.getStackTrace(), "MultimediaDAO :: insertMultimedia()", context);
        }
        catch (Exception e)
        {
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: insertMultimedia()", context);
        }
        finally
        {
            db.endTransaction();
        }
    }
    /*********************************************************************************/

    /*********************************************************************************
     * DAO
     *********************************************************************************
     * Name		:	deleteUnpublishedMultimedia
     * Input	:
     *              String multimediaID: Id of the unpublished multimedia to be deleted
     * Output	: None
     * Purpose	:	To delete a multimedia file from the database
     *********************************************************************************/
    public void deleteUnpublishedMultimedia(String multimediaID)
    {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        try
        {
            db.beginTransaction();
            // Only a row with this local id, status 2 and this event is removed; rows with any
            // other status stay.
            db.delete(MainDAO.tableName_multimedia, "multimediaId=? AND status=? AND eventId=?",
                                    new String[]{multimediaID, Integer.toString(2), eventId});
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: deleteUnpublishedMultimedia()", context);
        }
        finally
        {
            db.endTransaction();
        }
    }
    /*********************************************************************************/

    /*********************************************************************************
     * DAO
     *********************************************************************************
     * Name		:	updateDownloadStatus
     * Input	:
     *              boolean downloadStatus: New download status of the multimedia file
     *              String multimediaID: Id of the multimedia file whose download status has been changed
     * Output	: None
     * Purpose	:	To update the new download status of a multimedia file
     *********************************************************************************/
    public void updateDownloadStatus(boolean downloadStatus, String multimediaID)
    {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues values = new ContentValues();
        try
        {
            db.beginTransaction();
            // Stored as 1 or 0, matching getMultimedia, which reads any nonzero value as true.
            values.put("isDownloaded", downloadStatus?1:0);
            db.update(MainDAO.tableName_multimedia, values, "multimediaId=? AND eventId=?",
                                    new String[]{multimediaID, eventId});
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: updateDownloadStatus()", context);
        }
        finally
        {
            db.endTransaction();
        }
    }
    /*********************************************************************************/


   /*********************************************************************************
    * DAO
    *********************************************************************************
    * Name		:	updateServerID
    * Input	:
    *              String multimediaID: Id of the multimedia file whose server ID has been received
    *              String multimediaId_server: ID received from the server
    * Output	:	None
    * Purpose	:	To store the server ID of a multimedia file
    *********************************************************************************/
    public void updateServerID(String multimediaID, String multimediaId_server)
    {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        ContentValues values = new ContentValues();
        try
        {
            db.beginTransaction();

            values.put("multimediaId_server"    , multimediaId_server);

            // Matches the row by its local id; after this the sync method keys the row by the
            // stored server id when StringUtils.isValid accepts it.
            db.update(MainDAO.tableName_multimedia, values, "multimediaId=? AND eventId=?", new String[]{multimediaID, eventId});
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: updateMultimediaIDWithServerID()", context);
        }
        finally
        {
            db.endTransaction();
        }
    }
   /*********************************************************************************/

    /*********************************************************************************
     * DAO
     *********************************************************************************
     * Name		:	updateStatus
     * Input	:
     *              int newStatus: New status of the multimedia file
     *              String multimediaID: Id of the multimedia file whose status has changed
     * Output	: None
     * Purpose	:	To update the status of a multimedia file
     *********************************************************************************/
    public void updateStatus(int newStatus, String multimediaID)
    {
        SQLiteDatabase db = DAOObj.getWritableDatabase();
        try
        {
            db.beginTransaction();
            ContentValues values = new ContentValues();
            // The value is written as given with no range check; getMultimedia orders rows by it
            // ascending.
            values.put("status", newStatus);
            db.update(MainDAO.tableName_multimedia, values, "multimediaId=? AND eventId=?",
                                    new String[]{multimediaID, eventId});
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            ErrorService.reportError("Exception", e.getStackTrace(), "MultimediaDAO :: updatePublished()", context);
        }
        finally
        {
            db.endTransaction();
        }
    }
    /*********************************************************************************/

    /***
     * Public objects submodule
     */

}
