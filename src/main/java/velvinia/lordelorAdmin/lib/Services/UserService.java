/*
 * Sends the current event's user requests to the server and keeps the local user table in step.
 * onHandleWork loads the connection receiver and the current event id from shared preferences into
 * fields, then runs one action. Every request goes through post, which adds the eventId, reports
 * failed replies and refreshes the stored users when a reply carries them. Edit and delete change
 * the local table before posting. Add reports its outcome by broadcast, and password generation
 * broadcasts only on success.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.UserDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users of the current event. Without an actionId the extras decide: "name" (ContactEditActivity)
 * edits, a "secondaryUserId" alone (UserListAdapter) deletes, none fetches the users. Replies that
 * hold "users" are stored, then users_intentBroadcastName goes out.
 */
public class UserService extends JobIntentService {

    /**
     * The default chosen in onHandleWork yields only edit, delete or get, so
     * ACTION_GENERATEPASSWORD and ACTION_ADDUSER run only when the intent sets "actionId"
     * explicitly.
     */
    public static final int ACTION_GETUSERS = 1;
    public static final int ACTION_GENERATEPASSWORD = 2;
    public static final int ACTION_EDITUSER = 3;
    public static final int ACTION_DELETEUSER = 4;
    public static final int ACTION_ADDUSER = 5;
    public static final String newUserAdded_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.newUserAdded";
    public static final String users_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.users";
    public static final String generatePassword_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.generatePassword";

    /**
     * onHandleWork sets this from each intent, and post passes it on to NetworkUtils.
     */
    InternetConnectionReceiverInterface internetConnectionReceiver;
    Context context = this;
    /**
     * onHandleWork sets this before any action runs; post writes it into every request, and the
     * UserDAO instances are scoped by it.
     */
    String eventId;

    Response post(int urlId, int unsentType, HashMap<String, String> params) {
        // This overwrites any "eventId" the caller put in params, so every request targets the
        // current event.
        params.put("eventId", eventId);
        // The Response is returned whether or not it succeeded, so callers check isSuccess
        // themselves.
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(urlId, context).getUrl(), unsentType, false, internetConnectionReceiver, true).getResponse(), context);
        try {
            if (!resp.isSuccess())
                ErrorService.reportError("NetworkResponseError", null, "UserService :: post(" + urlId + ") - " + resp.getStatusMsg(), context);
            else if (StringUtils.isValid(resp.getResponse_jsonStr()) && new JSONObject(resp.getResponse_jsonStr()).has("users")) {
                new UserDAO(eventId, context).updateUsers(new JSONObject(resp.getResponse_jsonStr()).getJSONArray("users"));
                // The broadcast follows the store, so receivers that reload read the updated
                // users.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(users_intentBroadcastName));
            }
        } catch (JSONException e) {
            // On a parse failure the same Response is still returned, so a caller may hold a
            // successful reply whose users were not stored.
            ErrorService.reportError("JSONException", e.getStackTrace(), "UserService :: post()", context);
        }
        return resp;
    }

    /**
     * Also fetches the temporary-to-permanent id pairs that check-in uses to find scanned users.
     */
    public void getUsers() {
        // The Response is discarded here, because post has already stored any users it carried.
        // Users are fetched before the temporary id pairs.
        post(Urls.URL_USERS_GET, UnsentService.TYPE_USER_GET, new HashMap<String, String>());
        Response resp = post(Urls.URL_USERS_GETTMPSECONDARYUSERIDS, UnsentService.TYPE_TMPSECONDARYUSERIDS, new HashMap<String, String>());
        try {
            if (resp.isSuccess())
                new UserDAO(eventId, context).insertTmpSecondaryUserIds(new JSONObject(resp.getResponse_jsonStr()).optJSONArray("tmpSecondaryUserIds"));
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "UserService :: getUsers()", context);
        }
    }

    public void generatePassword() {
        Response resp = post(Urls.URL_USERS_GETPASSWORD, UnsentService.TYPE_GENERATEPASSWORD, new HashMap<String, String>());
        try {
            if (resp.isSuccess())
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(generatePassword_intentBroadcastName)
                        .putExtra("password", new JSONObject(resp.getResponse_jsonStr()).getString("password")));
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "UserService :: generatePassword()", context);
        }
    }

    @Override
    public void onHandleWork(Intent intent) {
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        String secondaryUserId = intent.getStringExtra("secondaryUserId");
        HashMap<String, String> params = new HashMap<>();
        // An explicit "actionId" always wins. Otherwise "name" is checked first, so an edit intent
        // that also carries "secondaryUserId" is not taken for a delete. For example, extras
        // {name, secondaryUserId} give ACTION_EDITUSER, {secondaryUserId} gives ACTION_DELETEUSER,
        // and no extras give ACTION_GETUSERS.
        int actionId = intent.getIntExtra("actionId", intent.hasExtra("name") ? ACTION_EDITUSER
                : intent.hasExtra("secondaryUserId") ? ACTION_DELETEUSER : ACTION_GETUSERS);

        // An actionId outside 1 to 5 matches no case and does nothing.
        switch (actionId) {
            case ACTION_GETUSERS:
                getUsers();
                break;
            case ACTION_GENERATEPASSWORD:
                generatePassword();
                break;
            case ACTION_EDITUSER:
                // The local row is updated before the request, so the change stays local even when
                // the post fails.
                new UserDAO(eventId, context).updateUser(intent.getStringExtra("name"), intent.getStringExtra("phoneNumber"), intent.getStringExtra("password"), secondaryUserId);
                params.put("secondaryUserId", secondaryUserId);
                params.put("name", intent.getStringExtra("name"));
                params.put("phoneNumber", intent.getStringExtra("phoneNumber"));
                params.put("password", intent.getStringExtra("password"));
                post(Urls.URL_USERS_EDIT, UnsentService.TYPE_USER_EDIT, params);
                break;
            case ACTION_DELETEUSER:
                new UserDAO(eventId, context).deleteUser(secondaryUserId);
                // The broadcast goes out right after the local delete and before the server
                // replies.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(users_intentBroadcastName));
                params.put("secondaryUserId", secondaryUserId);
                params.put("isDelete", "true");
                post(Urls.URL_USERS_DELETE, UnsentService.TYPE_DELETEUSER, params);
                break;
            case ACTION_ADDUSER:
                params.put("userEmailId", intent.getStringExtra("userEmailId"));
                params.put("password", intent.getStringExtra("password"));
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(newUserAdded_intentBroadcastName)
                        .putExtra("isSuccess", post(Urls.URL_USERS_ADD, UnsentService.TYPE_USER_ADD, params).isSuccess()));
                break;
        }
    }
}
