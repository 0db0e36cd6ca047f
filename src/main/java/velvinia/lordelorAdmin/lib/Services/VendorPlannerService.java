/*
 * Fetches vendor planner categories and entries for an event and saves new entries, keeping both
 * in the local database. onHandleWork takes the event id from the intent or else from shared
 * preferences, then either fetches or inserts. Both paths go through post, which adds the eventId,
 * reports failed replies, and returns the parsed reply or null. Each path ends with a local
 * broadcast, whether or not the server call worked, so screens can reload either way.
 */
package velvinia.lordelorAdmin.lib.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.lordelorAdmin.lib.Beans.Response;
import velvinia.lordelorAdmin.lib.Beans.VendorPlanner;
import velvinia.lordelorAdmin.lib.DAO.VendorPlannerDAO;
import velvinia.lordelorAdmin.lib.Interfaces.InternetConnectionReceiverInterface;
import velvinia.lordelorAdmin.lib.Utils.HelperUtils;
import velvinia.lordelorAdmin.lib.Utils.NetworkUtils;
import velvinia.lordelorAdmin.lib.Utils.Urls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vendor planner categories and entries. A "vendorName" extra (VendorPlannerEditActivity) saves an
 * entry; without it the categories and the event's entries are fetched.
 */
public class VendorPlannerService extends JobIntentService {

    /**
     * When "actionId" is absent, onHandleWork picks between these two from the "vendorName" extra,
     * so any other value does nothing.
     */
    public static final int ACTION_GETVENDORPLANNERS = 1;
    public static final int ACTION_INSERTVENDORPLANNER = 2;
    public static final String vendorPlannersEventGet_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.vendorPlannersEventGet";
    public static final String vendorPlannerSaved_intentBroadcastName = "velvinia.LordeLorAdmin.broadcastIntent.vendorPlannerSaved";

    /**
     * Both fields are set from each intent in onHandleWork before an action runs. post reads them
     * for every request.
     */
    InternetConnectionReceiverInterface internetConnectionReceiver;
    Context context = this;
    String eventId;

    /**
     * Unlike the reply check, a parse error is not caught here. A successful but empty or
     * malformed body throws JSONException to the caller.
     */
    JSONObject post(int urlId, int unsentType, HashMap<String, String> params) throws JSONException {
        params.put("eventId", eventId);
        Response resp = new Response(new NetworkUtils(context, params, false, new Urls(urlId, context).getUrl(), unsentType, false, internetConnectionReceiver, true).getResponse(), context);
        if (!resp.isSuccess())
            ErrorService.reportError("NetworkResponseError", null, "VendorPlannerService :: post(" + urlId + ") - " + resp.getStatusMsg(), context);
        // null stands for a failed request; callers test for it before reading the reply.
        return resp.isSuccess() ? new JSONObject(resp.getResponse_jsonStr()) : null;
    }

    /**
     * Replies: {"categories": [{categoryId, categoryName}]} and {"vendorPlanners": [{vendorPlannerId, vendorName,
     * vendorPhone, itinerarySessionId, categoryId}]}.
     */
    public void getVendorPlanners() {
        VendorPlannerDAO vendorPlannerDAO = new VendorPlannerDAO(eventId, context);
        try {
            JSONObject reply = post(Urls.URL_VENDORPLANNER_GETCATEGORIES, UnsentService.TYPE_VENDORPLANNERCATEGORIES, new HashMap<String, String>());
            ArrayList<VendorPlanner> list = new ArrayList<>();
            // A null reply skips the loop, so an empty list is stored. A reply without
            // "categories" makes getJSONArray throw; the catch then also skips the entries fetch.
            for (int i = 0; reply != null && i < reply.getJSONArray("categories").length(); i++) {
                JSONObject category = reply.getJSONArray("categories").getJSONObject(i);
                // A category row fills only the last two fields; the entry fields stay null.
                list.add(new VendorPlanner(null, null, null, null, category.getString("categoryId"), category.getString("categoryName")));
            }
            vendorPlannerDAO.insertCategories(list);

            // This request runs only if the category step threw nothing. Its reply replaces the
            // first one in the same variable.
            reply = post(Urls.URL_VENDORPLANNER_GETEVENT, UnsentService.TYPE_VENDORPLANNERGET, new HashMap<String, String>());
            list = new ArrayList<>();
            for (int i = 0; reply != null && i < reply.getJSONArray("vendorPlanners").length(); i++) {
                JSONObject planner = reply.getJSONArray("vendorPlanners").getJSONObject(i);
                // getString throws if any of the five fields is missing. Because the list is
                // stored only after the loop, none of the entries parsed so far is saved.
                list.add(new VendorPlanner(planner.getString("vendorPlannerId"), planner.getString("vendorName"), planner.getString("vendorPhone"),
                        planner.getString("itinerarySessionId"), planner.getString("categoryId"), null));
            }
            vendorPlannerDAO.insertVendorPlannerEvent(list);
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "VendorPlannerService :: getVendorPlanners()", context);
        }
        // The broadcast lies outside the try block, so it is sent after success, a failed request
        // or a parse error alike.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(vendorPlannersEventGet_intentBroadcastName));
    }

    /**
     * Stored at once under a temporary id, which the server's {"vendorPlannerId"} then replaces.
     */
    public void insertVendorPlanner(Intent intent) {
        // The id is the prefix "tmp_" plus the current time in milliseconds. It marks the local
        // row until the server's id arrives.
        String tmpId = "tmp_" + System.currentTimeMillis();
        VendorPlannerDAO vendorPlannerDAO = new VendorPlannerDAO(eventId, context);
        ArrayList<VendorPlanner> list = new ArrayList<>();
        list.add(new VendorPlanner(tmpId, intent.getStringExtra("vendorName"), intent.getStringExtra("vendorPhone"),
                intent.getStringExtra("itinerarySessionId"), intent.getStringExtra("categoryId"), null));
        // The row is written before the request, so the entry exists locally even when the server
        // call fails.
        vendorPlannerDAO.insertVendorPlannerEvent(list);

        HashMap<String, String> params = new HashMap<>();
        // eventId is left out here because post adds it.
        params.put("vendorName", intent.getStringExtra("vendorName"));
        params.put("vendorPhone", intent.getStringExtra("vendorPhone"));
        params.put("categoryId", intent.getStringExtra("categoryId"));
        params.put("itinerarySessionId", intent.getStringExtra("itinerarySessionId"));
        boolean isSuccess = false;
        try {
            JSONObject reply = post(Urls.URL_VENDORPLANNER_INSERTEVENT, UnsentService.TYPE_VENDORPLANNERINSERTEVENT, params);
            // getString throws when the reply lacks "vendorPlannerId". The row then keeps its
            // temporary id, and the next line is skipped, so isSuccess stays false.
            if (reply != null)
                vendorPlannerDAO.updateVendorPlannerEventId(tmpId, reply.getString("vendorPlannerId"));
            isSuccess = reply != null;
        } catch (JSONException e) {
            ErrorService.reportError("JSONException", e.getStackTrace(), "VendorPlannerService :: insertVendorPlanner()", context);
        }
        // isSuccess is true only when a reply arrived and the temporary id was replaced.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(vendorPlannerSaved_intentBroadcastName).putExtra("isSuccess", isSuccess));
    }

    @Override
    public void onHandleWork(Intent intent) {
        internetConnectionReceiver = intent.getParcelableExtra("internetConnectionReceiver");
        // An "eventId" extra takes priority, so callers can target an event other than the current
        // one.
        eventId = intent.hasExtra("eventId") ? intent.getStringExtra("eventId")
                : HelperUtils.getSharedPreferencesString("LordeLorAdmin_PREF_DATA_PERM", "LordeLorAdmin_CurrentEvent", context);

        // An explicit "actionId" wins; otherwise the presence of "vendorName" means insert, and
        // its absence means fetch.
        switch (intent.getIntExtra("actionId", intent.hasExtra("vendorName") ? ACTION_INSERTVENDORPLANNER : ACTION_GETVENDORPLANNERS)) {
            case ACTION_GETVENDORPLANNERS:
                getVendorPlanners();
                break;
            case ACTION_INSERTVENDORPLANNER:
                insertVendorPlanner(intent);
                break;
        }
    }
}
