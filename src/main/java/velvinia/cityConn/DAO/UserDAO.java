/*
 * Reads and writes users and followers for one event in SQLite tables named by MainDAO, turning
 * rows and server JSON into User objects. Each public method gets the writable database from the
 * MainDAO helper, runs its work in a transaction, reports any exception through ErrorService and
 * returns what it built. A list result stays null when no row or element was produced.
 * updateUserDetails parses a JSON array into users and hands them to insertUserDetailsToDB, which
 * first calls getUsers and getUser to learn which ids are already stored, then inserts or updates
 * each user. getUsers also asks MessagesDAO which users sent new messages.
 */
package velvinia.cityConn.DAO;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import velvinia.cityConn.Beans.User;
import velvinia.cityConn.Services.ErrorService;
import velvinia.cityConn.Services.MessageService;
import velvinia.cityConn.Utils.HelperUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDAO {
    /**
     * Default page size for getUsers callers; insertUserDetailsToDB instead passes
     * USERS_PERPAGE_ALL with page 0, so its LIMIT takes up to a million rows in one page.
     */
    public static final int USERS_PERPAGE = 1000;
    public static final int USERS_PERPAGE_ALL = 1000000;
    MainDAO DAOObj;
    /**
     * Every query, insert and delete here is limited to this event id. Every User built here is
     * given it, except rows read by getUsers and getUser, which take the row's own eventId column.
     */
    String eventId;
    Context context;

    public UserDAO(String eventId, Context context){
        this.DAOObj = MainDAO.getDAOObj(context);
        this.context = context;
        this.eventId = eventId;
    }

    /**
     * Returns the followers stored for this event, ordered by userName, or null when there are
     * none or the query fails. Each User carries the follower's id, name and server profile image
     * URL, with the other constructor arguments null or 0.
     */
    public ArrayList<User> getFollowers(){
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        Cursor cursor = null;
        ArrayList<User> followerList = null;
        try {
            db.beginTransaction();
            cursor = db.query(MainDAO.tableName_followers, new String[] {"secondaryUserId", "userName", "profileImageURL"}, "eventId=?", new String[] {this.eventId}, null, null, "userName");
            while (cursor.moveToNext()) {
                User follower = new User(cursor.getString(0), cursor.getString(1), null, null, 0, 0, 0, this.eventId, this.context);
                follower.setProfileImagePath_server(cursor.getString(2));
                if (followerList == null) {
                    followerList = new ArrayList<User>();
                }
                followerList.add(follower);
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "UserDAO :: getFollowers()", this.context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return followerList;
    }

    public ArrayList<User> insertFollowers(JSONArray jsonArray){
        ArrayList<User> followerList = null;
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        try {
            db.beginTransaction();
            // delete existing followers
            db.delete(MainDAO.tableName_followers, "eventId=?", new String[] {this.eventId});
            // The delete and the inserts share one transaction, so a JSON error part way through
            // rolls them all back and leaves the previous followers in place, while followerList
            // still holds the users built before the failure. A null jsonArray commits the delete
            // alone, clearing this event's followers and returning null.
            for (int index = 0; jsonArray != null && index < jsonArray.length(); index++) {
                ContentValues values = new ContentValues();
                values.put("secondaryUserId", jsonArray.getJSONObject(index).getString("id"));
                values.put("userName", jsonArray.getJSONObject(index).getString("name"));
                values.put("profileImageURL", jsonArray.getJSONObject(index).getString("profileImageURL"));
                values.put("eventId", this.eventId);
                db.insert(MainDAO.tableName_followers, null, values);

                // Unlike getFollowers, the returned users carry no name, only the id and the
                // profile image URL.
                User follower = new User(values.getAsString("secondaryUserId"), null, null, null, 0, 0, 0, this.eventId, this.context);
                follower.setProfileImagePath_server(values.getAsString("profileImageURL"));
                if (followerList == null) {
                    followerList = new ArrayList<User>();
                }
                followerList.add(follower);
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "UserDAO :: insertFollowers()", this.context);
        } finally {
            db.endTransaction();
        }
        return followerList;
    }

	/**
	 * Placeholders in order: event id, LIKE pattern for name, row offset, row count (SQLite's
	 * LIMIT offset,count form). getUsers splits this text on " WHERE " to insert bounding-box
	 * conditions, so the text must contain that word exactly once with spaces around it. Column
	 * order fixes the cursor indexes 0 to 12 read in getUsers and getUser.
	 */
	String getUsers_sql = "SELECT id, name, latVal, lngVal, distanceFromYou, isLocationVisible, timestamp, " +
			"fbProfileURL, twitterProfileURL, distanceThreshold, distanceThresholdCount, profileImageURL, eventId" +
			" FROM "+MainDAO.tableName_users+" WHERE eventId=? and name like ?" +
			" ORDER BY name LIMIT ?,?";

	/**
	 * Same column list and order as getUsers_sql, so getUser reads the cursor with the same
	 * indexes; the placeholders are the event id, then the user id.
	 */
	String getUser_sql = "SELECT id, name, latVal, lngVal, distanceFromYou, isLocationVisible, timestamp, " +
			"fbProfileURL, twitterProfileURL, distanceThreshold, distanceThresholdCount, profileImageURL, eventId" +
			" FROM "+MainDAO.tableName_users+" WHERE eventId=? AND id=?";

    /**
     * Returns one page of this event's stored users whose name contains searchKeyword, ordered by
     * name, leaving out the row whose id equals currentSelfUserId. Returns null when nothing is
     * left or the query fails. With getUsersWithinBounds, only users with isLocationVisible=1
     * strictly inside the max/min latitude and longitude box are returned.
     */
    public ArrayList<User> getUsers(boolean getUsersWithinBounds, double maxLat, double maxLng, double minLat, double minLng, int page, int usersPerPage, String searchKeyword, boolean refresh){
		ArrayList<User> users = null;
		String currentSelfUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", this.context);
		MessagesDAO messagesDAOObj = new MessagesDAO(this.context, this.eventId);
		// Senders with new messages are fetched once, before the query, then looked up for each
		// row to set that user's new-message flag.
		HashMap<String,String> newMessageSenders = messagesDAOObj.getNewMessageSenders();

        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        Cursor cursor = null;
		String getUsers_sql = this.getUsers_sql;
		if (getUsersWithinBounds) {
			// Example: the query becomes "... WHERE isLocationVisible=1 AND latVal<? AND lngVal<?
			// AND latVal>? AND lngVal>? AND eventId=? and name like ? ORDER BY name LIMIT ?,?", so
			// the four bounds must come before the event id in the argument array below.
			getUsers_sql = getUsers_sql.split(" WHERE ")[0] + " WHERE isLocationVisible=1 AND latVal<? AND lngVal<? AND latVal>? " +
					"AND lngVal>? AND "+getUsers_sql.split(" WHERE ")[1];
		}
		// A null or empty keyword yields "%%", which matches every name; "ann" yields "%ann%",
		// which matches any name containing it, ignoring ASCII case under SQLite's default LIKE.
		searchKeyword = "%"+(searchKeyword == null?"":searchKeyword)+"%";
        try {
            db.beginTransaction();
            if (getUsersWithinBounds) {
				// The offset is page * usersPerPage. Example: page 2 with 1000 per page skips 2000
				// rows and reads rows 2001 to 3000 in name order. rawQuery takes only string
				// arguments, so the coordinates are passed as text.
				cursor = db.rawQuery(getUsers_sql, new String[]{Double.toString(maxLat), Double.toString(maxLng),
						Double.toString(minLat), Double.toString(minLng),
						this.eventId, searchKeyword, Integer.toString(page * usersPerPage), Integer.toString(usersPerPage)});
			} else {
				cursor = db.rawQuery(getUsers_sql, new String[]{this.eventId,searchKeyword, Integer.toString(page * usersPerPage), Integer.toString(usersPerPage)});
			}
            while (cursor.moveToNext()) {
                // Indexes follow the SELECT list: 2 to 4 are latVal, lngVal and distanceFromYou,
                // and 12 is eventId.
                User user = new User(cursor.getString(0), cursor.getString(1),
                                     "", "",
									 cursor.getDouble(2), cursor.getDouble(3),
									 cursor.getDouble(4), cursor.getString(12), this.context);
				// isLocationVisible is stored as an integer; any non-zero value counts as visible.
				user.setIsLocationVisible((cursor.getInt(5) != 0));
                user.setProfileImagePath_server(cursor.getString(11));
                user.setTimestamp(cursor.getString(6));
				user.setNewMessage(newMessageSenders.containsKey(user.getUserId()));
                user.setFbProfileURL(cursor.getString(7));
                user.setTwitterProfileURL(cursor.getString(8));
                user.setDistanceThreshold(cursor.getInt(9));
                user.setDistanceThresholdCount(cursor.getInt(10));
				// The current user is dropped after the LIMIT is applied, so a page containing
				// that row returns one user fewer than usersPerPage.
				if (user.getUserId().compareTo(currentSelfUserId) != 0) {
					if (users == null) {
						users = new ArrayList<User>();
					}
					users.add(user);
				}
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "UserDAO :: getUsers()", this.context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return users;
    }

    /**
     * Looks up one user of this event by id, returning null when no row matches or the query
     * fails. An id containing the broadcast or help marker from MessageService is not looked up.
     * Instead a User is built with that marker's fixed name and the id returned by
     * MessageService.getSpecificSecondaryUserId.
     */
    public User getUser(String userId) {
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
        Cursor cursor = null;
        User user = null;
        try {
            db.beginTransaction();
			if (userId.contains(MessageService.secondaryUserId_broadcast)) {
				user = new User(MessageService.getSpecificSecondaryUserId(userId, this.eventId, null),
								MessageService.userName_broadcast,
								"", null, 0, 0, 0,
								this.eventId, this.context);
			}

			// Broadcast is checked first, so an id containing both markers gets the broadcast
			// name.
			if (user == null && userId.contains(MessageService.secondaryUserId_help)) {
                user = new User(MessageService.getSpecificSecondaryUserId(userId, this.eventId, null),
                                MessageService.userName_help,
                                "", null, 0, 0, 0,
                                this.eventId, this.context);
            }

            if (user == null) {
                cursor = db.rawQuery(getUser_sql, new String[]{this.eventId, userId});
                // Only the first matching row is read, with the same column indexes as getUsers.
                if (cursor.moveToNext()) {
                    user = new User(cursor.getString(0), cursor.getString(1),
                            "", "",
                            cursor.getDouble(2), cursor.getDouble(3),
                            cursor.getDouble(4), cursor.getString(12), this.context);
                    user.setIsLocationVisible((cursor.getInt(5) != 0));
                    user.setProfileImagePath_server(cursor.getString(11));
                    user.setTimestamp(cursor.getString(6));
                    user.setFbProfileURL(cursor.getString(7));
                    user.setTwitterProfileURL(cursor.getString(8));
                    user.setDistanceThreshold(cursor.getInt(9));
                    user.setDistanceThresholdCount(cursor.getInt(10));
                }
                db.setTransactionSuccessful();
            }
        } catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "UserDAO :: getUser()", this.context);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.endTransaction();
        }
        return user;
    }

	// Parses the users from JSON and stores them in the DB
	public ArrayList<User> updateUserDetails(JSONArray usersJSON, boolean isLocationVisible){
		// Returns the parsed users, or null for a null or empty array. A JSONException stops
		// parsing at the failing element; the users parsed before it are returned but not stored,
		// because insertUserDetailsToDB runs only after the whole loop.
		ArrayList<User> updUsers = null;
		// Declared outside the loop so that the JSONException report can include the element that
		// failed.
		JSONObject userJSON = null;
		try {
			for (int index=0; usersJSON != null && index < usersJSON.length(); index++){
				userJSON = usersJSON.getJSONObject(index);
                User user;
                // A user counts as visible when the isLocationVisible argument is true or the
                // element's own isLocationVisible is true; a missing field counts as false. Hidden
                // users get coordinates 0,0. Every user gets -1 in the position that
                // distanceFromYou fills in getUsers.
                if (isLocationVisible || (userJSON.has("isLocationVisible") && userJSON.getBoolean("isLocationVisible"))) {
                    user = new User(userJSON.getString("id"), userJSON.getString("name"),
                            "", "",
                            userJSON.getDouble("latVal"), userJSON.getDouble("lngVal"),
                            -1, this.eventId, this.context);
                } else { // User is no longer sharing his location
                    user = new User(userJSON.getString("id"), userJSON.getString("name"),
                            "", "",
                            0, 0,
                            -1, this.eventId, this.context);
                }
                user.setProfileImagePath_server(userJSON.getString("profileImageURL"));
                user.setIsLocationVisible(isLocationVisible || (userJSON.has("isLocationVisible") && userJSON.getBoolean("isLocationVisible")));
                if (user.isLocationVisible()) {
                    // timestamp is required only for visible users; for them, a missing field
                    // throws and ends the parse.
                    user.setTimestamp(userJSON.getString("timestamp"));
                }
                // Social profile URLs are set only when present and non-empty; otherwise they are
                // left unset here.
                if (userJSON.has("fbProfileURL")) {
                    if (userJSON.getString("fbProfileURL").length() > 0) {
                        user.setFbProfileURL(userJSON.getString("fbProfileURL"));
                    }
                }
                if (userJSON.has("twitterProfileURL")) {
                    if (userJSON.getString("twitterProfileURL").length() > 0) {
                        user.setTwitterProfileURL(userJSON.getString("twitterProfileURL"));
                    }
                }
				if (updUsers == null){
					updUsers = new ArrayList<User>();
				}
				updUsers.add(user);
			}

			if (updUsers != null){
				insertUserDetailsToDB(updUsers, isLocationVisible);
			}
		} catch (JSONException e){
			ErrorService.reportError("JSONException", e.getStackTrace(), "UserDAO :: updateUserDetails() UserJSON = " + String.valueOf(userJSON), this.context);
		} catch (Exception e){
			ErrorService.reportError("Exception", e.getStackTrace(), "UserDAO :: updateUserDetails()", this.context);
		}
		return updUsers;
	}

	/**
	 * Writes each user into the users table for this event, updating rows whose id is already
	 * stored and inserting the rest. Stored ids are gathered first through getUsers for every row
	 * and getUser for the current user. Both run and end their own transactions before this method
	 * begins its own.
	 */
	private void insertUserDetailsToDB(ArrayList<User> users, boolean isLocationVisible){
		HashMap <String, Boolean> userIds= new HashMap <String, Boolean> ();
		// pull all users and check
		ArrayList<User> storedUsers = getUsers(false, 0, 0, 0, 0, 0, USERS_PERPAGE_ALL, null, false);
        SQLiteDatabase db = this.DAOObj.getWritableDatabase();
		// Only whether an id is a key in userIds, not its Boolean value, decides between insert
		// and update below.
		for (int index = 0; storedUsers != null && index < storedUsers.size(); index++) {
            userIds.put(storedUsers.get(index).getUserId(), false);
		}
		// getUsers leaves out the current user, so that stored row is looked up separately.
		String currentSelfUserId = HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_SecondaryUserId", this.context);
		// getUser returns null when that row is absent, so the current user's id is added only if
		// it is actually stored.
		if (currentSelfUserId != null && getUser(currentSelfUserId) != null) {
			userIds.put(currentSelfUserId, false);
		}
        try {
            db.beginTransaction();
            for (int index = 0; users != null && index < users.size(); index++) {
                User user = users.get(index);
                ContentValues values = new ContentValues();
                values.put("name", user.getUserName());
                values.put("profileImageURL", user.getProfileImagePath_server());
                values.put("isLocationVisible", user.isLocationVisible());
				values.put("eventId", this.eventId);
                // Coordinates and timestamp are written only for visible users. An update of a
                // hidden user keeps the last stored position, while a newly inserted hidden user
                // gets the table's defaults for those columns.
                if (user.isLocationVisible()) {
                    values.put("latVal", user.getCurrentLocation_latVal());
                    values.put("lngVal", user.getCurrentLocation_lngVal());
                    values.put("timestamp", user.getTimestamp());
                }
                // Social URLs are written only when the isLocationVisible argument is false; when
                // it is true they stay as stored, or take table defaults on insert.
                if (!isLocationVisible) {
                    values.put("fbProfileURL", user.getFbProfileURL());
                    values.put("twitterProfileURL", user.getTwitterProfileURL());
                }
                // Recording the id after an insert turns a later duplicate of that id in the same
                // list into an update instead of a second insert.
                if (userIds.get(user.getUserId()) == null) {
                    values.put("id", user.getUserId());
                    db.insert(MainDAO.tableName_users, null, values);
                    userIds.put(user.getUserId(), true);
                } else {
                    db.update(MainDAO.tableName_users, values, "id=?", new String[]{user.getUserId()});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e){
            ErrorService.reportError("Exception", e.getStackTrace(), "UserDAO :: insertUserDetailsToDB()", this.context);
        } finally {
            db.endTransaction();
        }
	}
}
