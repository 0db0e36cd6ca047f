/*
 * Keeps the subgroup table of the current event in step with the server. onHandleWork turns the
 * intent's extras into a parameter map and applies a rename or delete to the local table first. It
 * then hands every request to post(), which adds the event id, sends the request and stores the
 * list from the reply.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.DAO.SubgroupDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.StringUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subgroups of the current event. The screens send no actionId, so it follows from the extras:
 * subgroupSecondaryUserIds (SubgroupEditActivity) sets the users, subgroupName (SubgroupNewActivity)
 * creates or, with a subgroupId, renames, a subgroupId alone deletes, and no extra fetches.
 * Every server reply holds the event's "subgroups" and is stored; then the broadcast goes out with
 * "isSuccess".
 */
public class SubgroupService extends JobIntentService {

    public static final int ACTION_GETSUBGROUPS = 1;
    public static final int ACTION_CREATESUBGROUP = 2;
    public static final int ACTION_UPDATENAME = 3;
    public static final int ACTION_DELETESUBGROUP = 4;
    public static final int ACTION_EDITUSERS = 5;
    public static final String subgroups_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.subgroups";

    InternetConnectionReceiverInterface internetConnectionReceiver;
    /**
     * The field initialiser runs during construction, so context is the service itself.
     */
    Context context = this;

    /**
     * Mutates params by adding eventId. Its broadcast's isSuccess reflects only the network
     * response: a success whose JSON cannot be read is reported yet still broadcasts true. A
     * success with a body that StringUtils.isValid rejects stores nothing and reports nothing.
     */
    public void post(int urlId, int unsentType, HashMap<String, String> params) {
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        params.put("eventId", eventId);
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(urlId, context).getUrl(), unsentType, false, internetConnectionReceiver, true).getResponse(), context);
        try {
            if (resp.isSuccess() && StringUtils.isValid(resp.getResponse_jsonStr()))
                new SubgroupDAO(eventId, context).insertSubgroupsToDB(new JSONObject(resp.getResponse_jsonStr()).getJSONArray("subgroups"));
            else if (!resp.isSuccess())
                ErrorService.reportError("NetworkResponseError", null, "SubgroupService :: post(" + urlId + ") - " + resp.getStatusMsg(), context);
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "SubgroupService :: post()", context);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(subgroups_intentBroadcastName).putExtra("isSuccess", resp.isSuccess()));
    }

    @Override
    public void onHandleWork(Intent intent) {
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        String subgroupId = intent.getStringExtra("subgroupId");
        // Event id for the local DAO edits; post reads it again for the request.
        String eventId = HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);
        HashMap<String, String> params = new HashMap<>();
        // An explicit actionId wins; otherwise the extras choose, checked in this order. For
        // example, subgroupName "Team" with a subgroupId that StringUtils.isValid accepts gives
        // ACTION_UPDATENAME (3); the same name without one gives ACTION_CREATESUBGROUP (2).
        int actionId = intent.getIntExtra("actionId", intent.hasExtra("subgroupSecondaryUserIds") ? ACTION_EDITUSERS
                : intent.hasExtra("subgroupName") ? (StringUtils.isValid(subgroupId) ? ACTION_UPDATENAME : ACTION_CREATESUBGROUP)
                : intent.hasExtra("subgroupId") ? ACTION_DELETESUBGROUP : ACTION_GETSUBGROUPS);

        switch (actionId) {
            // Only the fetch passes TYPE_SUBGROUP_GET; every edit passes TYPE_SUBGROUP_GENERIC.
            case ACTION_GETSUBGROUPS:
                post(Urls.URL_SUBGROUPS_GET, UnsentService.TYPE_SUBGROUP_GET, params);
                break;
            // There is no local insert here: the new subgroup appears only once the reply's list
            // is stored.
            case ACTION_CREATESUBGROUP:
                params.put("subgroupName", intent.getStringExtra("subgroupName"));
                post(Urls.URL_SUBGROUPS_CREATE, UnsentService.TYPE_SUBGROUP_GENERIC, params);
                break;
            case ACTION_UPDATENAME:
                // Rename and delete are applied locally before the request and stay applied if it
                // fails; a successful reply then stores the server's list over them.
                new SubgroupDAO(eventId, context).updateSubgroup(subgroupId, intent.getStringExtra("subgroupName"));
                params.put("subgroupId", subgroupId);
                params.put("subgroupName", intent.getStringExtra("subgroupName"));
                post(Urls.URL_SUBGROUPS_UPDATENAME, UnsentService.TYPE_SUBGROUP_GENERIC, params);
                break;
            case ACTION_DELETESUBGROUP:
                new SubgroupDAO(eventId, context).deleteSubgroup(subgroupId);
                params.put("subgroupId", subgroupId);
                post(Urls.URL_SUBGROUPS_DELETE, UnsentService.TYPE_SUBGROUP_GENERIC, params);
                break;
            case ACTION_EDITUSERS:
                params.put("subgroupId", subgroupId);
                params.put("subgroupSecondaryUserIds", intent.getStringExtra("subgroupSecondaryUserIds"));
                post(Urls.URL_SUBGROUPS_EDITUSERS, UnsentService.TYPE_SUBGROUP_GENERIC, params);
                break;
        }
    }
}
