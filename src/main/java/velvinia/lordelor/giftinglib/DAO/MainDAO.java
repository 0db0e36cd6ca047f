/*
 * SQLite helper that owns the one database holding the gifts, formatter, giftlist and
 * wishlist-access tables. Callers share a single instance through getDAOObj and open databases
 * from it. The first open runs onCreate, and an open against an older stored version runs
 * onUpgrade, which drops all tables and recreates them, so stored data is lost on a version
 * change.
 */
package velvinia.lordelor.giftinglib.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MainDAO extends SQLiteOpenHelper {
	//Database-specific constant
	protected static final String DB_NAME = "pugmegifting.db";
	
	/**
	 * Raising this number makes onUpgrade run on existing installs, which clears all four tables.
	 */
	protected static final int DB_VERSION = 4;
	
	public static String tableName_gifts = "gifts",
			tableName_giftFormatters = "gift_formatters",
			tableName_giftlist = "giftlist",
			tableName_wishlistAccess = "wishlist_access";
	
	private static MainDAO DAOObj;
	public static synchronized MainDAO getDAOObj(Context context)  {
        if(DAOObj == null){
        	// The application context is kept rather than the caller's, because this instance
        	// lives as long as the process.
        	DAOObj = new MainDAO(context.getApplicationContext());
        }
        return DAOObj;
        }
	
	private MainDAO(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override public void onCreate(SQLiteDatabase db) {
		try{
			db.beginTransaction();
			
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_gifts + " " +
					"(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
					"eventId TEXT, " +
					"wishlistJSON TEXT, " +
					"notificationMessage TEXT, " +
					"notificationInterval TEXT, " +
					"notificationIntervalDone TEXT, " +
					"notificationIntervalSessionId NUMBER, " +
					"isPurchased BOOLEAN, " +
					"isNew BOOLEAN)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_giftFormatters + " (formatterJSON TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_giftlist + " (id TEXT, eventId TEXT, name TEXT, imageURL TEXT, price TEXT, message TEXT, purchaserSecondaryUserId TEXT, purchaserUserName TEXT, timestamp TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_wishlistAccess + " (eventId TEXT, itemId TEXT, isAccess BOOLEAN)");
			
			db.setTransactionSuccessful();
		}catch(Exception e){
			// Rethrown so that opening the database fails instead of carrying on with missing
			// tables.
			throw new RuntimeException(e);
		}finally{
			db.endTransaction();
		}
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
		try{
			db.beginTransaction();
			
			db.execSQL("DROP TABLE IF EXISTS " + tableName_gifts);
			db.execSQL("DROP TABLE IF EXISTS " + tableName_giftFormatters);
			db.execSQL("DROP TABLE IF EXISTS " + tableName_giftlist);
			db.execSQL("DROP TABLE IF EXISTS " + tableName_wishlistAccess);
			
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally{
			db.endTransaction();
		}
		// Errors while dropping are swallowed, and CREATE TABLE IF NOT EXISTS then keeps any table
		// that failed to drop.
		onCreate(db);
	}
}
