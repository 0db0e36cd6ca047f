/*
 * Owns the SQLite file that stores one row per event feature, reached through a process-wide
 * singleton bound to the application context. Creation and upgrade both run inside a transaction.
 * An upgrade drops the table and recreates it empty, discarding saved features.
 */
package velvinia.lordelor.facefeaturelib.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventFeatureDbHelper extends SQLiteOpenHelper {

    public static String tableName = "eventfeatures";
    private static EventFeatureDbHelper instance;
    /**
     * Synchronized so that concurrent first calls create a single helper; keeping the application
     * context means the static field holds no activity.
     */
    public static synchronized EventFeatureDbHelper getInstance(Context context){
        if(instance == null){
            instance = new EventFeatureDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private EventFeatureDbHelper(Context context) {
        // Schema version 1; raising this number makes the next open run onUpgrade.
        super(context, "pugmefacefeature.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            String query = "";
            db.beginTransaction();

            query = "CREATE TABLE IF NOT EXISTS "+tableName+" (" +
                    "eventId TEXT, name TEXT, notificationMessage TEXT, introductionMessage TEXT, " +
                    "details TEXT, shareMessage TEXT, isNotification BOOLEAN)";
            db.execSQL(query);

            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

        try {
            String query = "";
            db.beginTransaction();

            query = "DROP TABLE IF EXISTS "+tableName;
            db.execSQL(query);

            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            db.endTransaction();
        }

        onCreate(db);
    }
}
