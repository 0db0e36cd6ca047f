/*
 * Syncs check-in sessions and their users for the current event between the server, the SQLite
 * store and the screens. onHandleWork first loads eventId from shared preferences into a field
 * that every other method reads, so those methods expect onHandleWork to have run. Sessions are
 * written straight into MainDAO's table inside one transaction, while users go through
 * CheckinsDAO. A check-in is written locally before the server call, and sendCheckin marks it
 * settled once any answer arrives. Each path ends with a local broadcast: one name for sessions
 * and one for users.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.Beans.User;
import velvinia.lordelorAdmin.lib.DAO.CheckinsDAO;
import velvinia.lordelorAdmin.lib.DAO.MainDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Check-in sessions and their users for the current event. The screens send no actionId: no
 * "checkinId" asks for the sessions, a "checkinId" alone for that session's users, and a
 * "secondaryUserId" checks that user in (an empty one only sends the pending check-ins).
 */
public class CheckinService extends JobIntentService {

    /**
     * Used only when the intent carries an explicit actionId; otherwise onHandleWork picks one
     * from the extras.
     */
    public static final int ACTION_GETCHECKINS = 1;
    public static final int ACTION_GETCHECKINUSERS = 2;
    public static final int ACTION_CHECKINUSER = 3;
    public static final String checkins_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.checkins";
    /**
     * Sent after a user list is stored and after each checkinUser call; only the latter can carry
     * "isSuccess".
     */
    public static final String checkedinUsers_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.checkedinUsers";

    InternetConnectionReceiverInterface internetConnectionReceiver;
    Context context = this;
    /**
     * Reassigned at the start of each onHandleWork; null until the first job.
     */
    String eventId;

    public CheckinService() {
    }

    /**
     * Replaces the event's sessions with the "checkins" array ({id, name, details, isUnique}).
     */
    public void getCheckins() {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(Urls.URL_CHECKINS_GETALL, context).getUrl(), UnsentService.TYPE_CHECKINS, false, internetConnectionReceiver, true).getResponse(), context);
        // On a failed request the stored sessions are left as they are and no broadcast is sent.
        if (!resp.isSuccess()) {
            ErrorService.reportError("NetworkResponseError", null, "CheckinService :: getCheckins() - " + resp.getStatusMsg(), context);
            return;
        }
        // The delete and the inserts share one transaction. If parsing fails midway,
        // setTransactionSuccessful is never reached, endTransaction rolls back, and the old
        // sessions remain.
        SQLiteDatabase db = MainDAO.getDAOObj(context).getWritableDatabase();
        try {
            db.beginTransaction();
            // Parsed inside the transaction, so a reply without "checkins" throws before the
            // delete and the table is kept.
            JSONArray checkins = new JSONObject(resp.getResponse_jsonStr()).getJSONArray("checkins");
            // Only this event's rows are removed; sessions of other events stay.
            db.delete(MainDAO.tableName_checkins, "eventId=?", new String[]{eventId});
            for (int i = 0; i < checkins.length(); i++) {
                ContentValues values = new ContentValues();
                values.put("id", checkins.getJSONObject(i).getInt("id"));
                values.put("eventId", eventId);
                values.put("name", checkins.getJSONObject(i).getString("name"));
                values.put("details", checkins.getJSONObject(i).getString("details"));
                // Stored as 1 or 0 because SQLite has no boolean column type.
                values.put("isUnique", checkins.getJSONObject(i).getBoolean("isUnique") ? 1 : 0);
                db.insert(MainDAO.tableName_checkins, null, values);
            }
            db.setTransactionSuccessful();
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "CheckinService :: getCheckins()", context);
        } finally {
            db.endTransaction();
        }
        // Reached after a JSON error as well, when the table still holds the earlier sessions.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(checkins_intentBroadcastName));
    }

    /**
     * optJSONArray gives null for a missing key instead of throwing, so a reply holding only one
     * of the two lists is still passed on, with null for the other. The JSONException can come
     * only from parsing the top-level object.
     */
    public void getCheckinUsers(int checkinId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("checkinId", Integer.toString(checkinId));
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(Urls.URL_CHECKINS_GETCHECKEDINANDNONCHECKEDINUSERS, context).getUrl(), UnsentService.TYPE_CHECKINANDNONCHECKIN, false, internetConnectionReceiver, true).getResponse(), context);
        try {
            if (resp.isSuccess()) {
                JSONObject users = new JSONObject(resp.getResponse_jsonStr());
                new CheckinsDAO(eventId, context).insertCheckedinAndNonCheckedinUsers(users.optJSONArray("checkedinUsers"), users.optJSONArray("nonCheckedinUsers"), checkinId);
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(checkedinUsers_intentBroadcastName));
            } else
                ErrorService.reportError("NetworkResponseError", null, "CheckinService :: getCheckinUsers() - " + resp.getStatusMsg(), context);
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "CheckinService :: getCheckinUsers()", context);
        }
    }

    /**
     * Checks the user in locally, tells the server, then sends every check-in still pending. The
     * broadcast carries "isSuccess": false when the server refused (e.g. already checked in).
     */
    public void checkinUser(int checkinId, String secondaryUserId) {
        CheckinsDAO checkinsDAO = new CheckinsDAO(eventId, context);
        Intent intent = new Intent(checkedinUsers_intentBroadcastName);
        // An invalid id skips the local write and leaves "isSuccess" unset, so the call only
        // flushes pending rows.
        if (StringUtils.isValid(secondaryUserId)) {
            checkinsDAO.checkinUser(checkinId, secondaryUserId);
            intent.putExtra("isSuccess", sendCheckin(checkinsDAO, checkinId, secondaryUserId));
        }
        // Each pending row is sent again under its own check-in id, so sends left unanswered on
        // earlier runs are retried here; their results are ignored.
        ArrayList<User> pending = checkinsDAO.getCheckedinOrNonCheckedinUsers(true, true, -1);
        for (int i = 0; pending != null && i < pending.size(); i++)
            sendCheckin(checkinsDAO, pending.get(i).getCheckinId(), pending.get(i).getUserId());
        // One broadcast per call, sent only after every retry has finished.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Any answer from the server settles the row; only an unanswered call leaves it pending.
     */
    boolean sendCheckin(CheckinsDAO checkinsDAO, int checkinId, String secondaryUserId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("eventId", eventId);
        params.put("checkinId", Integer.toString(checkinId));
        params.put("secondaryUserId", secondaryUserId);
        NetworkUtils networkUtils = new NetworkUtils(context, params, false, new Urls(Urls.URL_CHECKINS_CHECKINUSER, context).getUrl(), UnsentService.TYPE_CHECKINUSER, false, internetConnectionReceiver, true);
        Response resp = new Response(networkUtils.getResponse(), context);
        // isResponseReceived, not isSuccess, decides whether the row is settled, so a check-in the
        // server refused is not sent again.
        if (networkUtils.isResponseReceived())
            checkinsDAO.updateServerStatus(checkinId, secondaryUserId);
        return resp.isSuccess();
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        // Example: extras {checkinId: 4} without actionId give ACTION_GETCHECKINUSERS; {checkinId:
        // 4, secondaryUserId: "u1"} give ACTION_CHECKINUSER; neither key gives ACTION_GETCHECKINS.
        // An explicit actionId overrides this choice.
        int actionId = intent.getIntExtra("actionId", !intent.hasExtra("checkinId") ? ACTION_GETCHECKINS
                : intent.hasExtra("secondaryUserId") ? ACTION_CHECKINUSER : ACTION_GETCHECKINUSERS);

        switch (actionId) {
            case ACTION_GETCHECKINS:
                getCheckins();
                break;
            case ACTION_GETCHECKINUSERS:
                // The -1 default is reached only when an explicit actionId came without
                // "checkinId".
                getCheckinUsers(intent.getIntExtra("checkinId", -1));
                break;
            case ACTION_CHECKINUSER:
                checkinUser(intent.getIntExtra("checkinId", -1), intent.getStringExtra("secondaryUserId"));
                break;
        }
    }

}
