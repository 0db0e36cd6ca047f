/*
 * Stores document records for one event in the local documents table and tracks whether each one
 * has been downloaded. insertDocument writes a record as not downloaded, setDownloaded changes the
 * flag afterwards, and getDocumentsNonDownloaded lists what is still pending. The usual order is
 * therefore insert, read pending, then mark downloaded. getDocuments is both the general reader
 * and the existence check for insertDocument. All lookups filter on the eventId passed at
 * construction, and errors are reported to ErrorService instead of thrown.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.Document;
import velvinia.cityConn.Services.ErrorService;

import java.util.ArrayList;

public class DocumentDAO {
    MainDAO DAOObj;
    String eventId;
    Context context;
    public DocumentDAO(String eventId, Context context) {
        this.DAOObj = MainDAO.getDAOObj(context);

        this.eventId = eventId;
        this.context = context;
    }

    /**
     * Insert-or-update. The existence check is limited to this event and runs before the
     * transaction opens. The update matches on documentId within this event.
     */
    public void insertDocument(String documentId, String comment, String serverPath, String localPath) {
        // A null result means no match. Any non-null list means the record exists, because
        // getDocuments only creates the list when it reads the first row.
        boolean recordExists = (getDocuments(documentId) != null);
        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();

        try {
            sql_write_db.beginTransaction();

            ContentValues values = new ContentValues();

            values.put("eventId", this.eventId);
            values.put("comment", comment);
            values.put("serverPath", serverPath);
            values.put("localPath", localPath);
            values.put("isDownloaded", 0); // default is always going to be false, be it update or insert

            if (recordExists) {// document already exists, update record
                sql_write_db.update(MainDAO.tableName_documents, values, "documentId=? and eventId=?", new String[]{documentId, this.eventId});
            }
            else {
                // documentId is set only on insert. On update it is the match key and stays
                // unchanged.
                values.put("documentId", documentId);
                sql_write_db.insert(MainDAO.tableName_documents, null, values);
            }

            sql_write_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "DocumentDAO :: insertDocument()", this.context);
        } finally {
            sql_write_db.endTransaction();
        }
    }

    /**
     * Stores the flag as 1 or 0. An id with no row in this event updates nothing and raises no
     * error.
     */
    public void setDownloaded(String documentId, boolean isDownloaded) {
        SQLiteDatabase sql_write_db = this.DAOObj.getWritableDatabase();
        ContentValues values = new ContentValues();

        try {
            sql_write_db.beginTransaction();

            values.put("isDownloaded", isDownloaded?1:0);
            sql_write_db.update(MainDAO.tableName_documents, values, "documentId=? and eventId=?", new String[]{
                    documentId, this.eventId
            });

            sql_write_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "DocumentDAO :: setDownloaded()", this.context);
        } finally {
            sql_write_db.endTransaction();
        }
    }

    /**
     * Returns null, not an empty list, when every document of the event is downloaded or the query
     * fails. It reads only the id, comment, server path and flag columns.
     */
    public ArrayList<Document> getDocumentsNonDownloaded() {
        SQLiteDatabase sql_read_db = this.DAOObj.getWritableDatabase();
        ArrayList<Document> documents = null;
        Cursor c = null;

        try {
            sql_read_db.beginTransaction();

            // isDownloaded is bound as the string "0", matching the 0 and 1 integers that the
            // write methods store.
            c = sql_read_db.query(MainDAO.tableName_documents,new String[]{"documentId", "comment", "serverPath", "isDownloaded"},"eventId=? AND isDownloaded=?",new String[]{this.eventId, "0"},null,null,null);
            while (c.moveToNext()) {
                if (documents == null) {
                    documents = new ArrayList<Document>();
                }
                documents.add(new Document(c.getString(0), c.getString(1), c.getString(2), (c.getInt(3) != 0), this.context));
            }

            sql_read_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "DocumentDAO :: getDocumentsNonDownloaded()", this.context);
        } finally {
            if (c != null) {
                c.close();
            }
            sql_read_db.endTransaction();
        }
        return documents;
    }

    // if documentId is null or empty then return all event's docs otherwise return a specific one
    public ArrayList<Document> getDocuments(String documentId) {
        // Like every method here, this reads through the writable handle inside a transaction. A
        // failed query ends the transaction without marking it successful, so nothing is
        // committed.
        SQLiteDatabase sql_read_db = this.DAOObj.getWritableDatabase();
        ArrayList<Document> documents = null;
        Cursor c = null;

        try {
            sql_read_db.beginTransaction();

            if (documentId != null && documentId.length()>0) {
                c = sql_read_db.query(MainDAO.tableName_documents,new String[]{"documentId", "comment", "serverPath", "isDownloaded"},"eventId=? and documentId=?",new String[]{eventId, documentId},null,null,null);
            }
            else {
                c = sql_read_db.query(MainDAO.tableName_documents,new String[]{"documentId", "comment", "serverPath", "isDownloaded"},"eventId=?",new String[]{eventId},null,null,null);
            }
            // The list is created on the first row, so a lookup with no match returns null, and
            // insertDocument relies on that.
            while (c.moveToNext()) {
                if (documents == null) {
                    documents = new ArrayList<Document>();
                }
                documents.add(new Document(c.getString(0), c.getString(1), c.getString(2), (c.getInt(3) != 0), this.context));
            }

            sql_read_db.setTransactionSuccessful();
        } catch (Exception ex) {
            ErrorService.reportError("Exception", ex.getStackTrace(), "DocumentDAO :: getDocuments()", this.context);
        } finally {
            if (c != null) {
                c.close();
            }
            sql_read_db.endTransaction();
        }
        return documents;
    }
}
