package velvinia.lordelorAdmin.lib.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Single SQLiteOpenHelper for the app's local database. Every DAO gets it through getDAOObj, so
 * all of them share one helper and one connection. Any schema change needs a higher DB_VERSION;
 * that makes onUpgrade drop and recreate every table.
 */
public class MainDAO extends SQLiteOpenHelper
{
	/***
	 * Constants submodule
	 */

	// Database name
	protected static final String DB_NAME = "pugmeadmin.db";

	// Database version
	protected static final int DB_VERSION = 2;

    /**
     * These names are used by the CREATE statements below and by the other DAOs in their queries.
     * Renaming one leaves the old table in place on existing installs, because onUpgrade drops
     * tables by their current names.
     */
    public static String tableName_users = "users";
    public static String tableName_admins = "admins";
    public static String tableName_messagesUnsent = "unsentmessages";
    public static String tableName_unsentHTTP = "unsent_http";
    public static String tableName_messages = "messages";
    public static String tableName_errors = "errors";

    public static String tableName_checkins = "checkins";
    public static String tableName_checkinsUsers = "checkins_users";
    public static String tableName_subgroups = "subgroups" ;
    public static String tableName_announcements = "announcements";
    public static String tableName_multimedia = "multimedia";

    public static String tableName_polls = "polls";
    public static String tableName_events = "events";
    public static String tableName_usersTmpSecondaryUserIds = "users_tmpsecondary";

    public static String tableName_venues = "venues";
    public static String tableName_itinerary = "itinerary";

    public static String tableName_vendorPlannerCategories = "vendor_planner_categories";
    public static String tableName_vendorPlannerEvent = "vendor_planner_event";

    public static String tableName_invite = "invite";

	/***
	 * Constants submodule
	 */

	/***
	 * Main submodule
	 */

	// DB Object
	private static MainDAO DAOObj;

	/***
	 * Main submodule
	 */

	/***
	 * Public objects submodule
	 */

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	getDAOObj
	 * Input	:	Context context
	 * Output	:	MainDAO db
	 * Purpose	:	To return MainDAO instance
	 *********************************************************************************/
    public synchronized static MainDAO getDAOObj(Context context)
	{
		// Synchronized, so two threads that both call this first still get one instance. The
		// application context is kept, not the caller's, so the singleton does not hold on to an
		// activity for the life of the process.
		if (DAOObj == null)
		{DAOObj = new MainDAO(context.getApplicationContext()); }
		return DAOObj;
	}
	/*********************************************************************************/

	/***
	 * Public objects submodule
	 */

	/***
	 * Overridable submodule
	 */

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	MainDAO
	 * Input	:	Context context
	 * Output	:	None
	 * Purpose	:	To create an instance of SQLiteOpenHelper
	 *********************************************************************************/
	private MainDAO(Context context)
	{ super(context, DB_NAME, null, DB_VERSION); }
	/*********************************************************************************/

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	onCreate
	 * Input	:	db: The database instance
	 * Output	:	None
	 * Purpose	:	To create tables and the unique index on error comments
	 *********************************************************************************/
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // Runs when the database has no schema yet, and again from onUpgrade after the drops.
        // Every table uses IF NOT EXISTS, so a table that already exists is kept as it is, with
        // its old columns.
        try
        {
            // All tables are created in one transaction. If any statement throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back every table
            // created so far. The exception is not rethrown.
            db.beginTransaction();


            /***
             * Create admins table
             */
            String CREATE_TABLE_admins = "CREATE TABLE IF NOT EXISTS " + tableName_admins + " (" +
                    /* My e-mail */              "emailId TEXT, " +
                    /* My name */                "name TEXT, " +
                    /* My secondary userId*/     "secondaryUserId TEXT, " +
                    /* Current event */          "eventId TEXT)";
            // Apart from errors, unsentmessages and unsent_http, no table has a primary key or
            // unique constraint. Inserting the same id twice gives two rows.
            db.execSQL(CREATE_TABLE_admins);
            /***
             * Create admins table
             */

            /***
             * Create announcements table
             */
            String CREATE_TABLE_announcements = "CREATE TABLE IF NOT EXISTS " + tableName_announcements +
                    " (" +
                    /* Announcement ID */               "id TEXT, " +
                    /* Message */                       "announcement TEXT, " +
                    /* Timestamp */                     "timestamp TEXT, " +
                    /* Event ID */                      "eventId TEXT)";
            db.execSQL(CREATE_TABLE_announcements);
            /***
             * Create announcements table
             */

            /***
             * Create check-ins table
             */
            String CREATE_TABLE_checkins = "CREATE TABLE IF NOT EXISTS " + tableName_checkins +
                    " (" +
                    /* Blueprint ID */                      "id INTEGER, " +
                    /* Event ID */						    "eventId TEXT, " +
                    /* Check-in name */                     "name TEXT, " +
                    /* Check-in details */                  "details TEXT, " +
                    /* Is unique */						    "isUnique BOOLEAN)";
            // SQLite has no boolean type. BOOLEAN columns take numeric affinity, and the callers
            // store 0 or 1.
            db.execSQL(CREATE_TABLE_checkins);
            /***
             * Create check-ins table
             */

            /***
             * Create check-ins table w/users
             */
            String CREATE_TABLE_checkinUsers = "CREATE TABLE IF NOT EXISTS " + tableName_checkinsUsers +
                    " (" +
                    /* Event ID */						    "eventId TEXT, " +
                    /* Blueprint ID */					    "checkinId INTEGER, " +
                    /* Secondary user ID */				    "secondaryUserId TEXT, " +
                    /* User name	*/					    "userName TEXT, " +
                    /* User e-mail ID */				    "userEmail TEXT, " +
                    /* User phone */					    "userPhone TEXT, " +
                    /* Check-in or registered */		    "isCheckin BOOLEAN, " +
                    /* Boolean if details are updated by the server */ "isServerUpdated BOOLEAN)";
            db.execSQL(CREATE_TABLE_checkinUsers);
            /***
             * Create check-ins table w/users
             */

            /***
             * Create errors table
             */
            String CREATE_TABLE_errors = "CREATE TABLE IF NOT EXISTS " + tableName_errors +
                    " (" +
                    /* Error ID */              "id INTEGER PRIMARY KEY, " +
                    /* User name */             "name TEXT, " +
                    /* Secondary user ID */     "secondaryUserId TEXT, " +
                    /* Event ID */              "eventId TEXT, " +
                    /* Error Message */         "stackTrace TEXT, " +
                    /* Error Comment */         "comment TEXT, " +
                    /* Timestamp */             "timestamp TEXT, " +
                    /* App Version */           "appVersion TEXT)";
            // id INTEGER PRIMARY KEY is the rowid, so an insert that leaves out id gets the next
            // integer automatically.
            db.execSQL(CREATE_TABLE_errors);
            /***
             * Create errors table
             */

            /***
             * Create events table
             */
			String CREATE_TABLE_events = "CREATE TABLE IF NOT EXISTS " + tableName_events +
					" (" +
					/* Event ID */										"id NUMBER, " +
					/* Event Name */									"name TEXT, " +
					/* Event Details */									"details TEXT, " +
					/* Event URL */										"eventURL TEXT, " +
					/* Latitude Value */								"latVal DOUBLE, "+
					/* Longitude Value */								"lngVal DOUBLE, " +
					/* Current User Access Level */						"accessLevel NUMBER, " +
					/* Event End Date in Milliseconds */				"endDate NUMBER, " +
					/* Will the default access for new users be Read Only or Write */ "defaultUserAccess BOOLEAN,"+
					/* Event Image Relative URL */						"eventImageRelativeURL TEXT, " +
					/* Event Image Update Date */						"eventImageUpdateDate TEXT, " +
					/* Event Tags */									"eventTags TEXT, " +
					/* Itinerary Feedback */							"itineraryFeedback TEXT, "+
					/* Event Password */                                "password TEXT, "+
					/* Local Image Location */                          "localImageLocation TEXT)";
			// NUMBER and DOUBLE are not SQLite types; they map to numeric and real affinity.
			// endDate holds milliseconds, which go beyond the 32-bit int range, so read it with
			// getLong, not getInt.
			db.execSQL(CREATE_TABLE_events);

            /***
             * Create invite table
             */
            String CREATE_TABLE_invite = "CREATE TABLE IF NOT EXISTS " + tableName_invite +
                    " (" +
                    /* Event Id */								"eventId TEXT, " +
                    /* Invite Message */						"inviteMessage TEXT, " +
                    /* Default Invite Message */ 				"inviteMessageDefault TEXT )";
			
			db.execSQL(CREATE_TABLE_invite);

            /***
             * Create messages table
             */
            String CREATE_TABLE_messages = "CREATE TABLE IF NOT EXISTS " + tableName_messages +
                    " (" +
                    /* Message ID */            "id TEXT, " +
                    /* Contents */              "message TEXT, " +
                    /* Sender ID */             "senderId TEXT, " +
                    /* Sender Name */           "senderName TEXT, " +
                    /* Receiver ID */           "receiverId TEXT, " +
                    /* Receiver Name */         "receiverName TEXT, " +
                    /* Is new */                "isNew BOOLEAN, " +
                    /* Event ID */              "eventId TEXT)";
            db.execSQL(CREATE_TABLE_messages);
            /***
             * Create messages table
             */

            /***
             * Create unsent messages table
             */
            String CREATE_TABLE_unsentMessages = "CREATE TABLE IF NOT EXISTS " + tableName_messagesUnsent +
                    " (" +
                    /* ID */                "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    /* Message */           "message TEXT, " +
                    /* Receiver ID */       "receiverId TEXT)";
            // AUTOINCREMENT never reuses an id, even after the newest row is deleted. Ids
            // therefore keep rising in the order rows were inserted.
            db.execSQL(CREATE_TABLE_unsentMessages);
            /***
             * Create unsent messages table
             */

            /***
             * Create multimedia table
             */
            String CREATE_TABLE_multimedia = "CREATE TABLE IF NOT EXISTS " + tableName_multimedia +
                    " (" +
                    /* ID */                "multimediaId TEXT, " +
                    /* Event ID */          "eventId TEXT, " +
                    /* Message */           "message TEXT, "+
                    /* Server Path */       "serverPath TEXT, "+
                    /* Thumbnail Path */    "thumbnailPath TEXT, "+
                    /* Status */            "status NUMBER, " +
                    /* Downloaded Status */			"isDownloaded BOOLEAN, "+
                    /* ServerID */            "multimediaId_server TEXT)";
            db.execSQL(CREATE_TABLE_multimedia);
            /***
             * Create multimedia table
             */


            /***
             * Create polls table
             */
            String CREATE_TABLE_polls = "CREATE TABLE IF NOT EXISTS " + tableName_polls +
                    " (" +
                    /* ID */            "pollId TEXT, " +
                    /* Query */         "pollQuery TEXT, " +
                    /* Options */       "pollOptions TEXT, " +
                    /* Responses */     "pollResponses TEXT, " +
                    /* Event ID */		"eventId TEXT)";
            db.execSQL(CREATE_TABLE_polls);
            /***
             * Create polls table
             */

            /***
             * Create groups table
             */
            String CREATE_TABLE_groups = "CREATE TABLE IF NOT EXISTS " + tableName_subgroups +
                    " (" +
                    /* ID */                    "id TEXT, " +
                    /* Name */                  "name TEXT, " +
                    /* Event ID */              "eventId TEXT, " +
                    /* User Secondary ID */     "secondaryUserId TEXT, " +
                    /* User Name */             "userName TEXT)";
            db.execSQL(CREATE_TABLE_groups);
            /***
             * Create groups table
             */

            /***
             * Create unsent HTTP requests table
             */
            String CREATE_TABLE_unsentHTTP = "CREATE TABLE IF NOT EXISTS " + tableName_unsentHTTP +
                    " (" +
                    /* ID */                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    /* URL */                   "url TEXT, " +
                    /* Is get or post */        "isGetOrPost NUMBER, " +
                    /* Request parameters */    "params TEXT, " +
                    /* Type (integer id used to identify calls by the services */      "type NUMBER, "+
                    /* Event ID */				"eventId TEXT)";
            // Also AUTOINCREMENT, so sorting by id gives the order in which requests were queued.
            db.execSQL(CREATE_TABLE_unsentHTTP);
            /***
             * Create unsent HTTP requests table
             */

            /***
             * Create users table
             */
            String CREATE_TABLE_users = "CREATE TABLE IF NOT EXISTS " + tableName_users +
                    " (" +
                    /* Secondary user ID */     "id TEXT, " +
                    /* User name */             "name TEXT, " +
                    /* User email */            "email TEXT, " +
                    /* User Password */        	"password TEXT, " +
                    /* User phone number */ 	"phone TEXT, " +
                    /* User Event ID */         "eventId TEXT)";
            db.execSQL(CREATE_TABLE_users);
            /***
             * Create users table
             */

            /***
             * Create temporary secondary user IDs table
             */
            String CREATE_USERS_TMPSECONDARYUSERIDS_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName_usersTmpSecondaryUserIds +
                    " (" +
                    /* User ID (Temporary - Generated at local) */				"userId_tmp TEXT, " +
                    /* User ID (Permanent - Generated at server) */				"userId_permanent TEXT, " +
                    /* Event ID */						    					"eventId TEXT)";
            db.execSQL(CREATE_USERS_TMPSECONDARYUSERIDS_TABLE);
            /***
             * Create temporary secondary user IDs table
             */


            /***
             * Create vendor planner categories table
             */
            String CREATE_VENDORPLANNERCATEGORIES_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName_vendorPlannerCategories +
                    " (" +
                    /* Category ID */							"categoryId TEXT, " +
                    /* Category Name */						"categoryName TEXT)";
            db.execSQL(CREATE_VENDORPLANNERCATEGORIES_TABLE);
            /***
             * Create vendor planner categories table
             */

            /***
             * Create vendor planner event table
             */
            String CREATE_VENDORPLANNEREVENT_TABLE = "CREATE TABLE IF NOT EXISTS " + tableName_vendorPlannerEvent +
                    " (" +
					/* Vendor ID*/								"id TEXT, " +
                    /* Vendor Name */							"vendorName TEXT, " +
                    /* Vendor Phone */							"vendorPhone TEXT, " +
                    /* Itinerary Session Id */					"itinerarySessionId TEXT, " +
                    /* Category ID */ 							"categoryId TEXT )";

            db.execSQL(CREATE_VENDORPLANNEREVENT_TABLE);

            /* Creating venues table */
            String CREATE_TABLE_venues="CREATE TABLE IF NOT EXISTS "+tableName_venues+
                    " (" +
                    /* Venue Id */                          "id TEXT, " +
                    /* Event Id */                          "eventId TEXT, " +
                    /* Name of the venue*/                  "name TEXT, "+
                    /* Comments */							"comments TEXT, "+
                    /* Latitude Value */					"latVal DOUBLE, "+
                    /* Longitude Value */					"lngVal DOUBLE"+")";
            db.execSQL(CREATE_TABLE_venues);

            /* Creating an Itinerary table */
            String CREATE_TABLE_itinerary="CREATE TABLE IF NOT EXISTS "+tableName_itinerary+
                    " (" +
                    /* Itinerary ID */                      "id NUMBER, " +
                    /* Event ID*/                   		"eventId TEXT, " +
                    /*Session ID*/                          "sessionId NUMBER,"+
                    /*Session Name*/						"sessionName TEXT,"+
                    /*Session Details*/						"sessionDetails TEXT,"+
                    /*Session Date*/						"sessionDate NUMBER,"+
                    /*Session EndDate*/						"sessionEndDate NUMBER,"+
                    /*Session StartTime*/					"startTime NUMBER,"+
                    /*Session EndTime*/						"endTime NUMBER,"+
                    /*Itinerary Session Colour Code*/		"colourHexCode TEXT,"+
                    /*Its a checkin task or not */		    "isCheckin BOOLEAN,"+
                    /*Its a checkin Venue name*/		    "checkinVenueName TEXT,"+
                    /*Venue ID for checkin task*/		    "checkinVenueId TEXT,"+
                    /*Its a Session Feedback task or not*/	"isSessionFeedback BOOLEAN)";
            db.execSQL(CREATE_TABLE_itinerary);

            /***
             * Create unique index on error comments
             */
            String errorsTable_comment_uniqueIndex = "CREATE UNIQUE INDEX IF NOT EXISTS unique_errors ON " +
                    tableName_errors + " (comment)";
            // Must run after the errors table exists. A second errors row with an equal comment is
            // rejected, and db.insert returns -1 for it. SQLite treats NULLs as distinct in a
            // unique index, so rows without a comment are never rejected.
            db.execSQL(errorsTable_comment_uniqueIndex);

            // Reached only if every statement above succeeded. Without it, endTransaction discards
            // the whole schema.
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        { }
        finally
        { db.endTransaction(); }
    }
	/*********************************************************************************/

	/*********************************************************************************
	 * DAO
	 *********************************************************************************
	 * Name		:	onUpgrade
	 * Input	:	db: The database instance
	 * oldVersion: The old DB version
	 * newVersion:The new DB version
	 * Output	:	None
	 * Purpose	:	To drop all tables and create them again
	 *********************************************************************************/
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// oldVersion and newVersion are not read. Any upgrade from any earlier version drops every
		// table and all of its rows, including queued unsent messages and HTTP requests.
		try
        {
			db.beginTransaction();

            // This list must name every table created in onCreate. A table missing here survives
            // the upgrade, and IF NOT EXISTS in onCreate then keeps its old columns.
            db.execSQL("DROP TABLE IF EXISTS " + tableName_admins);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_announcements);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_checkins);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_checkinsUsers);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_errors);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_events);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_invite);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_itinerary);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_messages);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_messagesUnsent);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_multimedia);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_polls);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_subgroups);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_unsentHTTP);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_users);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_usersTmpSecondaryUserIds);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_vendorPlannerCategories);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_vendorPlannerEvent);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_venues);

			db.setTransactionSuccessful();
		}
		catch (Exception e)
		{ /*do nothing */ }
		finally
		{ db.endTransaction(); }
		// Called after endTransaction, so it runs even when a drop failed and was rolled back. In
		// that case the tables that were not dropped keep their old schema.
		onCreate(db);
	}
	/*********************************************************************************/

	/***
	 * Overridable submodule
	 */
}
