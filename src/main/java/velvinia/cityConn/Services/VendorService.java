/*
 * Background worker that loads an event's vendors, records a user's connection to a vendor and
 * fetches that vendor's document file, announcing each result by local broadcast. Each job arrives
 * as an intent whose "actionId" extra picks one of three routines. getVendors either parses a
 * response string passed in with the intent or posts the eventId to the server, then hands the
 * JSON to processResponse_getVendors. That method stores the vendors through VendorDAO, fetches
 * their profile pictures and broadcasts a refresh. userVendorConnect posts the connection and then
 * runs downloadVendorRepo, which reads the vendor back from VendorDAO, so that event's vendors
 * must already be stored.
 */
package velvinia.cityConn.Services;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import velvinia.cityConn.Beans.Response;
import velvinia.cityConn.Beans.Vendor;
import velvinia.cityConn.DAO.EventsDAO;
import velvinia.cityConn.DAO.VendorDAO;
import velvinia.cityConn.Utils.FileUtils;
import velvinia.cityConn.Utils.HelperUtils;
import velvinia.cityConn.Utils.NetworkUtils;
import velvinia.cityConn.Utils.StringUtils;
import velvinia.cityConn.Utils.Urls;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VendorService extends JobIntentService {
    /**
     * Action strings that receivers register for; the repo broadcast carries the vendorId extra,
     * while the refresh broadcast carries no extras.
     */
    public static String repoDownload_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Repo";
    public static String vendorRefresh_intentBroadcastName = "velvinia.cityConn.broadcastIntent.Vendors";

    public static final int ACTION_GETVENDORS = 1;
    public static final int ACTION_USERVENDORCONNECT = 2;
    public static final int ACTION_DOWNLOADVENDORREPO = 3;

    /**
     * The service itself serves as the Context for DAOs, network calls and broadcasts.
     */
    Context context = this;
    //=========== START - JOBINTENTSERVICE RELATED ================================================================

    @Override
    protected void onHandleWork(Intent intent) {
        // An intent without "actionId" yields 0, which matches no case, so the job does nothing.
        int actionId = intent.getIntExtra("actionId", 0);
        switch(actionId) {
            case ACTION_GETVENDORS :
                String response = intent.getStringExtra("response");
                String eventId = intent.getStringExtra("eventId");
                getVendors(response, eventId);
                break;

            case ACTION_USERVENDORCONNECT :
                String vendorId = intent.getStringExtra("vendorId");
                String userPhoneNumber = intent.getStringExtra("phoneNumber");
                String eventIdConnect = intent.getStringExtra("eventId");
                userVendorConnect(vendorId, userPhoneNumber, eventIdConnect);
                break;

            case ACTION_DOWNLOADVENDORREPO :
                String vendorIdForRepo = intent.getStringExtra("vendorId");
                String eventIdPDFdownload = intent.getStringExtra("eventId");
                downloadVendorRepo(vendorIdForRepo, eventIdPDFdownload);
                break;
        }
    }
    //=========== END - JOBINTENTSERVICE RELATED ================================================================

    //============= START - NETWORK RELATED ======================================================

    public void getVendors(String givenResponse, String eventId) {

        String response;
        // A response already supplied in the intent skips the network request entirely and goes
        // straight to parsing.
        if (StringUtils.isValid(givenResponse)) {
            response = givenResponse;
            processResponse_getVendors(response, eventId, context);
        } else {

            HashMap<String, String> bodyParamsMap = new HashMap<String, String>();
            bodyParamsMap.put("eventId", eventId);

            // The raw server reply is wrapped in Response so that success can be checked before
            // any parsing.
            Response responseObj = new Response(new NetworkUtils(context, bodyParamsMap, false, Urls.getUrl(Urls.vendors_get), 57, false, true).getResponse(), context);

            if (responseObj.isSuccess()) {
                processResponse_getVendors(responseObj.getResponse_jsonStr(), eventId, context);
            } else {
                // On failure the error is only reported; no broadcast is sent, so listeners see no
                // refresh.
                ErrorService.reportError("NetworkResponseError", null, "VendorService :: getVendors() - " + responseObj.getStatusMsg(), context);
            }
        }
    }

    public void userVendorConnect(String vendorId, String userPhoneNumber, String eventId) {
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        bodyParams.put("eventId", eventId);
        bodyParams.put("vendorId", vendorId);
        bodyParams.put("userPhoneNumber", userPhoneNumber);
        bodyParams.put("userEmailId", HelperUtils.getSharedPreferencesString("LordeLor_PREF_DATA_PERM", "LordeLor_EmailId", context));


        // No response / result is expected from this call.
        new NetworkUtils(context, bodyParams, false, Urls.getUrl(Urls.vendors_userConnect), 58, false, true).getResponse();

        // The download runs right after the post without looking at its reply, so the repo is
        // fetched even if the connect request failed.
        downloadVendorRepo(vendorId, eventId);

    }

    public void downloadVendorRepo(String vendorId, String eventId) {
        Intent intent = new Intent(repoDownload_intentBroadcastName);
        // Expects VendorDAO to return at least one stored vendor for this vendorId and event; only
        // the first entry is used.
        ArrayList<Vendor> vendors = new VendorDAO(context, eventId).getVendors(vendorId);
        Vendor vendor = vendors.get(0);

        String pdfDocTitle = new EventsDAO(context).getEvent(eventId).getName() + " - Vendors";
        // The file is downloaded only when nothing exists at the local path, so a file fetched
        // earlier is reused.
        if (new File(vendor.getRepoPath_local()).isFile() == false) {
            new FileUtils(context).downloadFile(vendor.getRepoPath_server(), vendor.getRepoPath_local(), true, pdfDocTitle);
        }
        // The broadcast goes out whether the file was just fetched or already present, with
        // vendorId telling receivers which vendor it concerns.
        intent.putExtra("vendorId", vendorId);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Static so a response obtained elsewhere can be stored without running the service.
     */
    public static void processResponse_getVendors(String vendorResponse, String eventId, Context context) {
        ArrayList<Vendor> vendors_getVendors = new ArrayList<>();
        // An invalid response string leaves everything unchanged and sends no broadcast.
        if (StringUtils.isValid(vendorResponse)) {
            try {
                JSONObject jsonObj = new JSONObject(vendorResponse);

                // A reply without a "vendors" key is ignored silently, with nothing stored and no
                // broadcast.
                if (jsonObj.has("vendors")) {

                    JSONArray vendorJsonArray = jsonObj.getJSONArray("vendors");

                    for (int x = 0; x < vendorJsonArray.length(); x++) {
                        // Every field is read with getString, so one vendor missing any key throws
                        // JSONException and the whole batch is dropped before insertVendors runs.
                        vendors_getVendors.add(new Vendor(vendorJsonArray.getJSONObject(x).getString("id"),
                                vendorJsonArray.getJSONObject(x).getString("name"),
                                vendorJsonArray.getJSONObject(x).getString("description"),
                                vendorJsonArray.getJSONObject(x).getString("emailId"),
                                vendorJsonArray.getJSONObject(x).getString("phoneNumber"),
                                vendorJsonArray.getJSONObject(x).getString("repoPath"),
                                vendorJsonArray.getJSONObject(x).getString("profilePicURL"),
                                context));
                    }

                    VendorDAO vendorDAO = new VendorDAO(context, eventId);
                    vendorDAO.insertVendors(vendors_getVendors);

                    for (int y = 0; y < vendors_getVendors.size(); y++) {
                        // Only picture paths longer than one character are fetched; an empty path
                        // is skipped.
                        if (vendors_getVendors.get(y).getProfilePicPath_server().length() > 1) { // if something is there in the string
                            new FileUtils(context).downloadFile(vendors_getVendors.get(y).getProfilePicPath_server(), vendors_getVendors.get(y).getProfilePicPath_local(), false, null);
                        }
                    }
                    // The refresh is broadcast after the vendors are stored and the picture
                    // downloads have been requested.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(vendorRefresh_intentBroadcastName));

                }
            } catch (JSONException e) {
                // Parse failures are reported with the stack trace, and no vendors from that
                // response are stored.
                ErrorService.reportError("JSONException", e.getStackTrace(), "VendorService :: processResponse_getVendors()", context);

            }
        }
    }
}
