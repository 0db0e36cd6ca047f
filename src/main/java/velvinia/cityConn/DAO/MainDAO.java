/*
 * Opens and defines the app's local SQLite database through one shared helper instance. getDAOObj
 * builds that instance once from the application context. When the database is first opened, the
 * framework calls onCreate, which creates every table and its unique indexes inside one
 * transaction. When the stored version differs from DB_VERSION, onUpgrade drops all of those
 * tables and then calls onCreate again, so each schema change throws away the stored local data.
 * The public table-name fields are shared by both methods and are what other code uses to refer to
 * each table.
 */
package velvinia.cityConn.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Main DAO class for DB
 */
public class MainDAO extends SQLiteOpenHelper {

    /**
     * File name given to the helper; a different name makes the helper open a separate database
     * file and leaves the old file untouched.
     */
    protected static final String DB_NAME = "lordelor.db";
    //	must increment version number on making DB changes
    protected static final int DB_VERSION = 52;

    /**
     * Each name is concatenated into both the CREATE and DROP statements below, so renaming one
     * here changes the table both methods use. These fields are static and not final, so any
     * reassignment affects SQL built after it.
     */
    public static String tableName_events = "events";
    public static String tableName_messages = "messages";
    public static String tableName_followers = "followers";
    public static String tableName_polls = "polls";
    public static String tableName_vendor = "vendors";
    public static String tableName_profile = "profiles";
    public static String tableName_profileCustom = "profile_custom";
    public static String tableName_profilePrivate = "profiles_private";
    public static String tableName_rsvp = "rsvp";
    public static String tableName_rsvpLeaders = "rsvp_leaderlist";
    public static String tableName_users = "users";
    public static String tableName_venues = "venues";
    public static String tableName_travelInfo = "travelinfo";
    public static String tableName_announcements = "announcements";
    public static String tableName_checkins = "checkins";
    public static String tableName_checkinsUsers = "checkins_users";
    public static String tableName_itinerary = "itinerary";
    public static String tableName_multimedia = "multimedia";
    public static String tableName_errors = "errors";
    public static String tableName_wedding = "weddings";
    public static String tableName_eventsLead = "eventslead";
    public static String tableName_speakers = "speakers";
    public static String tableName_speakerQuestions = "speakerquestions";
    public static String tableName_subgroups = "subgroups";
    public static String tableName_subgroupUsers = "subgroupusers";
    public static String tableName_unsentHTTP = "unsent_http";
    public static String tableName_feedback = "feedback";
    public static String tableName_looks = "looks";
    public static String tableName_documents = "documents";

    /**
     * singleton instance
     */
    private static MainDAO DAOObj;

    /**
     * singleton method ensures only one instance of the class is created
     */
    public static synchronized MainDAO getDAOObj(Context context) {
        // The method is synchronized, so two threads calling at once cannot each build a helper;
        // every caller gets the same object for the life of the process.
        if (DAOObj == null) {
            // The application context is stored instead of the caller's context, so the shared
            // helper does not keep an Activity alive. Building the helper does not open the file;
            // that happens on the first getReadableDatabase or getWritableDatabase call, which is
            // when onCreate or onUpgrade runs.
            DAOObj = new MainDAO(context.getApplicationContext());
        }
        return DAOObj;
    }

    /**
     * private constructor
     */
    private MainDAO(Context context) {
        // A null cursor factory means default cursors. The framework compares DB_VERSION with the
        // version stored in the file; for example, a stored 51 against 52 makes it call
        // onUpgrade(db, 51, 52) before the database is handed out.
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs only when the file has no stored version yet, and again from onUpgrade after the drops.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	try {
    		// All CREATE statements are committed together, so the schema is either fully present
    		// or not changed at all.
    		db.beginTransaction();

            // IF NOT EXISTS makes a repeat call harmless. For example, if the drops in onUpgrade
            // were rolled back, tables that still exist are kept as they are.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_announcements
                    + " (announcement TEXT, timestamp TEXT, eventId TEXT, isNew BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_checkins + " (checkinId INTEGER, eventId TEXT, " +
                    "name TEXT, checkinVenueId TEXT, isCheckin BOOLEAN, isCheckinNotified BOOLEAN, isLater BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_checkinsUsers + " (checkinId INTEGER, " +
                    "eventId TEXT, secondaryUserId TEXT, userName TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_documents + " (documentId TEXT, " +
                    "eventId TEXT, comment TEXT, serverPath TEXT, localPath TEXT, isDownloaded BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_errors + " (id INTEGER PRIMARY KEY, name TEXT, "
                    + "secondaryUserId TEXT, eventId TEXT, stackTrace TEXT, comment TEXT, timestamp TEXT, appVersion TEXT)");
            // SQLite maps these declared types by affinity: DOUBLE becomes REAL, while NUMBER and
            // BOOLEAN become NUMERIC, so booleans are stored as integers.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_events
                    + " (id TEXT, name TEXT, details TEXT, latVal DOUBLE, lngVal DOUBLE," +
                    " accessLevel NUMBER, endDate NUMBER, defaultUserAccess BOOLEAN, eventImageRelativeURL TEXT, " +
                    "eventImageUpdateDate TEXT, isEventJoined BOOLEAN, eventURL TEXT, isCustomLook BOOLEAN, " +
                    "appVersion TEXT, tags TEXT, numAttendees NUMBER, firstVenueId TEXT, firstVenueName TEXT, " +
                    "firstItinerarySessionTimestamp TEXT, featureSwitches TEXT, isCustomProfile BOOLEAN, " +
                    "isCustomFeedback BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_eventsLead + " (eventId TEXT, " +
                    "clientName TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_feedback + " (eventId TEXT, " +
                    "isDone BOOLEAN, customFeedbackFormat TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_followers + " (secondaryUserId TEXT, "
                    + "userName TEXT, profileImageURL TEXT, eventId TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_itinerary
                    + " (eventId TEXT, sessionId NUMBER, sessionName TEXT, " +
                    "sessionDetails TEXT, sessionDate NUMBER, sessionEndDate NUMBER, startTime NUMBER, " +
                    "endTime NUMBER, isFeedback BOOLEAN, isFeedbackDone BOOLEAN, colourHexCode TEXT, " +
                    "isNew BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_looks + " (eventId TEXT, " +
                    "isCustomLook BOOLEAN, looksJSON TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_messages
                    + " (id TEXT, eventId TEXT, message TEXT, senderId TEXT, senderName TEXT," +
                    " receiverId TEXT, receiverName TEXT, timestamp TEXT, isNew BOOLEAN)");
            // localMultimediaId is the local row key assigned by SQLite. The server-side
            // multimediaId is kept unique separately by unique_multimedia.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_multimedia
                    + " (localMultimediaId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, multimediaId TEXT, " +
                    "eventId TEXT, "
                    + "message TEXT, isDownloaded BOOLEAN, isDownloadPermission BOOLEAN, serverPath TEXT, " +
                    "thumbnailServerPath TEXT, isNew BOOLEAN, isLocal BOOLEAN, likesCount INTEGER, " +
                    "isSelfLike BOOLEAN, uploadSecondaryUserId TEXT, uploadUserName TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_polls
                    + " (pollId TEXT, eventId TEXT, pollQuery TEXT, pollOptions TEXT, pollResponseOption NUMBER," +
                    " isNew BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_profile
                    + " (senderSecondaryUserId TEXT, senderUserName TEXT, eventId TEXT, numRequests NUMBER, " +
                    "isNew BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_profileCustom
                    + " (eventId TEXT, fields TEXT, response TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_profilePrivate
                    + " (senderSecondaryUserId TEXT, senderUserName TEXT, emailId TEXT, " +
                    "phoneNumber TEXT, eventId TEXT, isNew BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_rsvp
                    + " (id TEXT, eventId TEXT, itinerarySessionId TEXT, itinerarySessionName TEXT, numAttendees INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_rsvpLeaders
                    + " (id TEXT, eventId TEXT, name TEXT, isFollow BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_speakers
                    + " (id TEXT, name TEXT, eventId TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_speakerQuestions
                    + " (id TEXT, question TEXT, speakerId TEXT, speakerName TEXT, " +
                    "askerUserName TEXT, status NUMBER, voteDetails_jsonArr TEXT, eventId TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_subgroups
                    + " (id TEXT, eventId TEXT, name TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_subgroupUsers
                    + " (id TEXT, eventId TEXT, secondaryUserId TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_travelInfo
                    + " (id TEXT, eventId TEXT, info TEXT, venueId TEXT)");
            // AUTOINCREMENT gives each queued row an id larger than any id used before, even after
            // deletes, so ordering by id follows insertion order.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName_unsentHTTP
                    + " (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, eventId TEXT, url TEXT, " +
                    "isGetOrPost NUMBER, params TEXT, type NUMBER)");
            // The DEFAULT values (100 and 0) apply only when an insert leaves out
            // distanceThreshold or distanceThresholdCount.
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_users
                    + " (id TEXT, eventId TEXT, name TEXT, profileImageURL TEXT, latVal DOUBLE, " +
                    "lngVal DOUBLE, " +
                    "distanceFromYou NUMBER, isLocationVisible BOOLEAN, timestamp TEXT, distanceThreshold NUMBER DEFAULT 100, " +
                    "distanceThresholdCount NUMBER DEFAULT 0, fbProfileURL TEXT, twitterProfileURL TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_vendor
                    + " (id TEXT, name TEXT, description TEXT, " +
                    "emailId TEXT, profilePicURL TEXT, phoneNumber TEXT, repoPath TEXT, eventId TEXT)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_venues
                    + " (id TEXT, eventId TEXT, name TEXT, comments TEXT, latVal DOUBLE, lngVal DOUBLE, " +
                    "isNew BOOLEAN)");
            db.execSQL("CREATE TABLE IF NOT EXISTS "
                    + tableName_wedding
                    + " (eventId TEXT, nameLeft TEXT, " +
                    "imageLeft_serverPath TEXT, nameRight TEXT, imageRight_serverPath TEXT)");

            // A second error row with the same comment text fails the unique constraint. SQLite
            // treats NULLs as distinct in a unique index, so rows with a null comment can repeat.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unique_errors ON " + tableName_errors + " (comment)");
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unique_multimedia ON " + tableName_multimedia + " (multimediaId)");
            // The index covers only id, not eventId, so the table holds at most one row per user
            // id across all events.
            db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS unique_users ON " + tableName_users + " (id)");

            // Without this mark, endTransaction rolls every statement in the block back.
            db.setTransactionSuccessful();
		} catch(Exception ex) {
		} finally {
			// Placed in finally so the transaction is always closed. It commits if
			// setTransactionSuccessful was reached and rolls back otherwise.
			db.endTransaction();
		}
    }

    /**
     * Ignores oldVersion and newVersion: any version change, in either order, gets the same full
     * drop and rebuild, and all locally stored rows are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	try {
    		db.beginTransaction();
    		// The order of the drops does not matter, because no table declares foreign keys on
    		// another.
    		db.execSQL("DROP TABLE IF EXISTS " + tableName_announcements);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_checkins);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_checkinsUsers);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_documents);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_errors);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_events);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_eventsLead);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_feedback);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_followers);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_itinerary);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_looks);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_messages);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_multimedia);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_polls);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_profile);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_profileCustom);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_profilePrivate);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_rsvp);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_rsvpLeaders);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_speakers);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_speakerQuestions);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_subgroups);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_subgroupUsers);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_travelInfo);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_unsentHTTP);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_users);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_vendor);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_venues);
            db.execSQL("DROP TABLE IF EXISTS " + tableName_wedding);

            // Commits all the drops together, so the tables are either all removed or all kept.
            db.setTransactionSuccessful();
    	} catch(Exception ex) {
    	} finally {
    		// Closes the drop transaction before onCreate begins its own.
    		db.endTransaction();
    	}

        // Recreates every table with the current definitions. Because the CREATE statements use IF
        // NOT EXISTS, any table that survived the drop step is left as it was.
        onCreate(db);
    }
}
